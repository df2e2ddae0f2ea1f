/*
 * Caches child-view lookups for a recycled row: the row's tag holds a SparseArray keyed by view
 * id, so findViewById runs once per id and later calls return the stored view.
 */
package com.example.agent.homepage.merchantadministrate;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

	/**
	 * 获取样式
	 *
	 * @param convertView
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}

}
