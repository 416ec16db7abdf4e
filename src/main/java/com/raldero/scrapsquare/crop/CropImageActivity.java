/*
 * Reads the source image at a reduced size and shows it in a CropView that keeps the crop
 * rectangle in bitmap pixels. On confirm, it cuts that rectangle out of the bitmap and writes it
 * to the output path. Touch movement is converted from view pixels to bitmap pixels by dividing by
 * the fit scale, so the rectangle never depends on screen size. The whole layout is built in code:
 * the CropView takes all height left above a row of two equal-width buttons.
 */
package com.raldero.scrapsquare.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面：显示源图和裁剪框，拖动框内移动、拖动右下角缩放；
 * “确定”把框内部分存为JPEG写到输出Uri并返回RESULT_OK，“取消”返回RESULT_CANCELED，
 * 读写失败返回Crop.RESULT_ERROR并带上错误
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final int MAX_SIDE = 2048;// 读入的图片最长边不超过此值
	private CropView cropView;
	private Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap bitmap;
		try {
			// If the image cannot be read, the activity ends with an error result at once, before
			// any view is built.
			bitmap = load(getIntent().getData());
		} catch (IOException e) {
			fail(e);
			return;
		}
		// The square flag defaults to false when the caller never set it.
		cropView = new CropView(this, bitmap, getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false));
		cropView.setBackgroundColor(Color.BLACK);
		btn_cancel = new Button(this);
		btn_cancel.setText("取消");
		btn_cancel.setOnClickListener(this);
		Button btn_done = new Button(this);
		btn_done.setText("确定");
		btn_done.setOnClickListener(this);
		LinearLayout bar = new LinearLayout(this);
		bar.addView(btn_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(btn_done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the crop view all the height the button bar leaves over.
		root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(bar);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not the cancel button comes from the confirm button, the only other
		// view using this listener.
		if (v == btn_cancel) {
			setResult(RESULT_CANCELED);
		} else {
			save();
		}
		// The result is set before finish runs, so the caller receives it.
		finish();
	}

	private Bitmap load(Uri source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass: only the bounds are decoded, to learn the size without allocating pixels.
		options.inJustDecodeBounds = true;
		decode(source, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// inSampleSize doubles until the longest side divided by it is at most MAX_SIDE. For 5000
		// x 3000, 5000/1 and 5000/2 are too large but 5000/4 = 1250 is not, so the sample size is
		// 4 and the bitmap is about 1250 x 750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(source, options);
		// decodeStream returns null for data it cannot decode; throwing here sends that case down
		// the same error path as a read failure.
		if (bitmap == null) {
			throw new IOException("无法读取图片");
		}
		return bitmap;
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
		// Each call opens a fresh stream, because the bounds pass uses up the first one; finally
		// closes it even when decoding throws.
		InputStream in = getContentResolver().openInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private void save() {
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		RectF crop = cropView.crop;
		// The rectangle is already in bitmap pixels, so it is rounded and cut straight from the
		// decoded, possibly downsampled bitmap rather than from the screen.
		Bitmap bitmap = Bitmap.createBitmap(cropView.bitmap, Math.round(crop.left), Math.round(crop.top),
				Math.round(crop.width()), Math.round(crop.height()));
		try {
			// The output Uri is opened as a file through its path, so the caller's Uri has to name
			// a writable file path.
			OutputStream out = new FileOutputStream(output.getPath());
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// RESULT_OK is set only after the stream has closed without error, and the same output
			// Uri is handed back.
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (IOException e) {
			fail(e);
		}
	}

	/**
	 * Used both for load failures in onCreate and for write failures in save; it ends the activity
	 * with the error attached.
	 */
	private void fail(IOException e) {
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		finish();
	}

	/**
	 * 以适应控件的比例居中显示图片，裁剪框以图片像素坐标保存
	 */
	private static class CropView extends View {

		final Bitmap bitmap;
		/**
		 * Kept in bitmap pixels and read directly by save, so every change keeps it within
		 * 0..width and 0..height.
		 */
		final RectF crop;
		private final boolean square;
		/**
		 * The smallest side the rectangle may shrink to: one eighth of the shorter bitmap side.
		 */
		private final float minSide;
		private final Matrix matrix = new Matrix();
		private final Paint paint = new Paint();
		private final RectF frame = new RectF();
		/**
		 * Distance in view pixels from the bottom-right corner within which a touch resizes
		 * instead of moving; it is 32 density-independent pixels.
		 */
		private final float touchRadius;
		/**
		 * View pixels per bitmap pixel. It stays 1 until onSizeChanged gives the real value.
		 */
		private float scale = 1;
		/**
		 * Last touch position, used to turn each MOVE into a distance travelled.
		 */
		private float lastX;
		private float lastY;
		private boolean resizing;

		CropView(Context context, Bitmap bitmap, boolean square) {
			super(context);
			this.bitmap = bitmap;
			this.square = square;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int side = Math.min(w, h);
			// Square mode starts with the largest centred square. For 800 x 600 the side is 600
			// and the square runs from (100, 0) to (700, 600). Otherwise the rectangle covers the
			// whole bitmap.
			crop = square ? new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
					: new RectF(0, 0, w, h);
			minSide = side / 8f;
			float density = getResources().getDisplayMetrics().density;
			touchRadius = 32 * density;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2 * density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The smaller of the two ratios, so the whole bitmap fits, and the translation centres
			// it. For a 1080 x 1500 view and an 800 x 600 bitmap, scale is 1.35, the image is 1080
			// x 810, and it is shifted down 345.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, matrix, null);
			// The rectangle is mapped to view coordinates on every draw, so the frame follows any
			// size change.
			matrix.mapRect(frame, crop);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				matrix.mapRect(frame, crop);
				// Resize or move is chosen once per gesture, by whether the finger lands within
				// touchRadius of the mapped bottom-right corner.
				resizing = Math.hypot(x - frame.right, y - frame.bottom) < touchRadius;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Movement is divided by scale to get bitmap pixels.
				float dx = (x - lastX) / scale;
				float dy = (y - lastY) / scale;
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				if (!resizing) {
					// A move is clamped so the rectangle stops at the bitmap edges; its size does
					// not change.
					crop.offset(Math.max(-crop.left, Math.min(w - crop.right, dx)),
							Math.max(-crop.top, Math.min(h - crop.bottom, dy)));
				} else if (square) {
					// Square resize averages dx and dy into one change of side, then limits it to
					// at least minSide and at most the room left to the right and bottom edges.
					// The top-left corner stays fixed. For a side of 300 with dx 20 and dy 10, the
					// side becomes 315.
					float side = Math.max(minSide, Math.min(crop.width() + (dx + dy) / 2,
							Math.min(w - crop.left, h - crop.top)));
					crop.right = crop.left + side;
					crop.bottom = crop.top + side;
				} else {
					// Free resize moves the right and bottom edges independently; each stays at
					// least minSide from its opposite edge and within the bitmap.
					crop.right = Math.max(crop.left + minSide, Math.min(w, crop.right + dx));
					crop.bottom = Math.max(crop.top + minSide, Math.min(h, crop.bottom + dy));
				}
				invalidate();
			}
			// Updated on every event, including DOWN, so the first MOVE measures from the
			// touch-down point.
			lastX = x;
			lastY = y;
			// Returning true keeps the rest of the gesture coming to this view.
			return true;
		}
	}
}
