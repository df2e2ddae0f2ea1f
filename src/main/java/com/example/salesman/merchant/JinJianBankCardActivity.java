/*
 * Lets the user pick a bank from a paged, searchable list and hands the choice back to the caller.
 * getBankCard posts the search key and a page number to HttpUrlConstant.GETBANK while a loading
 * dialog shows. The handler appends each returned bankNameId and bankName pair to lists, which the
 * CommAdapter displays. The search box, the pull-to-refresh list and the search button share
 * pageIndex and lists: a new search or a pull-down clears lists and restarts at page 1, and a
 * pull-up fetches the next page of 10. Tapping a row returns its id and name with result code -1
 * and closes the activity.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CleanableEditText;
import com.example.util.CommAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinJianBankCardActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, TextWatcher, PullToRefreshBase.OnRefreshListener2 {

	private PullToRefreshListView listView;
	private CleanableEditText ed_search;
	private Button btn_search;
	private List<Map<String, Object>> lists;
	private CommAdapter<Map<String, Object>> adapter;
	/**
	 * pageIndex is the last page requested; pages hold 10 rows, matching pageSize in getBankCard
	 * and the check in onPullUpToRefresh.
	 */
	private int pageIndex;
	private Dialog dialog;
	private AVLoadingIndicatorView av;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jin_jian_bank_card);
		initView();
		initData();
		setData();
		setListener();

	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		ed_search = (CleanableEditText) findViewById(R.id.ed_search);
		btn_search = (Button) findViewById(R.id.btn_search);

		// 获取到顶部下拉刷新视图
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);// 开始刷新
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 释放时

		ILoadingLayout endLabel = listView.getLoadingLayoutProxy(false, true);
		endLabel.setPullLabel("正在上拉刷新...");
		endLabel.setRefreshingLabel("正在玩命加载中...");
		endLabel.setReleaseLabel("放开以刷新");
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));

	}

	private void initData() {
		pageIndex=1;
		lists = new ArrayList<>();
		adapter = new CommAdapter<Map<String, Object>>(JinJianBankCardActivity.this, lists, R.layout.item_bank_card) {
			
			@Override
			public void itemView(Map<String, Object> items, ViewHolder holder, int position) {
				WindowManager wm = getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				int hight = wm.getDefaultDisplay().getHeight();
				PercentLinearLayout layout = (PercentLinearLayout) holder.getView(R.id.layout_item);
				TextView item_text = (TextView) holder.getView(R.id.item_text);
				// Each row is screen width by 8% of screen height, for example (int)(1920 * 0.08)
				// = 153 px on a 1920 px tall screen.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, (int) (hight*0.08));
				layout.setLayoutParams(param);
				
				item_text.setText((String)items.get("bankName"));
			}
		};
	}

	private void setData() {
		setDialog();
		getBankCard("", 1);
	}

	private void setListener() {
		listView.setOnItemClickListener(this);
		ed_search.addTextChangedListener(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}
	
	//获取银行列表的联网调用封装
	private void getBankCard(String key,int pageindex){
		JSONObject obj = new JSONObject();
		try {
			obj.put("key", key);
			obj.put("pageIndex", pageindex);
			// pageSize is fixed at 10, and the pageIndex * 10 test in onPullUpToRefresh relies on
			// that same size.
			obj.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The handler and what code 1 are passed along. The handler treats what 1 as a JSON reply
		// string and -1 as an error message string, and it dismisses the dialog in both cases.
		netutils.getInstance().postToDialog(HttpUrlConstant.GETBANK, obj, handler, 1, dialog, this);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				String s = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(s);
					int result = json.getInt("result");
					String message = json.getString("message");
					// Only result 1 adds rows, one LinkedHashMap per data entry holding bankNameId
					// and bankName; any other result shows the server's message instead.
					if (result == 1) {
						JSONArray json2 =json.getJSONArray("data");
						if (json2 != null) {
							for (int i = 0; i < json2.length(); i++) {
								Map<String, Object> hashmap=new LinkedHashMap<>();
								int bankNameId=json2.getJSONObject(i).getInt("bankNameId");
								String  bankName=json2.getJSONObject(i).getString("bankName");
								hashmap.put("bankNameId", bankNameId);
								hashmap.put("bankName", bankName);
								lists.add(hashmap);
							}
						}
						adapter.notifyDataSetChanged();
					}else {
						CommonUtils.showToast(
								getApplicationContext(),
								message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is dismissed after parsing even when the JSON is malformed, because
				// the catch block falls through to this point.
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String sqw = (String) msg.obj;
				CommonUtils.showToast(
						getApplicationContext(),
						sqw);
				break;
			}
		};
	};
	//加载中对话框
	private void setDialog() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		// Every call builds and shows a new non-cancelable dialog as wide as the screen; the
		// handler closes it when the reply arrives.
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p);
		dialog.setCancelable(false);
		dialog.show();
	}
	
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity if it closes
		// during a request.
		if (dialog!=null) {
			dialog.dismiss();
		}
	}
	/*
	 * listview子条目点击事件
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the pull-to-refresh header row, so subtracting one gives the index into
		// lists.
		Map<String,Object> map=lists.get(position-1);
		int bankNameId=(Integer)map.get("bankNameId");
		String bankName=(String)map.get("bankName");
		Intent intent=new Intent();
		intent.putExtra("bankNameId", bankNameId);
		intent.putExtra("bankName", bankName);
		// -1 is Activity.RESULT_OK; the caller reads the bankNameId and bankName extras.
		setResult(-1, intent);
		finish();
	}

	/**
	 * 搜索输入框输入观察者
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button label doubles as state: it reads as search when text is entered and as cancel
		// when the box is empty, and onClick branches on that label.
		if (ed_search.getText().toString().length()>0) {
			btn_search.setText("搜索");
		}else {
			btn_search.setText("取消");
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	/**
	 * 搜索取消点击事件
	 */
	public void onClick(View view){
		switch(view.getId()){
		case R.id.btn_search:
			// A new search empties lists and restarts at page 1 with the typed key; when the label
			// reads cancel, the activity simply closes.
			if (btn_search.getText().toString().equals("搜索")) {
				lists.clear();
				pageIndex=1;
				setDialog();
				getBankCard(ed_search.getText().toString(),pageIndex);
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	// 上拉，下拉
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Rows are cleared and the adapter is notified before the reload so old results vanish at
		// once; the indicator closes after a fixed 500 ms rather than on the reply.
		lists.clear();
		adapter.notifyDataSetChanged();
		pageIndex=1;
		setDialog();
		// Pull-down reloads with the current search text, as pull-up does.
		getBankCard(ed_search.getText().toString(),pageIndex);
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Another page is fetched only when every requested page came back full. At page 2 with 20
		// rows, 20 <= 20 loads page 3; with 15 rows, 20 > 15 shows the all-loaded toast.
		if (pageIndex * 10 <= lists.size()) {
			pageIndex++;
			setDialog();
			getBankCard(ed_search.getText().toString(), pageIndex);
		} else {
			CommonUtils.showToast(JinJianBankCardActivity.this, "已加载全部数据");
		}
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
	}

}
