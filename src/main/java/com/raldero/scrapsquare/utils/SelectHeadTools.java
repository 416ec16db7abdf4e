/*
 * Lets the user choose between taking a photo and picking one from the gallery, then starts the
 * matching activity for a result. The caller's onActivityResult tells the two apart by request
 * code.
 */
package com.raldero.scrapsquare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选择图片：拍照（请求码 1458，照片路径在 mCurrentPhotoPath）或从相册选择（请求码 9162）
 */
public class SelectHeadTools {

	public static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;
	public static final int REQUEST_PICK = 9162;

	/** 拍照保存的文件路径 */
	public static String mCurrentPhotoPath;

	public static void openDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item: 0 opens the camera and any other
						// index opens the album.
						if (which == 0) {
							startCamera(activity);
						} else {
							startAlbum(activity);
						}
					}
				}).show();
	}

	private static void startCamera(Activity activity) {
		File folder = new File(Environment.getExternalStorageDirectory(), "Temp");
		folder.mkdirs();
		File file = new File(folder, "Temp_camera" + System.currentTimeMillis() + ".jpg");
		// The camera writes to the given file, so the path is stored before launch for the result
		// to find; each camera start overwrites it.
		mCurrentPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	private static void startAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The picked image comes back as the data Uri of the result Intent.
		activity.startActivityForResult(intent, REQUEST_PICK);
	}
}
