package net.quaritor.securecontentlibrary.models;

import com.google.inject.Inject;

import app.remote.model.Repository;

/**
 * Immutable pairing of a repository and the criteria used to search it, built by injection.
 */
public class SearchContext {

    private final Repository session;
    private final SearchCriteria criteria;

    @Inject
    public SearchContext(Repository session, SearchCriteria criteria) {
        this.session = session;
        this.criteria = criteria;
    }

    public Repository getSession() {
        return session;
    }

    public SearchCriteria getCriteria() {
        return criteria;
    }
}
