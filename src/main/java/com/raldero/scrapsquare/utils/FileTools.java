/*
 * Checks external storage state and creates files under the storage root, returning file Uris for
 * them.
 */
package com.raldero.scrapsquare.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡文件工具
 */
public class FileTools {

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSdcard() {
		// MEDIA_MOUNTED means the storage can be both read and written.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 在SD卡的目录 dir 下建立文件 name，返回它的 Uri
	 */
	public static Uri getUriByFileDirAndFileName(String dir, String name) throws IOException {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		// An existing file is kept as it is, and errors from createNewFile reach the caller as
		// IOException.
		if (!file.exists()) {
			file.createNewFile();
		}
		return Uri.fromFile(file);
	}
}
