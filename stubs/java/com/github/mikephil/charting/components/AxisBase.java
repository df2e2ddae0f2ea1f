// Stand-in for MPAndroidChart (not served here): the axis settings the app makes (shown or not, lowest value).
package com.github.mikephil.charting.components;

public abstract class AxisBase {
	private boolean mEnabled = true;
	private float mAxisMinValue;
	private boolean mCustomAxisMin;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setAxisMinValue(float min) {
		mAxisMinValue = min;
		mCustomAxisMin = true;
	}

	public float getAxisMinValue() {
		return mAxisMinValue;
	}

	public boolean isAxisMinCustom() {
		return mCustomAxisMin;
	}
}
