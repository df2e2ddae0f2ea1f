/*
 * Shows one of four paged lists, picked by the launching intent's "k" extra, and fetches each page
 * through OneLineUpDownMgr into listitemUp, the list that backs GainssystemAdapter. Pulling down
 * clears the shown rows, resets PageIndex to 1 and requests again. Pulling up asks for the next
 * page only while lineUpDownMgr.sum signals a full page. The manager and its loading dialog exist
 * only after a moment when the network was up. Each pull ends its indicator on a fixed timer, not
 * when the response arrives.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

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

public class OneLineDownFragment extends Fragment {
	private List<Map<String, Object>> listitems;// 全部数据
	private List<Map<String, Object>> listitemUp;// 列表显示的数据
	private AVLoadingIndicatorView av;
	private Dialog dialog;
	private GainssystemAdapter adapter;
	private OneLineUpDownMgr lineUpDownMgr;
	/**
	 * Page counter shared by both pull handlers: pull-down sets it back to 1 and pull-up adds one
	 * per extra page.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;
	private int k; // 判断是哪个板块的
	private int AgentsId; // 区域id
	private int agentTypeId=1;//代理商类型
	private int typeId=2;
	private int profitType = 1;
	PullToRefreshListView gvw;
	private View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_linedown, container, false);
		gvw = (PullToRefreshListView) view.findViewById(R.id.listView1);
		View emptyView = inflater.inflate(R.layout.empty_view, container, false);
		gvw.setEmptyView(emptyView);
		// 下拉刷新的标签内容
		ILoadingLayout proxy = gvw.getLoadingLayoutProxy(true,
				false);
		proxy.setPullLabel("正在下拉刷新...");
		proxy.setRefreshingLabel("正在玩命加载中...");
		proxy.setReleaseLabel("放开以刷新");
		// 上拉加载的标签内容
		ILoadingLayout proxy2 = gvw.getLoadingLayoutProxy(false,
				true);
		proxy2.setPullLabel("正在上拉刷新...");
		proxy2.setRefreshingLabel("正在玩命加载中...");
		proxy2.setReleaseLabel("放开以刷新");
		// Defaults to 0 when the intent has no "k"; any value outside 1 to 4 matches no branch
		// below, so no request is sent and only the empty view shows.
		k = getActivity().getIntent().getIntExtra("k", 0);
		// Region id read from the "address" preferences, 0 if never stored, and sent unchanged
		// with every request.
		AgentsId = getActivity().getSharedPreferences("address", 0).getInt(
				"regionId", 0);
		listitems = new ArrayList<>();
		listitemUp = new ArrayList<>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The adapter is given listitemUp, not listitems, so only rows the manager puts in
		// listitemUp become visible.
		adapter = new GainssystemAdapter(listitemUp, getActivity(), width,
				height);
		boolean checkNetworkInfo = CommonUtils.checkNetworkInfo(getActivity());
		// The loading dialog and the manager are created when the network is up at creation
		// time, or otherwise on the first refresh made while online.
		if (checkNetworkInfo) {
			setDialog();
			lineUpDownMgr = new OneLineUpDownMgr(getActivity(), adapter,
					listitems, listitemUp, dialog);
			if (k == 1) {
				lineUpDownMgr.getMaiDanFenRunData(AgentsId,typeId, PageIndex,
						pagesize, null);
			} else if (k == 2) {
				lineUpDownMgr.getHuiYuanShouYiData(AgentsId,3, profitType, PageIndex,
						pagesize, null);
			} else if (k == 3) {
				
				lineUpDownMgr.getYiJiAgentsData(AgentsId,agentTypeId,4,PageIndex, pagesize, null);
			}else if (k==4) {
				lineUpDownMgr.getShoping(AgentsId,9,PageIndex, pagesize, null);
			}
		} else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
		gvw.setAdapter(adapter);
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CommonUtils.checkNetworkInfo(getActivity())) {
					listitemUp.clear();
					adapter.notifyDataSetChanged();
					PageIndex = 1;
					// Still null here when the network was down during onCreateView; the first
					// online pull-down builds the dialog and manager, then requests page 1.
					if (lineUpDownMgr == null) {
						setDialog();
						lineUpDownMgr = new OneLineUpDownMgr(getActivity(), adapter,
								listitems, listitemUp, dialog);
					}
					if (k == 1) {
						lineUpDownMgr.getMaiDanFenRunData(AgentsId,typeId, PageIndex,
								pagesize, null);
					} else if (k == 2) {
						lineUpDownMgr.getHuiYuanShouYiData(AgentsId,3, profitType,
								PageIndex, pagesize, null);
					} else if (k == 3) {
						
						lineUpDownMgr.getYiJiAgentsData(AgentsId,agentTypeId,4,PageIndex,pagesize, null);
					} else if (k==4) {
						lineUpDownMgr.getShoping(AgentsId,9,PageIndex, pagesize, null);
					}
				} else {
					CommonUtils.showToast(getActivity(), "网络连接异常，请稍后再试.");
				}
				// 延时结束刷新状态
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);

			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (CommonUtils.checkNetworkInfo(getActivity())) {
					// A pull-up before any manager exists falls back to the pull-down path, which
					// creates the manager and loads page 1 instead of skipping ahead.
					if (lineUpDownMgr == null) {
						onPullDownToRefresh(refreshView);
						return;
					}
					// 如果还有下一页数据
					if (lineUpDownMgr.sum / pagesize > 0) {
						PageIndex++;
						// 获取用户数据
						if (k == 1) {
							lineUpDownMgr.getMaiDanFenRunData(AgentsId,typeId,
									PageIndex, pagesize, null);
						} else if (k == 2) {
							lineUpDownMgr.getHuiYuanShouYiData(AgentsId,3,profitType,
									PageIndex, pagesize, null);
						} else if (k == 3) {
							
							lineUpDownMgr.getYiJiAgentsData(AgentsId,agentTypeId,4,PageIndex,
									pagesize, null);
						}else if (k==4) {
							lineUpDownMgr.getShoping(AgentsId,9,PageIndex, pagesize, null);
						}
					} else {
						CommonUtils.showToast(getActivity(), "已加载所有数据了");
					}

				} else {
					CommonUtils.showToast(getActivity(), "网络连接异常，请稍后再试");

				}
				// 延时结束刷新状态
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);
			}
		});
		return view;
	}

	// 加载动画
	private void setDialog() {
		// Builds a new centered Dialog around the av_loading layout and shows it at once; each
		// call replaces the dialog field, so it must run before the manager is built with that
		// dialog.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.av_loading, null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Stretches the dialog window to the full display width so the spinner layout is not
		// squeezed.
		p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog stays null when no request was ever started; dismissing it here keeps a
		// showing spinner from outliving the fragment.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
