/*
 * Shows recharge records in a pull-to-refresh list and loads further pages on demand. onCreateView
 * builds the list, one shared item list, its adapter and a loading dialog, then hands all three to
 * RechargeRecordMgr. It then asks the manager for page 1, using the region id read from
 * preferences. Pulling down clears the list and requests page 1 again; pulling up requests the
 * next page only while the manager's sum allows it. Both gestures end the refresh indicator after
 * a fixed 500 ms rather than when data arrives.
 */
package com.example.myremainsum;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RechargerecordFragemt extends Fragment {
	View rootView;
	/*
	 * 充值记录列表
	 */
	 private PullToRefreshListView lv;
	 private RechargerecordAdapter adapter;
	 private List<Map<String,Object>> listitems;
	 private Dialog dia;
	 private  SharedPreferences sprefences;
	 private int AgentsId;
	 /**
	  * A 1-based page number, reset to 1 on pull-down and advanced by one on each accepted
	  * pull-up.
	  */
	 private int PageIndex=1;
	 private int pagesize=10;
	 private int uType=2;
	 
	 private RechargeRecordMgr rechargeRecordMgr;

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

				super.onCreate(savedInstanceState);
				rootView=inflater.inflate(R.layout.rechargerecord_main,container,false);
				// Must run before setEmptyView, because it assigns lv.
				findId();
				View emptyView = inflater.inflate(R.layout.empty_view, null);
				lv.setEmptyView(emptyView);
				// Creates the list before the adapter and the manager are built, since both keep
				// this same reference.
				initListItems();

				sprefences = getActivity().getSharedPreferences("address",
							Context.MODE_PRIVATE);
				// Falls back to 0 when no regionId has been stored.
				AgentsId = sprefences.getInt("regionId", 0);
				WindowManager wm =  (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight(); 
				adapter = new RechargerecordAdapter(listitems,getActivity(), width, height);
				
				// Builds and shows dia before the manager is constructed, since the manager
				// receives it.
				setDialog2();

				rechargeRecordMgr = new RechargeRecordMgr(getActivity(),adapter,listitems,dia);
				rechargeRecordMgr.getRechargeRecordData(AgentsId, uType, PageIndex, pagesize, null);
				
				lv.setAdapter(adapter);
				/*
				 * 记录列表上拉加载下拉刷新
				 */
				lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing and notifying first empties the visible list before page 1 is
						// requested again.
						listitems.clear();
						adapter.notifyDataSetChanged();
						PageIndex=1;
						rechargeRecordMgr.getRechargeRecordData(AgentsId, uType, PageIndex, pagesize, null);
						
						lv.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								lv.onRefreshComplete();
							}
						}, 500);
						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Integer division: a sum of 10 or more gives at least 1 and loads the
						// next page, while 0 to 9 gives 0 and shows the all-loaded toast instead.
						if(rechargeRecordMgr.sum/10>0)
						{
							PageIndex++;	
							rechargeRecordMgr.getRechargeRecordData(AgentsId, uType, PageIndex, pagesize, null);
						}else{
							Toast.makeText(getContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
						}
						lv.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								lv.onRefreshComplete();
							}
						}, 500);
						
					}
				});
				
				
				return rootView;		
		}
	
		/*
		 * 根据id找到控件
		 */
		private void findId(){
			 lv=(PullToRefreshListView) rootView.findViewById(R.id.lv);
			 // The proxy (true, false) sets the pull-down header labels; the next one, (false,
			 // true), sets the pull-up footer labels.
			 ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
			 startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示  
			 startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时 
			 startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示 
	
			 ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
			 endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示  
			 endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时 
			 endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示 
		}
		private void initListItems(){
			listitems = new ArrayList<Map<String,Object>>();
		}
		private void setDialog2(){
			final LayoutInflater inflater = getActivity().getLayoutInflater();  
			final View loading = inflater.inflate(R.layout.av_loading, null);  
			dia=new Dialog(getActivity(), R.style.Theme_Light_Dia);
			AVLoadingIndicatorView avi=(AVLoadingIndicatorView)loading.findViewById(R.id.avi);  
			avi.setIndicator(new BallSpinFadeLoaderIndicator());  
			avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
			dia.getWindow().setGravity(Gravity.CENTER);

			dia.setContentView(loading);

			// 设置宽度为屏幕宽度

			Display display = getActivity().getWindowManager().getDefaultDisplay();

			WindowManager.LayoutParams layoutParams = dia.getWindow()

			.getAttributes();

			// Stretches the dialog window to the full display width.
			layoutParams.width = display.getWidth();
			dia.getWindow().setAttributes(layoutParams);
			dia.show();
			
		}
		@Override
		public void onDestroy() {

			super.onDestroy();
			// dia is null only if setDialog2 never ran.
			if (dia != null) {
				dia.dismiss();
			}
		}
}
