package app.config;

import android.content.ContentValues;
import android.content.Context;

import com.google.inject.Inject;
import com.beldarix.R;

import net.quaritor.securecontentlibrary.managers.McLogManager;

/**
 * Logger that passes messages, with their log level and the app name, on to the log manager.
 *
 */

public class AppLogger {

	public static final String KEY_MESSAGE = "MESSAGE";

	public static final String KEY_LOG_LEVEL = "LOG_LEVEL";

	public static final String KEY_APP_NAME = "APP_NAME";

	private final Context context;

	@Inject
	public AppLogger(Context context) {
		this.context = context;
	}

	/**
	 * To log a message.
	 *
	 * @param message       The message to be logged
	 * @param messageStatus represents the level of log status from different callers.
	 */
	public void log(String message, String messageStatus) {
		// Each entry carries the message, the level and the app name from resources, under the
		// keys declared above.
		ContentValues logger = new ContentValues();
		logger.put(KEY_MESSAGE, message);
		logger.put(KEY_LOG_LEVEL, messageStatus);
		logger.put(KEY_APP_NAME, context.getResources().getString(R.string.app_name));
		McLogManager.LogWriter.INSTANCE.write(context, logger);
	}
}
