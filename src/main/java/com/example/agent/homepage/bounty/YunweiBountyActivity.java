/*
 * Shows one category of reward money for the agent's region and lets the agent withdraw it.
 * onCreate builds the views, reads the reward category from the intent and the region id from
 * preferences, shows a loading dialog and requests page 1. Replies come back through handler,
 * which fills the shared lists backing BountyAdapter and sets the withdrawable total. Pull down
 * reloads from page 1, and pull up requests the next page. A confirmed withdrawal posts a second
 * request; its success reloads page 1 and marks the activity so that leaving it returns RESULT_OK.
 */
package com.example.agent.homepage.bounty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunweiBountyActivity extends MyBaseActivity {
	private PullToRefreshListView listView_bounty;
	private BountyAdapter adapter;
	/**
	 * Reward category from the intent, 0 when absent; it is sent as rewardType, picks the title
	 * text for values 1 to 5, and, when it is 5, decides which fields each row holds.
	 */
	private int tag;
	private List<Map<String, Object>> lists;

	/**
	 * pageIndex is 1-based and sent with every list request; pageSize stays at 10 rows.
	 */
	private int pageIndex = 1, pageSize = 10;

	private TextView money, text1, text2;
	private int agRegionId;
	private double totalWithdraw;
	private Dialog dialog;
	private AVLoadingIndicatorView av;
	private View view;
	private Handler mHandle;
	/**
	 * Set after a successful withdrawal; back navigation then returns RESULT_OK to the caller.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yunwei_bounty);
		// Order matters: initData attaches the adapter to the list found by initView, setData
		// needs the dialog it creates before the request, and titleView reads the tag set in
		// initData.
		initView();
		initData();
		setData();
		titleView();
		setListener();

	}

	private void setListener() {
		listView_bounty.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Old rows are cleared and the list redrawn before the request, so page 1 replaces
				// the rows rather than appending to them.
				lists.clear();
				adapter.notifyDataSetChanged();
				pageIndex = 1;

				getSignMoney(agRegionId, tag);

				// The refresh spinner is stopped after 500 ms whether or not the reply has
				// arrived.
				listView_bounty.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView_bounty.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Another page is requested only when every page so far came back full: with
				// pageIndex 1 and 10 rows, 10 - 10 = 0 loads page 2; with 7 rows, 7 - 10 < 0 shows
				// the all-loaded toast. The literal 10 matches pageSize.
				if ((lists.size() - pageIndex * 10) >= 0) {
					pageIndex++;
					getSignMoney(agRegionId, tag);
				} else {
					CommonUtils.showToast(getApplicationContext(), "已加载所有数据.");
				}
				listView_bounty.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView_bounty.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	private void initData() {
		// Bound to the main looper, so refreshPullRefreshAdapter can post its reload from any
		// thread.
		mHandle = new Handler(this.getApplicationContext().getMainLooper());
		tag = getIntent().getIntExtra("tag", 0);
		lists = new ArrayList<Map<String, Object>>();
		SharedPreferences preferences = getSharedPreferences("address", 0);
		// Region id saved in the "address" preferences; 0 when nothing was saved.
		agRegionId = preferences.getInt("regionId", 0);
		// The adapter shares lists, so the handler adds rows to lists and then only calls
		// notifyDataSetChanged.
		adapter = new BountyAdapter(getApplicationContext(), lists, tag);
		listView_bounty.setAdapter(adapter);
	}

	private void initView() {
		money = (TextView) findViewById(R.id.money);
		listView_bounty = (PullToRefreshListView) findViewById(R.id.listView_bounty);
	}

	private void setData() {
		setDialog();
		getSignMoney(agRegionId, tag);
	}

	private void setDialog() {
		// A new dialog is built and shown on each call, replacing the field; the requests get this
		// dialog, and the handler dismisses it when a reply or an error arrives.
		view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		// 颜色设置
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Stretches the dialog window to the full display width.
		p.width = (int) d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

	// Loads one page of the reward list; the reply arrives as message 1
	private void getSignMoney(int agRegionId, int tag) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("agRegionId", agRegionId);
			obj.put("rewardType", tag);
			obj.put("pageIndex", pageIndex);
			obj.put("pageSize", pageSize);
			netutils.getInstance().postToDialog(HttpUrlConstant.SELECTSIGNSTORE, obj, handler, 1, dialog,
					getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Requests the withdrawal; the reply arrives as message 3
	private void commitMoney(int agRegionId, int tag) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("agRegionId", agRegionId);
			obj.put("rewardType", tag);

			netutils.getInstance().postToDialog(HttpUrlConstant.SIGNREWARD, obj, handler, 3, dialog,
					getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply codes: -1 carries an error text, 1 a list page from getSignMoney, and 3 a withdrawal
	 * result from commitMoney; msg.obj is a string in each case.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String ss = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), ss);
				break;
			case 1:
				String data = (String) msg.obj;
				Log.d("tag", data);
				try {
					JSONObject obj = new JSONObject(data);
					int result = obj.getInt("result");
					String message = obj.getString("message");
					// A result of 1 means success; any other value shows the server's message.
					if (result == 1) {
						if (dialog != null) {
							dialog.dismiss();
						}
						JSONObject object = obj.getJSONObject("data");
						if (object != null && !object.toString().isEmpty()) {
							// The total is shown as plain text, for example 12.5 becomes "12.5";
							// onClick later parses this text to decide whether withdrawal is
							// allowed.
							totalWithdraw = object.getDouble("totalWithdraw");
							money.setText("" + totalWithdraw);

							JSONArray array = object.getJSONArray("rewardList");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String storeName = array.getJSONObject(i).getString("storeName");
								// Device rewards (tag 5) store waitReward under the "rewardMoney"
								// key; other categories read seven amounts per store.
								if (tag == 5) {
									double totalReward = array.getJSONObject(i).getDouble("totalReward");
									double alreadyReward = array.getJSONObject(i).getDouble("alreadyReward");
									double waitReward = array.getJSONObject(i).getDouble("waitReward");
									map.put("storeName", storeName);
									map.put("totalReward", totalReward);
									map.put("alreadyReward", alreadyReward);
									map.put("rewardMoney", waitReward);
								} else {
									double orderBackMoney = array.getJSONObject(i).getDouble("orderBackMoney");
									double waitSignWithdraw = array.getJSONObject(i).getDouble("waitWithdraw");
									double alreadySignWithdraw = array.getJSONObject(i).getDouble("alreadyWithdraw");
									double rewardMoney = array.getJSONObject(i).getDouble("rewardMoney");
									double rechargeMoney = array.getJSONObject(i).getDouble("rechargeMoney");
									// If either field is missing, the rest of this page is skipped.
									// Rows added before the failure stay in lists and are shown.
									try {
										JSONObject temp = array.getJSONObject(i);
										double alreadyRewardMoney = temp.getDouble("alreadyRewardMoney");
										double redbagMoney = array.getJSONObject(i).getDouble("redbagMoney");

										map.put("storeName", storeName);
										map.put("orderBackMoney", orderBackMoney);
										map.put("waitSignWithdraw", waitSignWithdraw);
										map.put("alreadySignWithdraw", alreadySignWithdraw);
										map.put("rewardMoney", rewardMoney);
										map.put("rechargeMoney", rechargeMoney);
										map.put("alreadyRewardMoney", alreadyRewardMoney);
										map.put("redbagMoney", redbagMoney);

									} catch (JSONException e) {
										adapter.notifyDataSetChanged();
										if (dialog != null) {
											dialog.dismiss();
										}
										CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
										return;
									}
								}

								lists.add(map);
							}
							adapter.notifyDataSetChanged();

						}
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
						CommonUtils.showToast(getApplicationContext(), message);
					}
					// Every branch of case 1 returns, so control never reaches case 3.
					return;
				} catch (JSONException e) {
					adapter.notifyDataSetChanged();
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					return;
				}

			case 3:
				String data1 = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(data1);
					int result = obj.getInt("result");
					String message = obj.getString("message");
					if (result == 1) {

						if (dialog != null) {
							dialog.dismiss();
						}
						// Success marks the result for the caller and reloads from page 1, so the
						// totals reflect the withdrawal.
						flag = true;
						refreshPullRefreshAdapter();
					} else {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
					// The server's message is shown for both success and refusal.
					CommonUtils.showToast(getApplicationContext(), message);
					return;
				} catch (JSONException e) {
					if (dialog != null) {
						dialog.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					return;
				}
			}
		}
	};

	public void refreshPullRefreshAdapter() {
		if (null != mHandle) {
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					// Same reset as pull-down: empty lists, page 1 and a new request; the rows
					// arrive later as message 1.
					lists.clear();
					pageIndex = 1;
					getSignMoney(agRegionId, tag);
					adapter.notifyDataSetChanged();
					listView_bounty.onRefreshComplete();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog window from outliving the activity.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void titleView() {
		View titleView = findViewById(R.id.title_layout);
		text1 = (TextView) titleView.findViewById(R.id.title_name);
		text2 = (TextView) titleView.findViewById(R.id.title_name2);
		// Tag values outside 1 to 5 leave the layout's default title.
		if (tag == 1) {
			text1.setText("签约奖励金(元)");
		} else if (tag == 2) {
			text1.setText("运维奖励金(元)");
		} else if (tag == 3) {
			text1.setText("入驻奖励金(元)");
		} else if (tag == 4) {
			text1.setText("红包奖励金(元)");
		} else if (tag == 5) {
			text1.setText("设备奖励金(元)");
		}

		text2.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flag) {
				this.setResult(RESULT_OK);
			}
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back image and the withdraw button share this handler; back returns RESULT_OK only after
	 * a successful withdrawal.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			if (flag) {
				this.setResult(RESULT_OK);
			}
			this.finish();
			break;
		case R.id.tixian_money:
			// Withdrawal is offered only when the displayed total parses to a value above 0.
			if (Double.valueOf(money.getText().toString()) > 0) {
				showMessage();
			} else {
				CommonUtils.showToast(getApplicationContext(), "暂无可提现金额");
			}
			break;
		}
	}

	private void showMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(YunweiBountyActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("提现后,该金额直接转到账户余额中");
		builder.setPositiveButton("确认提现", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A fresh loading dialog is shown before commitMoney, so the request has a dialog
				// to hand to postToDialog.
				setDialog();
				commitMoney(agRegionId, tag);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// getButton returns the buttons only once the dialog is shown, so the coloring comes after
		// show.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
	}
}
