/*
 * Renders the search results of SearchAddressActivity, one row per JSON place, showing its name.
 * It reads the activity's own list, so appended rows show once the adapter is notified, and it
 * reuses row views through a holder kept in the view tag.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressAdapter extends BaseAdapter {
	
	private List<JSONObject> lists;
	private Context context;
	
	public SearchAddressAdapter(List<JSONObject> lists,Context context){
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
		ViewHodler hodler = null;
		// New rows are inflated and get a holder; recycled rows reuse the holder stored in their
		// tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.search_address_item, parent, false);
			hodler = new ViewHodler(convertView);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHodler) convertView.getTag();
		}
		
		JSONObject obj = lists.get(position);
		
		try {
			// If an entry has no name, the row keeps whatever text it showed before it was
			// recycled.
			String name = obj.getString("name");
			hodler.address_name.setText(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	class ViewHodler{
		private TextView address_name;
		private PercentLinearLayout search_address_layout;
		public ViewHodler(View v){
			address_name = (TextView)v.findViewById(R.id.address_name);
			search_address_layout = (PercentLinearLayout) v.findViewById(R.id.search_address_layout);
			
			// Sizing runs once per inflated row: full screen width and 8% of screen height. For
			// example, a height of 1920 px gives (int)153.6 = 153.
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();

			// row height is 8% of the screen height
			search_address_layout.setLayoutParams(new AbsListView.LayoutParams(width, (int)(0.08*height)));
		}
	}

}
