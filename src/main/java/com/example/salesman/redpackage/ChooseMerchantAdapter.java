/*
 * Binds merchant rows to a list item showing name, address and a picture. Each row is a map with
 * "MerchantName", "Address" and "ImgURL" keys. A row view is inflated only when none is recycled;
 * its child views are cached in a holder stored as the view's tag, and its height is set from the
 * display height. The list is held by reference, so code that appends to it must call
 * notifyDataSetChanged.
 */
package com.example.salesman.redpackage;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ChooseMerchantAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> listitems;
	/**
	 * Shared across getView calls and only meaningful for the row currently being bound.
	 */
	private ViewHolder holder;

	public ChooseMerchantAdapter(List<Map<String, Object>> listitems,
			Context context) {
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.choosemerchant_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.layout = (PercentLinearLayout) convertView.
					findViewById(R.id.choose_percent);

			// Item height is a fixed fraction of the screen height
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			AbsListView.LayoutParams para;
			// Height is display height times 0.92 times 0.16. For example, 1920 × 0.92 × 0.16 =
			// 282.624, which truncates to 282 px.
			para = new AbsListView.LayoutParams((int)(width),
					(int)(height*0.92*0.16));
			holder.layout.setLayoutParams(para);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listitems.get(position);

		// Prefixing with "" turns a missing name into the text "null" instead of throwing. A
		// missing "Address" on the next line does throw, because toString is called on null.
		holder.name.setText(""+map.get("MerchantName"));
		String Str1 = map.get("Address").toString();
		holder.address.setText(Str1);

		String url = (String) map.get("ImgURL");

		if (map != null) {

			// Only an empty string selects the bundled drawable directly. The same drawable is
			// also the fallback when loading the URL fails.
			if (!"".equals(url)) {
				Picasso.with(context).load(url)
						.error(R.drawable.cai).into(holder.image);
			} else {
				Picasso.with(context).load(R.drawable.cai).
						into(holder.image);
			}

			// FIT_XY stretches the picture to the view's bounds without keeping its aspect ratio.
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView address;
		public ImageView image;
		public PercentLinearLayout layout;
	}

}
