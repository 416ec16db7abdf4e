/*
 * Builds one Intent step by step, with each setter returning this, and launches CropImageActivity
 * with it. The static getters read the same extra keys back from the result Intent. The
 * package-private keys EXTRA_SQUARE and EXTRA_ERROR are shared with CropImageActivity, which reads
 * the square flag and writes the error under them.
 */
package com.raldero.scrapsquare.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁剪的入口：new Crop(源图).output(输出文件).asSquare().start(activity)，
 * 结果以请求码REQUEST_CROP回到onActivityResult
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int RESULT_ERROR = 404;
	static final String EXTRA_SQUARE = "square";
	static final String EXTRA_ERROR = "error";

	/**
	 * One Intent per Crop, so calling the setters again on the same builder overwrites or adds to
	 * the earlier extras.
	 */
	private final Intent cropIntent = new Intent();

	public Crop(Uri source) {
		// The source goes into the Intent data, which CropImageActivity reads with getData in
		// onCreate.
		cropIntent.setData(source);
	}

	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * 裁剪框固定为正方形
	 */
	public Crop asSquare() {
		return setCropType(true);
	}

	/**
	 * @param square true时裁剪框固定为正方形，false时可自由调整宽高
	 */
	public Crop setCropType(boolean square) {
		cropIntent.putExtra(EXTRA_SQUARE, square);
		return this;
	}

	public void start(Activity activity) {
		// The target class is bound only at start, because setClass needs the Activity as its
		// Context.
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	/**
	 * 裁剪结果保存的位置
	 */
	public static Uri getOutput(Intent result) {
		// Reads the same MediaStore.EXTRA_OUTPUT key that CropImageActivity puts on success; a
		// cancelled result carries no Intent with it.
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * 结果码为RESULT_ERROR时的错误
	 */
	public static Throwable getError(Intent result) {
		// The error is the IOException that CropImageActivity caught, carried as a Serializable
		// extra and cast back here.
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}
