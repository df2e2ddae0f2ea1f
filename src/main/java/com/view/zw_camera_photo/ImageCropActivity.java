package com.view.zw_camera_photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.example.fubaagent.MyBaseActivity;
import com.view.zw_camera_photo.croplib.IOUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪: the crop area is a box on the screen ("x1, y1, x2, y2" in px) over the source image
 * shown fit-centre on the full screen. The cropped part (a circle on white when circle is set) is
 * written to outPath as JPEG and the activity finishes with RESULT_OK, or RESULT_CANCELED when the
 * image can't be read or written.
 */
public class ImageCropActivity extends MyBaseActivity {
	private static final String EXTRA_SRC = "srcPath";
	private static final String EXTRA_OUT = "outPath";
	private static final String EXTRA_AREA = "cropArea";
	private static final String EXTRA_CIRCLE = "circle";
	private static final int MAX_SIDE = 2048;

	public static Intent createIntent(Activity activity, String srcPath, String outPath, String cropArea, boolean circle) {
		Intent intent = new Intent(activity, ImageCropActivity.class);
		intent.putExtra(EXTRA_SRC, srcPath);
		intent.putExtra(EXTRA_OUT, outPath);
		intent.putExtra(EXTRA_AREA, cropArea);
		intent.putExtra(EXTRA_CIRCLE, circle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bitmap source = decode(intent.getStringExtra(EXTRA_SRC));
		Bitmap result = null;
		if (source != null) {
			result = crop(source, intent.getStringExtra(EXTRA_AREA), intent.getBooleanExtra(EXTRA_CIRCLE, false));
		}
		if (result != null && save(result, intent.getStringExtra(EXTRA_OUT))) {
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(result);
			setContentView(imageView);
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	// 按比例缩小, 最长边不超过 MAX_SIDE
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap crop(Bitmap source, String area, boolean circle) {
		int bw = source.getWidth();
		int bh = source.getHeight();
		Rect rect = new Rect(0, 0, bw, bh);
		int[] box = parseArea(area);
		if (box != null) {
			// 屏幕坐标换算成图片坐标 (图片按 fit-centre 铺满屏幕)
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float scale = Math.min((float) dm.widthPixels / bw, (float) dm.heightPixels / bh);
			float dx = (dm.widthPixels - bw * scale) / 2;
			float dy = (dm.heightPixels - bh * scale) / 2;
			Rect r = new Rect((int) ((box[0] - dx) / scale), (int) ((box[1] - dy) / scale),
					(int) ((box[2] - dx) / scale), (int) ((box[3] - dy) / scale));
			if (r.intersect(rect) && !r.isEmpty()) {
				rect = r;
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
		if (!circle) {
			return cropped;
		}
		int size = Math.min(cropped.getWidth(), cropped.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		// JPEG 没有透明, 圆外填白色
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		canvas.translate(-(cropped.getWidth() - size) / 2f, -(cropped.getHeight() - size) / 2f);
		canvas.drawCircle(cropped.getWidth() / 2f, cropped.getHeight() / 2f, size / 2f, paint);
		return round;
	}

	// "x1, y1, x2, y2" -> 4 个整数, 格式不对时返回 null
	private static int[] parseArea(String area) {
		if (area == null) {
			return null;
		}
		String[] parts = area.split(",");
		if (parts.length != 4) {
			return null;
		}
		int[] box = new int[4];
		try {
			for (int i = 0; i < 4; i++) {
				box[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return box;
	}

	private static boolean save(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			IOUtil.closeQuietly(out);
		}
	}
}
