// Stand-in for MPAndroidChart (not served here): a line chart View holding LineData and its axes; it draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisRight = new YAxis();

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineData getLineData() {
		return getData();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}
}
