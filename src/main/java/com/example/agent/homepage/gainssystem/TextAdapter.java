/*
 * Shows one TextView row per string and highlights the row at selectedPosition with the selected
 * background. Each row gets its own click handler, which sets the selection, redraws the list and
 * then reports the position to the listener. setSelectedPositionNoNotify lets a caller preselect a
 * row without a redraw.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One line of text per string. The selected row gets the selected background, the others the
 * normal one; a tap selects the row and reports it to the OnItemClickListener.
 */
public class TextAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final Context context;
	private final List<String> data;
	/** Shown for a row whose string is null. */
	private final String emptyText;
	/**
	 * Background drawable resource ids for the selected row and for every other row.
	 */
	private final int selectedDrawable;
	private final int normalDrawable;
	/**
	 * -1 matches no row, so at first no row is highlighted.
	 */
	private int selectedPosition = -1;
	private float textSize = 15;
	private OnItemClickListener onItemClickListener;

	public TextAdapter(Context context, int emptyTextRes, List<String> data, int selectedDrawable,
			int normalDrawable) {
		this.context = context;
		// Resolved once here, so the constructor needs a valid string resource.
		this.emptyText = context.getString(emptyTextRes);
		this.data = data;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	/** Text size in sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Marks the row as selected without redrawing the list. */
	public void setSelectedPositionNoNotify(int position) {
		// The highlight shows only at the next redraw of the list.
		selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		// A recycled row keeps its padding, gravity and colour. Text, size, background and click
		// handler are set again below because they change per position.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(padding, padding, padding, padding);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextColor(Color.parseColor("#333333"));
		}
		String text = data.get(position);
		view.setText(text != null ? text : emptyText);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		// A new handler on every bind means a recycled row reports its current position, not an
		// old one.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				// Redraws every row, so the previous selection loses its highlight before the
				// listener runs.
				notifyDataSetChanged();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}
}
