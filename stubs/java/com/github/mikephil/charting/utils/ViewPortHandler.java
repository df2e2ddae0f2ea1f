// Stand-in for MPAndroidChart (not served here): the chart's view port; it only keeps the touch matrix the app scales.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

public class ViewPortHandler {
	private final Matrix mMatrixTouch = new Matrix();

	public Matrix getMatrixTouch() {
		return mMatrixTouch;
	}
}
