// Stand-in for MPAndroidChart (not served here): a chart View that keeps its data and settings so they can be read back; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Keeps data, description and animation settings as plain fields; unlike MPAndroidChart,
 * setTouchEnabled(false) changes no touch handling here, and the description position and
 * animation durations are only stored.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	private T mData;
	private String mDescription = "Description";
	private int mDescriptionColor = Color.BLACK;
	private float mDescriptionTextSize = 9f;
	private float mDescriptionX = Float.NaN;
	private float mDescriptionY = Float.NaN;
	private boolean mTouchEnabled = true;
	private int mAnimationDurationX;
	private int mAnimationDurationY;
	private final Legend mLegend = new Legend();
	private final ViewPortHandler mViewPortHandler = new ViewPortHandler();

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(T data) {
		mData = data;
		if (data != null) {
			data.notifyDataChanged();
		}
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Call after the data has changed; recomputes the value range. */
	public void notifyDataSetChanged() {
		if (mData != null) {
			mData.notifyDataChanged();
		}
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescriptionColor(int color) {
		mDescriptionColor = color;
	}

	public int getDescriptionColor() {
		return mDescriptionColor;
	}

	public void setDescriptionTextSize(float size) {
		mDescriptionTextSize = size;
	}

	public float getDescriptionTextSize() {
		return mDescriptionTextSize;
	}

	public void setDescriptionPosition(float x, float y) {
		mDescriptionX = x;
		mDescriptionY = y;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return mTouchEnabled;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public ViewPortHandler getViewPortHandler() {
		return mViewPortHandler;
	}

	/** No animation is run; the duration is kept and the chart redrawn. */
	public void animateY(int durationMillis) {
		mAnimationDurationY = durationMillis;
		invalidate();
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		mAnimationDurationX = durationMillisX;
		mAnimationDurationY = durationMillisY;
		invalidate();
	}
}
