package app.remote.model;

import java.io.Serializable;

/**
 * The enum Repository login option.
 */
public enum LoginOption implements Serializable {

    /**
     * Fixed credentials repository login option.
     */
    FIXED_CREDENTIALS(2),
    /**
     * Ldap authentication repository login option.
     */
    LDAP_AUTHENTICATION(1),
    /**
     * None repository login option.
     */
    NONE(0);

    /**
     * The id, not the declaration order, is the int form: FIXED_CREDENTIALS is ordinal 0 but id 2.
     */
    private final int id;

    LoginOption(final int id) {
        this.id = id;
    }

    /**
     * From int repository login option.
     *
     * @param loginOptionInt the repository login option int
     * @return the repository login option
     */
    public static LoginOption fromInt(final int loginOptionInt) {
        for (LoginOption loginOption : LoginOption.values()) {
            if (loginOption.toInt() == loginOptionInt) {
                return loginOption;
            }
        }
        // Unknown values fall back to LDAP_AUTHENTICATION, not NONE; fromInt(7) gives
        // LDAP_AUTHENTICATION.
        return LDAP_AUTHENTICATION;
    }

    /**
     * To int int.
     *
     * @return the int
     */
    public int toInt() {
        return id;
    }
}
