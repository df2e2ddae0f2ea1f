/*
 * Renders each plan in the shared list as a row showing only its image. The list is the same
 * object the activity fills, so the activity's notifyDataSetChanged calls are what make new rows
 * appear. Each row's JSON is re-parsed on every bind, and rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMealAdapter extends BaseAdapter {
	private List<Object> lists;
	private Context context;

	public MerchantMealAdapter(List<Object> lists, Context context) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list; getItem has no such guard.
		if (lists != null) {
			return lists.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and sizes a row only once; recycled views reuse the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_meal, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject json = new JSONObject(lists.get(position).toString());
			// an item missing these keys gets no image
			json.getString("feeName");
			json.getString("feeDetail");
			String imgUrl = json.getString("imgUrl");
			// An empty imgUrl loads the placeholder drawable, and a URL that fails to load falls
			// back to the same placeholder.
			if ( !imgUrl.equals("")) {
				Picasso.with(context).load(imgUrl).error(R.mipmap.timgg).into(holder.imageView8);
			}else{
				Picasso.with(context).load(R.mipmap.timgg).into(holder.imageView8);
			}
			holder.imageView8.setScaleType(ImageView.ScaleType.FIT_XY);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Cancels any load still pending for a recycled row, so an older image cannot land on
			// it after it is cleared.
			Picasso.with(context).cancelRequest(holder.imageView8);
			holder.imageView8.setImageDrawable(null);
		}

		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView8;
		private PercentLinearLayout layout;

		public ViewHolder(View view) {
			imageView8 = (ImageView) view.findViewById(R.id.imageView8);
			layout = (PercentLinearLayout) view.findViewById(R.id.meal_layout);
			
			// Each row is full screen width and a fifth of screen height; a screen 1920 px tall
			// gives 384 px rows.
			WindowManager wmManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int Width = wmManager.getDefaultDisplay().getWidth();
			double Height=0.2*wmManager.getDefaultDisplay().getHeight();
			layout.setLayoutParams(new AbsListView.LayoutParams(Width,(int)Height));
		}
	}
}
