/*
 * Holds one search result row as Gson fills it: the row's Cells object wraps the list of key-value
 * cells under "results".
 */
package sharepoint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of a SharePoint search result: {"Cells":{"results":[{"Key":...,"Value":...},...]}}.
 */
public class SearchResponse {

    @SerializedName("Cells")
    private Cells properties;

    public Cells getProperties() {
        return properties;
    }

    public static class Cells {

        @SerializedName("results")
        private List<ResponseField> fields;

        /**
         * Null when the row has no results array, since Gson leaves absent keys unset.
         */
        public List<ResponseField> getFields() {
            return fields;
        }
    }
}
