/*
 * List adapter that shows each region JSON object as one row. A row reads tel followed by
 * regionName in parentheses. The caller supplies the list and the context; getCount follows the
 * list size, and getView inflates region_item and fills its text_region view.
 */
package com.example.fubaagent.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class RegionAdapter extends BaseAdapter {

	private Context context;

	private List<JSONObject> datas;

	public RegionAdapter(List<JSONObject> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		if (datas.size() != 0) {
			return datas.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so a new holder is always created and attached as
		// the view tag.
		convertView = LayoutInflater.from(context).inflate(R.layout.region_item,
				parent, false);
		MyHodler hodler = null;
		if (convertView != null) {
			hodler = new MyHodler(convertView);
			convertView.setTag(hodler);
		} else {
			hodler = (MyHodler) convertView.getTag();
		}
		try {
			// Example: {"tel":"88","regionName":"North"} shows "88(North)"; if either key is
			// missing, the JSONException is logged and the row keeps the text it was inflated
			// with.
			String tel = datas.get(position).getString("tel");
			String regionName = datas.get(position).getString("regionName"); 
		     hodler.textView.setText(tel+"("+regionName+")");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class MyHodler {
         TextView textView;
		public MyHodler(View view) {
			textView = (TextView) view.findViewById(R.id.text_region);
		}

	}

}
