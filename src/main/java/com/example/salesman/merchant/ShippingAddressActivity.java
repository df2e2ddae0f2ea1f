/*
 * Lists the shipping addresses the server holds for a phone number and routes the chosen one
 * onward according to the tag extra. It reads order details from the starting intent, shows a
 * loading dialog and requests the addresses. The handler turns the JSON reply into maps in a list
 * shared with ShippingAddressAdapter. With tag 0 a tap opens SignPromoteAgreeActivity; otherwise
 * the address and fee data go back to the caller as the result. The new-address button opens
 * NewAddressActivity, and onActivityResult passes results from these screens back up before
 * finishing.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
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

public class ShippingAddressActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{
	
	private ShippingAddressAdapter addressAdapter;
	/**
	 * Each map holds name, tel, address and addressId as strings; the adapter reads this same
	 * list.
	 */
	private List<Map<String, Object>> lists;
	private PullToRefreshListView listView;
	private ListView lv;
	private int feeId;
	private int storeId;
	private double payMoney;
	private int iphoneFlag;
	private Double totalMoney;
	private int periods;
	private String feeName;
	private TextView text1;
	private TextView text2;
	private int addressId;
	/**
	 * With 0, taps open the agreement screen and new addresses use request code 2. Any other value
	 * returns the choice to the caller and uses request code 1.
	 */
	private int tag;
	private int flag;
	private String agentLinkUrl;
	private String phone;
	private Dialog dia;
	
	/**
	 * what -1 carries an error text in obj; what 1 carries the body of the address request.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if(dia!=null){
					dia.dismiss();
				}
				
				String error = (String)msg.obj;
				CommonUtils.showToast(getApplicationContext(), error);
				break;

			case 1:
				String info = (String)msg.obj;
				
				try {
					JSONObject obj = new JSONObject(info);
					int result = obj.getInt("result");
					
					String message = obj.getString("message");
					if(result == 1){
						JSONArray data = obj.getJSONArray("data");
						
						if(data!=null){
							// A data element missing any of the four keys throws and stops the
							// loop; rows added before it stay, and the catch still refreshes the
							// list.
							for(int i = 0;i<data.length();i++){
								Map<String,Object> map = new HashMap<String,Object>();
								
								String name = data.getJSONObject(i).getString("name");
								String tel = data.getJSONObject(i).getString("tel");
								String address = data.getJSONObject(i).getString("address");
								String addressId = data.getJSONObject(i).getString("addressId");
								
								map.put("name",name);
								map.put("tel", tel);
								map.put("address", address);
								map.put("addressId", addressId);
								lists.add(map);
							}
						}
						
					}else{
						// The server message is shown only when result is not 1.
						CommonUtils.showToast(getApplicationContext(), message);
					}
					// The dialog is dismissed and the list refreshed whether or not result was 1.
					if(dia!=null){
						dia.dismiss();
					}
					addressAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
					if(dia!=null){
						dia.dismiss();
					}
					addressAdapter.notifyDataSetChanged();
					CommonUtils.showToast(getApplicationContext(), "数据解析失败");
				}
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shipping_address);
		
		// initView must run first so that listView exists for setData. initData creates the
		// adapter before it starts the request whose reply notifies it.
		initView();
		titleView();
		initData();
		setData();
		setListener();
	}
	private void setListener() {
		listView.setOnItemClickListener(this);
	}
	private void setData() {
		// The head view becomes a list header. Together with the pull-to-refresh header, it shifts
		// row positions by two in onItemClick.
		View headView = LayoutInflater.from(ShippingAddressActivity.this).inflate(R.layout.shipping_address_head, listView, false);
		headView .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		
		lv = listView.getRefreshableView();
		lv.addHeaderView(headView);
		listView.setAdapter(addressAdapter);
	}
	private void initData() {
		// Missing int and double extras default to 0; missing string extras stay null and are
		// passed on as null.
		feeId = getIntent().getIntExtra("feeId", 0);
		storeId = getIntent().getIntExtra("storeId", 0);
		payMoney = getIntent().getDoubleExtra("payMoney", 0);
		iphoneFlag = getIntent().getIntExtra("iphoneFlag", 0);
		totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
		periods = getIntent().getIntExtra("periods", 0);
		feeName = getIntent().getStringExtra("feeName");
		feeId = getIntent().getIntExtra("feeId", 0);
		tag = getIntent().getIntExtra("tag", 0);
		flag = getIntent().getIntExtra("flag", 0);
		agentLinkUrl=getIntent().getStringExtra("agentLinkUrl");
		
		
		lists = new ArrayList<Map<String,Object>>();
		
		// The phone extra is the only parameter of the address lookup.
		phone = getIntent().getStringExtra("phone");
		
		addressAdapter = new ShippingAddressAdapter(lists, ShippingAddressActivity.this);
		
		setDialog();
		selectCorpAddress(phone);
	}
	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.shipping_address_listView);
	}
	private void selectCorpAddress(String phone){
		Map<String, Object> maps = new HashMap<String, Object>();
		
		maps.put("phone", phone);
		
		// Request code 1 ties the reply to the handler's case 1.
		netutils.getInstance().getFromDialog(HttpUrlConstant.selectCorpAddress, maps, handler, 1, dia, getApplicationContext());
		
	}
	/**
	 * Shows the dialog at once at full display width with a spinning indicator; the default
	 * cancelable setting is left as is.
	 */
	private void setDialog(){
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dia!=null){
			dia.dismiss();
		}
		
	}
	
	private void titleView(){
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		
		text1.setText("收货地址");
		text2.setVisibility(View.GONE);
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// Several order fields are fixed here rather than copied: iphoneFlag, totalMoney and
		// periods go as 0, while whetherIphone and flag go as 1.
		case R.id.new_address_layout:
			Intent newAddress = new Intent(ShippingAddressActivity.this, NewAddressActivity.class);
			newAddress.putExtra("feeName", feeName);
			newAddress.putExtra("feeId", feeId);
			newAddress.putExtra("whetherIphone", 1);
			newAddress.putExtra("tag", tag);
			newAddress.putExtra("storeId", storeId);
			newAddress.putExtra("payMoney", payMoney);
			newAddress.putExtra("iphoneFlag", 0);
			newAddress.putExtra("totalMoney", 0);
			newAddress.putExtra("periods", 0);
			newAddress.putExtra("flag", 1);
			newAddress.putExtra("agentLinkUrl", agentLinkUrl);
			// The choice of request code 2 or 1 decides which branch of onActivityResult handles
			// the reply.
			if(tag == 0){
				startActivityForResult(newAddress, 2);
			}else{
				startActivityForResult(newAddress, 1);
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			// Relays the address created in NewAddressActivity to the caller, together with this
			// screen's feeName and feeId, the agentLinkUrl returned with it, and whetherIphone 0.
			case 1:
				String name = data.getStringExtra("name");
				String tel = data.getStringExtra("tel");
				String address = data.getStringExtra("address");
				String addressId = data.getStringExtra("addressId");
				agentLinkUrl = data.getStringExtra("agentLinkUrl");
				
				
				Intent nextPer = new Intent();
				nextPer.putExtra("name", name);
				nextPer.putExtra("tel", tel);
				nextPer.putExtra("address", address);
				nextPer.putExtra("feeName", feeName);
				nextPer.putExtra("feeId", feeId);
				nextPer.putExtra("addressId", addressId);
				nextPer.putExtra("whetherIphone", 0);
				nextPer.putExtra("agentLinkUrl", agentLinkUrl);
															
				setResult(Activity.RESULT_OK, nextPer);
				
				finish();

				break;
			case 2:
				// Request 2 comes from the agreement screen or from the tag-0 new-address flow;
				// only RESULT_OK is passed on, with no data.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// positions 0 and 1 are the pull-to-refresh header and the head view
		if(tag == 0){
			if(position>1){
				// For example, position 2 is the first address, lists.get(0).
				Map<String, Object> maps = lists.get(position-2);
				
				String name = (String) maps.get("name");
				String tel = (String) maps.get("tel");
				String address = (String) maps.get("address");
				String addressId = (String) maps.get("addressId");
				
				// Sends the chosen address with fixed values tag 1, flag 1 and whetherIphone 1,
				// and zeros for iphoneFlag, totalMoney and periods; the reply comes back under
				// request code 2.
				Intent intent = new Intent(getApplicationContext(), SignPromoteAgreeActivity.class);
				intent.putExtra("feeId", feeId);
				intent.putExtra("whetherIphone", 1);
				intent.putExtra("tag", 1);
				intent.putExtra("storeId", storeId);
				intent.putExtra("payMoney", payMoney);
				intent.putExtra("iphoneFlag", 0);
				intent.putExtra("totalMoney", 0);
				intent.putExtra("periods", 0);
				intent.putExtra("flag", 1);
				
				intent.putExtra("name", name);
				intent.putExtra("tel", tel);
				intent.putExtra("address", address);
				intent.putExtra("addressId", addressId);
				intent.putExtra("flag", 1);
				intent.putExtra("agentLinkUrl", agentLinkUrl);
				
			
				startActivityForResult(intent, 2);
				
			}
		}else{
			if(position>1){
				
				Map<String, Object> maps = lists.get(position-2);
				
				String name = (String) maps.get("name");
				String tel = (String) maps.get("tel");
				String address = (String) maps.get("address");
				String addressId = (String) maps.get("addressId");
				Intent intent = new Intent(getApplicationContext(), MerchantMealActivity.class);
				intent.putExtra("feeId", feeId);
				intent.putExtra("name", name);
				intent.putExtra("tel", tel);
				intent.putExtra("address", address);
				intent.putExtra("feeName", feeName);
				intent.putExtra("agentLinkUrl", agentLinkUrl);
				intent.putExtra("addressId", addressId);
				
				// The intent is used only as result data and is never started; the caller reads
				// the address, fee and link fields from it.
				setResult(Activity.RESULT_OK, intent);
				
				finish();
			}
		}
	}

}
