/*
 * Shows a paged list of merchants waiting to settle in (settled state 5) with a count of them, and
 * opens the settle-in form for a tapped merchant. List pages are fetched by a DaiRuZhuMgr, which
 * appends rows into the listitems list that it shares with the adapter. The count and the click
 * flow go through this fragment's own handler. A tap runs a chain of requests: first the market
 * flag (what 3), then the merchant detail (what 2), which opens AddMerchantActivity; a RESULT_OK
 * return reloads page 1. PageIndex, distanceSort and the loading dialog dia are shared by the pull
 * handlers, the refresh method and the click flow.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.merchantadministrate.AlreadyinAdapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiRuZhuFragment extends Fragment implements AdapterView.OnItemClickListener{

	View v;
	public AlreadyinAdapter adapter;
	public List<Map<String, Object>> listitems;
	
	public int PageIndex;
	public int pagesize=10;
	private int SettledState=5;//待入驻:5
	private int agRegionId;
	private int SalamanId;
	private int distanceSort;
	private int marketFlag;
	/**
	 * Both stay 0.0 when the arguments carry no location, and are then sent as lat and lng in that
	 * state.
	 */
	private double locaLat;
	private double locaLin;
	
	public PullToRefreshListView lv;
	public TextView tv_num;
	public Context context;
	public DaiRuZhuMgr daiRuZhuMgr;
	
	/**
	 * MerchantId is set on an item click and read later, when the what 3 reply starts the detail
	 * request and when the AddMerchantActivity bundle is built.
	 */
	public String MerchantId,MerchantName;
	private Dialog dia;
	public Handler mHandle;
	
   @Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

	v=inflater.inflate(R.layout.alreadyin_main,container,false);
	context=getActivity();
	findid();
    lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
	method();
	
	if (isAdded()) {
		// An arguments bundle is required here; a missing location only leaves the coordinates at
		// 0.0.
		Location loca=getArguments().getParcelable("location");
		if(loca!=null){
			locaLat = loca.getLatitude();//得到纬度
			locaLin = loca.getLongitude();//得到经度
		}
	}
	// mHandle is created only here, so refreshPullRefreshAdapter does nothing if it is called
	// before the view exists.
	mHandle=new Handler(getActivity().getMainLooper());
	SharedPreferences prefs = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
	SalamanId=prefs.getInt("SalamanId", 0);
	agRegionId=prefs.getInt("agRegionId", 0);
	PageIndex=1;
	// The adapter and every DaiRuZhuMgr share this one list object, so it must exist before both
	// of them and is only ever cleared, never replaced.
	listitems=new ArrayList<Map<String,Object>>();
	
	WindowManager wm= (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    int width=wm.getDefaultDisplay().getWidth();
    int height=wm.getDefaultDisplay().getHeight();
    adapter=new AlreadyinAdapter(listitems,getActivity(),width,height);
    
    // The dialog must exist before the manager, because the manager keeps it and dismisses it when
    // the first page reply arrives; that first request uses distance sort 0.
    setDialog2();
    daiRuZhuMgr=new DaiRuZhuMgr(getActivity(), adapter, listitems,dia);
    /**
     * 待入驻
     */
    daiRuZhuMgr.getRuZhuData(SalamanId, SettledState, PageIndex, pagesize,locaLat,locaLin, 0,null);
    lv.setAdapter(adapter);
    lv.setOnItemClickListener(this);
    lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			// Rows are cleared before the request because the manager only appends. Page 1
			// restarts the paging, and the count is fetched again as well.
			listitems.clear();
			adapter.notifyDataSetChanged();
			PageIndex=1;
			daiRuZhuMgr.getRuZhuData(SalamanId, SettledState, PageIndex, pagesize,locaLat,locaLin, distanceSort,null);
			getYiRuZhuData(SalamanId, SettledState);
            
			// The spinner closes after a fixed 500 ms, not when the reply arrives.
			lv.postDelayed(new Runnable() {

				@Override
				public void run() {
					lv.onRefreshComplete();
				}
			}, 500);
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// sum is the row count of the last page received, so a further page is requested only
			// when that page held at least 10 rows. For example, 10 rows gives pages 1 and
			// PageIndex advances; 7 rows gives 0 and the all-loaded toast shows instead.
			int pages=daiRuZhuMgr.sum/10;
			if(pages>0){
				PageIndex++;
				daiRuZhuMgr.getRuZhuData(SalamanId, SettledState, PageIndex, pagesize,locaLat,locaLin, distanceSort,null);
			}else {
				CommonUtils.showToast(getActivity(), "已加载所有数据");
			}
			lv.postDelayed(new Runnable() {

				@Override
				public void run() {
					lv.onRefreshComplete();
				}
			}, 500);
			
		}
	});
    getYiRuZhuData(SalamanId, SettledState);
	return v;
}

	/**
	 * This must run before anything uses lv or tv_num; it also sets the labels for the header and
	 * footer pulls.
	 */
	private void findid() {
		tv_num=(TextView)v.findViewById(R.id.tv_num);
		lv=(PullToRefreshListView)v.findViewById(R.id.listView1);
		// 顶部刷新
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		
		// 底部刷新
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}
	
	private void method() {
		
	}
	
	/**
	 * 刷新
	 * 结合activity的接口实现刷新
	 */
	  public void refreshPullRefreshAdapter(){
		  if (mHandle!=null) {
			  mHandle.post(new  Runnable () {

					@Override
					public void run() {
						// This assumes the host activity is a SalesmanMerchantActivity, and it
						// reads the sort choice from it on every refresh.
						SalesmanMerchantActivity act=(SalesmanMerchantActivity)getActivity();
						distanceSort=act.getDistanceSort();
						listitems.clear();
						PageIndex=1;
						// A new dialog and a new manager replace the old ones. The new manager
						// still writes into the same listitems, so the adapter sees the new page.
						setDialog2();
						daiRuZhuMgr=new DaiRuZhuMgr(context, adapter, listitems,dia);
						daiRuZhuMgr.getRuZhuData(SalamanId, SettledState, PageIndex, pagesize,locaLat,locaLin,distanceSort,null);
						getYiRuZhuData(SalamanId, SettledState);
						adapter.notifyDataSetChanged();
						lv.onRefreshComplete();
				}
				
			});
		} 
    	
    }
	  
	  
	  /**
	   * Sends the same region, category, time and store-name filters as the list request, but
	   * without paging or location, to the count endpoint; the reply comes back to handler as what
	   * 1.
	   */
	  public void getYiRuZhuData(int salesman,int type){
	    	SharedPreferences prefs=context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
	    	String provinceId=prefs.getString("provinceId", "");
		    String cityId=prefs.getString("cityId", "");
		    String regionId=prefs.getString("regionId", "");
		    
		    SharedPreferences pfs=context.getSharedPreferences("saleType", Context.MODE_PRIVATE);//取出商户分类
			int storeSort=pfs.getInt("storeSort", 0);
			int storeSortSmall=pfs.getInt("storeSortSmall", 0);
			
			SharedPreferences prf=context.getSharedPreferences("time", Context.MODE_PRIVATE);//取出时间
			String end_time=prf.getString("end_date", null);
			String start_time=prf.getString("start_date", null);
			
			SharedPreferences pf=context.getSharedPreferences("saleAlready",Context.MODE_PRIVATE);
			String storeName=pf.getString("storeName", "");
		   
	    	JSONObject json=new JSONObject();
			try {
				json.put("provinceId", provinceId);
				json.put("cityId", cityId);
				json.put("areaId", regionId);
				json.put("settledState", type);
				json.put("storeName", storeName);
				// A category of 0 means no category filter, so both category keys are left out of
				// the request.
				if (storeSort!=0) {
					json.put("storeSort", storeSort);
					json.put("storeSortSmall", storeSortSmall);
				}
				// The time filter is sent only when an end date is stored; lessTime takes the end
				// date and overTime takes the start date.
				if(end_time!=null){
					json.put("lessTime", end_time);
					json.put("overTime", start_time);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			netutils.getInstance().postToServer(HttpUrlConstant.SALESRUZHU_NUM, json, handler, 1);
	    }
	 
	 
	 @SuppressLint("HandlerLeak") 
	 Handler handler=new Handler(){
	 public void handleMessage(Message msg) {
		 super.handleMessage(msg);
		 switch (msg.what) {
		case 1:
			String data1=(String) msg.obj;
			JSONObject json1;
			try {
				json1 = new JSONObject(data1);
				int result= json1.getInt("result");//异常状态
		        String message= json1.getString("message");
		        String data;
				// Any result other than 1 leaves the count text unchanged.
				if(result==1){
					switch (result) {
					case 1:
						data=json1.getString("data");
						tv_num.setText("等待入驻商户数:"+data);
						break;
					}
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  break;
			  
			  
		  case 2:
			  String data2=(String) msg.obj;
			  try {
				JSONArray	merchantArray=new JSONObject(data2).getJSONArray("data");//得到数组对象
				
		        if (merchantArray!=null) {
					
		        	// Each array element opens its own AddMerchantActivity with request code 1,
		        	// and an empty array opens none. marketFlag and MerchantId come from the
		        	// earlier click and what 3 steps.
		        	for (int i = 0; i < merchantArray.length(); i++) {
						String merchantName= merchantArray.getJSONObject(i).getString("storeName");
						String Address=merchantArray.getJSONObject(i).getString("details");
						Intent intent=new Intent(context,AddMerchantActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("tag","0");
						bundle.putString("merchantName",merchantName);
						bundle.putString("address",Address);
						bundle.putInt("marketFlag", marketFlag);
						bundle.putString("storeId", MerchantId);
						intent.putExtra("tag", bundle);
						startActivityForResult(intent, 1);
					}
				}
		        // The dialog shown on the click is closed after the activities are started; a
		        // parse error shows a server-error toast instead.
		        if (dia!=null) {
					dia.dismiss();
				}
				
			} catch (JSONException e) {
				CommonUtils.showToast(getActivity(), "服务器异常");
			}
			  
			break;
			
			
	   case 3:
                   String data3=(String) msg.obj;
                   JSONObject json3;
			try {
				json3 = new JSONObject(data3);
				String message= json3.getString("message");
				int result=json3.getInt("result");
				if(result==1){
				// The flag is stored before the detail request so that the what 2 step can pass it
				// on to AddMerchantActivity.
				marketFlag=json3.getInt("data");
				dairuzhuDetail(MerchantId);
				}else {
					// A result other than 1 shows the server's message and ends the click chain.
					CommonUtils.showToast(getActivity(), message);
				}
				if (dia!=null) {
					dia.dismiss();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			
		}
	 };
	  
	 };
	 /**
	     * 菊花转动界面
	     * 
	     */
	    private void setDialog2() {
	    	// Each call builds and shows a new spinner dialog and stores it in dia; context must
	    	// be an Activity for the casts in this method.
	    	View view=((Activity)context).getLayoutInflater().inflate(R.layout.av_loading, null);//加载布局文件生成view
			dia=new Dialog(context,R.style.Theme_Light_Dia);
			
			AVLoadingIndicatorView avi=(AVLoadingIndicatorView) view.findViewById(R.id.avi);
			avi.setIndicator(new BallSpinFadeLoaderIndicator());
			avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
			
			
			dia.getWindow().setGravity(Gravity.CENTER);
			dia.setContentView(view);

			Display d= ((Activity)context).getWindowManager().getDefaultDisplay();
			 WindowManager.LayoutParams params = dia.getWindow().getAttributes();  
			 int a = (int) (d.getWidth());
			 // The width is set to the display width so that the dialog spans the whole screen.
			 params.width=a;
			 dia.getWindow().setAttributes(params);
			 dia.show();

		}
		
	 
	 @Override
	 public void onDestroy() {
	 	
	 	super.onDestroy();
	 	// Closes whichever dialog dia last pointed to, so that it does not outlive the fragment.
	 	if (dia!=null) {
	 		dia.dismiss();
			 }
	 	}

	@Override//入驻
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a data row, and position n maps to listitems index n-1; for example,
		// position 3 reads the row at index 2.
		if (position!=0) {
			setDialog2();
			MerchantId=(String) listitems.get(position-1).get("MerchantId");
			marketSaleman();
			
		}
		
	}
	
	/**
	 * This reuses the dialog shown by the click, and the detail reply arrives as what 2.
	 */
	private void dairuzhuDetail(String MerchantId) {
		JSONObject json=new JSONObject();
		try {
			json.put("corpStoreId", MerchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.MERDETAIL_DATA, json, handler, 2,dia,getContext());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the list as it is.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			// Code 1 is the AddMerchantActivity request. Returning with RESULT_OK reloads the
			// list and the count.
			case 1:
				refreshPullRefreshAdapter();
				break;
			
			}
		}
	}
	
	/**
	 * This is the first step of the click chain: it posts the region id, and the reply arrives as
	 * what 3.
	 */
	private void marketSaleman() {
		JSONObject json=new JSONObject();
		try {
			json.put("agRegionId", agRegionId);
			netutils.getInstance().postToDialog(HttpUrlConstant.MARKET, json, handler, 3,dia,getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
