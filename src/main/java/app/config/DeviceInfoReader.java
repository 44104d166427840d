package app.config;

import android.database.Cursor;

import app.remote.model.DeviceInformation;

import net.quaritor.securecontentlibrary.models.SupportInformation;
import net.quaritor.securecontentlibrary.repository.storage.CursorColumnResolver;

/**
 * Reads the device information from cursor
 */
public class DeviceInfoReader {

	/**
	 * Reads device information from cursor
	 *
	 * @param cursor the cursor to be read
	 * @return the devices related information
	 */
	public DeviceInformation readDeviceInfo(Cursor cursor) {
		// Rows are key/value pairs. Unknown keys are skipped, and a repeated key keeps the value
		// from its last row.
		DeviceInformation deviceInformation = new DeviceInformation();
		CursorColumnResolver resolver = new CursorColumnResolver();
		// moveToNext starts from the cursor's current position, so rows before it are not read. A
		// fresh cursor is read from its first row.
		while (cursor.moveToNext()) {
			//here getting the keys
			String key = cursor.getString(resolver.getColumnIndex(cursor, "device_info_key"));
			//here getting the corresponding values
			int valueIndex = resolver.getColumnIndex(cursor, "device_info_value");
			if ("deviceId".equals(key)) {
				deviceInformation.setDeviceId(cursor.getString(valueIndex));
			} else if ("isEnrolled".equals(key)) {
				// Boolean.parseBoolean gives false for null or for any text other than "true".
				boolean mcEnrolled = Boolean.parseBoolean(cursor.getString(valueIndex));
				deviceInformation.setMcEnrolled(mcEnrolled);
			} else if ("isAdminActive".equals(key)) {
				boolean compliantStatus = Boolean.parseBoolean(cursor.getString(valueIndex));
				deviceInformation.setCompliant(compliantStatus);
			}
		}
		// The cursor is closed here, so callers must not use it after this call.
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return deviceInformation;
	}

	/**
	 * Reads support information from cursor
	 *
	 * @param cursor the cursor to be read
	 * @return the support related information
	 */
	public SupportInformation readSupportInfo(Cursor cursor) {
		// Rows have the same layout as the device info rows. Only the four support keys are read,
		// and the last row wins.
		SupportInformation supportInformation = new SupportInformation();
		CursorColumnResolver resolver = new CursorColumnResolver();
		while (cursor.moveToNext()) {
			String key = cursor.getString(resolver.getColumnIndex(cursor, "device_info_key"));
			int valueIndex = resolver.getColumnIndex(cursor, "device_info_value");
			if ("supportCompanyName".equals(key)) {
				supportInformation.setCompanyName(cursor.getString(valueIndex));
			} else if ("supportCompanyTelephoneNumber".equals(key)) {
				supportInformation.setTelephoneNumber(cursor.getString(valueIndex));
			} else if ("supportCompanyEmail".equals(key)) {
				supportInformation.setEmail(cursor.getString(valueIndex));
			} else if ("supportCompanyIconPath".equals(key)) {
				supportInformation.setIconPath(cursor.getString(valueIndex));
			}
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return supportInformation;
	}

}
