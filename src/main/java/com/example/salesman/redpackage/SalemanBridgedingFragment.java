/*
 * Shows a salesman's red packets in a pull-to-refresh list, fetched ten per page through
 * SalemanBridgedingMgr. The fragment and the manager share one row list and one adapter: the
 * manager appends parsed rows and notifies the adapter, and the fragment clears the list and
 * resets PageIndex before a fresh first page. The merchant filter is read from the "SaleBri"
 * preferences on each pull and after the detail screen returns. Tapping a row copies its map
 * fields into a bundle for SalemanRedpackDetailActivity, and an OK result from that screen
 * triggers a full reload.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalemanBridgedingFragment extends Fragment {
	
	private PullToRefreshListView gvw;
	/**
	 * Rows filled by SalemanBridgedingMgr; the same list object is handed to the adapter and to
	 * each manager, so reloads clear it in place.
	 */
	private List<Map<String,Object>> listitems;		//数据
	/**
	 * Static, so it outlives a single fragment instance until onDestroy sets it to null.
	 */
	static Drainage_Adapter adapter;				//适配器

    private int SalamanId;							//业务员id
    private int AgentsId;							//代理商id

	/**
	 * 1-based page number sent to the server; reset to 1 on every full reload and raised only by a
	 * pull-up.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;
	public Handler mHandle;

	private SharedPreferences sppp;				//配置文件
	private String MerchantPYName;				//根据商户名或拼音码筛选
	private FragmentActivity context;
	private SalemanBridgedingMgr bridgedingMgr;	//业务调度

	private int BonusState = 0;			//领取状态

	/**
	 * Loading dialog currently in use; each setDialog2 call replaces it, and a manager keeps
	 * whichever dialog existed when it was built.
	 */
	private static Dialog dia;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bridgeding_main, container, false);
        // 列表
		gvw = (PullToRefreshListView) v.findViewById(R.id.listView1);
		View emptyView = inflater.inflate(R.layout.empty_view,null);
		gvw.setEmptyView(emptyView);
        // 设置上拉下拉 显示标签
		ILoadingLayout startLabels = gvw
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = gvw.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示

		context = getActivity();
		// Handler on the main looper, used by refreshPullRefreshAdapter so list and dialog changes
		// run on the UI thread whatever thread calls it.
		mHandle = new Handler(getActivity().getMainLooper());
		SharedPreferences spp = getActivity().getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		// 0 is the fallback when no salesman id has been stored.
		SalamanId = spp.getInt("SalamanId", 0);			//获取业务员id

		SharedPreferences sharedP = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		AgentsId = sharedP.getInt("AgentsId", 0);		//获取代理商id

		PageIndex = 1;
		// Must come after the ids are read, because setAdapter starts the first request with
		// SalamanId.
		setAdapter();
		// 列表上拉下拉
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新...

				if (CommonUtils.checkNetworkInfo(getActivity())) {
					sppp = getActivity().getSharedPreferences("SaleBri", Activity.MODE_PRIVATE);
					MerchantPYName = sppp.getString("MerchantPYName", null);
					// Clearing first means the page-1 reply is appended to an empty list rather
					// than after the old rows.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex = 1;
					// The manager is missing when setAdapter found no network, so the first pull
					// that finds a network builds it together with a loading dialog.
					if (bridgedingMgr == null) {
						setDialog2();
						bridgedingMgr = new SalemanBridgedingMgr(context, adapter, listitems,dia);
					}
					bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize,
							MerchantPYName, null);

				} else {
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}
				// Runs whether or not a request was sent, so the header closes after 500 ms even
				// with no network.
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 延迟0.5秒刷新完成，若是立即刷新完成，则看不到头部的刷新状态
						gvw.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without a manager no page has been requested yet, so a pull-up is treated as a
				// full reload.
				if (bridgedingMgr == null) {
					onPullDownToRefresh(refreshView);
					return;
				}
				if (CommonUtils.checkNetworkInfo(getActivity())) {
					sppp = getActivity().getSharedPreferences("SaleBri", Activity.MODE_PRIVATE);
					MerchantPYName = sppp.getString("MerchantPYName", null);
					// sum is the row count of the last reply; with pages of 10, a full page (sum
					// 10, 10/10 = 1) requests the next page, while a short one (sum 7, 7/10 = 0)
					// shows that everything is loaded.
					if(bridgedingMgr.sum/10>0){
						PageIndex++;
						bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize,MerchantPYName, null);
					}else{
						Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
					}
				} else {
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}
				// ListView上拉刷新
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);
			}
		});
        // Gvw监听
		gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The list view numbers its rows one above the listitems indices, so position 0 is
				// skipped and position-1 picks the data row.
				if(position!=0){
					// Keys and casts must match the map built in
					// SalemanBridgedingMgr.handleMessage, including the spelling "BounsName"; a
					// missing key would make an int unboxing throw.
					int state = (int) listitems.get(position-1).get("BonusState");	//领取状态
					int bonusId = (int) listitems.get(position-1).get("BonusId");	//红包id
					String imgUrl = (String) listitems.get(position-1).get("ImgURL");		//图片
					String BonusName = (String) listitems.get(position-1).get("BounsName");	//红包名
					Double Account = (Double) listitems.get(position-1).get("Account");			//红包金额
					int PutNum = (int) listitems.get(position-1).get("putNum");		//投放数量
					int ReceiveNum = (int) listitems.get(position-1).get("ReceiveNum");		//领取数量
					int UsingNum = (int) listitems.get(position-1).get("UsingNum");				//使用数量
					// The manager stores this as an int, so it is turned into text here for
					// putString.
					String BonusTypeId = String.valueOf(listitems.get(position-1).get("BonusTypeId"));
					int setUserType = (int) listitems.get(position-1).get("setUserType");

					if (CommonUtils.checkNetworkInfo(getActivity())) {
						Intent intent = new Intent(getActivity(), SalemanRedpackDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", state);
						bundle.putInt("BonusId", bonusId);
						bundle.putString("ImgURL", imgUrl);
						bundle.putString("BounsName", BonusName);
						bundle.putDouble("Account", Account);
						bundle.putInt("putNum", PutNum);
						bundle.putInt("ReceiveNum", ReceiveNum);
						bundle.putInt("UsingNum", UsingNum);
						bundle.putInt("AgentsId", AgentsId);
						bundle.putInt("SalamanId", SalamanId);
						bundle.putString("BonusTypeId", BonusTypeId);
						bundle.putInt("setUserType", setUserType);
						intent.putExtras(bundle);
						// Request code 8 is the value onActivityResult checks before reloading.
						startActivityForResult(intent, 8);

					} else {
						CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
					}
				}
			}
		});
		return v;
	}
	/*适配器*/
	private void setAdapter() {

		// Creates the shared row list and the screen-sized adapter and, when online, the first
		// manager and the page-1 request with no merchant filter.
		listitems = new ArrayList<Map<String, Object>>();

		//获取窗口信息
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int disWidth = wm.getDefaultDisplay().getWidth();
		int disHeight = wm.getDefaultDisplay().getHeight();

		adapter = new Drainage_Adapter(getActivity(), listitems,disHeight,disWidth);
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			setDialog2();
			bridgedingMgr = new SalemanBridgedingMgr(getActivity(), adapter, listitems,dia);
			bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize,
					null, null);			//获取红包数据

		} else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
		// The adapter is attached even offline, so the empty view shows until a pull succeeds.
		gvw.setAdapter(adapter);

	}
	//刷新数据
	public void refreshPullRefreshAdapter(final String MerchantPYName) {
		// Reloads page 1 with the given filter; the new manager replaces the old one, so sum is 0
		// again until the reply arrives, and a pull-up in the meantime reports that all data is
		// loaded.
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			// If onCreateView has not run, mHandle is null and the reload is skipped without a
			// message.
			if(mHandle!=null){
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						listitems.clear();
						setDialog2();
						PageIndex = 1;
						bridgedingMgr = new SalemanBridgedingMgr(context, adapter, listitems,dia);
						bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize,MerchantPYName, null);
						adapter.notifyDataSetChanged();
						gvw.onRefreshComplete();
					}
				});
			}
		}
		else{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*进入加载框*/
	private void setDialog2() {
		// Builds and shows a new full-width loading dialog and stores it in the static dia; a
		// manager dismisses it when it handles a reply with code 1.
		View view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);

		Display d = context.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dia.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Only the width is set to the screen's; the height keeps the dialog's own value.
		p.width = d.getWidth(); // 宽度设置为屏幕
		dia.getWindow().setAttributes(p); // 设置生效
		dia.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the detail screen opened by a row click reloads, using the filter
		// currently stored in "SaleBri".
		if (resultCode == Activity.RESULT_OK && requestCode == 8) {
			SharedPreferences spp = context.getSharedPreferences("SaleBri", Activity.MODE_PRIVATE);
			String MerchantPYNames = spp.getString("MerchantPYName", null);
			refreshPullRefreshAdapter(MerchantPYNames);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing and clearing dia and adapter drops the static references this class holds
		// once the fragment is destroyed.
		if (dia != null) {
			dia.dismiss();
			dia = null;
		}
		adapter = null;
	}

}
