// Stand-in for the TakePhoto library (not served here): picks or takes a photo through Android's own intents, compresses it, and reports the file to the listener.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.compress.ImageCompressor;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * In the library TakePhoto is an interface backed by TakePhotoImpl. This stub is one class that
 * opens the system camera or picker itself. It never crops, never opens its own gallery, never
 * rotates images and shows no compression dialog, so CropOptions, TakePhotoOptions and the dialog
 * flag are only stored. Where the library would hand back a cropped image, the file arrives here
 * as taken or picked.
 */
public class TakePhoto {
	/** Told how a pick or capture ended. */
	public interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}

	static final int RC_CAPTURE_CROP = 1002;
	static final int RC_CAPTURE = 1003;
	static final int RC_GALLERY_CROP = 1007;
	static final int RC_GALLERY = 1008;
	private static final String STATE_OUT_URI = "takephoto.outUri";

	private final Activity mActivity;
	private final Fragment mFragment;
	private final TakeResultListener mListener;
	private Uri mOutUri;
	private CompressConfig mCompressConfig;
	private boolean mShowCompressDialog;
	private CropOptions mCropOptions;
	private TakePhotoOptions mTakePhotoOptions;

	TakePhoto(Activity activity, TakeResultListener listener) {
		mActivity = activity;
		mFragment = null;
		mListener = listener;
	}

	TakePhoto(Fragment fragment, TakeResultListener listener) {
		mActivity = null;
		mFragment = fragment;
		mListener = listener;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mOutUri = savedInstanceState.getParcelable(STATE_OUT_URI);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(STATE_OUT_URI, mOutUri);
	}

	/** Compresses each result with the config; the progress flag is kept, compression runs at once. */
	public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
		mCompressConfig = config;
		mShowCompressDialog = showCompressDialog;
	}

	public void setTakePhotoOptions(TakePhotoOptions options) {
		mTakePhotoOptions = options;
	}

	/** The camera writes the photo to outPutUri. */
	public void onPickFromCapture(Uri outPutUri) {
		startCapture(outPutUri, RC_CAPTURE);
	}

	/** Crop settings are kept; the photo is delivered as taken, at outPutUri. */
	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
		mCropOptions = options;
		startCapture(outPutUri, RC_CAPTURE_CROP);
	}

	public void onPickFromGallery() {
		mOutUri = null;
		startPick(RC_GALLERY);
	}

	/** Crop settings are kept; the picked image is copied to outPutUri and delivered from there. */
	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		mCropOptions = options;
		mOutUri = outPutUri;
		startPick(RC_GALLERY_CROP);
	}

	/** Call from the host's onActivityResult; results for other request codes are ignored. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_CAPTURE && requestCode != RC_CAPTURE_CROP && requestCode != RC_GALLERY
				&& requestCode != RC_GALLERY_CROP) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			mListener.takeCancel();
			return;
		}
		File file;
		boolean ownFile;
		try {
			if (requestCode == RC_CAPTURE || requestCode == RC_CAPTURE_CROP) {
				file = toFile(mOutUri, newCacheFile());
				ownFile = true;
			} else {
				Uri picked = data == null ? null : data.getData();
				if (picked == null) {
					fail(null, "no image was picked");
					return;
				}
				if (requestCode == RC_GALLERY_CROP && mOutUri != null && "file".equals(mOutUri.getScheme())) {
					file = copy(picked, new File(mOutUri.getPath()));
					ownFile = true;
				} else {
					ownFile = !"file".equals(picked.getScheme());
					file = toFile(picked, newCacheFile());
				}
			}
		} catch (IOException | RuntimeException e) {
			fail(null, "cannot read the image: " + e.getMessage());
			return;
		}
		if (!file.isFile()) {
			fail(null, "no image file at " + file);
			return;
		}
		TImage image = new TImage(file.getPath());
		image.setCompressPath(file.getPath());
		if (mCompressConfig != null) {
			try {
				File compressed = ImageCompressor.compress(file, mCompressConfig, new File(getContext().getCacheDir(), "takephoto"));
				image.setCompressPath(compressed.getPath());
				if (!mCompressConfig.isReserveRaw() && ownFile && !compressed.equals(file)) {
					file.delete();
				}
			} catch (IOException | RuntimeException e) {
				image.setCompressPath(null);
				fail(image, "compression failed: " + e.getMessage());
				return;
			}
		}
		ArrayList<TImage> images = new ArrayList<TImage>();
		images.add(image);
		mListener.takeSuccess(new TResult(images));
	}

	private void fail(TImage image, String msg) {
		ArrayList<TImage> images = new ArrayList<TImage>();
		if (image != null) {
			images.add(image);
		}
		mListener.takeFail(new TResult(images), msg);
	}

	private void startCapture(Uri outPutUri, int requestCode) {
		mOutUri = outPutUri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, shareable(outPutUri));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startForResult(intent, requestCode);
	}

	private void startPick(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startForResult(intent, requestCode);
	}

	private void startForResult(Intent intent, int requestCode) {
		if (mFragment != null) {
			mFragment.startActivityForResult(intent, requestCode);
		} else {
			mActivity.startActivityForResult(intent, requestCode);
		}
	}

	private Context getContext() {
		return mFragment != null ? mFragment.getActivity() : mActivity;
	}

	/** Offers a file Uri to the camera through the app's FileProvider when one is declared. */
	private Uri shareable(Uri uri) {
		if (uri == null || !"file".equals(uri.getScheme())) {
			return uri;
		}
		Context context = getContext();
		try {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
		} catch (RuntimeException e) {
			return uri;
		}
	}

	/** A file Uri is used in place; any other Uri is copied into target. */
	private File toFile(Uri uri, File target) throws IOException {
		if (uri == null) {
			throw new IOException("no output Uri");
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		return copy(uri, target);
	}

	private File copy(Uri uri, File target) throws IOException {
		if ("file".equals(uri.getScheme()) && new File(uri.getPath()).equals(target)) {
			return target;
		}
		InputStream in = getContext().getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return target;
	}

	private File newCacheFile() {
		return new File(new File(getContext().getCacheDir(), "takephoto"), "pick_" + System.currentTimeMillis() + ".jpg");
	}
}
