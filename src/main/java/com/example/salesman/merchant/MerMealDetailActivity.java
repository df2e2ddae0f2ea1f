/*
 * Shows the details of one merchant package, passed in a "meal" bundle, and lets the user start a
 * package change in MerchantPromoteActivity. onCreate binds the views. initData then reads the
 * bundle and saved preferences, opens a loading dialog and sends two requests: one for the store's
 * upgrade state (reply what 1) and one for the package contents, chosen by whether feeId is zero
 * (reply what 2 or 3). Every reply lands in the single handler, which fills the two list adapters,
 * sets the promote button text and closes the shared dialog. A promote click launches
 * MerchantPromoteActivity directly, asks for confirmation when an upgrade is pending, or first
 * queries the region (what 6). A RESULT_OK coming back from that activity finishes this one with
 * RESULT_OK as well.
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
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerMealDetailActivity extends MyBaseActivity{

    private ListView listView;
    private TextView meal_title,text_date_money,text_meal,text_meal_is, text_meal_num, text_meal_money, text_meal_title, text1,text2;
    private Button promote;
    /**
     * Loading dialog passed to every postToDialog call and dismissed by every handler case;
     * setDialog replaces it with a fresh, already shown dialog, so it always refers to the most
     * recently opened one.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    private MyMealAdapter adapterDetails,adapter;
    /**
     * lists backs adapter (list_meal) and details backs adapterDetails (list); handler cases
     * append to them in place and then notify the adapters, so these instances must not be
     * reassigned after initData.
     */
    private List<String> details,lists;
    /**
     * Most of these are copied from the incoming "meal" bundle; feeNameMeal is instead filled by
     * the upgrade-state reply, and only when an upgrade is pending.
     */
    private String rechargeMoney,rewardMoney,mealId,backMoney,backNum,cpAccount,totalMoney,feeDetail,feeNameMeal;
    /**
     * feeIdMeal, updatingState and marketFlag come from server replies, the rest from the bundle
     * or preferences; updatingState stays 0 until reply 1 is handled, so a promote click before
     * then behaves as if no upgrade is pending.
     */
    private int iphoneFlag,storeId,feeId,agRegionId,roleFlag,pro,marketFlag,skipState,payState,feeIdMeal,updatingState;
    private PercentLinearLayout list_layout01,list_layout02;
    private ListView list;
    private View view;
    private String feeName;

    /**
     * Order matters: initView must bind the layouts before initData toggles their visibility, and
     * initData must create the adapters before setData attaches them to the lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mer_meal_detail);
        initView();
        initData();
        titleView();
        setData();
        setListener();
    }
    private void initView() {
        view= findViewById(R.id.view);
        listView= (ListView) findViewById(R.id.list_meal);
        list= (ListView) findViewById(R.id.list);
        meal_title= (TextView) findViewById(R.id.meal_title);
        text_meal_is= (TextView) findViewById(R.id.text_meal_is);
        text_meal_num= (TextView) findViewById(R.id.text_meal_num);
        text_meal_money= (TextView) findViewById(R.id.text_meal_money);
        text_meal_title= (TextView) findViewById(R.id.text_meal_title);
        text_meal= (TextView) findViewById(R.id.text_meal);
        text_date_money= (TextView) findViewById(R.id.text_date_money);
        promote= (Button) findViewById(R.id.promote);
        list_layout01= (PercentLinearLayout) findViewById(R.id.list_layout01);
        list_layout02= (PercentLinearLayout) findViewById(R.id.list_layout02);
    }

    /**
     * Preference values default to 0 when missing. getBundleExtra returns null when the "meal"
     * extra is absent, so launching this activity without it fails at the first bundle read.
     */
    private void initData() {
        SharedPreferences sp=getSharedPreferences("loginSaleman",0);
        agRegionId=sp.getInt("agRegionId",0);
        SharedPreferences spf=getSharedPreferences("roleFlag",0);
        roleFlag = spf.getInt("roleFlag", 0);
        lists=new ArrayList<>();
        details=new ArrayList<>();
        adapter=new MyMealAdapter(lists,this);
        adapterDetails=new MyMealAdapter(details,this);
        Intent intent = getIntent();
        Bundle bundle =intent.getBundleExtra("meal");
        rewardMoney=bundle.getString("rewardMoney");
        totalMoney=bundle.getString("totalMoney");
        backMoney=bundle.getString("backMoney");
        backNum=bundle.getString("backNum");
        iphoneFlag = bundle.getInt("iphoneFlag");
        cpAccount = bundle.getString("cpAccount");
        rechargeMoney=bundle.getString("rechargeMoney");
        feeId=bundle.getInt("feeId");
        storeId=bundle.getInt("corpStoreId");
        // Falls back to "无" as the page title when the bundle has no feeName.
        feeName=bundle.getString("feeName","无");
        pro=bundle.getInt("promote");
        skipState=bundle.getInt("skipState");
        mealId=bundle.getString("mealId");
        payState=bundle.getInt("payState");
        // The dialog must exist before the requests, because postToDialog receives the field's
        // current value; both requests share this one dialog, and whichever reply is handled first
        // dismisses it.
        setDialog();
        isPromote(storeId);
        // A zero feeId requests contents by mealId and storeId (reply 2, which fills both lists)
        // and shows list_layout01; any other feeId requests by feeId (reply 3, which fills only
        // lists) and shows list_layout02 together with view.
        if(feeId==0){
            maketSalemandetail();
            list_layout02.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            list_layout01.setVisibility(View.VISIBLE);
        }else{
            taocandetails();
            view.setVisibility(View.VISIBLE);
            list_layout01.setVisibility(View.GONE);
            list_layout02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The promote button is hidden when payState is 1, when the saved CheckCodes is 1, or when the
     * promote extra is 1; nothing in this class makes it visible again.
     */
    private void setData() {
        if(payState==1){
             promote.setVisibility(View.GONE);
        }
        // With iphoneFlag 1 the installment total, count and per-period amount are filled in;
        // otherwise those three views become INVISIBLE, which keeps their space in the layout,
        // unlike GONE.
        if (iphoneFlag == 1) {
            text_meal_is.setText("套餐是否包含分期：是");
            text_meal_money.setText("分期总金额："+"￥"+totalMoney);
            text_meal.setText("分期期数："+backNum);
            text_date_money.setText("每期还款金额："+"￥"+backMoney);
        } else {
            text_meal_is.setText("套餐是否包含分期：否");
            text_meal_money.setVisibility(View.INVISIBLE);
            text_meal.setVisibility(View.INVISIBLE);
            text_date_money.setVisibility(View.INVISIBLE);
        }
        meal_title.setText(feeName);
        text_meal_title.setText("套餐总金额(￥)：" + rechargeMoney);
        text_meal_num.setText("返现总金额(￥)：" + rewardMoney);
        // The lists are usually still empty here, because the replies arrive later; the handler's
        // notifyDataSetChanged calls refresh the rows then.
        listView.setAdapter(adapter);
        list.setAdapter(adapterDetails);
        SharedPreferences sp = getSharedPreferences("CheckCode", 0);
        int CheckCodes = sp.getInt("CheckCodes", 0);
        if (CheckCodes==1) {
            promote.setVisibility(View.GONE);
        }
        if(pro==1){
            promote.setVisibility(View.GONE);
        }
    }

    private void setListener() {
    }

    /**
     * Handles the back image and the promote button. The promote path branches on mealId, roleFlag
     * and updatingState, and every launch uses request code 1 so that onActivityResult can react.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.promote:
                // Treats both a null reference and the literal text "null" as having no meal id;
                // with a meal id the promote screen opens at once with flag 1.
                if (mealId != null && !mealId.equals("null")) {
                    Intent intent = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                    intent.putExtra("corpStoreId",storeId);
                    intent.putExtra("agRegionId",agRegionId);
                    intent.putExtra("feeId",feeId);
                    intent.putExtra("feeName","");
                    intent.putExtra("phone",cpAccount);
                    intent.putExtra("roleFlag", roleFlag);
                    intent.putExtra("flag",1);
                    startActivityForResult(intent,1);
                } else {
                    // Without a meal id, roleFlag 2 goes straight to the promote screen with flag
                    // 1, or first to a confirmation when an upgrade is pending. Other roles reopen
                    // the loading dialog, since the earlier one has already been dismissed, and
                    // query the region; the decision then continues in handler case 6.
                    if(roleFlag==2){
                        if(updatingState==1){
                            showMessage(feeNameMeal,feeIdMeal,1);
                        }else {
                            Intent intent=new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                            intent.putExtra("corpStoreId",storeId);
                            intent.putExtra("agRegionId",agRegionId);
                            intent.putExtra("feeId",feeId);
                            intent.putExtra("phone",cpAccount);
                            intent.putExtra("feeName","");
                            intent.putExtra("roleFlag", roleFlag);
                            intent.putExtra("flag",1);
                            startActivityForResult(intent,1);
                        }
                    }else {
                        setDialog();
                        marketSaleman();
                    }
                }
                break;
        }
    }

    private void titleView() {
        View title=findViewById(R.id.title_layout);
        text1= (TextView) title.findViewById(R.id.title_name);
        text2= (TextView) title.findViewById(R.id.title_name2);
        text1.setText("套餐详情");
        text2.setVisibility(View.GONE);
    }
    /**
     * The feeId and flag parameters shadow the fields, so the positive button sends the pending
     * upgrade's fee id, not this page's feeId, together with the flag chosen by the caller.
     */
    private void showMessage(String feeName,int feeId,int flag){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否继续升级套餐");
        builder.setMessage("您的商户正在升级为" + feeName+"\n"+"是否继续升级套餐？");
        builder.setPositiveButton("继续升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                intent.putExtra("corpStoreId",storeId);
                intent.putExtra("agRegionId",agRegionId);
                intent.putExtra("feeId",feeId);
                intent.putExtra("phone",cpAccount);
                intent.putExtra("feeName","");
                intent.putExtra("roleFlag", roleFlag);
                intent.putExtra("flag",flag);
                startActivityForResult(intent,1);
            }
        });
        builder.setNegativeButton("取消升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // AlertDialog creates its buttons only once shown, so getButton is called after show();
        // called earlier it would return null.
        Button normalButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        normalButton.setTextColor(Color.BLUE);
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        neutralButton.setTextColor(Color.BLUE);
    }

    /**
     * Posts {"storeId": storeId} to ISPROMOTE; the answer arrives as what 1 and sets
     * updatingState, the pending fee name and id, and the promote button label.
     */
    private void isPromote(int storeId) {
        JSONObject object = new JSONObject();
        try {
            object.put("storeId",storeId);
            netutils.getInstance().postToDialog(HttpUrlConstant.ISPROMOTE,object,handler,1,dialog,this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and immediately shows a full-width loading dialog with a spinning indicator. Each
     * call creates a new Dialog and overwrites the field, which is why callers invoke it right
     * before the request whose reply should close it.
     */
    private void setDialog(){
        final View Dialogview = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog =new Dialog(this,R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView)Dialogview. findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator ballSpinFadeLoaderIndicator=new BallSpinFadeLoaderIndicator();
        av.setIndicator(ballSpinFadeLoaderIndicator);
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(Dialogview);
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Sets the dialog window as wide as the default display, so the loading view spans the
        // screen horizontally.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    // -1 only closes the loading dialog; 1, 2, 3 and 6 carry the responses of the matching requests
    Handler handler = new Handler(){
        // The Handler is built with no looper while the activity is constructed, so it runs on the
        // main thread and may update views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Reply to isPromote: result, message and data.updatingState. message is read
                // before result is checked, so a reply without it throws JSONException, nothing is
                // updated, and only the dialog is closed.
                case 1:
                    String data2 = (String) msg.obj;
                    JSONObject obj2;
                    try {
                        obj2 = new JSONObject(data2);
                        int result = obj2.getInt("result");
                        String message = obj2.getString("message");
                        if (result == 1) {
                            JSONObject data = obj2.getJSONObject("data");
                            updatingState=data.getInt("updatingState");
                            // The pending fee name and id are stored only while an upgrade is in
                            // progress; otherwise they keep their earlier values, which are null
                            // and 0 until a pending state is first seen.
                            if(updatingState==1){
                                feeNameMeal =data.getString("feeName");
                                feeIdMeal =data.getInt("feeId");
                            }
                            // skipState 1 labels the button as upgrading in progress or as upgrade
                            // package, depending on updatingState; any other skipState labels it
                            // choose package.
                            if(skipState==1){
                                if(updatingState==1){
                                    promote.setText("正在升级中");
                                }else {
                                    promote.setText("升级套餐");
                                }
                            }else{
                                promote.setText("选择套餐");
                            }
                        }else {
                            CommonUtils.showToast(getApplicationContext(),message);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Reply to maketSalemandetail: each mealSysDetails item goes into lists and each
                // feeDetails item into details through toString. A missing array adds one "无" row;
                // for example, mealSysDetails ["a","b"] with feeDetails absent gives lists a, b
                // and details "无". Rows are appended, not replaced, so a second reply would
                // duplicate them.
                case 2:
                    String data = (String) msg.obj;

                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        int result = obj.getInt("result");
                       // A result other than 1 leaves both lists unchanged and shows no toast.
                       if (result == 1) {
                           JSONObject data1 = obj.getJSONObject("data");
                           JSONArray mealSysDetails = data1.optJSONArray("mealSysDetails");
                           JSONArray feeDetails=data1.optJSONArray("feeDetails");
                           if (mealSysDetails != null) {
                               for (int i = 0; i < mealSysDetails.length(); i++) {
                                   Object o = mealSysDetails.get(i);
                                   String value = o.toString();
                                   lists.add(value);
                               }
                           }else{
                               lists.add("无");
                           }
                           if (feeDetails != null) {
                               for (int i = 0; i < feeDetails.length(); i++) {
                                   Object o = feeDetails.get(i);
                                   String value = o.toString();
                                   details.add(value);
                               }
                           }else{
                               details.add("无");
                           }
                       }
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                    // Notifying the adapters and dismissing the dialog sit outside the try, so
                    // they also run after a parse error.
                    adapter.notifyDataSetChanged();
                    adapterDetails.notifyDataSetChanged();
                    if (dialog != null) {
                       dialog.dismiss();
                    }
                    break;
                // Reply to taocandetails: only feeDetails is read, and it goes into lists; details
                // stays empty, matching list_layout02 being the layout shown for a non-zero feeId.
                case 3:
                    String dataTao = (String)msg.obj;
                    JSONObject obj1;
                    try {
                        obj1 = new JSONObject(dataTao);
                        int result = obj1.getInt("result");
                        if (result == 1) {
                            JSONObject dataTaoDetails = obj1.getJSONObject("data");
                            JSONArray feeDetails=dataTaoDetails.optJSONArray("feeDetails");
                            if (feeDetails != null) {
                                for (int i = 0; i < feeDetails.length(); i++) {
                                    Object o = feeDetails.get(i);
                                    String value = o.toString();
                                    lists.add(value);
                                }
                            }else{
                                lists.add("无");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Reply to marketSaleman: data is an integer. A value of 1 opens showMealsMessage
                // so the user picks the package kind; any other value takes the regular path with
                // flag 0, asking for confirmation first when an upgrade is pending.
                case 6:
                    String date= (String) msg.obj;
                    JSONObject detail= null;
                    try {
                        detail = new JSONObject(date);
                        String message = detail.getString("message");
                        int result = detail.getInt("result");
                        if (result == 1) {
                            marketFlag=detail.getInt("data");
                            if(marketFlag==1){
                                showMealsMessage();
                            }else {
                                if(updatingState==1){
                                    showMessage(feeNameMeal,feeIdMeal,0);
                                }else{
                                    Intent intent2 = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                                    intent2.putExtra("corpStoreId",storeId);
                                    intent2.putExtra("agRegionId",agRegionId);
                                    intent2.putExtra("feeId",feeId);
                                    intent2.putExtra("feeName","");
                                    intent2.putExtra("roleFlag", roleFlag);
                                    intent2.putExtra("phone",cpAccount);
                                    intent2.putExtra("flag",0);
                                    startActivityForResult(intent2,1);
                                }
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }else{
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            CommonUtils.showToast(getApplicationContext(),message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "数据异常");
                    }
                 break;
            }
        }
    };
    /**
     * Every MerchantPromoteActivity launch here uses request code 1; on RESULT_OK this screen also
     * closes and hands RESULT_OK back to whoever opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }
    /**
     * The positive button, regular package, launches with flag 0 and the negative one, device
     * package, with flag 1. The pending-upgrade confirmation is offered only when skipState is 1;
     * otherwise the promote screen opens directly even while an upgrade is pending.
     */
    private void showMealsMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择套餐");
        builder.setPositiveButton("常规套餐", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(skipState==1){
                    if(updatingState==1){
                        showMessage(feeNameMeal,feeIdMeal,0);
                    }else{
                        Intent intent2 = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                        intent2.putExtra("corpStoreId",storeId);
                        intent2.putExtra("agRegionId",agRegionId);
                        intent2.putExtra("feeId",feeId);
                        intent2.putExtra("feeName","");
                        intent2.putExtra("roleFlag", roleFlag);
                        intent2.putExtra("phone",cpAccount);
                        intent2.putExtra("flag",0);
                        startActivityForResult(intent2,1);
                    }
                }else {
                    Intent intent2 = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                    intent2.putExtra("corpStoreId",storeId);
                    intent2.putExtra("agRegionId",agRegionId);
                    intent2.putExtra("feeId",feeId);
                    intent2.putExtra("phone",cpAccount);
                    intent2.putExtra("feeName","");
                    intent2.putExtra("roleFlag", roleFlag);
                    intent2.putExtra("flag",0);
                    startActivityForResult(intent2,1);
                }
            }
        });
        builder.setNegativeButton("设备套餐", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(skipState==1){
                    if(updatingState==1){
                        showMessage(feeNameMeal,feeIdMeal,1);
                    }else{
                        Intent intent2 = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                        intent2.putExtra("corpStoreId",storeId);
                        intent2.putExtra("agRegionId",agRegionId);
                        intent2.putExtra("feeId",feeId);
                        intent2.putExtra("phone",cpAccount);
                        intent2.putExtra("feeName","");
                        intent2.putExtra("roleFlag", roleFlag);
                        intent2.putExtra("flag",1);
                        startActivityForResult(intent2,1);
                    }
                }else{
                    Intent intent2 = new Intent(getApplicationContext(), MerchantPromoteActivity.class);
                    intent2.putExtra("corpStoreId",storeId);
                    intent2.putExtra("agRegionId",agRegionId);
                    intent2.putExtra("feeId",feeId);
                    intent2.putExtra("phone",cpAccount);
                    intent2.putExtra("feeName","");
                    intent2.putExtra("roleFlag", roleFlag);
                    intent2.putExtra("flag",1);
                    startActivityForResult(intent2,1);
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button normalButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        normalButton.setTextColor(Color.BLUE);
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        neutralButton.setTextColor(Color.BLUE);
    }
    /**
     * Posts {"agRegionId": agRegionId} to MARKET; the reply is handled as what 6 and closes the
     * dialog opened just before this call in onClick.
     */
    private void marketSaleman() {
        JSONObject account=new JSONObject();
        try {
            account.put("agRegionId",agRegionId);
            netutils.getInstance().postToDialog(HttpUrlConstant.MARKET,account,handler,6,dialog,getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts mealId and storeId, answered as what 2. org.json's put removes the key for a null
     * value, so a null mealId is left out of the request.
     */
    private void maketSalemandetail() {
        JSONObject account=new JSONObject();
        try {
            account.put("mealId",mealId);
            account.put("storeId",storeId);
            netutils.getInstance().postToDialog(HttpUrlConstant.selamanmakertaocan,account,handler,2,dialog,getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"feeId": feeId}, answered as what 3, which fills only the lists list.
     */
    private void taocandetails() {
        JSONObject account = new JSONObject();
        try {
            account.put("feeId",feeId);
            netutils.getInstance().postToDialog(HttpUrlConstant.selamantaocan,account,handler,3,dialog,getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the most recent loading dialog, so its window is not left attached to a destroyed
     * activity when a reply never arrived.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
