/*
 * Binds merchant maps from a shared list to rows built from new_merchant_item. Each row is sized
 * to the screen width and 16% of the screen height. Rows are reused through a ViewHolder kept in
 * the view tag. getView reads MerchantName, Per, area and ImgURL, and loads the image with
 * Picasso, falling back to a bundled image.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class NewMerchantAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> listitems;
	private Context context;
	/**
	 * Shared across calls and meaningful only during a single getView call.
	 */
	private ViewHolder holder;
	private int w, h;

	/**
	 * The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
	 */
	public NewMerchantAdapter(List<Map<String, Object>> listitems, Context context, int w, int h) {
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.w = w;
		this.h = h;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_merchant_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);// 名称
			holder.price = (TextView) convertView.findViewById(R.id.price);// 价钱
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);// 地址
			holder.image = (CircleImageView) convertView.findViewById(org.devio.takephoto.R.id.image);
			holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.new_percent);
			// Row height is the screen height times 0.16, truncated. For example, 1920 gives 307.
			// This is set only when a row is first created, and reused rows keep it.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) ((h) * 0.16));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listitems.get(position);
		// MerchantName and area must be non-null, because toString is called on them.
		holder.name.setText(map.get("MerchantName").toString());
		String per = map.get("Per").toString();
		// A Per of "" or the text "null" shows 0.0. Any other value is shown as given.
		if (!"".equals(per) && !"null".equals(per)) {
			holder.price.setText("人均消费：" + map.get("Per") + "元");
		} else {
			holder.price.setText("人均消费：" + "0.0" + "元");
		}
		holder.tv_address.setText(map.get("area").toString());
		// An empty or null ImgURL loads the bundled image directly. A failed URL load falls back
		// to the same image through error().
		String imageURI = (String) map.get("ImgURL");
		if (map != null) {
			if (!"".equals(imageURI) && null != imageURI) {
				Picasso.with(context).load(imageURI).error(R.mipmap.p01).into(holder.image);
			} else {
				Picasso.with(context).load(R.mipmap.p01).into(holder.image);
			}

		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public CircleImageView image;
		public TextView price;
		public PercentLinearLayout layout;
		public TextView tv_address;
	}
}
