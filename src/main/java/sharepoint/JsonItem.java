package sharepoint;

import com.google.gson.annotations.SerializedName;

/**
 * One SharePoint file as returned inside "d" in the verbose JSON format, read with Gson.
 */
public class JsonItem {

    @SerializedName("__metadata")
    private Metadata metadata;

    /**
     * The user who has the file checked out: the request expands CheckedOutByUser, which is null
     * (or deferred) when nobody has.
     */
    @SerializedName("CheckedOutByUser")
    private Author author;

    @SerializedName("Name")
    private String name;

    @SerializedName("ServerRelativeUrl")
    private String serverRelativeUrl;

    @SerializedName("TimeCreated")
    private String timeCreated;

    @SerializedName("TimeLastModified")
    private String timeLastModified;

    @SerializedName("Length")
    private String length;

    public Metadata getMetadata() {
        return metadata;
    }

    public Author getAuthor() {
        return author != null ? author : new Author();
    }

    public String getName() {
        return name;
    }

    public String getServerRelativeUrl() {
        return serverRelativeUrl;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public String getTimeLastModified() {
        return timeLastModified;
    }

    public String getLength() {
        return length;
    }

    public static class Metadata {

        @SerializedName("uri")
        private String uri;

        public String getUri() {
            return uri;
        }
    }

    public static class Author {

        @SerializedName("LoginName")
        private String loginName;

        public String getLoginName() {
            return loginName;
        }
    }
}
