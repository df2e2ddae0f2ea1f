// Stand-in for the TakePhoto library (not served here): a support Fragment that owns a TakePhoto and passes activity results to it.
package org.devio.takephoto.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.devio.takephoto.model.TResult;

/**
 * Unlike the library's TakePhotoFragment, no runtime-permission check wraps the TakePhoto calls,
 * and permission results are not handled here.
 */
public class TakePhotoFragment extends Fragment implements TakePhoto.TakeResultListener {
	private TakePhoto mTakePhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
