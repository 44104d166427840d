package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;
import net.quaritor.securecontentlibrary.common.Logger;

/**
 * Tells whether the device-management agent installed on the device is recent enough for the
 * features that need it, by comparing the version name of the agent's package.
 */
public class McAgentCompatibilityManager {

	/**
	 * Compares the agent's version name with the given minimum, number by number: "2025.1.0 Build
	 * 12" reads as 2025, 1, 0, 12 and is compatible with "2025.0.0"; a missing number counts as 0.
	 * An agent that is not installed, or has no version name, is not compatible.
	 *
	 * @param context    any context of the app
	 * @param minVersion the lowest agent version that works, for example "2025.0.0"
	 * @return true when the installed agent's version is at least minVersion
	 */
	public boolean isCompatible(Context context, String minVersion) {
		String agentVersion;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(ContentLibraryConstants.McPackageNames.MOBICONTROL_PACKAGE, 0);
			agentVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("[McAgentCompatibilityManager][isCompatible] agent package not found", e);
			return false;
		}
		if (agentVersion == null) {
			return false;
		}
		boolean compatible = compareVersions(agentVersion, minVersion) >= 0;
		Logger.info("[McAgentCompatibilityManager][isCompatible] agent version " + agentVersion
				+ ", needed " + minVersion + ": " + compatible);
		return compatible;
	}

	private static int compareVersions(String version, String otherVersion) {
		long[] numbers = versionNumbers(version);
		long[] otherNumbers = versionNumbers(otherVersion);
		for (int i = 0; i < Math.max(numbers.length, otherNumbers.length); i++) {
			long number = i < numbers.length ? numbers[i] : 0;
			long otherNumber = i < otherNumbers.length ? otherNumbers[i] : 0;
			if (number != otherNumber) {
				return number < otherNumber ? -1 : 1;
			}
		}
		return 0;
	}

	private static long[] versionNumbers(String version) {
		String[] parts = version.trim().replaceAll("^[^0-9]+", "").split("[^0-9]+");
		if (parts.length == 1 && parts[0].isEmpty()) {
			return new long[0];
		}
		long[] numbers = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Long.parseLong(parts[i]);
		}
		return numbers;
	}
}
