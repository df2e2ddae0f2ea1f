/*
 * Backs the selected-merchant list with six parallel string arrays, one element per row, and keeps
 * comma-joined copies that the activity reads through the getters. The joined strings are rebuilt
 * from the full arrays on every getView call and after each delete, so they stay null until the
 * first row is drawn. Each row holds a SwLin that can be swiped to reveal a delete button.
 * mapView, mTouch and showMenuTag together let a touch on one row close a menu opened on another.
 * A delete drops that index from all six arrays, refreshes the list and broadcasts the new count.
 */
package com.example.salesman.redpackage;

import android.content.Context;
import android.content.Intent;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;
import com.view.SwLin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class AgainFirstAdapter extends BaseAdapter {

	/**
	 * Parallel arrays: index i in each describes the same row, and getCount uses
	 * merchantIds.length, so none may be shorter than merchantIds.
	 */
	private String[] names;
	private String[] images;
	private String[] merchantIds;
	private String[] pers;
	private String[] addresses;
	private String[] distan;
	private Context context;
	//投放的总店名的ID
	private String FirstPutMerchantId;
	/**
	 * Joined copies of the arrays, written only inside getView and the delete handler.
	 */
	private String imagePath;
	private String name;
	private String PER;
	private String ADDRESS;
	private String distance;
	/**
	 * 管理控件
	 */
	private Map<Integer, SwLin> mapView;
	/** 是否存在划出的控件 */
	private boolean mTouch = false;
	/** 已经划出的控件标识 */
	private String showMenuTag;

	//删除的下标
	private int position;
	public AgainFirstAdapter(String[] names, String[] images,String merchantIds[], String pers[], String addresses[], String distan[],
							 Context context) {
		super();
		this.names = names;
		this.images = images;
		this.merchantIds=merchantIds;
		this.pers = pers;
		this.addresses = addresses;
		this.distan = distan;
		this.context = context;
		mapView = new HashMap<Integer, SwLin>();

	}
	/**
	 * Calls showScreen(0) on every SwLin recorded in mapView, closing any open delete menu,
	 * including views recorded under stale positions.
	 */
	public void showMainLayout() {
		Integer k = null;
		for (Iterator<Integer> iter = mapView.keySet().iterator(); iter.hasNext();) {
			k = iter.next();
			mapView.get(k).showScreen(0);
		}
	}
	@Override
	public int getCount() {
		if (merchantIds != null) {
			return merchantIds.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (merchantIds != null) {
			return merchantIds.length;
		} else {
			return 0;
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored as the view's tag, so findViewById and the row sizing in
		// ViewHodler run only when a new row view is inflated.
		final ViewHodler holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.again_first_item, parent, false);
			holder = new ViewHodler(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		holder.again_first_name.setText(names[position]);
		holder.again_first_address.setText(addresses[position]);
		holder.again_first_per.setText("人均：" + pers[position]);
		holder.again_first_distance.setText(distan[position] + "Km");
		String image_url = images[position];
		// A null or empty URL loads the z12 drawable directly. A URL that fails to load also ends
		// on z12 through error, and both paths are cropped by CircleTransform.
		if (image_url != null && !"".equals(image_url)) {
			Picasso.with(context).load(image_url).error(R.drawable.z12).transform(new CircleTransform()).into(holder.again_first_image);
		} else {
			Picasso.with(context).load(R.drawable.z12).transform(new CircleTransform()).into(holder.again_first_image);
		}

		StringBuffer sbcode = new StringBuffer();
		StringBuffer sbname = new StringBuffer();
		StringBuffer sbimagepath = new StringBuffer();
		StringBuffer sbper = new StringBuffer();
		StringBuffer sbaddress = new StringBuffer();
		StringBuffer sbdistance = new StringBuffer();
		// Joins all rows, not just this one, with commas between elements. Example: merchantIds
		// {"7","9"} gives "7,9", a single {"7"} gives "7", and an empty array gives "".
		for (int i = 0; i < merchantIds.length; i++) {
			if (i != merchantIds.length - 1) {
				sbcode.append(merchantIds[i] + ",");
				sbname.append(names[i] + ",");
				sbimagepath.append(images[i] + ",");
				sbper.append(pers[i] + ",");
				sbaddress.append(addresses[i] + ",");
				sbdistance.append(distan[i] + ",");

			} else {
				sbcode.append(merchantIds[i]);
				sbname.append(names[i]);
				sbimagepath.append(images[i]);
				sbper.append(pers[i]);
				sbaddress.append(addresses[i]);
				sbdistance.append(distan[i]);

			}
		}

		FirstPutMerchantId = sbcode.toString();
		name = sbname.toString();
		imagePath = sbimagepath.toString();
		PER = sbper.toString();
		ADDRESS = sbaddress.toString();
		distance = sbdistance.toString();

		// The position is stored as the SwLin's tag and as its mapView key; the tag the listener
		// receives is compared against showMenuTag.
		holder.sw.setTag(position);
		mapView.put(position,holder.sw);
		//滑动监听
		holder.sw.setScreenListener(new SwLin.ScreenListener() {
			@Override
			public boolean startTouch(String tag) {
				// If a menu is open and the same row is touched, mTouch is cleared. If another row
				// is touched, every menu is closed and mTouch stays true, which is the value
				// returned.
				if (mTouch) {
					if (showMenuTag.equals(tag)) {
						// 触摸的是已划出的菜单
						mTouch = false;
					} else {
						// 恢复上一个划出的菜单
						Integer.parseInt(showMenuTag);
						showMainLayout();
					}
				}
				return mTouch;
			}
			@Override
			public void changeScreen(int flag, String tag) {
				// Only flag 1 records a menu as open. Other flags leave mTouch and showMenuTag
				// unchanged.
				if (flag == 1) {
					mTouch = true;
					showMenuTag = tag;
				}
			}
			@Override
			public void canTouch(boolean flag) {
				// Clears mTouch whatever flag is passed.
				mTouch = false;
			}
		});

		//删除
		holder.delete.setTag(position);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Menus are closed first so no row keeps an open delete button after the list
				// shifts. position is the one captured when this row was last bound.
				showMainLayout();
				AgainFirstAdapter.this.position=position;
				// ArrayUtils.remove returns a new array one element shorter. Example: merchantIds
				// {"7","9","12"} with position 1 becomes {"7","12"}, and the join below gives
				// "7,12".
				names= ArrayUtils.remove(names,position);
				images = ArrayUtils.remove(images, position);
				merchantIds = ArrayUtils.remove(merchantIds, position);
				pers = ArrayUtils.remove(pers, position);
				addresses = ArrayUtils.remove(addresses, position);
				distan = ArrayUtils.remove(distan, position);
				StringBuffer sbcode = new StringBuffer();
				StringBuffer sbname = new StringBuffer();
				StringBuffer sbimagepath = new StringBuffer();
				StringBuffer sbper = new StringBuffer();
				StringBuffer sbaddress = new StringBuffer();
				StringBuffer sbdistance = new StringBuffer();
				for (int i = 0; i < merchantIds.length; i++) {
					if (i != merchantIds.length - 1) {
						sbcode.append(merchantIds[i] + ",");
						sbname.append(names[i] + ",");
						sbimagepath.append(images[i] + ",");
						sbper.append(pers[i] + ",");
						sbaddress.append(addresses[i] + ",");
						sbdistance.append(distan[i] + ",");

					} else {
						sbcode.append(merchantIds[i]);
						sbname.append(names[i]);
						sbimagepath.append(images[i]);
						sbper.append(pers[i]);
						sbaddress.append(addresses[i]);
						sbdistance.append(distan[i]);

					}
				}
				FirstPutMerchantId = sbcode.toString();
				name = sbname.toString();
				imagePath = sbimagepath.toString();
				PER = sbper.toString();
				ADDRESS = sbaddress.toString();
				distance = sbdistance.toString();
				notifyDataSetChanged();
				// The action string matches AgainFirstActivity.FIRST_SHOP_NUM_ACTION, so its
				// receiver shows the count after removal, for example 2 after deleting one of
				// three rows.
				Intent intent=new Intent("com.lgd.first_num_action");
				intent.putExtra("number",getCount());
				context.sendBroadcast(intent);

			}
		});

		return convertView;
	}
	/**
	 * Returns null until getView or a delete has run at least once. Values written by the setters
	 * below are replaced on the next getView.
	 */
	public String getFirstPutMerchantId() {
		return FirstPutMerchantId;
	}
	public void setFirstPutMerchantId(String firstPutMerchantId) {
		FirstPutMerchantId = firstPutMerchantId;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPER() {
		return PER;
	}
	public void setPER(String pER) {
		PER = pER;
	}
	public String getADDRESS() {
		return ADDRESS;
	}
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	class ViewHodler{
		TextView delete;
		TextView again_first_name;
		ImageView again_first_image;
		PercentLinearLayout percent_layout;
		TextView again_first_per;
		TextView again_first_address;
		TextView again_first_distance;
		SwLin sw;
		/**
		 * Also forces each row's height from the screen size, ignoring the layout file. Example: a
		 * 1080x1920 screen gives width 1080 and height (int)(1920*0.9*0.12) = (int)207.36 = 207
		 * pixels.
		 */
		public ViewHodler(View convertView) {
			super();
			again_first_name=(TextView) convertView.findViewById(R.id.again_first_name);
			again_first_image=(ImageView)convertView.findViewById(R.id.again_first_image);
			percent_layout=(PercentLinearLayout)convertView.findViewById(R.id.percent_layout);
			again_first_per=(TextView)convertView.findViewById(R.id.again_first_per);
			again_first_address=(TextView)convertView.findViewById(R.id.again_first_address);
			again_first_distance=(TextView)convertView.findViewById(R.id.again_first_distance);
			delete=(TextView)convertView.findViewById(R.id.tv_delete);
			sw=(SwLin)convertView.findViewById(R.id.layout);
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			double height = wm.getDefaultDisplay().getHeight()*0.9;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,(int)(height*0.12));
			percent_layout.setLayoutParams(lp);
		}
	}
}
