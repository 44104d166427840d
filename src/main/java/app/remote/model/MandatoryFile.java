package app.remote.model;

import java.io.Serializable;

/**
 * The type Mandatory file.
 */
public class MandatoryFile implements Serializable {

    private String path;

    private int order;

    /**
     * No setter of its own; fileName only changes through setPath.
     */
    private String fileName;

    private boolean isCollection;

    /**
     * Defaults to 0 and is not included in toString.
     */
    private int revision;

    /**
     * Instantiates a new Mandatory file.
     */
    public MandatoryFile() {

    }


    /**
     * Gets revision.
     *
     * @return the revision
     */
    public int getRevision() {
        return revision;
    }

    /**
     * Gets file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets order.
     *
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * Gets path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Is collection boolean.
     *
     * @return the boolean
     */
    public boolean isCollection() {
        return isCollection;
    }

    /**
     * Sets is collection.
     *
     * @param isCollection the is collection
     */
    public void setCollection(boolean isCollection) {
        this.isCollection = isCollection;
    }


    /**
     * Sets revision.
     *
     * @param revision the revision
     */
    public void setRevision(int revision) {
        this.revision = revision;
    }


    /**
     * Sets order.
     *
     * @param order the order
     */
    public void setOrder(int order) {
        this.order = order;
    }


    /**
     * Sets path.
     *
     * @param path the path
     */
    public void setPath(String path) {
        this.path = path;
        // fileName is the text after the last '/'. "a/b/report.pdf" gives "report.pdf".
        // "report.pdf" is kept whole because lastIndexOf returns -1. "a/b/" gives "". A null path
        // throws NullPointerException.
        this.fileName = path.substring(path.lastIndexOf("/") + 1);
    }


    @Override
    public String toString() {
        return "MandatoryFile{" +
                "path='" + path  + '\'' +
                ", order=" + order +
                ", fileName='" + fileName + '\'' +
                ", isCollection=" + isCollection +
                '}';
    }

    /**
     * Instantiates a new Mandatory file.
     *
     * @param path  the path
     * @param order the order
     */
    public MandatoryFile(String path, int order){
        // Uses setPath so that fileName is derived as well.
        this.setPath(path);
        this.order = order;
    }

}
