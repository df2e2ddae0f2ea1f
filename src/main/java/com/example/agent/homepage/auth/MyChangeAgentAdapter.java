/*
 * Turns each region JSONObject into a grid row showing "province-city-region" and a button whose
 * look and target depend on the row's authState. The list is the caller's own object, so getCount
 * tracks whatever it holds when the grid asks. Both buttons open AuthAddressActivity for result
 * with request code 1 through the context, which must be an Activity for the cast to succeed. Row
 * views are recycled through a Holder that also fixes each row at full screen width and 8% of
 * screen height.
 */
package com.example.agent.homepage.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChangeAgentAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> datas;
	private View view;
	/**
	 * Scratch values from the row drawn last; the click handlers read datas again at click time
	 * instead of using these.
	 */
	int state;
	private int agCityId;
	private int authState;
	String agCity;
	String agRegion;
	String agProvince;
	String firstRate;
	int regionId;
	private int flag;
	int agProvinceId;

	public MyChangeAgentAdapter(List<JSONObject> datas, Context context,
			int flag) {
		this.datas = datas;
		this.context = context;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		if (datas != null) {
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the record; callers must index datas themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.agent_item, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Values are read into fields first; if a key is missing, a toast is shown and the row
		// uses whatever the fields already held.
		if (datas.size() != 0) {
			try {
				agCityId = datas.get(position).getInt("agCityId");
				state = datas.get(position).getInt("state");
				agProvinceId = datas.get(position).getInt("agProvinceId");
				agProvince = datas.get(position).getString("agProvince");
				agRegion = datas.get(position).getString("agRegion");
				regionId = datas.get(position).getInt("agRegionId");
				datas.get(position).getString("firstRate");
				agCity = datas.get(position).getString("agCity");
				authState = datas.get(position).getInt("authState");
			} catch (JSONException e) {
				CommonUtils.showToast(context, "服务器异常");
				e.printStackTrace();
			}
			holder.text_address.setText(agProvince + "-" + agCity + "-"
					+ agRegion);
			// authState 0 means not yet authorized: a red 授权 button that sends the agent id, the
			// region id and tag 1.
			if (authState == 0) {
				holder.image_address.setText("授权");
				holder.image_address.setTextColor(Color.parseColor("#e30505"));
				holder.image_address
						.setBackgroundResource(R.drawable.btn_change_area);
				holder.image_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(context,
									AuthAddressActivity.class);
							Bundle bundle2 = new Bundle();
							bundle2.putString("authAddress", datas.get(position)
									.getString("agProvince")
									+ "-"
									+ datas.get(position).getString("agCity")
									+ "-"
									+ datas.get(position).getString("agRegion"));
							bundle2.putInt("agentId",
									datas.get(position).getInt("agId"));
							bundle2.putInt("agentRegionId", datas.get(position)
									.getInt("agRegionId"));
							bundle2.putInt("tag", 1);
							// All extras travel in one Bundle under the key "auth".
							intent.putExtra("auth", bundle2);
							((Activity) context)
									.startActivityForResult(intent, 1);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});
			} else {
				// Any nonzero authState counts as authorized: a gray 已授权 button that sends
				// authAgentId as agentAuthId with tag 0.
				holder.image_address.setText("已授权");
				holder.image_address
						.setTextColor(Color.parseColor("#A7A7A7"));
				holder.image_address
						.setBackgroundResource(R.drawable.btn_change_gray);
				holder.image_address.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(context,
									AuthAddressActivity.class);
							Bundle bundle2 = new Bundle();
							bundle2.putString("authAddress", datas.get(position)
									.getString("agProvince")
									+ "-"
									+ datas.get(position).getString("agCity")
									+ "-"
									+ datas.get(position).getString("agRegion"));
							bundle2.putInt("agentAuthId",
									datas.get(position).getInt("authAgentId"));
							bundle2.putInt("tag", 0);
							intent.putExtra("auth", bundle2);
							((Activity) context)
									.startActivityForResult(intent, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		return convertView;
	}

	public class Holder {
		PercentRelativeLayout layout_address;
		TextView text_address;
		Button image_address;
		PercentLinearLayout layout;

		public Holder(View view) {
			layout_address = (PercentRelativeLayout) view
					.findViewById(R.id.layout_address);
			text_address = (TextView) view.findViewById(R.id.tv_address);
			image_address = (Button) view.findViewById(R.id.image_address);
			layout = (PercentLinearLayout) view.findViewById(R.id.auth_percent);
			// The row size comes from the whole display, not from the parent grid.
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// Example: a 1080x1920 screen gives rows 1080 wide and 153 high, since 1920 × 0.08 =
			// 153.6 is truncated by the int cast.
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					width, (int) ((double) height * 0.08));
			layout.setLayoutParams(params);
		}
	}
}
