/*
 * Shows the agent's own page, with avatar, nickname, region code and account balance, and entries
 * that open related screens. onCreateView finds the widgets, reads login and region values from
 * SharedPreferences, draws the avatar and name, and posts a balance request whose reply reaches
 * the shared handler as message 3. Tapping the switch entry stores an address, shows a loading
 * dialog and posts a salesman login with the agent's stored phone and password. The handler's
 * message 1 branch saves the returned profile, opens SalesmanActivity and finishes the host
 * activity. The region and balance are reloaded whenever the fragment is shown again, and the
 * avatar on every resume.
 */
package com.example.agent.agentPage.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.my.AccoundActivity;
import com.example.agent.homepage.my.AddCardMainActivity;
import com.example.agent.homepage.my.AdviseActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.FirstActivity;
import com.example.agent.homepage.my.InformationActivity;
import com.example.agent.homepage.my.PassWordActivity;
import com.example.agent.homepage.my.SetActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseFragment;
import com.example.fubaagent.R;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;
import com.view.ShadowDrawable;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends MyBaseFragment implements View.OnClickListener {
    /**
     * Starts as the fragment's root layout, but setDialog overwrites it with the loading layout,
     * so after the first switch tap it no longer points at the page.
     */
    private View view;
    private CircleImageView head;
    private PercentLinearLayout my_layout_money, my_layout_agent, my_layout_bank, my_layout_change, my_layout_feedback, my_layout_set,
    my_layout_safely, my_layout_license;
    private ImageView my_message;
    private TextView my_name, my_money, my_code;
    private Dialog dialog;
    private String agentName, phone, passWord, codes;
    /**
     * Reused for several preference files ("upload", "login", "loginSaleman", "myTag"), so it
     * holds whichever file was opened most recently and must be reassigned before each read.
     */
    private SharedPreferences sprefences;
    /**
     * authState comes from the "login" file with default 0, and a value of 1 blocks the bank card
     * entry; agRegionId defaults to 0 when no region has been stored and is sent with both network
     * requests.
     */
    private int authState, agRegionId;
    /**
     * Holds the last balance parsed from a successful message 3 reply.
     */
    private double agentsAccount;
    private AVLoadingIndicatorView av;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: initView must run before initData, which writes into my_code,
        // and initData must run before setData, which sends agRegionId.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        initView();
        initData();
        setData();
        setListener();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both files are read with defaults, so on a first launch the region id is 0 and the
        // phone, password and region code are empty strings.
        SharedPreferences loginPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        authState = loginPreferences.getInt("authState", 0);
        phone = loginPreferences.getString("AgentsPhone", "");
        passWord = loginPreferences.getString("passWord", "");
        SharedPreferences addressPreferences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        agRegionId = addressPreferences.getInt("regionId", 0);
        codes = addressPreferences.getString("regionCode", "");
        my_code.setText(codes);
    }

    /**
     * 设置数据
     */
    private void setData() {
        sprefences = getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE);
        String agentHeadImg = sprefences.getString("ImgPath", "");
        // An empty ImgPath means no uploaded avatar, so the bundled z12 drawable is shown;
        // otherwise the stored path is loaded, falling back to z12 if Picasso fails.
        if (!agentHeadImg.equals("")) {
            Picasso.with(getActivity()).load(agentHeadImg).error(R.drawable.z12).into(head);
        } else {
            Picasso.with(getActivity()).load(R.drawable.z12).into(head);
        }
        // The field is switched from "upload" to "login" here, because the nickname is kept in the
        // login file.
        sprefences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        agentName = sprefences.getString("AgentsNickname", "");
        my_name.setText(agentName);
        // The balance text is filled in later, when the reply arrives in the handler as message 3.
        getAgentsAccountData(agRegionId);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // my_layout_license is looked up in initView but gets no listener here, and onClick has no
        // case for it.
        my_message.setOnClickListener(this);
        my_layout_set.setOnClickListener(this);
        my_layout_safely.setOnClickListener(this);
        my_layout_feedback.setOnClickListener(this);
        my_layout_change.setOnClickListener(this);
        my_layout_bank.setOnClickListener(this);
        my_layout_agent.setOnClickListener(this);
        my_layout_money.setOnClickListener(this);
        head.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        my_layout_money = (PercentLinearLayout) view.findViewById(R.id.my_layout_money);
        my_layout_agent = (PercentLinearLayout) view.findViewById(R.id.my_layout_agent);
        my_layout_bank = (PercentLinearLayout) view.findViewById(R.id.my_layout_bank);
        my_layout_change = (PercentLinearLayout) view.findViewById(R.id.my_layout_change);
        my_layout_feedback = (PercentLinearLayout) view.findViewById(R.id.my_layout_feedback);
        my_layout_license = (PercentLinearLayout) view.findViewById(R.id.my_layout_license);
        my_layout_safely = (PercentLinearLayout) view.findViewById(R.id.my_layout_safely);
        my_layout_set = (PercentLinearLayout) view.findViewById(R.id.my_layout_set);
        head = (CircleImageView) view.findViewById(R.id.head);
        my_message = (ImageView) view.findViewById(R.id.my_message);
        my_name = (TextView) view.findViewById(R.id.my_name);
        my_money = (TextView) view.findViewById(R.id.my_money);
        my_code = (TextView) view.findViewById(R.id.my_code);
        setShadow();
    }

    /**
     * 设置阴影
     **/
    private void setShadow() {
        // White background, 8 dp corner radius, translucent blue shadow of 6 dp offset 4 dp
        // downward; every size goes through dpToPx, so the shadow scales with screen density.
        ShadowDrawable.setShadowDrawable(my_layout_money, Color.parseColor("#ffffff"), dpToPx(8), Color.parseColor("#992979FF"), dpToPx(6), 0, dpToPx(4));
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dpToPx(int size) {
        // Uses the system resources rather than the activity's, so the density is the device
        // default. For example, 8 dp at density 2.0 gives 8 * 2.0 + 0.5 = 16.5, truncated to 16
        // px.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of always down: 4 dp
        // at density 1.5 gives 6.5, so 6 px.
        return (int) (size * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head:
                startActivity(new Intent(getActivity(), EditorinformationActivity.class));
                break;
            case R.id.my_layout_bank:
                // Agents whose stored authState is 1 get a toast instead of the card screen; any
                // other value, including the default 0, is allowed through.
                if (authState == 1) {
                    Toast.makeText(getActivity(), "该代理商不能进行该操作", Toast.LENGTH_SHORT).show();
                } else {
                    Intent addIntent = new Intent(getActivity(), AddCardMainActivity.class);
                    // The receiving screen gets a Bundle under the "addCard" extra holding tag "1"
                    // and flag 0, not two separate extras.
                    Bundle addBundle = new Bundle();
                    addBundle.putString("tag", "1");
                    addBundle.putInt("flag", 0);
                    addIntent.putExtra("addCard", addBundle);
                    startActivity(addIntent);
                }
                break;
            case R.id.my_layout_change:
                //把业务员的标志给其为1
                SelectidentityActivity.i = 1;
                //把格标志给为3
                SelectidentityActivity.j = 3;
                // The address is city followed by area with no separator, so city "A" and area "B"
                // give "AB"; when either is missing it contributes an empty string.
                sprefences = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                String city = sprefences.getString("city", "");
                String area = sprefences.getString("area", "");
                String areas = city + area;
                //把跳转的位置传过去
                SharedPreferences.Editor saleAddress = getActivity().getSharedPreferences("saleAddress", Context.MODE_PRIVATE).edit();
                saleAddress.putString("address", areas);
                saleAddress.putInt("size", 1);
                // commit writes synchronously, so the address and size are on disk before the
                // login request starts.
                saleAddress.commit();
                //加载界面
                setDialog();
                // setDialog runs first so that the dialog field is set both when it is passed to
                // netutils and when the handler dismisses it in message 1.
                getLoginSalemanData();
                break;
            case R.id.my_layout_feedback:
                Intent feedIntent = new Intent(getActivity(), AdviseActivity.class);
                // Unlike the bank entry, the Bundle here is put under the same key, "tag", as the
                // int it contains.
                Bundle feedBundle = new Bundle();
                feedBundle.putInt("tag", 0);
                feedIntent.putExtra("tag", feedBundle);
                startActivity(feedIntent);
                break;
            case R.id.my_layout_money:
                // Both static flags are assigned in this click handler, before control returns to
                // the main loop, so the screen started between them can already see
                // RechargeActivity.recharge as 1 when it is created.
                SelectidentityActivity.j = 1;
                startActivity(new Intent(getActivity(), AccoundActivity.class));
                RechargeActivity.recharge = 1;
                break;
            case R.id.my_layout_set:
                Intent setIntent = new Intent(getActivity(), SetActivity.class);
                setIntent.putExtra("flag", 0);
                startActivity(setIntent);
                break;
            case R.id.my_layout_safely:
                startActivity(new Intent(getActivity(), PassWordActivity.class));
                break;
            case R.id.my_layout_agent:
                startActivity(new Intent(getActivity(), FirstActivity.class));
                break;
            case R.id.my_message:
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
        }
    }

    /**
     * 设置加载
     */
    private void setDialog() {
        // Inflated with no parent, so the loading layout's root layout parameters are not applied;
        // the width is set on the window further down instead.
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        //加载布局进来
        dialog = new Dialog(getContext(), R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //设置样式
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        //设置加载框的大小（拉伸）
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Stretches the dialog window to the full display width, using the deprecated
        // Display.getWidth, and keeps its height as the theme gives it.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    /**
     * 处理联网请求的结果
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment has been detached, and both branches need the
            // activity for preferences, toasts and intents, so these messages are dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    try {
                        String json = (String) msg.obj;
                        JSONObject object = new JSONObject(json);
                        int result = object.getInt("result");
                        String msgg = object.getString("message");
                        // Dismissed before the result is checked, so the loading dialog closes on
                        // success and on a server-side failure alike.
                        dialog.dismiss();
                        if (result == 1) {
                            JSONObject lsJSONObject = object.getJSONObject("data");
                            String salemanName = lsJSONObject.getString("salemanName");
                            String nickName = lsJSONObject.getString("nickName");
                            String headImg = lsJSONObject.getString("headImg");
                            String salemanPhone = lsJSONObject.getString("salemanPhone");
                            int salemanId = lsJSONObject.getInt("salemanId");
                            String salemanPwd = lsJSONObject.getString("salemanPwd");
                            int whetherAgentSale = lsJSONObject.getInt("whetherAgentSale");
                            int agentsId = lsJSONObject.getInt("agentsId");
                            int roleFlag = lsJSONObject.getInt("roleFlag");
                            // roleFlag gets its own preference file, separate from the salesman
                            // profile written next.
                            SharedPreferences.Editor roleFlagData = getActivity().getSharedPreferences("roleFlag", Context.MODE_PRIVATE).edit();
                            roleFlagData.putInt("roleFlag", roleFlag);
                            roleFlagData.commit();
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).edit();
                            editor.putString("SalamanName", nickName);
                            editor.putString("SalamanNickname", salemanName);
                            editor.putString("SalamanImg", headImg);
                            editor.putString("SalamanPhone", salemanPhone);
                            editor.putInt("SalamanId", salemanId);
                            editor.putString("SalamanPwd", salemanPwd);
                            editor.putInt("AgentsId", agentsId);
                            // Salemanlogincheck is always written as 1 on this path, recording a
                            // completed salesman login alongside the profile.
                            editor.putInt("Salemanlogincheck", 1);
                            editor.putInt("whetherAgentSale", whetherAgentSale);
                            editor.commit();
                            sprefences = getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE);
                            SharedPreferences.Editor upload = sprefences.edit();
                            upload.putString("SalamanImg", headImg);
                            upload.commit();
                            Intent intent = new Intent(getActivity(), SalesmanActivity.class);
                            intent.putExtra("jpush", 0);
                            intent.putExtra("myTag", 1);
                            // The extras jpush 0 and myTag 1 go to SalesmanActivity, and myTag 1
                            // is also saved to its own preference file below.
                            startActivity(intent);
                            //把tag赋值为1
                            sprefences = getActivity().getSharedPreferences("myTag", Context.MODE_PRIVATE);
                            SharedPreferences.Editor tag = sprefences.edit();
                            tag.putInt("myTag", 1);
                            tag.commit();
                            // The host activity is finished and MyApplication.exit is called right
                            // after SalesmanActivity is started.
                            getActivity().finish();
                            MyApplication.getInstance().exit();
                        }
                        // Shown for either result, so a failed switch still shows the server's
                        // message.
                        Toast.makeText(getActivity(), msgg, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        String json = (String) msg.obj;
                        JSONObject object = new JSONObject(json);
                        int result = object.getInt("result");
                        String message = object.getString("message");
                        if (result == 1) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject != null) {
                                // Any missing field in this reply throws JSONException, which is
                                // only printed, so my_money keeps its previous text, and it also
                                // stays unchanged when result is not 1.
                                agentsAccount = jsonObject.getDouble("agentMoneyStr");
                                DecimalFormat format = new DecimalFormat("0.00");
                                // FLOOR rounds toward negative infinity, so 12.349 shows as
                                // 12.34元, not 12.35元, and -0.001 shows as -0.01元.
                                format.setRoundingMode(RoundingMode.FLOOR);
                                String douStr = format.format(agentsAccount);
                                my_money.setText(douStr + "元");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //切换界面获取业务员登录成功的信息
    private void getLoginSalemanData() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The agent's own stored phone and password are sent as the salesman credentials,
            // together with the current region id; the reply comes back to the handler as message
            // 1.
            jsonObject.put("regionId", agRegionId);
            jsonObject.put("salemanPhone", phone);
            jsonObject.put("salemanPwd", passWord);
            // The loading dialog is handed to netutils together with the handler; a JSONException
            // while building the body skips the request.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, jsonObject, handler, 1, dialog);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }


    public void getAgentsAccountData(int areaId) {
        // If putting the region id fails, the exception is only printed and the request is still
        // posted with whatever the object holds; the reply arrives as message 3.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", areaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SELECTAGENTSALESACCOUNT_DATA, jsonObject, handler, 3);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is null until the switch entry has been tapped once; dismissing it here keeps
        // its window from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again after being hidden; the region is reread from
        // "address" rather than taken from the cached fields, so a newly stored region is picked
        // up.
        if (!hidden) {
            //显示到前台
            SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
            agRegionId = sharedPreferences2.getInt("regionId", 0);
            codes = sharedPreferences2.getString("regionCode", "");
            my_code.setText(codes);
            // The balance is requested again each time the fragment becomes visible, and each
            // reply overwrites my_money.
            getAgentsAccountData(agRegionId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the avatar logic of setData, so a new ImgPath stored while another screen was in
        // front shows when the fragment resumes; on first display the image is loaded twice.
        sprefences = getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE);
        String agentHeadImg = sprefences.getString("ImgPath", "");
        if (!agentHeadImg.equals("")) {
            Picasso.with(getActivity()).load(agentHeadImg).error(R.drawable.z12).into(head);
        } else {
            Picasso.with(getActivity()).load(R.drawable.z12).into(head);
        }
    }
}
