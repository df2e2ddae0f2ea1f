/*
 * Binds a list of maps to rows that show each map's "rule" value next to a delete icon. Tapping
 * the icon removes that map from the list given to the constructor, which the adapter holds by
 * reference, and redraws the list. Row views are reused through the ListItemView holder kept in
 * each view's tag.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class RuleAdapter extends BaseAdapter {
	private LayoutInflater listConainer; // 视图容器
	private Context context;
	private List<Map<String, Object>> listitems; // 列表的集合


	public RuleAdapter(Context context, List<Map<String, Object>> listitems) {

		this.context = context;
		listConainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listitems = listitems;

	}

	@Override
	public int getCount() {
		return listitems.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		View view = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			view = listConainer.inflate(R.layout.item_newred, null);
			listItemView.delete = (ImageView) view.findViewById(R.id.delete);
			listItemView.price_delete = (TextView) view.findViewById(R.id.tv_rules);
			view.setTag(listItemView);
		} else {
			view = convertView;
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, Object> listItem = listitems.get(position);
		// String.valueOf shows the text "null" when a map has no "rule" entry.
		listItemView.price_delete.setText(String.valueOf(listItem.get("rule")));
		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound; notifyDataSetChanged rebinds the
				// visible rows, so after a removal each delete icon gets a listener with its new
				// position.
				listitems.remove(position);//移除选项
				notifyDataSetChanged();//刷新列表
			}
		});
		return view;
	}

	public final class ListItemView { // 自定义控件集合
		public ImageView delete;
		public TextView price_delete;
	}
}
