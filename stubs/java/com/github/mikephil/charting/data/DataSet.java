// Stand-in for MPAndroidChart (not served here): a labelled list of entries with the styling the app sets; nothing is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores entries and styling as given and skips null entries when finding the range; unlike
 * MPAndroidChart, setValueTextSize keeps the number as passed rather than converting it from dp to
 * pixels.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
	private final String mLabel;
	private final List<T> mValues;
	private List<Integer> mColors = new ArrayList<Integer>();
	private ValueFormatter mValueFormatter;
	private float mValueTextSize = 17f;
	private int mValueTextColor = Color.BLACK;
	private Typeface mValueTypeface;
	private boolean mHighlightEnabled = true;
	private float mYMin;
	private float mYMax;

	public DataSet(List<T> values, String label) {
		mValues = values == null ? new ArrayList<T>() : values;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
		calcMinMax();
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	public List<T> getYVals() {
		return mValues;
	}

	@Override
	public int getEntryCount() {
		return mValues.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return mValues.get(index);
	}

	@Override
	public void calcMinMax() {
		mYMin = Float.MAX_VALUE;
		mYMax = -Float.MAX_VALUE;
		for (T e : mValues) {
			if (e == null) {
				continue;
			}
			mYMin = Math.min(mYMin, e.getVal());
			mYMax = Math.max(mYMax, e.getVal());
		}
		if (mYMin > mYMax) {
			mYMin = 0f;
			mYMax = 0f;
		}
	}

	@Override
	public float getYMin() {
		return mYMin;
	}

	@Override
	public float getYMax() {
		return mYMax;
	}

	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	public void setColors(int[] colors) {
		mColors = new ArrayList<Integer>();
		for (int c : colors) {
			mColors.add(c);
		}
	}

	public void setColors(List<Integer> colors) {
		mColors = new ArrayList<Integer>(colors);
	}

	@Override
	public List<Integer> getColors() {
		return mColors;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	@Override
	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueTypeface(Typeface typeface) {
		mValueTypeface = typeface;
	}

	public Typeface getValueTypeface() {
		return mValueTypeface;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public boolean isHighlightEnabled() {
		return mHighlightEnabled;
	}
}
