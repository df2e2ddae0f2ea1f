package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the new-merchant list request and appends each returned page to the shared list the
 * adapter shows. sum holds the row count of the last successful page.
 */
public class NewMerchantMgr {
	private Context context;
	private Dialog dialog;
	private NewMerchantAdapter adapter;
	private List<Map<String, Object>> listitems;
	public int sum;

	public NewMerchantMgr(Context context, NewMerchantAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}
	/**
	 * 获取新入驻商家数据
	 *
	 * @param agentTypeId          1为代理商，其他为业务员
	 * @param agentRegionId        区域id
	 * @param overTime             最晚时间 
	 * @param leastTime            最新时间
	 * @param salemanId            业务员id
	 * @param storeSort            门店类型id
	 * @param pageIndex            分页下标
	 * @param pageSize             分页大小
	 * @param gvw2                  刷新控件
	 */
	public void getNewMerchantData(int agentTypeId, int agentRegionId,
			String overTime, String leastTime, int salemanId, int storeSort,
			int pageIndex, int pageSize, PullToRefreshGridView gvw2) {
		JSONObject param = new JSONObject();
		String url = null;
		try {
			// Type 1 posts to the agent endpoint and sends agentRegionId. Any other type posts to
			// the salesman endpoint without a region and adds the stored roleFlag instead.
			if (agentTypeId == 1) {
				url = HttpUrlConstant.AGENTSRUZHU_DATA; // 接口
				// In every branch a zero storeSort or salemanId goes out as 0, storeSortSmall is
				// always 0 and settledState is always 3.
				if (storeSort == 0 && salemanId == 0) {// 如果门店类型和业务员都为0
					param.put("agentRegionId",agentRegionId);//区域ID
					param.put("settledState",3);//商家状态 入住状态1:待设置 2:未认证 3:已认证
					// The request key is lessTime, and it carries the leastTime argument.
					param.put("lessTime", leastTime);	// 最新时间
					param.put("overTime", overTime);	//最晚时间
					param.put("pageIndex", pageIndex);//pageIndex	int	分页下标
					param.put("pageSize",pageSize);//pageSize	int	分页大小
					param.put("salemanId",0); //salemanId	int	业务员ID
					param.put("storeSort",0); //storeSort	int	大类型ID
					param.put("storeSortSmall", 0);	//小类型ID
				} else if (storeSort == 0) {// 如果门店类型为0
					param.put("agentRegionId",agentRegionId);//区域ID
					param.put("settledState",3);//商家状态 入住状态1:待设置 2:未认证 3:已认证
                    param.put("lessTime", leastTime);	// 最新时间
					param.put("overTime", overTime);	//最晚时间
					param.put("salemanId", salemanId);	// 业务员id
					param.put("pageIndex", pageIndex);//pageIndex	int	分页下标
					param.put("pageSize",pageSize);//pageSize	int	分页大小
					param.put("storeSort",0);//storeSort	int	大类型ID
					param.put("storeSortSmall", 0);//小类型ID
				} else if (salemanId == 0) {// 如果业务员id为0
					param.put("agentRegionId",agentRegionId);//区域ID
					param.put("settledState",3);//商家状态 入住状态1:待设置 2:未认证 3:已认证
					param.put("lessTime", leastTime);	// 最新时间
					param.put("overTime", overTime);	//最晚时间
					param.put("salemanId", 0);	//业务员id
					param.put("storeSortSmall", 0);	//小类型ID
					param.put("storeSort",storeSort);	// 门店类型
					param.put("pageIndex", pageIndex);//pageIndex	int	分页下标
					param.put("pageSize",pageSize);//pageSize	int	分页大小
					
				} else {
					param.put("agentRegionId",agentRegionId);//区域ID
					param.put("lessTime", leastTime);	// 最新时间
					param.put("overTime", overTime);	//最晚时间
					param.put("settledState",3);//商家状态 入住状态1:待设置 2:未认证 3:已认证
					param.put("pageIndex", pageIndex);//pageIndex	int	分页下标
					param.put("pageSize",pageSize);//pageSize	int	分页大小
					
					param.put("salemanId", salemanId);	// 业务员id
					param.put("storeSort",storeSort);	// 门店类型
					param.put("storeSortSmall", 0);	// 小类型ID
				}
			} else {
				// roleFlag falls back to 0 when nothing has been saved under that name.
				SharedPreferences sp = context.getSharedPreferences("roleFlag",
						0);
				int roleFlag = sp.getInt("roleFlag", 0);
				url = HttpUrlConstant.SALESMANSRUZHU_DATA; // 接口
				if (storeSort != 0) {
					param.put("settledState",3);//商家状态 入住状态1:待设置 2:未认证 3:已认证
					param.put("lessTime", leastTime);	// 最新时间
					param.put("overTime", overTime);	//最晚时间
					param.put("pageIndex", pageIndex);//pageIndex	int	分页下标
					param.put("pageSize",pageSize);//pageSize	int	分页大小
					
					param.put("salemanId", salemanId);	// 业务员id
					param.put("storeSort",storeSort);	// 门店类型
					param.put("storeSortSmall", 0);	// 小类型ID
					param.put("roleFlag", roleFlag);
				} else {
					param.put("settledState",3);//商家状态 入住状态1:待设置 2:未认证 3:已认证
					param.put("lessTime", leastTime);	// 最新时间
					param.put("overTime", overTime);	//最晚时间
					param.put("pageIndex", pageIndex);//pageIndex	int	分页下标
					param.put("pageSize",pageSize);//pageSize	int	分页大小
					param.put("salemanId", salemanId);	// 业务员id
					param.put("storeSort", 0);	// 门店类型
					param.put("storeSortSmall", 0);	// 小类型ID
					param.put("roleFlag", roleFlag);
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The what code 1 passed here is the one handleMessage switches on.
		netutils.getInstance().postToDialog(url, param, handler, 1, dialog,
				context);
	}

	/**
	 * The handler is created during construction, so it binds to the Looper of the constructing
	 * thread. Build this object on the main thread so the adapter and dialog are touched there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				if (json != null) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int result = jsonObject.getInt("result"); // 判断是否有数据
						// Any result other than 1 counts as no data. The list and sum are left as
						// they were.
						if (result == 1) {
							JSONArray data = jsonObject.getJSONArray("data");
							if (data != null) {
								sum = data.length();
							}
							// Rows are appended, not replaced, so callers clear the list before
							// asking for page 1.
							for (int i = 0; i < data.length(); i++) {
								Map<String, Object> listitem = new HashMap<String, Object>();
								String merchantName = data.getJSONObject(i)
										.getString("merchantName");// 商家名
								String imgURL = data.getJSONObject(i)
										.getString("imgUrl");// 商家头像
								String merchantId = data.getJSONObject(i)
										.getString("merchantId");// 商家id
								String per = data.getJSONObject(i).getString(
										"per");
								String address = data.getJSONObject(i)
										.getString("address");// 商家地址
								String street =data.getJSONObject(i)
										.getString("street");
								
								listitem.put("MerchantName", merchantName);
								listitem.put("ImgURL", imgURL);
								listitem.put("Per", per);
								// Street and address are joined with no separator, e.g. street "A"
								// and address "12" give "A12".
								listitem.put("area", street+address);
								listitem.put("MerchantId", merchantId);
								listitems.add(listitem);
							}
							adapter.notifyDataSetChanged();
							if (dialog != null) {
								dialog.dismiss();
							}

						} else { // 没有数据
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					} catch (JSONException e) {
						// A missing field throws here partway through the loop. Rows added before
						// it stay in listitems, but the adapter is not notified.
						e.printStackTrace();
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				}

			}
		}
	};
}
