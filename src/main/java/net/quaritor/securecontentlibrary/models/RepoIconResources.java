/*
 * Holds the six drawable resource ids of one repository service, fixed at construction and read
 * back through one accessor each. RepositoryType builds every instance through its icons helper,
 * which passes one colored and one gray id to all three places.
 */
package net.quaritor.securecontentlibrary.models;

/**
 * Drawable resource ids of one repository service, each in an authenticated and an
 * unauthenticated form: primary for the repository list, secondary for the navigation drawer and
 * tertiary for smaller places such as filters.
 */
public class RepoIconResources {

    /**
     * All six ids are final and set only by the constructor, so an instance never changes once
     * built.
     */
    private final int primaryAuthenticatedIconRes;
    private final int primaryUnauthenticatedIconRes;
    private final int secondaryAuthenticatedIconRes;
    private final int secondaryUnauthenticatedIconRes;
    private final int tertiaryAuthenticatedIconRes;
    private final int tertiaryUnauthenticatedIconRes;

    /**
     * Arguments come in three pairs (primary, secondary, tertiary), each with the authenticated id
     * first; all are plain ints, so a swapped argument still compiles and only shows as a wrong
     * icon.
     */
    public RepoIconResources(final int primaryAuthenticatedIconRes, final int primaryUnauthenticatedIconRes,
                             final int secondaryAuthenticatedIconRes, final int secondaryUnauthenticatedIconRes,
                             final int tertiaryAuthenticatedIconRes, final int tertiaryUnauthenticatedIconRes) {
        this.primaryAuthenticatedIconRes = primaryAuthenticatedIconRes;
        this.primaryUnauthenticatedIconRes = primaryUnauthenticatedIconRes;
        this.secondaryAuthenticatedIconRes = secondaryAuthenticatedIconRes;
        this.secondaryUnauthenticatedIconRes = secondaryUnauthenticatedIconRes;
        this.tertiaryAuthenticatedIconRes = tertiaryAuthenticatedIconRes;
        this.tertiaryUnauthenticatedIconRes = tertiaryUnauthenticatedIconRes;
    }

    public int primaryAuthenticatedIconRes() {
        return primaryAuthenticatedIconRes;
    }

    /**
     * RepositoryType passes its gray drawable here, the form for a service that is not
     * authenticated.
     */
    public int primaryUnauthenticatedIconRes() {
        return primaryUnauthenticatedIconRes;
    }

    public int secondaryAuthenticatedIconRes() {
        return secondaryAuthenticatedIconRes;
    }

    public int secondaryUnauthenticatedIconRes() {
        return secondaryUnauthenticatedIconRes;
    }

    public int tertiaryAuthenticatedIconRes() {
        return tertiaryAuthenticatedIconRes;
    }

    public int tertiaryUnauthenticatedIconRes() {
        return tertiaryUnauthenticatedIconRes;
    }
}
