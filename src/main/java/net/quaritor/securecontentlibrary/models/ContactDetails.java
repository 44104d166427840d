package net.quaritor.securecontentlibrary.models;

/**
 * Contact details of the company
 */
public class ContactDetails {

    /**
     * All fields start null, unlike SupportInformation, whose text fields start empty. Callers
     * must handle null for each getter.
     */
    private String email;
    private String phone;
    private String address;

    /**
     * Gets address of company
     * @return address text
     */
    public String getAddress() {
        return address;
    }

    /**
     * Gets email of company
     * @return Email of company
     */
    public String getEmail() {
        return email;
    }

    /**
     * Gets phone number
     * @return phone number
     */
    public String getPhone() {
        return phone;
    }

    /**
     * setter method for email
     * @param email email of company
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Setter method for phone
     * @param phone phone number
     */
    public void setPhone(final String phone) {
        this.phone = phone;
    }

    // As credentials these details hold the user name in the address, the password in the phone
    // and the domain in the email (see SourceHelper.buildContactDetails). Callers use these names.

    public String getUsername() {
        return address;
    }

    public String getUserName() {
        return address;
    }

    public void setUsername(final String username) {
        this.address = username;
    }

    public void setUserName(final String userName) {
        this.address = userName;
    }

    public String getPassword() {
        return phone;
    }

    public void setPassword(final String password) {
        this.phone = password;
    }

    public String getDomain() {
        return email;
    }

    public void setDomain(final String domain) {
        this.email = domain;
    }

    /**
     * setter method for address
     * @param address address text
     */
    public void setAddress(final String address) {
        this.address = address;
    }
}
