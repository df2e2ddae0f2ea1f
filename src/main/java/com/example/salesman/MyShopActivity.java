/*
 * Lists a merchant's products in a pull-to-refresh grid, ten per page, and opens a product's
 * detail screen on tap. onCreate wires the views, reads merchantId from the "shop" bundle,
 * requests page 1 and installs the listeners. Every request goes through jsonData; its replies
 * reach the shared handler, which parses the "data" array into maps, appends them to list and
 * notifies the adapter. Pull-down clears the list and restarts from page 1, pull-up requests the
 * next page, and requestGeneration drops replies issued before a pull-down so they cannot refill
 * the freshly cleared list.
 */
package com.example.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.waitDo.ShopAdapter;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** * 下拉 上拉列表刷新 */
public class MyShopActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

	private PullToRefreshGridView listView ;
	private ShopAdapter adapter;
	private List<Map<String, Object>> list;
	private ImageView imageView;
	private String storeId;
	private int pageIndex = 1;	//开始下载的下载页
	private int pagesize = 10; //每页多少条
	public Context context;
	private TextView text1;
	private TextView text2;
	public Handler mHandle;
	/**
	 * Bumped on each pull-down. Each request captures the current value, and its reply is handled
	 * only if no pull-down has happened in between.
	 */
	private int requestGeneration;
	/**
	 * Built without a looper argument, so it is bound to the thread that constructs the activity,
	 * the main thread. For what -1 it shows a toast, and for what 1 it parses a page reply.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case -1:
				{
					String message = (String) msg.obj;
					CommonUtils.showToast(context, message);
				}
					break;
				case 1:
					String str_login_callback = (String) msg.obj;
					if(str_login_callback!=null){
						try {
							JSONObject obj = new JSONObject(str_login_callback);
							JSONArray jsonArray = obj.getJSONArray("data");
							if (jsonArray != null) {
								for (int i=0; i < jsonArray.length(); i++) {
									Map<String, Object> items = new HashMap<>();
				
									JSONObject object = jsonArray.getJSONObject(i);
				
									String proName = object.getString("proName");
									String createDate = object.getString("createDate");
									String realMoney = object.getString("realMoney");
									String money = object.getString("money");
									String proPicSmall = object.getString("proPicSmall");
									int productId = object.getInt("productId");
									// productId and status are stored as Integer. onItemClick
									// casts productId back to Integer, so the stored type and the
									// cast must stay in step.
									int status = object.getInt("status");
									items.put("proName", proName);
									items.put("createDate", createDate);
									items.put("realMoney", realMoney);
									items.put("money", money);
									items.put("proPicSmall", proPicSmall);
									items.put("productId", productId);
									items.put("status", status);

									// Rows are appended in the order replies arrive, so the list
									// follows arrival order rather than page number.
									list.add(items);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shop);
		initView();
		titleView();
		initData();
		setData();
		setListener();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.image_back);
		listView = (PullToRefreshGridView) findViewById(R.id.listView);
		//下拉刷新
		ILoadingLayout startLayout = listView.getLoadingLayoutProxy(true,false);
		startLayout.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLayout.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示

		//上拉加载
		ILoadingLayout endLayout = listView.getLoadingLayoutProxy(false,true);
		endLayout.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLayout.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLayout.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
	}

	private void initData() {
		pageIndex = 1;
		Bundle bundle = getIntent().getBundleExtra("shop");
		// The launching intent must carry a "shop" bundle. Without it, bundle is null and this
		// line throws.
		storeId = bundle.getString("merchantId");
		context = this.getApplicationContext();
		list = new ArrayList<Map<String, Object>>();
		// mHandle posts to the main looper, so refreshPullRefreshAdapter can be called from any
		// thread and still touch the views on the main thread.
		mHandle=new Handler(getMainLooper());
		adapter = new ShopAdapter(list, this.getApplicationContext(), 1);
	}

	private void setData() {

		// The request goes out before the adapter is attached. Rows that arrive later still appear
		// because the handler notifies this same adapter.
		jsonData(storeId,pageIndex);
		listView.setAdapter(adapter);

	}

	private void setListener() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override

			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Bumped before clearing, so any reply still in flight for an earlier page is
				// discarded by its reply handler instead of refilling the emptied list.
				requestGeneration++;
				list.clear();
				adapter.notifyDataSetChanged();
				//改变加载的当前页为1 即初始化界面
				pageIndex = 1;
				//刷新数据 重新加载界面
				jsonData(storeId,pageIndex);

				//延迟结束刷新状态
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A next page is assumed only when the list holds at least pageIndex full pages of
				// ten. With pageIndex 1, 10 rows give 0 and load page 2, while 7 rows give -3 and
				// show the toast. This 10 matches the pageSize sent by jsonData.
				if (list.size() - pageIndex * 10 >= 0) {
					pageIndex = pageIndex + 1;
					jsonData(storeId,pageIndex);
				} else {
					Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
				}
				// Both pull directions end the indicator after a fixed 500 ms, whether or not the
				// reply has arrived.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 500);
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * 刷新界面
	 */
	public void refreshPullRefreshAdapter() {
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				// Resets to page 1 on the main thread. requestGeneration is left unchanged, so
				// replies already in flight are still appended after this clear.
				list.clear();
				pageIndex = 1;
				jsonData(storeId,pageIndex);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}
		});
	}

	private void jsonData(String storeId,int pageIndex) {
		JSONObject object=new JSONObject();
		try {
			object.put("storeId", storeId);
			object.put("pageIndex", pageIndex);
			// The page size is fixed at 10 here rather than read from pagesize, and the pull-up
			// check relies on the same 10.
			object.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply goes to handler with what 1, unless a pull-down has started since.
		final int generation = requestGeneration;
		// A new Handler is made for each request, bound to the calling thread's looper and holding
		// the generation captured just above.
		Handler replyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (generation == requestGeneration) {
					// Calls the shared handler's handleMessage directly, so the message is
					// processed at once on this thread rather than queued again.
					handler.handleMessage(msg);
				}
			}
		};
		netutils.getInstance().postToServer(HttpUrlConstant.SALEMYSHOP, object, replyHandler, 1);
	}

	/**
	 * 点击事件
	 * @param view
	 */
	public void onClick(View view){
		// Only the back image finishes the activity; any other view, or null, is ignored.
		if (view != null && view.getId() == R.id.image_back){
			//返回
			this.finish();
		}
	}

	/**
	 * 设置标题
	 */
	private void titleView() {
		View title = findViewById(R.id.title_layout);
		text1 = (TextView) title.findViewById(R.id.title_name);
		text2 = (TextView) title.findViewById(R.id.title_name2);
		text1.setText("商品列表");
		text2.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, ShopDetailActivity.class);
		Bundle bundle = new Bundle();

		// position indexes list directly, and the unboxing cast expects the Integer that the
		// handler stored.
		bundle.putInt("productId", (Integer) list.get(position).get("productId"));
		bundle.putInt("tag", 1);
		intent.putExtra("shopDetail", bundle);
		startActivity(intent);
	}
}
