package net.quaritor.securecontentlibrary.models;

/**
 * Support info for company
 */
public class SupportInformation {

    /**
     * Text fields start as empty strings, so the getters return "" until set. Passing null to a
     * setter stores null.
     */
    private String companyName = "";
    private String telephoneNumber = "";
    private String email = "";
    /**
     * Unlike the other fields, iconPath starts as null.
     */
    private String iconPath;

    /**
     * Get Company name
     *
     * @return Company name
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Get Contact email
     * @return  Contact email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Get file path of the icon
     *
     * @return Support icon file path
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Get Telephone number for contact
     * @return Telephone number
     */
    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    /**
     * Set company name
     *
     * @param companyName Company  name
     */
    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    /**
     * Set Contact email
     *
     * @param email Contact email
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Set Icon file path
     *
     * @param iconPath Icon file path
     */
    public void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Set Telephone number
     *
     * @param telephoneNumber Telephone Number
     */
    public void setTelephoneNumber(final String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    @Override
    public String toString() {
        // Meant for logging. A null field is printed as the text null rather than failing.
        return "SupportInformation{" +
                "companyName='" + companyName + '\'' +
                ", telephoneNumber='" + telephoneNumber + '\'' +
                ", email='" + email + '\'' +
                ", iconPath='" + iconPath + '\'' +
                '}';
    }
}
