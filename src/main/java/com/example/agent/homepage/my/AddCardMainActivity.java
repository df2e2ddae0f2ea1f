/*
 * Shows a paged, pull-to-refresh list of bank cards for either a salesman (flag 1) or an agent,
 * identified by an id read from shared preferences. onCreate builds the views, adapter and loading
 * dialog, then requests page 1. Every page request goes through setData, and handler appends the
 * returned rows to the shared data list that backs the adapter. The page counter totle advances on
 * pull-up and is stepped back when a request fails. Tapping a card either returns its number and
 * bank name to the caller (tag "0") or opens a detail screen whose OK result reloads the list from
 * page 1.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCardMainActivity extends MyBaseActivity implements
		OnItemClickListener {
	private PullToRefreshListView listView;
	private MyAddAdapter adapter;
	public Drawable drawable;
	private AddCardMainActivity context = null;
	private List<JSONObject> data;
	private TextView text2;
	/**
	 * The loading dialog of this instance; every call to setDialog2 replaces it.
	 */
	private Dialog dia;
	/**
	 * Only one of AgentsId and salamanId is loaded in onCreate, chosen by flag; the other stays 0.
	 */
	private int AgentsId;
	private int flag;
	private int salamanId;
	private TextView text1;
	public Handler mHandle;
	/**
	 * Current page number, starting at 1; setData sends it as pageIndex.
	 */
	private int totle;
	private String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_main);
		context = this;
		mHandle = new Handler(getMainLooper());
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("addCard");

		tag = bundle.getString("tag");
		flag = bundle.getInt("flag");
		// flag 1 reads the salesman id and any other value reads the agent id; each defaults to 0
		// when the preference is absent.
		if (flag == 1) {
			SharedPreferences loginSaleman = getSharedPreferences(
					"loginSaleman", MODE_PRIVATE);
			salamanId = loginSaleman.getInt("SalamanId", 0);
		} else {
			SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
			AgentsId = login.getInt("AgentsId", 0);
		}
		// The order matters: setDatas needs the adapter built by initData, and it shows the dialog
		// before the request that is passed it.
		initView();
		titleView();
		initData();
		setDatas();
		setListener();
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first makes the next load replace the list rather than append page 1
				// again.
				data.clear();
				adapter.notifyDataSetChanged();
				totle = 1;
				if (data.size() == 0) {
					setData(totle);
				} else {
					Toast.makeText(getApplicationContext(), "请重新进行刷新",
							Toast.LENGTH_SHORT).show();
				}
				// The refresh header is closed after a fixed 500 ms, whenever the response
				// arrives.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				int count = data.size();
				System.out.println("count=" + count);
				// Rows beyond the pages already counted. A full last page (10 rows on page 1
				// gives 0) may have more after it, so the next page is requested.
				int pages = count - (totle * 10);
				System.out.println("pages==" + pages);
				if (pages >= 0) {
					// Advanced before the request; the -1 branch of handler steps it back if the
					// request fails.
					totle=totle +1;
					System.out.println("当前页=="+totle);
					setData(totle);
				} else {
					Toast.makeText(getApplicationContext(), "已加载所有数据了",
							Toast.LENGTH_SHORT).show();
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);

			}

		});

	}

	private void setDatas() {
		// The dialog must exist before setData, which hands it to the network call.
		setDialog2();
		setData(totle);
		listView.setAdapter(adapter);
	}

	private void initData() {

		data = new ArrayList<JSONObject>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The adapter holds this same list object, so later addAll or clear on data shows up after
		// notifyDataSetChanged.
		adapter = new MyAddAdapter(data, this, width, height);
		totle = 1;
	}

	private void initView() {
		listView = (PullToRefreshListView) this
				.findViewById(R.id.add_card_listView);
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);// 下拉刷新头部
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时显示的文本
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时显示的文本
		startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离显示的提示
		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view,
				null));

	}

	/**
	 * Builds the body {salemanId or agentId, pageSize 10, pageIndex} and posts it; the reply
	 * reaches handler with what 1 on success, or -1 with an error text.
	 */
	private void setData(int totle) {
		
		JSONObject object = new JSONObject();
		try {
			if (flag == 1) {
				object.put("salemanId", salamanId);
			} else {
				object.put("agentId", AgentsId);
			}
			object.put("pageSize", 10);
			object.put("pageIndex", totle);
			String url =null;
			if(flag==1){
				url=HttpUrlConstant.SELECTBANKLIST;
			}else if(flag==0){
				url=HttpUrlConstant.SHOW_CARD;
			}
			netutils.getInstance().postToDialog(
					url,
					object, handler, 1, dia, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created during construction on the main thread, so the reply handling that changes data and
	 * the adapter runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				dia.dismiss();
				try {
					JSONObject objects = new JSONObject(json);
					JSONArray array = objects.getJSONArray("data");
					// An empty array, or a first element that prints as "null", means no rows.
					if (array != null&&array.length()>0&&!array.get(0).toString().equals("null")) {
						List<JSONObject> mList = new ArrayList<JSONObject>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = (JSONObject) array.get(i);
							mList.add(jsonObject);
						}
						// Rows are appended, so page 2 follows page 1; a pull-down or reload
						// clears data first.
						data.addAll(mList);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				if(dia!=null){
					dia.dismiss();
				}
				// Undoes the page increment from pull-up so the same page is requested next time;
				// page 1 is never lowered.
				if (totle > 1) {
					totle = totle - 1;
				}
				String msg2 = (String) msg.obj;
				CommonUtils.showToast(context,msg2);
				break;
			}
		}
	};

	public void refreshPullRefreshAdapter() {
		// Posted to the main looper because it changes the list and the adapter. It reloads from
		// page 1.
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				data.clear();
				totle = 1;
				setData(totle);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView0, View arg1, int arg2,
			long arg3) {
		
		// tag "0" makes this a picker: the chosen card goes back to the caller and the screen
		// closes.
		if (tag.equals("0")) {
			try {
				if (flag == 1) {
					Intent intent = new Intent();
					// arg2 is one past the data index because the pull-to-refresh list counts its
					// header row, so arg2 - 1 picks the tapped card.
					intent.putExtra("bankCard", data.get(arg2 - 1)
							.getString("bankNo"));
					intent.putExtra("bankName", data.get(arg2 - 1).getString("bankName"));
					intent.putExtra("salemanName", data.get(arg2 - 1).getString("salemanName"));
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("bankCard", data.get(arg2 - 1)
							.getString("bankNo"));
					intent.putExtra("bankName", data.get(arg2 - 1).getString("bankName"));;
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Otherwise the card's name, number, logo and image go to BankMainActivity under
			// "bank_card"; request code 1 makes an OK result reload the list.
			Intent intent = new Intent(AddCardMainActivity.this,
					BankMainActivity.class);
			Bundle bundle = new Bundle();
			try {
				bundle.putString("name", data.get(arg2 - 1).getString("bankName"));
				bundle.putString("number", data.get(arg2 - 1)
						.getString("bankNo"));
				bundle.putInt("flag", flag);
				bundle.putString("bankLogo", data.get(arg2 - 1).getString("bankLogo"));
				bundle.putString("bankImg", data.get(arg2 - 1)
						.getString("bankImg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("bank_card", bundle);
			startActivityForResult(intent, 1);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.title_name2:
			Intent intent = new Intent(AddCardMainActivity.this,
					AddCardFristMainActivity.class);
			Bundle bundle = new Bundle();
			// The nickname is read from the agent login preferences whatever flag is, and is
			// passed as AgentsName.
			SharedPreferences loginAgent = getSharedPreferences("login", MODE_PRIVATE);
			String name = loginAgent.getString("AgentsNickname", "");
			bundle.putString("AgentsName", name);
			bundle.putInt("flag", flag);
			intent.putExtra("AgentsName", bundle);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Both the detail screen and the add-card screen use request code 1, so an OK from
				// either reloads from page 1.
				refreshPullRefreshAdapter();
				break;
			}
		}
	}

	private void setDialog2() {
		// Builds a fresh loading dialog on each call, with a spinning indicator and the screen's
		// width, and shows it at once.
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth());
		dia.getWindow().setAttributes(p); // 设置生效
		dia.show();
	}

	private void titleView() {
		text1 = (TextView) findViewById(R.id.title_name);
		text2 = (TextView) findViewById(R.id.title_name2);
		text1.setText("我的银行卡");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (dia != null) {
			dia.dismiss();
		}

	}

}
