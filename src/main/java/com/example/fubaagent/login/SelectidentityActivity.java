/*
 * Lets the user choose between signing in as an agent or as a salesman. If an earlier login flag
 * is stored, it replays the saved credentials to the server; otherwise it sends the user to
 * LoginActivity2. onCreate checks for an app update unless an optional update was already
 * declined, then asks for any permissions not yet granted, while onClick requires the agreement
 * checkbox and blocks login while a forced update is pending. Network replies arrive on one
 * Handler keyed by message code: 1 is agent login, 2 is salesman login, 3 is the agent's area
 * list, 4 is version info and -1 is an error text. The shared sprefences/edt1 fields are repointed
 * at different preference files along the way, so which file they hold depends on the last step
 * that ran.
 */
package com.example.fubaagent.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.homepage.HomepageActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.PermissionConstant;
import com.example.salesman.SalesmanActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择身份界面
 */

public class SelectidentityActivity extends MyBaseActivity {
    /**
     * Filled from the area reply in case 3 and from the "loginSaleman" preferences in
     * getLoginSalemanData, where it is sent as the salesman's region.
     */
    private int agRegionId;

    /**
     * Reused by the login methods and the handler; each branch writes through whatever file
     * sprefences points at when it starts, then repoints it.
     */
    private SharedPreferences.Editor edt1;
    SharedPreferences sprefences;
    private Dialog dialog;
    /**
     * Number of areas in the last area reply; also saved to the "number" preferences.
     */
    private int num;
    private int exit;
    private String Codes, phone, pass;
    public static int CheckCodes;
    /**
     * Both i and j are set together in onClick, so in this class they always hold the same value.
     */
    public static int i;//当前身份，1——代理商；2——业务员
    public static int j;//选择登录的身份，1——代理商；2——业务员
    /**
     * Set to 1 after a successful agent login; nothing in this class resets it, as is also true of
     * salemansuccess.
     */
    public static int success;
    public static int salemansuccess;
    public static String tag;
    /**
     * 强制升级标志位  1 强制  0 非强制，其他值不弹框
     */
    private int forceFlag;

    CheckBox check_register;
    /**
     * Passed with the permission request and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
    /**
     * Filled from the version reply; updateUrl is what the update dialog's confirm button opens.
     */
    private String version, updateUrl, isNewVersion;
    private String[] appDesc;
    /**
     * Points at the live instance; set in onCreate and cleared in onDestroy only if it still
     * refers to the instance being destroyed.
     */
    public static SelectidentityActivity content;
    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread's looper and the branches may touch the UI.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String strResult = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(strResult);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        // Closes the spinner opened by setDialog before the result is checked, so
                        // it goes away on both success and rejection.
                        dialog.dismiss();
                        if (result == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String payPwd = data.getString("agPass");
                            String Name = data.getString("agNick");
                            String Nickname = data.getString("agName");
                            int agentsId = data.getInt("agId");
                            String RCode = data.getString("regCode");
                            String checkname = data.getString("state");
                            String headImg = data.getString("headImg");

                            String payPass = data.getString("payPass");
                            String AgentsPhone = data.getString("agAccount");
                            String checkcodes = data.getString("checkcodes");
                            String cdate = data.getString("cdate");
                            int authState = data.getInt("authState");

                            // sprefences still points at the "login" file set in getLoginData, so
                            // ImgPath is written there as well as to "upload" below.
                            edt1 = sprefences.edit();
                            edt1.putString("ImgPath", headImg);
                            edt1.commit();

                            sprefences = getSharedPreferences("login", 0);
                            edt1 = sprefences.edit();
                            edt1.putString("payPwd", payPass);
                            edt1.putString("Codes", Codes);
                            edt1.putInt("authState", authState);
                            edt1.putInt("AgentsId", agentsId);
                            edt1.putString("AgentsPhone", AgentsPhone);
                            edt1.putString("Rcode", RCode);
                            edt1.putString("AgentsName", Nickname);
                            edt1.putString("AgentsNickname", Nickname);
                            edt1.putString("checkname", checkname);
                            // logincheck 1 marks that an agent profile has been stored.
                            edt1.putInt("logincheck", 1);
                            edt1.putString("passWord", payPwd);
                            edt1.commit();
                            // Requests the agent's area list; navigation to the home screen
                            // happens only when that reply arrives in case 3.
                            getJSONByVolley(agentsId);
                            sprefences = getSharedPreferences("upload", 0);
                            edt1 = sprefences.edit();
                            edt1.putString("ImgPath", headImg);
                            edt1.commit();
                            success = 1;
                            CommonUtils.showToast(getApplicationContext(), message);
                        } else {
                            // Any result other than 1 sends the user to the manual login screen;
                            // the server message is not shown on this path.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                            startActivity(intent);
                        }

                    } catch (JSONException e) {//结果集解析异常
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case 2:
                    try {
                        String strResult = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(strResult);

                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        dialog.dismiss();
                        if (result == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String Nickname = data.getString("salemanName");
                            String Name = data.getString("nickName");
                            String headImg = data.getString("headImg");
                            String SalamanPhone = data.getString("salemanPhone");
                            int salemanId = data.getInt("salemanId");
                            String pass = data.getString("salemanPwd");
                            int agentId = data.getInt("agentsId");
                            int whetherAgentSale = data.getInt("whetherAgentSale");

                            // Here sprefences points at "loginSaleman", set in
                            // getLoginSalemanData.
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanImg", headImg);
                            edt1.commit();

                            sprefences = getSharedPreferences("loginSaleman", 0);
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanName", Name);
                            edt1.putString("SalamanNickname", Nickname);
                            edt1.putString("SalamanImg", headImg);
                            edt1.putString("SalamanPhone", SalamanPhone);
                            edt1.putInt("SalamanId", salemanId);
                            edt1.putString("SalamanPwd", pass);
                            edt1.putInt("AgentsId", agentId);
                            edt1.putInt("Salemanlogincheck", 1);
                            edt1.putInt("whetherAgentSale", whetherAgentSale);
                            edt1.commit();
                            sprefences = getSharedPreferences("upload", 0);
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanImg", headImg);
                            edt1.commit();

                            Intent intent = new Intent(getApplicationContext(), SalesmanActivity.class);
                            intent.putExtra("tag", 0);
                            startActivity(intent);

                            salemansuccess = 1;
                            // Salemanlogincheck in "CheckCode" is the flag onClick reads to decide
                            // whether the next salesman tap logs in automatically.
                            sprefences = getSharedPreferences("CheckCode", 0);
                            edt1 = sprefences.edit();
                            edt1.putInt("Salemanlogincheck", 1);
                            edt1.commit();

                            CommonUtils.showToast(getApplicationContext(), message);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity2.class);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {

                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case 3:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // num picks the path. For example, one area saves it and opens the home
                        // page, zero shows an error toast, and three opens ChangeAgentActivity so
                        // the user can choose.
                        num = jsonArray.length();
                        SharedPreferences.Editor edt = getSharedPreferences("number", 0).edit();
                        edt.putInt("num", num);
                        edt.commit();
                        if (num == 1) {
                            // Province, city and region names are joined with no separator.
                            String address = jsonArray.getJSONObject(0).getString("agProvince") + jsonArray.getJSONObject(0).getString("agCity") + jsonArray.getJSONObject(0).getString("agRegion");
                            agRegionId = jsonArray.getJSONObject(0).getInt("agRegionId");
                            String provinceId = jsonArray.getJSONObject(0).getString("agProvinceId");
                            String province = jsonArray.getJSONObject(0).getString("agProvince");
                            String cityId = jsonArray.getJSONObject(0).getString("agCityId");
                            String city = jsonArray.getJSONObject(0).getString("agCity");
                            String regionId = jsonArray.getJSONObject(0).getString("regionId");
                            String area = jsonArray.getJSONObject(0).getString("agRegion");
                            // The edt variable is repointed from "number" to "address"; regionId
                            // here is the integer agRegionId, while the string regionId field goes
                            // to "loginSaleman".
                            edt = getSharedPreferences("address", 0).edit();
                            edt.putInt("regionId", jsonArray.getJSONObject(0).getInt("agRegionId"));
                            edt.putString("regionCode", jsonArray.getJSONObject(0).getString("regionCode"));
                            edt.putString("address", address);
                            edt.putString("city", city);
                            edt.putString("area", area);
                            edt.commit();

                            // Copies the area into "loginSaleman"; getLoginSalemanData later reads
                            // agRegionId from this file for the salesman request.
                            sprefences = getSharedPreferences("loginSaleman", 0);
                            edt1 = sprefences.edit();
                            edt1.putString("provinceId", provinceId);
                            edt1.putString("province", province);
                            edt1.putString("city", city);
                            edt1.putInt("agRegionId", agRegionId);
                            edt1.putString("area", area);
                            edt1.putString("cityId", cityId);
                            edt1.putString("regionId", regionId);
                            edt1.commit();

                            Intent intent = new Intent(SelectidentityActivity.this, HomepageActivity.class);
                            startActivity(intent);

                        } else if (num == 0) {
                            CommonUtils.showToast(getApplicationContext(), "该区域数据错误");
                        } else {
                            Intent intent = new Intent(SelectidentityActivity.this, ChangeAgentActivity.class);
                            intent.putExtra("tag", 2);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case 4:
                    String result1 = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(result1);
                        // A missing or non-object data field throws, and the exception is
                        // swallowed below, leaving forceFlag unchanged.
                        JSONObject version = json.getJSONObject("data");
                        if (version == null || (version != null && version.toString().equals("null"))) {
                            break;
                        }
                        int flag = json.getInt("result");
                        if (flag == 1) {
                            JSONArray array = version.getJSONArray("appDesc");
                            // An empty description list sets forceFlag to 2 and stops before
                            // updateUrl is read, so no dialog appears.
                            if (array.length() > 0) {
                                appDesc = new String[array.length()];
                                // This loop's i shadows the static identity field i.
                                for (int i = 0; i < array.length(); i++) {
                                    appDesc[i] = array.getString(i);
                                }
                            } else {
                                forceFlag = 2;
                                break;
                            }

                            updateUrl = version.getString("updateUrl");
                            forceFlag = version.getInt("forceFlag");
                            isNewVersion = version.getString("isNewVersion");
                            // For example, forceFlag 1 shows a dialog with only a confirm button
                            // and forceFlag 0 adds Cancel; any other value shows nothing.
                            if (forceFlag == 0 || forceFlag == 1) {
                                versionDialog(forceFlag);
                            }
                        } else {
                            forceFlag = 2;
                        }
                    } catch (JSONException e) {
                        // 版本信息解析失败时不提示
                    }
                    break;
                case -1:
                    // dialog is only created by setDialog, so it is null if no login has started
                    // in this instance.
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    String resultMsg = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), resultMsg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectidentity_main);
        JPushInterface.init(getApplicationContext());
        check_register = (CheckBox) findViewById(R.id.check_register);

        content = this;
        int versionId = getSharedPreferences("version", 0).getInt("versionId", 0);
        // exit runs before addActivity, so this instance is not yet registered with MyApplication
        // when it runs.
        exit = getIntent().getIntExtra("exit", 0);
        if (exit == 1) {
            MyApplication.getInstance().exit();
        }
        MyApplication.getInstance().addActivity(this);
        // versionId becomes 1 only when an optional update is cancelled; after that the startup
        // check is skipped, and forceFlag stays 0 so login is never blocked.
        if (versionId == 0) {
            if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                version();
            } else {
                CommonUtils.showToast(getApplicationContext(), "网络连接异常，请稍后再试");
            }
        }
        // The permission request runs whether or not the network check succeeded.
        requestPermission();
    }

    /**
     * Shared click handler for the buttons and the agreement link, dispatched on view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agent://代理商登录
                // Login is refused until the agreement checkbox is ticked.
                if (!check_register.isChecked()) {
                    CommonUtils.showToast(this, "请阅读并同意示例代理商APP《用户协议和隐私政策》");
                    return;
                }
                tag = "1";
                i = 1;
                j = 1;
                // While a forced update is pending, tapping login fetches the version again, which
                // shows the mandatory dialog instead of logging in.
                if (forceFlag == 1) {
                    version();
                } else {
                    // This local shadows the static CheckCodes; the stored value 1 means saved
                    // agent credentials are replayed.
                    int CheckCodes = getSharedPreferences("CheckCode", 0).getInt("CheckCodes", 0);
                    if (CheckCodes == 1) {
                        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                            // setDialog must run first so the dialog field handed to the request
                            // is the new spinner that the reply handler dismisses.
                            setDialog();
                            getLoginData();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                        }
                    } else {
                        Intent intent = new Intent(this, LoginActivity2.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_salesman://业务员登录
                if (!check_register.isChecked()) {
                    CommonUtils.showToast(this, "请阅读并同意示例代理商APP《用户协议和隐私政策》");
                    return;
                }
                i = 2;
                j = 2;
                // Same forced-update gate as the agent path; the salesman path reads the
                // Salemanlogincheck flag instead of CheckCodes.
                if (forceFlag == 1) {
                    version();
                } else {
                    int Salemanlogincheck = getSharedPreferences("CheckCode", 0).getInt("Salemanlogincheck", 0);
                    if (Salemanlogincheck == 1) {
                        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                            setDialog();
                            getLoginSalemanData();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                        }
                    } else {
                        Intent intent = new Intent(this, LoginActivity2.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.text_xieyi:
                startActivity(new Intent(getApplicationContext(), UserAgreeActivity.class));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older instance's destroy from clearing a newer instance's reference.
        if (content == this) {
            content = null;
        }
        super.onDestroy();
    }

    /**
     * 代理商登录
     */
    private void getLoginData() {
        // Values missing from "login" default to "" and are sent as they are.
        sprefences = getSharedPreferences("login", 0);
        phone = sprefences.getString("AgentsPhone", "");
        Codes = sprefences.getString("Codes", "");
        pass = sprefences.getString("passWord", "");

        JSONObject json = new JSONObject();
        try {
            json.put("agAccount", phone);
            json.put("agPass", pass);
            json.put("regCode", Codes);
            // Code 1 routes the reply to the agent login branch of handleMessage.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, json, handler, 1, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 业务员登录
     */
    private void getLoginSalemanData() {
        sprefences = getSharedPreferences("loginSaleman", 0);
        phone = sprefences.getString("SalamanPhone", "");
        // This value defaults to 0 when no area has been stored by case 3.
        agRegionId = sprefences.getInt("agRegionId", 0);
        pass = sprefences.getString("SalamanPwd", "");
        try {
            JSONObject json = new JSONObject();
            json.put("regionId", agRegionId);
            json.put("salemanPhone", phone);
            json.put("salemanPwd", pass);
            // Code 2 routes the reply to the salesman login branch.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, json, handler, 2, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载动画
     */
    private AVLoadingIndicatorView av;
    private View view;

    /**
     * Builds a new full-width centred spinner dialog on each call and stores it in dialog,
     * replacing any earlier one.
     */
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Stretches the dialog window to the full display width.
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Sends agId as a string query value; code 3 routes the area list to the handler.
     */
    private void getJSONByVolley(int agId) {
        Map<String, Object> map = new HashMap<>();
        map.put("agId", String.valueOf(agId));
        netutils.getInstance().getFromServer(HttpUrlConstant.AREA, map, handler, 3);
    }

    /**
     * 软件版本升级
     */
    private void version() {
        // For example, versionName "1.2.0" produces VERSION + "1.2.0/6"; the reply is handled
        // under code 4.
        netutils.getInstance().getFromServer(HttpUrlConstant.VERSION + getVersionName() + "/6", null, handler, 4);
    }

    /**
     * 软件版本升级对话框
     *
     * @param key 0 时可取消
     */
    private void versionDialog(int key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectidentityActivity.this);
        builder.setTitle("版本更新");
        String tips = "";
        // Each description line is preceded by a newline, so ["A","B"] becomes "\nA\nB".
        for (int i = 0; i < appDesc.length; i++) {
            tips = tips + "\n" + appDesc[i];
        }
        builder.setMessage(tips);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm opens updateUrl in whatever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse(updateUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        // Only an optional update gets Cancel, which stores versionId 1 so onCreate stops
        // checking.
        if (key == 0) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = getSharedPreferences("version", 0).edit();
                    editor.putInt("versionId", 1);
                    editor.commit();
                }
            });
        }
        // Not cancelable, so Back and outside taps do not close the dialog; only its buttons do.
        builder.setCancelable(false);
        AlertDialog mdialog = builder.create();
        mdialog.show();
        mdialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        mdialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    /**
     * 获取当前软件版本
     */
    private String getVersionName() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Looks up this app's own package to read its versionName.
            info = manager.getPackageInfo(getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * The full list of permissions to check comes from PermissionConstant.ALL_PERMISSION.
     */
    String[] permissions =PermissionConstant.ALL_PERMISSION;
    List<String> mPermissionList = new ArrayList<>();
    /**
     * 申请权限
     */
    private void requestPermission() {
        // Clearing first keeps repeated calls from piling up old entries.
        mPermissionList.clear();//清空已经允许的没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (!mPermissionList.isEmpty()) {//有权限没有通过，需要申请
            // Only the permissions not yet granted are requested, in one batch.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_CAMERA:
                for (int i = 0; i < grantResults.length; i++) {
                    // A denial shows a toast only while the system would still show a rationale;
                    // denials where shouldShowRequestPermissionRationale returns false pass
                    // silently.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED || !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    } else {//没有获得权限
                        CommonUtils.showToast(this,"权限未申请");
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
