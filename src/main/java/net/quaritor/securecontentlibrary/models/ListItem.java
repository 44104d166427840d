package net.quaritor.securecontentlibrary.models;

import app.remote.model.Repository;

/**
 * Data Model for parent list view in folder list.
 */

public class ListItem {

    private String name;
    private String path;
    private Repository repository;
    private RepositoryType sourceType;
    /**
     * Defaults to FOLDER, while name, path, repository and sourceType stay null until set. A new
     * item is therefore treated as a folder entry unless the caller changes its type.
     */
    private ItemType itemType = ItemType.FOLDER;

    /**
     * getName of the list item
     *
     * @return name name of item
     */
    public String getName() {
        return name;
    }

    /**
     * getPath of list item
     *
     * @return path of list item
     */
    public String getPath() {
        return path;
    }

    /**
     * Repository which belongs to this list
     *
     * @return repository
     */
    public Repository getRepository() {
        return repository;
    }

    /**
     * Type of repository source
     *
     * @return source type
     */
    public RepositoryType getSourceType() {
        return sourceType;
    }

    /**
     * Type of List of Item.
     *
     * @return item type
     */

    public ItemType getItemType() {
        return itemType;
    }

    /**
     * Set name of list item
     *
     * @param name name of list item
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * setPath of list item
     *
     * @param path path to be set
     */
    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * Set Repository
     *
     * @param repository repository
     */
    public void setRepository(final Repository repository) {
        this.repository = repository;
    }

    /**
     * Set source type
     *
     * @param sourceType repository source type
     */
    public void setSourceType(final RepositoryType sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Set Item type
     *
     * @param itemType Type of list Item
     */
    public void setItemType(final ItemType itemType) {
        this.itemType = itemType;
    }


    /**
     * Defines all different of item type available in the list
     *
     * @see ItemType
     */
    public enum ItemType {
        /**
         * The kinds of entry the list can hold. Adding a constant here does not change the FOLDER
         * default above.
         */
        FOLDER,
        FILTER,
        REPO_LIST
    }


}
