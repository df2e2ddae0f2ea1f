// Stand-in for MPAndroidChart (not served here): what chart data needs from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
	String getLabel();

	int getEntryCount();

	T getEntryForIndex(int index);

	List<Integer> getColors();

	void setValueTextSize(float size);

	/** Recomputes the smallest and largest value of the entries. */
	void calcMinMax();

	float getYMin();

	float getYMax();
}
