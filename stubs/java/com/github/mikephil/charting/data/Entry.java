// Stand-in for MPAndroidChart (not served here): one value at an x index (v2.2 API).
package com.github.mikephil.charting.data;

public class Entry {
	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}

	@Override
	public String toString() {
		return "Entry(x: " + mXIndex + ", val: " + mVal + ")";
	}
}
