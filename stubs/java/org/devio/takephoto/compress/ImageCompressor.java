// Stand-in for the TakePhoto library (not served here): shrinks an image file to the CompressConfig limits (scales down, then lowers JPEG quality).
package org.devio.takephoto.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
	private static final int MIN_QUALITY = 10;

	/**
	 * Returns the source itself when it already meets the limits, otherwise a new JPEG file in
	 * outDir. Throws IOException when the source is not a decodable image.
	 */
	public static File compress(File source, CompressConfig config, File outDir) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source.getPath(), bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		if (width <= 0 || height <= 0) {
			throw new IOException("not an image: " + source);
		}
		float scale = 1f;
		if (config.getMaxWidth() > 0) {
			scale = Math.min(scale, config.getMaxWidth() / (float) width);
		}
		if (config.getMaxHeight() > 0) {
			scale = Math.min(scale, config.getMaxHeight() / (float) height);
		}
		boolean sizeOk = config.getMaxSize() <= 0 || source.length() <= config.getMaxSize();
		if (scale >= 1f && sizeOk) {
			return source;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = 1;
		while (width / (decode.inSampleSize * 2) >= width * scale && height / (decode.inSampleSize * 2) >= height * scale) {
			decode.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), decode);
		if (bitmap == null) {
			throw new IOException("cannot decode: " + source);
		}
		int targetWidth = Math.max(1, Math.round(width * scale));
		int targetHeight = Math.max(1, Math.round(height * scale));
		if (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (config.getMaxSize() > 0 && bytes.size() > config.getMaxSize() && quality > MIN_QUALITY) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		bitmap.recycle();
		if (!outDir.exists() && !outDir.mkdirs()) {
			throw new IOException("cannot create " + outDir);
		}
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		File out = new File(outDir, name + "_compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream stream = new FileOutputStream(out);
		try {
			bytes.writeTo(stream);
		} finally {
			stream.close();
		}
		return out;
	}
}
