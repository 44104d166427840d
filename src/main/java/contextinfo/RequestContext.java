package contextinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Body of SharePoint's _api/contextinfo response in the verbose JSON format:
 * {"d":{"GetContextWebInformation":{"FormDigestValue":"...","FormDigestTimeoutSeconds":1800,...}}}.
 * Read with Gson; the form digest is sent with every later write request.
 */
public class RequestContext {

    @SerializedName("d")
    private ContextInfo contextInfo;

    public ContextInfo getContextInfo() {
        return contextInfo;
    }

    public static class ContextInfo {

        @SerializedName("GetContextWebInformation")
        private FormDigest formDigest;

        public FormDigest getFormDigest() {
            return formDigest;
        }
    }

    public static class FormDigest {

        @SerializedName("FormDigestValue")
        private String digestValue;

        @SerializedName("FormDigestTimeoutSeconds")
        private long timeoutSeconds;

        public String getDigestValue() {
            return digestValue;
        }

        public long getTimeoutSeconds() {
            return timeoutSeconds;
        }
    }
}
