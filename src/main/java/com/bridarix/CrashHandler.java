/*
 * Installs itself as the process-wide default uncaught-exception handler and writes each crash as
 * a UTF-8 log in a "crash" folder under the app's files folder, then passes the crash to the
 * handler that was installed before. init sets that folder, so without init no report is written
 * and nothing is chained. uploadLogs walks the same folder on a background thread.
 */
package com.bridarix;

import android.content.Context;
import android.os.Build;

import com.bridarix.net.Http;
import com.bridarix.utils.DateUtil;
import com.bridarix.utils.TextUtil;

import java.io.File;
import java.io.PrintWriter;

/**
 * Saves the report of an uncaught exception as a file, then hands the crash on to the previous
 * handler. uploadLogs sends the saved reports to the system property crash.upload.url, when set.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private File dir;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		dir = new File(context.getFilesDir(), "crash");
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Comparing with this keeps a repeated init from storing itself as the previous handler,
		// which would make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			dir.mkdirs();
			// The stamp has one-second resolution, so two crashes in the same second write to one
			// name and the later report replaces the earlier.
			PrintWriter pw = new PrintWriter(new File(dir, "crash-" + DateUtil.curTime2Str() + ".log"), "UTF-8");
			pw.println("model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT + ", release: " + Build.VERSION.RELEASE);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Chaining lets the earlier handler end the process as it normally would.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	public void uploadLogs() {
		final String url = System.getProperty("crash.upload.url");
		if (TextUtil.isEmpty(url) || dir == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File[] files = dir.listFiles();
				if (files == null) {
					return;
				}
				for (File f : files) {
					// Only a 200 deletes the file; any other answer leaves it for the next call.
					if (Http.uploadFile(url, f, null, null).code == 200) {
						f.delete();
					}
				}
			}
		}).start();
	}
}
