/*
 * Builds a modal consent dialog in code and shows it from the constructor, so creating the object
 * is enough to display it. The agree button sends a request for UPDATEXIEYI + agId through
 * netutils with request code 1, and the reply comes back to the handler field. The dialog closes
 * there only when the JSON reply has result 1; otherwise the reply's message is shown as a toast.
 * The disagree button only dismisses the dialog, and the link opens the policy URL with an
 * ACTION_VIEW intent.
 */
package com.example.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 隐私协议确认框: shows itself when built. 同意 reports the consent for agId to the server and
 * closes once it is accepted; 不同意 only closes.
 */
public class AgreeDialog extends Dialog {
	private Activity activity;
	private int agId;

	public AgreeDialog(Activity activity, int agId) {
		super(activity, R.style.Theme_Light_Dia);
		this.activity = activity;
		this.agId = agId;
		// Back presses and outside taps cannot close the dialog, so the user has to press one of
		// the two buttons.
		setCancelable(false);
		setContentView(createView());
		show();
	}

	private View createView() {
		// Converts 16dp to pixels, so at density 2.0 this gives 32 px; the link uses half of it as
		// its top padding.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(activity);
		title.setText("用户协议和隐私政策");
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		layout.addView(title);

		TextView message = new TextView(activity);
		message.setText("请您仔细阅读《隐私协议》，同意后可继续使用我们的服务。");
		message.setPadding(0, pad, 0, 0);
		layout.addView(message);

		TextView link = new TextView(activity);
		link.setText("《隐私协议》");
		link.setTextColor(Color.parseColor("#eb5e5e"));
		link.setPadding(0, pad / 2, 0, pad);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUrlConstant.YINSHIXIEYI)));
			}
		});
		layout.addView(link);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button disagree = new Button(activity);
		disagree.setText("不同意");
		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button agree = new Button(activity);
		agree.setText("同意");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// agId is appended to the URL, like the ISXIEYI query
				netutils.getInstance().getFromServer(HttpUrlConstant.UPDATEXIEYI + agId,
						new HashMap<String, Object>(), handler, 1);
			}
		});
		// Width 0 with weight 1 on both buttons gives each one half of the row.
		buttons.addView(disagree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(agree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		return layout;
	}

	/**
	 * The handler binds to the Looper of the thread that builds the dialog. Field initialisers run
	 * before the rest of the constructor body, so the handler exists before any button can be
	 * pressed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A what of -1 carries a text in obj, which is shown as a toast while the dialog stays
			// open.
			case -1:
				CommonUtils.showToast(activity, (String) msg.obj);
				break;
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// A missing result field or unparsable reply throws JSONException, which is
					// caught below and leaves the dialog open.
					if (json.getInt("result") == 1) {
						dismiss();
					} else {
						CommonUtils.showToast(activity, json.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
