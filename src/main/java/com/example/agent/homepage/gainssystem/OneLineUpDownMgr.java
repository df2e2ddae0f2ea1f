/*
 * Requests paged profit records for an agent region and turns each JSON reply into row maps for a
 * list adapter. Each of the four request methods posts a body of region id, money type, page index
 * and page size through netutils. It tags the request with a code from 1 to 4 and passes the
 * shared handler and loading dialog. The handler, switching on that code, dismisses the dialog,
 * parses the reply, appends rows to one of two caller-owned lists and notifies the adapter. The
 * lists are held by reference, so rows appear in the caller's own collections, and sum keeps the
 * last successful reply's row count for the caller's paging check.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneLineUpDownMgr {
    private Context context;
    private Dialog dialog;
    /**
     * Rows whose typeId is exactly 线上. This is the same list the fragment passes to the adapter's
     * constructor.
     */
    private List<Map<String, Object>> listitems;
    /**
     * Rows with any other typeId. This class only ever appends to both lists; emptying them is
     * left to the caller.
     */
    private List<Map<String, Object>> listitemUp;
    private GainssystemAdapter adapter;
    /**
     * Row count of the last reply whose result was 1. It is set before the rows are parsed, so it
     * counts every row even if parsing stops part way. The fragment loads another page only when
     * sum / 10 > 0: a full page of 10 gives 1, while 7 rows give 0.
     */
    public int sum;
    /*
    卖单分润
     */
    public void getMaiDanFenRunData(int AgentsId,int orderType,int PageIndex,int pageSize,PullToRefreshGridView layout){
        // The body keys are agRegionId, moneyType, pageIndex and pageSize. The four request
        // methods differ only in endpoint, reply code and which argument feeds moneyType.
        JSONObject object = new JSONObject();
        try {
            object.put("agRegionId",AgentsId);
            object.put("moneyType", orderType);
            object.put("pageIndex", PageIndex);
            object.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postToDialog receives the shared handler, the reply code 1 and the dialog, which the
        // handler dismisses when it handles that code.
        netutils.getInstance().postToDialog(HttpUrlConstant.SELECTPROFIT_DATA,object,handler,1,dialog,context);
    }
    /*
    获取会员收益
     */
    public void getHuiYuanShouYiData(int AgentsId,int orderType,int queryId,int PageIndex,int pageSize,PullToRefreshGridView layout){
        JSONObject object = new JSONObject();
        try {
            object.put("agRegionId",AgentsId);
            object.put("moneyType", orderType);
            object.put("pageIndex", PageIndex);
            object.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.GRADEPROFIT_DATA,object,handler,2,dialog,context);
    }
    /*
    获取下级代理商收益
     */
    public void getYiJiAgentsData(int AgentsId,int agentTypeId,int profitType,int PageIndex,int pageSize,PullToRefreshGridView layout){
        JSONObject object = new JSONObject();
        try {
            object.put("agRegionId",AgentsId);
            object.put("moneyType", profitType);
            object.put("pageIndex", PageIndex);
            object.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.SELECTPROFIT_DATA,object,handler,3,dialog,context);
    }
    /*
    获取购物返积分
     */
    public void getShoping(int AgentsId,int orderType,int PageIndex,int pageSize,PullToRefreshGridView layout){
        JSONObject object = new JSONObject();
        try {
            object.put("agRegionId",AgentsId);
            object.put("moneyType", orderType);
            object.put("pageIndex", PageIndex);
            object.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 4, like the other codes, also shows a toast when the reply cannot be parsed.
        netutils.getInstance().postToDialog(HttpUrlConstant.SELECTSHOP_DATA,object,handler,4,dialog,context);
    }
    /**
     * Built with the no-argument constructor, so it delivers to the looper of the thread that
     * creates this object. The fragment creates it inside onCreateView on the main thread, which
     * lets each case touch the dialog, adapter and toasts directly.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.what is the code handed to postToDialog. Cases 1 to 4 share one parse path, and
            // a code with no case is ignored.
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    // The dialog is dismissed before parsing. It therefore closes whether the
                    // reply succeeds, carries a result other than 1, or cannot be parsed.
                    dialog.dismiss();
                    try {
                        // The reply must have result and message at the top level; a missing key
                        // throws and lands in the catch below.
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("result");
                        String messsage = jsonObject.getString("message");
                        // Only result 1 counts as success. Any other value shows the server's
                        // message as a toast and leaves the lists and adapter untouched.
                        if (result == 1) {
                            JSONArray array = jsonObject.getJSONArray("data");
                            // Rows are appended, not replaced, so a pull-up page adds its rows
                            // after those already in the lists.
                            sum = array.length();
                            for (int i = 0; i < array.length(); i++) {//返回的有线上

                                // getString throws JSONException when a key is absent. That ends
                                // the loop early: rows added so far stay in the lists, and
                                // the catch block refreshes the adapter for this reply.
                                String typeId=array.getJSONObject(i).getString("typeId");
                                // Rows whose typeId is exactly 线上 go to listitems and every other
                                // value goes to listitemUp. Both branches build the same keys.
                                if(typeId.equals("线上")){
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array.getJSONObject(i).getDouble("moneyCount");
                                    // DecimalFormat 0.00000 always writes five decimals and at
                                    // least one integer digit: 12.5 becomes 12.50000 and 0.3
                                    // becomes 0.30000.
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    // A row with fewer than five keys gets the four-letter text
                                    // null as its phone. With five or more keys, userNo must be
                                    // present or getString throws. A row holding only typeId,
                                    // moneyCount, createDate and payType has four keys, so it gets
                                    // null.
                                    if (array.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array.getJSONObject(i).getString("userNo") ;
                                    }
                                    // createDate is stored exactly as sent, with no date parsing.
                                    String days=array.getJSONObject(i).getString("createDate");
                                    // payType is read only in code 1, so a code 1 row without
                                    // payType throws and ends the loop.
                                    String payType=array.getJSONObject(i).getString("payType");
                                    map.put("payType",payType);//支付类型
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                   listitems.add(map);
                                }else {
                                    // This builds the same fields as the 线上 branch, but the row
                                    // goes to listitemUp.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    if (array.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array.getJSONObject(i).getString("createDate");
                                    String payType=array.getJSONObject(i).getString("payType");
                                    map.put("payType",payType);//支付类型
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                    listitemUp.add(map);
                                }

                            }
                            // One notify after the loop covers every row appended from this page.
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        // The same busy text appears for any parse failure, whether the reply was
                        // not JSON or a key was missing.
                        CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
                    }
                    break;
                // Code -1 only shows the busy text; unlike the other cases it neither reads
                // msg.obj nor dismisses the dialog.
                case -1:
                    CommonUtils.showToast(context, "前方拥挤，请稍后再试...");
                    break;
                // Reply to getHuiYuanShouYiData, parsed like code 1 except that payType is neither
                // read nor stored, so a row may lack it without failing.
                case 2:
                    String json2 = (String) msg.obj;
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject2 = new JSONObject(json2);
                        int result = jsonObject2.getInt("result");
                        String messsage = jsonObject2.getString("message");
                        if (result == 1) {
                            JSONArray array2 = jsonObject2.getJSONArray("data");
                            sum = array2.length();
                            for (int i = 0; i < array2.length(); i++) {//返回的有线上
                                String typeId=array2.getJSONObject(i).getString("typeId");
                                if(typeId.equals("线上")){
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array2.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    // The five-key test still counts payType if the server sends
                                    // it, even though this case ignores it. So typeId, moneyCount,
                                    // createDate and payType alone still give null.
                                    if (array2.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array2.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array2.getJSONObject(i).getString("createDate");
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                   listitems.add(map);
                                }else {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array2.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    if (array2.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array2.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array2.getJSONObject(i).getString("createDate");
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                    listitemUp.add(map);
                                }

                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
                    }
                    break;
                // Reply to getYiJiAgentsData, parsed like code 2 into the same two lists under the
                // same keys.
                case 3:
                    String json3 = (String) msg.obj;
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject3 = new JSONObject(json3);
                        int result = jsonObject3.getInt("result");
                        String messsage = jsonObject3.getString("message");
                        if (result == 1) {
                            JSONArray array3 = jsonObject3.getJSONArray("data");
                            sum = array3.length();
                            for (int i = 0; i < array3.length(); i++) {//返回的有线上
                                String typeId=array3.getJSONObject(i).getString("typeId");
                                if(typeId.equals("线上")){
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array3.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    if (array3.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array3.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array3.getJSONObject(i).getString("createDate");
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                   listitems.add(map);
                                }else {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array3.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    if (array3.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array3.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array3.getJSONObject(i).getString("createDate");
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                    listitemUp.add(map);
                                }

                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
                    }
                    break;
                // Reply to getShoping, parsed like codes 2 and 3. Shop rows therefore land in the
                // same two lists as the profit rows.
                case 4:
                    String json4 = (String) msg.obj;
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject4 = new JSONObject(json4);
                        int result = jsonObject4.getInt("result");
                        String messsage = jsonObject4.getString("message");
                        if (result == 1) {
                            JSONArray array4 = jsonObject4.getJSONArray("data");
                            sum = array4.length();
                            for (int i = 0; i < array4.length(); i++) {//返回的有线上
                                String typeId=array4.getJSONObject(i).getString("typeId");
                                if(typeId.equals("线上")){
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array4.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    if (array4.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array4.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array4.getJSONObject(i).getString("createDate");
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                   listitems.add(map);
                                }else {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    Double  userAProfits=array4.getJSONObject(i).getDouble("moneyCount");
                                    String dValue=new DecimalFormat("0.00000").format(userAProfits);
                                    String UserPhone ;//获取用户手机号
                                    if (array4.getJSONObject(i).length() < 5){
                                        UserPhone = "null";
                                    }else {
                                        UserPhone =array4.getJSONObject(i).getString("userNo") ;
                                    }
                                    String days=array4.getJSONObject(i).getString("createDate");
                                    map.put("userAProfits",dValue);//分润金额
                                    map.put("typeId",typeId);//状态
                                    map.put("UserPhone",UserPhone);//会员账号
                                    map.put("days",days);//收益时间
                                    listitemUp.add(map);
                                }

                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, messsage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
                    }
                    break;
            }
        }
    };
    /**
     * Stores the caller's adapter, lists and dialog by reference, and the handler changes them in
     * place. The caller must create them before any request and keep using the same instances.
     */
    public OneLineUpDownMgr(Context context,GainssystemAdapter adapter,List<Map<String, Object>> listitems,List<Map<String, Object>> listitemUp, Dialog dialog) {
        this.context = context;
        this.adapter=adapter;
        this.listitems=listitems;
        this.listitemUp=listitemUp;
        this.dialog = dialog;
    }
}
