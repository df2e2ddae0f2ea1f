// Stand-in for the TakePhoto library (not served here): an Activity that owns a TakePhoto and passes activity results to it.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.devio.takephoto.model.TResult;

/**
 * Unlike the library's TakePhotoActivity, no runtime-permission check wraps the TakePhoto calls,
 * and permission results are not handled.
 */
public class TakePhotoActivity extends Activity implements TakePhoto.TakeResultListener {
	private TakePhoto mTakePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public TakePhoto getTakePhoto() {
		if (mTakePhoto == null) {
			mTakePhoto = new TakePhoto(this, this);
		}
		return mTakePhoto;
	}

	@Override
	public void takeSuccess(TResult result) {
	}

	@Override
	public void takeFail(TResult result, String msg) {
	}

	@Override
	public void takeCancel() {
	}
}
