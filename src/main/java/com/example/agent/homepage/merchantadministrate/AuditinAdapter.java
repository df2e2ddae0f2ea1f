/*
 * Binds merchant maps to rows for merchants under review, showing the partner name, merchant name,
 * distance, a formatted entry date and an image loaded with Picasso. Views are reused through a
 * ViewHolder kept in the view tag, and each row gets a height derived from the screen size. The
 * list is held by reference, so its owner adds rows and calls notifyDataSetChanged.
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

/**
 * 审核中商户
 *
 */
public class AuditinAdapter extends BaseAdapter{
	private List<Map<String,Object>> listitems;
	private Context context;
	private ViewHolder holder;
	private LayoutInflater inflater;
	private int w;
	private int h;


	public AuditinAdapter(List<Map<String,Object>> listitems,  Context context, int w, int h){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.auditing_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(android.support.v4.R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.auditing_percent);
			// Same sizing as the settled list: h=1280 gives 1280*0.75*0.18=172.8, cut to 172 px.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w,(int)(h*0.75*0.18));
			holder.layout.setLayoutParams(lp);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		Map<String,Object> info=listitems.get(position);
		// String concatenation shows a missing SalamanName as the text null.
		holder.name.setText("合伙人："+info.get("SalamanName"));
		holder.title.setText(info.get("MerchantName").toString());
		double distance = (double) info.get("distance");
		holder.distance.setText(distance + "Km");
		// "time" must be present and hold epoch milliseconds as digits; otherwise Long.valueOf
		// throws NumberFormatException, and the date is formatted in the device's default time
		// zone.
		String startTime = info.get("time").toString();
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		String date = dfs.format(Long.valueOf(startTime));
		holder.date.setText("入驻时间："+date);
		String Url = (String)info.get("ImgURL");
		if(info != null){
			// An empty or null URL loads the placeholder directly; a URL that fails to load falls
			// back to the same image.
			if("".equals(Url) || Url == null){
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
		public ImageView image;
		public TextView distance;
		public PercentLinearLayout layout;
	}
}
