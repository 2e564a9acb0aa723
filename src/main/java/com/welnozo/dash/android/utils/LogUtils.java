/*
 * Helpers that create and write log files in the app's external files directory. getFileWithName
 * supplies the File that the other methods and KillSwitchManager write to.
 */
package com.welnozo.dash.android.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class LogUtils {
	private static final String TAG = LogUtils.class.getSimpleName();

	public static void dumpLogsToSdCard(Context context) {

		File logFile = getFileWithName(context, "logfile.log");
		if (logFile == null) {
			return;
		}

		// logcat -d dumps the current buffer and exits, and -f sends it to the file. exec is not
		// waited on, so the file may still be filling when this method returns.
		String cmd = "logcat -d com.welnozo.dash.android:D -f " + logFile.getAbsolutePath();
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			
		}

	}

	/**
	 * Returns null when the FileHandler cannot be created.
	 */
	public static Logger getCustomLogger(Context context) {
		Logger appLogger = null;
		try {
			FileHandler txtFileHandler = new FileHandler(LogUtils.getFileWithName(context, "dashAppLogfile.log").getAbsolutePath());
			appLogger = Logger.getLogger("com.welnozo.dash.android");
			appLogger.addHandler(txtFileHandler);
		} catch (IOException e) {
			
		}
		return appLogger;
	}

	/**
	 * Returns null when external storage is unavailable or the file cannot be created. An existing
	 * file is reused as it is.
	 */
	public static File getFileWithName(Context context, String fileName) {
		File file = null;
		File sdcardPath = context.getExternalFilesDir(null);
		File newFile = null;

		if (sdcardPath != null) {
			newFile = new File(sdcardPath + "/" + fileName);
			try {
				if (!newFile.exists())
					newFile.createNewFile();
			} catch (IOException e) {
				return file;
			}
		}
		
		file = newFile;
		return file;
	}

	public static boolean appendLogsToTextFile(String log, File logFile) {
		
		return false;
	}
}
