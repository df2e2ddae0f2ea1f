/*
 * Shows a paged, pull-to-refresh list of bonus rows for the region saved in preferences, filtered
 * by state 1 and optionally by a merchant name. onCreateView wires up the list, and setAdapter
 * creates the shared listitems list and the adapter and asks BridgedingMgr for page 1. The handler
 * receives each reply, appends the parsed rows to listitems and notifies the adapter. Pull-down
 * clears the list and reloads page 1, while pull-up asks for the next page only if the last page
 * came back full. refreshPullRefreshAdapter, or a RESULT_OK from the detail screen, restarts from
 * page 1 using the merchant name kept in the "bri" preferences.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgedingFragment extends Fragment {

	private PullToRefreshListView pullListView;
	public FragmentActivity context;
	private Drainage_Adapter adapter;
	private BridgedingMgr bridgedingMgr;
	/**
	 * The adapter and BridgedingMgr hold this same list, so it is cleared in place rather than
	 * replaced. Each map holds one parsed row, keyed as in the handler.
	 */
	private List<Map<String, Object>> listitems; // 总数据列表

	/**
	 * Sent as the "state" request field. It stays 1 because the loop in the handler declares its
	 * own local variable of the same name.
	 */
	private int BonusState = 1;
	/**
	 * One-based page number. It is reset to 1 on every full reload and incremented only by
	 * pull-up.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;// 每页的数据量
	private int regionId;
	public String MerchantPYName;
	private Dialog dialog;
	private AVLoadingIndicatorView loadingIndicator;
	private View view;
	private SharedPreferences preferences;
	/**
	 * Number of rows in the last page that parsed, or 0 after a reply that was rejected. Pull-up
	 * uses it to decide whether more pages exist.
	 */
	public int sum;
	/**
	 * Bound to the main looper, so the work posted by refreshPullRefreshAdapter touches views and
	 * listitems on the UI thread.
	 */
	public Handler mHandle;


	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bridgeding_main, container,
				false);
		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.listView1);
		View v = inflater.inflate(R.layout.empty_view, container, false);
		pullListView.setEmptyView(v);
		context = getActivity();

		ILoadingLayout startLabels = pullListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");

		ILoadingLayout endLabels = pullListView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");

		mHandle = new Handler(getActivity().getMainLooper());
		preferences = getActivity().getSharedPreferences(
				"address", Context.MODE_PRIVATE);
		// The region is read once from the "address" preferences, defaulting to 0 if nothing was
		// saved, and is used by every later request.
		regionId = preferences.getInt("regionId", 0);
		PageIndex = 1;
		setAdapter();
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// List positions run one ahead of listitems indices, so position 0 is ignored and
				// position i maps to listitems.get(i - 1). For example, tapping position 3 opens
				// the third row.
				if (i != 0) {
					int state = (Integer) listitems.get(i - 1).get("BonusState");
					int BonusId = (Integer) listitems.get(i - 1).get("BonusId");
					if (CommonUtils.checkNetworkInfo(getActivity())) {
						Intent intent = new Intent(getActivity(), RedpackDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", state);
						bundle.putInt("BonusId", BonusId);
						bundle.putString("tag", "in");
						intent.putExtras(bundle);
						// Request code 1 is what onActivityResult checks before it reloads the
						// list.
						startActivityForResult(intent, 1);
					} else {
						CommonUtils.showToast(getActivity(),"网络连接异常，请检查网络");
					}
				}
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						if (CommonUtils.checkNetworkInfo(getActivity())) {
							// The merchant filter is re-read from the "bri" preferences on every
							// pull, so it follows the value last saved by
							// refreshPullRefreshAdapter.
							preferences = getActivity().getSharedPreferences(
									"bri", Context.MODE_PRIVATE);
							MerchantPYName = preferences.getString(
									"MerchantPYName", null);
							// Clearing first matters because the handler appends rows; without it,
							// page 1 would be added after the old rows.
							listitems.clear();
							adapter.notifyDataSetChanged();
							PageIndex = 1;
							// The manager is created here only when setAdapter found no network at
							// start-up and left it null.
							if (bridgedingMgr == null) {
								setDialog();
								bridgedingMgr = new BridgedingMgr(getActivity(), adapter,
										listitems, dialog);
							}
							bridgedingMgr.getDaiShenHeData(regionId,
									BonusState, PageIndex, pagesize,
									MerchantPYName, null, handler);
						} else {
							CommonUtils.showToast(getActivity(),
									"网络连接异常，请检查网络");
						}
						// Call onRefreshComplete when the list has been
						// refreshed.
						pullListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 500);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						if (CommonUtils.checkNetworkInfo(getActivity())) {
							preferences = getActivity().getSharedPreferences(
									"bri", Context.MODE_PRIVATE);
							MerchantPYName = preferences.getString(
									"MerchantPYName", null);
							// A full page means more rows may remain. With 10 rows last time, 10 /
							// 10 = 1, so the next page is requested; with 7 rows, 7 / 10 = 0, so
							// the user is told everything is loaded.
							if (sum / 10 > 0) {
								PageIndex++;
								bridgedingMgr.getDaiShenHeData(regionId,
										BonusState, PageIndex, pagesize,
										MerchantPYName, null, handler);
							} else {
								Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
							}

						} else {
							CommonUtils.showToast(getActivity(),
									"网络连接异常，请检查网络");
						}
						// Call onRefreshComplete when the list has been
						// refreshed.
						pullListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullListView.onRefreshComplete();
							}
						}, 500);
					}
				});

		return view;
	}

	/**
	 * 跟listView绑定adapter
	 */
	private void setAdapter() {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		listitems = new ArrayList<>();
		adapter = new Drainage_Adapter(this.getActivity(), listitems, height,
				width);
		// The first load passes a null merchant name, so the request carries no merchantName
		// field.
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			setDialog();
			bridgedingMgr = new BridgedingMgr(getActivity(), adapter, listitems,
					dialog);
			bridgedingMgr.getDaiShenHeData(regionId, BonusState, PageIndex,
					pagesize, null, null, handler);
		} else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
		// The adapter is attached even when offline, so the empty list shows the empty view set in
		// onCreateView.
		pullListView.setAdapter(adapter);
	}

	/**
	 * 刷新界面数据
	 */
	public void refreshPullRefreshAdapter(final String MerchantPName) {
		// The network check runs on the caller's thread, while the reload itself is posted to
		// mHandle.
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			if (mHandle != null) {
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						setDialog();
						listitems.clear();
						PageIndex = 1;
						// Saves the new filter so that later pulls and onActivityResult read the
						// same value. commit writes it synchronously before the request starts.
						context.getSharedPreferences("bri", Context.MODE_PRIVATE).edit().putString("MerchantPYName", MerchantPName).commit();
						// A new manager is built so that it holds the dialog just created by
						// setDialog.
						bridgedingMgr = new BridgedingMgr(context,
								adapter, listitems, dialog);
						bridgedingMgr.getDaiShenHeData(regionId,
								BonusState, PageIndex, pagesize,
								MerchantPName, null, handler);
						pullListView.onRefreshComplete();
					}
				});
			}
		} else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a loading dialog that may still be showing if the fragment is destroyed
		// mid-request.
		if (dialog!= null)
		{
			dialog.dismiss();
		}

	}

	/**
	 * Each call inflates and shows a new full-width loading dialog and replaces the dialog field,
	 * so the handler dismisses only the latest one.
	 */
	private void setDialog() {
		view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(context, R.style.Theme_Light_Dia);
		loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
		loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display d = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the detail screen started with request code 1 triggers a reload,
		// which reuses the saved merchant filter.
		if (resultCode == FragmentActivity.RESULT_OK && requestCode == 1) {
			MerchantPYName = getActivity().getSharedPreferences("bri",
					Context.MODE_PRIVATE).getString("MerchantPYName", null);
			refreshPullRefreshAdapter(MerchantPYName);

		}
	}

	/**
	 * Created on the thread that constructs the fragment, so messages are handled there. A -1
	 * message carries error text to show, and a 1 message carries the raw JSON reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String msgs = (String) msg.obj;
				CommonUtils.showToast(getActivity(), msgs);
				break;
			case 1:
				String res = (String) msg.obj;
				int bonusId=1;
				if (res != null) {
					JSONObject to;
					try {
						to = new JSONObject(res);
						int result = to.getInt("result");
						String message = to.getString("message");

						// Rows are added only when result is 1 and data is not the literal string
						// "null". Any other reply resets sum to 0 and shows the server's message.
						if (result == 1 && !to.getString("data").equals("null")) {
							JSONArray array = to.getJSONArray("data");
							if (array != null) {
								sum = array.length();
								for (int i = 0; i < array.length(); i++) {
									// Each array element becomes one map. The click listener reads
									// the BonusState and BonusId keys, so those key names must not
									// change.
									Map<String, Object> map = new HashMap<String, Object>();
									String ImgURL = array.getJSONObject(i)
											.getString("imageUrl");
									String BounsName = array.getJSONObject(i)
											.getString("bounsName");
									Double Account = array.getJSONObject(i)
											.getDouble("account");
									int putNum = array.getJSONObject(i).getInt(
											"putNum");
									int ReceiveNum = array.getJSONObject(i)
											.getInt("receiveNum");
									int UsingNum = array.getJSONObject(i)
											.getInt("usingNum");
									int BonusState = array.getJSONObject(i)
											.getInt("bonusState");
									 bonusId = array.getJSONObject(i)
											.getInt("bonusId");
									int bonusTypeId = array.getJSONObject(i)
											.getInt("bonusTypeId");

									map.put("ImgURL", ImgURL);
									map.put("BounsName", BounsName);
									map.put("Account", Account);
									map.put("putNum", putNum);
									map.put("ReceiveNum", ReceiveNum);
									map.put("UsingNum", UsingNum);
									map.put("BonusState", BonusState);
									map.put("BonusId", bonusId);
									map.put("BonusTypeId", bonusTypeId);

									listitems.add(map);
								}
								// The dialog is dismissed and then the adapter is notified, so the
								// list redraws with the appended rows.
								dialog.dismiss();
								adapter.notifyDataSetChanged();


							} else {
								Toast.makeText(context, message,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							sum = 0;
							if (dialog != null) {
								dialog.dismiss();
							}
							Toast.makeText(context, message,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A parse failure shows a generic toast instead of the server message.
						// Rows added before the failing element stay in listitems.
						e.printStackTrace();

						CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试.");

					}
				}
				break;

			}
		}

	};

}
