package net.quaritor.securecontentlibrary.models;

/**
 * NamedString is the representation of a key and a string value
 */
public class NamedString {
    private String key;
    private String displayName;

    /**
     * Create a new NamedString
     *
     * @param displayName The display text
     * @param key         The text value
     */
    public NamedString(final String displayName, final String key) {

        // The display name comes first in the argument list and the key second.
        setKey(key);
        setDisplayName(displayName);
    }

    /**
     * Get the key
     *
     * @return Key
     */
    public String getKey() {
        return key;
    }

    /**
     * Get the display name
     *
     * @return Display Name
     */
    public String getDisplayName() {
        // A null display name is replaced with "" and kept, so this getter and toString never
        // return null.
        if (displayName == null) {
            displayName = "";
        }
        return displayName;
    }

    /**
     * @param key the key to set
     */
    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality depends on the key alone. Two entries with the same key but different display
        // names are equal.
        return obj instanceof NamedString && ((NamedString) obj).getKey().equals(this.key);
    }

    @Override
    public int hashCode() {
        // The hash comes from the key length. This is consistent with equals, since equal keys
        // have equal length. For example, "ab" and "cd" share a bucket.
        return key.length();
    }

    /**
     * Get the string value
     *
     * @return The Display Name
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    public NamedString() {
        setKey("");
        setDisplayName("");
    }
}
