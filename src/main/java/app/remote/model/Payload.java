/*
 * Bundles one ApplicationSettings with a list of Repository objects. Both are stored and returned
 * by reference, with no copying or null checks in this class.
 */
package app.remote.model;

import java.util.List;

/**
 * Holds the application settings and the repository list
 */
public class Payload {

    private ApplicationSettings applicationSettings;

    /**
     * Null until setRepositoryList is called. Changes made through the returned list show up here.
     */
    private List<Repository> repositoryList;

    public ApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    public List<Repository> getRepositoryList() {
        return repositoryList;
    }

    public void setApplicationSettings(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    public void setRepositoryList(List<Repository> repositoryList) {
        this.repositoryList = repositoryList;
    }

    @Override
    public String toString() {
        return "Payload{" +
                ", applicationSettings=" + applicationSettings +
                ", repositoryList=" + repositoryList +
                '}';
    }


}
