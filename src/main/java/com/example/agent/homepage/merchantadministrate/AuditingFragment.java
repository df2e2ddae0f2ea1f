/*
 * Shows a paged, pull-to-refresh list of merchants in one settled state (2 by default), along with
 * a count of those awaiting review. setData runs from onCreateView after the views are found. It
 * reads the region id and location, then builds the shared row list, the adapter and the loading
 * dialog, and hands all three to AuditingMgr, which posts the list request and appends parsed rows
 * into that same list. The count is fetched separately by getDaiRuzhuData and shown in tv_num by
 * this fragment's own handler. Pulling down, or a RESULT_OK return from the merchant detail
 * screen, clears the list and reloads page 1; pulling up asks for the next page.
 */
package com.example.agent.homepage.merchantadministrate;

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
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AuditingFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Main-looper handler created in setData; until then refreshPullRefreshAdapter does nothing.
	 */
	public Handler mHand;
	public int AgentsId;
	
	private AVLoadingIndicatorView loadingIndicator;// 加载条
	private Dialog dialog; // 弹出dia
	public int pagesize = 10; // 每页请求的数量
	/**
	 * 1-based page number sent with each list request; reset to 1 on every full reload and
	 * incremented only by a pull-up.
	 */
	public int PageIndex;

	public TextView tv_num;
	private double locaLat,locaLin;
	/**
	 * Sort mode passed to list requests after the first; it stays 0 until
	 * refreshPullRefreshAdapter copies it from the host activity.
	 */
	private int distanceSort;
    private View view;
    /**
     * Settled state sent with both the list and count requests and forwarded to the detail screen.
     */
    public int SettledState = 2;
    

    public AuditinAdapter adapter;// 自定义适配器
	/**
	 * The same list object is held by the adapter and by AuditingMgr, so rows the manager appends
	 * show up after notifyDataSetChanged; it is cleared in place, never replaced.
	 */
	public List<Map<String, Object>> listitems; // 存放网络加载的List集合
	public PullToRefreshListView lv;  //自定义上下拉刷新List组件
	public AuditingMgr auditingMgr;
	public FragmentActivity context;
	View rootView; // Fragment根布局
	/**
	 * 处理子线程传回的消息
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			switch (tag) {
			// Reply to the count request: on result 1 the data field is shown as the pending
			// count, any other result leaves the label unchanged, and a parse failure is only
			// logged.
			case 1:
				String result2 = (String) msg.obj;
				
				if (result2 != null) {
					final JSONObject object;
					try {
						object = new JSONObject(result2);
						int re = object.getInt("result");
						object.getString("message");
						if (re == 1) {
							String str = object.getString("data");
							tv_num.setText("目前待审核商户数:" + str);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			// Failure from the network helper: the loading dialog is closed and the error text
			// carried in msg.obj is shown.
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String error = (String) msg.obj;
				CommonUtils.showToast(getActivity(), error);
				break;
			}
		};
	};  
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			rootView = 	inflater.inflate(R.layout.reset_main, container, false);
			// findid must run first because method and setData use lv.
			findid();
			lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
			method();
			setData();
		return rootView;
	}
	
	private void findid() {
		lv = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
		tv_num = (TextView) rootView.findViewById(R.id.tv_num);

		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");// 刷新时

		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");// 刷新时

	}
	
	@SuppressWarnings("deprecation")
	private void method() {
		lv.setOnItemClickListener(this);
	}
	@SuppressWarnings("static-access")
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
		// Position 0 is skipped and position n opens the merchant at listitems index n-1, so
		// tapping position 3 reads the third row's MerchantId.
		if(position != 0){
			String merchandId = (String) listitems.get(position -1).get("MerchantId");
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", merchandId);
			bundle.putBoolean("tag", false);
			bundle.putInt("SettledState", SettledState);
			Intent intent = new Intent(getActivity(), MerchantdetailsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is matched in onActivityResult to reload the list when the detail
			// screen returns RESULT_OK.
			startActivityForResult(intent, 1);
		}
	}
	//刷新列表数据
		public void refreshPullRefreshAdapter() {
			if (mHand != null) {
				// Runs on the main thread; getActivity is cast to Merchantadministrate_Activity,
				// so this fragment must be hosted by that activity.
				mHand.post(new Runnable() {
					@Override
					public void run() {
						listitems.clear();
						adapter.notifyDataSetChanged();
						distanceSort = ((Merchantadministrate_Activity)getActivity()).getDistanceSort();
						PageIndex = 1;
						auditingMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
						getDaiRuzhuData(AgentsId,SettledState);
						// Unlike the pull-down path, the refresh indicator is closed at once
						// instead of after 500 ms.
						lv.onRefreshComplete();
					}
				});
			}
		}
	
		
	  /**
	   * 获取待审核商户数
	 * @param SettledState
	 */
		public void getDaiRuzhuData(int agentregionId,int SettledState) {
			// Builds the count request from the same filters AuditingMgr uses: category ids from
			// the type preferences (0 when unset) and the store name from audi (empty when unset).
			// The reply goes to this fragment's handler with what 1. It reads preferences through
			// context, which setData assigns.
			int SalamanId = Merchantadministrate_Activity.SalamanId; // 业务员ID
			SharedPreferences saveTime = context.getSharedPreferences("time", Context.MODE_PRIVATE);
			String start_date = saveTime.getString("start_date", null);
			String end_date = saveTime.getString("end_date", null);
			SharedPreferences saveType = context.getSharedPreferences("type", Context.MODE_PRIVATE);
			int storeSort = saveType.getInt("storeSort", 0);
			int storeSortSmall = saveType.getInt("storeSortSmall", 0);
			SharedPreferences saveStoreName = context.getSharedPreferences("audi", Context.MODE_PRIVATE);
			String storeName = saveStoreName.getString("storeName", "");
			JSONObject object = new JSONObject();
			try {
				object.put("agentRegionId", agentregionId);
				object.put("settledState", SettledState);
				object.put("salemanId", SalamanId);
				object.put("storeSort", storeSort);
				object.put("storeSortSmall", storeSortSmall);
				object.put("storeName", storeName);
				// lessTime and overTime are added only as a pair, keyed on end_date alone, so
				// start_date may still be null here.
				if (end_date != null) {
					object.put("lessTime", end_date);
					object.put("overTime", start_date);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM,object,handler, 1);
		}
	
	
		/**
		 * Creates and shows the full-width loading dialog that AuditingMgr closes when the list
		 * reply arrives.
		 */
		private void setDialog() {
			view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
			dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
			loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
			loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
			loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
			dialog.setContentView(view);

			// 设置dialog宽度为屏幕宽度
			Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth(); // 宽度设置
			dialog.getWindow().setAttributes(p);
			dialog.show();
		}
		
		public void setData(){
			if (isAdded()) {
				Location address = getArguments().getParcelable("location");
				if (address !=null) {
					locaLat = address.getLatitude();// 纬度
					locaLin = address.getLongitude();// 经度
				}
			}
			PageIndex = 1;
			// context and mHand are set before getDaiRuzhuData, which reads preferences through
			// context.
			context = getActivity();
			mHand = new Handler(getActivity().getMainLooper());
			SharedPreferences agent = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
			// Region 0 is sent when no region has been stored.
			AgentsId = agent.getInt("regionId", 0);  //获取选择地区
			getDaiRuzhuData(AgentsId,SettledState);
			// The dialog must exist before AuditingMgr is built, since the manager keeps and
			// dismisses this instance.
			setDialog();
			listitems = new ArrayList<Map<String, Object>>();
			WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			int wscreen = manager.getDefaultDisplay().getWidth();
			int hscreen = manager.getDefaultDisplay().getHeight();
			adapter = new AuditinAdapter(listitems, getActivity(), wscreen, hscreen);
			auditingMgr = new AuditingMgr(getActivity(),adapter, listitems,dialog);
			// The first page is requested with distance sort 0 regardless of the distanceSort
			// field.
			auditingMgr.getRuZhuData(AgentsId, SettledState,PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, 0,null);
			lv.setAdapter(adapter);
			lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					listitems.clear();
					adapter.notifyDataSetChanged();
					// Page 1 and the count are both requested again; the indicator closes after
					// 500 ms whether or not the replies have arrived.
					PageIndex = 1;
					auditingMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort,null);
					getDaiRuzhuData(AgentsId,SettledState);
					lv.postDelayed(new Runnable() {
						public void run() {
							lv.onRefreshComplete();
						}
					}, 500);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// AuditingMgr.sum is the row count of the last list reply, shared statically;
					// with pagesize 10, a reply of 10 rows gives 10/10 = 1 and loads the next
					// page, while 7 rows gives 0 and shows the all-loaded toast.
					if (AuditingMgr.sum/10 > 0) {
						PageIndex += 1;
						auditingMgr.getRuZhuData(AgentsId,SettledState,PageIndex, pagesize,Merchantadministrate_Activity.SalamanId, locaLat, locaLin,distanceSort, null);
					} else {
						Toast.makeText(getActivity(), "已加载所有数据了", 1).show();
					}
					lv.postDelayed(new Runnable() {
						public void run() {
							lv.onRefreshComplete();
						}
					}, 500);

				}
			});
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Closes the loading dialog if one was created, so it does not outlive the fragment.
			if(dialog!=null){
				dialog.dismiss();	
			}
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a successful return from the screen started with request code 1 triggers a
			// reload.
			if(resultCode == getActivity().RESULT_OK && requestCode == 1){
				refreshPullRefreshAdapter();
			}
		}
}
