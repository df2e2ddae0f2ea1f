/*
 * Binds merchant records to mymerchant_item rows in a list, each record being a map with
 * MerchantName, time, distance and ImgURL keys. Rows are recycled through a ViewHolder kept in the
 * view tag and sized once from the screen width and height given to the constructor. Each getView
 * call refills the row with the salesman nickname from shared preferences, the merchant fields and
 * an image loaded by Picasso.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.content.SharedPreferences;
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

public class MymerchantAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder holder;
	private List<Map<String, Object>> listitems;
	private Context context;
	private int w;
	private int h;

	public MymerchantAdapter(List<Map<String, Object>> listitems,
			Context context, int w, int h) {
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
			convertView = inflater.inflate(R.layout.mymerchant_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			// 设置布局中控件的比例
			holder.layout = (PercentLinearLayout) convertView
					.findViewById(R.id.my_percent);
			// Row height is 0.75 × 0.18 = 13.5% of the passed height, truncated; for h = 1920 that
			// is 259 px. Explicit params are needed because the row was inflated without a parent.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(w, (int) (h * 0.75 * 0.18));
			holder.layout.setLayoutParams(lp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> item = listitems.get(position);

		SharedPreferences sp = context.getSharedPreferences("loginSaleman",
				context.MODE_PRIVATE);
		String SalamanNickname = sp.getString("SalamanNickname", "");
		
		// 业务员的名字
		holder.name.setText("业务员：" + SalamanNickname);

		// 商户的名字
		holder.title.setText(item.get("MerchantName").toString());

		// 入驻时间
		String date = item.get("time").toString();
		// 距离
		double distance = (Double) item.get("distance");
		// A distance of 1.5 is shown as "1.5Km"; the cast requires the map to hold a Double under
		// "distance".
		holder.distance.setText(distance+"Km");
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The time value must be a numeric string of epoch milliseconds, since Long.valueOf throws
		// NumberFormatException otherwise; the resulting Long is formatted as a yyyy-MM-dd day.
		String format1 = timeFormat.format(Long.valueOf(date));
		holder.date.setText("入驻时间：" + format1);

		// 有图片地址则加载网络图片，否则使用默认图片
		String imgUrl = (String) item.get("ImgURL");
		if (item != null) {
			// An empty URL loads the bundled default image directly, while a non-empty one falls
			// back to that same image if the download fails.
			if (!"".equals(imgUrl)) {
				Picasso.with(context).load(imgUrl)
						.error(R.mipmap.p01)
						.into(holder.image);
			} else {
				Picasso.with(context).load(R.mipmap.p01)
						.into(holder.image);
			}
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView title;
		public TextView distance;
		public TextView date;
		public ImageView image;
		public PercentLinearLayout layout;
	}

}
