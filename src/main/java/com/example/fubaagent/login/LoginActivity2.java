/*
 * Runs a login screen with two branches, chosen by the static SelectidentityActivity.i, each able
 * to sign in by password or by SMS code. A click on the login button reads the fields, checks the
 * network and the phone format, and opens a loading dialog. It then posts a JSON request through
 * netutils, passing the shared handler and a numeric message code. The handler reads each reply by
 * that code, writes account data into several SharedPreferences files and opens the next screen.
 * The flag field picks the request type. Codes carries a second-level code typed into a popup
 * shown when the server answers result 2.
 */
package com.example.fubaagent.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.agent.agentPage.area.ChangeAreaActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.SaleAutoActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.CleanableEditText;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity2 extends MyBaseActivity implements View.OnClickListener, TextWatcher {

 private LinearLayout outermost;
 private CleanableEditText edt_phone;
 private EditText edt_password;
 private Button btn_login;
 private Button login;
 private Button YZM_login;
 private ImageView cursor1;
 private ImageView cursor2;
 private Dialog dialog;
 /**
  * Reassigned many times (upload, login, loginSaleman, myTag, CheckCode). Each bare
  * sprefences.edit() writes to whichever file was assigned last, so the order of these assignments
  * decides where a value lands.
  */
 SharedPreferences sprefences;
 private SharedPreferences.Editor edt1;
 private String passWord;
 private String phone;
 private String pass;
 /**
  * Set in onCreate. The handler uses it as the Context for toasts.
  */
 public static LoginActivity2 context;
 /**
  * Set to 1 by the handler after a successful agent login (success) or salesman login
  * (salemansuccess).
  */
 public static int success;
 public static int salemansuccess;
 public static int CheckCodes;
 private TextView text1;
 private TextView text2;
 private Button btn_YZM;
 /**
  * 1 means password mode and 2 means verification-code mode. It is set in onCreate and by the
  * login and YZM_login clicks. It picks the request in the login click and in the popup confirm
  * button.
  */
 private int flag;
 /**
  * Second-level code typed into the popup and sent as regCode. It is null until the popup is
  * confirmed, and the handler resets it to "" when an agent login answers result 0.
  */
 private String Codes;

 /*弹出二级确认码*/
 public static PopupWindow popupWindow;
 private View view;
 private LinearLayout r;
 private Button btn1, btn2;
 private EditText edt_codes;

 private ImageView password_of;
 /**
  * True while the password is shown as plain text. Toggled by the eye icon and reapplied when
  * switching back to password mode.
  */
 private Boolean flagBoolean;

 private AVLoadingIndicatorView av;

 /**
  * Filled only when a region reply holds exactly one entry.
  */
 private int agRegionId;

 /*地址列表*/
 private List<JSONObject> datas = null;
 private ListView listView;
 private RegionAdapter adapter;
 /**
  * Last phone text of 11 or more characters seen by onTextChanged in the SelectidentityActivity.i
  * == 2 branch.
  */
 private String tel;

 private int num;

 /**
  * Created on the activity's thread, so replies are handled there and may touch views. msg.what
  * picks the branch, and each branch expects msg.obj to be a JSON string, except -1, which carries
  * an error text.
  */
 Handler handler = new Handler() {
  public void handleMessage(Message msg) {
   switch (msg.what) {
    case 1:
     try {
      String json = (String) msg.obj;
      JSONObject jo = new JSONObject(json);
      // result 1 stores the session, 2 opens the second-level code popup, and 0 clears Codes. Any
      // other value only shows the server message, which is toasted in every non-exception path.
      int result = jo.getInt("result");
      String message = jo.getString("message");
      if (result == 1) {
       JSONObject data = jo.getJSONObject("data");
       String agPass = data.getString("agPass");
       String agNick = data.getString("agNick");
       String agName = data.getString("agName");
       int agId = data.getInt("agId");   //获取当前登录用户ID
       String regCode = data.getString("regCode");
       String state = data.getString("state");
       String headImg = data.getString("headImg");   //返回用户头像图片地址
       String payPass = data.getString("payPass");
       String agAccount = data.getString("agAccount");
       String checkCode = data.getString("checkcodes");
       String date = data.getString("cdate");
       int authState = data.getInt("authState");
       // Starts the region fetch before the prefs are written. Its reply arrives later as message
       // 3, which opens ChangeAreaActivity.
       getJSONByVolley(agId);
       /*头像信息*/
       edt1 = sprefences.edit();
       edt1.putString("ImgPath", headImg);
       edt1.commit();


       // The "login" file holds the agent session. logincheck = 1 marks it as logged in.
       sprefences = getSharedPreferences("login", Context.MODE_PRIVATE);// 第一个参数是文件名，第二个参数设置权限，因为要保存，所以设为可读可写
       edt1 = sprefences.edit();
       edt1.putString("payPwd", payPass);
       edt1.putString("Codes", Codes);
       edt1.putInt("authState", authState);

       edt1.putInt("AgentsId", agId);  //拿到ID的时候赋值
       edt1.putString("AgentsPhone", agAccount);
       edt1.putString("Rcode", regCode);

       edt1.putString("AgentsName", agName);     //拿到用户名
       edt1.putString("AgentsNickname", agName); //拿到用户昵称
       edt1.putString("checkname", state);

       edt1.putInt("logincheck", 1);
       edt1.putString("passWord", agPass);
       edt1.commit();
       /*头像信息*/
       sprefences = getSharedPreferences("upload", Context.MODE_PRIVATE);
       edt1 = sprefences.edit();
       edt1.putString("ImgPath", headImg);
       edt1.commit();

       success = 1;
      } else if (result == 2) {
       showPopupWindow();
      } else if (result == 0) {
       Codes = "";
      }
      CommonUtils.showToast(context, message);
     } catch (JSONException e) {
      CommonUtils.showToast(context, "前方拥挤,请稍后再试.");
     }
     break;
    case 2:
     try {
      String json = (String) msg.obj;
      JSONObject jo = new JSONObject(json);
      int result = jo.getInt("result");
      String message = jo.getString("message");
      // Any result other than 1 only shows the message. The loading dialog is not dismissed in
      // this branch.
      if (result == 1) { //登录成功
       //获取信息并保存
       JSONObject data = jo.getJSONObject("data");
       String salemanName = data.getString("salemanName");
       String nickName = data.getString("nickName");
       String headImg = data.getString("headImg");
       String salemanPhone = data.getString("salemanPhone");
       int roleFlag = data.getInt("roleFlag");  //区分销售员身份
       // roleFlag is kept in its own prefs file, apart from the loginSaleman data.
       SharedPreferences libp = getSharedPreferences("roleFlag", Context.MODE_PRIVATE);
       SharedPreferences.Editor ed = libp.edit();
       ed.putInt("roleFlag", roleFlag);
       ed.commit();
       int salemanId = data.getInt("salemanId");
       String salemanPwd = data.getString("salemanPwd");
       int agentsId = data.getInt("agentsId");
       int whetherAgentSale = data.getInt("whetherAgentSale");
       // Like the agent branch, this edits whichever file sprefences currently points at.
       edt1 = sprefences.edit();
       edt1.putString("SalamanImg", headImg);
       edt1.commit();

       sprefences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
       edt1 = sprefences.edit();
       edt1.putString("SalamanName", nickName);
       edt1.putString("SalamanNickname", salemanName);
       edt1.putString("SalamanImg", headImg);
       edt1.putString("SalamanPhone", salemanPhone);
       edt1.putInt("SalamanId", salemanId);
       edt1.putString("SalamanPwd", salemanPwd);
       edt1.putInt("AgentsId", agentsId);
       edt1.putInt("Salemanlogincheck", 1);
       edt1.putInt("whetherAgentSale", whetherAgentSale);

       edt1.commit();
       /*头像信息*/
       sprefences = getSharedPreferences("upload", Context.MODE_PRIVATE);
       edt1 = sprefences.edit();
       edt1.putString("SalamanImg", headImg);
       edt1.commit();
       // finish() only schedules the close. The prefs writes after it still run in this same call.
       Intent intent = new Intent(getApplicationContext(), SalesmanActivity.class);    //跳转到销售员主页.
       intent.putExtra("tag", 0);
       intent.putExtra("myTag", 0);
       startActivity(intent);
       finish();
       sprefences = getSharedPreferences("myTag", MODE_PRIVATE);
       SharedPreferences.Editor edit = sprefences.edit();
       edit.putInt("myTag", 0);
       edit.commit();
       salemansuccess = 1;
       // Repeats the Salemanlogincheck = 1 flag in a separate "CheckCode" file.
       sprefences = getSharedPreferences("CheckCode", MODE_PRIVATE);
       edt1 = sprefences.edit();
       edt1.putInt("Salemanlogincheck", 1);
       edt1.commit();
      }
      CommonUtils.showToast(context, message);
     } catch (JSONException e) {
      CommonUtils.showToast(context, "前方拥挤,请稍后再试.");
     }
     break;
    case 3:  //获取区域数据
     String a = (String) msg.obj;
     try {
      JSONObject jsonObject = new JSONObject(a);
      // getJSONArray throws when "data" is missing or is not an array. That lands in the catch,
      // shows the busy toast and skips the navigation.
      JSONArray jsonArray = jsonObject.getJSONArray("data");
      Intent intent = new Intent(LoginActivity2.this, ChangeAreaActivity.class);     //跳转
      // tag 2 tells ChangeAreaActivity it was opened from the login screen.
      intent.putExtra("tag", 2); //判断是登录界面跳转的，而不是主界面点击地-址的跳转。
      startActivity(intent);
      edt_password.setText("");

     } catch (JSONException e) {
      CommonUtils.showToast(context, "前方拥挤,请稍后再试.");
     }
     break;
    case  4:
     String response = (String) msg.obj;
     try {
      JSONObject json = new JSONObject(response);
      JSONArray jb = json.getJSONArray("data");
      if (jb != null) {
       // Each row is appended to datas, so the list shows the rows of this reply after those
       // already present.
       for (int i = 0; i < jb.length(); i++) {
        JSONObject jsonObject = jb.getJSONObject(i);
        datas.add(jsonObject);
        listView.setAdapter(adapter);
       }
       // With a single region there is nothing to choose, so its agRegionId is taken directly.
       if (jb.length() == 1) {
        /*账号只有一个地址时，自动获取地址*/
        agRegionId = jb.getJSONObject(0).getInt("agRegionId");
       }
      }

     } catch (JSONException e) {
      CommonUtils.showToast(context, "前方拥挤,请稍后再试.");
     }

     break;
    // Error path: closes the loading dialog if one exists, then shows the text carried in msg.obj.
    case -1:
     if (dialog != null) {
      dialog.dismiss();
     }
     String error = (String) msg.obj;
     CommonUtils.showToast(getApplicationContext(), error);
     break;
    case  5:
     String ResponseInfo = (String) msg.obj;
     try {
      JSONObject jb = new JSONObject(ResponseInfo);
      int result = jb.getInt("result");
      String message = jb.getString("message");
      // Only a successful code request starts the 60-second countdown that locks the code button.
      if (result == 1) {
       CommonUtils.showToast(context, message);
       time.start();
      } else {
       CommonUtils.showToast(context, message);
      }
     } catch (JSONException e) {
      CommonUtils.showToast(context, "前方拥挤,请稍后再试.");
     }
     break;
    case 6:  //自动销售员登录
     String output = (String) msg.obj;
     try {
      JSONObject jb = new JSONObject(output);
      String message = jb.getString("message");
      int result = jb.getInt("result");
      // getJSONObject(0) throws on an empty array, which is reported through the catch as the busy
      // toast.
      if (result == 1) {
       JSONArray array = jb.getJSONArray("data");
       if (array != null) {
        String tel = array.getJSONObject(0).getString("tel");
        String pwd = array.getJSONObject(0).getString("pwd");

        //还原默认地址
        SharedPreferences.Editor editor = getSharedPreferences("saleAddress", MODE_PRIVATE).edit();
        editor.putString("address", "");
        editor.commit();

        // Unlike message 2, this activity is not finished, so back navigation returns here.
        Intent intent = new Intent(context, SaleAutoActivity.class);
        intent.putExtra("tel", tel);
        intent.putExtra("pwd", pwd);
        startActivity(intent);
       }
      } else {
       CommonUtils.showToast(context, message);
      }
     } catch (JSONException e) {
      CommonUtils.showToast(context, "前方拥挤,请稍后再试.");
     }
     break;
   }
  }
 };


 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.login_main2);
  // Must be set before any reply arrives, because the handler toasts through it.
  context = this;
  MyApplication.getInstance().addActivity(this);
  //获取Listview集合
  datas = new ArrayList<JSONObject>();
  findid();
  flag = 1;
  flagBoolean = false;
  titleView();
  hintKbTwo();
  // 60000 ms total with a tick every 1000 ms. Created here, so onDestroy can always cancel it.
  time = new TimeCount(60000, 1000);


  // Initial target of bare sprefences.edit() calls in the handler.
  sprefences = getSharedPreferences("upload", Context.MODE_PRIVATE);
  // Saved numbers are kept under "phone" for the first branch and "Salamanphone" for the second.
  // Both are read here and again on the password-mode click.
  final SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);    //保留输入的手机号
  String phonestring = sp.getString("phone", "");
  String Salamanphonestring = sp.getString("Salamanphone", ""); //销售员存取值

  method();

  // The SelectidentityActivity.i == 2 branch hides the register link and uses its own saved
  // number. Any other value gets the other title and the "phone" key.
  if (SelectidentityActivity.i == 2) {
   text1.setText("合伙人登录");
   text2.setVisibility(View.GONE);
   edt_password.setHint("请输入密码(初始密码123456)");
   if (Salamanphonestring.length() > 0) {
    edt_phone.setText(Salamanphonestring);
   } else {
    edt_phone.setText("");
   }
  } else {
   text1.setText("代理商登录");
   if (phonestring.length() > 0) {
    edt_phone.setText(phonestring);
   } else {
    edt_phone.setText("");
   }
  }

  //将光标移动到末尾
  int position = edt_phone.getText().length();
  edt_phone.setSelection(position);

 }


 private void findid() {
  outermost = (LinearLayout) findViewById(R.id.outermost);     //总父类
  edt_phone = (CleanableEditText) findViewById(R.id.edt_phone);   //用户名
  edt_password = (EditText) findViewById(R.id.edt_password);//密码
  btn_login = (Button) findViewById(R.id.btn_login);  //登录按钮
  login = (Button) findViewById(R.id.login);  //密码登录按钮
  btn_YZM = (Button) findViewById(R.id.btn_YZM);   //获取验证码按钮
  edt_phone.addTextChangedListener(this);
  edt_password.addTextChangedListener(this);
  listView = (ListView) findViewById(R.id.list_region);
  cursor1 = (ImageView) findViewById(R.id.cursor1);  //密码下划线
  cursor2 = (ImageView) findViewById(R.id.cursor2); //验证码下划线
  YZM_login = (Button) findViewById(R.id.YZM_login);
  password_of = (ImageView) findViewById(R.id.password_of);  //眼睛
 }

 private void method() {  //设置点击事件
  outermost.setOnClickListener(this);
 }

 /**
  * Network types 0 and 1 are mobile and Wi-Fi. A network still CONNECTING counts as available, and
  * when neither type has info the result is false.
  */
 public boolean checkNetworkInfo() {
  ConnectivityManager conMan = (ConnectivityManager)

      getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo.State mobile = conMan.getNetworkInfo(0) != null ? conMan.getNetworkInfo(0).getState() : null; // 判断手机状态
  NetworkInfo.State wifi = conMan.getNetworkInfo(1) != null ? conMan.getNetworkInfo(1).getState() : null; // 判断wifi状态
  if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
   return true;
  }
  if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
   return true;
  }
  return false;
 }


 /**
  * Only outermost gets this listener in method(). The other ids must be wired elsewhere to reach
  * their cases.
  */
 public void onClick(View v) {
  switch (v.getId()) {
   //点击背景事件
   case R.id.outermost:
    //隐藏软键盘
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    break;
   case R.id.btn_forgetpassword:
    Intent er = new Intent(LoginActivity2.this, ForgetpasswordActivity.class);
    Bundle bundle = new Bundle();    //将内容存入Bundle:Bundle为携带的参数
    bundle.putInt("tag", 0);
    // The Bundle is stored under extra "tag", so the receiver has to read a Bundle, not an int.
    er.putExtra("tag", bundle);
    startActivity(er);
    break;
   case R.id.btn_login:
    // The phone is read fresh from the field on every click in this branch.
    if (SelectidentityActivity.i == 1) {       //代理商登陆
     phone = edt_phone.getText().toString();
     passWord = edt_password.getText().toString();
     // Only the password request sends the MD5 hash. Code login sends the raw field text instead.
     pass = MD5Utils.MD5(passWord);
     if (checkNetworkInfo()) {
      // Passes either an 11-digit number starting with 1 or the exact string "10000000000".
      if (checkPhone(phone) || phone.equals("10000000000")) {
       // Runs before the request because the new dialog is handed to netutils with it.
       setDialog();
       if (flag == 1) {
        getLoginData();
       } else if (flag == 2) {
        YZMLogin();
       }
      } else {
       CommonUtils.showToast(this, "请正确填写帐号");
      }
     } else {
      CommonUtils.showToast(this, "请检查您的网络");
     }
    } else if (SelectidentityActivity.i == 2) {
     // The first click takes the whole field. Later clicks keep only the first 11 characters when
     // there are at least 11, e.g. "13800000000x" becomes "13800000000".
     if (phone == null) {
      phone = edt_phone.getText().toString();
     } else {
      if (edt_phone.getText().length() >= 11) {
       phone = edt_phone.getText().toString().substring(0, 11);
      } else {
       phone = edt_phone.getText().toString();
      }
     }
     passWord = edt_password.getText().toString();
     pass = MD5Utils.MD5(passWord);
     if (checkNetworkInfo()) {
      if (checkPhone(phone) || phone.equals("10000000000")) {
       setDialog();
       if (flag == 1) {
        // Password mode goes through the region request, whose reply is handled as message 6.
        setSalemanRegionNew(phone, pass);
       } else if (flag == 2) {
        SaleYZMLogin();
       }
      } else {
       CommonUtils.showToast(this, "请正确填写帐号");
      }
     } else {
      CommonUtils.showToast(this, "请检查您的网络");
     }
    }
    break;
   case R.id.image_back:
    finish();
    break;
   case R.id.title_name2: //跳转注册
    Intent intent = new Intent(this, RegisterActivity.class);
    startActivity(intent);
    break;
   // Switches to code mode. It clears the phone, makes the second field numeric and plain, hides
   // the eye icon, shows the code button and sets flag to 2.
   case R.id.YZM_login:  //验证码登陆
    btn_YZM.setVisibility(View.VISIBLE);
    edt_phone.setText("");
    edt_password.setHint("请输入验证码");
    edt_password.setText("");
    edt_password.setInputType(InputType.TYPE_CLASS_NUMBER);
    YZM_login.setTextColor(Color.parseColor("#eb5e5e"));
    login.setTextColor(Color.parseColor("#000000"));
    cursor1.setVisibility(View.INVISIBLE);
    password_of.setVisibility(View.GONE);
    cursor2.setVisibility(View.VISIBLE);
    edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    flag = 2;
    break;
   case R.id.btn_YZM:   //获取验证码
    // No loading dialog is built here. getYZM passes whatever dialog the last setDialog left,
    // which may be null.
    String phoneNumber = edt_phone.getText().toString();
    if (SelectidentityActivity.i == 1) {
     getYZM(phoneNumber, 10);
    } else if (SelectidentityActivity.i == 2) {
     getYZM(phoneNumber, 11);
    }
    break;
   // Switches back to password mode and restores the saved number for the current branch.
   case R.id.login:
    SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);    //保留输入的手机号
    String phonestring = sp.getString("phone", "");
    String Salamanphonestring = sp.getString("Salamanphone", ""); //销售员存取值
    if (SelectidentityActivity.i == 2) {
     if (Salamanphonestring.length() > 0) {
      edt_phone.setText(Salamanphonestring);
     } else {
      edt_phone.setText("");
     }
    } else {
     if (phonestring.length() > 0) {
      edt_phone.setText(phonestring);
     } else {
      edt_phone.setText("");
     }
    }
    //将光标移动到末尾
    int position = edt_phone.getText().length();
    edt_phone.setSelection(position);

    //密码登录
    btn_YZM.setVisibility(View.GONE);
    cursor1.setVisibility(View.VISIBLE);
    cursor2.setVisibility(View.INVISIBLE);
    YZM_login.setTextColor(Color.parseColor("#000000"));
    login.setTextColor(Color.parseColor("#eb5e5e"));
    edt_password.setHint("请输入密码");
    // setInputType with the password variation applies its own transformation, so the eye state is
    // reapplied right after it.
    edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    password_of.setVisibility(View.VISIBLE);
    edt_password.setText("");
    flag = 1;
    if (flagBoolean) {
     edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    } else {
     edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    break;
   case R.id.password_of: //眼睛点击事件
    // Changing the transformation can move the cursor, so both branches put it back at the end of
    // the text.
    flagBoolean = !flagBoolean;
    if (flagBoolean) {
     edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
     password_of.setSelected(true);
     int p = edt_password.getText().length();
     edt_password.setSelection(p);
    } else {
     edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
     password_of.setSelected(false);
     int p = edt_password.getText().length();
     edt_password.setSelection(p);
    }
    break;
   default:
    break;
  }
 }


 //账号或密码为空时，
 //登陆按钮不可点击

 public void onTextChanged(CharSequence s, int start, int before, int count) {
  // Both fields share this watcher, so it runs after a change to either one. Login is enabled only
  // when both are non-empty.
  if (edt_phone.getText().toString().length() <= 0 || edt_password.getText().toString().length() <= 0) {
   btn_login.setEnabled(false);
   btn_login.setBackgroundResource(R.drawable.btn_round_an);
  } else {
   btn_login.setEnabled(true);
   btn_login.setBackgroundResource(R.drawable.btn_round_red2);
  }
  if (SelectidentityActivity.i == 2) { //销售员身份
   // At 11 or more characters the region list is shown and the number is recorded in tel. Shorter
   // input hides the list. Both cases clear datas.
   if (edt_phone.getText().length() >= 11) {
    listView.setVisibility(View.VISIBLE);
    tel = edt_phone.getText().toString();
    datas.clear();
   } else {
    listView.setVisibility(View.GONE);
    datas.clear();
   }
  }
 }

 public void beforeTextChanged(CharSequence s, int start, int count,
                               int after) {
 }

 public void afterTextChanged(Editable s) {
 }

 //销售员登录，请求地址
 private void setSalemanRegionNew(String phone, String pwd) {
  // Sends the phone, the MD5 password and paging fields (page 1, 10 rows). The reply comes back as
  // message 6, which opens SaleAutoActivity on result 1.
  JSONObject jsonObject = new JSONObject();
  try {
   jsonObject.put("salemanPhone", phone);
   jsonObject.put("salemanPwd", pwd);
   jsonObject.put("pageIndex", 1);
   jsonObject.put("pageSize", 10);
   netutils.getInstance().postToServerWithSession(HttpUrlConstant.RegionNew, jsonObject, handler, 6, dialog);
  } catch (JSONException e) {
   e.printStackTrace();
  }
 }

/*弹出二级码框*/
 private void showPopupWindow() {
  //设置contentView

  view = LayoutInflater.from(LoginActivity2.this).inflate(R.layout.login_pwindow, null);
  // Inflated anew for each result-2 reply and stored in the static popupWindow.
  r = (LinearLayout) view.findViewById(R.id.RelativeLayout1);
  btn1 = (Button) view.findViewById(R.id.btn1);
  btn2 = (Button) view.findViewById(R.id.btn2);
  edt_codes = (EditText) view.findViewById(R.id.edt_codes);
  popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
  popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
  popupWindow.setOutsideTouchable(true);  //判断是否支持在外面点击
  popupWindow.setFocusable(true); //可以聚焦，获得焦点以后才能监听各种事件

  view.setFocusable(true);
  view.setFocusableInTouchMode(true);
  // Back dismisses the popup. Returning false lets the key event continue.
  view.setOnKeyListener(new View.OnKeyListener() {
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
     if (popupWindow != null) {
      popupWindow.dismiss();  //让弹窗隐藏
     }
    }
    return false;
   }
  });
  PaintDrawable dw = new PaintDrawable();
  popupWindow.setBackgroundDrawable(dw);

  r.setBackgroundResource(R.drawable.black);
  // Alpha 200 of 255 keeps the dark backdrop partly see-through.
  r.getBackground().setAlpha(200);   //设置背景透明度

  // Returning false leaves touch handling to the popup's own views.
  popupWindow.setTouchInterceptor(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    return false;
   }
  });
  popupWindow.showAsDropDown(view);
  // Cancel only hides the popup. Codes is left unchanged.
  btn1.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    //再次检查按钮状态
    if (popupWindow != null && popupWindow.isShowing()) {
     popupWindow.dismiss();
    }
   }
  });

  // Reads the code and resends the login in the current mode: code login when flag is 2, otherwise
  // password login. The popup stays open.
  btn2.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    setDialog();
    Codes = edt_codes.getText().toString();
    if (flag == 2) YZMLogin(); else getLoginData();
   }
  });
  // Any touch on the root view hides the popup. Returning false still passes the touch on.
  view.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    if (popupWindow != null && popupWindow.isShowing()) {
     popupWindow.dismiss();  //让弹窗隐藏
    }
    return false;
   }
  });
 }

 /**
  * Requires exactly 11 digits starting with 1, e.g. "13812345678" matches but the 10-digit
  * "1381234567" does not.
  */
 public static boolean checkPhone(String phone) {
  Pattern p = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
  Matcher m = p.matcher(phone);

  if (m.matches()) {
   return true;
  }

  return false;
 }

 private void setDialog() {
  // Reuses the view field, so after this call it refers to the loading layout, not the popup.
  view = getLayoutInflater()     //装载视图
          .inflate(R.layout.av_loading, null);
  // A new dialog is built on every call and replaces the one held in the dialog field.
  dialog = new Dialog(this, R.style.Theme_Light_Dia);
  //在此引用自己的布局
  av = (AVLoadingIndicatorView)
          view.findViewById(R.id.avi);
  //新增状态小球样式
  av.setIndicator(new BallSpinFadeLoaderIndicator());
  av.setIndicatorColor(Color.parseColor("#eb5e5e"));
  dialog.getWindow().setGravity(Gravity.CENTER);
  dialog.setContentView(view);
  //设置dialog的宽为屏幕的宽
  Display display = getWindowManager().getDefaultDisplay();
  WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
  // Stretches the dialog to the full display width.
  p.width = display.getWidth();
  dialog.getWindow().setAttributes(p);
  dialog.show();
 }

 private void getLoginData() {

  // Sends the account, the MD5 password and Codes. The reply is handled as message 1.
  JSONObject jsonObject = new JSONObject();
  try {
   jsonObject.put("agAccount", phone);
   jsonObject.put("agPass", pass);
   jsonObject.put("regCode",
           Codes);
   netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_DATA, jsonObject, handler, 1, dialog);

  } catch (JSONException e) {
   e.printStackTrace();
  }

 }

 @Override
 protected void onRestart() {
  super.onRestart();
  // Clears the password whenever the activity returns to the foreground, e.g. after
  // ChangeAreaActivity.
  edt_password.setText("");
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();
  // Stops the countdown so its ticks no longer update btn_YZM.
  time.cancel();
  if (dialog != null) {
   dialog.dismiss();
  }
 }

 /*
  * 隐藏键盘
  */
 private void hintKbTwo() {
  // Runs from onCreate. With no focused view nothing is hidden.
  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  if (imm.isActive() && getCurrentFocus() != null) {
   if (getCurrentFocus().getWindowToken() != null) {
    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   }
  }
 }


 /**
  * GET request with agId as a string. Its reply is handled as message 3.
  */
 private void getJSONByVolley(int agId) {  //获取省份地区数据
  Map<String, Object> params = new HashMap<>();
  params.put("agId", String.valueOf(agId));
  netutils.getInstance().getFromServer(HttpUrlConstant.AREA, params, handler, 3);
 }

 /**
  * A reply with result 1 arrives as message 5 and starts the countdown. The phone is sent
  * unchecked.
  */
 private void getYZM(String phone, int type) {
  JSONObject jsonObject = new JSONObject();
  try {
   jsonObject.put("type", type);// 10 代理商  11销售员
   jsonObject.put("phone", phone);
   netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA, jsonObject, handler, 5, dialog);

  } catch (JSONException e) {
   e.printStackTrace();
  }
 }

 //代理商验证码登录
 private void YZMLogin() {
  // Uses the same reply code as password login. A result 2 therefore opens the popup, whose
  // confirm calls back into this method because flag is 2.
  JSONObject jsonObject = new JSONObject();
  try {
   jsonObject.put("agAccount", phone);
   jsonObject.put("checkCode", edt_password.getText().toString());
   jsonObject.put("regCode", Codes);
   netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGIN_YZM, jsonObject, handler, 1, dialog);

  } catch (JSONException e) {
   e.printStackTrace();
  }
 }

 //销售员验证码登录
 private void SaleYZMLogin() {
  // Sends the raw code text and phone. The reply follows the message 6 path, as the password
  // request does.
  JSONObject jsonObject = new JSONObject();
  try {
   jsonObject.put("salemanPhone", phone);
   jsonObject.put("checkCode", edt_password.getText().toString());
   netutils.getInstance().postToServerWithSession(HttpUrlConstant.SALELOGIN_YZM, jsonObject, handler, 6, dialog);
  } catch (JSONException e) {
   e.printStackTrace();
  }
 }

 /**
  * 设置标题栏
  */
 private void titleView() {
  // Only the register link's text is set here. onCreate sets text1 for the current branch.
  View title = findViewById(R.id.title_layout);
  text1 = (TextView) title.findViewById(R.id.title_name);
  text2 = (TextView) title.findViewById(R.id.title_name2);
  text2.setText("注册");
 }

 /**
  * 定义一个倒计时的内部类
  */
 class TimeCount extends CountDownTimer {
  /**
   * Created with 60000 and 1000, so the button stays locked for about one minute.
   */
  public TimeCount(long millisInFuture, long countDownInterval) {
   super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
  }

  @Override
  public void onFinish() {// 计时完毕时触发
   btn_YZM.setEnabled(true);
   btn_YZM.setText("获取验证码");
  }

  @Override
  public void onTick(long millisUntilFinished) {// 计时过程显示
   // Shows whole seconds left, e.g. 42500 ms shows "42秒", and keeps the button disabled until
   // onFinish re-enables it.
   btn_YZM.setEnabled(false);
   btn_YZM.setText(millisUntilFinished / 1000 + "秒");
  }
 }

 /**
  * Started by message 5 and cancelled in onDestroy.
  */
 private TimeCount time;
}
