/*
 * Generic list adapter. getView inflates layoutId only when the list hands over no recycled row,
 * and tags each new row with a ViewHolder. It then lets the subclass's itemView fill the row for
 * the item at that position. The holder keeps the views it has already found, so refilling a
 * recycled row skips findViewById.
 */
package com.example.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器: one layout per row, subclasses fill the row in itemView.
 */
public abstract class CommAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> datas;
	private int layoutId;

	public CommAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is requested.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself, but the parent is
			// still used to build the row's layout params.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		itemView(getItem(position), holder, position);
		return convertView;
	}

	public abstract void itemView(T item, ViewHolder holder, int position);

	/**
	 * 缓存一行里找过的控件.
	 */
	public static class ViewHolder {
		private View convertView;
		private SparseArray<View> views = new SparseArray<View>();

		ViewHolder(View convertView) {
			this.convertView = convertView;
		}

		public View getView(int viewId) {
			View view = views.get(viewId);
			// Because null is stored for an id that is not found, that id is looked up again on
			// every call.
			if (view == null) {
				view = convertView.findViewById(viewId);
				views.put(viewId, view);
			}
			return view;
		}
	}
}
