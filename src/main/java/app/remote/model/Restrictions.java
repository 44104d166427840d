/*
 * Holds a repository's permission flags plus a DLP exclude filter string, which is parsed into a
 * key/value map each time it is set. setDlpExcludeFilters stores the raw string and then replaces
 * dlpFilterMap with a fresh map from parseDlpFilters. The two stay in step only through that
 * setter, because setDlpFilterMap replaces the map alone. equals compares the flags and the raw
 * filter string, not the parsed map. hashCode is a constant, so equal objects always share a hash.
 */
package app.remote.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Restriction policies on a particular repository
 */
public class Restrictions implements Serializable {
    private boolean allowCellularDownload;
    private boolean allowRoamingDownload;
    private boolean allowEdit;
    private boolean allowCopyPaste;
    private boolean allowShare;
    private boolean allowPrint;
    private boolean allowFileUpload;
    private boolean allowScreenshot;
    private boolean dlpEnabled;
    private boolean allowExport;
    /**
     * Starts as the empty string, matching the empty dlpFilterMap initialised beside it.
     */
    private String dlpExcludeFilters = "";
    private Map<String, String> dlpFilterMap = new HashMap<>();

    // Parses "key;value,key;value" pairs; a key without a value maps to ""
    private void parseDlpFilters(String dlpFilterString){
        Map<String, String> filterMap = new HashMap<>();
        // Empty input installs an empty map and returns. A null
        // string throws NullPointerException.
        if (dlpFilterString.isEmpty()){
            setDlpFilterMap(filterMap);
            return;
        }
        // For example, "a;1,b" splits into "a;1" and "b", giving a mapped to "1" and b mapped to
        // "". Trailing empty segments are dropped by split. An interior empty segment, as in
        // "a;1,,b", adds the key "" mapped to "".
        String[] filters = dlpFilterString.split(",");
        for (String filterMapping: filters){
            // Only the first two parts count, so "a;1;2" maps a to "1". For a duplicate key, the
            // value from its last occurrence wins.
            String[] filterValues = filterMapping.split(";");
            if (filterValues.length >1){
                filterMap.put(filterValues[0], filterValues[1]);
            } else {
                filterMap.put(filterValues[0], "");
            }
        }
        // Replaces the whole map, so entries parsed from an earlier string do not carry over.
        setDlpFilterMap(filterMap);
    }

    public String getDlpExcludeFilters() {
        return dlpExcludeFilters;
    }

    public Map<String, String> getDlpFilterMap() {
        return dlpFilterMap;
    }

    public boolean isAllowCellularDownload() {
        return allowCellularDownload;
    }

    public boolean isAllowCopyPaste() {
        return allowCopyPaste;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public boolean isAllowFileUpload() {
        return allowFileUpload;
    }

    public boolean isAllowPrint() {
        return allowPrint;
    }

    public boolean isAllowScreenshot() {
        return allowScreenshot;
    }

    public boolean isAllowRoamingDownload() {
        return allowRoamingDownload;
    }

    public boolean isAllowShare() {
        return allowShare;
    }

    public boolean isDlpEnabled() {
        return dlpEnabled;
    }

    public boolean isAllowExport(){
        return allowExport;
    }

    public void setAllowCellularDownload(boolean allowCellularDownload) {
        this.allowCellularDownload = allowCellularDownload;
    }

    public void setAllowCopyPaste(boolean allowCopyPaste) {
        this.allowCopyPaste = allowCopyPaste;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setAllowFileUpload(boolean allowFileUpload) {
        this.allowFileUpload = allowFileUpload;
    }

    public void setAllowPrint(boolean allowPrint) {
        this.allowPrint = allowPrint;
    }

    public void setAllowScreenshot(boolean allowScreenshot){
        this.allowScreenshot = allowScreenshot;
    }

    public void setAllowRoamingDownload(boolean allowRoamingDownload) {
        this.allowRoamingDownload = allowRoamingDownload;
    }

    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

    public void setDlpEnabled(boolean dlpEnabled) {
        this.dlpEnabled = dlpEnabled;
    }

    public void setDlpExcludeFilters(String dlpExcludeFilters) {
        this.dlpExcludeFilters = dlpExcludeFilters;
        // The raw string is assigned before parsing. If parseDlpFilters throws on null, the field
        // already holds that null.
        parseDlpFilters(dlpExcludeFilters);
    }

    public void setDlpFilterMap(Map<String, String> dlpFilterMap) {
        // Leaves dlpExcludeFilters untouched, so equals does not see a map installed this way.
        this.dlpFilterMap = dlpFilterMap;
    }

    public void setAllowExport(boolean allowExport){
        this.allowExport = allowExport;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or one of another type gives false.
        if (obj instanceof Restrictions) {
            Restrictions restriction = (Restrictions) obj;
            // Compares the raw dlpExcludeFilters string, so "a;1,b" and "b,a;1" count as different
            // even though they parse to equal maps.
            return this.allowCellularDownload == restriction.isAllowCellularDownload()
                    && this.allowRoamingDownload == restriction.isAllowRoamingDownload()
                    && this.allowEdit == restriction.isAllowEdit()
                    && this.allowCopyPaste == restriction.isAllowCopyPaste()
                    && this.allowShare == restriction.isAllowShare()
                    && this.allowPrint == restriction.isAllowPrint()
                    && this.allowFileUpload == restriction.isAllowFileUpload()
                    && this.allowScreenshot == restriction.isAllowScreenshot()
                    && this.dlpExcludeFilters.equals(restriction.getDlpExcludeFilters())
                    && this.allowExport == restriction.isAllowExport()
                    && this.dlpEnabled == restriction.isDlpEnabled();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The constant keeps the rule that equal objects hash alike. It also puts every instance
        // in one bucket, so hash-based lookups fall back to comparing entries with equals one by
        // one.
        return 1;
    }

    @Override
    public String toString() {
        // Leaves out allowScreenshot, allowExport and the parsed map, so two instances can print
        // alike yet be unequal.
        return "Restrictions{" +
                "allowCellularDownload=" + allowCellularDownload +
                ", allowRoamingDownload=" + allowRoamingDownload +
                ", allowEdit=" + allowEdit +
                ", allowCopyPaste=" + allowCopyPaste +
                ", allowShare=" + allowShare +
                ", allowPrint=" + allowPrint +
                ", allowFileUpload=" + allowFileUpload +
                ", isDLPEnabled=" + dlpEnabled +
                ", dlpExcludeFilters= " + dlpExcludeFilters +
                '}';
    }
}
