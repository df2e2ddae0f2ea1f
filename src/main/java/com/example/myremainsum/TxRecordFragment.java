/*
 * Lists withdrawal records in a pull-to-refresh list, one page of pagesize items at a time.
 * onCreateView reads regionId from the "address" preferences and builds a TxRecordAdapter in
 * withdrawal mode (tag 1) over a list it shares with TxRecordMgr. It then asks the manager for
 * page 1. Pulling down clears the list and reloads page 1, and pulling up requests the next page.
 * The loading dialog is shown before the first request and handed to the manager, and onDestroy
 * dismisses it.
 */
package com.example.myremainsum;

import android.app.Dialog;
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

public class TxRecordFragment extends Fragment{
	private List<Map<String, Object>> listitems;
	private TxRecordAdapter adapter;
	private PullToRefreshListView lv;
	/**
	 * Starts at 1, is reset to 1 on pull-down and goes up by one on each pull-up load.
	 */
	private int PageIndex=1;
	private int pagesize=10;
	private int regionId;
	private TxRecordMgr txRecordMgr;
	private Dialog dia;
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.tixianrecord_main,
				container, false);
		findId();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		// 占位
		placeholder();
		SharedPreferences sp02=getActivity().getSharedPreferences("address", 0);
		// Defaults to 0 when nothing has been stored.
		regionId=sp02.getInt("regionId", 0);
		listitems=new ArrayList<Map<String,Object>>();
		adapter=new TxRecordAdapter(listitems, getActivity(), 1);
		setDialog2();
		txRecordMgr = new TxRecordMgr(getActivity(), adapter, listitems, dia);
		txRecordMgr.getTxRecordData(regionId, PageIndex, pagesize, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Emptying the shared list and notifying at once keeps the list from drawing rows
				// the adapter no longer has.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex=1;
				txRecordMgr.getTxRecordData(regionId, PageIndex, pagesize, null);
				// The refresh indicator closes after a fixed 500 ms, not when the request
				// finishes.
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
				// Integer division: with pagesize 10, a sum of 10 gives 1 and loads the next page,
				// while 9 gives 0 and shows the all-loaded toast.
				if (txRecordMgr.sum / pagesize > 0) {
					PageIndex++;
					txRecordMgr.getTxRecordData(regionId, PageIndex, pagesize, null);
				} else {
					Toast.makeText(getContext(), "已加载所有数据了",Toast.LENGTH_LONG).show();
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
	// 占位
	private void placeholder() {
	}
	private void findId() {
		lv = (PullToRefreshListView) rootView.findViewById(R.id.lv_tx_record);
		// (true, false) returns the header labels for pulling down; (false, true) below returns
		// the footer labels for pulling up.
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}
	// 加载进度框样式
	private void setDialog2() {
		LayoutInflater factory = getActivity().getLayoutInflater();
		final View view = factory.inflate(R.layout.av_loading, null);
		// The dialog spans the full display width and is shown as soon as it is built, so it is
		// visible while the first page loads.
		dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth());
		dia.getWindow().setAttributes(p); // 设置生效
		dia.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity window it was attached to.
		if(dia!=null){
			dia.dismiss();
		}
	}
}
