/*
 * Shows one product for a salesman to act on. It posts the product id from the launching intent,
 * fills the page from the JSON reply, and offers approve, reject and delist actions whose
 * visibility depends on the launch tag and the product's status. Every network reply comes back
 * through one Handler keyed by message code (1 review, 2 detail, 3 delist, -1 a bare message
 * string), which dismisses the shared loading dialog dia. onCreate must run initView, titleView,
 * initData and setData in that order, because each step reads views or fields set by an earlier
 * one. A successful action ends the screen with RESULT_OK.
 */
package com.example.salesman.waitDo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.support.percent.PercentRelativeLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.RuleDetailAdapter;
import com.example.agent.homepage.waitdo.ShopFragment;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.MyListView;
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
 * Registers itself as the scroll listener in titleView so onScrollChanged can fade the title bar
 * in as the page scrolls.
 */
public class ShopDetailActivity extends MyBaseActivity implements ScrollViewListener {

    private PercentLinearLayout layout1;
    private ObservableScrollView scrollView;
    private PercentRelativeLayout layout;
    /**
     * Rows for the usage-rule list, one map per rule with its text under "BonusRuleName"; created
     * empty in initData and filled only by the detail reply.
     */
    private List<Map<String, Object>> listitem;
    private RuleDetailAdapter rule_adapter;
    /**
     * Rows for the store-service list, in the same map format as the rule rows.
     */
    private List<Map<String, Object>> listitems;
    private RuleDetailAdapter fuwu_adapter;
    private MyListView rule_list;
    private MyListView fuwu_list;
    /**
     * The loading dialog currently shown; setDialog2 replaces it on each call, and the handler,
     * the delist request and onDestroy dismiss it.
     */
    private Dialog dia;
    private ImageView imageView;
    private TextView tv_money;
    private TextView text_time;
    private TextView text_type;// 类型
    private TextView text_times;
    private TextView tv_zhekou;//有效折扣
    private TextView text_no_time;
    /**
     * Static pointer to the live instance, set in initData and read by setDialog2 to inflate and
     * size the dialog; onDestroy clears it only if it still points here.
     */
    public static ShopDetailActivity context;
    private int productId;
    private SaleShopFragment saleShopFragment;// 跳转页面
    private ShopFragment shopFragment;// 跳转页面
    private TextView tv_miaoshu;
    /**
     * Image URLs for the photo viewer; holds the product picture only when the detail reply gives
     * a usable URL, otherwise it stays empty.
     */
    private ArrayList<String> images;
    private int agRegionId;// 城市ID
    /**
     * Read from the detail reply, then sent with approve requests and passed to the reject screen.
     */
    private String storeId;// 商户ID
    private ImageView image_status;
    private TextView shop_real_money;
    private TextView shop_money;
    private Button btn_no;
    private Button btn_yes;
    private TextView tv_remark;
    private TextView tv_shop_remark;
    private PercentLinearLayout lay_Check;
    private PercentLinearLayout lay_undercarriage;
    private TextView tv_store;

    private TextView text1;
    private TextView text2;
    /**
     * Launch mode from the "shopDetail" bundle: 0 sends approval status 1 and any other value
     * sends 2; 0 and 2 decide when the review bar shows; 3 enables the delist bar.
     */
    private int tag;
    /**
     * Read from the intent extra with default 7; the detail handler uses its own local status
     * taken from the reply instead.
     */
    private int status;
    /**
     * From the launch bundle; when it is 1 or 2, leaving by back, the title back button or the
     * error dialog sets RESULT_OK.
     */
    private int info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_delite);
        // initView comes first since titleView and initData both use scrollView; initData must
        // precede setData, whose setDialog2 reads the static context and whose request uses
        // productId.
        initView();
        titleView();
        initData();
        setData();
    }

    private void initView(){
        scrollView = (ObservableScrollView) findViewById(org.devio.takephoto.R.id.scrollView);
        layout1 = (PercentLinearLayout) findViewById(R.id.layout);
        rule_list = (MyListView) findViewById(R.id.rule_list);
        fuwu_list = (MyListView) findViewById(R.id.rule_fuwu);
        imageView = (ImageView) findViewById(R.id.iv_image);
        tv_money = (TextView) findViewById(R.id.tv_money);
        text_time = (TextView) findViewById(R.id.tv_drscrible);// 有效期
        text_type = (TextView) findViewById(R.id.tv_date);// 类型
        text_times = (TextView) findViewById(R.id.tv_time);// 使用时间
        tv_zhekou = (TextView) findViewById(R.id.tv_zhekou);// 有效折扣
        text_no_time = (TextView) findViewById(R.id.tv_shop_time);
        tv_miaoshu = (TextView) findViewById(R.id.tv_shop_miaoshu);// 描述
        image_status = (ImageView) findViewById(R.id.image_status);
        shop_real_money = (TextView) findViewById(R.id.shop_real_money);// 真实价格
        shop_money = (TextView) findViewById(R.id.shop_money);// 价格
        btn_no = (Button) findViewById(R.id.btn_no);// 拒绝
        btn_yes = (Button) findViewById(R.id.btn_yes);// 同意
        tv_remark = (TextView) findViewById(R.id.tv_remark);// 拒绝
        tv_shop_remark = (TextView) findViewById(R.id.tv_shop_remark);// 拒绝原因
        lay_Check = (PercentLinearLayout) findViewById(R.id.lay_Check);// 审核布局
        lay_undercarriage = (PercentLinearLayout) findViewById(R.id.lay_undercarriage);// 下架布局
        tv_store = (TextView) findViewById(R.id.tv_store);// 商户名称

        rule_list.setFocusable(false);//点击时的阴影
        fuwu_list.setFocusable(false);//点击时的阴影
        // The main layout's background is drawn at a fixed alpha of 80 out of 255.
        layout1.getBackground().setAlpha(80);
    }

    private void initData(){
        images = new ArrayList<String>();
        scrollView.smoothScrollTo(0,0);
        listitem = new ArrayList<Map<String, Object>>();
        listitems = new ArrayList<Map<String, Object>>();
        saleShopFragment = new SaleShopFragment();// 创建跳转
        shopFragment = new ShopFragment();// 创建跳转
        context = this;
        // getBundleExtra returns null if the launcher left out "shopDetail", and the getInt calls
        // below would then throw, so every launcher must supply it; keys missing inside it read as
        // 0.
        Intent intent=getIntent();
        Bundle bundle=intent.getBundleExtra("shopDetail");
        SharedPreferences sp_city =getSharedPreferences("address",MODE_PRIVATE);
        // Region id saved under "address"; 0 when never stored, and it is sent as is with approve
        // and reject.
        agRegionId = sp_city.getInt("regionId",0);
        productId = bundle.getInt("productId");
        tag = bundle.getInt("tag");
        info = bundle.getInt("info");
        status=getIntent().getIntExtra("status",7);
    }
    private void setData(){
        // The dialog is shown before the request so the handler's case 2 has something to dismiss.
        setDialog2();
        jsonData(productId);
    }

    /**
     * Posts {"productId": id} to the detail endpoint; the reply arrives in the handler as message
     * code 2.
     */
    private void jsonData(int productId){
        JSONObject json=new JSONObject();
        try {
            json.put("productId",productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALESHOPDETAIL,json,handler,2);
    }

    public void onClick(View view) {
        // Dispatches clicks by view id; a null view and ids not listed are ignored.
        if(view!=null){
            switch (view.getId()){
                case R.id.image_back:
                    // Returns RESULT_OK only for info 1 or 2, then restores the title bar to
                    // opaque before closing.
                    if(info == 1 || info ==2){
                        setResult(RESULT_OK);
                    }
                    layout.getBackground().setAlpha(255);
                    finish();
                    break;
                case R.id.btn_no://拒绝
                    // 拒绝页面填写
                    Intent intent=new Intent(getApplication(), ShopNoActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("productId",productId);
                    bundle.putInt("agRegionId",agRegionId);
                    bundle.putString("storeId",storeId);
                    bundle.putInt("tag",tag);
                    intent.putExtra("remark",bundle);
                    startActivityForResult(intent, 7);
                    break;
                case R.id.btn_yes:
                    // 同意
                    // 1代表审核同意
                    if (0 ==tag){
                        setDialog2();
                        jsonShenHe(productId, 1);
                    }else{
                        setDialog2();
                        jsonShenHe(productId, 2);
                    }
                    break;
                case R.id.undercarriage:// 下架按钮
                    // The dialog is created before decision so that same instance is passed to the
                    // delist request.
                    setDialog2();
                    decision();//下架
                    break;
                case R.id.iv_image:
                    // Opens the viewer at index 0; when the picture failed the check in the detail
                    // reply, the list is empty.
                    statPhotoViewActivity(0,images);
                    break;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it follows the same exit path as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(info == 1 || info ==2){
                setResult(RESULT_OK);
            }
            layout.getBackground().setAlpha(255);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //用户定制性对话框
    private void fisDialog(String msg){
        // Shows the server's error message in a dialog whose only button leaves the screen, so a
        // product that failed to load cannot be browsed.
        AlertDialog.Builder builder=new AlertDialog.Builder(ShopDetailActivity.this);
        builder.setTitle("商品错误");
        builder.setMessage(msg);
        //创建一个按钮需要接收一个监听器
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                if(info == 1 || info ==2){
                    setResult(RESULT_OK);
                }
                layout.getBackground().setAlpha(255);
                finish();
            }
        });
        // Non-cancelable, so back or an outside touch cannot close it and leave an empty page
        // behind.
        builder.setCancelable(false);
        AlertDialog dialog=builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON1).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON2).setTextColor(Color.BLUE);
    }

    /**
     * Created by the activity on the main thread, so the no-argument Handler binds to its Looper
     * and every case can touch views directly.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // Review reply: result 1 closes the screen with RESULT_OK; the server
                        // message is toasted in either case, and JSON that fails to parse gets a
                        // generic toast.
                        String result1=(String)msg.obj;
                        JSONObject json=new JSONObject(result1);
                        int result= json.getInt("result");
                        String message= json.getString("message");
                        if(dia!=null){
                            dia.dismiss();
                        }
                        if(result==1){
                            layout.getBackground().setAlpha(255);
                            setResult(RESULT_OK);
                            finish();
                        }
                        CommonUtils.showToast(getApplicationContext(),message);
                    } catch (JSONException e) {
                        if(dia!=null){
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(),"前方拥挤，请稍后再试.");
                    }
                    break;
                case 2:
                    try {
                        // Detail reply: any missing key makes a getter throw, which lands in the
                        // catch below and shows a generic toast over a partly filled page.
                        String result1=(String)msg.obj;
                        JSONObject json=new JSONObject(result1);
                        int result= json.getInt("result");
                        String message= json.getString("message");
                        if(result==1){
                            JSONObject data=json.getJSONObject("data");
                            if(data!=null){
                                // 有效期
                                text_time.setText(data.getString("validStartTime") + "~" + data.getString("validEndTime"));
                                String jsonm=data.getString("useTime");
                                String jcs=data.getString("invalidTime");
                                String remark=data.getString("remark");
                                // A JSON null reads as the text "null" through getString, which is
                                // why the discount ends are checked for it.
                                String resales=data.getString("discountStart");
                                String resale=data.getString("discountEnd");
                                String store= data.getString("storeName");
                                if (store != null) {
                                    tv_store.setText("商户名：" + store);
                                }
                                if(resales==null || "".equals(resales) || "null".equals(resales)){
                                    resales="无";
                                }
                                if(resale==null|| "".equals(resale) || "null".equals(resale)){
                                    resale="无";
                                }
                                // The range is shown only when both ends are real, e.g. 8 and 9.5
                                // give "8~9.5"; if either end fell back to 无, the field shows just
                                // 无.
                                if(!resales.equals("无") && !resale.equals("无")){
                                    tv_zhekou.setText(resales + "~" + resale);
                                }else{
                                    tv_zhekou.setText("无");
                                }
                                // Empty remark, use time and invalid time each fall back to 无.
                                if(remark!=null && !remark.equals("")){
                                    tv_miaoshu.setText(remark);
                                }else{
                                    tv_miaoshu.setText("无");
                                }
                                if(jsonm!=null && !jsonm.equals("")){
                                    text_times.setText(data.getString("useTime"));
                                }else{
                                    text_times.setText("无");
                                }
                                if(jcs!=null && !jcs.equals("")){
                                    text_no_time.setText(data.getString("invalidTime"));
                                }else{
                                    text_no_time.setText("无");
                                }
                                storeId=data.getString("storeId");// 商户ID

                                String type1=data.getString("refundFlag");// 退款类型
                                int type=0;
                                // refundFlag is parsed as an int only when its text is non-empty
                                // and not "null", since getInt would throw on such text; the
                                // default 0, or any value other than 1, 2, 4 or 6, leaves the type
                                // text as it was.
                                if(type1 != null && !type1.equals("null") && type1.length()!=0){
                                    type=data.getInt("refundFlag");
                                }
                                if(type==1){
                                    text_type.setText("不可退款");
                                }else if(type==2){
                                    text_type.setText("随时退");
                                }else if(type==4){
                                    text_type.setText("过期退");
                                }else if(type==6){
                                    text_type.setText("随时退和过期退");
                                }
                                // This local status from the reply shadows the field read from the
                                // intent.
                                int status=data.getInt("status");
                                // Review bar: with tag 0 it shows for status 0, with tag 2 for
                                // status 1, and it is hidden for every other tag; info does not
                                // change the outcome, since both of its branches match.
                                if(tag==0){
                                    if (info==2){
                                        if (status==0){
                                            lay_Check.setVisibility(View.VISIBLE);
                                        }else{
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }else{
                                        if (status==0){
                                            lay_Check.setVisibility(View.VISIBLE);
                                        }else{
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }
                                }else if(tag==2){
                                    if (info==2){
                                        if (status==1){
                                            lay_Check.setVisibility(View.VISIBLE);
                                        }else{
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }else{
                                        if (status==1){
                                            lay_Check.setVisibility(View.VISIBLE);
                                        }else{
                                            lay_Check.setVisibility(View.GONE);
                                        }
                                    }
                                }else{
                                    lay_Check.setVisibility(View.GONE);
                                }
                                // 判断审核状态
                                if(status==0){
                                    Picasso.with(getApplicationContext()).load(R.mipmap.daishenhe01).into(image_status);
                                    if(tag==3){
                                        lay_undercarriage.setVisibility(View.VISIBLE);
                                    }
                                }else if(status==1){
                                    Picasso.with(getApplicationContext()).load(R.mipmap.daishangjia01).into(image_status);
                                    if(tag==3){
                                        lay_undercarriage.setVisibility(View.VISIBLE);
                                    }
                                } else if (status==2){
                                    Picasso.with(getApplicationContext()).load(R.mipmap.shangjiazhong01).into(image_status);
                                    if(tag==3){
                                        lay_undercarriage.setVisibility(View.VISIBLE);
                                    }
                                }else if (status==3){
                                    Picasso.with(getApplicationContext()).load(R.mipmap.weitongguo01).into(image_status);
                                    // Status 3 also reveals the rejection reason, read from
                                    // "backup".
                                    tv_remark.setVisibility(View.VISIBLE);
                                    tv_shop_remark.setVisibility(View.VISIBLE);
                                    tv_shop_remark.setText(""+data.getString("backup"));
                                    if(tag==3){
                                        lay_undercarriage.setVisibility(View.VISIBLE);
                                    }
                                }else if(status==4){
                                    Picasso.with(getApplicationContext()).load(R.mipmap.yixiajia01).into(image_status);
                                    lay_undercarriage.setVisibility(View.GONE);
                                }else if(status==5){
                                    Picasso.with(getApplicationContext()).load(R.mipmap.yiguoqi1).into(image_status);
                                    lay_undercarriage.setVisibility(View.GONE);
                                }
                                rule_adapter=new RuleDetailAdapter(getApplicationContext(),listitem,2);
                                String guize=data.getString("useRules");
                                String fuwu=data.getString("storeServicess");
                                // Service list: hidden when the field is empty or "null";
                                // otherwise its text is parsed as a JSON array of strings, one row
                                // per element, and an empty element hides the whole list while
                                // still adding an empty row.
                                if(fuwu==null || fuwu.equals("") || fuwu.equals("null")){
                                    fuwu_list.setVisibility(View.GONE);
                                }else{
                                    JSONArray array=new JSONArray(fuwu);
                                    for (int i = 0; i < array.length(); i++) {
                                        Map<String, Object> i_map = new HashMap<String, Object>();
                                        String rule = array.getString(i);
                                        if(!rule.equals("")&&rule!=null){
                                            i_map.put("BonusRuleName", rule);
                                        }else {
                                            fuwu_list.setVisibility(View.GONE);
                                        }
                                        listitems.add(i_map);
                                    }
                                }
                                fuwu_adapter=new RuleDetailAdapter(getApplicationContext(),listitems,2);
                                fuwu_list.setAdapter(fuwu_adapter);
                                // Rules use the same parsing, but an empty rule adds a blank row
                                // without hiding the list.
                                if(guize!=null && !guize.equals("") && !guize.equals("null")){
                                    JSONArray array=new JSONArray(guize);
                                    for (int i = 0; i < array.length(); i++) {
                                        Map<String, Object> i_map = new HashMap<String, Object>();
                                        String rule = array.getString(i);
                                        if(!rule.equals("")&&rule!=null){
                                            i_map.put("BonusRuleName", rule);
                                        }
                                        listitem.add(i_map);
                                    }
                                }
                                rule_adapter=new RuleDetailAdapter(getApplicationContext(),listitem,2);
                                rule_list.setAdapter(rule_adapter);// 使用规则
                                tv_money.setText(data.getString("proName"));
                                shop_real_money.setText("￥"+data.getString("realMoney"));
                                shop_money.setText(" 门市价：￥"+data.getString("money"));

                                // Backslashes in the picture path become forward slashes before
                                // loading; a path of one character or less, or "null", gets the
                                // built-in rotate icon and leaves images empty, and the same icon
                                // also replaces a picture that fails to load.
                                String picurl1 = data.get("proPic").toString().replace('\\', '/');
                                if(picurl1!=null && picurl1.length() > 1 &&  !picurl1.equals("null")){
                                    Picasso.with(getApplication()).load(picurl1).error(android.R.drawable.ic_menu_rotate).into(imageView);//加载网络图片
                                    images.add(picurl1);
                                }else{
                                    Picasso.with(getApplicationContext()).load(android.R.drawable.ic_menu_rotate).into(imageView);
                                }
                                // FIT_XY stretches the picture to fill the view, ignoring its
                                // aspect ratio.
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            // The loading dialog closes only after the whole page is filled; with
                            // result 1 and no data it simply closes.
                            if(dia!=null){
                                dia.dismiss();
                            }
                        }else{
                            // Any result other than 1 puts the error dialog over the page and
                            // dismisses the loading dialog.
                            fisDialog(message);
                            if(dia!=null){
                                dia.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        if(dia!=null){
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(),"前方拥挤，请稍后再试.");
                    }
                    break;
                case 3:
                    // Delist reply: the dialog is dismissed before parsing so it closes even when
                    // the JSON is bad; result 1 closes the screen with RESULT_OK, and other
                    // results only toast.
                    String result=(String)msg.obj;
                    if(dia!=null){
                        dia.dismiss();
                    }
                    try {
                        JSONObject json=new JSONObject(result);
                        int resu=json.getInt("result");
                        String message=json.getString("message");
                        if(resu==1){
                            CommonUtils.showToast(getApplicationContext(),message);
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            CommonUtils.showToast(getApplicationContext(),message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(),"前方拥挤，请稍后再试.");
                    }
                    break;
                case -1:
                    if(dia!=null){
                        dia.dismiss();
                    }
                    // The message object is taken as a ready-to-show string.
                    String restart=(String)msg.obj;
                    CommonUtils.showToast(getApplicationContext(),restart);
                    break;
            }
        }
    };
    // 拒绝、同意
    private void jsonShenHe(int productId,int status){
        // Posts the approve decision with an empty backup, the stored region id and the store id
        // from the detail reply; the reply comes back as message code 1.
        JSONObject json=new JSONObject();
        try {
            json.put("productId",productId);
            json.put("status",status);
            json.put("backup","");
            json.put("agRegionId",agRegionId);
            json.put("storeId",storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALESHOPSHEN,json,handler,1);
    }

    private void setDialog2(){
        // Builds and shows a new loading dialog with a spinning indicator tinted to the title
        // color; it inflates through the static context, so it must not run before initData.
        View view1 =context.getLayoutInflater().inflate(R.layout.av_loading, null);
        dia=new Dialog(context,R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView)view1.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view1);
        Display displayh = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow()
                .getAttributes();
        // The width is set to the display width in pixels, so the dialog spans the screen.
        params.width = displayh.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-open loading dialog from outliving the activity window.
        if(dia!=null){
            dia.dismiss();
        }
        // The static pointer is cleared only when it still refers to this instance, so a newer
        // instance's reference survives.
        if(context==this){
            context=null;
        }
    }

    //跳转图片查看器
    private void statPhotoViewActivity(int position, ArrayList<String> list){
        // Starts the viewer with the start index under "currentPosition" and the URLs under "url";
        // the empty bundle adds no extras.
        Intent intent = new Intent(ShopDetailActivity.this,PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("url",list);
        ShopDetailActivity.this.startActivity(intent);
    }

    private void titleView(){
        // Sets the title text, hides the second title, and starts the title bar transparent in the
        // accent color so onScrollChanged can fade it in; it needs scrollView, so initView must
        // run first.
        View title =  findViewById(R.id.title_layout);
        text1 = (TextView) title.findViewById(R.id.title_name);
        text2 = (TextView) title.findViewById(R.id.title_name2);
        text1.setText("商品详情");
        text2.setVisibility(View.GONE);
        layout = (PercentRelativeLayout) title.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
        layout.getBackground().setAlpha(0);
        scrollView.setScrollViewListener(this);
        scrollView.smoothScrollTo(0,0);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if(layout!=null){
            // Alpha follows the vertical offset while it is under 255, e.g. y = 100 gives alpha
            // 100; at 255 or more the bar is opaque and its background becomes the title_bg image,
            // whose alpha later scrolls then set instead of the color's.
            if(y<255){
                layout.getBackground().setAlpha(y);
            }else{
                layout.getBackground().setAlpha(255);
                layout.setBackgroundResource(R.mipmap.title_bg);
            }
        }
    }
    //接收返回的同意和拒绝的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reject (request 7 with RESULT_OK) closes this screen; a cancelled
        // reject leaves it open for another action.
        if (resultCode==RESULT_OK && requestCode==7){
            layout.getBackground().setAlpha(255);
            setResult(RESULT_OK);
            finish();
        }
    }

    // 下架请求
    private void decision(){
        JSONObject json=new JSONObject();
        try {
            json.put("productId",productId);
            // Posts the product id to the delist endpoint through postToDialog along with the
            // current dialog; the reply comes back as message code 3.
            netutils.getInstance().postToDialog(HttpUrlConstant.PRODUCTXIAJIA, json, handler,3,dia,this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
