/*
 * Shows one merchant's details loaded from the server and lets the user view photos, edit the
 * name, address or business-licence code, and open the goods, fee-detail, completeness-check and
 * delete or disable screens. Which of these are offered depends on the CheckCodes preference and
 * the launch extras. onCreate applies those visibility rules, shows the loading dialog and posts
 * the detail request. Each of the four requests passes handler and a what code (1 detail, 2
 * rename, 3 completeness check, 4 licence code), and -1 shows the text it carries. Fields filled
 * from the detail reply, such as storeId, the fee values and the image URL lists, are shared state
 * that later taps, dialogs and the fee-detail launch read. So those actions depend on a detail
 * reply having been applied. Successful edits and child screens that return RESULT_OK trigger a
 * reload.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.MyShopActivity;
import com.example.salesman.SignActivity;
import com.example.salesman.merchant.ConfidentialActivity;
import com.example.salesman.merchant.LocationActivity;
import com.example.salesman.merchant.MerMealDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情
 */
public class MerchantdetailsActivity extends MyBaseActivity implements ScrollViewListener {

 /**
  * Filled from the detail reply in handler. tv_name and tv_num get a leading ✎ marker in the
  * editable cases. text1 and text2 are the title-bar texts bound in titleView.
  */
 private TextView tv_name, tv_address, tv_time, tv_car, tv_phone, tv_per, tv_area,
                  tv_typename, tv_fee, tv_feeName, tv_tel,tv_fe, text1, text2,tv_num;
 /**
  * iv_one to iv_five show the five store photos in order and are hidden when their URL is empty.
  * goneView counts their visibility to map a tap to a list index. iv_check carries the image
  * chosen by isCar.
  */
 private ImageView iv_one, iv_two, iv_three, iv_four, iv_five, iv_storeImg, iv_check;
 /**
  * Merchant id string taken from the MerchantId extra. It keys the detail, completeness-check and
  * licence-code requests and is passed on to child screens, unlike the numeric storeId.
  */
 private String merchantId;
 public MerchantdetailsActivity content;
 /**
  * Rebuilt on every thumbnail tap with the photo views up to and including the tapped one, so
  * goneView can count how many of them are visible.
  */
 private List<View> thumbViews;
 /**
  * images holds the non-empty photo URLs in slot order and imgs the storefront picture URL. Both
  * are cleared before each detail reply is applied and are handed to the photo viewer.
  */
 private ArrayList<String> images,imgs;
 private ObservableScrollView scrollView;
 private String feeDetail; //费率详情
 /**
  * rewardMoney to rechargeMoney, like feeDetail, keep the values of the last applied detail entry
  * so the fee-detail tap can forward them unchanged to MerMealDetailActivity.
  */
 private String rewardMoney;
 private String totalMoney;
 private String backMoney;
 private String backNum;
 private String rechargeMoney;
 /**
  * Numeric corpStoreId from the detail reply, 0 until the first reply is applied. The rename
  * request and the location screen use it instead of merchantId.
  */
 private int storeId;
 /**
  * feeId, iphoneFlag, skipState, mealId and cpAccount come from the same detail entry and are
  * forwarded in the fee-detail bundle. cpAccount is also shown in tv_tel.
  */
 private int feeId;
 private int iphoneFlag;
 private int skipState;
 private String mealId;
 private String cpAccount;
 /**
  * Read from the address preferences with default 0. It is sent as regionId with the rename and as
  * agRegionId with the completeness check.
  */
 private int regionId;
 /**
  * Current loading dialog. setDialog2 replaces it on every call, and the handler branches, onStop
  * and onDestroy dismiss whichever instance it holds at that moment.
  */
 private Dialog dia;
 /**
  * layout is the title bar whose background alpha follows scrolling; layout_details is the address
  * row.
  */
 private PercentRelativeLayout layout, layout_details;
 private LinearLayout layout_name, layout_yinye, lay_sure, lay_sing, lay_detail;
 /**
  * Loaded from the loginSaleman preferences only when CheckCodes is 2, the same case in which the
  * address dialog that forwards them can be opened.
  */
 private String province, city, area;//城市
 /**
  * CheckCodes comes from the CheckCode preferences with default 0, the others from the launch
  * extras, where flag defaults to 0. Together they pick which rows, buttons and edit markers
  * onCreate and the detail branch show.
  */
 private int SettledState, CheckCodes, flag,promote;
 private TextView zhizhao_name;
 /**
  * Read only in the CheckCodes 2 branch and forwarded to LocationActivity as salemanId.
  */
 private int salamanId;//sales id
 /**
  * Set to 1 after a successful rename. The back button and back key then finish with RESULT_OK
  * instead of result code 5.
  */
 private int nameUpdated = 0;//商户名称是否修改
 /**
  * Read from the tag extra only when CheckCodes is 1; true hides lay_sure.
  */
 private Boolean tag=false;
 /**
  * From the detail reply; forwarded to the fee-detail screen.
  */
 private int payState;
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchantdetails_main);
        // Views must be bound before titleView and the visibility rules below touch them.
        findid();
        images=new ArrayList<>();
        imgs=new ArrayList<>();
        content = this;
        // A missing CheckCodes gives 0, which matches neither branch below, so only the
        // SettledState and flag rules then apply.
        SharedPreferences sp = getSharedPreferences("CheckCode", MODE_PRIVATE);
        CheckCodes = sp.getInt("CheckCodes", 0);
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle. promote and SettledState read 0 when their keys are missing.
        promote  = getIntent().getExtras().getInt("promote");
        merchantId = getIntent().getExtras().getString("MerchantId");
        flag = getIntent().getExtras().getInt("flag",0);
        SettledState = getIntent().getExtras().getInt("SettledState");
     SharedPreferences sp1= getSharedPreferences("address", MODE_PRIVATE);
     regionId=sp1.getInt("regionId",0);
     // flag must already be read here, because titleView hides the goods title text when flag is
     // 2.
     titleView();
        // Value 2 hides both action rows, loads the salesman's id and region for the address
        // editor, and puts a 50x50 location icon to the left of the address.
        if (CheckCodes == 2) {
            lay_sure.setVisibility(View.GONE);
            lay_sing.setVisibility(View.GONE);
            SharedPreferences address = getSharedPreferences("loginSaleman", MODE_PRIVATE);
            salamanId = address.getInt("SalamanId", 0);
            city = address.getString("city", "");
            province = address.getString("province", "");
            area = address.getString("area", "");
            Drawable drawable = getResources().getDrawable(R.mipmap.location);
            drawable.setBounds(0, 0, 50, 50);
            tv_address.setCompoundDrawables(drawable, null, null, null);
        }else if(CheckCodes == 1){
            tag=getIntent().getExtras().getBoolean("tag");
            if(flag==2||flag==1){
                zhizhao_name.setText("营业执照");
            }else{
                zhizhao_name.setText("机密信息");
                layout_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateName();
                    }
                });
            }
            if(tag){ lay_sure.setVisibility(View.GONE);}

        }
        // These rules run after the CheckCodes branch and can override it. SettledState 5 also
        // hides the fee-detail row, shows 无 as plan name and forces the licence label back to
        // 营业执照. SettledState 2 or flag 2 hide the goods title text and lay_sure.
        if(SettledState==5){
            text2.setVisibility(View.GONE);
            lay_sure.setVisibility(View.GONE);
            lay_detail.setVisibility(View.GONE);
            tv_feeName.setText("无");
            zhizhao_name.setText("营业执照");
        }else if(SettledState==2){
            text2.setVisibility(View.GONE);
            lay_sure.setVisibility(View.GONE);
        }
        if(flag==2){
            text2.setVisibility(View.GONE);
            lay_sure.setVisibility(View.GONE);
        }
        // The loading dialog is created and shown before the request, so the detail branch of
        // handler has a dialog to dismiss.
        setDialog2();
        getMerchantDetailData(merchantId);
    }

    /**
     * Binds every view field used later except text1, text2 and layout, which titleView binds from
     * the title layout.
     */
    private void findid() {
        lay_sure = (LinearLayout) findViewById(R.id.lay_sure);
        lay_sing = (LinearLayout) findViewById(R.id.lay_sing);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_two = (ImageView) findViewById(R.id.iv_two);
        iv_three = (ImageView) findViewById(R.id.iv_three);
        iv_four = (ImageView) findViewById(R.id.iv_four);
        iv_five = (ImageView) findViewById(R.id.iv_five);
        iv_storeImg = (ImageView) findViewById(R.id.iv_storeImg);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_car = (TextView) findViewById(R.id.tv_car);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_per = (TextView) findViewById(R.id.tv_per);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_typename = (TextView) findViewById(R.id.tv_typename);
        tv_fe = (TextView) findViewById(R.id.tv_fe);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
        tv_feeName = (TextView) findViewById(R.id.tv_feeName);
        lay_detail = (LinearLayout) findViewById(R.id.lay_detail);
        layout_name = (LinearLayout) findViewById(R.id.layout_name);
        layout_yinye = (LinearLayout) findViewById(R.id.layout_yinye);
        zhizhao_name = (TextView) findViewById(R.id.zhizhao_name);
        layout_details = (PercentRelativeLayout) findViewById(R.id.layout_details);
        tv_num=(TextView)findViewById(R.id.tv_num);
        tv_tel=(TextView)findViewById(R.id.tv_tel);
    }

    /**
     * Dispatches taps by view id. Several cases read fields that only the detail reply fills.
     */
    public void onClick(View v) {
        int delFlag;
        switch (v.getId()) {
            case R.id.image_back:
                // Same exit as the back key: result RESULT_OK after a successful rename, otherwise
                // 5, with the title background set fully opaque before finishing.
                if (nameUpdated == 1) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(5);
                    }
                    layout.getBackground().setAlpha(255);
                    finish();
                    break;
            case R.id.iv_storeImg:
                // The storefront picture opens only when imgs holds a non-empty first URL, so a
                // missing storePic makes the tap do nothing.
                if (imgs!=null&&imgs.size()>0 ) {
                    String url = imgs.get(0).toString();
                    if(url!=null&&!url.equals("")){
                        statPhotoViewActivity(0, imgs);
                    }
                }
                break;
            case R.id.iv_one:
                // iv_one is hidden when its URL is empty, so a tap on it corresponds to the first
                // entry of images.
                statPhotoViewActivity(0, images);
                break;
            case R.id.iv_two:
                // The tapped view's index in images is the number of visible views up to and
                // including it, minus one. With iv_one hidden and iv_two shown, tapping iv_two
                // counts 1 and gives index 0, the first URL in images.
                thumbViews = new ArrayList<>();
                thumbViews.add(iv_one);
                thumbViews.add(iv_two);
                statPhotoViewActivity(goneView(thumbViews), images);
                break;
            case R.id.iv_three:
                thumbViews = new ArrayList<>();
                thumbViews.add(iv_one);
                thumbViews.add(iv_two);
                thumbViews.add(iv_three);
                statPhotoViewActivity(goneView(thumbViews), images);
                break;
            case R.id.iv_four:
                thumbViews = new ArrayList<>();
                thumbViews.add(iv_one);
                thumbViews.add(iv_two);
                thumbViews.add(iv_three);
                thumbViews.add(iv_four);
                statPhotoViewActivity(goneView(thumbViews), images);
                break;
            case R.id.iv_five:
                thumbViews = new ArrayList<>();
                thumbViews.add(iv_one);
                thumbViews.add(iv_two);
                thumbViews.add(iv_three);
                thumbViews.add(iv_four);
                thumbViews.add(iv_five);
                statPhotoViewActivity(goneView(thumbViews), images);
                break;
            // The goods title opens MyShopActivity with merchantId inside a bundle stored under
            // the shop extra.
            case R.id.title_name2:
                Intent intent4 = new Intent(getApplicationContext(), MyShopActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("merchantId",merchantId);
                intent4.putExtra("shop", bundle2);
                startActivity(intent4);
                break;
            case R.id.btn_delete:
                // delFlag 1 for delete and 0 for disable is passed through showBuil to
                // DeleteMerchantaReasonActivity. A RESULT_OK reply from there closes this screen.
                delFlag = 1;
                showBuil(delFlag, "是否确定删除此商户", "商户一旦被删除，将不能再恢复");
                break;
            case R.id.btn_remove:
                delFlag = 0;
                showBuil(delFlag, "是否确定禁用此商户", "商户一旦被禁用，用户将查询不到该商户信息");
                break;
            case R.id.layout_yinye:
                // Editing the licence code and the address is allowed only when CheckCodes is 2;
                // for other values these taps do nothing.
                if (CheckCodes == 2) {
                    setDialogZhiZhaoNum();
                }
                break;
            case R.id.lay_sing://办理
                // Starts the completeness check; navigation happens in the what 3 branch of
                // handler once the reply arrives.
                salemanPerfectStoreInfo(merchantId);
                break;
            case R.id.layout_details://地址
                if (CheckCodes == 2) {
                    showUpdateAddress();
                }
                break;
            case R.id.lay_detail://费率详情
                // Forwards the fee fields kept from the last applied detail entry plus the shown
                // plan name, so the bundle carries nulls and zeros if no reply has been applied
                // yet. Request code 1 makes a RESULT_OK return reload the details.
                Intent intent = new Intent(this, MerMealDetailActivity.class);
                Bundle meal = new Bundle();
                meal.putString("feeDetail", feeDetail);
                meal.putString("rewardMoney", rewardMoney);
                meal.putString("totalMoney", totalMoney);
                meal.putString("backMoney", backMoney);
                meal.putString("backNum", backNum);
                meal.putInt("iphoneFlag",iphoneFlag);
                meal.putString("rechargeMoney", rechargeMoney);
                meal.putInt("corpStoreId",storeId);
                meal.putInt("feeId", feeId);
                meal.putInt("skipState", skipState);
                meal.putString("feeName",tv_feeName.getText().toString());
                meal.putInt("promote",promote);
                meal.putString("mealId",mealId);
                meal.putString("cpAccount",cpAccount);
                meal.putInt("payState",payState);
                intent.putExtra("meal", meal);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * Handles the back key with the same result logic as the back button and consumes it. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (nameUpdated == 1) {
                setResult(RESULT_OK);
            } else {
                setResult(5);
            }
            layout.getBackground().setAlpha(255);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 可见图片数减一，即点击图片在图片集合中的位置
     */
    private int goneView(List<View> f) {
        // Counts the views in f that are not GONE, where INVISIBLE still counts, and returns that
        // count minus one. A null list or all-hidden views give 0 instead of -1. For iv_one GONE
        // with iv_two and iv_three shown, the count is 2 and the result 1.
        int count = 0;
        if (f != null) {
            for (int i = 0; i < f.size(); i++) {
                if (f.get(i).getVisibility() != View.GONE) {
                    count++;
                }
            }
        }
        if (count != 0) {
            return count - 1;
        } else {
            return 0;
        }

    }

    /**
     * 获取商户详情
     *
     * @param merchantId
     */
    public void getMerchantDetailData(String merchantId) {
        // The id string is sent under corpStoreId. The what code 1 passed with handler selects the
        // detail branch, and the current dia is handed over with the request.
        JSONObject json = new JSONObject();
        try {
            json.put("corpStoreId", merchantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.MERDETAIL_DATA, json, handler, 1, dia,getApplicationContext());
    }

    /**
     * 修改商户名
     *
     * @param storeName 店铺名称
     */
    public void updateMerchantName(String storeName, int regionId) {
        // Uses the numeric storeId from the last detail reply rather than merchantId, so a detail
        // load must have completed first. A what 2 reply with result 1 marks the name as changed
        // and reloads.
        JSONObject json = new JSONObject();
        try {
            json.put("storeId", storeId);
            json.put("storeName", storeName);
            json.put("regionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.UPDATENAME, json, handler, 2, dia,getApplicationContext());
    }

    /**
     * 检查商铺信息是否完善
     */
    public void salemanPerfectStoreInfo(String merid) {
        // The string id is sent as storeId together with agRegionId. postToServer takes no dialog,
        // and the what 3 branch never touches dia.
        JSONObject json1 = new JSONObject();
        try {
            json1.put("storeId", merid);
            json1.put("agRegionId", regionId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.MERCHANTPERFECT, json1, handler, 3);
    }

    /**
     * 修改营业执照编码
     *
     */
    public void uodetaYinye(String coding) {
        // The code is placed in the request path after merchantId and a slash, exactly as typed,
        // with an empty parameter map. A what 4 reply with result 1 reloads the details.
        HashMap param = new HashMap<>();
        netutils.getInstance().getFromDialog(HttpUrlConstant.UPDEATYINYE + merchantId+"/"+coding, param, handler, 4, dia,getApplicationContext());
    }

    /**
     * Created during construction on the main thread, so it uses that thread's looper and its
     * branches can update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JSONObject json;
            int result;
            String message;
            switch (msg.what) {
                case 1://商户详情
                    // A missing key or a wrongly typed field throws JSONException and stops the
                    // loop, leaving entries already applied on screen. A non-numeric salesCharge
                    // throws NumberFormatException. In every case the dialog is dismissed after
                    // the try block.
                    String res1 = (String) msg.obj;
                    if (dia != null) {
                        dia.dismiss();
                    }
                    try {
                        JSONObject jjj = new JSONObject(res1);
                        // Every object in data is applied in turn. With several entries the last
                        // one sets the text fields and fee fields, while each entry appends its
                        // picture URLs to the lists emptied here.
                        JSONArray jsonArray = jjj.getJSONArray("data");
                        images.clear();
                        imgs.clear();
                        if (jsonArray != null) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                String storeName = jsonArray.getJSONObject(j).getString("storeName");
                                String region = jsonArray.getJSONObject(j).getString("region");
                                String storeTypeTwo = jsonArray.getJSONObject(j).getString("storeTypeTwo");
                                String details = jsonArray.getJSONObject(j).getString("details");
                                String street = jsonArray.getJSONObject(j).getString("street");
                                String onpenTime = jsonArray.getJSONObject(j).getString("onpenTime");
                                int isCar = jsonArray.getJSONObject(j).getInt("isCar");
                                String storeTel = jsonArray.getJSONObject(j).getString("storeTel");
                                cpAccount =jsonArray.getJSONObject(j).getString("cpAccount");
                                tv_tel.setText(cpAccount);
                                // An empty code or the text null counts as absent. When CheckCodes
                                // is 2 the ✎ marker is shown with or without a code, so the row
                                // still looks editable.
                                if(!jsonArray.getJSONObject(j).getString("businessLicenseCoding").isEmpty()&&!jsonArray.getJSONObject(j).getString("businessLicenseCoding").equals("null")){
                                    String businessLicenseCoding = jsonArray.getJSONObject(j).getString("businessLicenseCoding");
                                    if(CheckCodes==2){
                                        tv_num.setText("✎"+businessLicenseCoding);
                                    }else {
                                        tv_num.setText(businessLicenseCoding);
                                    }
                                }else{
                                    if(CheckCodes==2){
                                        tv_num.setText("✎");
                                    }else{
                                        tv_num.setText("");
                                    }
                                }

                                String per;
                                // A per value reading null is shown as ￥0.
                                if (jsonArray.getJSONObject(j).getString("per") != null && !jsonArray.getJSONObject(j).getString("per").equals("null")) {
                                    per = jsonArray.getJSONObject(j).getString("per");
                                } else {
                                    per = "0";
                                }
                                String s1 = jsonArray.getJSONObject(j).getString("storeOne");
                                String s2 = jsonArray.getJSONObject(j).getString("storeTwo");
                                String s3 = jsonArray.getJSONObject(j).getString("storeThree");
                                String s4 = jsonArray.getJSONObject(j).getString("storeFour");
                                String s5 = jsonArray.getJSONObject(j).getString("storeFive");

                                String storePic = jsonArray.getJSONObject(j).getString("storePic");
                                feeDetail = jsonArray.getJSONObject(j).getString("feeDetail");
                                String salesCharge = jsonArray.getJSONObject(j).getString("salesCharge");
                                double discount = jsonArray.getJSONObject(j).getDouble("discount");
                                String feeName = jsonArray.getJSONObject(j).getString("feeName");
                                iphoneFlag= jsonArray.getJSONObject(j).getInt("iphoneFlag");
                                rewardMoney = jsonArray.getJSONObject(j).getString("rewardMoney");
                                totalMoney = jsonArray.getJSONObject(j).getString("totalMoney");
                                backMoney = jsonArray.getJSONObject(j).getString("backMoney");
                                backNum = jsonArray.getJSONObject(j).getString("backNum");
                                rechargeMoney = jsonArray.getJSONObject(j).getString("rechargeMoney");
                                // corpStoreId becomes storeId for the later rename and location
                                // calls.
                                storeId = jsonArray.getJSONObject(j).getInt("corpStoreId");
                                feeId = jsonArray.getJSONObject(j).getInt("feeId");
                                skipState = jsonArray.getJSONObject(j).getInt("skipState");
                                mealId = jsonArray.getJSONObject(j).getString("mealId");
                                payState = jsonArray.getJSONObject(j).getInt("payState");
                                tv_feeName.setText(feeName);
                                // discount is multiplied by 10 and shown with two decimals, so
                                // 0.85 displays as 8.50折. Exactly 0.0 shows the no-discount text
                                // instead.
                                if(discount==0.0){
                                    tv_fe.setText("该商户没有打折优惠");
                                }else{
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    double a=discount*10;
                                    String dis=df.format(a);
                                    tv_fe.setText(dis+"折");
                                }
                                // salesCharge must parse as a number. 0.6 is shown as 0.6%, and 0
                                // selects the zero-fee text.
                                Double sale=Double.valueOf(salesCharge);
                        // The ✎ prefix is added only when CheckCodes is 1 and flag is neither 1
                        // nor 2. That is the case in which onCreate enables the rename dialog,
                        // which strips this first character.
                        if(CheckCodes==1){
                            if(flag==1||flag==2) {
                                tv_name.setText(storeName);
                            }else{
                                tv_name.setText("✎"+storeName);
                            }
                        }else{
                            tv_name.setText(storeName);
                        }
                                tv_area.setText(region);
                                // street and details are joined with no separator, and the address
                                // dialog prefills from this text.
                                tv_address.setText(street + details);
                                tv_typename.setText(storeTypeTwo);
                               tv_time.setText("每天" + onpenTime);
                                tv_phone.setText(storeTel);
                                tv_per.setText("￥" + per);
                                if(sale==0.0){
                                    tv_fee.setText("该商户促销手续费为0%");
                                }else{
                                    tv_fee.setText(sale + "%");
                                }
                                // isCar 0 shows 无 with background b83; any other value shows 有
                                // with b84.
                                if (isCar == 0) {
                                    tv_car.setText("无");
                                    iv_check.setBackgroundResource(R.drawable.b83);
                                } else {
                                    tv_car.setText("有");
                                    iv_check.setBackgroundResource(R.drawable.b84);
                                }


                                // Each non-empty photo URL is loaded by Picasso and appended to
                                // images in slot order, so images has no gaps. An empty slot hides
                                // its view, which goneView relies on to map taps to indexes.
                                if (s1.length() > 0) {
                                    Picasso.with(getApplicationContext()).load(s1).into(iv_one);
                                    images.add(s1);
                                    iv_one.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    iv_one.setVisibility(View.GONE);
                                }
                                if (s2.length() > 0) {
                                    Picasso.with(getApplicationContext()).load(s2).into(iv_two);
                                    images.add(s2);
                                    iv_two.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    iv_two.setVisibility(View.GONE);
                                }
                                if (s3.length() > 0) {
                                    Picasso.with(getApplicationContext()).load(s3).into(iv_three);
                                    images.add(s3);
                                    iv_three.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    iv_three.setVisibility(View.GONE);
                                }
                                if (s4.length() > 0) {
                                    Picasso.with(getApplicationContext()).load(s4).into(iv_four);
                                    images.add(s4);
                                    iv_four.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    iv_four.setVisibility(View.GONE);
                                }
                                if (s5.length() > 0) {
                                    Picasso.with(getApplicationContext()).load(s5).into(iv_five);
                                    images.add(s5);
                                    iv_five.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    iv_five.setVisibility(View.GONE);
                                }

                                // The storefront picture is added to imgs only when non-empty; an
                                // empty one leaves iv_storeImg untouched.
                                if (storePic.length() > 0) {
                                    Picasso.with(getApplicationContext()).load(storePic).into(iv_storeImg);
                                    iv_storeImg.setScaleType(ImageView.ScaleType.FIT_XY);
                                    imgs.add(storePic);
                                }

                            }
                            if (dia != null) {
                                dia.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (dia != null) {
                        dia.dismiss();
                    }
                    break;
                case 2:
                    // On success nameUpdated is set so leaving reports RESULT_OK. A fresh loading
                    // dialog is shown and the details are reloaded, which restores the ✎ marker on
                    // tv_name. The server message is toasted either way.
                    String res2 = (String) msg.obj;
                    try {
                        json = new JSONObject(res2);
                        result = json.getInt("result");
                        message = json.getString("message");
                        if (result == 1) {
                            if (dia != null) {
                                dia.dismiss();
                            }
                            nameUpdated = 1;
                            setDialog2();
                            getMerchantDetailData(merchantId);
                            CommonUtils.showToast(getApplicationContext(), message);
                        } else {
                            if (dia != null) {
                                dia.dismiss();
                            }
                            CommonUtils.showToast(getApplicationContext(), message);

                        }
                    } catch (JSONException e) {
                        // An unparsable reply shows a generic retry message instead of server
                        // text.
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试");
                    }
                    break;
                case 3:
                  String r=(String)msg.obj;
                    try {
                        json = new JSONObject(r);
                        // data is optional; with result 1 but no data object nothing is shown.
                        JSONObject obj = json.optJSONObject("data");
                        result = json.getInt("result");
                        message = json.getString("message");
                        if(result==1){
                            if(obj!=null){
                                sheerFlag=obj.getInt("sheerFlag");
                                // sheerFlag 0 asks for the shop information to be completed. Any
                                // other value opens the next screen, chosen by the label onCreate
                                // put on zhizhao_name.
                                if(sheerFlag==0){
                                    CommonUtils.showToast(getApplicationContext(),"请完善该商铺信息");
                                }else{
                                    if (zhizhao_name.getText().toString().equals("机密信息")) {
                                        Intent intent = new Intent(MerchantdetailsActivity.this, ConfidentialActivity.class);
                                        intent.putExtra("storeId", merchantId);
                                        startActivity(intent);
                                    } else {
                                        //营业执照信息
                                        Bundle bundle = new Bundle();
                                        bundle.putString("merchantId", merchantId);
                                        Intent intent = new Intent(MerchantdetailsActivity.this, SignActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                            }

                        }else{
                            CommonUtils.showToast(getApplicationContext(),message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // With result 1 the details are reloaded so tv_num shows the new code. The
                    // dialog is dismissed and the server message toasted whatever the result.
                    String res4 = (String) msg.obj;
                    try {
                        json = new JSONObject(res4);
                        result = json.getInt("result");
                        message = json.getString("message");
                        if (result == 1) {
                            getMerchantDetailData(merchantId);
                        }
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试");
                    }
                    break;
                case -1:
                    // Dismisses the dialog and toasts msg.obj, which this branch casts to String.
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String res3 = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), res3);
                    break;
            }
        }
    };

    /**
     * Latest sheerFlag from the completeness reply, read only within that same handler branch.
     */
    private int sheerFlag;

    /**
     * Builds a new loading dialog with the spinning indicator in the given color, as wide as the
     * display, and shows it at once. The new instance is stored in dia, so callers show it just
     * before a request whose reply branch dismisses it.
     */
    private void setDialog2() {
        View v = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(MerchantdetailsActivity.this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        /*设置loding颜色*/
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(v);
        Display d = MerchantdetailsActivity.this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dia.getWindow().getAttributes();
        attributes.width = (int) d.getWidth();
        dia.getWindow().setAttributes(attributes);
        dia.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (dia != null) {
            dia.dismiss();
        }
    }

    /**
     * show image
     * currentPosition: 是显示的图片位置
     * urls: 显示图片的集合
     *
     * @param currentPosition
     * @param urls
     */
    private void statPhotoViewActivity(int currentPosition, ArrayList<String> urls) {
        // The bundle attached first is empty. The viewer gets currentPosition as an index into
        // urls, the list passed under the url extra.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", currentPosition);
        intent.putStringArrayListExtra("url", urls);
        startActivity(intent);

    }

    /**
     * Shows a confirm dialog with the given title and message. Confirming opens
     * DeleteMerchantaReasonActivity with merchantId and delFlag under request code 2, and its
     * RESULT_OK makes onActivityResult finish this screen with RESULT_OK too.
     */
    private void showBuil(int delFlag, String str1, String str2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MerchantdetailsActivity.this);
        builder.setTitle(str1);
        builder.setMessage(str2);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        getApplicationContext(),
                        DeleteMerchantaReasonActivity.class);
                intent.putExtra("merchantId", merchantId);
                intent.putExtra("delFlag", delFlag);
                startActivityForResult(intent, 2);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show(), so the colors are set afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    /**
     * 修改商户地址
     */
    private void showUpdateAddress() {
        // Opened only when CheckCodes is 2, where province, city, area and salamanId were loaded.
        // The field is prefilled with the whole shown address.
        View view = getLayoutInflater().inflate(R.layout.update_merchant_name, null);
        final EditText update_name = (EditText) view.findViewById(R.id.update_name);

        update_name.setText(tv_address.getText().toString().substring(0));
        Builder builder = new Builder(MerchantdetailsActivity.this);
        builder.setTitle("进行地理位置修改");
        builder.setView(view);
        builder.setMessage("1.为了正确查找到地理位置请不要输入特殊符号和空格;\n2.修改后进行地图打点，否则不能成功修改;");
        builder.setPositiveButton("地图打点", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming shows a loading dialog. Non-blank text opens LocationActivity under
                // request 3 with the region fields, the trimmed street, storeId, salemanId and tag
                // 1, and a RESULT_OK return reloads the details. Blank text dismisses the dialog
                // and shows an error.
                setDialog2();
                String trim = update_name.getText().toString().trim();
                if (trim.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                    Bundle b = new Bundle();
                    b.putString("province", province);
                    b.putString("city", city);
                    b.putString("area", area);
                    b.putString("street", trim);
                    b.putInt("storeId", storeId);
                    b.putInt("salemanId", salamanId);
                    b.putInt("tag",1);
                    intent.putExtra("location", b);
                    startActivityForResult(intent, 3);
                } else {
                    if (dia != null) {
                        dia.dismiss();
                    }
                    CommonUtils.showToast(getApplicationContext(), "地址不能为空");
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    /**
     * 修改商户姓名
     */
    private void showUpdateName() {
        // Opened only from the name row in the CheckCodes 1 case, where tv_name starts with ✎. The
        // prefill drops that first character, so tv_name must hold at least one character when the
        // row is tapped.
        View view = getLayoutInflater().inflate(R.layout.update_merchant_name, null);
        final EditText update_name = (EditText) view.findViewById(R.id.update_name);

        // 去掉名称前的编辑标记
        update_name.setText(tv_name.getText().toString().substring(1));
        Builder builder = new Builder(MerchantdetailsActivity.this);
        builder.setTitle("修改商户名称");
        builder.setView(view);
        builder.setMessage("为了确保商户正常使用请不要输入特殊符号和空格");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming only decides whether the name is blank. updateMerchantName receives the
                // untrimmed text together with regionId from preferences.
                String trim = update_name.getText().toString().trim();
                if(trim.length()>0 ){
                    setDialog2();
                    updateMerchantName(update_name.getText().toString(),regionId);
                }else{
                  CommonUtils.showToast(getApplicationContext(),"商户名不能为空");
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    /**
     * Must run after findid, since it registers this activity as the scroll listener on
     * scrollView. The title bar starts with its color at alpha 0, fully transparent, and text2 is
     * hidden when flag is 2.
     */
    private void titleView() {
        View title = findViewById(R.id.title_layout);
        text1 = (TextView) title.findViewById(R.id.title_name);
        text2 = (TextView) title.findViewById(R.id.title_name2);
        layout = (PercentRelativeLayout) title.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
        layout.getBackground().setAlpha(0);
        text1.setText("商户详情");
        if (flag == 2) {
            text2.setVisibility(View.GONE);
        } else {
            text2.setText("商品");
        }
        scrollView.setScrollViewListener(this);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (layout != null) {
            if (y < 255) {
                layout.getBackground().setAlpha(y);
            } else {
                layout.getBackground().setAlpha(255);
                layout.setBackgroundResource(R.mipmap.title_bg);
            }
        }
    }

    /**
     * Only an empty field is rejected, and the code is sent as typed after a loading dialog is
     * shown. The what 4 reply reloads the details on success.
     */
    private void setDialogZhiZhaoNum() {
        View v = getLayoutInflater().inflate(R.layout.zhizhao_num, null);
        final EditText edit_tiaojian = (EditText) v.findViewById(R.id.edit_tiaojian);
        Builder dialog_3 = new AlertDialog.Builder(MerchantdetailsActivity.this);
        dialog_3.setView(v);
        dialog_3.setTitle("请输入营业执照编码");
        dialog_3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String str = edit_tiaojian.getText().toString();
                if (str.length() > 0) {
                    setDialog2();
                    uodetaYinye(str);
                } else {
                    CommonUtils.showToast(getApplicationContext(), "营业执照编码不能为空");
                }
            }
        });
        dialog_3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog_3.create().dismiss();
            }
        });
        dialog_3.create().show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dia != null) {
            dia.dismiss();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case -1:
                switch (requestCode) {
                    case 2:
                        layout.getBackground().setAlpha(255);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1:
                        setDialog2();
                        getMerchantDetailData(merchantId);
                        break;
                    case 3:
                        getMerchantDetailData(merchantId);
                        break;
                }
        }
    }
}
