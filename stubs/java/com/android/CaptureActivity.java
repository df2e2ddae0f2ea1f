// Stand-in for the app's camera QR scanner (not in the checkout): the scanned text is typed into a field; confirm hands it back.
package com.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.util.HttpUrlConstant;

public class CaptureActivity extends Activity {
	private EditText mCodeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mCodeText = new EditText(this);
		mCodeText.setHint("QR code");
		root.addView(mCodeText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button confirm = new Button(this);
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onScanned(mCodeText.getText().toString());
			}
		});
		root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Publishes the code where the caller reads it (tag 1 marks a finished scan) and returns RESULT_OK. */
	private void onScanned(String code) {
		HttpUrlConstant.zXingCode = code;
		HttpUrlConstant.tag = 1;
		setResult(RESULT_OK);
		finish();
	}
}
