/*
 * Adapts an array to a wheel view. The item count is the array length, and each index becomes a
 * centred, single-line black TextView showing String.valueOf of that element, so a null element
 * shows as "null". A convertView handed back by the wheel is reused whenever it is a TextView, and
 * only its text is reset. Observers can register and unregister through the held
 * DataSetObservable.
 */
package com.example.fubaagent.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array; each item is shown as a centred line of text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	/**
	 * Held by reference, not copied, and read again on every getItemsCount and getItem call.
	 */
	private final T[] items;
	private final DataSetObservable observable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// index must lie in 0..items.length-1; any other value throws
		// ArrayIndexOutOfBoundsException.
		view.setText(String.valueOf(items[index]));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		// Same styling as real items, so blank rows get the same padding and text size.
		view.setText("");
		return view;
	}

	/** Reuses convertView when it is one of ours, else makes a new line. */
	private TextView textView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 8 dp in pixels: density 2.0 gives 16 px, and the cast truncates, so 1.33 gives 10.64 and
		// then 10.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine();
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setTextColor(Color.BLACK);
		return view;
	}
}
