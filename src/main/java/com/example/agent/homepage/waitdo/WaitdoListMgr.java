/*
 * Requests one page of to-do entries for a region and turns the reply into row maps appended to
 * the list it shares with WaitdoAdapter and WaitdoActivity. getWaitdoListData sends the region,
 * page index and page size as JSON through netutils, together with this object's handler and the
 * dialog. handleMessage later dismisses the dialog, parses the reply, appends the rows, records
 * their count in sum and notifies the adapter. Rows are only ever appended, so a caller that wants
 * a fresh list has to clear it first.
 */
package com.example.agent.homepage.waitdo;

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

public class WaitdoListMgr {
    private Context context;
    private WaitdoAdapter adapter;
    private List<Map<String, Object>> listitems;
    private Dialog dialog;
    /**
     * Holds the row count of the last page that parsed with result 1. WaitdoActivity reads it to
     * decide whether a pull should request another page, and other replies leave it unchanged.
     */
    public int sum;


    public WaitdoListMgr(Context context, WaitdoAdapter adapter,
                         List<Map<String, Object>> listitems, Dialog dialog) {
        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
        this.dialog = dialog;
    }

    public void getWaitdoListData(int RegionId, int PageIndex, int PageSize,
                                  final PullToRefreshGridView pt) {
        // A failed put is only printed, and the request is still sent with whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", RegionId);
            jsonObject.put("pageIndex", PageIndex);
            jsonObject.put("pageSize", PageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The 1 passed here is the value handleMessage compares with msg.what before it reads the
        // reply.
        netutils.getInstance().postToDialog(
                HttpUrlConstant.WAITTODO_DATA,
                jsonObject, handler, 1, dialog,context);

    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates it.
     * WaitdoActivity creates this manager in onCreate, so replies are handled on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {// 请求成功
                // 获取服务器返回的数据
                String json = (String) msg.obj;
                // The dialog is dismissed before parsing, so it closes even when the reply fails
                // to parse.
                dialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(json);
                    int result = jsonObject.getInt("result");// 结果
                    String message = jsonObject.getString("message");//返回信息
                    // Only result 1 loads rows. Any other result shows its message.
                    switch (result) {
                        case 1:
                            // getString throws JSONException when data is absent, and that
                            // exception lands in the catch block below.
                            String data = jsonObject.getString("data");
                            if (data != null) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("data");
                                // sum is set before the loop, so it holds the full array length
                                // even if a later row fails to parse.
                                sum = jsonArray.length();// 本次返回的数据数量
                                // A missing or mistyped field throws JSONException. Rows already
                                // added stay in the list, and the catch block notifies the adapter.
                                for (int i = 0; i < jsonArray.length(); i++) {// 循环json数组

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    String ImgPath = jsonArray.getJSONObject(i)// 通过脚标获得对应的json对象
                                            .getString("imageUrl");// 获得Json中的imageUrl对应的值
                                    String MerchantName = jsonArray
                                            .getJSONObject(i).getString(
                                                    "merchantName");//商家名字
                                    //红包金额

                                    Double Account = jsonArray.getJSONObject(i).getDouble("account");
                                    String BounsName = jsonArray.getJSONObject(i).getString("bonusName");//红包名字
                                    int Count = jsonArray.getJSONObject(i).getInt("count");//红包个数
                                    String BonusId = jsonArray.getJSONObject(i).getString("bonusId");//红包Id
                                    int bonusStatus = jsonArray.getJSONObject(i).getInt("bonusStatus");//红包状态
                                    int bonusTypeId = jsonArray.getJSONObject(i).getInt("bonusTypeId");//红包类型Id

                                    // These keys are spelled exactly as the adapter and activity
                                    // read them, including BounsName.
                                    map.put("ImgPath", ImgPath);
                                    map.put("MerchantName", MerchantName);
                                    map.put("Account", Account);
                                    map.put("BounsName", BounsName);
                                    map.put("Count", Count);
                                    map.put("BonusId", BonusId);
                                    map.put("bonusStatus", bonusStatus);
                                    map.put("bonusTypeId", bonusTypeId);
                                    listitems.add(map);

                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        default:
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();// 打印异常信息
                    adapter.notifyDataSetChanged();
                    // A parse failure shows a fixed message instead of the reply's own message.
                    Toast.makeText(context, "前方拥挤，请稍后再试.", Toast.LENGTH_SHORT).show();
                }

            }
        }

    };
}
