/*
 * Mirrors the nesting of the search answer with one class per level. Callers reach the rows
 * through
 * getData().getQuery().getPrimaryQueryResult().getRelevantResults().getTable().getRows().getRowList().
 * Gson sets a field only when its key is present, so any level can be null and each step needs a
 * check.
 */
package sharepoint;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a SharePoint _api/search/query response in the verbose JSON format, read with Gson:
 * {"d":{"query":{"PrimaryQueryResult":{"RelevantResults":{"Table":{"Rows":{"results":[...]}}}}}}}.
 */
public class SharePointSearchResponse {

    /**
     * The verbose JSON format wraps the whole answer in a top-level "d" object.
     */
    @SerializedName("d")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("query")
        private Query query;

        public Query getQuery() {
            return query;
        }
    }

    public static class Query {

        @SerializedName("PrimaryQueryResult")
        private PrimaryQueryResult primaryQueryResult;

        public PrimaryQueryResult getPrimaryQueryResult() {
            return primaryQueryResult;
        }
    }

    public static class PrimaryQueryResult {

        @SerializedName("RelevantResults")
        private RelevantResults relevantResults;

        public RelevantResults getRelevantResults() {
            return relevantResults;
        }
    }

    public static class RelevantResults {

        @SerializedName("Table")
        private Table table;

        public Table getTable() {
            return table;
        }
    }

    public static class Table {

        @SerializedName("Rows")
        private Rows rows;

        public Rows getRows() {
            return rows;
        }
    }

    public static class Rows {

        /**
         * Each element is one hit, whose cells carry that hit's managed properties.
         */
        @SerializedName("results")
        private List<SearchResponse> rowList;

        public List<SearchResponse> getRowList() {
            return rowList;
        }
    }
}
