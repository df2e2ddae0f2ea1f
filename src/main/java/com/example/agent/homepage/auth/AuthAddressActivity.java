/*
 * Shows one area authorization in one of two modes, chosen by the "tag" int in the "auth" intent
 * bundle: 1 adds a new authorization for a given region, and any other value shows an existing one
 * read-only. onCreate runs initView, titleView, initData and setData in that order: initData reads
 * the extras and may hide the already-bound button, and setData either prefills the address or
 * fetches the record. The add path validates the form in onClick, shows a loading dialog and posts
 * the fields with an MD5-hashed password. The view path fetches by agentAuthId. Both replies
 * arrive at the single handler, told apart by what codes 1 and 2.
 */
package com.example.agent.homepage.auth;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAddressActivity extends MyBaseActivity {
    private EditText auth_address;
    private EditText auth_name;
    private EditText auth_phone;
    private EditText auth_id_card;
    private EditText auth_pass;
    private LinearLayout lin;

    private Button auth_button;
    private String authAddress;
    private int agentId;
    private int agentRegionId;
    private int agentAuthId;
    /**
     * Any value other than 1 takes the view branch in initData and setData.
     */
    private int tag;//0代表查看，1代表添加
    //头部--------------
    private TextView text1;
    private TextView text2;
    /**
     * Loading dialog, recreated by setDialog2 before each request; it is passed to postToDialog
     * and dismissed in the handler.
     */
    private Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_address);
        // initView must come first because initData hides auth_button, and setData depends on the
        // tag read by initData.
        initView();
        titleView();
        initData();
        setData();
    }

    private void initView() {

        auth_address = (EditText) findViewById(R.id.auth_address);
        auth_name = (EditText) findViewById(R.id.auth_name);
        auth_phone = (EditText) findViewById(R.id.auth_phone);
        auth_id_card = (EditText) findViewById(R.id.auth_id_Card);
        auth_pass = (EditText) findViewById(R.id.auth_pass);
        lin = (LinearLayout) findViewById(R.id.lin);

        auth_button = (Button) findViewById(R.id.auth_button);


    }

    private void initData() {

        Intent intent = getIntent();
        // The "auth" bundle must be present; a missing "tag" key reads as 0 through Bundle.getInt,
        // which selects view mode.
        Bundle bundle = intent.getBundleExtra("auth");
        tag = bundle.getInt("tag");
        if (tag == 1) {
            //添加的时候
            authAddress = bundle.getString("authAddress");
            // In add mode these two ids are sent by addAuth, and agentAuthId stays 0.
            agentId = bundle.getInt("agentId");
            agentRegionId = bundle.getInt("agentRegionId");
        } else {
            //查看的时候
            auth_button.setVisibility(View.GONE);
            agentAuthId = bundle.getInt("agentAuthId");
        }

    }

    private void setData() {

        if (tag == 1) {
            auth_address.setText(authAddress);
            // The address comes prefilled from the caller and cannot be edited.
            auth_address.setEnabled(false);
        } else {
            auth_address.setEnabled(false);
            auth_name.setEnabled(false);
            auth_phone.setEnabled(false);
            auth_id_card.setEnabled(false);
            lin.setVisibility(View.GONE);
            // The dialog must exist before selectAuth, because the request receives dia.
            setDialog2();
            selectAuth(agentAuthId);
        }


    }

    /**
     * Accepts exactly 11 digits starting with 1: for example "13912345678" matches, while a
     * 10-digit string or a number starting with 2 does not.
     */
    public static boolean checkPhone(String phone) {
        Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public void onClick(View v){
        if(v!=null){
            switch (v.getId()){
                case R.id.image_back:
                    finish();
                    break;
                case R.id.auth_button:
                    // Checks run in this order, and the first failure shows its toast and stops:
                    // phone not empty, phone format, name, ID length of 15 or 18, password,
                    // network. For example, a 17-character ID shows the ID error even when every
                    // other field is valid.
                    if(tag==1){
                        if (auth_phone.getText().toString().length() > 0) {
                            if (checkPhone(auth_phone.getText().toString())) {
                                if (auth_name.getText().toString().length() > 0) {
                                    if (auth_id_card.getText().length() == 15 || auth_id_card.getText().length() == 18) {
                                        if (auth_pass.getText().length() > 0) {
                                            if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                                                //添加代理
                                                setDialog2();
                                                addAuth();
                                            } else {
                                                CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                                            }
                                        } else {
                                            CommonUtils.showToast(getApplicationContext(), "请输入登录密码");
                                        }
                                    } else {
                                        CommonUtils.showToast(getApplicationContext(), "请输入正确的身份证");
                                    }
                                } else {
                                    CommonUtils.showToast(getApplicationContext(), "请输入姓名");
                                }
                            } else {
                                CommonUtils.showToast(getApplicationContext(), "手机号格式不正确");
                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(), "请输入手机号");
                        }
                    }else{
                        // In view mode the button is hidden, and a click on it only closes the
                        // screen.
                        finish();
                    }
                    break;
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Add reply: on result 1 the screen returns -1 (Activity.RESULT_OK) and finishes;
                // the server message is toasted in either case, and a missing or malformed field
                // toasts the retry message instead.
                case 1:
                    String response1 = (String) msg.obj;
                    dia.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response1);

                        if (jsonObject.getString("result") != null) {
                            if (jsonObject.getInt("result") == 1) {
                                setResult(-1);
                                finish();
                            }
                            CommonUtils.showToast(getApplicationContext(), jsonObject.getString("message").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "添加失败，请重试");
                    }
                    break;
                // View reply: fills the locked fields from the "data" object, joining the address
                // as "province-city-area".
                case 2:
                    String response2 = (String) msg.obj;
                    dia.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response2);
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object != null) {
                            auth_address.setText(object.getString("provinceName") + "-" + object.getString("cityName") + "-" + object.getString("areaName"));
                            auth_name.setText(object.getString("agentAuthName"));
                            auth_id_card.setText(object.getString("agentAuthNumberId"));
                            auth_phone.setText(object.getString("agentAuthPhone"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    private void addAuth() {
        JSONObject object = new JSONObject();
        try {
            object.put("agentAuthName", auth_name.getText().toString());
            object.put("agentAuthPhone", auth_phone.getText().toString());
            object.put("agentAuthNumberId", auth_id_card.getText().toString());
            // The password is sent as the MD5Utils.MD5 output of the typed text, and cip is always
            // an empty string.
            object.put("agentAuthPwd", MD5Utils.MD5(auth_pass.getText().toString()));
            object.put("agentId", agentId);
            object.put("agentRegionId", agentRegionId);
            object.put("cip", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // what 1 routes the reply to the add branch of the handler.
        netutils.getInstance().postToDialog(HttpUrlConstant.ADDAUTH, object, handler, 1, dia, getApplicationContext());
    }

    private void selectAuth(int id) {
        JSONObject object = new JSONObject();
        try {
            object.put("agentAuthId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // what 2 routes the reply to the view branch of the handler.
        netutils.getInstance().postToDialog(HttpUrlConstant.SELECTAUTH, object, handler, 2, dia, getApplicationContext());
    }

    /**
     * Builds and shows a new centered loading dialog as wide as the display, replacing the
     * previous dia reference.
     */
    private void setDialog2() {
        View view1 = getLayoutInflater().inflate(R.layout.av_loading, null);
        View layout = view1;
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        //获得整个布局中的圆形进度条
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) layout.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        //将布局添加到对话框中
        dia.setContentView(layout);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = (int) (d.getWidth());
        dia.getWindow().setAttributes(p);
        //显示对话框
        dia.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed so it does not outlive
        // its window.
        if (dia != null) {
            dia.dismiss();
        }
    }

    /**
     * Sets the fixed title and hides the second title view.
     */
    private void titleView() {
        View topView = findViewById(R.id.title_layout);
        text1 = (TextView) topView.findViewById(R.id.title_name);
        text2 = (TextView) topView.findViewById(R.id.title_name2);
        text1.setText("区域授权");
        text2.setVisibility(View.GONE);
    }

}
