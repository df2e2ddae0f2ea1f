/*
 * Wraps a content view in a dialog with the Theme_Light_Dia style. The setters only record
 * gravity, animation style and width fraction; showDialog applies them to the window and then
 * shows it.
 */
package com.example.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.fubaagent.R;

/**
 * 把一个 View 包成对话框. The setters take effect when showDialog() is called.
 */
public class CommonDialog {
	private Dialog dialog;
	private int gravity = Gravity.CENTER;
	private int animations;
	private double width;

	public CommonDialog(View contentView, Context context) {
		dialog = new Dialog(context, R.style.Theme_Light_Dia);
		dialog.setContentView(contentView);
	}

	public void setGravityDialog(int gravity) {
		this.gravity = gravity;
	}

	public void setWindowAnimationsDialog(int styleRes) {
		this.animations = styleRes;
	}

	// 宽度占屏幕宽的比例, 如 0.9
	public void setWidth(double width) {
		this.width = width;
	}

	public Dialog showDialog() {
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// A value of 0 means no animation style was set, so the window keeps its default.
		if (animations != 0) {
			window.setWindowAnimations(animations);
		}
		// A width of 0 keeps the layout's own width. With 0.9 on a 1080 px wide screen, the dialog
		// gets 972 px.
		if (width > 0) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * width);
			window.setAttributes(lp);
		}
		dialog.show();
		return dialog;
	}
}
