/*
 * Adapter that draws each map in the shared listitems list as one grid cell, showing a merchant
 * name and three counts. getView inflates a cell only when no recycled view is passed in. It
 * caches the cell's TextViews in a ViewHolder stored as the view's tag and sizes the cell from the
 * screen dimensions.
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
import java.util.Map;

public class IntroduceddetailAdapter extends BaseAdapter {

	private List<Map<String, Object>> listitems;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private Context context;

	public IntroduceddetailAdapter(List<Map<String, Object>> listitems,
			Context context) {
		super();
		// The list is kept by reference, so rows the caller adds to it appear after
		// notifyDataSetChanged.
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return listitems.size();
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.introduceddetail_item, null);
			holder = new ViewHolder();
			holder.name = ((TextView) view
					.findViewById(R.id.name));
			holder.num1 = ((TextView) view
					.findViewById(R.id.num1));
			holder.num2 = ((TextView) view
					.findViewById(R.id.num2));
			holder.num3 = ((TextView) view
					.findViewById(R.id.num3));
			holder.layout = (PercentLinearLayout) view
					.findViewById(R.id.intro_percent);
			
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// Cells take the full screen width and 15% of the screen height; on a 1920 px tall
			// screen that is (int)(1920 * 0.15) = 288 px.
			int width = wm.getDefaultDisplay().getWidth();
			double hight =wm.getDefaultDisplay().getHeight();
		
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					width,(int) (hight * 0.15));
			holder.layout.setLayoutParams(lp);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map<String, Object> map = listitems.get(position);
		// A MerchantName whose text is the word null is shown blank. Each map must hold non-null
		// MerchantName, putNum, ReceiveNum and UsingNum values, or toString throws
		// NullPointerException.
		if (!map.get("MerchantName").toString().equals("null")) {
			holder.name.setText(map.get("MerchantName").toString());
		} else {
			holder.name.setText("");
		}
		holder.num1.setText(map.get("putNum").toString());
		holder.num2.setText(map.get("ReceiveNum").toString());
		holder.num3.setText(map.get("UsingNum").toString());
		return view;
	}

	class ViewHolder {
		public PercentLinearLayout layout;
		public TextView name;
		public TextView num1;
		public TextView num2;
		public TextView num3;

	}
}
