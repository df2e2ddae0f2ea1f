// Stand-in for MPAndroidChart (not served here): the entries of one line.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}
}
