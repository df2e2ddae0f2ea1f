package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of filter tabs. Tapping a tab drops its view down below the bar (tapping it again, or the
 * back key through onPressBack, closes it). A tab whose view is an empty placeholder does not drop
 * down.
 */
public class ExpandTabView extends LinearLayout {

	private static final int COLOR_NORMAL = Color.parseColor("#333333");
	private static final int COLOR_OPEN = Color.parseColor("#EB5E5E");

	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<View> views = new ArrayList<View>();
	private PopupWindow popup;
	private int openIndex = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * One tab per title; views.get(i) is what tab i drops down.
	 */
	public void setValue(ArrayList<String> texts, ArrayList<View> views) {
		onPressBack();
		removeAllViews();
		tabs.clear();
		this.views.clear();
		this.views.addAll(views);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < texts.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(texts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(COLOR_NORMAL);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			tabs.add(tab);
		}
	}

	public void setTitle(String title, int position) {
		if (position >= 0 && position < tabs.size()) {
			tabs.get(position).setText(title);
		}
	}

	public String getTitle(int position) {
		return tabs.get(position).getText().toString();
	}

	/**
	 * Closes the open drop-down; true if one was open.
	 */
	public boolean onPressBack() {
		if (openIndex < 0) {
			return false;
		}
		close();
		return true;
	}

	private void toggle(int index) {
		boolean wasOpen = openIndex == index;
		onPressBack();
		if (wasOpen) {
			return;
		}
		View view = views.get(index);
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0) {
			return;
		}
		// A view that was shown before still hangs in the old popup's container.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		openIndex = index;
		tabs.get(index).setTextColor(COLOR_OPEN);
		tabs.get(index).setSelected(true);
		popup.showAsDropDown(this);
	}

	private void close() {
		View view = views.get(openIndex);
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).hide();
		}
		tabs.get(openIndex).setTextColor(COLOR_NORMAL);
		tabs.get(openIndex).setSelected(false);
		openIndex = -1;
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
