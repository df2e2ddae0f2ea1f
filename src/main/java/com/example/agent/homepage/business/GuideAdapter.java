/*
 * Draws each map in the shared list as an item_body cell: bonus name, price rounded down and
 * prefixed with ￥, a type icon, three counts and an image. getView inflates a cell only when none
 * is recycled. It caches the child views in a ViewHodler stored as the cell's tag and fills them
 * on each call. Each cell is sized from the screen dimensions given to the constructor.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.ImageLoader;
import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class GuideAdapter extends BaseAdapter {

	private LayoutInflater listConainer;
	/**
	 * The same instance GuideActivity mutates; it is not copied, so getCount follows the
	 * activity's adds and clears once notified.
	 */
	private List<Map<String, Object>> listitems;
	private Context context;
	/**
	 * Screen height and width in pixels, used only to size each cell.
	 */
	private int height, width;

	public GuideAdapter(Context context, List<Map<String, Object>> listitems,
			int height, int width) {
		this.context = context;
		this.listConainer = LayoutInflater.from(context);
		this.listitems = listitems;
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		this.height = height;
		this.width = width;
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
		// Every row reports id 0, so clicks are resolved by position in GuideActivity.
		return 0;
	}

	// 展现在GridView中的item由这个方法提供
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler view = null;
		// Lookups happen only for a newly inflated cell; a recycled cell reuses the ViewHodler
		// from its tag.
		if (convertView == null) {
			view = new ViewHodler();
			convertView = listConainer.inflate(R.layout.item_body, null);
			view.pic = (ImageView) convertView.findViewById(R.id.ima_icon);
			view.ima_type = (ImageView) convertView.findViewById(R.id.ima_type);
			view.name = (TextView) convertView.findViewById(R.id.name);
			view.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			view.state = (TextView) convertView.findViewById(R.id.state);
			view.num1 = (TextView) convertView.findViewById(R.id.num1);
			view.num2 = (TextView) convertView.findViewById(R.id.num2);
			view.num3 = (TextView) convertView.findViewById(R.id.num3);
			view.lay = (LinearLayout) convertView.findViewById(R.id.lay);
			view.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
			view.lay_b1 = (LinearLayout) convertView.findViewById(R.id.lay_b1);
			view.lay_b2 = (LinearLayout) convertView.findViewById(R.id.lay_b2);

			view.lay_b3 = (LinearLayout) convertView.findViewById(R.id.lay_b3);
			view.lay_b4 = (LinearLayout) convertView.findViewById(R.id.lay_b4);
			view.lay_b5 = (LinearLayout) convertView.findViewById(R.id.lay_b5);
			view.lay_b6 = (LinearLayout) convertView.findViewById(R.id.lay_b6);
			view.image = (CircleImageView) convertView.findViewById(R.id.ima_icon);
			view.layout = (PercentLinearLayout) convertView
					.findViewById(R.id.brid_percent);
			// A cell is full width and 0.8*0.2 of the screen tall, truncated by the int cast.
			// Example: height 1280 gives 204.8, so 204 px.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(width,
					 (int)(height * 0.8 * 0.2));
			view.layout.setLayoutParams(param);
			convertView.setTag(view);
		} else {
			view = (ViewHodler) convertView.getTag();
		}
		Map<String, Object> listitem = listitems.get(position);
		String name = (String) listitem.get("BounsName");
		view.name.setText(name);
		Double price = (Double) listitem.get("Account");
		DecimalFormat df = new DecimalFormat("0.00");
		// FLOOR rounds down instead of to nearest. Example: 12.349 shows as "12.34", and 5.0 shows
		// as "5.00". "Account" must hold a Double, as GuideActivity stores it.
		df.setRoundingMode(RoundingMode.FLOOR);
		String str = df.format(price);
		view.tv_price.setText("￥" + str);
		int type = (Integer) listitem.get("BonusTypeId");
		// Type 3 gets the w6 image; every other type gets w7.
		if (type == 3) {
			view.ima_type.setBackgroundResource(R.mipmap.w6);
		} else {
			view.ima_type.setBackgroundResource(R.mipmap.w7);
		}
		view.state.setTextColor(Color.parseColor("#eb5e5e"));
		view.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
		String putNum = listitem.get("putNum").toString();
		String receiveNum = listitem.get("ReceiveNum").toString();
		String usingNum = listitem.get("UsingNum").toString();
		// num1 shows the amount put out, num2 the "ReceiveNum" value and num3 the "UsingNum"
		// value.
		view.num1.setText(putNum);
		view.num2.setText(receiveNum);
		view.num3.setText(usingNum);
		String url = (String) listitem.get("ImgURL");
		 if(listitem != null) {
			 // A non-empty URL is loaded with z12 as the error fallback; an empty URL shows z12
			 // directly.
			 if(url.length() > 0) {
				 Picasso.with(context).load(url).error(R.drawable.z12).into(view.pic);	
			 }else {
				 Picasso.with(context).load(R.drawable.z12).into(view.pic);
			 }
		 }
		 
		return convertView;
	}

	/**
	 * Caches one cell's child views. pic and image both point to the ima_icon view, under
	 * different types.
	 */
	public final class ViewHodler {
		public ImageView pic;
		public ImageView ima_type;
		public TextView name;
		public TextView tv_price;
		public TextView state;
		public TextView num1;
		public TextView num2;
		public TextView num3;

		public LinearLayout lay;
		public LinearLayout lay1;
		public LinearLayout lay_b1;
		public LinearLayout lay_b2;
		public LinearLayout lay_b3;
		public LinearLayout lay_b4;
		public LinearLayout lay_b5;
		public LinearLayout lay_b6;
		public PercentLinearLayout layout;
		public CircleImageView image;
	}
}
