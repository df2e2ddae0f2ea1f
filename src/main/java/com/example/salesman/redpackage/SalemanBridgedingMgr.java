/*
 * Requests one page of a salesman's red packets from the server and turns the JSON reply into row
 * maps for the fragment's list. The caller passes in its own adapter, row list and loading dialog.
 * getDaiShenHeData sends the request, then handler dismisses the dialog, appends one map per
 * returned entry to that same list and notifies the adapter. sum records how many entries the last
 * successful reply held, and the fragment uses it to decide whether another page exists.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanBridgedingMgr {

	private Dialog dialog;		//加载框
	private Context context;
	private Drainage_Adapter adapter;//适配器
	private List<Map<String, Object>> listitems;		//数据容器，（填充数据）

	/**
	 * Stays 0 until a successful reply with a data array is handled; an empty array also sets it
	 * to 0.
	 */
	public int sum;			//本次获取数据的数量，分页判断用

    /*返回数据*/
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Created with no looper argument, the handler runs on the thread that built this
			// manager, which is the main thread in each of the fragment's calls.
			switch (msg.what) {
				// -1 shows a busy toast and changes no rows.
				case -1:
					CommonUtils.showToast(context, "前方拥挤，请稍后再试");
					break;
				case 1:
					String obj = (String) msg.obj;
					// Dismissed before parsing, so it closes even when the reply fails to parse or
					// result is not 1.
					dialog.dismiss();
					if (obj != null) {
						try {
							JSONObject jsonobject = new JSONObject(obj);
							int result = jsonobject.getInt("result");
							String message = jsonobject.getString("message");
							// result 1 means success; any other value shows the server's message
							// and leaves the list unchanged.
							if (result == 1) {
								JSONArray jsonarray = jsonobject
										.getJSONArray("data");
								if (jsonarray != null) {

									sum = jsonarray.length();

									// Rows are appended, so pages accumulate in the shared list
									// until the fragment clears it for a reload.
									for (int i = 0; i < jsonarray.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										String ImgURL = jsonarray.getJSONObject(i)
												.getString("imageUrl");
										String BounsName = jsonarray
												.getJSONObject(i).getString(
														"bounsName");
										Double Account = jsonarray.getJSONObject(i)
												.getDouble("account");
										int putNum = jsonarray.getJSONObject(i)
												.getInt("putNum");
										int ReceiveNum = jsonarray.getJSONObject(i)
												.getInt("receiveNum");
										int UsingNum = jsonarray.getJSONObject(i)
												.getInt("usingNum");
										int BonusState = jsonarray.getJSONObject(i)
												.getInt("bonusState");
										int BonusId = jsonarray.getJSONObject(i)
												.getInt("bonusId");
										int BonusTypeId = jsonarray.getJSONObject(i)
												.getInt("bonusTypeId");
										int setUserType = jsonarray.getJSONObject(i)
												.getInt("setUserType");

										// These keys are the ones the fragment reads back when a
										// row is tapped; renaming one here breaks that lookup.
										map.put("ImgURL", ImgURL);
										map.put("BounsName", BounsName);
										map.put("Account", Account);

										map.put("putNum", putNum);
										map.put("ReceiveNum", ReceiveNum);
										map.put("UsingNum", UsingNum);
										map.put("BonusState", BonusState);
										map.put("BonusId", BonusId);
										map.put("BonusTypeId", BonusTypeId);
										map.put("setUserType", setUserType);

										listitems.add(map);

									}

									adapter.notifyDataSetChanged();

								}
							} else {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A missing or mistyped field ends the loop here; rows already
							// appended from this reply stay in the list.
							e.printStackTrace();
							CommonUtils.showToast(context, "前方拥挤，请稍后再试");
						}

					}
					break;

			}
		}
	};

    /*构造方法*/
	public SalemanBridgedingMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems,Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog=dialog;
	}
    /*获取数据*/
	public void getDaiShenHeData(int salemanId, int state, int pageIndex,
								 int pagesize,String MerchantPyName, PullToRefreshGridView gridView) {
		JSONObject jsonObject = new JSONObject();
		try {
			// merchantName is sent only when a filter is given; otherwise the request carries just
			// the four paging fields.
			if(MerchantPyName != null){
				jsonObject.put("salemanId", salemanId);
				jsonObject.put("status", state);
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", pagesize);
				jsonObject.put("merchantName", MerchantPyName);

			}else{
				jsonObject.put("salemanId", salemanId);
				jsonObject.put("status", state);
				jsonObject.put("pageIndex", pageIndex);
				jsonObject.put("pageSize", pagesize);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// handler and code 1 are passed along so that the reply is handled by the case 1 branch.
		netutils.getInstance().postToDialog(HttpUrlConstant.SALEMANHONGBAO_DATA,
				jsonObject, handler,1,dialog,context);
	}
}
