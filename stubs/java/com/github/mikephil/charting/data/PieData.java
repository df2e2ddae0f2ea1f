// Stand-in for MPAndroidChart (not served here): pie chart data, one slice name per entry and a single data set.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, dataSet == null ? Collections.<PieDataSet>emptyList() : Collections.singletonList(dataSet));
	}

	public PieDataSet getDataSet() {
		return getDataSetCount() == 0 ? null : getDataSetByIndex(0);
	}
}
