/*
 * Lets the user confirm a withdrawal and submit it after entering a payment password. onCreate
 * finds the views, reads the "tixian" bundle into fields, then fills the title and labels from
 * those fields. Tapping submit opens a bottom password sheet. When input finishes, a loading
 * dialog is shown and a JSON request is posted. The handler reads the reply, shows its message,
 * and closes this screen. The int `flag` picks the whole branch: 1 uses the saleman endpoint,
 * fields and forgot-password screen; any other value uses the agent ones.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.advertisementrelease.OnPasswordInputFinish;
import com.example.agent.homepage.advertisementrelease.PasswordView;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.SalePayPasswordActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class FaPiaoActivity extends MyBaseActivity {

    /**
     * Submit button; a click on its id opens the password sheet.
     */
    private Button btn_tijiao;// 提交按钮
    private TextView textView_name, textView_money, textView_card, fapiao_phone;// 姓名钱
    private LinearLayout layout; // 发票加载的框

    private PasswordView pwdView;
    private View view;
    /**
     * Filled once by initData from the launching bundle, then reused both for display and as
     * request fields.
     */
    private String money, name, phone, card, bankName;// 现金金额，姓名
    /**
     * Sent as the saleman id or the agent region id, depending on `flag`.
     */
    private int AgentsId;// 人员Id
    /**
     * Bundle.getInt returns 0 when the key is missing, so a missing flag takes the non-1 (agent)
     * branch.
     */
    private int flag;// 区分零钱和收益提现
    /**
     * Static, so it is shared across instances; the cancel listener and onDestroy dismiss it
     * through this field.
     */
    public static Dialog dialog;
    private TextView text1, text2;
    private LinearLayout phone_layout;// 电话布局
    /**
     * Loading dialog created by setDialog2 and passed to the network call.
     */
    private Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_piao);

        // The call order matters. initData writes into fapiao_phone, so views must be found first.
        // titleView reads `flag`, and setData reads name, money and card, so both must run after
        // initData.
        initView();// 找控件
        setView();// 设置控件
        initData();// 接收数据
        titleView();// 设置标题
        setData();

    }

    /**
     * 设置显示文本
     */
    private void setData() {
        textView_name.setText(name);
        // The value is shown as received, with a currency suffix appended and no number
        // formatting.
        textView_money.setText(money + "元");
        if (card != null && !"null".equals(card) && !card.equals("")) {
            // Keeps the first and last four characters and masks the middle: "1234567890123456"
            // becomes "1234 **** **** 3456". An empty card, a null card, or the literal text
            // "null" leaves the view's text unchanged.
            textView_card.setText(card.substring(0, 4) + " **** **** "
                    + card.substring(card.length() - 4, card.length()));
        }
    }

    /**
     * 接收数据
     */
    private void initData() {
        // Requires the launching intent to carry a bundle under "tixian"; every field below is
        // read from it.
        Bundle bundle = getIntent().getBundleExtra("tixian");
        money = bundle.getString("money");
        name = bundle.getString("name");
        AgentsId = bundle.getInt("AgentsId");
        phone = bundle.getString("Phone");
        flag = bundle.getInt("flag");
        card = bundle.getString("card");
        bankName = bundle.getString("bankName");
        fapiao_phone.setText(phone);
    }

    /**
     * 设置其他
     */
    private void setView() {

    }

    /**
     * 找控件
     */
    private void initView() {
        btn_tijiao = (Button) findViewById(R.id.btn_tijiao_fapiao);
        textView_name = (TextView) findViewById(R.id.fapiao_name);
        textView_money = (TextView) findViewById(R.id.fapiao_money);
        textView_card = (TextView) findViewById(R.id.fapiao_card);
        phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
        fapiao_phone = (TextView) findViewById(R.id.fapiao_phone);
        layout = (LinearLayout) findViewById(R.id.layout_g);

    }

    /**
     * Dispatches clicks by view id; ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_tijiao_fapiao:
                setDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 设置弹窗
     */
    private void setDialog() {
        // A new sheet view and Dialog are built on every submit tap, and the static field is
        // overwritten.
        view = getLayoutInflater().inflate(R.layout.password_layout, null);

        dialog = new Dialog(FaPiaoActivity.this, R.style.Theme_Light_Dia);
        Window dialogWindow = dialog.getWindow();
        // Anchored at the bottom with a custom animation. Below, its width is set to the display
        // width so the sheet spans the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Dialog_style);
        dialog.setContentView(view);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogParams = dialog.getWindow()
                .getAttributes();
        dialogParams.width = display.getWidth();
        dialog.getWindow().setAttributes(dialogParams);

        dialog.show();

        // Listeners are attached to the freshly inflated view, so each new sheet gets its own
        // handlers.
        initDialogView(view);// 找控件

    }

    /**
     * 找控件
     */
    private void initDialogView(View view) {
        pwdView = (PasswordView) view.findViewById(R.id.pwd_view);
        // 监听密码输入完成
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // Order matters: setDialog2 assigns `dia` before getTiXianData passes it to the
                // network call.
                setDialog2();// 加载
                getTiXianData();

            }

        });
        // 关闭
        pwdView.getCancelImageView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        // 忘记密码
        pwdView.getForgetTextView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same flag split as the request. Flag 1 opens the saleman screen with
                        // "forget". Otherwise the change-password screen receives a bundle with
                        // tag "3" under "password".
                        if (flag == 1) {
                            Intent intent = new Intent(getApplicationContext(),
                                    SalePayPasswordActivity.class);
                            intent.putExtra("flag", "forget");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(),
                                    ChangepasswordActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tag", "3");
                            intent.putExtra("password", bundle);
                            startActivity(intent);
                        }

                    }
                });

    }

    /**
     * 提交数据
     */
    private void getTiXianData() {
        // Bank name, amount and card number go in every request. The branch then adds
        // role-specific identity fields and the password passed through MD5Utils.MD5, and picks
        // the endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bankName", bankName);
            jsonObject.put("rawMoney", money);
            jsonObject.put("bankNum", card);
            String url;
            if (flag == 1) {
                jsonObject.put("salemanId", AgentsId);
                jsonObject.put("salemanName", name);
                jsonObject.put("salemanTel", phone);
                jsonObject.put("salemanPayPwd", MD5Utils.MD5(pwdView.getStrPassword()));
                url = HttpUrlConstant.salemanWithdraw;
            } else {

                jsonObject.put("agentRegionId", AgentsId);// 代理商区域ID
                jsonObject.put("agentName", name);// 代理商名称
                jsonObject.put("agentPhone", phone);// 代理商电话
                // piaoType 0 is only sent on the agent branch.
                jsonObject.put("piaoType", 0);
                jsonObject.put("agentPayPwd", MD5Utils.MD5(pwdView.getStrPassword()));
                url = HttpUrlConstant.INSERTAGENTSWITHDRAW_DATA;
            }
            // 联网获取数据
            netutils.getInstance().postToServerWithSession(url, jsonObject,
                    handler, 1, dia);

        } catch (JSONException e) {
            // If a put fails, the request is not sent.
            e.printStackTrace();
        }

    }

    /**
     * 得到提交后的返回结果
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Any reply with code 1 ends by finishing this activity. On success the static
            // AgentsTiXianActivity.content is also finished. Any other result code, or unparseable
            // JSON, shows a toast and finishes only this screen.
            if (msg.what == 1) {
                String result = (String) msg.obj;

                try {
                    JSONObject jsonobject = new JSONObject(result);
                    int code = jsonobject.getInt("result");
                    String message = jsonobject.getString("message");
                    if (code == 1) {
                        CommonUtils.showToast(FaPiaoActivity.this, message);
                        AgentsTiXianActivity.content.finish();
                        finish();
                    } else {
                        CommonUtils.showToast(FaPiaoActivity.this, message);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(FaPiaoActivity.this, "提现失败");
                    finish();
                }

            }
        }

    };

    /**
     * 加载弹窗
     */
    private void setDialog2() {
        View dia_view;
        // Centered spinner dialog using the same width-to-display sizing as the password sheet.
        dia_view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(FaPiaoActivity.this, R.style.Theme_Light_Dia);

        AVLoadingIndicatorView mCenterLoadingIndicatorView = (AVLoadingIndicatorView) dia_view
                .findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator mCenterIndicatorView = new BallSpinFadeLoaderIndicator();
        mCenterLoadingIndicatorView.setIndicator(mCenterIndicatorView);
        mCenterLoadingIndicatorView.setIndicatorColor(Color
                .parseColor("#eb5e5e"));

        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(dia_view);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogParams = dia.getWindow()
                .getAttributes();
        dialogParams.width = display.getWidth();
        dia.getWindow().setAttributes(dialogParams);
        dia.show();

    }

    /**
     * 调用通用标题栏
     */
    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        // Only the first title line is used; the second is hidden.
        if (flag == 1) {
            text1.setText("零钱提现");
        } else {
            text1.setText("带发票提现");
        }
        text2.setVisibility(View.GONE);
    }

    /**
     * 页面销毁的时候，关闭Dialog窗体
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed when the screen is destroyed. The static one is also reset to
        // null so a later instance does not see a stale dialog.
        if (dia != null) {
            dia.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

}
