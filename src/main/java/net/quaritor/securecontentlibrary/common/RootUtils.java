/*
 * Treats the device as rooted only when an su binary exists at the single fixed path
 * /system/xbin/su; any exception during the check is logged and gives false.
 */
package net.quaritor.securecontentlibrary.common;

import java.io.File;

public class RootUtils {

    private static final String SU_BINARY_PATH = "/system/xbin/su";

    public static boolean isDeviceRooted() {
        try {
            File suBinary = new File(SU_BINARY_PATH);
            return suBinary.exists();
        } catch (SecurityException e) {
            Logger.error("[RootUtils][isDeviceRooted] security exception caught ", e);
        } catch (Exception e) {
            Logger.error("[RootUtils][isDeviceRooted] security exception caught ", e);
        }
        return false;
    }
}
