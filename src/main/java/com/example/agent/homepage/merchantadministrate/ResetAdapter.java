/*
 * Binds a list of string-keyed maps to rows of the reset_item layout, one row per map. Each row
 * shows a partner name, a merchant name, a distance, a join date and a thumbnail loaded with
 * Picasso. Rows are recycled through a ViewHolder kept in the view's tag, so the view lookups and
 * the fixed row height are set only when a row is first inflated.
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class ResetAdapter extends BaseAdapter{

	private List<Map<String,Object>> listitems;
	private Context context;
	private LayoutInflater inflater;
	private ViewHolder holder;
	private int w;
	private int h;

	public ResetAdapter(List<Map<String, Object>> listitems, Context context, int w, int h) {
		super();
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.reset_item, null);
			holder = new ViewHolder();
			holder.name= (TextView) convertView.findViewById(R.id.name);
			holder.title= (TextView) convertView.findViewById(android.support.v4.R.id.title);
			holder.date= (TextView) convertView.findViewById(R.id.date);
			holder.image= (ImageView) convertView.findViewById(org.devio.takephoto.R.id.image);
			holder.distance= (TextView) convertView.findViewById(R.id.distance);
			holder.layout= (PercentLinearLayout) convertView.findViewById(R.id.reset_percent);
			// Row height is 18% of three quarters of h, and the width is w. For example, h = 1920
			// gives 1920 × 0.75 = 1440, then × 0.18 = 259.2, which is cast to 259.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) ((h*0.75)*0.18));
			holder.layout.setLayoutParams(params);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = listitems.get(position);
		holder.name.setText("合伙人："+map.get("SalamanName"));
		holder.title.setText(map.get("MerchantName").toString());
		// The distance entry must hold a Double, because it is cast and unboxed. A value of 1.5 is
		// shown as "1.5Km".
		double distance = (Double) map.get("distance");
		holder.distance.setText(distance+"Km");
		String time = map.get("time").toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The time entry is read as text, parsed as epoch milliseconds, and formatted as
		// year-month-day.
		String timetostr = dateFormat.format(Long.valueOf(time));
		holder.date.setText("入驻时间："+timetostr);

		String str = (String) map.get("ImgURL");
		if (map!=null) {
			// A null or empty URL shows the bundled p01 image. A URL that fails to load falls back
			// to the same image.
			if ("".equals(str)||str==null) {
				Picasso.with(context).load(R.mipmap.p01).into(holder.image);
			}else {
				Picasso.with(context).load(str).error(R.mipmap.p01).into(holder.image);
			}
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}
	
	class ViewHolder{
		public TextView date;
		public TextView name;
		public ImageView image;
		public TextView title;
		public TextView distance;
		public PercentLinearLayout layout;
	}

}
