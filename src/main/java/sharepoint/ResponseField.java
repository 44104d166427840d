package sharepoint;

import com.google.gson.annotations.SerializedName;

/**
 * One cell of a SharePoint search result row: a managed property name and its value.
 */
public class ResponseField {

    @SerializedName("Key")
    private String name;

    @SerializedName("Value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
