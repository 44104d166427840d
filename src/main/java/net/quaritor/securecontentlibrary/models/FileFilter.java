package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;
import java.util.regex.Pattern;

import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Data Model of file filter.
 *
 */
public class FileFilter implements Serializable {

    private String source;
    private String target;
    private String filterPath;
    private Pattern pattern;

    /**
     * filterPath starts as "" so equals and toString work before it is set. Source and target stay
     * null until set.
     */
    public FileFilter() {
        filterPath = "";
    }

    /**
     * Normalizes a target path so it can be recognized as a folder within a content location.
     *
     * @param rawPath the raw unmapped profile path
     * @return the normalized path, according to content cabinet semantics
     */
    private String normalizeTarget(final String rawPath) {
        // Handle root paths
        if (rawPath.isEmpty() || rawPath.equalsIgnoreCase("/")) return "/";

        // Examples: "" or "/" give "/", "/A/B" and "A/B/" both give "/A/B/", "//A" gives "/", and
        // "A//B" gives "/A/".
        String findMappingPath;
        String updatedTarget = null;

        // Strip /: First character of the path is "/", but we don't want that
        if (rawPath.substring(0, 1).contains("/")) {
            findMappingPath = rawPath.substring(1);
            if (findMappingPath.substring(0, 1).contains("/")) {
                // "///"
                return "/";
            }
        } else {
            findMappingPath = rawPath;
        }

        // Separate all paths in an array. Assemble a new path with given folders and append "/" to it.
        String updatedPath = "/";
        for (String eachPath : findMappingPath.split("/")) {
            // An empty segment ends the path, and any later segments are dropped.
            if (eachPath.isEmpty()) {
                // Avoid empty folders for paths with double folder separators: "//"
                updatedTarget = updatedPath;
                break;
            } else {
                updatedTarget = updatedPath + eachPath + "/";
            }
            updatedPath = updatedTarget;
        }
        Logger.debug("[Filter][getUpdatedTarget] destinationPath :" + rawPath + " updatedTarget:" + updatedTarget);

        return updatedTarget;
    }

    /**
     * Gets the part of the destination path that is appended to the parent repository folder.
     *
     * @return the path appended to the parent repository folder.
     */
    public String getFilterPath() {
        return filterPath;
    }

    /**
     * Gets the source path.
     *
     * @return the source path
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets the pattern.
     *
     * @return the pattern
     */
    public Pattern getPattern() {
        return pattern;
    }

    /**
     * Gets the target path.
     *
     * @return the target path
     */
    public String getTarget() {
        return target;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof FileFilter) {
            FileFilter otherFilter = (FileFilter) obj;
            // Compares source, target and filterPath. The pattern is derived from source and not
            // compared.
            return source.equals(otherFilter.getSource())
                    && target.equals(otherFilter.getTarget())
                    && filterPath.equals(otherFilter.getFilterPath());
        } else {
            return false;
        }
    }

    /**
     * Sets the part of the destination path that is appended to the parent repository folder.
     *
     * @param path the path appended to the parent repository folder.
     */
    public void setFilterPath(final String path) {
        filterPath = path;
    }

    /**
     * Sets the source path.
     *
     * @param path the source path
     */
    public void setSource(final String path) {
        Logger.debug("SourcePath :" + path);
        source = path;
        // An entry containing "*.*" anywhere leaves no pattern at all.
        if (path.contains("*.*")) {
            pattern = null;
            return;
        }
        final String[] sourceList = path.split(",");

        // Example: "*.pdf,*.docx" gives "(?i).*\.pdf|.*\.docx". Each entry loses its first
        // character and the backslash escapes the next one, so entries are expected in "*.ext"
        // form. Spaces after commas stay in the regex.
        String regex = "(?i)";
        for (int i = 0, length = sourceList.length; i < length; i++) {
            String filter = sourceList[i];
            regex += ".*\\" + filter.substring(1);
            if (i != length - 1) {
                regex += "|";
            }
        }
        pattern = Pattern.compile(regex);
    }

    /**
     * Sets the target path.
     *
     * @param path the target path
     */
    public void setTarget(final String path) {
        String newPath = normalizeTarget(path);
        
        // adjust path: "/ABC/DEF/" to "/ABC/DEF"
        if(!"/".equalsIgnoreCase(newPath) && "/".equalsIgnoreCase(newPath.substring(newPath.length() - 1))) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }
        target = newPath;
        Logger.debug("Target from profile : " + path + " And Filter Target set : " + target);
    }

    @Override
    public int hashCode() {
        // The constant hash keeps equal filters in the same bucket, at the cost of every filter
        // colliding.
        return 1;
    }

    @Override
    public String toString() {
        return "Filter{" +
        		"source='" + source + '\'' +
                ", target='" + target + '\'' +
                ", filterPath='" + filterPath + '\'' +
                ", filterRegex='" + pattern + '\'' +
                '}';
    }

}
