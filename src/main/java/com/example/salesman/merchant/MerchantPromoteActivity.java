/*
 * Lists the meal packages available to a salesman and lets one be chosen through a confirmation
 * dialog. initData reads identity from the loginSaleman preferences and route values from the
 * intent, shows the loading dialog, and posts a request whose endpoint depends on flag. When the
 * reply arrives, handler fills lists and refreshes the adapter. Tapping a row parses its JSON and
 * builds a summary in an AlertDialog; on confirmation it opens the shipping, installment detail or
 * agreement screen. When one of those returns RESULT_OK with request code 1, this screen also
 * returns RESULT_OK and closes.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPromoteActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private MerchantMealAdapter adapter;
    /**
     * Holds one JSONObject per package row, appended by handler.
     */
    private List<Object> lists;
    /**
     * Loading dialog that setDialog creates and shows before the first request.
     */
    private Dialog dialog;
    //业务员ID
    private int salemanId;
    private AVLoadingIndicatorView av;
    private TextView text1,text2;
    private int roleFlag;//角色标识
    private String phone;//注册电话
    /**
     * flag 1 selects the shipping route (the ADDSHIPPING request, and the shipping screen on
     * confirm); other values use the promotion route. feeId starts from the intent and is
     * overwritten by each tapped row.
     */
    private int flag,feeId;//标识
    private int agRegionId;//业务经理所在的区域ID
    /**
     * Read from the corpStoreId intent extra.
     */
    private int storeId;//店铺ID
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_promote);
        initView();
        titleView();
        // initData must run after initView, because it sets the adapter on listView.
        initData();
        setData();
        setListener();
    }

    private void initView() {
        listView=(PullToRefreshListView)findViewById(R.id.list_promote);
    }

    private void initData() {
        SharedPreferences share=getSharedPreferences("loginSaleman",0);
        // Defaults to 0 when the key is absent.
        salemanId=share.getInt("SalamanId",0);
        roleFlag=getIntent().getIntExtra("roleFlag",0);
        flag=getIntent().getIntExtra("flag",0);
        phone=getIntent().getStringExtra("phone");
        agRegionId=share.getInt("agRegionId",0);
        feeId=getIntent().getIntExtra("feeId",0);//套餐ID
        storeId=getIntent().getIntExtra("corpStoreId",0);
        lists = new ArrayList<>();
        adapter=new MerchantMealAdapter(lists,this);
        // The dialog is shown before getData, so postToDialog receives it and the handler can
        // dismiss it.
        setDialog();
        getData(agRegionId);
        // The adapter is shared with handler, which refreshes it when rows arrive.
        listView.setAdapter(adapter);
    }

    private void setData() {
        View empty=getLayoutInflater().inflate(R.layout.empty_view,null);
        listView.setEmptyView(empty);
    }

    private void setListener() {
        listView.setOnItemClickListener(this);
    }
    /**
     * Only the back image is handled; it closes the screen without a result.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.image_back:
                finish();
                break;

        }
    }
    private void titleView() {
        View title = findViewById(R.id.title_layout);
        text1=(TextView) title.findViewById(R.id.title_name);
        text2=(TextView) title.findViewById(R.id.title_name2);
        text1.setText("选择套餐");
        text2.setVisibility(View.GONE);
    }

    /**
     * Both routes send agRegionId. flag 1 adds roleFlag and salemanId for ADDSHIPPING, and any
     * other flag adds feeId and storeId for PROMOTEMEAL; the reply is delivered with message code
     * 1.
     */
    private void getData(int agRegionId) {
        JSONObject object=new JSONObject();
        try {
            String url=null;
            object.put("agRegionId",agRegionId);
            if(flag==1){
                object.put("roleFlag",roleFlag);
                object.put("salemanId",salemanId);
                url=HttpUrlConstant.ADDSHIPPING;
            }else{
                object.put("feeId",feeId);
                object.put("storeId",storeId);
                url=HttpUrlConstant.PROMOTEMEAL;
            }
            netutils.getInstance().postToDialog(url,object,handler,1,dialog,this);
        } catch (JSONException e) {
            // A JSONException here only logs, leaving the loading dialog showing.
            e.printStackTrace();
        }
    }
    /**
     * Message codes: -1 carries failure text, 1 carries the package list reply, and 2 carries a
     * reply whose result 1 closes the screen with RESULT_OK.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int tag=msg.what;
            switch (tag){
                case -1:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    String fail= (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),fail);
                    break;
                case 1:
                    String result=(String)msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int status=jsonObject.getInt("result");
                        String message=jsonObject.getString("message");
                        // On success each element of data is appended as a JSONObject. The list is
                        // not cleared first, so a repeated reply adds rows after the existing
                        // ones.
                        if(status==1){
                            JSONArray array=jsonObject.getJSONArray("data");
                            for (int i=0;i<array.length();i++){
                               JSONObject object=array.getJSONObject(i);
                               lists.add(object);
                            }
                        }else{
                            CommonUtils.showToast(getApplicationContext(),message);
                        }
                        // The refresh runs for both success and failure statuses.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "数据异常");
                    }
                    // The dialog is dismissed after both the parsed path and the failed-parse
                    // path.
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    break;
                case 2:
                    String result1=(String)msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result1);
                        int status=jsonObject.getInt("result");
                        String message=jsonObject.getString("message");
                        // A successful code 2 reply ends the screen with RESULT_OK before the
                        // toast is shown.
                        if(status==1){
                           setResult(RESULT_OK);
                           finish();
                        }
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(),message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };
    /**
     * 初始化加载Dialog
     */
    private void setDialog() {
        View loadView=getLayoutInflater().inflate(R.layout.av_loading,null);
        dialog=new Dialog(this,R.style.Theme_Light_Dia);
        //初始化自定义的dialoading
        av=(AVLoadingIndicatorView)loadView.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //设置窗口的格式
        dialog.getWindow().setGravity(Gravity.CENTER);
        //loading动画资源文件
        dialog.setContentView(loadView);
        /**
         * SetContentView必须放在设置属性上面
         */
        Display display=getWindowManager().getDefaultDisplay();;
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width=display.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        //Dialog显示
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Rows are read at position-1, so the first data row is expected at position 1; the
            // stored object is re-parsed from its string form.
            JSONObject  jsonObject=new JSONObject(lists.get(position-1).toString());
                final String feeName=jsonObject.getString("feeName");
                final String feeDetail=jsonObject.getString("feeDetail");
                final double payMoney=jsonObject.getDouble("payMoney");
                // The field feeId is replaced with the tapped package's id.
                feeId=jsonObject.getInt("feeId");
                final int whetherIphone=jsonObject.getInt("whetherIphone");
                final String feeDetails=jsonObject.getString("feeDetails");
                final String agentLinkUrl=jsonObject.getString("agentLinkUrl");
            JSONArray array_values =null;
            // getString returns the text "null" for a JSON null, so that value gets a one-entry
            // placeholder array instead of being parsed.
            if(jsonObject.getString("mealSysDetails").toString()!=null&&!jsonObject.getString("mealSysDetails").equals("null")) {
                array_values = jsonObject.getJSONArray("mealSysDetails");
            }else{
                array_values = new JSONArray();
                array_values.put("无");
            }
            // A missing key among these throws JSONException and shows the data-error toast
            // instead of the dialog.
            double rechargeMoney=jsonObject.getDouble("rechargeMoney");
            showMessage(feeName,feeDetail,payMoney,feeId,whetherIphone,feeDetails,agentLinkUrl,array_values,rechargeMoney);
        } catch (JSONException e) {
            CommonUtils.showToast(this,"数据异常");
        }
    }
    /**
     * 选择套餐提示窗口弹出
     * @param feeName 套餐名称
     * @param feeDetail 套餐详情
     * @param payMoney 支付金额
     */
    private void showMessage(final String feeName, final String feeDetail, final double payMoney, final int feeId, final int whetherIphone, final String feeDetails, final String agentLinkUrl, JSONArray array_values, double rechargeMoney) {
        // Builds the dialog text line by line. With flag 1 the mealSysDetails entries come first,
        // then the hardware heading, then each feeDetails entry; for example, flag 0 with
        // feeDetails ["A","B"] gives the heading, A and B on three lines.
        String PLAIN_SMS="套餐详情:";
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            JSONArray array=new JSONArray(feeDetails);
            if(flag==1){
                for (int i=0;i<array_values.length();i++){
                    PLAIN_SMS=PLAIN_SMS+"\n"+array_values.get(i).toString();
                }
                PLAIN_SMS=PLAIN_SMS+"\n"+"硬件设备:";
            }
            for (int i=0;i<array.length();i++){
                PLAIN_SMS=PLAIN_SMS+"\n"+array.get(i).toString();
            }

        } catch (JSONException e) {
            // If feeDetails is not a JSON array, the message keeps only the heading.
            e.printStackTrace();
        }
        // The title puts the package name above the recharge amount, for example the name, then
        // 99.0元.
        builder.setTitle(feeName+"\n"+rechargeMoney+"元");
        builder.setMessage(PLAIN_SMS);
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton("确认选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // flag 1 sends the package to the shipping address screen with whetherIphone 0 and
                // tag 0. Otherwise whetherIphone chooses between the installment detail screen (1)
                // and the agreement screen with zero installment values (0); any other value opens
                // nothing.
                if(flag==1){
                    Intent intent=new Intent(getApplicationContext(),ShippingAddressActivity.class);
                    intent.putExtra("phone",phone);
                    intent.putExtra("feeName",feeName);
                    intent.putExtra("feeId",feeId);
                    intent.putExtra("whetherIphone",0);
                    intent.putExtra("storeId",storeId);
                    intent.putExtra("tag",0);
                    intent.putExtra("agentLinkUrl",agentLinkUrl);
                    startActivityForResult(intent,1);
                }else{
                    if(whetherIphone==1){
                        // The detail screen receives tag 1, so its commit forwards to the
                        // agreement screen, and it receives storeId and payMoney so it can pass
                        // them on.
                        Intent intent=new Intent(getApplicationContext(),MerchantMealDetailActivity.class);
                        intent.putExtra("feeName",feeName);
                        intent.putExtra("feeId",feeId);
                        intent.putExtra("feeDetail",feeDetail);
                        intent.putExtra("whetherIphone",1);
                        intent.putExtra("tag",1);
                        intent.putExtra("storeId",storeId);
                        intent.putExtra("payMoney",payMoney);
                        intent.putExtra("feeDetails",feeDetails);
                        intent.putExtra("agentLinkUrl",agentLinkUrl);
                        startActivityForResult(intent,1);
                    }else if(whetherIphone==0){
                        Intent intent=new Intent(getApplicationContext(),SignPromoteAgreeActivity.class);
                        intent.putExtra("feeName",feeName);
                        intent.putExtra("feeId",feeId);
                        intent.putExtra("feeDetail",feeDetail);
                        // whetherIphone is sent as 1 here, while iphoneFlag 0 with zero total and
                        // periods marks no installments; this matches the unchecked path of the
                        // detail screen.
                        intent.putExtra("whetherIphone",1);
                        intent.putExtra("tag",1);
                        intent.putExtra("storeId",storeId);
                        intent.putExtra("payMoney",payMoney);
                        intent.putExtra("feeDetails",feeDetails);
                        intent.putExtra("iphoneFlag",0);
                        intent.putExtra("totalMoney",0);
                        intent.putExtra("periods",0);
                        intent.putExtra("flag",flag);
                        intent.putExtra("agentLinkUrl",agentLinkUrl);
                        startActivityForResult(intent,1);
                    }
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers all three screens opened from the dialog, so success from any of
        // them closes this list with RESULT_OK.
        if(resultCode==RESULT_OK&&requestCode==1){
            setResult(RESULT_OK);
            finish();
        }
    }
}
