// Stand-in for MPAndroidChart (not served here): line chart data; takes a list of LineDataSet or of ILineDataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {
	public LineData(List<String> xVals, List<? extends ILineDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
