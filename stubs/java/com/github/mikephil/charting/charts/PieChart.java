// Stand-in for MPAndroidChart (not served here): a pie chart View holding PieData and its look settings; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Holds the pie settings as plain fields with the library's defaults; unlike MPAndroidChart,
 * setUsePercentValues and setRotationEnabled change no values or touch behaviour here.
 */
public class PieChart extends Chart<PieData> {
	private float mHoleRadius = 50f;
	private float mTransparentCircleRadius = 55f;
	private boolean mDrawCenterText = true;
	private boolean mDrawHole = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mUsePercentValues;

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public float getHoleRadius() {
		return mHoleRadius;
	}

	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	public float getTransparentCircleRadius() {
		return mTransparentCircleRadius;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public boolean isDrawHoleEnabled() {
		return mDrawHole;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public float getRotationAngle() {
		return mRotationAngle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public boolean isRotationEnabled() {
		return mRotationEnabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public boolean isUsePercentValuesEnabled() {
		return mUsePercentValues;
	}
}
