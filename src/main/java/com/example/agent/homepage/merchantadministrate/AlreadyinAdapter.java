/*
 * Binds a list of merchant maps to list rows, showing the merchant name, fixed status texts, the
 * distance and an image loaded with Picasso. Rows are recycled through a ViewHolder stored as the
 * view tag, and the row height is derived from the screen height passed in. The list is held by
 * reference, so rows that other code adds or clears show up after notifyDataSetChanged.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.SquareImageView;

import java.util.List;
import java.util.Map;

/**
 * 已入驻商户
 *
 */
public class AlreadyinAdapter extends BaseAdapter{
	/**
	 * Shared with the code that fills it; each map needs "distance" as a Double and
	 * "MerchantName", and may hold "ImgURL".
	 */
	private List<Map<String,Object>> listitems;
	private Context context;
	private ViewHolder holder;
	private LayoutInflater inflater;
	private int w;
	private int h;


	public AlreadyinAdapter(List<Map<String,Object>> listitems, Context context, int w, int h){
		this.listitems=listitems;
		this.context=context;
		this.inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView,ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alreadyin_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(android.support.v4.R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.image = (SquareImageView) convertView.findViewById(R.id.image);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.alreadyin_Percent);
			// Row height is 13.5% of h at full width w; for example h=1920 gives
			// 1920*0.75*0.18=259.2, cut to 259 px.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, (int) (h * 0.75 * 0.18));
			holder.layout.setLayoutParams(lp);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		Map<String,Object> info=listitems.get(position);
		// Unboxing cast, so a missing or non-Double value throws here; a value of 1.5 shows as
		// "1.5Km".
		double distance = (double) info.get("distance");
		holder.distance.setText(distance + "Km");
		holder.name.setText("该商户暂未入驻示例平台");
		holder.title.setText(info.get("MerchantName").toString());
		holder.date.setText("入驻时间：暂定");
		String Url = (String)info.get("ImgURL");
		if(info != null){
			// An empty or null URL loads the local placeholder; otherwise the same placeholder is
			// used as the error image.
			if("".equals(Url) || Url==null){
				Picasso.with(context).load(R.mipmap.p01).into(holder.image);
			}else {
				Picasso.with(context).load(Url).error(R.mipmap.p01).into(holder.image);
			}
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	class ViewHolder{
		public TextView name;
		public TextView title;
		public TextView date;
		public SquareImageView image;
		public TextView distance;
		public PercentLinearLayout layout;
	}
}
