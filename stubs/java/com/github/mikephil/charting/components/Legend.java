// Stand-in for MPAndroidChart (not served here): the legend settings of a chart; nothing is drawn.
package com.github.mikephil.charting.components;

/**
 * Keeps legend settings as plain fields; unlike MPAndroidChart's Legend it extends no component
 * base, so it has no enabling, offsets or text size.
 */
public class Legend {
	public enum LegendPosition {
		RIGHT_OF_CHART, LEFT_OF_CHART, BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER,
		ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, ABOVE_CHART_CENTER
	}

	public enum LegendForm {
		SQUARE, CIRCLE, LINE
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	private LegendForm mForm = LegendForm.SQUARE;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace;
	private boolean mWordWrapEnabled;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public LegendForm getForm() {
		return mForm;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public float getYEntrySpace() {
		return mYEntrySpace;
	}

	public void setWordWrapEnabled(boolean enabled) {
		mWordWrapEnabled = enabled;
	}

	public boolean isWordWrapEnabled() {
		return mWordWrapEnabled;
	}
}
