/*
 * Renders each shipping address map as a row showing name, phone and address, reading the list
 * owned by ShippingAddressActivity. Row views are reused through a holder stored in the view tag,
 * and each newly inflated row is sized to the screen.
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
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class ShippingAddressAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> lists;
	private Context context;
	
	public ShippingAddressAdapter(List<Map<String, Object>> lists,Context context){
		
		this.lists = lists;
		this.context = context;
	}
	@Override
	public int getCount() {
		return lists.size();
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
		ShippingViewHodler hodler = null;
		if(convertView==null){
			// The row is inflated without a parent; the holder then replaces its layout params
			// with explicit AbsListView ones.
			convertView = LayoutInflater.from(context).inflate(R.layout.shipping_item, null,false);
			hodler = new ShippingViewHodler(convertView);
			convertView.setTag(hodler);
		}else{
			hodler = (ShippingViewHodler) convertView.getTag();
		}
		Map<String, Object> maps = lists.get(position);
		
		// Values are cast to String; a missing key gives null, which setText displays as empty.
		String name = (String) maps.get("name");
		String tel = (String) maps.get("tel");
		String address = (String) maps.get("address");
		
		hodler.shipping_phone.setText(tel);
		hodler.shipping_name.setText(name);
		hodler.shipping_address.setText(address);
		return convertView;
	}
	class ShippingViewHodler{
		private TextView shipping_name;
		private TextView shipping_address;
		private TextView shipping_phone;
		
		private PercentLinearLayout shipping_layout;
		public ShippingViewHodler(View view){
			shipping_name = (TextView)view.findViewById(R.id.shipping_name);
			shipping_address = (TextView) view.findViewById(R.id.shipping_address);
			shipping_phone = (TextView) view.findViewById(R.id.shipping_phone);
			
			shipping_layout = (PercentLinearLayout) view.findViewById(R.id.shipping_layout);
			
			// Rows take the full screen width and 20% of screen height; for example, a height of
			// 1280 px gives (int)256.0 = 256. This runs only when a row is first inflated.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// row height is 20% of the screen height
			shipping_layout.setLayoutParams(new AbsListView.LayoutParams(width, (int)(0.2*height)));
			
		}
	}

}
