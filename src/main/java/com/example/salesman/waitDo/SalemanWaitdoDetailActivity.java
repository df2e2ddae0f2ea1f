/*
 * Shows the details of one red-envelope item awaiting a salesman's review, and lets the salesman
 * approve or reject it, call the merchant, or navigate to the store. onCreate reads the salesman
 * id from shared preferences and the item fields from the launching Intent, and shows them as
 * provisional text. It then requests the full detail, whose response arrives in handler as what 1
 * and overwrites those fields. The review buttons post a status through getShenHeYesData; that
 * reply arrives as what 2 and closes the screen with RESULT_OK on success. Every request shares
 * the loading dialog held in dia, and each reply path dismisses it.
 */
package com.example.salesman.waitDo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RuleDetailAdapter;
import com.example.agent.homepage.redpackageadministrate.ShopRedAdapter;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.CommonUtils;
import com.example.util.ExampleUtil;
import com.example.util.FbLocation;
import com.example.util.HorizontalListView;
import com.example.util.HttpUrlConstant;
import com.example.util.HttpUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so that scrolling the content fades in the title bar background,
 * through onScrollChanged.
 */
public class SalemanWaitdoDetailActivity extends MyBaseActivity implements
        ScrollViewListener {
    private String merchantPhone;
    /**
     * Static flag that only onResume and onPause change, so any code can read whether an instance
     * of this screen is in front.
     */
    public static boolean isForeground = false;
    private TextView text1, text2;
    private HorizontalListView hori_list;
    private ImageView ima_back;
    private ImageView ima_type;
    private ImageView iv_image;
    private ShopRedAdapter shopAdapter;
    private ImageView iv_call;
    private TextView tv_money, tv_money3,
            tv_name, tv_address, tv_drscrible, tv_date, tv_rabName,
            tv_merchanttiaojian, tv_money2;
    private LinearLayout lay_Shelf, lay_Check;
    private PercentRelativeLayout layout;
    private Button btn_no, btn_yes;
    private ObservableScrollView scrollView1;
    /**
     * Static handle to the latest created instance, set in onCreate; setDialog2 and baiduMap use
     * it as their Context.
     */
    public static SalemanWaitdoDetailActivity context;
    private RuleDetailAdapter adapter;
    /**
     * listitems holds one map per rule string for the rule list; listitems1 holds one map per
     * store from fcsList for the horizontal store list.
     */
    private List<Map<String, Object>> listitems,listitems1;
    /**
     * The loading dialog currently shown; setDialog2 replaces it on each call, so only the latest
     * one is dismissed by the reply paths and onDestroy.
     */
    private Dialog dia;
    private int SalemanID;
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Review state passed in as BonusState; only 0 and 6 wire the review buttons, and any other
     * value leaves them without click handlers.
     */
    private int state;
    private String MerchantId, mapX, mapY;
    private String MerchantName;
    private String Redenvelope, Address;
    private MyListView ruleView;
    private String address, street,  city;
    /**
     * Store coordinates as strings from the detail response; they stay null until the what-1 reply
     * has been parsed.
     */
    private String mMapLng,mMapLat;
    /**
     * Integer copy of bonusId, sent to the reject screen; it stays 0 if the BonusId extra is
     * empty.
     */
    private int bonusIds;
    private String bonusId;
    /**
     * Image URLs for the photo viewer; it gets the item picture once the detail reply arrives.
     */
    private ArrayList<String> images;
    /**
     * Sets up adapters and views first, because the extras handling below writes straight into the
     * TextViews found by initView.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_saleman_waitdo_detail);
        images= new ArrayList<String>();
        context = this;
        // Asks for location permission up front, because the address click handler refuses to open
        // navigation without fine location.
        CommonUtils.permissionLocation(SalemanWaitdoDetailActivity.this);
        setRuleadapter();
        initView();
        titleView();
        listitems1 = new ArrayList<>();
        // 数据
        SharedPreferences shared = getSharedPreferences("loginSaleman",
                MODE_PRIVATE);
        // Falls back to 0 when no salesman has been stored under this preference key, and 0 is
        // then sent as agSaleId.
        SalemanID = shared.getInt("SalamanId", 0);
        Bundle bd = getIntent().getExtras();
        MerchantId = bd.getString("MerchantId");
        Double Account = bd.getDouble("Account");
        String merchantName = bd.getString("MerchantName");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        state = bd.getInt("BonusState");
        // Both times default to "0" when absent, so the length check passes and "0" formats as the
        // epoch day; both are parsed as epoch milliseconds.
        String Starttime = bd.getString("Starttime", "0");
        String Endtime = bd.getString("Endtime", "0");
        if (Starttime.length() > 0 && Endtime.length() > 0) {

            // For example, Starttime "86400000" formats as "1970-01-02" in UTC; the detail reply
            // later replaces this text with the server's startDate and endDate.
            String time1 = sdf.format(Long.valueOf(Starttime));
            String time2 = sdf.format(Long.valueOf(Endtime));
            tv_date.setText(time1 + "至" + time2);
        }
        merchantPhone = bd.getString("MerchantPhone");

        // Starts the detail request right away; the bonus id is appended to the URL path, so "25"
        // requests BONUSDETAIL_DATA + "/25".
        bonusId = bd.getString("BonusId", "0");
        getBoundDetailData(Integer.parseInt(bonusId));

        if (bonusId.length() > 0) {
            bonusIds = Integer.parseInt(bonusId);
        }
        // Provisional amount from the extras; the handler overwrites tv_money with the server's
        // formatted face value.
        tv_money.setText("￥" + Account);
        tv_name.setText(merchantName);
        // State 0 is a normal review: rejecting opens a reason screen, and approving posts status
        // 1 directly.
        if (state == 0) {
            ima_type.setImageResource(R.drawable.o3);
            btn_no.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SalemanWaitdoDetailActivity.this,
                            RefusedReasonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("BonusId", bonusIds + "");
                    bundle.putString("storeId", MerchantId);
                    bundle.putInt("agSaleId", SalemanID);
                    intent.putExtras(bundle);
                    // Request code 6 is matched in onActivityResult, so a successful rejection
                    // also closes this screen.
                    startActivityForResult(intent, 6);
                }
            });
            btn_yes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the loading dialog before the post, so the what-2 reply has a dialog
                    // to dismiss.
                    setDialog2();
                    getShenHeYesData(1, 1);
                }
            });
        }
        else if(state==6) {
            ima_type.setImageResource(R.mipmap.xiajiaing);
            btn_no.setText("下架不通过");
            btn_no.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDialog2();
                    getShenHeYesData(2, 2);

                }
            });
            btn_yes.setText("下架通过");
            btn_yes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDialog2();
                    getShenHeYesData(7, 7);
                }
            });
        }

        // Builds a confirm dialog from call_hddialog showing merchantPhone; confirming opens the
        // dialer with the number prefilled, not an outgoing call.
        iv_call.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(SalemanWaitdoDetailActivity.this);
                LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.call_hddialog,null);
                final Dialog m_Dialog = new AlertDialog.Builder(SalemanWaitdoDetailActivity.this).create();
                m_Dialog.show();
                Window window1 = m_Dialog.getWindow();
                // The content view is set only after show(), because the AlertDialog window is set
                // up only once the dialog is shown.
                window1.setContentView(layout);

                TextView cancel = (TextView) window1.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_Dialog.dismiss();
                    }
                });
                TextView tv_name = (TextView)layout.findViewById(R.id.tv_phone);
                // Reads merchantPhone at click time, so after the detail reply it shows the
                // server's cpAccount rather than the MerchantPhone extra.
                tv_name.setText(merchantPhone);
                TextView sure = (TextView) window1.findViewById(R.id.sure);
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL, Uri.parse("tel:"+ merchantPhone));
                        // NEW_TASK starts the dialer in its own task, separate from this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        m_Dialog.dismiss();

                    }
                });

            }
        });

        // Opens navigation to the full address built by the detail reply; Address stays null until
        // that reply is parsed.
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!HiPermission.checkPermission(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(getApplicationContext(),"定位权限已关闭，请去手机设置中的权限管理中开启",Toast.LENGTH_SHORT).show();
                }
                else {
                    baiduMap(Address);
                }
            }
        });

    }
    /**
     * Fills eight positional slots (%1$s to %8$s) into a Baidu Map driving-direction intent URI;
     * the last argument, named coordinateType, fills the src parameter.
     */
    public String getBaiduMapUri(String originLatitude, String originLongitude, String originName, String destLatitude, String destLogitude,
                                 String destName, String region, String coordinateType) {
        String baiduMapUri = String.format("intent://map/direction?origin=latlng:%1$s,%2$s|name:%3$s"
                        + "&destination=latlng:%4$s,%5$s|name:%6$s&mode=driving&region=%7$s&src=%8$s"
                        + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
        originLatitude, originLongitude, originName, destLatitude, destLogitude, destName, region, coordinateType);
        return baiduMapUri;
    }
    /**
     * Navigates from the device's current location to the stored store coordinates if Baidu Map is
     * installed; otherwise it opens the app's store listing.
     */
    public void baiduMap(String destName){

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        FbLocation fbLocation = new FbLocation(getApplicationContext(),locationManager);
        Location location = fbLocation.getLocation(context,locationManager);

        if (isAvilible(getApplicationContext(), "com.baidu.BaiduMap")){
            // With no location fix the origin stays at latitude 0.0 and longitude 0.0 rather than
            // aborting navigation.
            double mLat1 = 0.0, mLon1 = 0.0;
            if (location != null) {
                mLat1 = location.getLatitude();
                mLon1 = location.getLongitude();
            }
            try {
                // Destination values are URI-encoded because they are placed inside the URI
                // string; the origin coordinates come from doubles and are used as they are.
                Intent intent = Intent.parseUri(getBaiduMapUri(String.valueOf(mLat1),String.valueOf(mLon1),"我的位置",Uri.encode(mMapLat), Uri.encode(mMapLng),Uri.encode(destName),Uri.encode(city),""),0);
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                Log.e("intent", e.getMessage());
            }

        }else{
            // If no app can handle the market URI, startActivity throws, and the catch shows a
            // toast instead of crashing.
            try{  Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);}
            catch(Exception e){
                CommonUtils.showToast(getApplicationContext(), "未检测到百度地图");
            }
        }
    }

    /**
     * Lists every installed package name, then checks whether the given name is among them; if the
     * list is null, the answer is false.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * Creates the rule adapter over listitems before any data arrives; the handler fills listitems
     * and then attaches this adapter to ruleView.
     */
    void setRuleadapter() {
        listitems = new ArrayList<Map<String, Object>>();
        // 列表数据适配
        adapter = new RuleDetailAdapter(this, listitems, 1);
    }

    /**
     * Dispatches clicks by view id: back closes the screen, and the picture opens the photo viewer
     * at index 0 of images.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:// 返回

                // Restores the title background to full opacity before closing.
                layout.getBackground().setAlpha(255);
                finish();
                break;
            case R.id.iv_image:
                statPhotoViewActivity(0, images);
                break;
        }
    }

    /**
     * Built only after listitems1 is filled in the what-1 reply; the bonus id is passed as an
     * integer parsed from bonusId.
     */
    void setShopAdapter() {
        shopAdapter = new ShopRedAdapter(this, listitems1,
                Integer.valueOf(bonusId));

    }

    /**
     * Must run before the extras handling in onCreate and before titleView, which uses
     * scrollView1.
     */
    private void initView() {
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_drscrible = (TextView) findViewById(R.id.tv_drscrible);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_rabName = (TextView) findViewById(R.id.tv_rabName);
        tv_money2 = (TextView) findViewById(R.id.tv_money2);
        tv_money3 = (TextView) findViewById(R.id.tv_money3);

        btn_no = (Button) findViewById(R.id.btn_no);
        btn_yes = (Button) findViewById(R.id.btn_yes);
        tv_merchanttiaojian = (TextView) findViewById(R.id.tv_merchanttiaojian);
        hori_list = (HorizontalListView) findViewById(R.id.hori_list);
        lay_Check = (LinearLayout) findViewById(R.id.lay_Check);
        ruleView = (MyListView) findViewById(R.id.ruleView_sale);
        scrollView1 = (ObservableScrollView) findViewById(R.id.scrollView1);
        ima_type = (ImageView) findViewById(R.id.ima_type);

    }

    /**
     * Created on the main thread, so its replies run on the UI thread; what 1 is the detail reply,
     * what 2 the review reply, and -1 an error whose obj is the message to show.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        String result = (String) msg.obj;
                        if (result != null) {
                            JSONObject obj = new JSONObject(result);
                            // Any result other than 1 leaves the provisional fields in place, and
                            // only the dialog is dismissed below.
                            int res = obj.getInt("result");
                            String message = obj.getString("message");
                            if (res == 1) {
                                JSONObject dataObj = obj.getJSONObject("data");
                                String pic = dataObj.getString("pic");

                                Double money = dataObj.getDouble("money");
                                DecimalFormat decimalFormat=new DecimalFormat("0.00");
                                // FLOOR truncates the face value, so 9.999 shows as "9.99"; avail
                                // and commission below use the default rounding, so 3.456 shows as
                                // "3.46".
                                decimalFormat.setRoundingMode(RoundingMode.FLOOR);
                                String mo=decimalFormat.format(money);

                                Double conditionMoney = dataObj
                                        .getDouble("conditionMoney");
                                // Replaces the phone and store id taken from the extras with the
                                // server's values, so later calls and review posts use them.
                                merchantPhone = dataObj.getString("cpAccount");
                                String province = dataObj.getString("province");

                                MerchantId = dataObj.getString("storeId");
                                mMapLat = dataObj.getString("mapLat");
                                mMapLng = dataObj.getString("mapLng");
                                street = dataObj.getString("street");
                                city = dataObj.getString("city");
                                String region = dataObj.getString("region");
                                address = dataObj.getString("details");

                                Redenvelope = dataObj.getString("remark");
                                String name = dataObj.getString("name");

                                Double avail = dataObj.getDouble("avail");
                                Double commission = dataObj
                                        .getDouble("commission");

                                DecimalFormat decimalFormatAvail=new DecimalFormat("0.00");
                                String av=decimalFormatAvail.format(avail);
                                String com=decimalFormatAvail.format(commission);

                                String startDate = dataObj.getString("startDate");
                                String endDate = dataObj.getString("endDate");
                                int status = dataObj.getInt("status");
                                int setUserType = dataObj.getInt("setUserType");
                                int type = dataObj.getInt("type");
                                String rule = dataObj.getString("rule");
                                // The rule field is itself a JSON array encoded as a string; each
                                // element becomes one row keyed BonusRuleName.
                                JSONArray array = new JSONArray(rule);
                                if (rule != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        String Rule = array.getString(i);
                                        map.put("BonusRuleName", Rule);
                                        listitems.add(map);
                                    }
                                }
                                // The adapter is attached only after listitems is filled, so the
                                // rule list draws every rule on first layout.
                                ruleView.setAdapter(adapter);
                                tv_rabName.setText(name);
                                tv_money.setText("红包面额：￥" +mo);
                                tv_money2.setText("抵用金额：￥" + av);
                                tv_money3.setText("引流金额：￥" + com);
                                // Type 2 is a cash voucher whose note depends on conditionMoney,
                                // where 0 means no minimum spend; type 3 gets a fixed note, and
                                // other types leave the note empty.
                                if (type == 2) {
                                    if (conditionMoney == 0) {
                                        tv_merchanttiaojian.setText("(注：该红包是无条件现金券)");
                                    } else {
                                        tv_merchanttiaojian.setText("(注：该红包是有条件现金券，满"+ conditionMoney + "元可以使用)");
                                    }
                                } else if (type == 3) {
                                    tv_merchanttiaojian.setText("(注：该红包是实物券，消费时请出示红包二维码)");
                                }
                                // Joins the parts in this order with no separators, for example
                                // province, city, region, street, details; the result is also the
                                // destination name for navigation.
                                Address = province + city + region + street + address;
                                tv_address.setText(Address);

                                tv_drscrible.setText(Redenvelope);
                                tv_date.setText(startDate + "至" + endDate);
                                if (pic != null) {
                                    // Backslashes in the picture path are turned into forward
                                    // slashes before loading, and Picasso shows z12 if loading
                                    // fails.
                                    String picPath=pic.replace('\\', '/');

                                    iv_image.setScaleType(ScaleType.FIT_XY);
                                    if (picPath!=null) {
                                        Picasso.with(getApplication()).load(picPath).error(R.drawable.z12).into(iv_image);
                                    }
                                    else {
                                        Picasso.with(getApplication()).load(R.drawable.z12).into(iv_image);
                                    }
                                    // The photo viewer gets the unconverted pic string, at
                                    // position 0.
                                    images.add(pic);
                                }
                                JSONArray fcsList = dataObj
                                        .getJSONArray("fcsList");
                                // An empty store list hides the horizontal list, so no adapter is
                                // set on it.
                                if (fcsList.length() > 0) {

                                    for (int i = 0; i < fcsList.length(); i++) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        String ImgPath = fcsList.getJSONObject(i)
                                                .getString("storeSmallPic");
                                        String MerchantName = fcsList
                                                .getJSONObject(i).getString(
                                                        "storeName");
                                        // Store thumbnail paths get the same backslash-to-slash
                                        // conversion as the main picture.
                                        ImgPath=ImgPath.replace('\\', '/');
                                        System.out.println("ImgPath--->" + ImgPath);
                                        System.out.println("MerchantName1--->" + MerchantName);
                                        map.put("ImgPath",ImgPath);
                                        map.put("MerchantName1",MerchantName);
                                        listitems1.add(map);
                                    }

                                    setShopAdapter();
                                    hori_list.setAdapter(shopAdapter);

                                } else {
                                    hori_list.setVisibility(View.GONE);
                                }

                            }

                        }
                        // The dialog is dismissed on every what-1 path, including a null result
                        // and a non-1 result code.
                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                    }

                    break;
                case 2:
                    try {
                        String result = (String) msg.obj;
                        // A null or malformed reply throws JSONException, which is caught below
                        // with a retry toast.
                        JSONObject obj = new JSONObject(result);
                        int res = obj.getInt("result");
                        String message = obj.getString("message");
                        if (res == 1) {

                            if (dia != null) {
                                dia.dismiss();
                            }
                            // On success the screen closes with RESULT_OK, so the caller can
                            // refresh its list; the server's message is still toasted afterwards.
                            layout.getBackground().setAlpha(255);
                            setResult(RESULT_OK);
                            finish();

                        } else {
                            if (dia != null) {
                                dia.dismiss();
                            }
                        }
                        // The literal 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(getApplicationContext(), message, 0)
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "审核失败，请重试");
                    }

                    break;
                case -1:
                    // Error replies carry a readable message in obj, which is shown as a toast
                    // after the dialog is dismissed.
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String erro = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), erro);
                    break;
                default:
                    break;
            }

        }

    };

    // 同意或驳回
    private void getShenHeYesData(int status, int type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("storeId", MerchantId);
            jsonObj.put("status", status);
            jsonObj.put("agSaleId", SalemanID);
            jsonObj.put("redbagId", bonusId);

            // The reply arrives in handler as what 2, and the current loading dialog is handed to
            // the network call together with it.
            netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANUPDATETODO_DATA,
                    jsonObj, handler, 2, dia, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers a receiver for MESSAGE_RECEIVED_ACTION with the highest filter priority; it stays
     * registered until it is unregistered with the same instance.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores any action other than MESSAGE_RECEIVED_ACTION; for a match it reads the
            // message and extras extras, adding extras only when they are not empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }

            }
        }
    }

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    //红包详情
    public void getBoundDetailData(int boundId) {
        // The dialog is shown before the network check, so the else branch must dismiss it when
        // there is no network.
        setDialog2();
        if (HttpUtil.getInstance().isNetWorkAccess(this)) {

            String orderId = "/" + Integer.toString(boundId);
            netutils.getInstance().getFromServer(
                    HttpUrlConstant.BONUSDETAIL_DATA + orderId,
                    null, handler, 1
            );

        } else if (dia != null) {
            dia.dismiss();
        }
    }

    /**
     * Builds a new full-width loading dialog with a spinner and shows it at once; any previous dia
     * reference is replaced, not dismissed.
     */
    private void setDialog2() {
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.av_loading, null);

        dia = new Dialog(context, R.style.Theme_Light_Dia);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) layout.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        // 设置布局
        dia.setContentView(layout);
        // 设置dia窗口的大小，位置
        Display display = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        // Only the width is forced to the screen width; the height follows the layout.
        p.width = display.getWidth(); // 宽度设置为屏幕
        dia.getWindow().setAttributes(p);
        // 显示dia
        dia.show();

    }
    /**
     * Dismisses a dialog that is still showing, because a dialog whose activity has been destroyed
     * leaks its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia != null) {
            dia.dismiss();
        }

    }

    /**
     * Opens the full-screen viewer with the start index and URL list as extras; the empty Bundle
     * adds no keys.
     */
    private void statPhotoViewActivity(int currentPosition,
                                       ArrayList<String> urls) {
        // 显示大图
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition",
                currentPosition);
        intent.putStringArrayListExtra("url",
                urls);
        startActivity(intent);
    }
    /**
     * Sets the title and makes the title bar background fully transparent at first; scrolling
     * fades it back in through onScrollChanged.
     */
    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("红包详情");
        text2.setVisibility(View.GONE);
        layout = (PercentRelativeLayout) view.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
        layout.getBackground().setAlpha(0);

        scrollView1.setScrollViewListener(this);
        // Starts the content at the top, so the transparent title matches a scroll offset of 0.
        scrollView1.smoothScrollTo(0, 0);
    }
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // The scroll offset in pixels becomes the background alpha, so y = 100 gives alpha 100 of
        // 255; from 255 on, the bar is opaque and its background becomes title_bg.
        if (layout != null) {
            if (y < 255) {
                // mutate() gives this view its own copy of the drawable, so changing its alpha
                // does not change other users of the same drawable.
                layout.getBackground().mutate().setAlpha(y);
            } else {
                layout.getBackground().setAlpha(255);
                layout.setBackgroundResource(R.mipmap.title_bg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the reject screen (request 6) closes this screen and
        // passes RESULT_OK on to the caller.
        if (resultCode == RESULT_OK && requestCode==6) {
            layout.getBackground().setAlpha(255);
            setResult(RESULT_OK);
            finish();
        }
    }
}
