/*
 * Requests one page of a salesman's red packets and turns the reply into rows for the list that
 * the fragment shares. getAllRedPackageData builds the JSON body and posts it through netutils,
 * passing this manager's handler, what code 1 and the loading dialog. handleMessage parses a
 * successful reply into maps keyed by the names the fragment reads. It appends them to the shared
 * list, records the page size in sum, dismisses the dialog and notifies the adapter; a -1 message
 * shows a busy toast.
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

public class SalemanAllredpackageMgr {
	private Dialog dialog;
	private Context context;
	private List<Map<String, Object>> listitems;
	private Drainage_Adapter adapter;
	/**
	 * Row count of the last successful data array, which the fragment checks to decide whether
	 * another page exists; a failed reply leaves the previous value in place.
	 */
	public int sum;
	/**
	 * 用于显示数据的管理对象
	 * @param _context
	 * @param _adapter
	 * @param _listitems
	 * @param _dialog
	 */
	public SalemanAllredpackageMgr(Context _context,Drainage_Adapter _adapter,List<Map<String, Object>> _listitems,Dialog _dialog){
		context = _context;
		adapter = _adapter;
		listitems = _listitems;
		dialog = _dialog;
	}

	/**
	 * 加载红包数据
	 */
	public void getAllRedPackageData(int SalemanId,int pageIndex,int pageSize,String MerchantName,final PullToRefreshGridView gridView) {
		JSONObject json = new JSONObject();
			try {
				// merchantName is sent only when non-null, so a null name asks for the unfiltered
				// list.
				if (MerchantName!=null) {
					json.put("salemanId", SalemanId);
					json.put("pageIndex", pageIndex);
					json.put("pageSize", pageSize);
					json.put("merchantName", MerchantName);
				}else {
					json.put("salemanId", SalemanId);
					json.put("pageIndex", pageIndex);
					json.put("pageSize", pageSize);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			netutils.getInstance().postToDialog(HttpUrlConstant.SALEMANHONGBAO_DATA,
					json, handler, 1, dialog, context);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the manager; the
	 * fragment creates managers on the main thread, so list and adapter updates run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				CommonUtils.showToast(context, "前方拥挤，请稍后再试");
				break;
			case 1:
				String result = (String) msg.obj;
				if (result != null) {
					JSONObject JsonObject;
					try {
						JsonObject = new JSONObject(result);
						int result1 = JsonObject.getInt("result");
						// "message" is read before result is checked, so a reply without it throws
						// JSONException and shows the busy toast even on success.
						String errString = JsonObject.getString("message");
						// A result of 1 means success; any other value shows the server's message
						// instead.
						if (result1 == 1) {
							JSONArray json = JsonObject.getJSONArray("data");
							if (json!=null) {
								//取出网络连接链表的大小
								sum = json.length();
								//循环json数据获得值
								for (int i = 0; i < json.length(); i++) {
									// Each JSON field is copied under the key the fragment
									// expects, for example "bonusState" becomes "BonusState" and
									// "imageUrl" becomes "ImgURL". If a field is missing, the
									// exception ends the loop, and the rows already added stay in
									// the list without a notify.
									Map<String, Object> map = new HashMap<String, Object>();

									String ImgURL = json.getJSONObject(i).getString("imageUrl");
									String BounsName = json.getJSONObject(i).getString("bounsName");
									Double Account = json.getJSONObject(i).getDouble("account");
									int putNum = json.getJSONObject(i).getInt("putNum");
									int ReceiveNum = json.getJSONObject(i).getInt("receiveNum");
									int UsingNum = json.getJSONObject(i).getInt("usingNum");
									int BonusState = json.getJSONObject(i).getInt("bonusState");
									int BonusId = json.getJSONObject(i).getInt("bonusId");
									int BonusTypeId = json.getJSONObject(i).getInt("bonusTypeId");
									int setUserType = json.getJSONObject(i).getInt("setUserType");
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
								// Dismissing the dialog and notifying the adapter happen once,
								// after all rows of the page are appended.
								dialog.dismiss();
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(context, errString, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast(context, "前方拥挤，请稍后再试");
					}

				}
			}
		}
	};
}
