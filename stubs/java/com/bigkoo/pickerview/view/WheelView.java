// Stand-in for the Android-PickerView library (not served here): one option level, a wheel (NumberPicker) over a list of items.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {
	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private final List<Object> mItems = new ArrayList<Object>();
	private OnItemSelectedListener mOnItemSelectedListener;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(newVal);
				}
			}
		});
		setItems(null, 0);
	}

	/** Shows the items (by their text) and selects the given index, kept within range. */
	public void setItems(List<?> items, int selected) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		String[] labels = new String[Math.max(1, mItems.size())];
		labels[0] = "";
		for (int i = 0; i < mItems.size(); i++) {
			labels[i] = String.valueOf(mItems.get(i));
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(labels.length - 1);
		setDisplayedValues(labels);
		setWrapSelectorWheel(false);
		setValue(Math.max(0, Math.min(selected, labels.length - 1)));
	}

	public int getItemsCount() {
		return mItems.size();
	}

	public int getCurrentItem() {
		return mItems.isEmpty() ? 0 : getValue();
	}

	/** Selects an item as a user scroll would, telling the listener when the selection changes. */
	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		if (getValue() != old && mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(getValue());
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}
}
