/*
 * Feeds a list view with one row per store, each read from a map of string keys to values. getView
 * inflates item_store only when no recycled row is passed in, keeps the looked-up child views in a
 * ListItemView set as the row's tag, and reuses them from that tag later. Each call then fills the
 * name, a rank badge or number, the statistics and a circular picture loaded through Picasso.
 */
package com.example.agent.homepage.business;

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
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class StoreAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * w and h are a row width and a reference height in pixels.
	 */
	private int w;
	private int h;
	private List<Map<String, Object>> listitems;// 商户信息集合
	private LayoutInflater listConainer;// 视图容器

	public StoreAdapter(Context context, List<Map<String, Object>> listitems, int w, int h) {
		this.context = context;
		this.listConainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
		this.listitems = listitems;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView;
		// Recycled rows carry their ListItemView in the tag, so the setTag below is needed or the
		// else branch would read null.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取item_store布局文件的视图
			convertView = listConainer.inflate(R.layout.item_store, null);
			listItemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

			listItemView.ima_rank = (ImageView) convertView.findViewById(R.id.ima_rank);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.text_rank = (TextView) convertView.findViewById(R.id.text_rank);

			listItemView.money = (TextView) convertView.findViewById(R.id.money);
			listItemView.num = (TextView) convertView.findViewById(R.id.num);
			listItemView.vip = (TextView) convertView.findViewById(R.id.vip);

			// Row height is 12% of h: for h = 1920, 1920 * 0.8 * 0.15 = 230.4, truncated to 230
			// pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, (int) (h * 0.8 * 0.15));
			listItemView.store = (PercentLinearLayout) convertView.findViewById(R.id.store);
			listItemView.store.setLayoutParams(params);

			// 设置控件集到convertView
			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Map<String, Object> map = listitems.get(position);

		String name = (String) map.get("storeName");
		listItemView.name.setText(name);

		// These unboxing casts need Integer or Double values under each key; a missing key throws
		// NullPointerException, another type ClassCastException.
		int rank = (int) map.get("rank");
		// Ranks 0 to 2 show a badge image and hide the number; every other rank shows the number
		// instead.
		if (rank == 0) {
			listItemView.ima_rank.setImageResource(R.mipmap.n11);
			listItemView.ima_rank.setVisibility(View.VISIBLE);
			listItemView.text_rank.setVisibility(View.GONE);
		} else if (1 == rank) {
			listItemView.ima_rank.setImageResource(R.mipmap.n12);
			listItemView.ima_rank.setVisibility(View.VISIBLE);
			listItemView.text_rank.setVisibility(View.GONE);
		} else if (2 == rank) {
			listItemView.ima_rank.setImageResource(R.mipmap.n13);
			listItemView.ima_rank.setVisibility(View.VISIBLE);
			listItemView.text_rank.setVisibility(View.GONE);
		} else {
			listItemView.ima_rank.setVisibility(View.GONE);
			listItemView.text_rank.setVisibility(View.VISIBLE);
		}
		// The shown number is one-based, so rank 5 displays "6".
		listItemView.text_rank.setText((rank + 1) + "");

		String headPic = (String) map.get("storePic");

		int num = (int) map.get("transactionNum");
		double money = (double) map.get("totalPayValue");
		int vip = (int) map.get("memberCount");
		listItemView.money.setText("流水：" + money);
		listItemView.num.setText("笔数：" + num);
		listItemView.vip.setText("会员：" + vip);

		if (map != null) {
			// Only a non-null address longer than one character is loaded; otherwise the rotate
			// icon is shown, also cropped by CircleTransform.
			if (!" ".equals(headPic) && !"".equals(headPic) && headPic != null && headPic.length() > 1) {
				Picasso.with(context).load(headPic).error(android.R.drawable.ic_menu_rotate)
						.transform(new CircleTransform()).into(listItemView.iv_image);
			} else {
				Picasso.with(context).load(android.R.drawable.ic_menu_rotate).transform(new CircleTransform())
						.into(listItemView.iv_image);
			}
		}
		return convertView;
	}

	/**
	 * Child views of one row, found once at inflation and reused for each later position bound to
	 * that row.
	 */
	public class ListItemView { // 自定义控件集合
		public ImageView iv_image;
		public TextView name;
		public TextView text_rank;
		public ImageView ima_rank;
		public TextView money;
		public TextView num;
		public TextView vip;
		public PercentLinearLayout store;
	}
}
