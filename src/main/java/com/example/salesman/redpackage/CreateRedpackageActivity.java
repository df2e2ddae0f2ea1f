/*
 * Lets a salesperson fill in and submit a form that creates a red packet, either a physical packet
 * or a cash voucher with or without a spending threshold. When the incoming bundle's tag is "0"
 * the form is prefilled. onCreate binds the views, reads the login preferences and asks the server
 * for the region's rate and minimum value. The picture goes from camera or album through cropping,
 * then is sent as Base64 and replaced by server URLs. Merchant and first-batch choices return
 * through request codes 5 and 6. Submitting validates the form in a fixed order, asks for
 * confirmation and posts one JSON request, and replies to every request arrive in the shared
 * handler.
 */
package com.example.salesman.redpackage;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.percent.PercentLinearLayout;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RuleAdapter;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HorizontalListView;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.MyListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;
import com.view.zw_camera_photo.FileUtil;
import com.view.zw_camera_photo.ImageCropActivity;
import com.view.zw_camera_photo.croplib.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateRedpackageActivity extends MyBaseActivity implements OnClickListener, TextWatcher, OnTouchListener
        , AdapterView.OnItemClickListener {
    ImageView image_back;
    LinearLayout addrule;
    LinearLayout rule, appoint;
    ImageView add, ima;
    EditText edt_name, edt_num, edt_price;
    EditText edt_rule, edt_summary;
    private EditText edt_lowprice;
    TextView edt_zhekou, edt_en;
    TextView tv_starttime, tv_endtime, tv_rule1, tv_rule2, tv_rule3;
    Button btn_sure, btn_complete;
    private Button button01, button02, button03;
    private Button button_1, button_2, button_3;
    public MyListView gvw;
    LinearLayout lay_choose, lay_first;
    /**
     * Comma-separated ids of the first-batch merchants returned under request code 6; it is
     * cleared when a different merchant is chosen and split into the takePutId array when the
     * packet is created.
     */
    public String FirstPutMerchantId;
    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    /**
     * Extra rules typed by the user, one map per rule under the key "rule"; btn_sure appends to it
     * and btn_complete joins every entry into rules.
     */
    public List<Map<String, Object>> listitems;
    public RuleAdapter adapter;
    /**
     * These four hold the two-digit month (startHour, endHour) and day (startMin, endMin) of the
     * accepted dates, as setStartDate and the end picker store them. With the defaults, an end
     * date in the current start year passes isTime before any start is chosen, because isTime("0",
     * "05", "0", "12") is true.
     */
    private String startHour = "0";
    private String endHour = "23";
    private String startMin = "0";
    private String endMin = "59";
    private PercentLinearLayout linear_yinliu;
    private Time time = new Time();// 获取 Time 对象
    /**
     * Compared with the picked end year in the end picker; setStartDate overwrites it once a start
     * date is accepted.
     */
    private int startYear = time.year;
    /**
     * Compared with the picked start year. While it holds 2100, any start year below it is
     * accepted without the month/day check in isTime.
     */
    private int endYear = 2100;
    /**
     * True means an unconditional cash voucher and false a conditional one; getCreateRedData reads
     * it only when type is 1.
     */
    private Boolean flagBoolean = false;
    public int tag = 0;

    /**
     * dialog is the loading indicator that setDialog builds anew on each call and the handler
     * dismisses; dialog_red, dialog_2 and dialog_phone are bottom sheets for the type choice, the
     * voucher sub-choice and the picture source.
     */
    private Dialog dialog, dialog_2, dialog_red, dialog_phone;
    private AlertDialog.Builder dialog_3;

    /**
     * boundsnum2 and account receive the parsed count and value only after they pass their range
     * checks in btn_complete, and getCreateRedData sends them.
     */
    private int boundsnum2;
    private double account;
    private String boundsname;
    private String envelope;
    private String starttime;
    private String endtime;
    /**
     * Value sent as "type": 0 for a physical packet, 1 for a voucher with a threshold, 2 for a
     * voucher without one, as setData and getCreateRedData assign it.
     */
    private int BounsTypeId;
    /**
     * Cropped picture decoded in onActivityResult; handler case 2 puts it into ima after the
     * server accepts the upload.
     */
    private Bitmap bit;
    /**
     * Both URLs come from the prefill bundle or from the upload reply. smallImgUrl being non-null
     * is the first check before a packet can be submitted.
     */
    private String imgUrl;
    private String smallImgUrl;
    private View view, view_red, viewTiaojian, viewxianjin;
    private TextView text1, text2, textView;

    String phono2;
    private TextView text_shanghu;
    private String MerchantName;
    private int SalamanId;
    private int merchantId;
    private int agRegionId;
    /**
     * imagePath, name, PER, address and distance are comma-separated lists from the first-batch
     * screens, passed back to them unchanged so the earlier choice can be shown again.
     */
    public String imagePath;
    public String name;
    private String PER;
    private String address;
    private String distance;
    private int num;
    /**
     * Number of comma-separated entries in name. Because "".split(",") yields one empty element,
     * this is 1 when nothing has been chosen yet.
     */
    private int lenght;
    /**
     * Base64 text of the cropped PNG, sent by updateImg.
     */
    String photo;
    private ImageView imageView;
    String rules;//获取规则
    /**
     * "0" means the form was prefilled from the bundle; getCreateRedData and handler case 3 branch
     * on it.
     */
    private String tags;
    private int type;//返回要进行对得是实物红包还是现金券0实物红包1现金券
    /**
     * Stays 0 until handler case 3 stores the server value, so until then any non-negative value
     * passes the value check.
     */
    private double redbagMoney = 0;//返回设定的红包价值的范围

    private HorizontalListView hori_list;


    /**
     * Request codes for the album, camera and crop results; merchant choice and first-batch choice
     * use the literal codes 5 and 6.
     */
    private final int REQUEST_CODE_SELECT_IMAGE = 1;
    private final int REQUEST_CODE_TAKE_PICTURE = 2;
    private final int REQUEST_CODE_CROP = 3;
    /**
     * Passed to ImageCropActivity on every crop request; it is never set to true here.
     */
    private boolean cropCircle = false;
    /**
     * Threshold of a conditional voucher, taken from the prefill bundle or confirmed in
     * setDialog03.
     */
    private Double conditionMoney;

    private View parentView;
    /**
     * Example: with 0.8 and a value of 100, onTextChanged shows 80.00 as the valid amount and
     * 20.00 as the commission.
     */
    private Double redbagRate;// 代表折扣的百分比
    private String Account;// 代表红包价值

    private AVLoadingIndicatorView av;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findUI must run before titleView, setData and setaction, since all three use the bound
        // views.
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_create_redpackages, null);
        setContentView(parentView);
        CommonUtils.permission(this);
        FirstPutMerchantId = "";
        // Rate used for the amount split until handler case 3 replaces it with the region's rate.
        redbagRate = 0.8;

        name = "";
        imagePath = "";
        tag = 0;
        time.setToNow();
        findUI();
        titleView();
        // The salesperson id and region id come from the login preferences; with a missing id 0 is
        // used and sent.
        SharedPreferences share = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        SalamanId = share.getInt("SalamanId", 0);
        MerchantName = share.getString("SalamaNname", "admin");
        agRegionId = share.getInt("agRegionId", 0);
        // The reply to this request is handled by the main-thread handler after onCreate returns,
        // so setData has already set tags by the time case 3 reads it.
        discount(agRegionId);
        // setData runs before setaction and the summary listener below register the text watcher,
        // so prefilled texts do not trigger onTextChanged; handler case 3 computes the prefilled
        // amounts instead.
        setData();
        setaction();
        Init();

        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);// 获取当前年份
        int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        String mYears = String.valueOf(mYear);
        String mMonths = String.valueOf(mMonth);
        String mDays = String.valueOf(mDay);
        if (mMonths.length() == 1) {
            mMonths = "0" + mMonths; //不足两位
        }
        if (mDays.length() == 1) {
            mDays = "0" + mDays;//不足两位
        }
        // btn_complete treats any date text starting with the "请选择" prefix as not chosen, so these
        // placeholders must keep that prefix.
        tv_starttime.setText("请选择开始时间");
        tv_endtime.setText("请选择失效时间");
        // The summary field shares the activity's onTextChanged with edt_price, textView and
        // text_shanghu, so a change in any of them reruns every step there.
        edt_summary.addTextChangedListener(this); // 添加监听器
        // listitems and adapter exist only from here on; the rule buttons that use them cannot be
        // clicked before onCreate returns.
        setadapter();
    }

    /**
     * 读取传入的红包数据并回填界面
     */
    private void setData() {
        // Reads the "create" bundle; the form is prefilled only when its tag is "0", otherwise
        // every field keeps its default.
        Bundle bundle = getIntent().getBundleExtra("create");
        tags = bundle.getString("tag");
        if (tags.equals("0")) {
            boundsname = bundle.getString("BounsName"); //红包名字
            Account = bundle.getString("Account");//货币价值
            String redenvelope = bundle.getString("Redenvelope"); //红包概述
            String MerchantName = bundle.getString("MerchantName");//所属商家
            String BonusTypeId = bundle.getString("BonusTypeId"); //红包类型
            imgUrl = bundle.getString("imageURL"); //红包图片
            smallImgUrl = bundle.getString("smallPic");
            Picasso.with(this).load(imgUrl).into(ima);
            edt_summary.setText(redenvelope);
            String merchantId2 = bundle.getString("merchantId");
            // Merchant id arrives as a string and is parsed to an int; a non-zero value satisfies
            // the merchant check in btn_complete.
            merchantId = Integer.valueOf(merchantId2);
            edt_price.setText(Account);//货币价值
            text_shanghu.setText(MerchantName);
            // getDouble returns 0.0 when the key is absent, which the check below reads as an
            // unconditional voucher.
            conditionMoney = bundle.getDouble("conditionMoney");

            String format1 = bundle.getString("format1");
            String format2 = bundle.getString("format2");
            // Bundle type "2" becomes a cash voucher, split by threshold (0.0 gives BounsTypeId 2,
            // anything else 1); type "3" becomes a physical packet with the marketing row hidden.
            // Any other value leaves BounsTypeId at 0 and the type label unchanged.
            if (BonusTypeId.equals("2")) {
                textView.setText("现金券");
                edt_name.setText(MerchantName);
                edt_zhekou.setText(format1);
                edt_en.setText(format2);
                if (conditionMoney == 0.0) {
                    BounsTypeId = 2;
                } else
                    BounsTypeId = 1;
            } else if (BonusTypeId.equals("3")) {
                BounsTypeId = 0;
                textView.setText("实物红包");
                linear_yinliu.setVisibility(View.GONE);
                edt_name.setText(boundsname);
                edt_zhekou.setText(Account);
            }
        } else
            return;
    }


    void findUI() {
        text_shanghu = (TextView) findViewById(R.id.text_shanghu);
        imageView = (ImageView) findViewById(R.id.imageView);
        // This label shows the chosen packet type; onTextChanged and handler case 3 decide between
        // physical packet and voucher by comparing its text.
        textView = (TextView) findViewById(android.support.v4.R.id.text);
        imageView.setOnClickListener(this);
        image_back = (ImageView) findViewById(R.id.image_back);
        rule = (LinearLayout) findViewById(R.id.rule);
        addrule = (LinearLayout) findViewById(R.id.addrule);
        appoint = (LinearLayout) findViewById(R.id.appoint);
        add = (ImageView) findViewById(org.devio.takephoto.R.id.add);
        ima = (ImageView) findViewById(R.id.ima);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_num = (EditText) findViewById(R.id.edt_num);
        edt_price = (EditText) findViewById(R.id.edt_price);
        edt_rule = (EditText) findViewById(R.id.edt_rule);
        edt_summary = (EditText) findViewById(R.id.edt_summary);
        edt_zhekou = (TextView) findViewById(R.id.edt_zhekou);
        edt_en = (TextView) findViewById(R.id.edt_en);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);

        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_complete = (Button) findViewById(R.id.btn_complete);//点击确认创建
        gvw = (MyListView) findViewById(R.id.gvw);

        lay_choose = (LinearLayout) findViewById(R.id.lay_choose);
        lay_first = (LinearLayout) findViewById(R.id.lay_first);
        tv_rule1 = (TextView) findViewById(R.id.tv_rule1);
        tv_rule2 = (TextView) findViewById(R.id.tv_rule2);
        tv_rule3 = (TextView) findViewById(R.id.tv_rule3);
        hori_list = (HorizontalListView) findViewById(R.id.hori_list);

        linear_yinliu = (PercentLinearLayout) findViewById(R.id.linear_yinliu);//选定现金券的时候显示营销
    }

    void setaction() {
        image_back.setOnClickListener(this);
        // The rule editor starts hidden; addrule shows it and btn_sure hides it again.
        rule.setVisibility(View.GONE);
        addrule.setOnClickListener(this);
        add.setOnClickListener(this);
        ima.setOnClickListener(this);
        appoint.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
        lay_choose.setOnClickListener(this);
        lay_first.setOnClickListener(this);

        // The activity itself is the watcher, so its onTextChanged handles price formatting, name
        // rules and the amount split together.
        edt_price.addTextChangedListener(this);//加监听
        edt_summary.setOnTouchListener(this); // 添加监听器
        textView.addTextChangedListener(this);
        text_shanghu.addTextChangedListener(this);
    }

    void setadapter() {
        listitems = new ArrayList<Map<String, Object>>();
        // The adapter wraps the same list object, so rules added to listitems appear once gvw is
        // given the adapter in btn_sure.
        adapter = new RuleAdapter(this, listitems);
    }

    /**
     * 初始化窗口
     * 弹出框需要的效果图片
     * 初始化点击事件
     */
    private void Init() {
        // Builds the full-width bottom sheet with camera, album and cancel buttons once; ima shows
        // it on each tap.
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        dialog_phone = new Dialog(this);
        Window window = dialog_phone.getWindow();
        window.setGravity(Gravity.BOTTOM);//从底部弹出
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_phone.setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog_phone.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog_phone.getWindow().setAttributes(lp);
        final RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // Tapping the sheet's background closes it without choosing a source.
        parent.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog_phone.dismiss();

            }
        });
        bt1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Without camera permission the sheet stays open and a toast explains where to
                // enable it.
                if (HiPermission.checkPermission(getApplicationContext(), "android.permission.CAMERA")) {
                    takePhotos();
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相机拍照权限被禁止，请在手机设置的权限管理中开启");
                }

            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album path checks the storage permission before opening the picker.
                if (HiPermission.checkPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    openAlbum();
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相册权限被禁止，请在手机设置的权限管理中开启！");
                }

            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * 上传图片
     */
    private void updateImg() {
        // Sends the cropped picture as Base64 with type 2; the reply goes to handler case 2, which
        // closes the loading dialog the caller opened.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            jsonObject.put("img", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add icon and the addrule row share this branch; with two rules already in the
            // adapter the editor is not opened and a toast appears instead.
            case org.devio.takephoto.R.id.add:
            case R.id.addrule://进入规则编辑框
                if (adapter.getCount() < 2) {
                    addrule.setVisibility(View.GONE);
                    rule.setVisibility(View.VISIBLE);
                } else
                    CommonUtils.showToast(getApplicationContext(), "最多五条规则");
                break;
            // Appends the typed rule text as it stands and clears the editor for the next one.
            case R.id.btn_sure:
                rule.setVisibility(View.GONE);
                addrule.setVisibility(View.VISIBLE);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("rule", edt_rule.getText().toString());
                listitems.add(map);
                edt_rule.setText("");
                // Reattaching the adapter makes the list show the newly added rule.
                gvw.setAdapter(adapter);
                break;
            case R.id.btn_complete://创建红包
                // Joins the three fixed rules and each added rule with commas, for example
                // "A,B,C,D". getCreateRedData splits on commas again, so a rule that itself
                // contains a comma is sent as two entries.
                rules = tv_rule1.getText().toString() + "," + tv_rule2.getText().toString() + ","
                        + tv_rule3.getText().toString();
                for (int i = 0; i < listitems.size(); i++) {
                    rules += "," + listitems.get(i).get("rule");
                }
                boundsname = edt_name.getText().toString();
                String boundsnum = edt_num.getText().toString();
                String account2 = edt_price.getText().toString();
                envelope = edt_summary.getText().toString();
                // Only a date the pickers accepted (the one shown) counts.
                starttime = tv_starttime.getText().toString().startsWith("请选择") ? null : tv_starttime.getText().toString();
                endtime = tv_endtime.getText().toString().startsWith("请选择") ? null : tv_endtime.getText().toString();
                // The trimmed name is used only for the emptiness check; the untrimmed name is
                // checked for emoji and sent.
                String boundsname3 = boundsname.trim();
                // Checks run in a fixed order: picture, merchant, name, count, value, start date,
                // end date, summary, then emoji in name and summary. The first failure shows its
                // toast and stops, and okMessage is reached only when all pass.
                if (smallImgUrl != null) {
                    if (merchantId != 0) {
                        if (boundsname3.length() > 0) {
                            if (!("".equals(boundsnum))) {//判断红包个数不能是空值
                                int Bounsnum = Integer.parseInt(boundsnum);
                                // Both limits are inclusive: 500 and 5000 are accepted, 499 and
                                // 5001 are not.
                                if (Bounsnum >= 500 && Bounsnum <= 5000) {
                                    boundsnum2 = Bounsnum;
                                    if (!("".equals(account2))) {//判断红包价值不能是空值
                                        Double account3 = Double.parseDouble(account2);
                                        // The lower limit is the server minimum redbagMoney, the
                                        // upper one 1000000, both inclusive.
                                        if (account3 >= redbagMoney && account3 <= 1000000) {
                                            account = account3;
                                            if (starttime != null) {//判断是否开始时间
                                                if (endtime != null) {//判断是否结束时间
                                                    if (!("".equals(envelope))) {        //判断是否红包概述
                                                        if (!CommonUtils.containsEmoji(boundsname)) {
                                                            if (!CommonUtils.containsEmoji(envelope)) {
                                                                // Nothing is posted here; okMessage asks for
                                                                // confirmation first.
                                                                okMessage();
                                                            } else {
                                                                CommonUtils.showToast(getApplicationContext(), "红包概述中不能包含特殊字符");
                                                            }
                                                        } else {
                                                            CommonUtils.showToast(getApplicationContext(), "红包名字不能包含特殊字符");
                                                        }
                                                    } else {
                                                        CommonUtils.showToast(CreateRedpackageActivity.this, "请输入红包概述");
                                                    }
                                                } else {
                                                    CommonUtils.showToast(CreateRedpackageActivity.this, "请选择结束时间");
                                                }
                                            } else {
                                                CommonUtils.showToast(CreateRedpackageActivity.this, "请选择开始时间");

                                            }
                                        } else {
                                            // The toast names whichever limit was broken.
                                            CommonUtils.showToast(CreateRedpackageActivity.this, account3 > 1000000 ? "红包价值不能大于1000000" : "红包价值必须大于" + redbagMoney);
                                        }
                                    } else {
                                        CommonUtils.showToast(CreateRedpackageActivity.this, "请输入红包金额");
                                    }
                                } else {
                                    CommonUtils.showToast(CreateRedpackageActivity.this, "红包个数必须大于500个，小于5000个");
                                }
                            } else {
                                CommonUtils.showToast(CreateRedpackageActivity.this, "红包个数不能为0");
                            }
                        } else {
                            CommonUtils.showToast(CreateRedpackageActivity.this, "请输入正确红包名");
                        }
                    } else {
                        CommonUtils.showToast(CreateRedpackageActivity.this, "请先选择红包所属商户");
                    }
                } else {
                    CommonUtils.showToast(CreateRedpackageActivity.this, "请先上传店招图");
                }
                break;
            case R.id.ima:
                // Opens the picture-source sheet built in Init.
                dialog_phone.show();

                break;
            case R.id.image_back:
                isExit();
                break;
            case R.id.create_red_stime:
                // This date branch repeats the tv_starttime logic. The month and day are
                // zero-padded into yyyy-MM-dd, and the date is accepted only when
                // DateUtil.getDaySub of today and the pick is positive and the start is before the
                // end.
                Calendar c = Calendar.getInstance();
                // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() { // 绑定监听器
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // These locals shadow the startHour and startMin fields, so the fields
                        // change only when setStartDate accepts the pick. The starttime field is
                        // written even for a rejected pick, which is why btn_complete reads the
                        // shown text.
                        String startHour = String.valueOf(monthOfYear + 1);// 获取月份
                        String startMin = String.valueOf(dayOfMonth);// 获取日期
                        String startDate = DateUtil.getCurrentDate();
                        if (startHour.length() == 1) {
                            startHour = "0" + startHour;// 获取月份
                        }
                        if (startMin.length() == 1) {
                            startMin = "0" + startMin;// 获取日期
                        }
                        starttime = year + "-" + startHour + "-" + startMin;

                        // A non-positive day difference rejects the pick as already past.
                        long dayCount = DateUtil.getDaySub(startDate, starttime);

                        if (dayCount > 0) {

                            // Same year as the end: month and day decide through isTime. Earlier
                            // year: accepted. Later year: rejected.
                            if (endYear - year == 0) {
                                if (isTime(startHour, endHour, startMin, endMin)) {
                                    setStartDate(year, startHour, startMin);
                                } else {
                                    CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                                }
                            } else if (endYear - year > 0) {
                                setStartDate(year, startHour, startMin);
                            } else {
                                CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(),"该时间已过时，请重新选取");

                        }

                    }
                }, c.get(Calendar.YEAR), // 传入年份
                        c.get(Calendar.MONTH), // 传入月份
                        c.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();

                break;
            case R.id.create_red_etime:
                // Mirror of the start picker for the end date, comparing against startYear,
                // startHour and startMin.
                Calendar d = Calendar.getInstance();
                // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
                new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() { // 绑定监听器
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // The picked month, day and year are written straight into the
                                // fields before validation, so later start picks compare against
                                // the last picked end date even if it was rejected and not shown.
                                endHour = String.valueOf(monthOfYear + 1);// 获取月份
                                endMin = String.valueOf(dayOfMonth);// 获取日期
                                endYear = year;
                                String endDate = DateUtil.getCurrentDate();
                                if (endHour.length() == 1) {
                                    endHour = "0" + endHour;// 获取月份
                                }
                                if (endMin.length() == 1) {
                                    endMin = "0" + endMin;// 获取日期
                                }
                                endtime = endYear + "-" + endHour
                                        + "-" + endMin;

                                long dayCount2 = DateUtil.getDaySub(endDate, endtime);

                                if (dayCount2 > 0) {
                                    // Accepted picks are only shown in tv_endtime; btn_complete
                                    // reads the date back from there.
                                    if (endYear - startYear == 0) {
                                        if (isTime(startHour, endHour, startMin, endMin)) {
                                            tv_endtime.setText(endtime);
                                        } else {
                                            CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                                        }
                                    } else if (endYear - startYear > 0) {
                                        tv_endtime.setText(endtime);
                                    } else {
                                        CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                                    }
                                } else {
                                    CommonUtils.showToast(getApplicationContext(),"该时间已过时，请重新选取");
                                }
                            }
                        }, d.get(Calendar.YEAR), // 传入年份
                        d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();

                break;
            case R.id.lay_choose:
            case R.id.create_red_shop:
                // The chosen merchant returns under request code 5.
                Intent intent = new Intent(this, ChooseMerchantActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.layout_first:
            case R.id.lay_first://跳转至选择加第一拨
                // First-batch selection needs a merchant; the merchant-count reply in handler case
                // 4 opens FirsteMerchantActivity.
                if (merchantId != 0) {
                    // Counts the currently chosen names, giving 1 when name is empty, and passes
                    // the count on to the next screen.
                    String[] simpleName = name.split(",");
                    lenght = simpleName.length;
                    if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                        setDialog();
                        chooseMerchantNum(merchantId);
                    } else {
                        CommonUtils.showToast(this, "网络连接异常，请检查网络");
                    }
                } else {
                    CommonUtils.showToast(this, "请先选择红包所属商户");
                }

                break;
            case R.id.tv_starttime:
                Calendar c2 = Calendar.getInstance();
                // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() { // 绑定监听器
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String startHour = String.valueOf(monthOfYear + 1);// 获取月份
                        String startMin = String.valueOf(dayOfMonth);// 获取日期
                        String startDate = DateUtil.getCurrentDate();
                        if (startHour.length() == 1) {
                            startHour = "0" + startHour;// 获取月份
                        }
                        if (startMin.length() == 1) {
                            startMin = "0" + startMin;// 获取日期
                        }
                        starttime = year + "-" + startHour + "-" + startMin;

                        long dayCount = DateUtil.getDaySub(startDate, starttime);

                        if (dayCount > 0) {

                            if (endYear - year == 0) {
                                if (isTime(startHour, endHour, startMin, endMin)) {
                                    setStartDate(year, startHour, startMin);
                                } else {
                                    CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                                }
                            } else if (endYear - year > 0) {
                                setStartDate(year, startHour, startMin);
                            } else {
                                CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(),"该时间已过时，请重新选取");

                        }
                    }
                }, c2.get(Calendar.YEAR), // 传入年份
                        c2.get(Calendar.MONTH), // 传入月份
                        c2.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();
                break;
            case R.id.tv_endtime:
                Calendar d2 = Calendar.getInstance();
                // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
                new DatePickerDialog(
                        this,
                        new DatePickerDialog.OnDateSetListener() { // 绑定监听器
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                endHour = String.valueOf(monthOfYear + 1);// 获取月份
                                endMin = String.valueOf(dayOfMonth);// 获取日期
                                endYear = year;
                                String endDate = DateUtil.getCurrentDate();
                                if (endHour.length() == 1) {
                                    endHour = "0" + endHour;// 获取月份
                                }
                                if (endMin.length() == 1) {
                                    endMin = "0" + endMin;// 获取日期
                                }
                                endtime = endYear + "-" + endHour
                                        + "-" + endMin;

                                long dayCount2 = DateUtil.getDaySub(endDate, endtime);

                                if (dayCount2 > 0) {
                                    if (endYear - startYear == 0) {
                                        if (isTime(startHour, endHour, startMin, endMin)) {
                                            tv_endtime.setText(endtime);
                                        } else {
                                            CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                                        }
                                    } else if (endYear - startYear > 0) {
                                        tv_endtime.setText(endtime);
                                    } else {
                                        CommonUtils.showToast(getApplicationContext(),"开始时间必须小于结束时间");
                                    }
                                } else {
                                    CommonUtils.showToast(getApplicationContext(),"该时间已过时，请重新选取");
                                }
                            }
                        }, d2.get(Calendar.YEAR), // 传入年份
                        d2.get(Calendar.MONTH), d2.get(Calendar.DAY_OF_MONTH) // 传入天数
                ).show();
                break;
            case R.id.lay_choose1:  //选择红包类型
                // Opens the bottom sheet with the physical packet, voucher and cancel buttons.
                setDialog01();
                break;
            case R.id.button_01: //实物红包
                // Choosing a physical packet clears the voucher choice, so getCreateRedData takes
                // the physical-packet branch.
                type = 0;
                BounsTypeId = 0;
                textView.setText("实物红包");
                dialog_red.dismiss();
                break;
            // type is set to 1 once a sub-choice is confirmed. The conditional or unconditional
            // choice is stored in flagBoolean and turned into BounsTypeId at submit.
            case R.id.button_02: //弹出 现金券（分条件与无条件）
                setDialog02();
                break;
            case R.id.button_03: //取消
                dialog_red.dismiss();
                break;
            case R.id.button_1://有条件
                setDialog03();
                break;
            case R.id.button_2: //无条件
                // Unconditional voucher: both type dialogs close and the label change makes
                // onTextChanged fill the name from the merchant.
                type = 1;
                flagBoolean = true;
                dialog_2.dismiss();
                dialog_red.dismiss();
                edt_name.setFocusable(true);
                textView.setText("现金券");
                break;
            case R.id.button_3: //取消
                // Cancel closes both the sub-choice and the type sheet without changing type.
                dialog_2.dismiss();
                dialog_red.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 创建红包的POST
     */
    private void getCreateRedData() {
        // Builds and posts the create request. For tag "0" with no new type choice, the prefilled
        // conditionMoney and BounsTypeId are kept. Choosing a cash voucher again (type 1)
        // overrides them from flagBoolean and the confirmed threshold. Cash vouchers are named from the
        // value, so account 20.0 gives "20.0元现金券".
        JSONObject jsonObject = new JSONObject();
        try {
            // Prefilled packets keep the bundle's threshold unless the user picked a voucher type
            // again in this screen.
            if (tags.equals("0")) {
                if (type == 1) {
                    if (flagBoolean) {
                        BounsTypeId = 2;
                        jsonObject.put("conditionMoney", 0);
                        jsonObject.put("name", account + "元现金券");
                    } else {
                        BounsTypeId = 1;
                        // conditionMoney holds the threshold confirmed in setDialog03, whose
                        // confirm button requires it to be non-empty.
                        jsonObject.put("conditionMoney", conditionMoney);
                        jsonObject.put("name", account + "元现金券");
                    }
                } else {
                    // For a prefilled packet with no new type choice, physical packets
                    // (BounsTypeId 0) keep the typed name and vouchers take a name built from the
                    // value.
                    jsonObject.put("conditionMoney", conditionMoney);
                    if (BounsTypeId == 2) {
                        jsonObject.put("name", account + "元现金券");
                    } else if (BounsTypeId == 1) {
                        jsonObject.put("name", account + "元现金券");
                    } else if (BounsTypeId == 0) {
                        jsonObject.put("name", edt_name.getText().toString());
                    }
                }
            } else {
                if (type == 1) {  //不是实物红包，转成现金券
                    if (flagBoolean) {
                        BounsTypeId = 2;
                        jsonObject.put("conditionMoney", 0);
                        jsonObject.put("name", account + "元现金券");
                    } else {
                        BounsTypeId = 1;
                        jsonObject.put("conditionMoney", conditionMoney);
                        jsonObject.put("name", account + "元现金券");

                    }
                } else {
                    // A new packet with no voucher choice is sent as a physical packet with
                    // threshold 0 and the typed name.
                    jsonObject.put("conditionMoney", 0);
                    jsonObject.put("name", edt_name.getText().toString());
                }

            }
            // Both picture URLs come from setData or the upload reply; the count and value were
            // stored by the validation in btn_complete.
            jsonObject.put("pic", imgUrl);
            jsonObject.put("smallPic", smallImgUrl);
            jsonObject.put("count", boundsnum2);
            jsonObject.put("money", account);
            jsonObject.put("mark", 1);
            jsonObject.put("sdate", starttime);
            jsonObject.put("edate", endtime);
            jsonObject.put("remark", envelope);

            //创建一个jSONArray对象
            JSONArray jsonArray = new JSONArray();
            // An empty id list gives an empty takePutId array; "12,15" gives the string entries
            // "12" and "15".
            if (!(FirstPutMerchantId.equals(""))) {
                String[] FirstId = FirstPutMerchantId.split(",");
                for (int i = 0; i < FirstId.length; i++) {
                    jsonArray.put(FirstId[i]);
                }
            }

            JSONArray jsonArray2 = new JSONArray();
            // The rules string is split back into entries and sent as the text of a JSON array,
            // not as a nested array.
            String[] Rules = rules.split(",");
            for (int i = 0; i < Rules.length; i++) {
                jsonArray2.put(Rules[i]);
            }
            jsonObject.put("takePutId", jsonArray);
            jsonObject.put("rule", jsonArray2.toString());
            jsonObject.put("storeId", merchantId);//商户ID
            jsonObject.put("agSaleId", SalamanId);//业务员ID
            // BounsTypeId may have been reassigned in the branches above, so it is read after
            // them.
            jsonObject.put("type", BounsTypeId);//返回要进行对得是实物红包还是现金券0实物红包1现金券
            // The valid amount and commission are sent exactly as onTextChanged or handler case 3
            // displayed them.
            jsonObject.put("avail", edt_zhekou.getText().toString());//有效金额
            jsonObject.put("commission", edt_en.getText().toString());//佣金
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading dialog that okMessage opened just before is passed along, and the reply goes
        // to handler case 1.
        netutils.getInstance().postToDialog(HttpUrlConstant.CREATBONUS_DATA, jsonObject, handler, 1, dialog, this.getApplication());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * 判断是否符合时间条件
     */
    private boolean isTime(String startHour, String endHour, String startMin, String endMin) {
        // Called with two-digit months as the hour arguments and days as the minute arguments. The
        // start must be strictly earlier: ("03","03","15","20") is true, an equal day is false,
        // and an earlier end month is false.
        int startHour2 = Integer.parseInt(startHour);
        int endHour2 = Integer.parseInt(endHour);
        int startMin2 = Integer.parseInt(startMin);
        int endMin2 = Integer.parseInt(endMin);
        int hour = endHour2 - startHour2;
        if (hour < 0) {
            return false;
        } else if (hour == 0) {
            int min = endMin2 - startMin2;
            if (min > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The only place the start fields are committed, so they always match the date shown in
     * tv_starttime.
     */
    private void setStartDate(int year, String month, String day) {
        startYear = year;
        startHour = month;
        startMin = day;
        tv_starttime.setText(year + "-" + month + "-" + day);
    }

    /**
     * 显示加载等待框
     */
    private void setDialog() {
        //等待框
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        // A new loading dialog replaces the dialog field on each call, and the handler dismisses
        // whichever one is current.
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        //获取窗体桌面服务
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        // The user may cancel the loading dialog by hand; the request itself continues.
        dialog.setCancelable(true);
        dialog.show();
    }

    private void initDialogView(View dialogContent) {
        // Looks up all seven ids in the given layout; ids not present there come back null. Each
        // dialog uses only the buttons of its own layout, and the fields are overwritten on every
        // call.
        button01 = (Button) dialogContent.findViewById(R.id.button_01);//实物红包
        button02 = (Button) dialogContent.findViewById(R.id.button_02);//现金券
        button03 = (Button) dialogContent.findViewById(R.id.button_03);//取消
        button_1 = (Button) dialogContent.findViewById(R.id.button_1);//有条件
        button_2 = (Button) dialogContent.findViewById(R.id.button_2);//无条件
        button_3 = (Button) dialogContent.findViewById(R.id.button_3);//取消
        edt_lowprice = (EditText) dialogContent.findViewById(R.id.edit_tiaojian);//最低消费金额
    }

    private void setDialog01() {
        // Type sheet: the button listeners point back to onClick, where button_01, button_02 and
        // button_03 are handled.
        view_red = getLayoutInflater().inflate(R.layout.content_layout, null);
        dialog_red = new Dialog(this);
        Window window = dialog_red.getWindow();
        window.setGravity(Gravity.BOTTOM);//从底部弹出
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_red.setContentView(view_red);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog_red.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog_red.getWindow().setAttributes(lp);
        dialog_red.show();
        // Views are looked up after show; the inflated view is the same object either way.
        initDialogView(view_red);
        button01.setOnClickListener(this);
        button02.setOnClickListener(this);
        button03.setOnClickListener(this);
    }

    private void setDialog02() {
        // Sub-choice sheet for conditional or unconditional vouchers, handled by button_1,
        // button_2 and button_3 in onClick.
        viewTiaojian = getLayoutInflater().inflate(R.layout.tiaojian_layout, null);
        dialog_2 = new Dialog(this);
        Window window = dialog_2.getWindow();
        window.setGravity(Gravity.BOTTOM);//从底部弹出
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_2.setContentView(viewTiaojian);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog_2.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog_2.getWindow().setAttributes(lp);
        dialog_2.show();
        initDialogView(viewTiaojian);
        button_1.setOnClickListener(this);
        button_2.setOnClickListener(this);
        button_3.setOnClickListener(this);
    }

    private void setDialog03() {
        // Dialog that asks for the minimum spend of a conditional voucher.
        viewxianjin = getLayoutInflater().inflate(R.layout.xianjin_layout, null);
        dialog_3 = new AlertDialog.Builder(this);
        dialog_3.setView(viewxianjin);   //加载视图
        dialog_3.setTitle("有条件现金券");
        dialog_3.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The threshold is stored only when text was entered; otherwise a toast asks for
                // it.
                if (edt_lowprice.getText().toString().length() > 0) {
                    type = 1;
                    flagBoolean = false;
                    // The field is parsed to a Double; the decimal limits are kept by the watcher
                    // below.
                    conditionMoney = Double.valueOf(edt_lowprice.getText().toString());
                    dialog.dismiss();
                    dialog_2.dismiss();
                    dialog_red.dismiss();
                    textView.setText("现金券");
                    edt_name.setFocusable(true);

                } else {
                    CommonUtils.showToast(getApplicationContext(),"请输入最低消费金额");
                }
            }
        });
        dialog_3.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });
        dialog_3.create().show();
        // Binds edt_lowprice to this dialog's input before the watcher is attached.
        initDialogView(viewxianjin);

        edt_lowprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the threshold a well-formed amount. Calling setText here fires the watcher
                // again, and the second pass finds nothing left to change.
                String temp = edt_lowprice.getText().toString();

                if (temp.toString().contains(".")) {
                    // More than two digits after the point are cut off: "12.345" becomes "12.34"
                    // with the cursor at the end.
                    if (temp.length() - 1 - temp.toString().indexOf(".") > 2) {
                        temp = temp.subSequence(0,
                                temp.toString().indexOf(".") + 3).toString();
                        edt_lowprice.setText(temp);
                        edt_lowprice.setSelection(temp.length());//光标始终定位在输入框的尾部
                    }

                }
                // A lone point becomes "0." with the cursor after it.
                if (temp.toString().trim().substring(0).equals(".")) {
                    temp = "0" + temp;
                    edt_lowprice.setText(temp);
                    edt_lowprice.setSelection(2);
                }

                // A leading zero not followed by a point is reduced to "0", so "05" becomes "0".
                if (temp.toString().startsWith("0")
                        && temp.toString().trim().length() > 1) {
                    if (!temp.toString().substring(1, 2).equals(".")) {
                        edt_lowprice.setText(temp.subSequence(0, 1));
                        edt_lowprice.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Warns once the summary reaches exactly 100 characters.
        if (edt_summary.length() == 100) {
            CommonUtils.showToast(getApplicationContext(),"红包概述最多可以输入100字");
        }
        /*
        *  edt_price 保留到小数点后两位
        * */
        String temp = edt_price.getText().toString();
        // Same two-decimal and leading-zero rules as the threshold field, applied to the value
        // field.
        if (temp.toString().contains(".")) {//包含小数点
            if (temp.length() - 1 - temp.toString().indexOf(".") > 2) {//小数点后开始截取
                temp = temp.subSequence(0,
                        temp.toString().indexOf(".") + 3).toString();//只保留两位小数
                edt_price.setText(temp);
                edt_price.setSelection(temp.length());
            }
        }
        // A lone point in the value field becomes "0.".
        if (temp.toString().trim().substring(0).equals(".")) {//第一个字符为小数点
            temp = "0" + temp;//在前面加一个0
            edt_price.setText(temp);
            edt_price.setSelection(2);
        }

        // Returning here skips the name and amount steps; the setText above fires the watcher
        // again, and that pass runs them.
        if (temp.toString().startsWith("0") && temp.toString().trim().length() > 1) {
            if (!temp.toString().substring(1, 2).equals(".")) {
                edt_price.setText(temp.subSequence(0, 1));
                edt_price.setSelection(1);
                return;
            }
        }
        // The type label decides the name rules: physical packets get an editable name of up to 10
        // characters, vouchers a name of up to 100.
        String strtext = textView.getText().toString();
        if (strtext != null && strtext.equals("实物红包")) {
            linear_yinliu.setVisibility(View.GONE);
            edt_name.setFocusableInTouchMode(true);
            edt_name.setFocusable(true);
            // Replacing the filters does not shorten text that is already in the field.
            InputFilter[] filters = {new InputFilter.LengthFilter(10)};
            edt_name.setFilters(filters);
        } else {
            linear_yinliu.setVisibility(View.VISIBLE);
            String strname = text_shanghu.getText().toString();
            InputFilter[] filters = {new InputFilter.LengthFilter(100)};
            edt_name.setFilters(filters);
            // Vouchers: with a merchant chosen, the name becomes the merchant name and cannot be
            // focused; with no type chosen yet it is cleared.
            if (strtext.equals("")) {
                if (strname != null) {
                    if (strname.length() > 0) {
                        edt_name.setText("");
                    }
                }
            } else {
                if (strname != null) {
                    if (strname.length() > 0) {
                        edt_name.setText(strname);
                        edt_name.setFocusable(false);
                    }

                }

            }
        }

            // Splits the value into valid amount and commission, formatted with two decimals.
            if (edt_price != null) {
                DecimalFormat df2 = new DecimalFormat("0.00"); //保留两位小数位的商户红包价值
                String account = edt_price.getText().toString();
                if (!TextUtils.isEmpty(account)) {
                    Double account2 = Double.valueOf(account);
                    // Example: value 50 and rate 0.8 give 40.00 and 10.00.
                    Double zhekou = account2 * redbagRate;

                    String zhekou2 = df2.format(zhekou);

                    Double en = account2 - zhekou;
                    String en2 = df2.format(en);

                    // Physical packets show the whole value as "50.0" and a commission of "0".
                    if (strtext != null && strtext.equals("实物红包")) {
                        edt_zhekou.setText(account2 + "");
                        edt_en.setText("0");
                    } else {
                        edt_zhekou.setText(zhekou2);
                        edt_en.setText(en2);
                    }

                } else {
                    edt_zhekou.setText("");
                    edt_en.setText("");
                }
            }
        }

    @Override
    public void afterTextChanged(Editable s) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the summary can scroll, the parent is told not to take the drag, and the parent
        // may intercept again once the finger lifts.
        if (v.getId() == R.id.edt_summary && canVerticalScroll(edt_summary)) {

            // 禁止父控件（如 ScrollView）拦截触摸事件
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // 手指抬起事件
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 重新允许父控件拦截触摸事件
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the EditText handle the touch itself as well.
        return false;
    }

    /**
     * 提供处理多行EditText 的滚动监听
     */
    private boolean canVerticalScroll(EditText editText) {
        // Compares the text layout height with the visible height. Example: layout 300, visible
        // 200 gives a difference of 100, and scrollY 0 counts as scrollable because 0 < 99.
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        boolean flag = false;
        if (scrollDifference == 0) {
            flag = false;
        } else {
            // A difference of 0 means all text fits and the parent keeps the touch.
            if ((scrollY > 0) || (scrollY < scrollDifference - 1)) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a chosen merchant opens AgainFirstActivity with the current selection, and its
        // result comes back under code 6 like the first-batch screen's.
        Intent intent = new Intent(this, AgainFirstActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("merchantId", merchantId);
        bundle.putString("FirstPutMerchantId", FirstPutMerchantId);
        bundle.putString("imagePath", imagePath);
        bundle.putString("name", name);
        bundle.putString("PER", PER);
        bundle.putString("ADDRESS", address);
        bundle.putString("distance", distance);
        intent.putExtras(bundle);
        startActivityForResult(intent, 6);
    }

    /**
     * 复核创建红包时的提示框
     */
    private void okMessage() {
        // Asks for confirmation before posting; both buttons close the dialog, and the positive
        // one opens the loading dialog and sends the request.
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateRedpackageActivity.this);
        builder.setTitle("是否已经核实");
        builder.setMessage("请认真核实所填消息");
        builder.setPositiveButton("确认创建", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                setDialog();//调用加载框
                getCreateRedData();//创建实物红包或者现金券
            }
        });
        builder.setNegativeButton("再次确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = builder.create();
                alertDialog.dismiss();
            }


        });

        AlertDialog alertDialog = builder.create();//使按钮生效
        alertDialog.show();
        // getButton returns the buttons only after show, so the colours are set here.
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);//修改按钮颜色
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPositive.setTextColor(Color.BLUE);
        btnNegative.setTextColor(Color.BLUE);


    }


    /**
     * 按下手机的返回键退出事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the leave prompt, and the activity finishes only
        // when the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 确认退出
     */
    private void isExit() {
        // Same confirm pattern as okMessage; the positive button finishes without a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateRedpackageActivity.this);
        builder.setMessage("是否放弃创建？");
        builder.setPositiveButton("放弃创建", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("不，继续创建", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = builder.create();
                alertDialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();//使按钮生效
        alertDialog.show();
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);//修改按钮颜色
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnPositive.setTextColor(Color.BLUE);
        btnNegative.setTextColor(Color.BLUE);
    }


    private void titleView() {
        // Sets the shared title bar text and hides its second title.
        View titleView = findViewById(R.id.title_layout);
        text1 = (TextView) titleView.findViewById(R.id.title_name);
        text2 = (TextView) titleView.findViewById(R.id.title_name2);
        text1.setText("创建新红包");
        text2.setVisibility(View.GONE);
    }

    /**
     * 跳转至相机界面
     */
    private void takePhotos() {
        // The camera writes the full picture to FileUtil.PUBLIC_CACHE, which the crop step then
        // reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// "android.media.action.IMAGE_CAPTURE"
        // 根据文件地址创建文件
        File file = new File(FileUtil.PUBLIC_CACHE);
        // A leftover file is deleted first so the crop never picks up an earlier photo.
        if (file.exists()) {
            file.delete();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            //参数2必须与清单文件中provider的authorities一致
            Uri imageUri = FileProvider.getUriForFile(this, "com.example.fubaagent.fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * 打开相册选取图片
     */
    public void openAlbum() {
        // The picked image's URI returns under REQUEST_CODE_SELECT_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and camera results lead to the crop screen; the crop result is encoded and
        // uploaded; codes 5 and 6 return merchant and first-batch choices.
        switch (requestCode) {
            // 相册
            case REQUEST_CODE_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    Uri originalUri = data.getData();
                    ContentResolver resolver = getContentResolver();

                    boolean isSuccess = true;
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        // Copies the picked content into FileUtil.IMG_CACHE1 in 4 KB chunks so the
                        // crop screen can read a plain file.
                        inputStream = resolver.openInputStream(originalUri);
                        outputStream = new FileOutputStream(FileUtil.IMG_CACHE1);
                        byte[] buffer = new byte[4 * 1024];
                        int len;
                        while ((len = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        isSuccess = false;
                    } finally {
                        // Both streams are closed whether or not the copy failed.
                        IOUtil.closeQuietly(inputStream);
                        IOUtil.closeQuietly(outputStream);
                    }
                    if (isSuccess) {
                        // Crops from the copy into FileUtil.IMG_CACHE2, using the area computed by
                        // getCropAreaStr.
                        startActivityForResult(ImageCropActivity.createIntent(this, FileUtil.IMG_CACHE1,
                                FileUtil.IMG_CACHE2, getCropAreaStr(), cropCircle), REQUEST_CODE_CROP);

                    } else {
                        Toast.makeText(this, "无法打开图片文件，您的sd卡是否已满？", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // 拍照
            case REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The camera path crops straight from the file the camera wrote.
                    startActivityForResult(ImageCropActivity.createIntent(this, FileUtil.PUBLIC_CACHE, FileUtil.IMG_CACHE2, getCropAreaStr(), cropCircle), REQUEST_CODE_CROP);
                } else {
                    Toast.makeText(this, "无法打开图片文件，您的sd卡是否已满？", Toast.LENGTH_SHORT).show();
                }
                break;
            // 裁剪
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    // The cropped file is decoded and kept in bit so it can be shown once the
                    // upload succeeds.
                    bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on it.
                    bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // Base64.DEFAULT inserts line breaks into the encoded text.
                    byte[] buffer = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                    photo = new String(buffer);
                    // Without a network the picture is not sent, and smallImgUrl keeps its earlier
                    // value.
                    if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                        setDialog();
                        updateImg();
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                    }
                }
                break;
            case 5://选择该红包所属商户
                // -1 is RESULT_OK. A different merchant id clears every first-batch list and hides
                // the strip, while the same merchant keeps the choice and shows the strip again.
                if (resultCode == -1) {
                    if (merchantId != data.getIntExtra("merchantId", 0)) {
                        merchantId = data.getIntExtra("merchantId", 0);
                        String merchantName = data.getStringExtra("merchantName");
                        text_shanghu.setText(merchantName);
                        FirstPutMerchantId = "";
                        imagePath = "";
                        name = "";
                        PER = "";
                        address = "";
                        distance = "";
                        hori_list.setVisibility(View.GONE);
                    } else {
                        hori_list.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case 6://接收在该界面上选择第一批评价后传递过来的数据
                if (resultCode == -1) {
                    // Stores the first-batch lists returned by FirsteMerchantActivity or
                    // AgainFirstActivity.
                    FirstPutMerchantId = data.getStringExtra("FirstPutMerchantId");
                    imagePath = data.getStringExtra("imagePath");
                    name = data.getStringExtra("name");
                    PER = data.getStringExtra("PER");//商户名
                    address = data.getStringExtra("ADDRESS");//商户地址
                    distance = data.getStringExtra("distance");//商户距离
                    // A non-empty name list is split into names and pictures, so "A,B" with
                    // "p1,p2" gives two items in the strip.
                    if (!name.equals("")) {
                        String[] simpleName = name.split(",");
                        // This local photo shadows the Base64 field of the same name, which stays
                        // unchanged.
                        String[] photo = imagePath.split(",");
                        if (simpleName.length > 0) {
                            hori_list.setVisibility(View.VISIBLE);
                        } else {
                            hori_list.setVisibility(View.GONE);
                        }
                        MyAdapter adapter = new MyAdapter(simpleName, photo, getApplicationContext());
                        hori_list.setAdapter(adapter);
                        hori_list.setOnItemClickListener(this);
                    } else {
                        // An empty choice gives an empty adapter and a hidden strip.
                        String[] simpleName = {};
                        String[] photo = {};
                        if (simpleName.length > 0) {
                            hori_list.setVisibility(View.VISIBLE);
                        } else {
                            hori_list.setVisibility(View.GONE);
                        }
                        MyAdapter adapter = new MyAdapter(simpleName, photo, getApplicationContext());
                        hori_list.setAdapter(adapter);
                        hori_list.setOnItemClickListener(this);
                    }
                }

                break;
        }
    }

    @NonNull
    private String getCropAreaStr() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Asks for a square crop as wide as the screen minus 5 pixels per side, shifted 30 pixels
        // up for the header. Example: on a 1080×1920 screen it returns "5, 395, 1075, 1495".
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //裁切区域宽度
        int cropWidth = screenWidth - 10;//左右边框 边距共10
        //裁切区域的左上角y轴
        int Y = (screenHeight - cropWidth - 60) / 2;// header
        //裁切区域的右下角y轴
        int height = (screenHeight + cropWidth) / 2;
        //裁切区域的右下角x轴
        return "5, " + Y + ", " + (screenWidth - 5) + ", " + height;
    }

    /**
     * 申请获取该区域的红包佣金比例
     */
    private void discount(int aid) {
        // Requests the region's rate and minimum value; handler case 3 receives the reply.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agRegionId", aid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.ADDDIS, jsonObject, handler, 3);

    }

    //申请列表
    private void chooseMerchantNum(int merchantId) {
        // Requests the count for the merchant; handler case 4 receives it and opens the
        // first-batch screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId", merchantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.FIRSRNUM, jsonObject, handler, 4);
    }

    /**
     * 网络请求的回调
     */
    Handler handler = new Handler() {
        // Created on the main thread, so every reply is handled on the UI thread. msg.what picks
        // the request: 1 create, 2 upload, 3 rate, 4 first-batch count, -1 failure.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int tag = msg.what;
            switch (tag) {
                case 1:
                    //创建红包结果
                    String info = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        int count = jsonObject.getInt("result");
                        String msg1 = jsonObject.getString("message");
                        // Result 1 finishes with RESULT_OK; in every case the server message is
                        // shown and the loading dialog closed.
                        if (count == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        CommonUtils.showToast(getApplicationContext(), msg1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    //上传图片
                    String info2 = (String) msg.obj;
                    //判断
                    try {
                        JSONObject result = new JSONObject(info2);
                        String msg2 = result.getString("message");
                        // getJSONObject throws when "data" is missing, so a reply without it ends
                        // in the catch with the generic upload-failed toast.
                        JSONObject jsonObject = result.getJSONObject("data");
                        int m = result.getInt("result");
                        if (m == 1) {
                            //上传图片成功
                            if (jsonObject != null) {
                                // The picture is shown only after the server returns both URLs,
                                // which also satisfies the first submit check.
                                smallImgUrl = jsonObject.getString("smallImgPath");
                                imgUrl = jsonObject.getString("imgPath");
                                if (bit != null) {
                                    ima.setImageBitmap(bit);
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        CommonUtils.showToast(getApplicationContext(), msg2);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试.");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case 3:
                    //获取佣金比例
                    String info3 = (String) msg.obj;
                    //判断
                    DecimalFormat df2 = new DecimalFormat("0.00"); //保留两位小数位的商户红包价值
                    try {
                        // Only a result of 1 updates the rate and minimum; otherwise 0.8 and 0
                        // stay in effect.
                        JSONObject result3 = new JSONObject(info3);
                        int m = result3.getInt("result");
                        JSONObject jsonObject = result3.getJSONObject("data");

                        if (m == 1) {
                            redbagRate = jsonObject.getDouble("redbagRate");// 佣金比列
                            redbagMoney = jsonObject.getDouble("redbagMoney");//返回设定的红包价值的范围
                            // Prefilled values were set before the watchers existed, so their
                            // amount split is computed here from Account. New forms get theirs on
                            // the next text change.
                            if (tags.equals("0")) {

                                if (!TextUtils.isEmpty(Account)) {
                                    Double account2 = Double.valueOf(Account);
                                    Double zhekou = account2 * redbagRate;

                                    String zhekou2 = df2.format(zhekou);

                                    Double en = account2 - zhekou;
                                    String en2 = df2.format(en);

                                    String strtext = textView.getText().toString();
                                    if (strtext != null && strtext.equals("实物红包")) {
                                        edt_zhekou.setText(account2 + "");
                                        edt_en.setText("0");
                                    } else {
                                        edt_zhekou.setText(zhekou2);
                                        edt_en.setText(en2);
                                    }

                                } else {
                                    edt_zhekou.setText("");
                                    edt_en.setText("");
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }
                    break;
                case 4:
                    String format = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(format);
                        // Result 1 carries the count in "data" and opens FirsteMerchantActivity
                        // with the current selection under code 6.
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            num = jsonObject.getInt("data");
                            Intent intent = new Intent(CreateRedpackageActivity.this, FirsteMerchantActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("merchantId", merchantId);
                            bundle.putInt("num", num);
                            bundle.putInt("lenght", lenght);
                            bundle.putString("FirstPutMerchantId", FirstPutMerchantId);
                            bundle.putString("imagePath", imagePath);
                            bundle.putString("name", name);
                            bundle.putString("PER", PER);//商户名
                            bundle.putString("ADDRESS", address);//商户地址
                            bundle.putString("distance", distance);//商户距离
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 6);
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
                    }
                    break;
                case -1:
                    // A failed request shows the busy toast and closes any loading dialog.
                    CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;
            }
        }
    };

}
