/*
 * Lets a user withdraw their balance to a bank card, in one of two modes chosen by the "flag"
 * extra: mode 1 reads the profile from the "loginSaleman" preferences and shows a single confirm
 * button, and any other value reads the "login" and "address" preferences and shows separate
 * with-invoice and without-invoice buttons. Picking a card starts AddCardMainActivity for a
 * result, and onActivityResult stores the returned full number and shows a masked copy. The code
 * button shows a loading dialog and posts a JSON request through netutils, whose reply reaches the
 * handler, which starts the 60-second TimeCount countdown on that button. Each withdraw button
 * checks the card, name and amount, then opens FaPiaoActivity or NoFaPiaoActivity with a bundle
 * under "tixian", either at once or after a confirm dialog. The money, name, phone and card fields
 * are filled on each click and read later by the dialog listeners, and onTextChanged also rewrites
 * money while the user types.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonDialog;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现时候的界面
 */
public class AgentsTiXianActivity extends MyBaseActivity implements TextWatcher{
    private TextView edt_cardnumber,text1,text2;
    private EditText edt_name,edt_phone,edt_money;
    private EditText edt_yzm;
    private Button button_yam,btn_tixian_fapiao,btn_tixian_nofapiao;
    private ImageView image_back;
    /**
     * Loading dialog built by setDialog2 just before each code request; it is handed to netutils
     * and dismissed by the handler's error branch.
     */
    private Dialog dia;
    /**
     * Snapshot of the form taken when a withdraw button is clicked; the confirm-dialog listeners
     * read these fields, not locals, when they build the bundle.
     */
    private String money,name,phone,card;
    /**
     * agentsAccount is the balance from the launching intent and is the upper limit for a
     * withdrawal; moneys is the typed amount parsed on each click.
     */
    private Double moneys,agentsAccount;
    private TimeCount time;

    /**
     * Reused for two preference files in turn: first "login", then "address".
     */
    private SharedPreferences sprefences;
    private String AgentdPhone;
    /**
     * Sent to the next screen under the key "AgentsId"; in mode 1 it holds SalamanId.
     */
    private int regionId;

   /**
    * Value 1 selects the salesman mode; initView, the click handlers and onActivityResult all
    * branch on it.
    */
   private int flag;
    public static AgentsTiXianActivity content;

    //名字
    private String agentname;
    private int AgentsId;
    private String salemanName;
    /**
     * Full card number as returned by the card picker or the extras; the screen only shows a
     * masked form, and this unmasked value is what goes into the "card" extra.
     */
    public String bankCard = "";
    public String bankName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agents_ti_xian);

        Intent intent = getIntent();
        Bundle  bundle=intent.getExtras();
        // The balance and the mode must be read before initView, because initView already hides a
        // button based on flag.
        agentsAccount = bundle.getDouble("agentsAccount");
        flag = bundle.getInt("flag");

        initView();
        // Must run before the listener on text2 is set, since text2 is only looked up here.
        titleView();

       // This static reference lets other screens reach this activity instance. It points at the
       // most recently created instance until that instance is destroyed.
       content = AgentsTiXianActivity.this;

        edt_cardnumber.setText("");
        // 60000 ms in total with a 1000 ms tick; the button label shows the remaining time in
        // whole seconds by integer division, e.g. 45300 ms shows "45秒".
        time = new TimeCount(60000, 1000);
        // Mode 1 leaves edt_name empty until a card is picked; the name used for a withdrawal is
        // SalamanNickname held in agentname.
        if (flag == 1) {
            SharedPreferences loginSaleman = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
            agentname = loginSaleman.getString("SalamanNickname", "");
            regionId = loginSaleman.getInt("SalamanId", 0);
            AgentdPhone = loginSaleman.getString("SalamanPhone", "");
            edt_name.setEnabled(false);
        } else {
            sprefences = AgentsTiXianActivity.this.getSharedPreferences("login", Context.MODE_PRIVATE);
            AgentdPhone = sprefences.getString("AgentsPhone", "");
            agentname = sprefences.getString("AgentsName", "");

            sprefences = AgentsTiXianActivity.this.getSharedPreferences("address", Context.MODE_PRIVATE);
            regionId = sprefences.getInt("regionId", 0);

            // The suffix is for display only; the withdraw buttons read agentname, not this
            // field's text.
            edt_name.setText(agentname + " (持卡人姓名)");
            edt_name.setEnabled(false);
        }
        edt_phone.setText(AgentdPhone);
        edt_phone.setEnabled(false);
        // The card field only opens the card picker on tap, so no cursor is shown.
        edt_cardnumber.setCursorVisible(false);
        //最多保留两位小数
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // FLOOR keeps the hint from showing more than the real balance: 123.456 is shown as
        // "123.45", not "123.46".
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        String agentsAccounts = decimalFormat.format(agentsAccount);
        bankCard = bundle.getString("bankNo");
        bankName = bundle.getString("bankName");
        // Also skips the literal text "null", which can arrive when an empty value has been turned
        // into a string.
        if(bankCard!=null && !"null".equals(bankCard) && !bankCard.equals("")){
            // Shows the first four digits, the next two, fixed stars, then the last four; for
            // "6222021234567890123" the field reads "6222 02** **** **** 0123".
            edt_cardnumber.setText(bankCard.substring(0,4)+" "+
                    bankCard.substring(4,6)+"** **** **** "+
                    bankCard.substring(bankCard.length() - 4, bankCard.length()));
        }
        edt_money.setHint("当前零钱余额为"+agentsAccounts+"元");
        // The activity itself is the watcher, so onTextChanged limits the amount format as the
        // user types.
        edt_money.addTextChangedListener(this);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentsTiXianActivity.this.finish();
            }
        });

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules page receives the mode so it can tell which user type is asking.
                Intent intent = new Intent(getApplication(),TixianWebActivity.class);
                intent.putExtra("flag",flag);
                startActivity(intent);
            }
        });

        button_yam.setOnClickListener(new View.OnClickListener() {//获取验证码点击事件
            @Override
            public void onClick(View v) {
                // The dialog must exist before the request, because getYZMData passes dia to
                // netutils.
                setDialog2();
                getYZMData();
            }
        });
        // Opens the card picker with its bundle under "addCard"; request code 1 is the one
        // onActivityResult checks.
        edt_cardnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从零钱提现页面切换到添加银行卡页面(AddCardMainActivity)
                Intent intent = new Intent(AgentsTiXianActivity.this, AddCardMainActivity.class);
                //创建一个包
                Bundle bundle = new Bundle();
                bundle.putString("tag", "0");
                bundle.putInt("flag", flag);
                //将包打包到intent中
                intent.putExtra("addCard", bundle);
                startActivityForResult(intent, 1);
            }
        });
//点击事件
        /**
         * 点击开发票的提现
         * 首先判断要提现的金额是否大于零钱余额
         * 再者就是金额必须大于100元
         * 然后跳转到开发票的界面(FaPiaoActivity)
         */
        btn_tixian_fapiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the displayed, masked text is checked for emptiness; the number passed on
                // is bankCard.
                card = edt_cardnumber.getText().toString();
                // The name comes from the preferences, so in agent mode the " (持卡人姓名)" suffix
                // never reaches the next screen.
                name = agentname;
                phone = edt_phone.getText().toString();
                money = edt_money.getText().toString();
                if (card.length() == 0) {
                    CommonUtils.showToast(AgentsTiXianActivity.this, "银行卡号不能为空");
                } else {
                    if (name.length() == 0) {
                        CommonUtils.showToast(AgentsTiXianActivity.this, "姓名不能为空");
                    } else {
                        if (money.length() == 0) {
                            CommonUtils.showToast(AgentsTiXianActivity.this, "提现金额不能为空");
                        } else {
                            // onTextChanged has already limited the text to at most two decimals
                            // and no leading zero before other digits.
                            moneys = Double.valueOf(money);
                            // Compared against the unrounded balance: with a balance of 150.789,
                            // an amount of 150.78 passes and 150.79 is refused.
                            if (moneys <= agentsAccount) {
                                // Mode 1 opens the next screen directly, without the confirm
                                // dialog used in the other mode.
                                if (flag == 1) {
                                    // 100 itself is accepted, because the test is
                                    // greater-or-equal.
                                    if (moneys >= 100) {
                                            Intent intent = new Intent(getApplicationContext(), FaPiaoActivity.class);
                                            //创建一个包
                                            Bundle bundle = new Bundle();
                                            bundle.putString("money", money);
                                            bundle.putString("card", bankCard);
                                            bundle.putInt("AgentsId", regionId);
                                            bundle.putString("name", name);
                                            bundle.putString("Phone", phone);
                                            bundle.putInt("flag", flag);
                                            bundle.putString("bankName",bankName);

                                        //将包打包到intent中
                                        intent.putExtra("tixian", bundle);
                                        startActivity(intent);

                                    } else {
                                        CommonUtils.showToast(AgentsTiXianActivity.this, "提现金额必须大于100");
                                    }
                                } else {
                                    if (moneys >= 100) {

                                        // Confirm dialog shown before leaving in agent mode;
                                        // cancel just closes it and sure dismisses it and then
                                        // navigates.
                                        View view = getLayoutInflater().inflate(R.layout.dialog1, null, false);
                                        final Dialog dialog = new CommonDialog(view, AgentsTiXianActivity.this).showDialog();
                                        Button button_cancel = (Button) view.findViewById(R.id.btn_clean);
                                        Button button_soure = (Button) view.findViewById(R.id.btn_sure);
                                        button_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });
                                        button_soure.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                // The bundle is built from the activity fields
                                                // captured at click time.
                                                Intent intent = new Intent(getApplicationContext(), FaPiaoActivity.class);
                                                //创建一个包
                                                Bundle bundle = new Bundle();
                                                bundle.putString("money", money);
                                                bundle.putString("card", bankCard);
                                                bundle.putInt("AgentsId", regionId);
                                                bundle.putString("name", name);
                                                bundle.putString("Phone", phone);
                                                bundle.putInt("flag", flag);
                                                bundle.putString("bankName",bankName);
                                                //将包打包到intent中
                                                intent.putExtra("tixian", bundle);
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        CommonUtils.showToast(AgentsTiXianActivity.this, "提现金额必须大于100");
                                    }
                                }
                            } else {
                                CommonUtils.showToast(AgentsTiXianActivity.this, "提现金额不能大于账户余额");
                            }
                        }
                    }
                }
            }
        });
        /**
         * 点击不开发票的提现
         * 首先判断要提现的金额是否大于零钱余额
         * 再者就是金额必须大于100元
         * 然后跳转到不开发票的界面(NoFaPiaoActivity)
         */
        btn_tixian_nofapiao.setOnClickListener(new View.OnClickListener() {
            // This button is hidden in mode 1 by initView, so there is no mode branch here and no
            // flag in the bundle.
            @Override
            public void onClick(View v) {
                card = edt_cardnumber.getText().toString();
                name = agentname;
                phone = edt_phone.getText().toString();
                money = edt_money.getText().toString();
                if(card.length() == 0){
                    CommonUtils.showToast(AgentsTiXianActivity.this,"银行卡号不能为空");
                }else{
                    if(name.length() == 0){
                        CommonUtils.showToast(AgentsTiXianActivity.this,"姓名不能为空");
                    }else{
                        if(money.length() == 0){
                            CommonUtils.showToast(AgentsTiXianActivity.this,"提现金额不能为空");
                        }else{
                            moneys = Double.valueOf(money);
                            if(moneys <= agentsAccount){
                                if (moneys >= 100) {
                                    View view = getLayoutInflater().inflate(R.layout.dialog1, null, false);
                                    final Dialog dialog = new CommonDialog(view, AgentsTiXianActivity.this).showDialog();
                                    Button button_cancel = (Button) view.findViewById(R.id.btn_clean);
                                    Button button_soure = (Button) view.findViewById(R.id.btn_sure);
                                    button_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                                    button_soure.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(getApplicationContext(), NoFaPiaoActivity.class);
                                            //创建一个包
                                            Bundle bundle = new Bundle();
                                            bundle.putString("money", money);
                                            bundle.putString("card", bankCard);
                                            bundle.putInt("AgentsId", regionId);
                                            bundle.putString("name", name);
                                            bundle.putString("Phone", phone);
                                            bundle.putString("bankName",bankName);
                                            //将包打包到intent中
                                            intent.putExtra("tixian", bundle);
                                            startActivity(intent);

                                        }
                                    });
                                } else {
                                    CommonUtils.showToast(AgentsTiXianActivity.this, "提现金额必须大于100");
                                }
                            }else{
                                CommonUtils.showToast(AgentsTiXianActivity.this,"提现金额不能大于账户余额");
                            }
                        }
                    }
                }
            } });
    }

    /**
     * Accepts exactly eleven digits starting with 1: "13812345678" matches, while "1381234567"
     * (ten digits) and "23812345678" do not.
     */
    public static boolean checkPhone(String tel) {
        Pattern pattern = Pattern
                .compile("^((1[0-9][0-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(tel);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Reads flag, so onCreate must set flag before calling it; in mode 1 the with-invoice button
     * is relabelled as the only confirm button.
     */
    private void initView() {
        edt_cardnumber = (TextView) findViewById(R.id.edt_cardnumber);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_money = (EditText) findViewById(R.id.edt_money);
        image_back = (ImageView) findViewById(R.id.image_back);
        edt_yzm = (EditText) findViewById(R.id.edt_tixian_yzm);
        button_yam = (Button) findViewById(R.id.btn_tixian_yzm);
        btn_tixian_fapiao = (Button) findViewById(R.id.btn_tixian_yes);
        btn_tixian_nofapiao = (Button) findViewById(R.id.btn_tixian_no);

       if (flag == 1){
           btn_tixian_nofapiao.setVisibility(View.GONE);
           btn_tixian_fapiao.setText("确认提现");
       }
    }
    /**
     * 获取验证码的请求服务器
     */
    private void getYZMData() {
        try{
            JSONObject obj_json = new JSONObject();
            // The phone comes from the disabled edt_phone field, filled in onCreate from the
            // preferences; request id 1 makes the reply arrive as handler case 1.
            obj_json.put("type",5);
            obj_json.put("phone", edt_phone.getText().toString());
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA, obj_json, handler, 1, dia);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 设置dialog对话框
     */
    private void setDialog2(){
        // A new dialog is built on each call and replaces the dia reference.
        LayoutInflater lf = getLayoutInflater().from(AgentsTiXianActivity.this);
        View view = lf.inflate(
                R.layout.av_loading, null);
        dia = new Dialog(AgentsTiXianActivity.this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView loadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        loadingIndicatorView.setIndicator(new BallSpinFadeLoaderIndicator());
        loadingIndicatorView.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        //修改dialog所在Window的宽高
        Display d = AgentsTiXianActivity.this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();  //获取对话框当前的参数值
        // Width is set to the full screen width so the loading view spans the screen.
        p.width = (int) (d.getWidth()); //宽度设置为屏幕宽度
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    /**
     * Receives replies from netutils: case 1 carries the JSON text of the code request and case -1
     * carries an error message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    try {
                        String ret = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(ret);
                        // A result of 1 means the code was sent, so only then does the countdown
                        // start; either way the server message is shown.
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        if(result == 1){
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                            time.start();
                        }else{
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    // Null check guards against an error arriving before any dialog was created.
                    if (dia != null) dia.dismiss(); //停止加载动画
                    String errMsg = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), errMsg);
                    break;
            }
        }
    };

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down from millisInFuture, calling onTick every countDownInterval and onFinish at
         * the end.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enables the button so a new code can be requested.
            button_yam.setEnabled(true);
            button_yam.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // The button stays disabled during the countdown, so no second request can start until
            // onFinish.
            button_yam.setEnabled(false);
            button_yam.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    /**
     * 限制edittext 的输入两位小数点
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enforces three rules, and each setText runs this method again on the new text. "12.345"
        // is cut at the dot index plus three, to "12.34"; a lone "." becomes "0." with the cursor
        // after it; "05" has a leading zero not followed by a dot and is cut back to "0".
        money = edt_money.getText().toString();
        if (money.toString().contains(".")) {
            if (money.length() - 1 - money.toString().indexOf(".") > 2) {
                // The index of the dot plus 2 plus 1 keeps the dot and two digits after it.
                money = (String) money.subSequence(0, money.toString().indexOf(".") + 2 + 1);
                edt_money.setText(money);
                edt_money.setSelection(money.length());
            }
        }
        // substring(0) is the whole trimmed text, so this holds only when the text is exactly ".".
        if (money.toString().trim().substring(0).equals(".")) {
            money = "0" + money;
            edt_money.setText(money);
            edt_money.setSelection(2);
        }

        if (money.toString().startsWith("0")
                && money.toString().trim().length() > 1) {
            if (!money.toString().substring(1, 2).equals(".")) {
                edt_money.setText(money.subSequence(0, 1));
                edt_money.setSelection(1);
                // Returns after the rewrite because the nested call from setText has already
                // checked the new text.
                return;
            }
        }

    }
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Looks up the title bar views inside the included title layout and sets the title and rules
     * labels.
     */
    private void titleView(){
        View layout = findViewById(R.id.title_layout);
        text1 = (TextView) layout.findViewById(R.id.title_name);
        text2 = (TextView) layout.findViewById(R.id.title_name2);
        text1.setText("零钱提现");
        text2.setText("规则");
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this instance, so a newer
        // instance stays reachable.
        if (content == this) {
            content = null;
        }
        // Stops the countdown so onTick and onFinish do not run after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the card picker; any other result is ignored.
        if (resultCode == RESULT_OK && requestCode == 1){
            bankCard = data.getStringExtra("bankCard");
            bankName = data.getStringExtra("bankName");
            if(flag == 1){
                // In mode 1 the picker also returns the salesman name, which is shown here; the
                // withdraw buttons still send agentname.
                salemanName = data.getStringExtra("salemanName");
                edt_name.setText(salemanName);
                edt_name.setEnabled(false);
            }
            // Same masking as in onCreate, applied to the newly returned card number.
            edt_cardnumber.setText(bankCard.substring(0,4)+" "+
                    bankCard.substring(4,6)+"** **** **** "+
                    bankCard.substring(bankCard.length() - 4, bankCard.length()));
        }

    }
}
