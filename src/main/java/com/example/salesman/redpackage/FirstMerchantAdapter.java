/*
 * Shows merchants as checkable rows with name, address, average price, distance and a circular
 * picture. Each row's checked state lives in mCBFlag, keyed by list position. A checkbox change
 * stores the new state and broadcasts an intent with the constructor's action, carrying the
 * current checked count as "number". FirstMerchantMgr fills both listitems and mCBFlag. Every
 * position needs an mCBFlag entry before it is bound.
 */
package com.example.salesman.redpackage;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentFrameLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstMerchantAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> listitems;
	private ViewHolder holder;
	/**
	 * When true, every row that gets bound is forced to checked in mCBFlag.
	 */
	private Boolean flagBoolean;
	private String NUM_ACTION;
	// 用来控制CheckBox的选中状况
	public HashMap<Integer, Boolean> mCBFlag;

	public FirstMerchantAdapter(List<Map<String, Object>> listitems,Boolean flagBoolean, Context context,String NUM_ACTION) {
		this.listitems = listitems;
		this.context = context;
		this.flagBoolean = flagBoolean;
		inflater = LayoutInflater.from(context);
		this.NUM_ACTION = NUM_ACTION;
		mCBFlag = new HashMap<Integer, Boolean>();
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

	public Map<Integer,Integer> Flag = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.firstmerchant_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.per = (TextView) convertView.findViewById(R.id.per);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.distance = (TextView) convertView.
					findViewById(R.id.distance);
			holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.layout = (PercentFrameLayout) convertView.
					findViewById(R.id.fristM_percent);

			// Item height is a fixed fraction of the screen height
			WindowManager wm = (WindowManager) context.
					getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			AbsListView.LayoutParams para;
			para = new AbsListView.LayoutParams((int)(width),
					(int)(height*0.92*0.12));
			holder.layout.setLayoutParams(para);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = listitems.get(position);

			holder.name.setText(""+map.get("MerchantName"));
			String Str1 = map.get("Address").toString();
			holder.address.setText(Str1);
			holder.per.setText("人均：￥"+map.get("Per"));
			// The cast unboxes the Double stored by FirstMerchantMgr. For example, 1.5 displays as
			// "1.5Km". A missing key throws.
			double distance = (double) map.get("distance");
			holder.distance.setText(distance + "Km");
			String url = (String) map.get("ImgURL");

			if (map != null) {

				if (url != null && !"".equals(url)) {
					Picasso.with(context).load(url)
							.error(R.drawable.z12).
							transform(new CircleTransform()).
							into(holder.image);
				} else {
					Picasso.with(context).load(R.drawable.z12).
							transform(new CircleTransform()).into(holder.image);
				}

			}


		// The listener is replaced on every bind so it captures this row's position. Because it is
		// set before setChecked, a recycled checkbox whose state changes reports to the new
		// position, not the old one, and the count is rebroadcast.
		holder.checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mCBFlag.put(position, true);
						} else {
							mCBFlag.put(position, false);
						}

						  // Broadcast the current number of checked items
						  Intent intent = new Intent(NUM_ACTION);
						  intent.putExtra("number", getSelectNum());
						  context.sendBroadcast(intent);
					}
				});
		// With flagBoolean true, a user's uncheck is overwritten the next time the row is rebound.
		if(flagBoolean == true){
			mCBFlag.put(position, flagBoolean);

		}
		// get returns null for a position with no entry, and unboxing that null throws
		// NullPointerException.
		holder.checkBox1.setChecked(mCBFlag.get(position));

		return convertView;
	}
	/**
	 * Counts keys 0 to size−1 that map to true. For example, {0:true, 1:false, 2:true} gives 2.
	 * Keys must run from 0 without gaps, since a missing key yields null and unboxing it throws.
	 */
	private int getSelectNum() {
		int selectNum = 0;

        for (int i = 0; i < mCBFlag.size(); i ++) {
        	if (i < mCBFlag.size() && mCBFlag.get(i) == true) {
        		++ selectNum;
        	}
        }
        return selectNum;
	}



	class ViewHolder {
		public CheckBox checkBox1;
		public TextView name;
		public TextView address;
		public ImageView image;
		public TextView per;
		public TextView distance;
		public PercentFrameLayout layout;
	}

	 public HashMap<Integer, Boolean> getIsSelected() {
			return mCBFlag;
		}
	 /**
	  * The map is replaced by reference. The checkbox listener and getSelectNum read the field, so
	  * they use the new map.
	  */
	 public void setIsSelected(HashMap<Integer, Boolean> flagBooleans) {
		 this.mCBFlag = flagBooleans;
		}
	 /**
	  * Gives every current position an unchecked entry, so binding any row can unbox its flag.
	  */
	 public void init() {
	        for (int i = 0; i < listitems.size(); i++) {
	            mCBFlag.put(i, false);
	        }
	    }

}
