/*
 * Saves the stack trace of each uncaught exception as a ".stacktrace" file in the app's files
 * directory and later appends those files to the crash log. register must run first: it sets the
 * shared FILES_PATH and appContext and puts TraceWritingHandler in front of the previous default
 * handler. searchForStackTraces caches the listing in stackTraceFileList until resetFileList
 * clears it. Both the crash handler and submitStackTraces clear it, so the next search sees files
 * that were added or removed.
 */
package com.welnozo.dash.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;

public class ExceptionHandler {

	public static String FILES_PATH;
	private static final String TRACE_EXTENSION = ".stacktrace";
	private static String[] stackTraceFileList;
	private static Context appContext;

	public static boolean register(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		FILES_PATH = context.getFilesDir().getAbsolutePath();
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The instanceof check stops a second register from wrapping the handler again, which
		// would write each trace twice.
		if (!(current instanceof TraceWritingHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new TraceWritingHandler(current));
		}
		String[] traces = searchForStackTraces();
		return traces != null && traces.length > 0;
	}

	public static String[] searchForStackTraces() {
		// A cached list, even an empty one, is returned as is; File.list returns null when the
		// directory cannot be listed, so callers check for null.
		if (stackTraceFileList != null) {
			return stackTraceFileList;
		}
		if (FILES_PATH == null) {
			return new String[0];
		}
		File dir = new File(FILES_PATH + "/");
		stackTraceFileList = dir.list(new FilenameFilter() {
			public boolean accept(File d, String name) {
				return name.endsWith(TRACE_EXTENSION);
			}
		});
		return stackTraceFileList;
	}

	/** Moves the saved traces into the crash log that is sent along with the service requests. */
	public static void submitStackTraces() {
		String[] list = searchForStackTraces();
		if (list == null || appContext == null) {
			return;
		}
		try {
			File crashLog = LogUtils.getFileWithName(appContext, Constants.CRASH_LOGS_FILE_NAME);
			// Each trace is deleted whether or not crashLog exists. An exception on one file ends
			// the loop and leaves the later traces on disk for the next call, while finally still
			// clears the cache.
			for (String name : list) {
				File trace = new File(FILES_PATH + "/" + name);
				if (crashLog != null) {
					FileWriter out = new FileWriter(crashLog, true);
					BufferedReader in = new BufferedReader(new FileReader(trace));
					String line;
					while ((line = in.readLine()) != null) {
						out.write(line + "\n");
					}
					in.close();
					out.close();
				}
				trace.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			resetFileList();
		}
	}

	public static void resetFileList() {
		stackTraceFileList = null;
	}

	private static class TraceWritingHandler implements UncaughtExceptionHandler {

		private final UncaughtExceptionHandler defaultHandler;

		TraceWritingHandler(UncaughtExceptionHandler defaultHandler) {
			this.defaultHandler = defaultHandler;
		}

		public void uncaughtException(Thread t, Throwable e) {
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				pw.println(new Date() + " thread " + t.getName());
				e.printStackTrace(pw);
				pw.close();
				FileWriter fw = new FileWriter(FILES_PATH + "/" + System.currentTimeMillis() + TRACE_EXTENSION);
				fw.write(sw.toString());
				fw.close();
				// Clearing the cache lets the next search pick up the file just written.
				resetFileList();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The handler installed before register still runs after the file is written, and also
			// when the write failed.
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(t, e);
			}
		}
	}
}
