/*
 * Shows the details of one red packet, whose id and summary values arrive as intent extras, and
 * lets the agent act on it according to its status. onCreate reads the extras, binds the views,
 * shows a loading dialog and requests the detail from the server. The reply comes back to the
 * handler with code 2, which fills the texts, pictures, rule list and shop list and calls status()
 * to set up the review buttons. Approve and reject actions post a review request that returns with
 * code 1, and success sets RESULT_OK and finishes. The title bar fades in with scrolling, and the
 * shared dialog field is replaced by every setDialog call and dismissed by the handler.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.CommonUtils;
import com.example.util.FbLocation;
import com.example.util.HorizontalListView;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.MyListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the address text and for scroll changes, which drive the title bar's
 * opacity.
 */
public class RedpackDetailActivity extends MyBaseActivity implements View.OnClickListener,ScrollViewListener{
    private PercentRelativeLayout layout;
    ShopRedAdapter shopAdapter;
    /**
     * Read from the "login" preferences with a default of 0, and forwarded to the refusal and
     * off-shelf screens.
     */
    private int AgentsId;
    /**
     * Starts as the "state" extra; once the detail arrives, the handler replaces it with the
     * server status unless it is 10.
     */
    private int state;
    /**
     * Copied from the intent extras and forwarded unchanged to the off-shelf screen.
     */
    private int bonusId,putNum,UsingNum,ReceiveNum;
    private ImageView  iv_pic;
    /**
     * Filled from the detail response, so it is null until that reply arrives; the review request
     * and the follow-up screens use it.
     */
    private String agSaleId;
    private String storeId;
    private ObservableScrollView scrollView;
    private View view;
    /**
     * The loading dialog currently shown; setDialog replaces it and the handler dismisses it when
     * a reply arrives.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    LinearLayout lay_Check_agent,lay_Shelf ;
    private HorizontalListView hori_list;
    ImageView iv_call;
    /**
     * Picture URLs for the photo viewer; it gets the store picture only when the response has a
     * non-empty one.
     */
    private ArrayList<String> images;
    private TextView tv_merchanttiaojian,tv_money,tv_merchantname,tv_address,tv_describe,tv_date,tv_rabName,tv_money2,tv_money3,reas;
    private TextView text1,text01,text02,text2;
    MyListView ruleView;
    /**
     * Phone and destination coordinates taken from the detail response; the coordinates become the
     * route destination in baiduMap.
     */
    private String merchantPhone,mMapLat,mMapLng;
    /**
     * Address is the joined full address, shown on screen and handed to baiduMap; reason is the
     * status reason text from the server.
     */
    private String Address,mapY,mapX, reason;
    private String street;
    private String city;
    private String address;
    /**
     * Static reference to the latest instance, passed as the context of the detail request and the
     * location lookup; onDestroy clears it only while it still points to this instance.
     */
    public static RedpackDetailActivity context;
  private   String ImgURL,tag,BounsName;
    private   Double Account;
  private Button btn_refused,btn_no_agent,btn_yes_agent;
  private   Bundle bundle;
    /**
     * listitems backs the rule list; listitems1 backs the horizontal shop list; the handler fills
     * both.
     */
    List<Map<String, Object>> listitems;
    List<Map<String, Object>> listitems1;


    RuleDetailAdapter adapter;
    ImageView ima_type;
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redpackdetail1);
        images=new ArrayList<String>();
        // Only the agent id is read from this preferences file.
        SharedPreferences preferences=getSharedPreferences("login", Context.MODE_PRIVATE);
        context=RedpackDetailActivity.this;
        AgentsId=preferences.getInt("AgentsId",0);
        // Missing int extras read as 0 and missing string extras as null; tag is used with equals,
        // so callers must supply it.
        bundle = this.getIntent().getExtras();
        state = this.bundle.getInt("state");
        bonusId=this.bundle.getInt("BonusId");
        ImgURL= this.bundle.getString("ImgURL");
        BounsName= this.bundle.getString("BounsName");
        Account= this.bundle.getDouble("Account");
        putNum= this.bundle.getInt("putNum");
        ReceiveNum= this.bundle.getInt("ReceiveNum");
        UsingNum= this.bundle.getInt("UsingNum");
        tag= this.bundle.getString("tag");
        findUI();
        // With tag "info" the shelf buttons are hidden, and every exit path reports RESULT_OK to
        // the caller.
        if (tag.equals("info")){
            lay_Shelf.setVisibility(View.GONE);

        }
        titleView();
        // Created before the request so the handler can append shop rows to it.
        listitems1 = new ArrayList<Map<String, Object>>();
        // Starts at the top; once the listener is attached, scroll offsets drive the title alpha.
        scrollView.smoothScrollTo(0,0);
        scrollView.setScrollViewListener(this);
        setaction();
        setRuleadapter();
        // The dialog must exist before getBoundDetailData, which passes it to netutils; the reply
        // handler dismisses it.
        setDialog();
        getBoundDetailData(bonusId);
        ruleView.setFocusable(false);
        // Opens a confirm dialog with the merchant phone; confirming starts the dialer with a tel:
        // URI and closes the dialog, and cancelling only closes it.
        iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout view=(LinearLayout)LayoutInflater.from(RedpackDetailActivity.this).inflate(R.layout.call_hddialog, null);
                final Dialog dialog=new AlertDialog.Builder(RedpackDetailActivity.this).create();
                dialog.show();
                dialog.getWindow().setContentView(view);
                TextView texe_ca= (TextView) view.findViewById(R.id.cancel);
                texe_ca.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView tv= (TextView) view.findViewById(R.id.tv_phone);
                tv.setText(merchantPhone);
                TextView sure= (TextView) view.findViewById(R.id.sure);
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + merchantPhone));
                        // Asks for the dialer to start in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

            }
        });
        // Opens the photo viewer at index 0 of images; the list is empty when the detail had no
        // picture.
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statPhotoViewActivity(0, images);
            }
        });
    }



    /**
     * Sets the status icon, button texts, layout visibility and click actions for the given
     * status. 0: under review. 1: awaiting agent review; reject opens the refusal screen and
     * approve posts status 2. 2: live; the button opens the off-shelf screen. 3 and 4: only the
     * icon changes. 7: off-shelf request; approve posts status 3, reject posts status 2 with
     * statused 7. 10: shows the "num" extra. 5 and 6: hides both button areas. Other values leave
     * the layouts as inflated.
     */
    private void status(int state) {
        if (state == 0) {
            btn_refused.setText("红包正在审核中...");
            lay_Check_agent.setVisibility(View.GONE);
            ima_type.setImageResource(R.drawable.o3);
        } else if (state == 1) {
            lay_Shelf.setVisibility(View.GONE);
            ima_type.setImageResource(R.drawable.o5);
            btn_no_agent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RedpackDetailActivity.this, RefusedReasonActivity.class);
                    Bundle bundle = new Bundle();
                    // Inside these listeners, state is the method parameter, not the field.
                    bundle.putInt("state", state);
                    // The refusal screen gets BonusId as a string; the off-shelf screen below gets
                    // it as an int.
                    bundle.putString("BonusId",String .valueOf( bonusId));
                    bundle.putInt("AgentsId", AgentsId);
                    // agSaleId must hold a number here, or parseInt throws NumberFormatException.
                    bundle.putInt("agSaleId", Integer.parseInt(agSaleId));
                    bundle.putString("storeId",  storeId);
                    intent.putExtras(bundle);
                    // Request code 6 is what onActivityResult waits for before it passes RESULT_OK
                    // on and finishes.
                    startActivityForResult(intent,6);
                }
            });
            btn_yes_agent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // A fresh loading dialog is shown for the post; handler case 1 dismisses it.
                   setDialog();
                    // Status 2 approves; a last argument of 0 leaves statused out of the request.
                    getShenHeData(bonusId,2,AgentsId,0);
                }
            });
        } else if (state == 3) {
            ima_type.setImageResource(R.mipmap.xiajia1);
            lay_Check_agent.setVisibility(View.GONE);
        } else if (state == 4) {
            ima_type.setImageResource(R.mipmap.weitongg);
            lay_Check_agent.setVisibility(View.GONE);
        } else if (state == 2) {
            lay_Check_agent.setVisibility(View.GONE);
            ima_type.setImageResource(R.mipmap.o4);
            btn_refused.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RedpackDetailActivity.this, OffShelfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("state", state);
                    bundle.putInt("BonusId", bonusId);
                    bundle.putString("ImgURL",ImgURL);
                    bundle.putString("BounsName", BounsName);
                    bundle.putDouble("Account",Account);
                    bundle.putInt("putNum",putNum);
                    bundle.putInt("ReceiveNum",ReceiveNum);
                    bundle.putInt("UsingNum",UsingNum);
                    bundle.putInt("AgentsId", AgentsId);
                    bundle.putString("SalamanId", agSaleId);
                    bundle.putString("MerchantId", storeId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,6);
                }
            });
        } else if (state == 7) {
            text01.setVisibility(View.VISIBLE);
            text02.setVisibility(View.VISIBLE);
            reas .setVisibility(View.VISIBLE);
            lay_Shelf.setVisibility(View.GONE);
            ima_type.setImageResource(R.mipmap.xiajiaing);
            btn_no_agent.setText("拒绝下架");
            btn_yes_agent.setText("同意下架");

            btn_yes_agent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialog();
                    // Approving an off-shelf request sends status 3.
                    getShenHeData(bonusId,3,AgentsId,0);
                }
            });
            btn_no_agent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDialog();
                    // Refusing the off-shelf request sends status 2 together with statused 7,
                    // which marks it as coming from state 7.
                    getShenHeData(bonusId,2,AgentsId,7);

                }
            });

        } else if (state == 10) {
            lay_Check_agent.setVisibility(View.GONE);
           // The used count comes from the extras, and 0 when the caller did not set it.
           int num=bundle.getInt("num");
            btn_refused.setText("该红包已被使用了" + num+"个");
        } else if (state == 5) {
            lay_Check_agent.setVisibility(View.GONE);
            lay_Shelf.setVisibility(View.GONE);

        } else if(state==6){
            lay_Check_agent.setVisibility(View.GONE);
            lay_Shelf.setVisibility(View.GONE);
        }
    }
    /**
     * Must run before status(), setaction() and the scroll setup, since all of them use these
     * fields.
     */
    void findUI(){
        ima_type=(ImageView) findViewById(R.id.ima_type);
        iv_call= (ImageView)findViewById(R.id.iv_call);
        iv_pic= (ImageView)findViewById(R.id.iv_pic);
        lay_Shelf= (LinearLayout)findViewById(R.id.lay_Shelf);
        lay_Check_agent= (LinearLayout)findViewById(R.id.lay_Check_agent);
         ruleView= (MyListView)findViewById(R.id.ruleView);
        hori_list= (HorizontalListView) findViewById(R.id.hori_list);
        tv_money = (TextView)findViewById(R.id.tv_money);
        tv_merchantname = (TextView)findViewById(R.id.tv_merchantname);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_describe= (TextView)findViewById(R.id.tv_describe);
        tv_date= (TextView)findViewById(R.id.tv_date);
         btn_refused = (Button)findViewById(R.id.btn_refused);
         btn_no_agent = (Button)findViewById(R.id.btn_no_agent);
         btn_yes_agent = (Button)findViewById(R.id.btn_yes_agent);
         scrollView = (ObservableScrollView)findViewById(R.id.scrollView1);
         tv_merchanttiaojian = (TextView)findViewById(R.id.tv_merchanttiaojian);
         tv_rabName = (TextView)findViewById(R.id.tv_rabName);
         tv_money2 = (TextView) findViewById(R.id.tv_money2);
         tv_money3 = (TextView) findViewById(R.id.tv_money3);
         reas = (TextView)findViewById(R.id.reas);
        text01 = (TextView)findViewById(R.id.text1);
        // This view is looked up by the support library's text2 id rather than the app's own.
        text02= (TextView) findViewById(android.support.v4.R.id.text2);

    }



    /**
     * The adapter wraps this list object; the handler adds the rule rows later and then sets the
     * adapter on the list view.
     */
    void setRuleadapter(){
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new RuleDetailAdapter(this, listitems, 1);
    }
    /**
     * Called only after the handler has put at least one shop into listitems1.
     */
    void setShopAdapter() {
        shopAdapter = new ShopRedAdapter(this,listitems1,bonusId);
    }
    void setaction(){
        tv_address.setOnClickListener(this);
    }
    /**
     * The back case finishes and, for tag "info", returns RESULT_OK, the same as the hardware back
     * key. The address case requests location permission and opens directions only when fine
     * location is granted, otherwise it shows a toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_back:
                if (tag.equals("info")){
                    setResult(RESULT_OK);
                }
                // Every exit path restores the title background to full opacity before finishing.
                layout.getBackground().setAlpha(255);
                finish();
                break;
            case R.id.tv_address:
                CommonUtils.permissionLocation(this);
                if (!HiPermission.checkPermission(getApplicationContext(),"android.permission.ACCESS_FINE_LOCATION")){
                    Toast.makeText(getApplicationContext(),"定位权限已关闭，请去手机设置中的权限管理中开启",Toast.LENGTH_SHORT).show();
                }else {
                    baiduMap(Address);
                }
                break;
        }
    }
    /**
     * Handles back the same way as the back button and returns true, so the default back handling
     * does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            if (tag.equals("info")){
                setResult(RESULT_OK);
            }
            layout.getBackground().setAlpha(255);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public String getBaiduMapUri(String originLat, String
            originLng, String originName, String
                                         destinationLat, String destinationLng, String destinationName, String region, String src) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append("intent://map/direction?")
                .append("origin=latlng:")
                .append(originLat)
                .append(",")
                .append(originLng)
                .append("|name:")
                .append(originName)
                .append("&destination=latlng:")
                .append(destinationLat)
                .append(",")
                .append(
                        destinationLng)
                .append("|name:")
                .append(destinationName)
                .append("&mode=driving")
                .append("&region=")
                .append(region)
                .append("&src=")
                .append(src)
                .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        return
                stringBuffer.toString();
    }
    /**
     * Gets the current location and, if the map package is installed, opens directions from there
     * to mMapLat/mMapLng. Otherwise it opens the store listing for that package, and shows a toast
     * when nothing can handle it. The parameter address hides the field of the same name.
     */
    public void baiduMap( String address) {
        LocationManager locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        FbLocation fbLocation = new FbLocation(getApplicationContext(),locationManager);
        Location location=fbLocation.getLocation(context,locationManager);
        if (isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {
            Intent intent = null;
            try {
                double latitude=0;
                double longitude=0;
                // Without a location fix, the origin stays at 0,0.
                if (location!=null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }

                    // Destination, address and city are URI-encoded because getBaiduMapUri inserts
                    // them raw; src is left empty.
                    intent =
                            Intent.parseUri(getBaiduMapUri("" + latitude, "" + longitude,
                                    "我的位置", Uri.encode(mMapLat), Uri.encode(mMapLng), Uri.encode(address), Uri.encode(city), ""),
                                    0);

                startActivity(intent);
            } catch (URISyntaxException e) {

                // A malformed URI is only logged, and no activity starts.
                Log.e("intent", e.getMessage());

            }
        } else {
            try {
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                CommonUtils.showToast(getApplicationContext(),"未检测到百度地图");
            }
        }
    }
    /**
     * Lists every installed package and checks whether the given name is among them; a null list
     * counts as not installed.
     */
    private boolean isAvilible(Context context, String
            packageName) {
        final PackageManager packageManager =
                context.getPackageManager();
        List<PackageInfo> packageInfos =
                packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }
    /**
     * Shows a non-cancelable error dialog with the server message; its only button closes the
     * screen the same way the back key does.
     */
    private void fisDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("红包错误");
        builder.setMessage(msg);
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                builder.create().dismiss();
                if (tag.equals("info")){
                    setResult(RESULT_OK);
                }
                layout.getBackground().setAlpha(255);
                finish();

            }

        });
        // Not cancelable, so the only way out is the button, which finishes the activity.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        dialog.show();

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positive.setTextColor(Color.BLUE);

        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        negative.setTextColor(Color.BLUE);
    }

    /**
     * Requests the detail at the detail URL plus "/" plus the id, with no parameters, so id 15
     * asks for ".../15". The reply reaches the handler as what 2, and the current dialog is passed
     * along.
     */
    public void getBoundDetailData(int BonusId) {
        HashMap<String, String> map = new HashMap<String, String>();
         netutils.getInstance().getFromDialog(HttpUrlConstant.BONUSDETAIL_DATA + "/" + BonusId, map,handler,2,dialog,context);
    }
    /**
     * Posts the review result as JSON with storeId, agSaleId, status taken from type, and redbagId
     * taken from the field bonusId. statused is added only when nonzero: refusing an off-shelf
     * request gives status 2 and statused 7. The reply reaches the handler as what 1.
     */
    private void getShenHeData(int BonusId,int type,int Agentsid,int Statused) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("storeId",storeId);
            requestJson.put("status",type);
           requestJson.put("agSaleId",agSaleId);
            requestJson.put("redbagId",bonusId);
            if (Statused!=0) {
                requestJson.put("statused", Statused);
            }
             netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEAPPAGENTTODO_DATA, requestJson,handler,1,dialog,getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built during activity construction, so it handles messages on the main thread and may touch
     * views. -1 shows a network error text, 1 handles a review reply and 2 handles the detail
     * reply.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String  json =(String)msg.obj;
                    CommonUtils.showToast(getApplicationContext(), json);
                    break;

                case 1:
                    try {
                        String data0=(String)msg.obj;
                        JSONObject jsonObject=new JSONObject(data0);
                        int result = jsonObject.getInt("result");
                        String message=jsonObject.getString("message");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Result 1 means the review was accepted: the screen returns RESULT_OK and
                        // closes. The server message is toasted whether or not it succeeded.
                        if(result==1){
                            Intent intent =new Intent(getApplicationContext(),RedpackageglActivity.class);
                            setResult(RESULT_OK,intent);
                            layout.getBackground().setAlpha(255);
                            finish();
                        }
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "数据解析失败");
                    }
                    break;
                // Fills the whole screen from the detail reply; if result is not 1, the server
                // message is shown in the closing error dialog.
                case 2:
                    try {
                        String res =(String)msg.obj;
                        JSONObject bound = new JSONObject(res);
                        int result = bound.getInt("result");
                        String message = bound.getString("message");
                        if (result == 1) {
                            JSONObject obj=bound.getJSONObject("data");

                            String storePic = obj.getString("pic");

                            // A real picture goes into images and is shown with a fallback
                            // drawable on error; otherwise only the fallback drawable is shown.
                            if(!obj.isNull("pic") && !storePic.isEmpty()){
                                Picasso.with(getApplicationContext())
                                        .load(storePic).error(R.drawable.z12).into(iv_pic);
                                images.add(storePic);
                            }else {
                                Picasso.with(getApplicationContext())
                                        .load( R.drawable.z12).into(iv_pic);
                            }    iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
                             reason = obj.getString("outReasion");
                             int statu = obj.getInt("status");
                            // state 10 comes from the caller and takes precedence over the server status
                            if (state == 10) {
                                state = 10;
                            } else {
                                state = statu;
                            }
                            // status() runs after the state is resolved, and the texts below come
                            // afterwards so they override the button labels it set.
                            status(state);
                            if (state == 2) {
                                btn_refused.setText("强制下架");
                            } else if (state == 3 || state == 4) {
                                btn_refused.setText("原因:" + reason);
                            } else if (state == 7) {
                                reas.setText("请求下架原因：" + reason);
                            }

                            Double money = obj.getDouble("money");
                            // FLOOR cuts extra decimals, so 9.999 shows as 9.99, while df1 below
                            // keeps the default half-even rounding and shows 9.999 as 10.00.
                            DecimalFormat df = new  DecimalFormat("0.00");
                            df.setRoundingMode(RoundingMode.FLOOR);
                            agSaleId=obj.getString("agSaleId");
                            storeId=obj.getString("storeId");
                            Double Conditionmoney=obj.getDouble("conditionMoney");
                            String merchantName = obj.getString("storeName");
                            merchantPhone=obj.getString("cpAccount");
                            address=obj.getString("details");
                            street=obj.getString("street");
                            String province = obj.getString("province");
                            city = obj.getString("city");
                            String region=obj.getString("region");
                            String introduction = obj.getString("remark");
                            String startdate = obj.getString("startDate");
                            String enddate = obj.getString("endDate");
                            mMapLat=obj.getString("mapLat");
                            mMapLng=obj.getString("mapLng");
                            int type=obj.getInt("type");
                            mapY=obj.getString("mapLng");
                            mapX=obj.getString("mapLat");
                            String rule=obj.getString("rule");
                            // The rule field holds a JSON array in a string; each entry becomes
                            // one row keyed BonusRuleName.
                            JSONArray array=new JSONArray(rule);
                            String BonusName=obj.getString("name");
                            if(rule!=null){
                                for (int i=0;i<array.length();i++){
                                    Map<String,Object> map=new HashMap<String,Object>();
                                    map.put("BonusRuleName",array.getString(i));
                                    listitems.add(map);
                                }
                            }
                                // Type 2 is a cash coupon: a condition of 0 gives the
                                // unconditional note, and 50.0 gives a note with "50.0" as printed
                                // by Double. Type 3 is a physical coupon, and other types leave
                                // the note unchanged.
                                if (type==2) {
                                    if (Conditionmoney.doubleValue() == 0.0) {
                                        tv_merchanttiaojian.setText("(注：该红包是无条件现金券)");
                                    } else {
                                        tv_merchanttiaojian.setText("(注：该红包是有条件现金券，满" + Conditionmoney + "元可以使用)");
                                    }
                                }else  if (type==3){
                                    tv_merchanttiaojian.setText("(注：该红包是实物券，消费时请出示红包二维码)");
                                }
                                tv_merchantname.setText(merchantName);
                                String moneyText = df.format(money);
                                Double  avail=obj.getDouble("avail");
                                Double  commission=obj.getDouble("commission");
                                DecimalFormat df1 = new DecimalFormat("0.00");
                                String s = df1.format(avail);
                                 String d=df1.format(commission);
                                tv_rabName.setText(BonusName);
                                tv_money.setText("红包面额：￥" + moneyText);
                                tv_money2.setText("抵用金额：￥" + s);
                                tv_money3.setText("引流金额：￥" + d);
                                // Joined with no separators, in the order province, city, region,
                                // street, details.
                                Address =province+city+region+ street+address;
                                tv_address.setText(Address);
                                tv_describe.setText(introduction);
                                tv_date.setText(startdate + "至" + enddate);
                                // Set only after the rule rows are added, so the list shows them
                                // at once.
                                ruleView.setAdapter(adapter);
                               // Backslashes in shop image paths become forward slashes, so
                               // "a\b.jpg" becomes "a/b.jpg"; an empty list hides the horizontal
                               // list instead.
                               JSONArray fcsList=obj.getJSONArray("fcsList");
                                if(fcsList.length()>0) {
                                    for (int i = 0; i < fcsList.length(); i++) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        String imgPath = fcsList.getJSONObject(i).getString("storeSmallPic").replace('\\', '/');
                                        String MerchantName = fcsList.getJSONObject(i).getString("storeName");
                                        map.put("ImgPath", imgPath);
                                        map.put("MerchantName1", MerchantName);
                                        listitems1.add(map);
                                    }
                                    setShopAdapter();
                                    hori_list.setAdapter(shopAdapter);
                                }else {
                                    hori_list.setVisibility(View.GONE);
                                }
                            dialog.dismiss();
                        } else {
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            fisDialog(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "数据解析失败");
                    }
                    break;
            }
        }

    };

    /**
     * Dismisses any dialog still showing so it does not outlive its window, and clears the static
     * reference only if no newer instance has taken it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog!=null){
            dialog.dismiss();
        }
        if (context == this) {
            context = null;
        }
    }

    /**
     * Each call inflates a new loading view, builds a centred dialog as wide as the display,
     * stores it in the dialog field and shows it immediately.
     */
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(RedpackDetailActivity.this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView)view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER );
        dialog.setContentView(view);
        Display display= getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width=display.getWidth();
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
    /**
     * The title gets its colour and then alpha 0, so it starts fully transparent over the content;
     * scrolling raises the alpha.
     */
    private void titleView(){
        View title = findViewById(R.id.title_layout);
        text1=(TextView)title.findViewById(R.id.title_name);
        text2=(TextView)title.findViewById(R.id.title_name2);
        layout= (PercentRelativeLayout) title.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
        layout.getBackground().setAlpha(0);
        text1.setText("红包详情");
        text2.setVisibility(View.GONE);

    }
    /**
     * The empty bundle adds nothing; the viewer gets the start position and the URL list as
     * extras.
     */
    private void statPhotoViewActivity(int currentPosition, ArrayList<String> url) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", currentPosition);
        intent.putStringArrayListExtra("url", url);
        startActivity(intent);
    }
    /**
     * Below 255 px the scroll offset is used as the alpha, so y = 100 gives alpha 100 of 255. From
     * 255 on, the background is made opaque and then swapped for the title image.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (layout!=null){
            if (y<255){
                layout.getBackground().setAlpha(y);
            }else {
                layout.getBackground().setAlpha(255);
                layout.setBackgroundResource(R.mipmap.title_bg);

            }
        }
    }
    /**
     * Request code 6 comes from the refusal and off-shelf screens; when either reports RESULT_OK,
     * this screen passes RESULT_OK up and closes too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if (requestCode==6) {
                layout.getBackground().setAlpha(255);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
