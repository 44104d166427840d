package app.remote.model;

import net.quaritor.securecontentlibrary.models.SupportInformation;

/**
 * The type Device information.
 */
public class DeviceInformation {

    /**
     * Fixed value with no setter, so every instance reports the same device type.
     */
    private static final String DEVICE_TYPE = "android";

    /**
     * Null until setDeviceId is called; no default is assigned.
     */
    private String deviceId;

    private boolean mcEnrolled;

    private boolean compliant;

    /**
     * Null until set; the getter hands back the stored reference.
     */
    private SupportInformation supportInformation;

    /**
     * Gets device id.
     *
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public String getDeviceType() {
        // Returns the constant regardless of instance state.
        return DEVICE_TYPE;
    }

    /**
     * Gets support information.
     *
     * @return the support information
     */
    public SupportInformation getSupportInformation() {
        return supportInformation;
    }

    /**
     * Is compliant boolean.
     *
     * @return the boolean
     */
    public boolean isCompliant() {
        return compliant;
    }

    /**
     * Is mc enrolled boolean.
     *
     * @return the boolean
     */
    public boolean isMcEnrolled() {
        return mcEnrolled;
    }

    /**
     * Sets device id.
     *
     * @param deviceId the device id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets compliant.
     *
     * @param compliant the compliant
     */
    public void setCompliant(boolean compliant) {
        this.compliant = compliant;
    }

    /**
     * Sets mc enrolled.
     *
     * @param mcEnrolled the mc enrolled
     */
    public void setMcEnrolled(boolean mcEnrolled) {
        this.mcEnrolled = mcEnrolled;
    }

    /**
     * Sets support information.
     *
     * @param supportInformation the support information
     */
    public void setSupportInformation(SupportInformation supportInformation) {
        this.supportInformation = supportInformation;
    }

    @Override
    public String toString() {
        return "DeviceInformation{" +
                "deviceId='" + deviceId + '\'' +
                ", DEVICE_TYPE='" + DEVICE_TYPE + '\'' +
                ", mcEnrolled=" + mcEnrolled +
                ", supportInformation=" + supportInformation +
                '}';
    }
}
