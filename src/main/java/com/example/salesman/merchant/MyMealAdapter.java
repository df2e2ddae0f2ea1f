/*
 * Feeds a ListView with one text row per string in the supplied list, inflating meal_item rows and
 * reusing them through a holder stored as the view tag. Each newly built row is sized to the full
 * screen width and 5% of the screen height.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;

public class MyMealAdapter extends BaseAdapter{

	private List<String> lists;
	private Context context;
	public MyMealAdapter(List<String> lists, Context context) {
		super();
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached; otherwise the holder attached earlier is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.meal_item, parent,false);
			hodler = new ViewHodler(convertView);
			convertView.setTag(hodler);
		}else {
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.textView.setText(lists.get(position));
		return convertView;
	}
	
	private class ViewHodler{
		private PercentLinearLayout meal_layout;
		private TextView textView;
		public ViewHodler(View view) {
			meal_layout = (PercentLinearLayout) view.findViewById(R.id.meal_layout);
			textView = (TextView) view.findViewById(R.id.meal_detail);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// Row height is 5% of the display height truncated to an int, e.g. a 1920 px display
			// gives 96 px.
			meal_layout.setLayoutParams(new AbsListView.LayoutParams(width,(int) (height*0.05)));
		}
		
	}
	
}
