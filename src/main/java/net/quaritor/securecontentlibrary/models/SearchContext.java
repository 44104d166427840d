/*
 * Immutable pairing of a Repository with the SearchCriteria to run against it. Guice supplies both
 * through the injected constructor, and neither can be replaced afterwards.
 */
package net.quaritor.securecontentlibrary.models;

import com.google.inject.Inject;

import app.remote.model.Repository;

public class SearchContext {

    private final Repository repository;
    private final SearchCriteria criteria;

    @Inject
    public SearchContext(Repository repository, SearchCriteria criteria) {
        this.repository = repository;
        this.criteria = criteria;
    }

    public Repository getRepository() {
        return repository;
    }

    public SearchCriteria getCriteria() {
        return criteria;
    }
}
