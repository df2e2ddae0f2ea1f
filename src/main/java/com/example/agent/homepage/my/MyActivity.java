/*
 * Shows the agent's personal page (name, avatar, region code, account balance and an
 * unread-message dot) and routes taps to other screens. Its data comes from SharedPreferences
 * files written elsewhere and from three POST requests through netutils. All three report to the
 * single handler and are told apart by msg.what: 1 for the salesman login, 2 for the message
 * count, 3 for the balance. onCreate loads the stored credentials and region. onStart refreshes
 * avatar, name and balance each time the page becomes visible, and onRestart refetches the message
 * count. Switching to the salesman role shows a loading dialog, posts a login, and on success
 * stores the returned salesman profile and opens the salesman home.
 */
package com.example.agent.homepage.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.BadgeView;
import com.view.CircleImageView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick. The static myActivity and image fields expose the latest
 * instance and its avatar view to other classes.
 */
public class MyActivity extends MyBaseActivity implements View.OnClickListener
{
    /**
     * Assigned in onCreate, so it points at the most recently created instance; it is also used as
     * the Toast context in onClick.
     */
    public static MyActivity myActivity;
    private TextView tv_name,tv_money,tv_code;
    // 圆形头像显示
    public static CircleImageView image;
    private Dialog dialog;
    private View view;
    private AVLoadingIndicatorView av;
    private SharedPreferences sprefences;
    /**
     * Last balance parsed from a what=3 reply; it is kept only until it is formatted into
     * tv_money.
     */
    private double agentsAccount;
    /**
     * Red dot shown when the message-count reply reports more than zero messages.
     */
    private ImageView dian;
    private BadgeView badge;
    /**
     * Read from the "login" prefs with default 0; a value of 1 blocks the recommend-card action.
     */
    private int authState;
    private String img,phone,passWord,pass;
    private int agentRegionId;    // 代理商区域ID
    private String codes,AgentsName;
    /**
     * Views must be bound by findID before tv_code is set. The stored phone and password read here
     * are later reused as the salesman login credentials.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main);
        myActivity = this;
        MyApplication.getInstance().addActivity(this);
        findID();

        // This local shadows the sprefences field; only the field is later reassigned in onClick
        // and the handler.
        SharedPreferences sprefences = getSharedPreferences("login",
                Activity.MODE_PRIVATE);
        authState=sprefences.getInt("authState",0);
        phone = sprefences.getString("AgentsPhone","");
        passWord = sprefences.getString("passWord","");
        // Missing keys yield an empty code and region id 0, and both are still shown and sent.
        SharedPreferences spre = getSharedPreferences("address",MODE_PRIVATE);
        codes = spre.getString("regionCode","");
        agentRegionId = spre.getInt("regionId",0);
        tv_code.setText(codes);
        // Requests the unread-message count; the reply arrives in handler case 2.
        getInformationData(agentRegionId);
    }

    /**
     * Only the avatar gets a click listener here; the other ids handled in onClick must be wired
     * up elsewhere for their cases to run.
     */
    private void findID()
    {
        // 最顶部显示的代理商名字
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_code = (TextView)findViewById(R.id.tv_code);
        // 头像
        image = (CircleImageView) findViewById(R.id.image);
        //账户余额
        tv_money = (TextView)findViewById(R.id.tv_money);
        //点
        dian = (ImageView) findViewById(R.id.iv_dian);
        image.setOnClickListener(this);
    }
    /**
     * Dispatches by view id. Most cases open another screen with fixed extras that the target
     * screens read to know where they were opened from.
     */
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.image_back:  // 左上角的返回按钮
                finish();
                break;
            case R.id.image:  // 头像
                intent = new Intent(this, UploadImageActivity.class);
                startActivity(intent);
                break;
            case R.id.information:  // 个人信息完善
                intent = new Intent(this, InformationActivity.class);
                startActivity(intent);
                break;
            case R.id.recommed_agents://推荐代理商
                intent = new Intent(this, FirstActivity.class);
                startActivity(intent);
                break;
                // Both the balance entry and the balance amount fall through to the same account
                // screen.
                case R.id.myremainsum://我的余额
            case R.id.money:
                // Sets static flags on other screens before they start; startActivity only queues
                // the launch, so the flag set after it is also in place when the new screen runs.
                SelectidentityActivity.j=1;
                intent = new Intent(this, AccoundActivity.class);
                startActivity(intent);
                RechargeActivity.recharge =1;
                break;
            case R.id.charitable: // 修改登录密码
                intent = new Intent(this, PassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.suggest:  // 意见反馈
                intent = new Intent(this, AdviseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("tag",0);
                intent.putExtra("tag",bundle);
                startActivity(intent);
                break;
            case R.id.set: //设置
                intent = new Intent(this, SetActivity.class);
                intent.putExtra("flag",0);
                startActivity(intent);
                break;
                case R.id.recommed_card://推荐名片
                    // authState 1 shows "this agent cannot perform this operation" instead of
                    // opening the add-card screen.
                    if(authState==1){
                        Toast.makeText(myActivity,"该代理商不能进行该操作",Toast.LENGTH_SHORT).show();
                    }else{
                        intent = new Intent(this, AddCardMainActivity.class);
                        Bundle bu = new Bundle();
                        bu.putString("tag","1");
                        bu.putInt("flag",0);
                        intent.putExtra("addCard",bu);
                        startActivity(intent);
                    }break;
                // Switches to the salesman role. It marks the identity flags, stores the
                // salesman's city plus area as the sale address, then logs in.
                case R.id.collection: //以业务员身份登录
                    SelectidentityActivity.i = 1;
                    SelectidentityActivity.j = 3;
                    sprefences = getSharedPreferences("loginSaleman",MODE_PRIVATE);
                    String city = sprefences.getString("city","");
                    String area = sprefences.getString("area","");
                    // Plain concatenation, so city "A" and area "B" give "AB"; missing keys give
                    // "".
                    String address = city +area;
                    SharedPreferences sprefences = getSharedPreferences("saleAddress", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sprefences.edit();
                    edit.putString("address", address);
                    edit.putInt("size", 1);
                    // commit writes synchronously, so the address is saved before the login
                    // request is sent.
                    edit.commit();
                    // The dialog must exist before the login request, because handler case 1
                    // dismisses it unconditionally.
                    setDialog();
                    getLoginSalemanData();
                    break;
        }
    }
    /**
     * Runs on every return to this page, so avatar, name and balance reflect changes made in other
     * screens.
     */
    protected void onStart()
    {
        super.onStart();
        SharedPreferences preferences = getSharedPreferences("upload",MODE_PRIVATE);
        String path = preferences.getString("ImgPath", "");
        // A stored image path is loaded with the default drawable as error fallback; without a
        // path the default is shown directly. Both are cropped to a circle.
        if (!path.equals("")) {
            Picasso.with(this).load(path).error(R.drawable.z12).transform(new CircleTransform()).into(image);
        }else {
            Picasso.with(this).load(R.drawable.z12).transform(new CircleTransform()).into(image);
        }
        // CheckCodes selects whose nickname to show: 1 reads the agent's from "login", 2 the
        // salesman's from "loginSaleman"; any other value leaves the name unchanged.
        SharedPreferences preferences1 = getSharedPreferences("CheckCode",MODE_PRIVATE);
        int roleCode = preferences1.getInt("CheckCodes", 0);
        if (roleCode == 1) {
            SharedPreferences sprefences = getSharedPreferences("login",
                    Activity.MODE_PRIVATE);
            AgentsName=sprefences.getString("AgentsNickname","");
            tv_name.setText(AgentsName);
        }
        else if (roleCode == 2) {
            SharedPreferences sprefences = getSharedPreferences("loginSaleman",
                    Activity.MODE_PRIVATE);
            AgentsName=sprefences.getString("SalamanNickname","");
            tv_name.setText(AgentsName);
        }
        // Uses the region id read in onCreate, which is 0 if none was stored.
        getAgentsAccountData(agentRegionId);
    }
    /**
     * Posts the region id; the reply is handled in handler case 3.
     */
    public void getAgentsAccountData(int regionId){
        JSONObject json = new JSONObject();
        try {
            json.put("agentRegionId",regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SELECTAGENTSALESACCOUNT_DATA,json,handler,3);
    }
    /**
     * Created on the thread that constructs the activity, so replies update views on the UI
     * thread. The what codes match the request tags passed to netutils.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Salesman login reply. The dialog is dismissed first; on result 1 the profile is
                // saved and the app moves to the salesman home. The server message is toasted in
                // either case.
                case 1:
                    try {
                        String str = (String) msg.obj;
                        JSONObject jsive = new JSONObject(str);
                        int result = jsive.getInt("result");
                        String message = jsive.getString("message");
                        dialog.dismiss();
                        if (result == 1) {
                            JSONObject data = jsive.getJSONObject("data");
                            String salemanName = data.getString("salemanName");
                            String salemanNickname = data.getString("nickName");
                            String salemanImg = data.getString("headImg");
                            String salemanPhone = data.getString("salemanPhone");
                            int salemanID = data.getInt("salemanId");
                            String salemanPwd = data.getString("salemanPwd");
                            int judge = data.getInt("whetherAgentSale");
                            int AgentsId = data.getInt("agentsId");
                            int roleFlag = data.getInt("roleFlag");
                            // Every field read above must exist, otherwise getString/getInt throws
                            // and nothing is stored or toasted.
                            SharedPreferences preferences1 = getSharedPreferences("roleFlag", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit1 = preferences1.edit();
                            edit1.putInt("roleFlag", roleFlag);
                            edit1.commit();
                            SharedPreferences salemanPreferences = getSharedPreferences("loginSaleman",
                                    Activity.MODE_PRIVATE);
                            SharedPreferences.Editor edit = salemanPreferences.edit();
                            edit.putString("SalamanName", salemanNickname);
                            edit.putString("SalamanNickname", salemanName);
                            edit.putString("SalamanImg", salemanImg);
                            edit.putString("SalamanPhone", salemanPhone);
                            edit.putInt("SalamanId", salemanID);
                            edit.putString("SalamanPwd", salemanPwd);
                            edit.putInt("AgentsId", AgentsId);
                            edit.putInt("Salemanlogincheck", 1);
                            edit.putInt("whetherAgentSale",judge);
                            edit.commit();
                            // The salesman avatar URL is also saved under the "upload" prefs that
                            // hold avatar data.
                            sprefences = getSharedPreferences("upload",MODE_PRIVATE);
                            SharedPreferences.Editor edit2 = sprefences.edit();
                            edit2.putString("SalamanImg", salemanImg);
                            edit2.commit();
                            // The application context is used for the launch; the extras tell the
                            // salesman screen it was opened from this page.
                            Intent intent = new Intent(getApplicationContext(), SalesmanActivity.class);
                            intent.putExtra("jpush", 0);
                            intent.putExtra("myTag", 1);
                            startActivity(intent);
                            sprefences = getSharedPreferences("myTag",MODE_PRIVATE);
                            SharedPreferences.Editor edit3 = sprefences.edit();
                            edit3.putInt("myTag",1);
                            edit3.commit();
                            // Called after the salesman screen is started and myTag is committed,
                            // so that state is in place before the app-level exit runs.
                            MyApplication.getInstance().exit();
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Message-count reply. A failed result hides the dot just as a zero count does.
                case 2:
                    String str0 = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(str0);
                        int result = object.getInt("result");
                        String message = object.getString("message");
                        if (result == 1){
                            int data = object.getInt("data");
                            // For example data 3 shows the dot, while 0 or a negative count hides
                            // it.
                            if (data> 0){
                                dian.setVisibility(View.VISIBLE);
                            }else {
                                dian.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            dian.setVisibility(View.INVISIBLE);// 没有消息的时候不显示小点
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On result 1, data.agentMoneyStr is read as a double. Any other result leaves the
                // previous balance text.
                case 3://获取账户余额
                    try{
                        String str1=(String) msg.obj;
                        JSONObject jsone = new JSONObject(str1);
                        int result = jsone.getInt("result");
                        String message=jsone.getString("message");
                        if(result==1){
                            JSONObject json = jsone.getJSONObject("data");
                            if(json!=null){
                                agentsAccount = jsone.getJSONObject("data").getDouble("agentMoneyStr");
                                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                                // FLOOR truncates toward negative infinity, so 12.349 shows
                                // "12.34" instead of rounding up to 12.35, and -1.235 shows
                                // "-1.24".
                                decimalFormat.setRoundingMode(RoundingMode.FLOOR);
                                String mo = decimalFormat.format(agentsAccount);
                                tv_money.setText(mo+ "元");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        };
    };
    // 获取消息数量
    public  void getInformationData(int regionId){
        JSONObject json = new JSONObject();
        try {
            json.put("agRegionId",regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // http接口 提交数据 回调函数handle中是服务器返回的数据
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAG_DATA,json,handler,2);
    }
    /**
     * The region id is re-read from prefs here rather than taken from the field. The agent's own
     * phone and password are sent as salesman credentials.
     */
    private void getLoginSalemanData() {
        SharedPreferences preferences = getSharedPreferences("address", Context.MODE_PRIVATE);
        int regionId = preferences.getInt("regionId", 0);
        try {
            JSONObject object = new JSONObject();
            object.put("regionId", regionId);
            object.put("salemanPhone", phone);
            object.put("salemanPwd", passWord);
            // Passes the loading dialog along with the session request; the reply arrives as
            // what=1.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, object, handler, 1,dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds and shows a centered loading spinner stretched to the full display width. It is
     * stored in the dialog field so the handler and onDestroy can dismiss it.
     */
    private void setDialog(){
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();
        lp2.width = display.getWidth();
        dialog.getWindow().setAttributes(lp2);
        dialog.show();
    }
    /**
     * Dismissing the dialog here keeps its window from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * onRestart runs only when returning from a stopped state, so the message count is refetched
     * then; onStart follows and refreshes the balance.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getInformationData(agentRegionId);
    }

}
