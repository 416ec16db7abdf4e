/*
 * Compresses an image into a JPEG file away from the main thread. It lowers quality until the data
 * fits a size limit, writes the file, and then reports the file path to the caller's Handler.
 */
package com.raldero.scrapsquare.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.raldero.scrapsquare.common.Commons;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：把选中的图片压成 JPEG 文件，完成后发送消息 402，obj 为文件路径（不带 file://）
 */
public class BitmapCompressor {

	public static final int COMPRESS_FINISH = 402;

	/**
	 * @param imageUri 图片地址（file:// 或 content://）
	 * @param maxSize  压缩后的最大大小（KB）
	 */
	public static void compressBitmap(final ImageLoader imageLoader, final String imageUri,
			final int maxSize, final Handler handler) {
		// Loading and encoding run on a new thread. The result goes back through the Handler, so
		// it arrives on that Handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = imageLoader.loadImageSync(imageUri);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int quality = 100;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				// Quality drops by 10 on each pass and stops at 10. The size is counted in whole
				// KB, so up to 1023 extra bytes still pass. Example: with maxSize 200, quality 100
				// gives 500 KB, 90 gives 320, and 80 gives 190, which stops the loop.
				while (baos.size() / 1024 > maxSize && quality > 10) {
					quality -= 10;
					baos.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				}
				File folder = new File(Commons.PHOTOCACHE_FOLDER);
				folder.mkdirs();
				File file = new File(folder, System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					baos.writeTo(fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// When the write fails, no message is sent, so the caller gets no reply.
					return;
				}
				Message msg = handler.obtainMessage(COMPRESS_FINISH, file.getAbsolutePath());
				handler.sendMessage(msg);
			}
		}).start();
	}
}
