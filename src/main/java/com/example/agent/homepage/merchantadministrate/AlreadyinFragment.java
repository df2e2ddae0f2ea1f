/*
 * Shows a pull-to-refresh list of merchants with settled state 5 for the stored region, plus a
 * count line. onCreateView reads the passed location, starts the count request, builds the adapter
 * and the loading dialog, and hands the shared list to AlreadyinMgr, which appends each fetched
 * page. Pull-down and refreshPullRefreshAdapter reset to page 1 and refetch both the list and the
 * count; pull-up asks for the next page only when the last reply held a full page. Tapping a row
 * opens the merchant details screen, and an OK result from it triggers a full refresh.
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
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

/**
 * 已入驻商户
 *
 */
public class AlreadyinFragment extends Fragment implements AdapterView.OnItemClickListener{
	View v;
	public PullToRefreshListView lv;
	public TextView tv_num;
	public AlreadyinAdapter adapter;
	public List<Map<String,Object>> listitems;
	private Context context;
	public Handler mHandle;
	public AlreadyinMgr alreadyinMgr;
	/**
	 * 1-based page number sent to the server; reset to 1 on every full refresh and raised only on
	 * pull-up.
	 */
	private int PageIndex;
	private int pagesize = 10;
	private int SettledState = 5;
	private int AgentsId;
	private View view;
	private Dialog dialog;
	private AVLoadingIndicatorView av;
	/**
	 * Stay 0.0 when no location argument is passed.
	 */
	private double locaLat;
	private double locaLin;
	/**
	 * Starts at 0 and is only updated from the host activity in refreshPullRefreshAdapter.
	 */
	private int distanceSort;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.alreadyin_main, container, false);
		// findid must run first because method() and setEmptyView use lv.
		findid();
		View emptyView = inflater.inflate(R.layout.empty_view, null);
		lv.setEmptyView(emptyView);
		method();
		if (isAdded()) {
			// Needs arguments set on the fragment, since getArguments() is dereferenced directly.
			Location location = getArguments().getParcelable("location");
			if (location != null) {
				locaLat = location.getLatitude();
				locaLin = location.getLongitude();
			}
		}

		PageIndex = 1;
		// context must be set before getYiRuZhuData, which reads preferences through it.
		context = getActivity();
		mHandle = new Handler(getActivity().getMainLooper());
		SharedPreferences preferences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
		AgentsId = preferences.getInt("regionId", 0);
		//已入驻的商户数
		getYiRuZhuData(AgentsId, SettledState);
		listitems = new ArrayList<Map<String,Object>>();
		WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int w = manager.getDefaultDisplay().getWidth();
		int h = manager.getDefaultDisplay().getHeight();
		// The adapter and AlreadyinMgr share this one list instance, so pages appended by the
		// manager appear in the adapter.
		adapter = new AlreadyinAdapter(listitems, getActivity(),w,h);
		//动画框
		setDialog();
		// The dialog was shown by setDialog and is passed in so the manager can dismiss it when
		// the reply arrives; it must exist before this call.
		alreadyinMgr = new AlreadyinMgr(getActivity(), adapter, listitems, dialog);
		//商户列表
		alreadyinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
		//设置adapter
		lv.setAdapter(adapter);
		//下拉刷新，上拉加载更多
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing and notifying first removes the old rows at once, so the page-1 reply
				// is not appended after them.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				alreadyinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
				getYiRuZhuData(AgentsId, SettledState);
				// Ends the refresh indicator after 500 ms, whatever the state of the request.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// sum is the row count of the last reply; with pagesize 10, sum 10 gives quo 1 and
				// loads the next page, while sum 7 gives 0 and shows the all-loaded toast.
				int quo = AlreadyinMgr.sum/10;
				if (quo > 0){
					PageIndex++;
					alreadyinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
				}else {
					Toast.makeText(getActivity(), "已加载所有数据了",Toast.LENGTH_LONG).show();
				}
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				},500);
			}
		});
		return v;
	}

	public void refreshPullRefreshAdapter(){
		if (mHandle != null) {
			// Runs on the main looper so the list and views are changed on the UI thread.
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					listitems.clear();
					// The cast requires the host activity to be Merchantadministrate_Activity; it
					// supplies the sort order used from now on.
					distanceSort = ((Merchantadministrate_Activity)getActivity()).getDistanceSort();
					PageIndex = 1;
					alreadyinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
					getYiRuZhuData(AgentsId,SettledState);
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			});
		}
	}
	private void method() {
		lv.setOnItemClickListener(this);
		// true,false targets the pull-down header labels; the false,true call below targets the
		// pull-up footer.
		ILoadingLayout startLabel = lv.getLoadingLayoutProxy(true, false);// 下拉刷新
		// 下拉
		startLabel.setPullLabel("正在下拉刷新...");
		startLabel.setRefreshingLabel("正在玩命加载中...");
		startLabel.setReleaseLabel("放开以刷新");

		ILoadingLayout endLabel = lv.getLoadingLayoutProxy(false, true);// 上拉加载更多
		endLabel.setPullLabel("正在上拉刷新...");
		endLabel.setRefreshingLabel("正在玩命加载中...");
		endLabel.setReleaseLabel("放开以刷新");
	}

	private void findid() {
		lv = (PullToRefreshListView)v.findViewById(R.id.listView1);
		tv_num = (TextView)v.findViewById(R.id.tv_num);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and the rest are shifted by one, so position 1 maps to listitems
		// index 0.
		if(position != 0){
			String merchantId = (String)listitems.get(position-1).get("MerchantId");
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId",merchantId);
			bundle.putBoolean("tag",false);
			bundle.putInt("SettledState",SettledState);
			Intent intent = new Intent(getActivity(),MerchantdetailsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is matched in onActivityResult to refresh the list.
			startActivityForResult(intent, 1);
		}
	}

	//已入驻的商户数
	public void getYiRuZhuData(int AgentsId, int SettledState) {
		// Sends the same region, category and name filters as the list request, without paging or
		// location, so the count follows the current filter stored in preferences.
		JSONObject jsonObject = new JSONObject();
		SharedPreferences preferences_salesman = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		String provinceId = preferences_salesman.getString("provinceId","");
		String cityId = preferences_salesman.getString("cityId","");
		String regionId = preferences_salesman.getString("regionId","");
		SharedPreferences preferences = context.getSharedPreferences("type", Context.MODE_PRIVATE);
		int storeSort = preferences.getInt("storeSort", 0);
		int storeSortSmall = preferences.getInt("storeSortSmall",0);
		SharedPreferences sharedPreferences_already = context.getSharedPreferences("already", Context.MODE_PRIVATE);
		String storeName = sharedPreferences_already.getString("storeName", "");
		try {
			jsonObject.put("provinceId", provinceId);
			jsonObject.put("cityId", cityId);
			jsonObject.put("areaId", regionId);
			jsonObject.put("settledState", SettledState);
			jsonObject.put("storeSort",storeSort);
			jsonObject.put("storeSortSmall",storeSortSmall);
			jsonObject.put("storeName",storeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is handled by handler below as message 1.
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM,jsonObject,handler,1);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; tv_num changes only when result
	 * is 1, and a missing field or bad JSON is caught and leaves the text as it was.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 1:
					String data = (String)msg.obj;
					if (data != null){
						try {
							JSONObject jsonObject = new JSONObject(data);
							int result = jsonObject.getInt("result");
							if(result == 1){
								String num = jsonObject.getString("data");
								tv_num.setText("目前待入驻商户数:"+num);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};

	private void setDialog(){
		view = getActivity().getLayoutInflater().inflate(R.layout.av_loading,null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView)view.findViewById(R.id.avi);
		BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
		av.setIndicator(indicator);
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		// Makes the dialog as wide as the screen.
		attributes.width = defaultDisplay.getWidth();
		dialog.getWindow().setAttributes(attributes);
		// Shown immediately; the AlreadyinMgr handler dismisses it when the list reply arrives,
		// and onDestroy dismisses it if it is still open.
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so only a successful return from the details screen refreshes
		// the list.
		if (resultCode == -1){
			if (requestCode == 1){
				refreshPullRefreshAdapter();
			}

		}
	}
}
