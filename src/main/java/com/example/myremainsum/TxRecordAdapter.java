/*
 * Turns a list of maps into rows of tixianrecord_item and opens TxDetailActivity when a row's
 * detail area is tapped. The constructor's tag picks the mode for every row: 0 shows red-packet ad
 * fields, any other value shows withdrawal fields. getView reuses recycled rows through ViewHolder
 * and fills the texts from the map at that position. It also sets a click listener that rereads
 * the same map and packs the extras TxDetailActivity reads. The list is held by reference, so its
 * owner must call notifyDataSetChanged after changing it.
 */
package com.example.myremainsum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class TxRecordAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Map<String, Object>> listitems;
	private Context context;
	/**
	 * Scratch values shared by every row and every click; each use overwrites them, so they hold
	 * nothing between calls.
	 */
	private String withdrawtime;
	private Double withdrawmoney;
	private String withdrawmode;
	private String forecastTime;
	private ViewHolder holder;
	/**
	 * 0 selects the ad labels and keys (withdrawal_state, sendArea, adType); any other value
	 * selects the withdrawal keys (YesOrNo, withdrawid, piaoType, serviceMoney, realMoney).
	 */
	private int tag;
	private String withdrawname;
	
	public TxRecordAdapter(List<Map<String, Object>> listitems,Context context,int tag){
		this.listitems=listitems;
		this.context=context;
		inflater=LayoutInflater.from(context);
		this.tag = tag;
	}
	
	public int getCount() {
		return listitems.size();
	}
	
	public Object getItem(int position) {
		return listitems.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A null convertView is inflated and given a new holder; a recycled one returns its holder
	 * through getTag, so the setup below runs once per row view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView=inflater.inflate(R.layout.tixianrecord_item, null);
			holder=new ViewHolder();
			holder.tv_tx_time = (TextView)convertView.findViewById(R.id.tv_tx_time);
			holder.tv_tx_time.setTextColor(Color.parseColor("#000000"));
			holder.tv_tx_money = (TextView)convertView.findViewById(R.id.tv_tx_money);
			holder.tv_tx_money.setTextColor(Color.parseColor("#000000"));
			holder.tv_tx_type = (TextView)convertView.findViewById(R.id.tv_tx_type);
			holder.tv_tx_type.setTextColor(Color.parseColor("#000000"));
			holder.tv_txdz_time = (TextView)convertView.findViewById(R.id.tv_txdz_time);
			holder.tv_txdz_time.setTextColor(Color.parseColor("#000000"));
			holder.lay_detail = (LinearLayout)convertView.findViewById(R.id.lay_detail);
			holder.text = (TextView)convertView.findViewById(android.support.v4.R.id.text);
			holder.layout = (PercentLinearLayout)convertView.findViewById(R.id.tixian_percent);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// Row height is 24% of the screen height (0.8 × 0.3); on a 1920-pixel-tall screen that
			// is 460.8, truncated to 460.
			AbsListView.LayoutParams  params = new AbsListView.LayoutParams(width, (int)(height*0.8*0.3));
			holder.layout.setLayoutParams(params);
			holder.text.setTextColor(Color.parseColor("#000000"));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Every key read must be present, because toString on a missing value throws;
		// withdrawmoney must be a Double and adType an Integer, or the casts fail.
		Map<String, Object> map=listitems.get(position);
		if (tag == 0) {
			withdrawtime = map.get("withdrawtime").toString();
			holder.tv_tx_time.setText("覆盖人数："+withdrawtime);
			withdrawmoney = (Double) map.get("withdrawmoney");
			holder.tv_tx_money.setText("发布金额：¥"+withdrawmoney);
			withdrawmode = map.get("withdrawmode").toString();
			holder.tv_tx_type.setText("红包口令：" + withdrawmode);
			forecastTime = map.get("toAccountTime").toString();
			holder.tv_txdz_time.setText("发布时间：" + forecastTime);
			int mediatype = (Integer) map.get("adType");
			if (mediatype == 0){
				holder.text.setText("单媒体红包");
			}
			else {
				holder.text.setText("多媒体红包");
			}

		} else {
			withdrawtime = map.get("withdrawtime").toString();
			holder.tv_tx_time.setText("提现时间：" + withdrawtime);
			withdrawmoney = (Double) map.get("withdrawmoney");
			holder.tv_tx_money.setText("提现金额：¥" + withdrawmoney);
			withdrawmode = map.get("withdrawmode").toString();
			holder.tv_tx_type.setText("提现方式：" + withdrawmode);
			forecastTime = map.get("toAccountTime").toString();
			holder.tv_txdz_time.setText("打款时间：" + forecastTime);

		}
		// A new listener is set on every bind, replacing the one from the row's previous position;
		// it captures only position, so it reads whatever map sits there when tapped.
		holder.lay_detail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> map = listitems.get(position);
				int withdrawal_state;
				String withdrawid;
				int piaoType;
				Double serviceMoney;
				Bundle bundle=new Bundle();
				withdrawtime = map.get("withdrawtime").toString();
				withdrawmode = map.get("withdrawmode").toString();
				forecastTime = map.get("toAccountTime").toString();
				int flag;
				Intent intent = new Intent(context, TxDetailActivity.class);
				if (tag == 0){
					withdrawmoney = (Double) map.get("withdrawmoney");
					withdrawal_state = (Integer) map.get("withdrawal_state");
					withdrawid = map.get("sendArea").toString();
					flag = 0;
					bundle.putInt("adType", (Integer) map.get("adType"));
				}
				else {
					// For withdrawals the state comes from YesOrNo, and the amount sent is
					// realMoney, not the withdrawmoney shown in the row.
					withdrawal_state = (Integer) map.get("YesOrNo");
					withdrawid = map.get("withdrawid").toString();
					flag = 1;
					// Going through toString accepts piaoType stored either as a number or as a
					// string.
					piaoType = Integer.valueOf(map.get("piaoType").toString());
					serviceMoney = (Double) map.get("serviceMoney");
					bundle.putInt("piaoType", piaoType);
					withdrawmoney = (Double) map.get("realMoney");
					bundle.putDouble("serviceMoney",serviceMoney);
				}

				bundle.putInt("withdrawal_state",withdrawal_state);
				bundle.putDouble("withdrawmoney", withdrawmoney);
				bundle.putString("withdrawtime", withdrawtime);
				bundle.putString("forecastTime", forecastTime);
				bundle.putString("withdrawmode", withdrawmode);
				bundle.putString("withdrawid", withdrawid);
				// flag tells TxDetailActivity which kind of record it received; only the
				// withdrawal branch sends piaoType and serviceMoney.
				bundle.putInt("flag",flag);
				intent.putExtras(bundle);
				// Lets startActivity succeed even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		public PercentLinearLayout layout;
		public TextView text;
		public TextView tv_tx_time;
		public TextView tv_tx_money;
		public TextView tv_tx_type;
		public TextView tv_txdz_time;
		public LinearLayout lay_detail;
		public TextView tv_tx_name;
	}
}
