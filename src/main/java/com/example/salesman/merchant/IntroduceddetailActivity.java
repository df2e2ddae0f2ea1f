/*
 * Shows the detail of one published bonus. onCreate reads the bonus id, name, value, state and
 * three counts from the launching Intent's extras and writes them into the header views. It then
 * has an IntroducedRedDetailMgr load rows for the grid. The manager is given the same listitems
 * list and adapter that the grid uses, and the activity's PageIndex and pagesize choose which page
 * it requests. Pulling down clears the list and asks for page 1 again; pulling up asks for the
 * next page while the manager's sum allows it.
 */
package com.example.salesman.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntroduceddetailActivity extends MyBaseActivity {
	PullToRefreshGridView gvw;
	private List<Map<String, Object>> listitems;
	IntroduceddetailAdapter adapter;
	private TextView tv_name, tv_money, tv_num1, tv_num2, tv_num3, tv_state,	text1, text2;
	private int bonusId;
	private String BounsName;
	private Double Account;
	private int BonusState;
	private int putNum;
	private int ReceiveNum;
	private int UsingNum;
	/**
	 * PageIndex is the page number sent to the manager; pull-down resets it to 1 and pull-up
	 * increments it.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;
	private IntroducedRedDetailMgr introducedRedDetailMgr;
	//引用标题
		private void titleView() {
			View title_layout = findViewById(R.id.title_layout);
			text1 = (TextView) title_layout.findViewById(R.id.title_name);
			text2 = (TextView) title_layout.findViewById(R.id.title_name2);
			text1.setText("投放详情");//标题名字
			text2.setVisibility(View.GONE);
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduceddetail_main);
		// findid must run before the extras are shown below, because it binds tv_name and the
		// other views they are written into.
		findid();
		//设置标题栏
		titleView();

		method();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching Intent must carry these extras; a missing int or double extra reads as 0,
		// and a missing BounsName reads as null.
		bonusId = bundle.getInt("BonusId");
		BounsName = bundle.getString("BounsName");
		Account = bundle.getDouble("Account");
		BonusState = bundle.getInt("BonusState");
		putNum = bundle.getInt("putNum");
		ReceiveNum = bundle.getInt("ReceiveNum");
		UsingNum = bundle.getInt("UsingNum");

		tv_name.setText(BounsName);
		tv_money.setText("价值" + Account + "元");
		tv_num1.setText(putNum + "");
		tv_num2.setText(ReceiveNum + "");
		tv_num3.setText(UsingNum + "");
		// Maps the state code to its label; a code outside 0 to 7 leaves tv_state with whatever
		// text the layout gives it.
		if (BonusState == 0) {
			tv_state.setText("待审核");
		} else if (BonusState == 2) {
			tv_state.setText("投放中");
		} else if (BonusState == 5) {
			tv_state.setText("已过期");
		} else if (BonusState == 1) {
			tv_state.setText("待上架");
		} else if (BonusState == 3) {
			tv_state.setText("强制下架");
		} else if (BonusState == 6) {
			tv_state.setText("申请下架中");
		} else if (BonusState == 7) {
			tv_state.setText("待下架");
		} else if (BonusState == 4) {
			tv_state.setText("审核未通过");
		}
		listitems = new ArrayList<Map<String, Object>>();
		adapter = new IntroduceddetailAdapter(listitems, IntroduceddetailActivity.this);
		// The manager receives the same list and adapter that the grid shows, so its requests work
		// against the displayed rows.
		introducedRedDetailMgr = new IntroducedRedDetailMgr(IntroduceddetailActivity.this,adapter,listitems);
		introducedRedDetailMgr.getPublishRedData(bonusId, PageIndex, pagesize, null);
		gvw.setAdapter(adapter);
		// 设置上拉、下拉刷新监听事件
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				// Clearing and notifying before the reload removes the old rows at once, and
				// PageIndex goes back to 1 so the manager restarts from the first page.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				introducedRedDetailMgr.getPublishRedData(bonusId, PageIndex, pagesize, null);
				// The refresh indicator closes after a fixed 500 ms, not when the request answers.
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Integer division: with pagesize 10, a sum of 9 gives 0 and shows the all-loaded
				// toast, while a sum of 25 gives 2 and requests the next page.
				if (introducedRedDetailMgr.sum / pagesize > 0) {
					PageIndex++;
					introducedRedDetailMgr.getPublishRedData(bonusId, PageIndex, pagesize, null);
				} else {
					Toast.makeText(getApplication(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				gvw.postDelayed(new Runnable() {
					@Override
					public void run() {
						gvw.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	private void findid() {
		gvw = (PullToRefreshGridView) findViewById(R.id.listView1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_num1 = (TextView) findViewById(R.id.tv_num1);
		tv_num2 = (TextView) findViewById(R.id.tv_num2);
		tv_num3 = (TextView) findViewById(R.id.tv_num3);
		tv_state = (TextView) findViewById(R.id.tv_state);
		// getLoadingLayoutProxy(true, false) returns the top (pull-down) labels; the (false, true)
		// call further down returns the bottom ones.
		ILoadingLayout startLabels = gvw.getLoadingLayoutProxy(true, false);// 顶部
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 释放时

		ILoadingLayout endLabels = gvw.getLoadingLayoutProxy(false, true);// 底部
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 释放时
	}

	private void method() {

	}
	/**
	 * Closes the activity when the back image is clicked; clicks on other view ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.image_back://返回键
			IntroduceddetailActivity.this.finish();
			break;
		}
	}
	
}
