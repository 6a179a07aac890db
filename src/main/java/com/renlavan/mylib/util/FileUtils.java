/*
 * Appends each message as one line, prefixed with the time of day to the millisecond, to the file
 * for the current day. Old files are pruned only when today's file does not yet exist, so the
 * directory scan runs on the first write of a day rather than on every line. The method is
 * synchronized so lines from different threads are not interleaved.
 */
package com.renlavan.mylib.util;

import com.renlavan.sdll.mylib.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log file of LogUtil: each line is appended, with its time, to files/log/log_<day>.txt in the
 * app's private storage. Files older than a week are removed.
 */
public class FileUtils {

	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

	public static synchronized void writeFile(String msg) {
		MainApplication app = MainApplication.getInstance();
		if (app == null || msg == null) {
			return;
		}
		File dir = new File(app.getFilesDir(), "log");
		// When the directory cannot be created, the line is dropped without any report.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now);
		File file = new File(dir, "log_" + day + ".txt");
		if (!file.exists()) {
			removeOldFiles(dir, now.getTime());
		}
		String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now) + " " + msg + "\n";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, true);
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void removeOldFiles(File dir, long now) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Age is judged by last write, so a file last written eight days ago goes.
			if (now - f.lastModified() > KEEP_MILLIS) {
				f.delete();
			}
		}
	}
}
