package app.remote.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Repository groups.
 */
public class RepositoryGroups {

    /**
     * The four lists are final and never replaced. The getters return them live, so caller changes
     * land in this object. None of the lists is synchronized.
     */
    private final List<Repository> repositories = new ArrayList<>();

    private final List<Repository> pendingRepositories = new ArrayList<>();

    private final List<Repository> mandatoryRepositories = new ArrayList<>();

    private final List<Repository> deletedRepositories = new ArrayList<>();

    /**
     * Add repository.
     *
     * @param repository the repository
     */
    public void addRepository(Repository repository) {
        // No duplicate check; a repository may be added twice or to several lists.
        repositories.add(repository);
    }

    /**
     * Add mandatory repositories.
     *
     * @param repositories the repositories which are mandatory
     */
    public void addMandatoryRepositories(List<Repository> repositories){
        // Copies the elements, so later changes to the passed list are not seen here. A null list
        // throws NullPointerException.
        mandatoryRepositories.addAll(repositories);
    }

    /**
     * Add mandatory repository.
     *
     * @param repository the repository which is mandatory
     */
    public void addMandatoryRepository(Repository repository){
        mandatoryRepositories.add(repository);
    }

    /**
     * Add pending repository.
     *
     * @param repository the repository
     */
    public void addPendingRepository(Repository repository) { pendingRepositories.add(repository);}

    /**
     * Add deleted repository.
     *
     * @param repository the deleted repository
     */
    public void addDeletedRepository(Repository repository) { deletedRepositories.add(repository);}

    /**
     * Gets repositories.
     *
     * @return the repositories
     */
    public List<Repository> getRepositories() {
        return repositories;
    }

    /**
     * Gets mandatory repositories.
     *
     * @return the mandatory repositories.
     */
    public List<Repository> getMandatoryRepositories(){
        return mandatoryRepositories;
    }

    /**
     * Gets pending repositories.
     *
     * @return the pending repositories.
     */
    public List<Repository> getPendingRepositories(){ return  pendingRepositories;}

    /**
     * Gets deleted repositories.
     *
     * @return the deleted repositories.
     */
    public List<Repository> getDeletedRepositories(){ return  deletedRepositories;}
}
