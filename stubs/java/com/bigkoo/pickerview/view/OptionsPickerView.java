// Stand-in for the Android-PickerView library (not served here): a dialog with one to three linked option wheels that hands the chosen indices to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * Shows a Dialog at the bottom of the screen holding either the app's layout, with wheels found by
 * the ids options1 to options3, or a built-in bar of cancel and confirm buttons over three wheels.
 * setPicker fills the first wheel, refreshLowerLevels refills the lower wheels whenever an upper
 * one moves, and returnData hands the current indices to the listener. Unlike the library, whose
 * wheels draw themselves, these wheels are NumberPickers, so the builder's content text size and
 * center text color take effect only from API 29, and its divider color and center-label setting
 * are ignored.
 */
public class OptionsPickerView<T> {
	private final OptionsPickerBuilder mOptions;
	private final Dialog mDialog;
	private View mClickView;
	private WheelView mWheel1;
	private WheelView mWheel2;
	private WheelView mWheel3;
	private List<T> mItems1;
	private List<? extends List<T>> mItems2;
	private List<? extends List<? extends List<T>>> mItems3;

	public OptionsPickerView(OptionsPickerBuilder options) {
		mOptions = options;
		Context context = options.context;
		FrameLayout outer = new FrameLayout(context);
		outer.setBackgroundColor(options.backgroundId);
		View content;
		if (options.layoutRes != 0) {
			content = LayoutInflater.from(context).inflate(options.layoutRes, outer, false);
			mWheel1 = findWheel(content, "options1");
			mWheel2 = findWheel(content, "options2");
			mWheel3 = findWheel(content, "options3");
			mClickView = content;
		} else {
			content = buildDefaultLayout(context);
		}
		content.setBackgroundColor(options.bgColor);
		outer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		for (WheelView wheel : new WheelView[] { mWheel1, mWheel2, mWheel3 }) {
			if (wheel != null) {
				styleWheel(wheel);
			}
		}
		if (mWheel1 != null) {
			mWheel1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					int second = mOptions.restoreItem || mWheel2 == null ? 0 : mWheel2.getCurrentItem();
					int third = mOptions.restoreItem || mWheel3 == null ? 0 : mWheel3.getCurrentItem();
					refreshLowerLevels(second, third);
				}
			});
		}
		if (mWheel2 != null) {
			mWheel2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
					int third = mOptions.restoreItem || mWheel3 == null ? 0 : mWheel3.getCurrentItem();
					refreshLowerLevels(index, third);
				}
			});
		}
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(outer);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (options.customListener != null) {
			options.customListener.customLayout(content);
		}
	}

	public void setPicker(List<T> options1Items) {
		setPicker(options1Items, null, null);
	}

	public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items) {
		setPicker(options1Items, options2Items, null);
	}

	public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
			List<? extends List<? extends List<T>>> options3Items) {
		mItems1 = options1Items;
		mItems2 = options2Items;
		mItems3 = options3Items;
		if (mWheel1 != null) {
			mWheel1.setItems(mItems1, mOptions.option1);
		}
		refreshLowerLevels(mOptions.option2, mOptions.option3);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/** Hands the current index of each level to the select listener. */
	public void returnData() {
		if (mOptions.optionsSelectListener == null) {
			return;
		}
		mOptions.optionsSelectListener.onOptionsSelect(currentItem(mWheel1), currentItem(mWheel2),
				currentItem(mWheel3), mClickView);
	}

	private void refreshLowerLevels(int second, int third) {
		int first = currentItem(mWheel1);
		List<T> level2 = mItems2 != null && first < mItems2.size() ? mItems2.get(first) : null;
		if (mWheel2 != null) {
			mWheel2.setItems(level2, second);
			mWheel2.setVisibility(mItems2 == null ? View.GONE : View.VISIBLE);
		}
		int chosen2 = currentItem(mWheel2);
		List<? extends List<T>> byCity = mItems3 != null && first < mItems3.size() ? mItems3.get(first) : null;
		List<T> level3 = byCity != null && chosen2 < byCity.size() ? byCity.get(chosen2) : null;
		if (mWheel3 != null) {
			mWheel3.setItems(level3, third);
			mWheel3.setVisibility(mItems3 == null ? View.GONE : View.VISIBLE);
		}
	}

	private static int currentItem(WheelView wheel) {
		return wheel == null ? 0 : wheel.getCurrentItem();
	}

	private WheelView findWheel(View root, String idName) {
		Context context = root.getContext();
		int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
		View view = id == 0 ? null : root.findViewById(id);
		return view instanceof WheelView ? (WheelView) view : null;
	}

	private void styleWheel(WheelView wheel) {
		if (Build.VERSION.SDK_INT >= 29) {
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mOptions.textSizeContent,
					wheel.getResources().getDisplayMetrics());
			wheel.setTextSize(px);
			wheel.setTextColor(mOptions.textColorCenter);
		}
	}

	private View buildDefaultLayout(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView title = new TextView(context);
		title.setText(mOptions.titleText);
		title.setGravity(Gravity.CENTER);
		final Button submit = new Button(context);
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnData();
				dismiss();
			}
		});
		mClickView = submit;
		bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		mWheel1 = new WheelView(context);
		mWheel2 = new WheelView(context);
		mWheel3 = new WheelView(context);
		for (WheelView wheel : new WheelView[] { mWheel1, mWheel2, mWheel3 }) {
			wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}
}
