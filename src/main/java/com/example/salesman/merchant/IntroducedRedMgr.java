/*
 * Fetches one page of a merchant's published red packets and appends them to the list the grid
 * adapter shows. getPublishRedData posts storeId, pageSize and pageIndex with request code 1. For
 * a reply whose result is 1, handler builds one map per packet under the keys IntroducedRedAdapter
 * and IntroducedRedActivity read, sets sum to the page's item count and notifies the adapter. Any
 * other result shows the server's message instead.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroducedRedMgr {
	private Context context;
	private IntroducedRedAdapter adapter;
	private List<Map<String, Object>> listitems;
    /**
     * Item count of the most recent successful page; the activity divides it by 10 to decide
     * whether another page exists.
     */
    public int sum;
	/**
	 * Loading dialog passed in by the activity; it may be null, so each dismissal below checks for
	 * null first.
	 */
	private Dialog dialog;
	public IntroducedRedMgr(Context context,IntroducedRedAdapter adapter, List<Map<String, Object>> listitems,Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}
	
	/**
	 * 从服务器获取商家发布的红包数据
	 * @param storeId 商家id
	 * @param pageIndex 当前索引页
	 * @param PageSize 当前分页大小
	 * @param PullToRefreshListView 未使用
	 */
	public void getPublishRedData(String storeId, int pageIndex,
			int PageSize, final PullToRefreshGridView PullToRefreshListView) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("storeId", storeId);//商家id
			obj.put("pageSize", PageSize);//分页大小
			obj.put("pageIndex", pageIndex);//当前索引
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(
				HttpUrlConstant.SELECTBONUSS_DATA, obj, handler, 1);
	}
		
	/**
	 * msg.what 1 matches the value passed to postToServer; -1 (a failed request) closes the loading
	 * dialog and shows the error text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String data = (String) msg.obj;
				JSONObject object;
				try {
					object = new JSONObject(data);
					int result = object.getInt("result");
					String message = object.getString("message");
					if (result == 1) {
						JSONArray redBagInfoBeans = object.getJSONArray("data");
						// Set before the loop, so every row of this page also carries the same
						// count under the key "sum".
						sum = redBagInfoBeans.length();
						for (int i = 0; i < redBagInfoBeans.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
						    String  redUrl = redBagInfoBeans.getJSONObject(i).getString("imageUrl");
							String name = redBagInfoBeans.getJSONObject(i).getString("bounsName");
							// Account is stored as a Double; the activity casts it back with
							// (Double) and the adapter prints it after the currency sign.
							Double price = redBagInfoBeans.getJSONObject(i).getDouble("account");
							int  putNum= redBagInfoBeans.getJSONObject(i).getInt("putNum");
							int  ReceiveNum= redBagInfoBeans.getJSONObject(i).getInt("receiveNum");
							int  UsingNum= redBagInfoBeans.getJSONObject(i).getInt("usingNum");
							int  BonusState= redBagInfoBeans.getJSONObject(i).getInt("bonusState");
							int  BonusId= redBagInfoBeans.getJSONObject(i).getInt("bonusId");
							map.put("ImgURL",redUrl);//红包图片地址
							map.put("BounsName",name);//红包名称
							map.put("Account",price);//红包金额
							map.put("putNum",putNum);//投放量
							map.put("ReceiveNum",ReceiveNum);//领取量
							map.put("UsingNum",UsingNum);//核销量
							map.put("BonusState",BonusState);//红包状态
							map.put("BonusId",BonusId);//列表对应的红包的ID
							map.put("sum",sum);//本次获取的数据条数
							// Appended to the shared list; the activity's pull-down clears that
							// list before asking for page 1 again.
							listitems.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
					// Closes the loading dialog whichever way result went, once the reply has
					// parsed.
					if (dialog!=null) {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				if (dialog!=null) {
					dialog.dismiss();
				}
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
}
