package net.quaritor.securecontentlibrary.common;

/**
 * Reads flags of the configuration, which may be written as true/false or as 1/0.
 */
public final class BooleanParser {

    private BooleanParser() {
    }

    /**
     * True for "true" in any case and for "1"; anything else, null included, is false.
     */
    public static boolean parse(final String value) {
        if (value == null) {
            return false;
        }
        String trimmed = value.trim();
        return "true".equalsIgnoreCase(trimmed) || "1".equals(trimmed);
    }
}
