// Stand-in for MPAndroidChart (not served here): the x labels and data sets a chart shows (v2.2 API).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the x labels as given and copies the set list; notifyDataChanged merges the sets' ranges
 * into one y range (0..0 if all are empty), without MPAndroidChart's per-axis ranges.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
	private final List<String> mXVals;
	private final List<T> mDataSets;
	private float mYMin;
	private float mYMax;

	public ChartData(List<String> xVals, List<? extends T> dataSets) {
		mXVals = xVals == null ? new ArrayList<String>() : xVals;
		mDataSets = new ArrayList<T>();
		if (dataSets != null) {
			mDataSets.addAll(dataSets);
		}
		notifyDataChanged();
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}

	/** Recomputes the value range after the entries have changed. */
	public void notifyDataChanged() {
		mYMin = Float.MAX_VALUE;
		mYMax = -Float.MAX_VALUE;
		for (T set : mDataSets) {
			set.calcMinMax();
			if (set.getEntryCount() == 0) {
				continue;
			}
			mYMin = Math.min(mYMin, set.getYMin());
			mYMax = Math.max(mYMax, set.getYMax());
		}
		if (mYMin > mYMax) {
			mYMin = 0f;
			mYMax = 0f;
		}
	}

	public float getYMin() {
		return mYMin;
	}

	public float getYMax() {
		return mYMax;
	}

	public void setValueTextSize(float size) {
		for (T set : mDataSets) {
			set.setValueTextSize(size);
		}
	}
}
