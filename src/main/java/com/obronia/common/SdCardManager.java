/*
 * Creates music, record and temp directories under the app's external files directory, or under
 * internal storage when that is unavailable, and builds file paths from ids inside them. init must
 * run before any getter; until then the paths are null.
 */
package com.obronia.common;

import android.content.Context;

import com.obronia.common.http.model.UserRecord;
import com.obronia.common.music.model.Music;

import java.io.File;

/** Cache directories for downloaded songs and recordings. */
public class SdCardManager {
	public static String PATH_TEMP;
	private static String sMusicDir;
	private static String sRecordDir;

	/**
	 * getExternalFilesDir returns null when shared storage is not mounted, hence the fallback.
	 */
	public static void init(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		sMusicDir = mkdir(new File(base, "music"));
		sRecordDir = mkdir(new File(base, "record"));
		// Ends with a separator so callers can append a file name directly.
		PATH_TEMP = mkdir(new File(base, "temp")) + File.separator;
	}

	private static String mkdir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getRecordPath(UserRecord record) {
		// Record id 42 maps to the record directory plus /42.aac.
		return sRecordDir + File.separator + record.getRecordID() + ".aac";
	}

	public static String getMusicPath(Music music) {
		return sMusicDir + File.separator + music.getId() + ".ktv";
	}

	public static String getRecordDir() {
		return sRecordDir;
	}

	public static String getMusicDir() {
		return sMusicDir;
	}

	public static void cleanFilePath(String dir) {
		// Deletes only the plain files directly inside dir; subdirectories and their contents
		// stay. A missing or non-directory path does nothing, because listFiles returns null.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
