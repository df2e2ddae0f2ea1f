/*
 * Captures the merchant's handwritten signature in landscape, uploads it as an image, then
 * registers the package with the returned image path. Saving turns the SignView drawing into a
 * Base64 PNG and posts it to UDDATE_IMG; the reply comes back as handler message 1. A successful
 * reply stores imgPath in imgUrl and immediately posts to ADDTOW; that reply comes back as message
 * 2. Success there opens AddMerchantFiveActivity on request 1. A single loading dialog stays open
 * across both chained requests. The upload title button reposts ADDTOW from the cached imgUrl
 * without re-sending the image.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.SignView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMerchantTowActivity extends MyBaseActivity {
    private SignView signView;
    private PercentRelativeLayout layout;
    /**
     * imgUrl stays null until an image upload succeeds. The upload button checks it before
     * reposting.
     */
    private String imageStr,imgUrl,agentLinkUrl;
    private int feeId,storeId,cpId;
    private int flag;
    private String tag;
    private AVLoadingIndicatorView av;
    private  Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed before the layout is inflated, so the signing view is laid out
        // in landscape from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_add_merchant_tow);
        initView();
        setView();
        initData();
        setData();
    }

    public void setData() {
        signView.setLineWidth(5);
        signView.setLineColor(Color.BLACK);
    }


    private void setView() {

    }

    private void initData() {
        // The "tow" bundle comes from AddMerchantThrActivity. flag and agentLinkUrl are only
        // forwarded to the agreement screen.
        Bundle bundle = getIntent().getBundleExtra("tow");
        feeId = bundle.getInt("feeId");
        storeId = bundle.getInt("storeId");
        cpId = bundle.getInt("cpId");
        tag = bundle.getString("tag");
        flag = bundle.getInt("flag");
        agentLinkUrl = bundle.getString("agentLinkUrl");
    }

    private void initView() {
        signView = (SignView) findViewById(R.id.sign_view);
        layout = (PercentRelativeLayout) findViewById(R.id.layout);
    }


    /**
     * 功能描述: 图片转换为Base64编码字符串
     * @param bit
     * @return String
     */
    private String bitChangeString( Bitmap bit){
        ByteArrayOutputStream byt = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG,100,byt);
        String imageStr  = null;
        try {
            byt.flush();
            byt.close();
            byte[] bytes = Base64.encode(byt.toByteArray(), Base64.DEFAULT);
            imageStr = new String(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageStr;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://返回
                // The back image returns 1 and the back key returns 2. AddMerchantThrActivity
                // reacts only to -1, so both leave it open.
                setResult(1);
                finish();
                break;
            case R.id.clear_sign://清除
                signView.clearPath();
                break;
            case R.id.save_sign://保存
                // A line count of zero means nothing has been drawn, so no image is produced or
                // sent.
                if(signView.getLineCount() == 0){
                    CommonUtils.showToast(getApplicationContext(),"请进行签名！");
                }else{
                    // The bitmap matches the SignView's current on-screen size.
                    Bitmap image = signView.getImage(signView.getWidth(), signView.getHeight());
                    imageStr = bitChangeString(image);
                    // Connectivity is checked after encoding and before the dialog, so a failed
                    // check returns without a spinner.
                    if (!CommonUtils.checkNetworkInfo(getApplicationContext())) {
                        CommonUtils.showToast(getApplicationContext(),"网络连接异常，请检查网络");
                        return;
                    }
                    setDialog();
                    updateImg();
                }
                break;
            case R.id.title_name2 ://上传操作
                // This lets a failed registration be retried from the stored image path without
                // uploading the signature again.
                if(imgUrl != null && !imgUrl.isEmpty()){
                    setDialog();
                    addMerchantTow();
                }else{
                    CommonUtils.showToast(getApplicationContext(),"请先保存签名,再进行上传");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(2);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDialog() {
        View v = getLayoutInflater().inflate(R.layout.av_loading,null);
        dialog = new Dialog(AddMerchantTowActivity.this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView)v.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(v);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();  //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    //图片上传
    public void updateImg(){
        JSONObject jsonObject = new JSONObject();
        try {
            // type 14 is sent unchanged alongside the Base64 image text.
            jsonObject.put("type",14);
            jsonObject.put("img",imageStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG,jsonObject,
                handler,1);
    }

    /**
     * Built on the UI thread when the activity is constructed, so replies are handled there. what
     * 1 is the image upload, 2 the package registration, and -1 a plain error string.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            Bundle bundle;
            switch (msg.what){
                case -1 :
                    if (dialog != null) dialog.dismiss();
                    String str = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),str);
                    break;
                case 1:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        // The "data" object is read before the result check, so a reply without it
                        // throws JSONException and shows the upload-failed toast even when result
                        // is not 1.
                        JSONObject object = jsonObject.getJSONObject("data");
                        String resultMsg = jsonObject.getString("message");
                        if (result == 1) {
                            object.getString("smallImgPath");
                            imgUrl = object.getString("imgPath");
                            if(!imgUrl.isEmpty()){
                                addMerchantTow();
                            }else{
                                CommonUtils.showToast(getApplicationContext(),"请先保存签名,再进行上传");
                            }
                        }
                        // Example: result 1 with imgPath "p.png" leaves the dialog up for the
                        // chained ADDTOW call, which case 2 dismisses. Result 0 dismisses it here,
                        // and the short-circuit means imgUrl is not read in that case.
                        if(dialog != null && (result != 1 || imgUrl.isEmpty()))dialog.dismiss();
                        CommonUtils.showToast(getApplicationContext(),resultMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
                        if (dialog!=null) dialog.dismiss();
                    }
                    break;
                case 2 :
                    String data2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(data2);
                        int result = jsonObject.getInt("result");
                        String resultMsg = jsonObject.getString("message");
                        // On success the agreement screen receives flag and agentLinkUrl, which it
                        // needs to build its page URL.
                        if (result == 1) {
                            if (dialog != null) dialog.dismiss();
                            intent = new Intent(getApplicationContext(),AddMerchantFiveActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("cpId",cpId);
                            bundle.putInt("storeId",storeId);
                            bundle.putInt("feeId",feeId);
                            bundle.putString("tag",tag);
                            bundle.putInt("flag",flag);
                            bundle.putString("agentLinkUrl",agentLinkUrl);
                            intent.putExtra("five",bundle);
                            startActivityForResult(intent,1);
                        }
                        CommonUtils.showToast(getApplicationContext(),resultMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(),"前方拥挤，请稍后再试.");
                        if (dialog != null) dialog.dismiss();
                    }
                    // Dismissed after every registration reply, so the shared dialog closes once
                    // the chain ends.
                    if (dialog != null) dialog.dismiss();
                    break;
            }
        }
    };

    public void addMerchantTow(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feeId",feeId);
            jsonObject.put("storeId",storeId);
            // imgUrl is the server path from the upload reply, not the Base64 data.
            jsonObject.put("signImg",imgUrl);
        } catch (JSONException e){
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.ADDTOW,jsonObject,
                handler,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A -1 from the agreement screen on request 1 is passed up so AddMerchantThrActivity also
        // finishes.
        if(resultCode == -1 && requestCode == 1){
            setResult(-1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog still showing when the activity ends, such as one waiting on a pending
        // reply.
        if (dialog != null) dialog.dismiss();
    }

}
