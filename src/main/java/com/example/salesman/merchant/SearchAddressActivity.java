/*
 * Lets the user pick a place from a server address search and hands it back to the activity that
 * started this one as a result. On creation it reads the saved area and city, shows a blocking
 * loading dialog and asks the server for matches in that area. The JSON reply arrives in the
 * handler, which appends rows to a list shared with SearchAddressAdapter and refreshes the view.
 * Tapping a row returns its name, latitude and longitude. The search button's label, toggled by
 * text edits, decides whether the button opens LocationActivity for manual entry or simply closes
 * the screen.
 */
package com.example.salesman.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CleanableEditText;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 拿到经纬度返回到下一步
 * 
 *
 */
public class SearchAddressActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, TextWatcher {
	
	private PullToRefreshListView list_view;
	private SearchAddressAdapter adapter;
	/**
	 * Same list instance the adapter reads, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> lists;
	private CleanableEditText edit_search;
	private Button search_address;
	
	private String query;
	private Button button_search;
	/**
	 * Built in setDialog; getAddress hands it to netutils, and every branch of the handler
	 * dismisses it.
	 */
	private Dialog dialog;
	
	private String province;
	private String city;
	private String area;
	
	private AVLoadingIndicatorView av;
	
	/**
	 * Receives replies for request code 1 from netutils: what -1 carries an error string in obj,
	 * and what 1 carries the raw response body.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if(dialog!=null){
					dialog.dismiss();
				}
				
				String error = (String)msg.obj;
				CommonUtils.showToast(getApplicationContext(), error);
				break;

			case 1:
				String info = (String)msg.obj;
				try {
					// The expected body has an int result and a message string, plus a data array
					// of place objects when result is 1; a missing key or bad JSON lands in the
					// catch and shows a generic toast.
					JSONObject obj = new JSONObject(info);
					int result = obj.getInt("result");
					
					String message = obj.getString("message");
					
					if(result==1){
						if(dialog!=null){
							dialog.dismiss();
						}
						JSONArray	data = obj.getJSONArray("data");
						// Rows are appended and never cleared, so each successful reply adds to
						// whatever is already listed.
						for(int i = 0;i<data.length();i++){

							lists.add(data.getJSONObject(i));
							
						}
						adapter.notifyDataSetChanged();
					}else{
						if(dialog!=null){
							dialog.dismiss();
						}
					}
					// The server message is toasted on both success and failure.
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					if(dialog!=null){
						dialog.dismiss();
					}
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_merchant);
		
		// The order matters: initData must create the list and adapter and read the area before
		// setData starts the request and attaches the adapter.
		initView();
		setView();
		initData();
		setData();
		setListener();
		
	}
	private void initView() {
		list_view = (PullToRefreshListView) findViewById(R.id.list_view);
		edit_search = (CleanableEditText) findViewById(R.id.edit_search);
		button_search = (Button) findViewById(R.id.button_search);
		search_address = (Button) findViewById(R.id.search_address);  
	}
	private void setView() {
		
	}
	private void initData() {
		lists = new ArrayList<JSONObject>();
		adapter = new SearchAddressAdapter(lists, getApplicationContext());
		// Area and city come from the loginSaleman preferences; missing keys give empty strings,
		// which are sent unchanged.
		SharedPreferences sp = getSharedPreferences("loginSaleman", 0);
		
		province = sp.getString("province", "");
		city = sp.getString("city", "");
		area = sp.getString("area", "");
	}
	private void setData() {
		// The dialog is built and shown first because getAddress passes it to the network call.
		setDialog();
		// The area is sent as the search text and the city as the region.
		getAddress(area, city);
		list_view.setAdapter(adapter);
	}
	private void setListener() {
		edit_search.addTextChangedListener(this);
		list_view.setOnItemClickListener(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	/**
	 * Builds a dialog that cannot be cancelled, spans the display width and shows a spinning
	 * indicator, then shows it at once.
	 */
	private void setDialog(){
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.setCancelable(false);
		dialog.show();
		
	}
	
	private void getAddress(String name,String region){
		
		Map<String, Object> maps = new HashMap<String, Object>();
		
		// Any '#' in the text becomes '号' before sending, so '12#' is sent as '12号'.
		String query = toUtf8(name);
		
		maps.put("query", query);
		maps.put("region", region);
		
		netutils.getInstance().getFromDialog(HttpUrlConstant.SEARCHADD, maps, handler, 1, dialog, getApplicationContext());
		
	}

	/**
	 * Replaces every '#' with '号' and does nothing else; a null argument throws
	 * NullPointerException.
	 */
	public String toUtf8(String s){  
		String result="";  
		result = s.replaceAll("#", "号");
		return result;  
	}  

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the pull-to-refresh header
		if(position>0){
			try {
				// For example, position 3 maps to lists.get(2). Each entry needs a name and a
				// location object with lat and lng; if any of these is missing, the stack trace is
				// printed and the tap does nothing.
				JSONObject obj = lists.get(position-1);
				String name = obj.getString("name");
				JSONObject location = obj.getJSONObject("location");
				String lat = location.getString("lat");
				String lng = location.getString("lng");
				
				Intent intent = new Intent(SearchAddressActivity.this, AddMerchantActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				
				// The caller receives name, lat and lng as strings. The AddMerchantActivity
				// component travels inside the result intent, but nothing is started.
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// The button label doubles as state: any text sets it to 搜索, an empty field sets it to 取消,
		// and onClick branches on that label.
		if(edit_search.getText().toString().length()>0){
			search_address.setText("搜索");
		}else{
			search_address.setText("取消");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	public void onClick(View v){
		switch (v.getId()) {

		case R.id.search_address:
			// With the label 搜索 this opens LocationActivity under request code 9, which
			// onActivityResult handles; otherwise the screen closes without setting a result.
			if(search_address.getText().toString().equals("搜索")){
				startActivityForResult(new Intent(SearchAddressActivity.this, LocationActivity.class), 9);
			}else{
				finish();
			}
			break;

		}
	}

	// LocationActivity 返回手动填写的地址, 交给调用者
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9 && resultCode == RESULT_OK) {
			// Only the street is forwarded, under the name key, with no lat or lng extras.
			setResult(Activity.RESULT_OK, new Intent().putExtra("name", data.getStringExtra("street")));
			finish();
		}
	}
}
