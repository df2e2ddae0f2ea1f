/*
 * Confirms a withdrawal without an invoice. It shows the name, amount, masked card and phone
 * passed in the "tixian" bundle. Submitting opens a bottom payment-password pad; when input
 * finishes, a loading dialog appears and the request is posted with the MD5 of the password. The
 * handler toasts the server message and closes this screen, and on success it also closes
 * AgentsTiXianActivity.content.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.advertisementrelease.OnPasswordInputFinish;
import com.example.agent.homepage.advertisementrelease.PasswordView;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoFaPiaoActivity extends MyBaseActivity {
    private TextView text1,text2;
    /**
     * All filled once from the intent bundle in initData; money stays a string and is sent as-is.
     */
    private String money,name,phone,card,bankName;
    private Button btn_tijiao;
    private int AgentsId;
    private TextView textView_name,textView_money,textView_card,no_fapiao_phone;
    private  ImageView btn_back;
    /**
     * Static password-pad dialog, nulled in onDestroy so the static field drops the dialog once
     * the activity is gone.
     */
    public static Dialog dialog;
    private Dialog dia;
    private View view;
    private PasswordView pwdView;
    /**
     * Order matters: views are bound before initData sets the phone text, and fields are loaded
     * before setData displays them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_fa_piao);

        initView();
        titleView();
        setView();
        initData();
        setData();
    }
    private void setData(){
        textView_name.setText(name);
        textView_money.setText(money+"元");
        // Skips masking when the card is null, the literal "null" or empty. "6222001234567890"
        // shows as "6222 **** **** 7890".
        if(card!=null&&!"null".equals(card)&&!card.equals("")){
            textView_card.setText(card.substring(0,4)+" **** **** "+card.substring(card.length()-4, card.length()));
        }
    }
    private void initData() {
        Intent intent = getIntent();
        // Expects a "tixian" bundle extra; the code reads from it without a null check.
        Bundle bundle= intent.getBundleExtra("tixian");
        money=bundle.getString("money");
        name=bundle.getString("name");
        AgentsId=bundle.getInt("AgentsId");
        phone=bundle.getString("Phone");
        card=bundle.getString("card");
        bankName=bundle.getString("bankName");
        no_fapiao_phone.setText(phone);
    }

    private void initView() {
        btn_back=(ImageView)findViewById(R.id.image_back);
        btn_tijiao=(Button)findViewById(R.id.btn_tijiao);
        textView_name= (TextView)findViewById(R.id.no_fapiao_name);
        textView_money= (TextView)findViewById(R.id.no_fapiao_money);
        textView_card= (TextView)findViewById(R.id.no_fapiao_card);
        no_fapiao_phone= (TextView)findViewById(R.id.no_fapiao_phone);
    }
    /**
     * Handles the back and submit ids; it is not registered as a listener in this class.
     */
    public void onClick(View V){
        switch (V.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_tijiao:
                setDialog();
                break;
        }
    }
    /**
     * Builds a bottom-anchored, full-width dialog holding the password pad, shows it, then wires
     * the pad's callbacks.
     */
    private void setDialog(){
        view = getLayoutInflater().inflate(R.layout.password_layout, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style); // 添加动画
        dialog.setContentView(view);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();
        lp2.width = display.getWidth();
        dialog.getWindow().setAttributes(lp2);
        dialog.show();
        initDialogView(view);
    }
    private void initDialogView(View view){
        pwdView=(PasswordView)view.findViewById(R.id.pwd_view);
        // Finishing input first shows the loading dialog, so dia exists when getTiXianData passes
        // it to the request.
        pwdView.setOnFinishInput(new OnPasswordInputFinish(){
            @Override
            public void inputFinish(){
                setDialog2();
                getTiXianData();
            }
        });
        // Cancel closes only the password dialog; no request is sent.
        pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0){
                dialog.dismiss();
            }
        });
        pwdView.getForgetTextView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //跳转到设置密码界面
                Intent intent = new Intent(getApplicationContext(), ChangepasswordActivity.class);
                // Tag "3" is passed in a "password" bundle to the change-password screen.
                Bundle bundle = new Bundle();
                bundle.putString("tag","3");
                intent.putExtra("password", bundle);
                startActivity(intent);
            }
        });
    }
    /**
     * Posts the withdrawal with invoice type 1; the reply arrives in handler case 1.
     */
    private void getTiXianData(){
        JSONObject j = new JSONObject();
        try {
            j.put("bankName",bankName);
            j.put("rawMoney",money);
            j.put("bankNum",card);
            // The AgentsId from the bundle is sent under the agentRegionId key.
            j.put("agentRegionId",AgentsId);
            j.put("agentName",name);
            j.put("agentPhone",phone);
            j.put("piaoType",1);
            // Only the MD5 hash of the entered password is sent, not the raw digits.
            j.put("agentPayPwd", MD5Utils.MD5(pwdView.getStrPassword()));
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.INSERTAGENTSWITHDRAW_DATA,j,handler,1,dia);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Centered, full-width loading spinner kept in dia so the request call and onDestroy can reach
     * it.
     */
    private void setDialog2(){
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        Window window = dia.getWindow();
        window.setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp2 = dia.getWindow().getAttributes();
        lp2.width = display.getWidth();
        dia.getWindow().setAttributes(lp2);
        dia.show();
    }
    /**
     * Handles the withdrawal reply on the UI thread. Every path finishes this screen, so the user
     * returns after any outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String str = (String) msg.obj;
                        JSONObject json = new JSONObject(str);
                        int result = json.getInt("result");
                        String messages = json.getString("message");
                        // On success the preceding withdrawal screen is closed too, through its
                        // static content reference.
                        if (result == 1) {
                            CommonUtils.showToast(NoFaPiaoActivity.this, messages);
                            AgentsTiXianActivity.content.finish();
                            finish();
                        }else {
                            // On a failed result the server's message is shown before the screen
                            // closes.
                            CommonUtils.showToast(NoFaPiaoActivity.this, messages);
                            finish();
                        }
                    } catch (JSONException e) {
                        // Malformed replies show "withdrawal failed" and close the screen.
                        e.printStackTrace();
                        CommonUtils.showToast(NoFaPiaoActivity.this, "提现失败");
                        finish();
                    }
                    break;
            }
        };
    };
    /**
     * Sets the title to "withdrawal without invoice" and removes the second title text from
     * layout.
     */
    private void titleView(){
        View view = this.findViewById(R.id.title_layout);
        text1 = (TextView)view.findViewById(R.id.title_name);
        text2 = (TextView)view.findViewById(R.id.title_name2);
        text1.setText("不带发票提现");// 初始化第一个文本框 的内容
        text2.setVisibility(View.GONE);     // 隐藏第二个文本框
    }
    private void setView(){}
    /**
     * Dismisses both dialogs so neither window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dia!=null){
            dia.dismiss();
        }
        if(dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }
}
