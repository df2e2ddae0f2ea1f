/*
 * Lists new merchants page by page in a pull-to-refresh list. The query uses a date range from the
 * intent, an id that depends on tag, and two filter values picked in an expandable tab bar.
 * onCreate reads the extras, takes either the stored saleman id (tag 0) or the region id, and
 * builds the views, the filter tabs and their listeners. It then creates the adapter and
 * NewMerchantMgr and requests page 1. The same listitems list goes to both, so clearing it here
 * empties what the list shows. Pull-down, a filter pick or a saleman result from another screen
 * each reset to page 1. Pull-up asks for the next page.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.fubaagent.MyBaseActivity;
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

public class NewMerchantActivity extends MyBaseActivity implements View.OnClickListener {
	private PullToRefreshListView lv;
	private GainssystemAdapter adapter;
	private List<Map<String, Object>> listitems;
	/**
	 * PageIndex is 1-based and resets to 1 whenever the query changes. pagesize stays 10.
	 */
	private int PageIndex = 1, pagesize = 10;
	private ImageView image_back;
	private ExpandTabView expandTabView;
	private ViewRight viewRight;
	private ViewLeft viewLeft;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private String start_date, end_date;
	private Bundle bundle;
	private Dialog dialog;
	private View view;
	private NewMerchantMgr newMerchantMgr;
	private SharedPreferences sprefences;
	private NewMerchantAdapter newMerchantAdapter;
	/**
	 * With tag 0, the left filter value starts as the stored saleman id and the left tab shows a
	 * placeholder. Any other tag reads the region id instead.
	 */
	private int tag;
	/**
	 * These filter values go out with every request: vulesLeft for the left tab or saleman,
	 * vulesRigth for the right tab.
	 */
	private int vulesRigth = 0, vulesLeft = 0;
	private AVLoadingIndicatorView av;
	private TextView text1;
	private TextView text2;
	private int w, h;
	/**
	 * Stays 0 when tag is 0, because only the else branch assigns it.
	 */
	private int AgentsId;
	/**
	 * Bound to the main looper, so refreshPullRefreshAdapter can post its UI work onto the main
	 * thread.
	 */
	private Handler mHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_merchant);
		mHandle = new Handler(getMainLooper());
		// The intent must carry extras. A missing start_date or end_date reads as null, and a
		// missing tag reads as 0.
		bundle = getIntent().getExtras();
		start_date = bundle.getString("start_date");
		end_date = bundle.getString("end_date");
		tag = bundle.getInt("tag");
		if (tag == 0) {
			SharedPreferences spreference = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			vulesLeft = spreference.getInt("SalamanId", 0);// 获取销售员的ID
		} else {
			sprefences = getSharedPreferences("address", MODE_PRIVATE);
			AgentsId = sprefences.getInt("regionId", 0);
		}
		findid();
		initView();
		titleView();
		// For tag 0 initVaule replaces viewLeft with a new instance, so initListener must run after
		// it. Otherwise the listener lands on a view that is never shown.
		initVaule();
		initListener(start_date, end_date);
		setAdapter();
		setListener();
		GainssystemActivity.skip = 2;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// 第 0 项是下拉刷新的头部
				if (position != 0) {
					// Position p maps to listitems index p - 1. For example, tapping position 3
					// opens the merchant stored at index 2.
					String merchantid = listitems.get(position - 1).get("MerchantId").toString();
					Bundle bundle = new Bundle();
					bundle.putString("MerchantId", merchantid);
					bundle.putBoolean("tag", true);
					bundle.putInt("promote", 1);
					bundle.putInt("flag", 1);
					Intent intent = new Intent(getApplicationContext(), MerchantdetailsActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Binds the list and the back image, sets the labels for both pull directions, and gives the
	 * list an empty view.
	 */
	private void findid() {
		lv = (PullToRefreshListView) findViewById(R.id.listView1);
		image_back = (ImageView) findViewById(R.id.image_back);
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
		lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));

	}

	/**
	 * The loading dialog is created and shown first, because NewMerchantMgr receives it. The
	 * screen width and height are passed to the adapter to size each row.
	 */
	private void setAdapter() {
		setDialog();
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		w = windowManager.getDefaultDisplay().getWidth();
		h = windowManager.getDefaultDisplay().getHeight();
		newMerchantAdapter = new NewMerchantAdapter(listitems, this, w, h);
		newMerchantMgr = new NewMerchantMgr(this, newMerchantAdapter, listitems, dialog);
		newMerchantMgr.getNewMerchantData(tag, AgentsId, start_date, end_date, vulesLeft, vulesRigth, PageIndex, pagesize, null);
		lv.setAdapter(newMerchantAdapter);
	}

	private void setListener() {
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The rows are cleared and the adapter notified before page 1 is fetched, so old
				// rows are not shown meanwhile.
				listitems.clear();
				newMerchantAdapter.notifyDataSetChanged();
				PageIndex = 1;
				newMerchantMgr.getNewMerchantData(tag, AgentsId, start_date, end_date, vulesLeft, vulesRigth, PageIndex, pagesize, null);
				// The spinner stops after a fixed 500 ms delay, not when the request finishes.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// sum / 10 is integer division, so another page is requested only when sum is at
				// least 10. For example, sum 7 gives 0 and shows the all-loaded toast, while sum
				// 10 gives 1 and loads the next page.
				if (newMerchantMgr.sum / 10 > 0) {
					PageIndex++;
					newMerchantMgr.getNewMerchantData(tag, AgentsId, start_date, end_date, vulesLeft, vulesRigth, PageIndex, pagesize, null);
				} else {
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据");
				}
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			// onBackPressed first closes an open tab. finish() then ends the activity in either
			// case.
			onBackPressed();
			finish();
		}
	}

	/**
	 * 找到筛选布局的控件
	 */
	private void initView() {
		// Both filter views are created here, before initVaule adds them to the tab bar.
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new ViewLeft(this);
		viewRight = new ViewRight(this);

	}

	/**
	 * 给选项赋值
	 */
	private void initVaule() {
		// mTextArray and mViewArray are index-aligned. Index 0 holds the right view and index 1
		// the left view, so the left tab's title is set at 1 and the right tab's at 0.
		ArrayList<String> mTextArray = new ArrayList<String>();
		if (tag == 0) {
			mTextArray.add("全部");
			mTextArray.add("暂未开放");
			viewLeft = new ViewLeft(this, "暂未开放");
			mViewArray.add(viewRight);
			mViewArray.add(viewLeft);
			// The tab bar receives tag before setValue is called.
			expandTabView.setTag(tag);// 设置Tag
			expandTabView.setValue(mTextArray, mViewArray);
			expandTabView.setTitle("暂未开放", 1);
			expandTabView.setTitle(viewRight.getShowText(), 0);
		} else {
			mTextArray.add("全部");
			mTextArray.add("全部合伙人");
			mViewArray.add(viewRight);
			mViewArray.add(viewLeft);
			expandTabView.setTag(tag);// 设置Tag
			expandTabView.setValue(mTextArray, mViewArray);
			expandTabView.setTitle("全部合伙人", 1);
			expandTabView.setTitle(viewRight.getShowText(), 0);
		}
	}

	/**
	 * 监听筛选数据的刷新(页面刷新和赋值是分开的，所以在刷新后需要重新赋值 listView加载
	 */

	private void initListener(final String sTime, final String eTiem) {
		// The listeners capture the sTime and eTiem passed once from onCreate, not the fields.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// onRefresh closes the tab and updates its title before the new value is read.
				onRefresh(viewLeft, showText);
				vulesLeft = viewLeft.getVules();
				PageIndex = 1;
				listitems.clear();
				newMerchantMgr.getNewMerchantData(tag, AgentsId, sTime, eTiem, vulesLeft, vulesRigth, PageIndex, pagesize, null);
				// Setting the same adapter again makes the list re-read it after the clear.
				lv.setAdapter(newMerchantAdapter);

			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
				vulesRigth = viewRight.getVules();
				PageIndex = 1;
				listitems.clear();
				newMerchantMgr.getNewMerchantData(tag, AgentsId, sTime, eTiem, vulesLeft, vulesRigth, PageIndex, pagesize, null);
				lv.setAdapter(newMerchantAdapter);
			}
		});
	}

	/**
	 * Closes the open tab and retitles the tab that holds view, but only when the text differs. A
	 * view not in mViewArray gives -1 and leaves every title unchanged.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Matches by object identity and returns the first index found, or -1 if the view is absent.
	 */
	private int getPositon(View view) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == view) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when onPressBack returns false.
		if (!expandTabView.onPressBack()) {
			finish();
		}

	}

	/**
	 * Each call builds and shows a new dialog and replaces the dialog field, so only the latest
	 * dialog is the one onDestroy dismisses.
	 */
	private void setDialog() {
		view = this.getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		// 设置位置
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);

		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Sets the dialog width to the full screen width in pixels.
		p.width = (int) (d.getWidth()); // 宽度设置为屏幕
		dialog.getWindow().setAttributes(p); // 设置生效

		dialog.show();
	}

	private void titleView() {
		View layout = findViewById(R.id.title_layout);
		text1 = (TextView) layout.findViewById(R.id.title_name);
		text2 = (TextView) layout.findViewById(R.id.title_name2);
		text1.setText("新增商家");
		text2.setVisibility(View.GONE);
	}

	/**
	 * With a network, this posts to the main thread. There it shows a new dialog, clears the rows,
	 * resets to page 1, builds a new manager and requests data. Without a network it only shows a
	 * toast.
	 */
	public void refreshPullRefreshAdapter(final int getAgentId) {
		if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
			if (mHandle != null) {
				mHandle.post(new Runnable() {
					public void run() {
						setDialog();
						listitems.clear();
						PageIndex = 1;
						newMerchantMgr = new NewMerchantMgr(getApplicationContext(), newMerchantAdapter, listitems, dialog);
						// getAgentId goes in the vulesLeft slot. onActivityResult also stores it
						// in vulesLeft, so later pulls use the same value.
						newMerchantMgr.getNewMerchantData(tag, AgentsId, start_date, end_date, getAgentId, vulesRigth, PageIndex, pagesize,
								null);
						newMerchantAdapter.notifyDataSetChanged();
						lv.onRefreshComplete();
					}
				});
			}
		} else {
			CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to request code 1 with RESULT_OK. The returned saleman id becomes the left
		// filter value, and the name becomes the left tab title at index 1.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			vulesLeft = data.getIntExtra("salamanId", 0);
			String salemanName = data.getStringExtra("salemanName");
			expandTabView.setTitle(salemanName, 1);
			refreshPullRefreshAdapter(vulesLeft);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the last shown loading dialog as the activity is destroyed.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

}
