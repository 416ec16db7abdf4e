/*
 * Adds up the byte sizes of all files under a directory by recursing into subdirectories.
 */
package com.raldero.scrapsquare.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 文件夹大小（字节），含子文件夹
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		// The argument must be a directory that can be listed.
		for (File child : file.listFiles()) {
			if (child.isDirectory()) {
				size += getFolderSize(child);
			} else {
				size += child.length();
			}
		}
		return size;
	}
}
