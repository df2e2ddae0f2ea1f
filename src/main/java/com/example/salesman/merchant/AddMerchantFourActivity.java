/*
 * Collects the photos and shop details for one merchant record and sends them to the server in two
 * kinds of request. Each photo chosen through the bottom picker dialog is re-encoded as base64 PNG
 * and posted by updateImg. The handler then stores the reply's small and full paths in a two-entry
 * list for that photo kind and shows the bitmap held in bit. The shared field photoType is set
 * when a slot is tapped and read again when the reply arrives, so it decides the picker path, the
 * upload type code and which list receives the reply. Commit checks that the required lists are
 * filled, then addFour posts every stored path with the hours, parking flag, phone and amount, and
 * a successful reply finishes the activity with result -1.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLinearLayout;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.SquareImageView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.weyye.hipermission.HiPermission;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商户第四步
 */

public class AddMerchantFourActivity extends TakePhotoActivity implements OnClickListener {
    /**
     * Each SquareImageView here shows the bitmap of its last successful upload; it is set only by
     * the handler, after the server returns the paths.
     */
    private SquareImageView reverse;//身份证反面照
    private SquareImageView positive;//身份证正面照
    private SquareImageView business;//营业执照
    private SquareImageView iv_shouquan;//授权书
    private SquareImageView iv_qianyue;//签约照
    /**
     * Each per-kind list below stays null until its first upload succeeds. The handler then
     * replaces it with a new list of exactly two entries: the reply's smallImgPath at index 0 and
     * imgPath at index 1. For that reason, callers test the size and read index 1 for the full
     * picture.
     */
    private ArrayList<String> businessList;//营业执照
    private ArrayList<String> positiveList;//身份证正面照
    private ArrayList<String> reverseList;//身份证反面照
    private ArrayList<String> shouquanList;//授权书
    private ArrayList<String> qianyueList;//签约照
    /**
     * The five environment lists fill in slot order, because a new upload takes the first slot
     * whose flag still holds its own name. deleteImage packs the survivors toward slot 01. So a
     * non-empty environmentList03 means at least three environment photos are stored.
     */
    private ArrayList<String> environmentList01;//环境照01
    private ArrayList<String> environmentList02;//环境照02
    private ArrayList<String> environmentList03;//环境照03
    private ArrayList<String> environmentList04;//环境照04
    private ArrayList<String> environmentList05;//环境照05
    private ArrayList<String> shopList;//商店照
    private PercentLinearLayout l_optional1;//点击显示选填部分的层
    /**
     * A frame becomes visible when its slot receives an upload and is hidden when the slot
     * empties. deleteImage and getPosition read that visibility to work out which slots are shown.
     */
    private PercentFrameLayout img_frag01,img_frag02,img_frag03,img_frag04,img_frag05;//多张照片控件
    private LinearLayout ll_popup,look;//popupwindows拍照控件
    private PopupWindow pop;//pop控件对象
    /**
     * Starts empty and is refilled with the five environment frames just before each environment
     * upload. getPosition prunes hidden frames from it and pads with image_shop, so once filled it
     * keeps five entries.
     */
    private List<View> views;//要显示或隐藏的控件集合
    private TextView text1, text2;//顶部标题
    private CheckBox check;    //停车位复选
    private TextView tv_startTime, tv_endTime;    //开始,结束时间
    private EditText edit_phone, et_price;    //店家电话,每消费金额
    private TakePhoto takePhoto;
    private PercentLinearLayout linear_shop;    //商铺照linearlayout
    private ImageView image_shop,delete_image01, delete_image02, delete_image03, delete_image04, delete_image05;//商铺照片控件,照片删除控件
    private ArrayList<String> images;//多张图片集合
    /**
     * Rebuilt by imageList from the full paths of the filled environment slots. It serves both as
     * the count that caps environment photos at five and as the URL list handed to the viewer.
     */
    private ArrayList<String> imagePaths;//多张图片以字符串集合
    private String phone, price, end_time, start_time;//店家电话,每消费金额,结束时间,开始时间
    /**
     * Sent as carPlace: 1 when the parking box is checked, 0 otherwise. It starts at 1 and changes
     * only when the box's checked state changes.
     */
    private int checkflag;//选框标识
    /**
     * Read from the starting intent's "four" bundle and sent back unchanged with the final submit.
     */
    private int cpId, storeId;
    private SquareImageView image_environment1, image_environment2, image_environment3, image_environment4,image_environment5;//环境照1
    private SquareImageView image_AddEnvironment;//添加环境照
    private String tag;
    private Dialog dialog;    //dialog加载框
    private View parentView;
    /**
     * The most recently decoded picture. The upload-reply handler shows this bitmap in the slot
     * named by photoType and records nothing at all while it is null.
     */
    private Bitmap bit;
    /**
     * Counts taps on the optional section header. An even count shows the section and an odd count
     * hides it, so the first tap opens it.
     */
    private int optionalToggle;    //optional_toggle开关标识
    /**
     * Relative slot indexes from getPosition: position feeds the photo viewer and position2 feeds
     * deleteImage.
     */
    private int position,position2;//多张图片控件显示点位置
    /**
     * Request codes kept distinct so that onActivityResult can tell the album pick (1), the camera
     * capture (2) and the crop (3) apart.
     */
    private final int REQUEST_CODE_SELECT_IMAGE = 1;
    private final int REQUEST_CODE_TAKE_PICTURE = 2;
    private final int REQUEST_CODE_CROP = 3;    // 截取
    /**
     * Passed to ImageCropActivity with every crop request; nothing in this class sets it to true.
     */
    private boolean cropCircle = false;
    /**
     * Which slot the picker is serving: 1 business licence, 2 ID front, 3 ID back, 4 authorisation
     * letter, 5 shop front, 6 environment, 7 signing photo. The numbering follows the click
     * handler's comments.
     */
    private int photoType;
    /**
     * Base64 text of the last cropped picture, posted with updateImg.
     */
    private String photo;
    private String startHour="0";
    private String endHour="23";
    private String startMin="0";
    private String endMin="59";
    private Double prices;    //每消费金额
    private TextView tv_text;
    /**
     * A slot is free while its flag equals its own name and taken once the flag is the empty
     * string. The handler fills the first free slot, and deleteImage recomputes all five flags
     * from the number of photos left.
     */
    private String environment1 = "environment1", environment2 = "environment2", environment3 = "environment3", environment4 = "environment4",environment5="environment5";
    /**
     * Set by takeCancel and takeFail. onActivityResult reads it for request codes 1003 and 1008 to
     * skip the loading dialog, then clears it.
     */
    private boolean cancel = false;

    /**
     * The order matters. initBar must inflate parentView before setContentView uses it, and
     * initView must find the views before setView, initData and setListener touch them. init must
     * run before any photo tap, because it creates dialog_phone and look.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBar();
        setContentView(parentView);
        initView();    //初始化布局
        setView();
        titleView();    //头部布局
        initData();
        init();
        setListener();    //点击事件监听
    }

    /**
     * 4.4系统以上沉浸式
     */
    private void initBar() {
        // The layout is inflated into parentView first so that onCreate can pass the same view to
        // setContentView.
        parentView = getLayoutInflater().inflate(R.layout.activity_add_merchant_four, null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From Lollipop the content is laid out under a transparent status bar; on KitKat the
        // translucent-status flag is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

    }

    /**
     * 设置商铺照布局宽高
     */
    private void setView() {
        // getWidth gives the screen width in pixels. Passing it as both width and height makes the
        // shop photo area a square as wide as the screen, for example 1080 x 1080.
        int width=this.getWindowManager().getDefaultDisplay().getWidth();
        PercentLinearLayout.LayoutParams params = new PercentLinearLayout.LayoutParams(width,width);
        linear_shop.setLayoutParams(params);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The TakePhoto instance comes from the TakePhotoActivity base class; it is configured
        // again right before each licence or ID pick.
        takePhoto = getTakePhoto();
        checkflag = 1;
        Intent intent = getIntent();
        // The starting intent must carry a Bundle under "four". If an int key is absent, getInt
        // returns 0, so cpId or storeId would then be sent as 0.
        Bundle bundle = intent.getBundleExtra("four");
        cpId = bundle.getInt("cpId");
        storeId = bundle.getInt("storeId");
        tag = bundle.getString("tag");
        // views gets the five frames only when an environment upload begins, so until then
        // getPosition finds nothing and returns 0.
        images = new ArrayList<>();
        imagePaths = new ArrayList<>();
        views=new ArrayList<>();
        // No environment photo exists yet, so all five frames start hidden until their slots are
        // filled.
        img_frag01.setVisibility(View.GONE);//隐藏
        img_frag02.setVisibility(View.GONE);//隐藏
        img_frag03.setVisibility(View.GONE);//隐藏
        img_frag04.setVisibility(View.GONE);//隐藏
        img_frag05.setVisibility(View.GONE);//隐藏
    }

    /**
     * 点击事件监听
     */
    private void setListener() {
        // The listener reads the box itself rather than the isChecked argument; either way,
        // checkflag follows the box whenever its state changes.
        check.setOnCheckedChangeListener(new OnCheckedChangeListener() {    //停车位置复选监听
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (check.isChecked()) {
                    checkflag = 1;
                } else {
                    checkflag = 0;
                }
            }
        });
        // Every photo slot and thumbnail is routed to this activity's onClick, which switches on
        // the view id.
        positive.setOnClickListener(this);    //身份证正面
        reverse.setOnClickListener(this);    //身份证背面
        business.setOnClickListener(this);    //营业执照
        iv_shouquan.setOnClickListener(this);    //授权书
        iv_qianyue.setOnClickListener(this);    //签约照
        image_shop.setOnClickListener(this);    //商铺照
        image_AddEnvironment.setOnClickListener(this);//添加环境照
        image_environment1.setOnClickListener(this);
        image_environment2.setOnClickListener(this);
        image_environment3.setOnClickListener(this);
        image_environment4.setOnClickListener(this);
        image_environment5.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Looks up views in the content set by setContentView, so this must run after it.
        reverse = (SquareImageView) findViewById(R.id.reverse);                //身份证反面照
        positive = (SquareImageView) findViewById(R.id.positive);            //身份证正面照
        business = (SquareImageView) findViewById(R.id.business);            //营业执照
        iv_shouquan = (SquareImageView) findViewById(R.id.iv_shouquan);        //授权书
        iv_qianyue = (SquareImageView) findViewById(R.id.iv_qianyue);        //签约照
        l_optional1 = (PercentLinearLayout) findViewById(R.id.l_optional1);    //选填部分
        linear_shop = (PercentLinearLayout) findViewById(R.id.linear_shop);    //商铺照linearlayout
        tv_startTime = (TextView) findViewById(R.id.tv_starttime);    //开始时间
        tv_endTime = (TextView) findViewById(R.id.tv_endtime);        //结束时间
        check = (CheckBox) findViewById(R.id.check);                //停车复选
        image_shop = (ImageView) findViewById(R.id.image_shop);            //商铺照
        edit_phone = (EditText) findViewById(R.id.edit_phone);        //店家电话
        et_price = (EditText) findViewById(R.id.et_price);            //每消费金额
        image_environment1 = (SquareImageView) findViewById(R.id.image_environment1);//环境照1
        image_environment2 = (SquareImageView) findViewById(R.id.image_environment2);//环境照2
        image_environment3 = (SquareImageView) findViewById(R.id.image_environment3);//环境照3
        image_environment4 = (SquareImageView) findViewById(R.id.image_environment4);//环境照4
        image_environment5 = (SquareImageView) findViewById(R.id.image_environment5);//环境照5
        image_AddEnvironment = (SquareImageView) findViewById(R.id.image_AddEnvironment);        //添加环境照
        delete_image01 = (ImageView) findViewById(R.id.delete_image01);
        delete_image02 = (ImageView) findViewById(R.id.delete_image02);
        delete_image03 = (ImageView) findViewById(R.id.delete_image03);
        delete_image04 = (ImageView) findViewById(R.id.delete_image04);
        delete_image05 = (ImageView) findViewById(R.id.delete_image05);
        img_frag01 = (PercentFrameLayout) findViewById(R.id.img_frag01);
        img_frag02 = (PercentFrameLayout) findViewById(R.id.img_frag02);
        img_frag03 = (PercentFrameLayout) findViewById(R.id.img_frag03);
        img_frag04 = (PercentFrameLayout) findViewById(R.id.img_frag04);
        img_frag05 = (PercentFrameLayout) findViewById(R.id.img_frag05);
        tv_text = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:    //返回
                isExit();
                break;
            case R.id.l_optional:    //选填部分
                // Example: on the first tap the count is 0, so the section is shown and the count
                // becomes 1; on the second tap the count is 1, so the section is hidden and the
                // count becomes 2.
                if (optionalToggle % 2 == 0) {
                    l_optional1.setVisibility(View.VISIBLE);
                } else if (optionalToggle % 2 == 1) {
                    l_optional1.setVisibility(View.GONE);
                }
                optionalToggle++;    //取反
                break;
            // The form is read only at commit time. If a required photo is missing, a toast names
            // the first gap in the order checked below, and nothing is sent.
            case R.id.btn_commit:    //提交
                start_time = tv_startTime.getText().toString();
                end_time = tv_endTime.getText().toString();
                phone = edit_phone.getText().toString();
                price = et_price.getText().toString();
                // An empty or unreadable amount sets prices to null.
                // JSONObject.put with a null value removes the key, so perCapita is then left out
                // of the request.
                prices = null;
                if (!"".equals(price)) {
                    try {
                        // Example: "35" parses to 35.0 and is sent as perCapita.
                        prices = Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Checked in this order: licence, ID front, ID back, shop front, signing photo,
                // then environment slot 03. The authorisation letter is not required. Slot 03
                // being filled stands for three environment photos, because slots fill and pack
                // from 01.
                if (businessList == null || businessList.size() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请上传营业执照");
                } else if (positiveList == null || positiveList.size() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请上传身份证正面照");
                } else if (reverseList == null || reverseList.size() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请上传身份证反面照");
                } else if (shopList == null || shopList.size() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请上传商铺店面照");
                }  else if (qianyueList == null|| qianyueList.size() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请上传签约照");
                }else if (environmentList03 == null|| environmentList03.size() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请至少上传3照环境图");
                }  else {
                    // The loading dialog is opened before the request so that the handler's submit
                    // branch has a dialog to dismiss.
                    setDialog();
                    addFour();
                }
                break;
            case R.id.image_shop://商铺照
                // Hides the soft keyboard before the bottom picker opens.
                hintKbTwo();
                photoType = 5;
                // The look button is offered for single-photo slots so that an uploaded picture
                // can be opened full size from the picker.
                look.setVisibility(View.VISIBLE);
                dialog_phone.show();
                break;
            case R.id.image_AddEnvironment://添加环境照
                // imageList runs first so the count reflects the current slots. Example: with five
                // slots filled, imagePaths has 5 entries, so the toast is shown instead of the
                // picker.
                imageList();
                if(imagePaths.size()<5){
                    photoType = 6;
                    // Environment thumbnails open the viewer themselves through the
                    // image_environment cases, so look is hidden for them.
                    look.setVisibility(View.GONE);
                    dialog_phone.show();
                }else {
                    CommonUtils.showToast(this,"最多可以添加5张环境图");
                }
                break;
            case R.id.business://营业执照
                photoType = 1;
                look.setVisibility(View.VISIBLE);
                dialog_phone.show();
                break;
            case R.id.positive://身份证正面
                photoType = 2;
                look.setVisibility(View.VISIBLE);
                dialog_phone.show();
                break;
            case R.id.reverse://身份证反面
                photoType = 3;
                look.setVisibility(View.VISIBLE);
                dialog_phone.show();
                break;
            case R.id.iv_shouquan://授权书
                hintKbTwo();
                photoType = 4;
                look.setVisibility(View.VISIBLE);
                dialog_phone.show();
                break;
            case R.id.iv_qianyue://签约照
                photoType = 7;
                look.setVisibility(View.VISIBLE);
                dialog_phone.show();
                break;
            //开始时间
            case R.id.add_merchant_stime:
            // The picker opens at the current time. The final false selects the 12-hour picker
            // style, but hourOfDay still arrives in the range 0–23.
            case R.id.tv_starttime:
                Calendar startCalender = Calendar.getInstance();
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startHour = String.valueOf(hourOfDay);
                        startMin = String.valueOf(minute);
                        // Single digits get a leading zero. Example: hour 9 and minute 5 become
                        // "09:05", and this label text is what addFour sends.
                        if (startHour.length() == 1) {
                            startHour = "0" + startHour;
                        }
                        if (startMin.length() == 1) {
                            startMin = "0" + startMin;
                        }
                        tv_startTime.setText(startHour + ":" + startMin);
                    }
                }
                        , startCalender.get(Calendar.HOUR_OF_DAY), startCalender.get(Calendar.MINUTE)
                        , false)
                        .show();
                break;
            //结束时间
            case R.id.add_merchant_etime:
            case R.id.tv_endtime:
                Calendar endCalender = Calendar.getInstance();
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Padded in the same way as the start time. Example: 21 and 30 give
                        // "21:30".
                        endHour = String.valueOf(hourOfDay);
                        endMin = String.valueOf(minute);
                        if (endHour.length() == 1) {
                            endHour = "0" + endHour;
                        }
                        if (endMin.length() == 1) {
                            endMin = "0" + endMin;
                        }
                        tv_endTime.setText(endHour + ":" + endMin);
                    }
                }, endCalender.get(Calendar.HOUR_OF_DAY), endCalender.get(Calendar.MINUTE), false).show();
                break;
            case R.id.image_environment1://环境照1
                // getPosition counts only the shown frames, as imageList counts only the filled
                // slots, so the index matches the photo's place in imagePaths. Example: with three
                // slots filled, tapping the third opens imagePaths[2].
                position = getPosition(img_frag01);
                imageList();
                statPhotoViewActivity(position,imagePaths);
                break;
            case R.id.image_environment2://环境照2
                position = getPosition(img_frag02);
                imageList();
                statPhotoViewActivity(position,imagePaths);
                break;

            case R.id.image_environment3://环境照3
                position = getPosition(img_frag03);
                imageList();
                statPhotoViewActivity(position,imagePaths);
                break;
            case R.id.image_environment4://环境照4
                position = getPosition(img_frag04);
                imageList();
                statPhotoViewActivity(position,imagePaths);
                break;
            case R.id.image_environment5://环境照5
                position = getPosition(img_frag05);
                imageList();
                statPhotoViewActivity(position,imagePaths);
                break;
            case R.id.delete_image01://环境照删除按钮1
                // position2 is taken while the frame is still visible, so the frame counts among
                // the shown ones; deleteImage hides it afterwards.
                position2 = getPosition(img_frag01);
                deleteImage(position2,environmentList01, img_frag01);
                break;
            case R.id.delete_image02:
                position2 = getPosition(img_frag02);
                deleteImage(position2,environmentList02, img_frag02);
                break;
            case R.id.delete_image03:
                position2 = getPosition(img_frag03);
                deleteImage(position2,environmentList03, img_frag03);
                break;
            case R.id.delete_image04:
                position2 = getPosition(img_frag04);
                deleteImage(position2,environmentList04, img_frag04);
                break;
            case R.id.delete_image05:
                position2 = getPosition(img_frag05);
                deleteImage(position2,environmentList05, img_frag05);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to the exit confirmation instead of closing the screen
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出确认
     */

    private void isExit() {
        // Leaving through this dialog returns result 2 to the caller, which differs from the -1
        // sent after a successful submit.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出之后您的商铺信息将不会完整，是否退出");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(2);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog buttons exist only once the dialog has been shown, so the colours are set
        // after show().
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    //popwindows控件
    private Dialog dialog_phone;

    /**
     * Builds the bottom picker once, and every photo slot reuses it. photoType is set just before
     * show(), and it tells the picker's buttons which path to take.
     */
    private void init() {
        // 选择弹窗
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        dialog_phone = new Dialog(this);
        Window dialogWindow = dialog_phone.getWindow();
        // The dialog sits at the bottom with the custom animation, and its width is stretched to
        // the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Dialog_style);
        dialog_phone.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog_phone.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialog_phone.getWindow().setAttributes(p);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        Button button_one = (Button) view.findViewById(R.id.item_look_image);
        look = (LinearLayout) view.findViewById(R.id.look_layout);
        // Opens the full-size path (index 1) of the current kind in the viewer as a one-item list.
        // For photoType 6 no branch matches, so the tap only closes the picker.
        button_one.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> smallList = new ArrayList<String>();
                if (photoType == 1) {//营业执照
                    if (businessList != null && businessList.size() > 0){
                        smallList.add(businessList.get(1));
                        statPhotoViewActivity(0,smallList);
                    }else {
                        CommonUtils.showToast(getApplicationContext(),"暂未上传图片,不能查看大图");
                    }
                } else if (photoType == 2) {
                    if (positiveList != null && positiveList.size() > 0){
                        smallList.add(positiveList.get(1));
                        statPhotoViewActivity(0,smallList);
                    }else {
                        CommonUtils.showToast(getApplicationContext(),"暂未上传图片,不能查看大图");
                    }
                } else if (photoType == 3) {//身份证反照
                    if (reverseList != null && reverseList.size() > 0){
                        smallList.add(reverseList.get(1));
                        statPhotoViewActivity(0,smallList);
                    }else {
                        CommonUtils.showToast(getApplicationContext(),"暂未上传图片,不能查看大图");
                    }
                } else if (photoType == 4) {//授权照
                    if (shouquanList != null && shouquanList.size() > 0){
                        smallList.add(shouquanList.get(1));
                        statPhotoViewActivity(0,smallList);
                    }else {
                        CommonUtils.showToast(getApplicationContext(),"暂未上传图片,不能查看大图");
                    }
                } else if (photoType == 5) {//商店照
                    if (shopList != null && shopList.size() > 0){
                        smallList.add(shopList.get(1));
                        statPhotoViewActivity(0,smallList);
                    }else {
                        CommonUtils.showToast(getApplicationContext(),"暂未上传图片,不能查看大图");
                    }
                } else if (photoType == 7) {//签约照
                    if (qianyueList != null && qianyueList.size() > 0){
                        smallList.add(qianyueList.get(1));
                        statPhotoViewActivity(0,smallList);
                    }else {
                        CommonUtils.showToast(getApplicationContext(),"暂未上传图片,不能查看大图");
                    }
                }
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // A tap on the outer layout closes the picker without choosing anything.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();

            }
        });

        // 打开照相界面
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without camera permission only a toast appears, and the picker stays open.
                if (HiPermission.checkPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                    //相机控件
                    if(photoType==1||photoType==2||photoType==3){
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                        Uri imageUri = Uri.fromFile(file);
                        configCompress(takePhoto);
                        configTakePhotoOption(takePhoto);
                        takePhoto.onPickFromCapture(imageUri);
                    }else {
                        takePhotos();
                    }

                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
                }

            }
        });

        // 打开图片界面
        bt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The album path requires write-storage permission; when it is not granted, only a
                // toast appears and the picker stays open.
                if (HiPermission.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //相册控件
                    if(photoType==1||photoType==2||photoType==3){
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                        Uri.fromFile(file);
                        configCompress(takePhoto);
                        configTakePhotoOption(takePhoto);
                        takePhoto.onPickFromGallery();
                    }else {
                        openAlbum();
                    }
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相册权限被关闭，请在手机设置的权限管理中开启！");
                }

            }
        });

        // 取消按钮
        bt3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }

    /**
     * 调用摄像头
     */
    private void takePhotos() {
        // Captures to FileUtil.PUBLIC_CACHE for the crop screen, first removing any earlier file
        // at that path.
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        //拍照输出文件
        File file = new File(FileUtil.PUBLIC_CACHE);
        if (file.exists()) {
            file.delete();
        }
        //兼容7.0
        if (Build.VERSION.SDK_INT >= 24) {
            //参数一，上下文，第二个对应apk的包名，第三个参数是这个文件的实际路径
            Uri imageUri = FileProvider.getUriForFile(this, "com.example.fubaagent.fileprovider", file);
            //大图输出的路径
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
        } else {
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
        }
        // The result returns as REQUEST_CODE_TAKE_PICTURE, and onActivityResult then sends the
        // captured file to the crop screen.
        startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
    }
    /**
     * 将地址放入集合
     */
    private void imageList() {
        // Takes only index 1, the full path, of each slot holding both entries, in slot order.
        // Example: slots 01 and 02 filled give a two-item list.
        imagePaths = new ArrayList<>();//初始化集合
        if(environmentList01!=null&&environmentList01.size()>1){
            imagePaths.add(environmentList01.get(1));
        }
        if(environmentList02!=null&&environmentList02.size()>1){
            imagePaths.add(environmentList02.get(1));
        }
        if(environmentList03!=null&&environmentList03.size()>1){
            imagePaths.add(environmentList03.get(1));
        }
        if(environmentList04!=null&&environmentList04.size()>1){
            imagePaths.add(environmentList04.get(1));
        }
        if(environmentList05!=null&&environmentList05.size()>1){
            imagePaths.add(environmentList05.get(1));
        }
    }
    /**
     * 查看大图
     */
    private void statPhotoViewActivity(int position,ArrayList<String> imagePath) {
        // The viewer receives the start index as currentPosition and the paths as url; the empty
        // Bundle adds no extras.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("url", imagePath);
        startActivity(intent);
    }
    /**
     * 删除多张图片
     */
    private void deleteImage(int delete_position,List<String> paths, View view) {
        if(delete_position==0){
            environment1 = "environment1";
        }else if(delete_position==1){
            environment2 = "environment2";
        }else if(delete_position==2){
            environment3 = "environment3";
        }else if(delete_position==3){
            environment4 = "environment4";
        }else if(delete_position==4){
            environment5 = "environment5";
        }
        if (images != null  && delete_position < images.size()){
            images.remove(delete_position);
        }
        // The frame is hidden here, before the thumbnails are gathered below, so the deleted
        // picture does not end up in kept.
        view.setVisibility(View.GONE);
        // Collects the filled slots in order, drops the one at delete_position, then copies the
        // rest into five fresh lists packed toward slot 01. Example: with slots 01–03 filled and
        // the second deleted, pathList becomes [old01, old03]. That gives environmentList01 =
        // old01 and environmentList02 = old03, and 03–05 are left empty.
        ArrayList<List<String>> pathList = new ArrayList<List<String>>();
        if(environmentList01!=null&&environmentList01.size()>0){
            pathList.add(environmentList01);
        }
        if(environmentList02!=null&&environmentList02.size()>0){
            pathList.add(environmentList02);
        }
        if(environmentList03!=null&&environmentList03.size()>0){
            pathList.add(environmentList03);
        }
        if(environmentList04!=null&&environmentList04.size()>0){
            pathList.add(environmentList04);
        }
        if(environmentList05!=null&&environmentList05.size()>0){
            pathList.add(environmentList05);
        }
        // The removal applies only when the index is in range, so an index past the filled slots
        // removes nothing.
        if(pathList.size()>delete_position){
            pathList.remove(delete_position);
        }
        ArrayList<List<String>> pathLists = new ArrayList<List<String>>();
        // Fresh lists replace the fields, but pathList still holds the old list objects, so their
        // entries survive for the copy loop.
        environmentList01 = new ArrayList<>();
        environmentList02 = new ArrayList<>();
        environmentList03 = new ArrayList<>();
        environmentList04 = new ArrayList<>();
        environmentList05 = new ArrayList<>();
        pathLists.add(environmentList01);
        pathLists.add(environmentList02);
        pathLists.add(environmentList03);
        pathLists.add(environmentList04);
        pathLists.add(environmentList05);
        for (int i = 0; i < pathList.size(); i++) {
            List<String> arrPath = new ArrayList<>();
            arrPath = pathList.get(i);
            for (int j = 0; j < arrPath.size(); j++) {
                pathLists.get(i).add(arrPath.get(j));
            }
        }
        // Move the thumbnails the same way, then show and mark as taken exactly the slots that
        // now hold a photo.
        SquareImageView[] thumbs = {image_environment1, image_environment2, image_environment3, image_environment4, image_environment5};
        PercentFrameLayout[] frames = {img_frag01, img_frag02, img_frag03, img_frag04, img_frag05};
        List<Bitmap> kept = new ArrayList<>();
        // Gathers the bitmaps of frames still visible, in slot order. When frame visibility
        // matched the filled slots, this lines up one for one with pathList.
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].getVisibility() == View.VISIBLE) {
                kept.add(((BitmapDrawable) thumbs[i].getDrawable()).getBitmap());
            }
        }
        // Slot i shows kept[i] only when both lists reach i. Example: two survivors fill slots 1–2
        // with their pictures, and slots 3–5 are hidden.
        for (int i = 0; i < frames.length; i++) {
            if (i < pathList.size() && i < kept.size()) {
                thumbs[i].setImageBitmap(kept.get(i));
                thumbs[i].setScaleType(ScaleType.FIT_XY);
                frames[i].setVisibility(View.VISIBLE);
            } else {
                frames[i].setVisibility(View.GONE);
            }
        }
        // Example: a pathList of size 2 marks slots 1–2 taken and 3–5 free, so the next upload
        // lands in slot 3.
        environment1 = pathList.size() > 0 ? "" : "environment1";
        environment2 = pathList.size() > 1 ? "" : "environment2";
        environment3 = pathList.size() > 2 ? "" : "environment3";
        environment4 = pathList.size() > 3 ? "" : "environment4";
        environment5 = pathList.size() > 4 ? "" : "environment5";
    }

    /**
     * 多张图片点击时显示当前相对位置
     */
    private int getPosition(View view) {
        // Each hidden frame is replaced by image_shop at the end, so the list keeps its length
        // while the shown frames shift down; i-- rechecks the index that now holds the next entry.
        // Example: [f1,f2,f3,f4,f5] with f2 hidden becomes [f1,f3,f4,f5,shop], so f3 maps to 1.
        for (int i = 0; i<views.size(); i++) {//显示隐藏的控件设置为隐藏图片控件
            if (views.get(i).getVisibility() == View.GONE) {
                views.remove(i);
                views.add(image_shop);
                i--;
            }
        }
        // pos stays 0 when the view is not in the list, for example while views is still empty.
        int pos = 0;
        for (int j = 0; j<views.size(); j++) {
            if (view.getId() == views.get(j).getId()) {
                pos = j;
            }
        }
        return pos;
    }
    /**
     * 配置TakePhoto的操作
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        // Applied just before each library pick for licence and ID photos: the library's own
        // gallery is used and image correction is turned off.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {

        // Luban limits for library picks: at most 800 x 800 pixels and 100 * 1024 = 102400 bytes.
        // takeSuccess then reads the compressed file path.
        int maxSize = 100 * 1024;
        int width = 800;
        int height = 800;
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(height)
                .setMaxWidth(width)
                .setMaxSize(maxSize)
                .create());
        //保留原图
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);

    }

    /**
     * 用户取消
     */
    @Override
    public void takeCancel () {
        // Marks the pick as abandoned so onActivityResult does not open a loading dialog for it,
        // and closes any loading dialog already shown.
        super.takeCancel();
        cancel = true;
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * 用户拍照失败
     */
    @Override
    public void takeFail(TResult result, String msg){
        // A failed pick is handled like a cancel: the flag suppresses the loading dialog, and any
        // open one is closed.
        super.takeFail(result, msg);
        cancel = true;
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * 拍照或选图成功
     *
     */
    @Override
    public void takeSuccess(TResult result) {
        // Only licence and ID picks use the library, so only photoType 1–3 lead to an upload here.
        // The first result's compressed file is decoded, re-encoded as PNG and base64, and posted.
        // No loading dialog is opened here; onActivityResult does that for codes 1003 and 1008.
        super.takeSuccess(result);
        bit = BitmapFactory.decodeFile(result.getImages().get(0).getCompressPath());
        //将bitmap压缩为流格式
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; Base64.DEFAULT inserts line
        // breaks into the encoded text.
        bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //把流转换为base64字符串
        byte[] bas = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        String image =  new String(bas);
        //更新图片
        if (photoType == 1) {
            // Upload type codes: the licence goes as 3, and both ID sides go as 4.
            updateImg(3,image);//营业执照
        } else if (photoType == 2) {
            updateImg(4,image);//身份证正面
        } else if (photoType == 3) {
            updateImg(4,image);//身份证反面
        }
    }

    /**
     * 从相册选择图片
     *
     */
    public void openAlbum() {
        // Picks an image from the external MediaStore; the result returns as
        // REQUEST_CODE_SELECT_IMAGE and is copied, then cropped.
        Intent intent = new Intent(
                Intent.ACTION_PICK
                , null
                );
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , "image/*"
                );
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1003 and 1008 are not this class's own request codes. For them the loading dialog
        // opens unless takeCancel or takeFail has already set cancel during this call; the flag is
        // then reset, and the own-code handling below is skipped.
        if(requestCode == 1003 || requestCode == 1008){
            if(!cancel){
                setDialog();
            }
            cancel = false;
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SELECT_IMAGE:    // local Album
                if (resultCode == Activity.RESULT_OK) {
                    // The crop screen is given file paths, so the picked content is first copied
                    // to IMG_CACHE1; the crop writes its output to IMG_CACHE2.
                    Uri fromFile = data.getData();
                    //复制文件
                    if (copyUri(fromFile)) {
                        //跳转到裁剪页面
                        Intent intent = ImageCropActivity.createIntent(this, FileUtil.IMG_CACHE1, FileUtil.IMG_CACHE2, getCropAreaStr(),
                                cropCircle);
                        startActivityForResult(intent, REQUEST_CODE_CROP);
                    } else {
                        Toast.makeText(this, "无法打开图片文件，您的sd卡是否已满？", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:    // 调用照相机拍照
                if (resultCode == Activity.RESULT_OK) {
                    //跳转到裁剪页面,
                    Intent intent = ImageCropActivity.createIntent(this, FileUtil.PUBLIC_CACHE, FileUtil.IMG_CACHE2,
                            getCropAreaStr(), cropCircle);
                    startActivityForResult(intent, REQUEST_CODE_CROP);
                }
                break;
            case REQUEST_CODE_CROP:    // 裁剪后的操作
                if (resultCode == Activity.RESULT_OK) {
                    //上传图片
                    bit = BitmapFactory.decodeFile(FileUtil.IMG_CACHE2);
                    //将bitmap压缩为流格式
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //把流转换为base64字符串
                    byte[] bas = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                    photo =  new String(bas);
                    // Offline, only a toast appears and nothing is uploaded; with a connection the
                    // loading dialog opens first, and the handler closes it.
                    if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
                        setDialog();    //显示dialog加载框
                        // Upload type codes per kind: 1→3, 2 and 3→4, 4→5, 5→6, 7→15, 6→7.
                        if (photoType == 1) {
                            updateImg(3,photo);//营业执照
                        } else if (photoType == 2) {
                            updateImg(4,photo);//身份证正面
                        } else if (photoType == 3) {
                            updateImg(4,photo);//身份证反面
                        } else if (photoType == 4) {
                            updateImg(5,photo);//授权照
                        } else if (photoType == 5) {
                            updateImg(6,photo);//商铺照
                        } else if (photoType == 7) {
                            updateImg(15,photo);//签约照（法人照）
                        } else if (photoType == 6) {
                            // views is rebuilt with all five frames before each environment
                            // upload, so frames that getPosition pruned earlier come back.
                            views=new ArrayList<>();
                            views.add(img_frag01);
                            views.add(img_frag02);
                            views.add(img_frag03);
                            views.add(img_frag04);
                            views.add(img_frag05);
                            updateImg(7,photo);
                        }

                    } else {
                        CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * Streams in 4 KB chunks and stops at the first read that returns 0 or less, which includes -1
     * at the end. An IOException makes it return false, which the caller shows as a storage toast.
     * Both streams are closed in the finally block.
     */
    private boolean copyUri(Uri fromFile) {
        boolean bRet = true;
        //打开输入流
        InputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = getContentResolver().openInputStream(fromFile);
            fos = new FileOutputStream(FileUtil.IMG_CACHE1);
            byte[] buf = new byte[1024 * 4];
            while (true) {
                int len = fis.read(buf);
                if (len <= 0) {
                    break;
                }
                fos.write(buf, 0, len);
            }
        } catch (IOException e) {
            bRet = false;
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(fis);
            IOUtil.closeQuietly(fos);
        }
        return bRet;
    }

    /**
     * 截取时所需参数
     */
    private String getCropAreaStr() {
        // Example for a 1080 x 1920 screen: crop_width = 1070, the second value = (1920 - 1070 -
        // 60) / 2 = 395, the third = 1075 and the fourth = (1920 + 1070) / 2 = 1495, giving "5,
        // 395, 1075, 1495".
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int margin = 5; // 方框到屏幕两侧均5像素
        int bottomtext_hight = 20 * 3; // 下方文字高度
        int crop_width = width - margin * 2;
        return margin + ", " + ((height - crop_width - bottomtext_hight) / 2) + ", "
                + (width - margin) + ", " + ((height + crop_width) / 2);
    }

    /**
     * 显示加载框
     */
    public void setDialog() {
        // Each call builds a new loading dialog and stores it in dialog. It cannot be cancelled by
        // the user, so it stays until takeCancel, takeFail, the handler or onDestroy dismisses
        // whatever dialog holds at that moment.
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 顶部标题
     */
    private void titleView() {
        // The title bar is an included layout, so its texts are looked up inside it; only the
        // first title is shown.
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("完善信息");
        text2.setVisibility(View.GONE);
    }

    /**
     * 上传图片
     */
    private void updateImg(int position,String img) {
        // The parameter named position is the upload type code, not a slot index. The handler and
        // the value 1 passed with the request match the handler's upload branch.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", position);
            jsonObject.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 1);
    }

    /**
     * 添加提交第四步
     */
    private void addFour() {
        // For each photo kind this sends the full path at index 1, and for the shop and
        // environment slots also the small path at index 0. A kind with no upload is left out of
        // the request.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cpId", cpId);
            jsonObject.put("storeId", storeId);
            if(start_time!=null&&end_time!=null){
                // Joins the two time labels with a hyphen, for example "09:00-21:30"; a label
                // never picked contributes whatever text it holds.
                jsonObject.put("openTime", start_time + "-" + end_time);
            }else {
                jsonObject.put("openTime", "");
            }

            jsonObject.put("carPlace", checkflag);
            // storeTel is the raw field text, so it may be an empty string.
            jsonObject.put("storeTel", phone);
            jsonObject.put("perCapita", prices);
            if(positiveList!=null&&positiveList.size()>0){//身份证正面
                jsonObject.put("cardFace", positiveList.get(1));
            }
            if(reverseList!=null&&reverseList.size()>0){//身份证背面
                jsonObject.put("cardNoface", reverseList.get(1));
            }
            if(shouquanList!=null&&shouquanList.size()>0){//授权书
                jsonObject.put("authPic", shouquanList.get(1));
            }
            if(qianyueList!=null&&qianyueList.size()>0){//签约照
                jsonObject.put("signContractImg", qianyueList.get(1));
            }
            if(shopList!=null&&shopList.size()>0){
                jsonObject.put("storePic", shopList.get(1));//商铺店面照
                jsonObject.put("storeSmallPic", shopList.get(0));//商铺店面小图
            }
            if(businessList!=null&&businessList.size()>0){//营业执照
                jsonObject.put("cpLicense", businessList.get(1));
            }
            // The environment keys are numbered by slot, and slots are packed from 01, so the
            // storeImg keys sent always run from 1 upward without gaps.
            if(environmentList01!=null&&environmentList01.size()>0){
                jsonObject.put("storeImg1", environmentList01.get(1));//环境照01
                jsonObject.put("storeSmallImg1", environmentList01.get(0));//环境照01小图
            }
            if(environmentList02!=null&&environmentList02.size()>0){
                jsonObject.put("storeImg2", environmentList02.get(1));//环境照02
                jsonObject.put("storeSmallImg2", environmentList02.get(0));//环境照02小图
            }
            if(environmentList03!=null&&environmentList03.size()>0){
                jsonObject.put("storeImg3", environmentList03.get(1));//环境照03
                jsonObject.put("storeSmallImg3", environmentList03.get(0));//环境照03小图
            }
            if(environmentList04!=null&&environmentList04.size()>0){
                jsonObject.put("storeImg4", environmentList04.get(1));//环境照04
                jsonObject.put("storeSmallImg4", environmentList04.get(0));//环境照04小图
            }
            if(environmentList05!=null&&environmentList05.size()>0){
                jsonObject.put("storeImg5", environmentList05.get(1));//环境照05
                jsonObject.put("storeSmallImg5", environmentList05.get(0));//环境照05小图
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.ADDFOUR, jsonObject, handler, 2);
    }

    /**
     * 隐藏键盘
     */
    private void hintKbTwo() {
        // Acts only when a view holds focus with a window token; otherwise there is no keyboard to
        // hide from this window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 处理网络请求结果
     */
    Handler handler = new Handler() {
        // Created without a Looper argument while the activity is built, so it handles replies on
        // that thread and can update views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Error branch: closes the loading dialog and shows the string carried in msg.obj.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String errorString = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), errorString);
                    break;
                // Upload reply. getJSONObject throws when data is absent, which lands in the catch
                // with the failure toast. The server message is shown both after success and after
                // a non-1 result.
                case 1:
                    String jsonString = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String message = jsonObject.getString("message");
                        JSONObject data = jsonObject.getJSONObject("data");
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            if(data!= null){
                                String image2 = data.getString("smallImgPath");
                                String image = data.getString("imgPath");
                                // Nothing is recorded when bit is null, so a slot's path list and
                                // its visible picture are only ever set together.
                                if (bit != null){
                                    if (photoType == 1) {//营业执照
                                        businessList = new ArrayList<>();//初始化集合
                                        businessList.add(image2);
                                        businessList.add(image);
                                        //显示照片
                                        business.setImageBitmap(bit);
                                        business.setScaleType(ScaleType.FIT_XY);
                                    } else if (photoType == 2) {//身份证正面照
                                        positiveList = new ArrayList<>();//初始化集合
                                        positiveList.add(image2);
                                        positiveList.add(image);
                                        //显示照片
                                        positive.setImageBitmap(bit);
                                        positive.setScaleType(ScaleType.FIT_XY);
                                    } else if (photoType == 3) {//身份证反面照
                                        reverseList = new ArrayList<>();//初始化集合
                                        reverseList.add(image2);
                                        reverseList.add(image);
                                        //显示照片
                                        reverse.setImageBitmap(bit);
                                        reverse.setScaleType(ScaleType.FIT_XY);
                                    } else if (photoType == 4) {//授权照
                                        shouquanList = new ArrayList<>();//初始化集合
                                        shouquanList.add(image2);
                                        shouquanList.add(image);
                                        //显示照片
                                        iv_shouquan.setImageBitmap(bit);
                                        iv_shouquan.setScaleType(ScaleType.FIT_XY);
                                    } else if (photoType == 5) {//商店照
                                        shopList = new ArrayList<>();//初始化集合
                                        shopList.add(image2);
                                        shopList.add(image);
                                        //显示照片
                                        image_shop.setImageBitmap(bit);
                                        image_shop.setScaleType(ScaleType.FIT_XY);
                                        tv_text.setVisibility(View.GONE);
                                    } else if (photoType == 7) {//签约照（法人照）
                                        qianyueList = new ArrayList<>();//初始化集合
                                        qianyueList.add(image2);
                                        qianyueList.add(image);
                                        //显示照片
                                        iv_qianyue.setImageBitmap(bit);
                                        iv_qianyue.setScaleType(ScaleType.FIT_XY);
                                    } else if (photoType == 6) {//环境照
                                        // The first free slot in the order 1 to 5 takes the photo.
                                        // If all five are taken, no branch matches and the reply's
                                        // paths are not stored.
                                        if(environment1.equals("environment1")){
                                            environmentList01 = new ArrayList<>();//初始化集合
                                            environmentList01.add(image2);
                                            environmentList01.add(image);
                                            img_frag01.setVisibility(View.VISIBLE);
                                            image_environment1.setImageBitmap(bit);
                                            image_environment1.setScaleType(ScaleType.FIT_XY);
                                            environment1="";
                                        }else if (environment2.equals("environment2")){
                                            environmentList02 = new ArrayList<>();//初始化集合
                                            environmentList02.add(image2);
                                            environmentList02.add(image);
                                            img_frag02.setVisibility(View.VISIBLE);
                                            image_environment2.setImageBitmap(bit);
                                            image_environment2.setScaleType(ScaleType.FIT_XY);
                                            environment2="";
                                        }else if(environment3.equals("environment3")){
                                            environmentList03 = new ArrayList<>();//初始化集合
                                            environmentList03.add(image2);
                                            environmentList03.add(image);
                                            img_frag03.setVisibility(View.VISIBLE);
                                            image_environment3.setImageBitmap(bit);
                                            image_environment3.setScaleType(ScaleType.FIT_XY);
                                            environment3="";
                                        }else if(environment4.equals("environment4")){
                                            environmentList04 = new ArrayList<>();//初始化集合
                                            environmentList04.add(image2);
                                            environmentList04.add(image);
                                            img_frag04.setVisibility(View.VISIBLE);
                                            image_environment4.setImageBitmap(bit);
                                            image_environment4.setScaleType(ScaleType.FIT_XY);
                                            environment4="";
                                        }else if (environment5.equals("environment5")){
                                            environmentList05 = new ArrayList<>();//初始化集合
                                            environmentList05.add(image2);
                                            environmentList05.add(image);
                                            img_frag05.setVisibility(View.VISIBLE);
                                            image_environment5.setImageBitmap(bit);
                                            image_environment5.setScaleType(ScaleType.FIT_XY);
                                            environment5="";
                                        }
                                    }
                                }
                                // Closes the loading dialog opened before the upload, whichever
                                // slot was filled.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                // Submit reply: result 1 returns -1 (Activity.RESULT_OK) to the caller and closes
                // the screen. Any other result only closes the dialog, so the form can be sent
                // again.
                case 2:
                    String jsonString2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString2);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        if (result == 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            setResult(-1);
                            finish();
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();// 显示提示信息
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != dialog) {
            dialog.dismiss();
        }
    }

}
