/*
 * Shows a paged, pull-to-refresh list of red-package records for the logged-in salesman, always
 * asking for bonus state 2, and opens a detail screen for the record that is tapped. setAdapter
 * builds the list and adapter and starts the first load through SalemanBridgedingMgr. The manager
 * gets the same listitems list and adapter the fragment uses, so clearing listitems here and
 * notifying the adapter empties what the manager later fills. Pull-down, the hosting activity and
 * a returning detail screen all reload from page 1 with the merchant name saved under "SalePul".
 * Pull-up asks for the next page.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.app.Dialog;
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

public class SalemanPutinFragment extends Fragment{;
	private PullToRefreshListView listView;
	private List<Map<String,Object>> listitems;
	/**
	 * Static, so every instance of this fragment shares one adapter; onDestroy sets it back to
	 * null.
	 */
	static Drainage_Adapter adapter;
	private SalemanBridgedingMgr bridgedingMgr;
	/**
	 * Sent as the state filter on every request this fragment makes.
	 */
	private int BonusState=2;
	/**
	 * One-based page counter; each full reload sets it back to 1 and each accepted pull-up adds 1.
	 */
	private int PageIndex=1;
    private int pagesize=10;
    private int SalamanId;
	private FragmentActivity context;
	private SharedPreferences sp;
	private String MerchantPYName;
	/**
	 * Static slot for the latest dialog from setDialog2; each new SalemanBridgedingMgr is handed
	 * whatever dialog is stored here at that moment.
	 */
	private static Dialog loadingDialog;// 自定义
	public Handler mHandle;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.putin_main, container,false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
		View emptyView=inflater.inflate(R.layout.empty_view, null);
		listView.setEmptyView(emptyView);
		// 下拉刷新
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		// 上拉加载更多
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
		context=getActivity();
		// Bound to the main looper so refreshPullRefreshAdapter can post list changes to the UI
		// thread from any caller.
		mHandle = new Handler(getActivity().getMainLooper());
        SharedPreferences preferences = getActivity().getSharedPreferences("loginSaleman", 0);
        // Falls back to 0 when no salesman id has been saved.
        SalamanId = preferences.getInt("SalamanId", 0);
		setAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Position 0 is never treated as a record, so screen position p reads listitems
				// index p-1; for example, tapping position 3 reads the map at index 2.
				if(position!=0){
					int state=(Integer) listitems.get(position-1).get("BonusState");
					int BonusId=(Integer) listitems.get(position-1).get("BonusId");
					String ImgURL=(String) listitems.get(position-1).get("ImgURL");
					String BounsName=(String) listitems.get(position-1).get("BounsName");
		            Double Account=(Double) listitems.get(position-1).get("Account");
		            int putNum=(Integer) listitems.get(position-1).get("putNum");
		            int ReceiveNum=(Integer) listitems.get(position-1).get("ReceiveNum");
		            int UsingNum=(Integer) listitems.get(position-1).get("UsingNum");
		            String BonusTypeId = String.valueOf(listitems.get(position-1).get("BonusTypeId"));
					if(CommonUtils.checkNetworkInfo(getActivity())){
						Intent i = new Intent(getActivity(),SalemanRedpackDetailActivity.class);
						Bundle bundle = new Bundle(); 
						bundle.putInt("state",state);
						bundle.putInt("BonusId", BonusId);
						bundle.putString("ImgURL",ImgURL);
						bundle.putString("BounsName",BounsName);
						bundle.putDouble("Account", Account);
						bundle.putInt("putNum", putNum);
						bundle.putInt("ReceiveNum",ReceiveNum);
						bundle.putInt("UsingNum", UsingNum);
						bundle.putString("BonusTypeId", BonusTypeId);
						i.putExtras(bundle);
						// Request code 8 is what onActivityResult checks to reload the list after
						// the detail screen returns.
						startActivityForResult(i, 8);
						// Sets a static flag on OffShelfActivity to 4 once the detail screen has
						// been launched.
						OffShelfActivity.offshelf=4;
					}else{
						CommonUtils.showToast(context,	"网络连接异常，请检查网络");
					}
				}
				}
		});


		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(CommonUtils.checkNetworkInfo(getActivity())){
            		sp=getActivity().getSharedPreferences("SalePul", 0);
    		    	MerchantPYName=sp.getString("MerchantPYName", null);
					// Clears the list and notifies the adapter first, so rows from the old page
					// are gone before page 1 is requested.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex=1;
					// The manager is created here only when setAdapter found no network and
					// skipped creating it.
					if(bridgedingMgr==null){
						setDialog2();
						bridgedingMgr=new SalemanBridgedingMgr(context,adapter,listitems,loadingDialog);
					}
					bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName,null);
				}else{
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}
				// Closes the refresh indicator after 500 ms, whether or not the request has
				// finished.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();// 下拉刷新完毕
					}
				}, 500);
			}
			
			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no manager yet, a pull-up is handled as a full pull-down reload, which
				// creates the manager and loads page 1.
				if(bridgedingMgr==null){
					onPullDownToRefresh(refreshView);
					return;
				}
				if(CommonUtils.checkNetworkInfo(getActivity())){
            		sp=getActivity().getSharedPreferences("SalePul", 0);
    		    	MerchantPYName=sp.getString("MerchantPYName", null);
					// Divides the manager's sum by a literal 10. For example, a sum of 25 gives 2,
					// so the next page is requested, while a sum of 9 gives 0 and only the toast
					// is shown.
					int totalpage=bridgedingMgr.sum/10;
					if(totalpage>0){
					           PageIndex++;
					           bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName,null);
					}else{
						Toast.makeText(getActivity(), "已加载所有数据了",	Toast.LENGTH_LONG).show();
					}
				
				}else{
					CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
				}
				
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();// 上拉加载完毕
					}
				}, 500);
			}
		});

		return view;
	}

	
	private void setAdapter(){
		// Builds a new empty list that the adapter and the manager share.
		listitems=new ArrayList<Map<String,Object>>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		adapter=new Drainage_Adapter(getActivity(), listitems,height,width);
		if(CommonUtils.checkNetworkInfo(getActivity())){
			setDialog2();
			bridgedingMgr=new SalemanBridgedingMgr(getActivity(),adapter,listitems,loadingDialog);
			// The first load is always unfiltered: a null merchant name at page 1.
			bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, null, null);
		}else{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Called by the hosting activity on a tab switch and after a search or create screen returns,
	 * and by onActivityResult here. Each call replaces the manager with a new one that has a new
	 * loading dialog. When mHandle is still null, the call does nothing, even with a network.
	 */
	public void refreshPullRefreshAdapter(final String MerchantPYName) {
		if(CommonUtils.checkNetworkInfo(getActivity())){
			if (mHandle != null) {
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						listitems.clear();
						setDialog2();
						PageIndex=1;
						bridgedingMgr=new SalemanBridgedingMgr(context,adapter,listitems,loadingDialog);
						bridgedingMgr.getDaiShenHeData(SalamanId, BonusState, PageIndex, pagesize, MerchantPYName, null);
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();// 下拉刷新完毕
					}
				});
			}
		}else{
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}	
	/**
	 * Inflates the spinner layout into a dialog that is centered and as wide as the display. It
	 * shows the dialog right away and keeps it in the static loadingDialog.
	 */
	private void setDialog2() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.av_loading, null);// 获取自定义布局
		loadingDialog=new Dialog(context,R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) layout.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.setContentView(layout);
		Display display = context.getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		params.width = display.getWidth();
		loadingDialog.getWindow().setAttributes(params);
		loadingDialog.show();
	}	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 8 reloads the list, using the merchant name currently
		// stored under "SalePul".
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 8:
    			String promotionname = context.getSharedPreferences("SalePul", 0).getString("MerchantPYName", null);
    			refreshPullRefreshAdapter(promotionname);
    			break;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog and drops both static references, so nothing from this fragment
		// outlives its destruction.
		if (loadingDialog !=null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		adapter = null;
	}

}
