/*
 * Collects and uploads certificate photos in one of two modes chosen by the intent's "type" extra:
 * mode 1 handles three images (slots 1–3) and mode 2 a single image (slot 4). Tapping an image
 * records its slot in imageSlot and opens a bottom sheet offering camera, gallery, full-screen
 * view or cancel, after which the TakePhoto base class calls takeSuccess, takeFail or takeCancel.
 * takeSuccess PNG-encodes the compressed picture, Base64-encodes it and posts it. The reply
 * returns through the handler as what 2, which stores the returned path and preview for the slot
 * then held in imageSlot. The commit case hands the stored paths back to the caller with RESULT_OK
 * once every path its mode requires is present.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.weyye.hipermission.HiPermission;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends TakePhotoActivity so the library's pick callbacks (takeSuccess, takeFail, takeCancel)
 * arrive on this class; the four image views share this single click listener.
 */
public class MerchantJinjianPayeeActivity extends TakePhotoActivity implements OnClickListener{
    private TakePhoto takePhoto;//选择图片
    /**
     * Created anew by setDialog each time a pick returns, and null until the first pick, which is
     * why every dismiss checks for null.
     */
    private Dialog loadingDialog;
    /**
     * Bottom picker sheet built once in init(); onClick only shows it, so init must have run
     * before any image is tapped.
     */
    private Dialog dialog_phone;
    private LinearLayout ll_popup;
    private TextView text1;
    private TextView text2;
    private ImageView image_01,image_02,image_03,image_04;
    /**
     * Most recently decoded picture from takeSuccess; the handler shows it when the upload reply
     * arrives, so it must still be the picture that was sent.
     */
    private Bitmap bitmap;
    /**
     * Server paths per slot; they start empty, may become null when the intent lacks the extra,
     * and a path counts as present only when non-null and non-empty.
     */
    private String imageUrl01 = "";
    private String imageUrl02 = "";
    private String imageUrl03 = "";
    private String imageUrl04 = "";
    private Button commit;
    /**
     * 1 for the three-image mode, 2 for the single-image mode; any other value shows all four
     * slots and the commit case returns nothing.
     */
    private int type;
    private View view;
    /**
     * Which slot (1–4) the current pick or preview targets; set by onClick and read later by the
     * sheet, by takeSuccess and by the upload reply.
     */
    private int imageSlot;
    /**
     * Hold the bitmap shown in each slot after a successful upload.
     */
    private Bitmap uploadedBitmap1;
    private Bitmap uploadedBitmap2;
    private Bitmap uploadedBitmap3;
    private Bitmap uploadedBitmap4;
    private TextView text_msg1,text_msg2,text_msg3,text_msg4; // 提示语

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so handleMessage runs on the UI thread and may touch views. what 2 carries the
     * upload reply as a JSON string; what -1 carries a plain message that is shown after the
     * spinner closes.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String str = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), str);
                    break;
                case 2:
                    String updateImageResult = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(updateImageResult);
                        String message = jo.getString("message");
                        // Only result 1 counts as success; a missing "message" or "data" field
                        // throws, skips to the catch, and the spinner is still dismissed below.
                        if (jo.getInt("result") == 1) {
                            JSONObject data = jo.getJSONObject("data");

                            if (data != null) {

                                // The slot is read when the reply arrives, not when the upload was
                                // sent, so imageSlot must stay unchanged between takeSuccess and
                                // this reply.
                                if (imageSlot == 1) {
                                    // The stored value is the server-side imgPath, which later
                                    // goes back to the caller; the preview comes from the local
                                    // bitmap rather than from that path.
                                    imageUrl01 = data.getString("imgPath");
                                    Glide.with(getApplication())
                                            .load(bitmap)
                                            .into(image_01);
                                    uploadedBitmap1 = bitmap;
                                } else if (imageSlot == 2) {
                                    imageUrl02 = data.getString("imgPath");
                                    Glide.with(getApplication())
                                            .load(bitmap)
                                            .into(image_02);
                                    uploadedBitmap2 = bitmap;
                                } else if (imageSlot == 3) {
                                    imageUrl03 = data.getString("imgPath");
                                    Glide.with(getApplication())
                                            .load(bitmap)
                                            .into(image_03);
                                    uploadedBitmap3 = bitmap;
                                } else if (imageSlot == 4) {
                                    imageUrl04 = data.getString("imgPath");
                                    Glide.with(getApplication())
                                            .load(bitmap)
                                            .into(image_04);
                                    uploadedBitmap4 = bitmap;
                                }


                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after the success branch, the error branch and a JSON failure alike,
                    // so the spinner opened in onActivityResult closes on every what 2 reply.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_jinjian_payee);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On Lollipop and later the content is laid out under a transparent status bar; KitKat
        // lacks setStatusBarColor, so the translucent-status flag is used there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // 通知栏设置透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams layoutParams = getWindow()
                    .getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // The instance from the base class whose results come back through takeSuccess, takeFail
        // and takeCancel.
        takePhoto = getTakePhoto();

        // Order matters: initView binds the views before setView and setData touch them, and
        // initData sets type and the URLs before setView and setData read them; initData also
        // builds the picker sheet through init().
        initView();
        titleView();
        initData();
        setView();
        setData();
        setListener();
    }
    /**
     * Hides the slots that do not belong to the current mode and relabels the commit button; a
     * type other than 1 or 2 changes nothing.
     */
    private void setView(){
        if (this.type == 1){
            image_04.setVisibility(View.GONE);
            text_msg4.setVisibility(View.GONE);
            commit.setText("提交收款人资料");
        }else if (this.type == 2){
            image_01.setVisibility(View.GONE);
            image_02.setVisibility(View.GONE);
            image_03.setVisibility(View.GONE);
            text_msg1.setVisibility(View.GONE);
            text_msg2.setVisibility(View.GONE);
            text_msg3.setVisibility(View.GONE);
            commit.setText("提交开户许可证资料");
        }
    }

    private void initView() {
        image_01 = (ImageView) findViewById(R.id.image_01);
        image_02 = (ImageView) findViewById(R.id.image_02);
        image_03 = (ImageView) findViewById(R.id.image_03);
        image_04 = (ImageView) findViewById(R.id.image_04);
        text_msg1 = (TextView) findViewById(R.id.text_msg1);
        text_msg2 = (TextView) findViewById(R.id.text_msg2);
        text_msg3 = (TextView) findViewById(R.id.text_msg3);
        text_msg4 = (TextView) findViewById(R.id.text_msg4);
        commit = (Button) findViewById(R.id.commit);
    }

    /**
     * Sends the Base64 image and numeric type to the upload endpoint; the last argument, 2,
     * matches the handler case that parses the reply.
     */
    private void updateImage(String image,int type) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("img", image);
            jb.put("type", type);
            String url = HttpUrlConstant.UDDATE_IMG;
            netutils.getInstance().postToServer(url, jb, handler, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each tap on an image view goes to onClick, which records the slot and opens the picker
     * sheet.
     */
    private void setListener() {
        image_01.setOnClickListener(this);
        image_02.setOnClickListener(this);
        image_03.setOnClickListener(this);
        image_04.setOnClickListener(this);
    }

    /**
     * Shows images passed in by the caller; each URL is loaded only when non-null and non-empty,
     * since initData may leave a slot null when its extra is absent.
     */
    private void setData() {
        if (imageUrl01!=null&&imageUrl01.length()>0){
            Glide.with(this).load(imageUrl01).into(image_01);
        }
        if (imageUrl02!=null&&imageUrl02.length()>0){
            Glide.with(this).load(imageUrl02).into(image_02);
        }
        if (imageUrl03!=null&&imageUrl03.length()>0){
            Glide.with(this).load(imageUrl03).into(image_03);
        }
        if (imageUrl04!=null&&imageUrl04.length()>0){
            Glide.with(this).load(imageUrl04).into(image_04);
        }
    }

    private void initData() {
        // Defaults to 0 when the extra is missing, which leaves every URL at its empty default.
        type = getIntent().getIntExtra("type",0);
        if (type == 1){
            // Only the extras of the current mode are read, so the slots of the other mode stay
            // empty strings.
            imageUrl01 = getIntent().getStringExtra("illegalCardFaceImg");
            imageUrl02 = getIntent().getStringExtra("illegalCardFackImg");
            imageUrl03 = getIntent().getStringExtra("proofRelationImg");
        }else if (type == 2){
            imageUrl04 = getIntent().getStringExtra("openingLincenseImg");
        }
        init();
    }


    /**
     * Opens the full-screen viewer on the given list of URLs, starting at position; the empty
     * Bundle adds no extras.
     */
    private void statPhotoViewActivity(int position,ArrayList<String> data){
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("url",data);
        this.startActivity(intent);
    }

    /**
     * Builds the bottom picker sheet once, stretched to the display width, and wires its buttons;
     * each button dismisses the sheet and clears the popup animation after acting.
     */
    private void init() {
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        dialog_phone = new Dialog(this);
        Window window = dialog_phone.getWindow();
        window.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_phone.setContentView(view);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog_phone.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog_phone.getWindow().setAttributes(lp);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        final Button image_look = (Button) view
                .findViewById(R.id.item_look_image);
        LinearLayout look_layout = (LinearLayout) view.findViewById(R.id.look_layout);
        // The view-large row is made visible for every slot.
        look_layout.setVisibility(View.VISIBLE);

        image_look.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> data = new ArrayList<>();
                // Only one of these separate ifs can match, since imageSlot holds one value; the
                // viewer gets the server path, and a slot with no path gets a toast instead, with
                // the sheet closing either way.
                if (imageSlot == 1) {
                    if (imageUrl01 == null || imageUrl01.isEmpty() || imageUrl01.length() <= 0){
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }else{
                        data.add(imageUrl01);
                        statPhotoViewActivity(0,data);

                    }
                }if (imageSlot == 2) {
                    if (imageUrl02 == null || imageUrl02.isEmpty() || imageUrl02.length() <= 0){
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }else{
                        data.add(imageUrl02);
                        statPhotoViewActivity(0,data);

                    }
                }if (imageSlot == 3) {
                    if (imageUrl03 == null || imageUrl03.isEmpty() || imageUrl03.length() <= 0){
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }else{
                        data.add(imageUrl03);
                        statPhotoViewActivity(0,data);

                    }
                }if (imageSlot == 4) {
                    if (imageUrl04 == null || imageUrl04.isEmpty() || imageUrl04.length() <= 0){
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }else{
                        data.add(imageUrl04);
                        statPhotoViewActivity(0,data);

                    }
                }

                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });




        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拍照
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()
                        + ".jpg");
                // The capture file is temp/<current millis>.jpg under external storage, so each
                // shot gets a new name; the parent folder is created on first use.
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);


                // Compression and options are applied on every press right before the pick starts,
                // so each capture gets the limits set in configCompress.
                configCompress(takePhoto);
                configTakePhotoOption(takePhoto);
                // Without the camera permission the sheet stays open and only a toast asks the
                // user to enable it in settings.
                if (HiPermission.checkPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                    takePhoto.onPickFromCapture(imageUri);
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
                }

            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()
                        + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                configCompress(takePhoto);
                configTakePhotoOption(takePhoto);
                // Gallery access depends on the external-storage write permission; a picked image
                // goes through the same compression as a capture.
                if (HiPermission.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhoto.onPickFromGallery();
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相册权限被关闭，请在手机设置的权限管理中开启！");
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
     * Builds and shows a new full-width, centred spinner dialog and stores it in loadingDialog,
     * replacing any earlier reference; the handler, takeCancel, takeFail and onDestroy close it.
     */
    private void setDialog() {
        View view = getLayoutInflater().inflate(
                R.layout.av_loading, null);
        loadingDialog = new Dialog(this,
                R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        loadingDialog.getWindow().setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
        loadingDialog.setContentView(view);


        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.show();
    }


    /**
     * 配置TakePhoto选项
     *
     * @param takePhoto
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        // Uses the library's own gallery and turns off its image-correction step.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);//自带相册
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }


    /**
     * TakePhoto 开始压缩图片
     *
     * @param takePhoto
     */
    private void configCompress(TakePhoto takePhoto) {
        //TakePhoto 开始压缩图片
        int maxSize = 100 * 1024;
        // Luban compression caps output at 800 by 800 pixels and maxSize 100 * 1024 = 102,400;
        // enableReserveRaw keeps the uncompressed file, and the false argument turns off the
        // library's own compress progress dialog.
        int width = 800;
        int height = 800;

        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder().setMaxHeight(height).setMaxWidth(width).setMaxSize(maxSize).create());
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);
    }

    /**
     * Set by takeCancel or takeFail and reset at the start of onActivityResult; it decides whether
     * the spinner opens after a pick.
     */
    private boolean cancel = false;

    //选择图片没有成功回调
    @Override
    public void takeCancel() {
        // Marks the pick as cancelled so onActivityResult skips the spinner, and closes one that
        // is already open.
        super.takeCancel();
        cancel = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick ends the same way as a cancel: flag set, spinner closed, nothing uploaded.
        super.takeFail(result, msg);
        cancel = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
/*
* base64上传图片
* */

    @Override
    public void takeSuccess(TResult result) {
        // Runs once the compressed picture is ready; only the first image of the result is used.
        super.takeSuccess(result);

        // Decodes the compressed file, not the raw one kept by enableReserveRaw; if decodeFile
        // returns null for an unreadable file, the compress call below throws.
        bitmap = BitmapFactory.decodeFile(((TImage) result.getImages().get(0)).getCompressPath());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Re-encodes as PNG, which is lossless and ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        byte[] imgBytes = out.toByteArray();
        // Base64.DEFAULT pads with '=' and breaks lines every 76 output characters; the output is
        // plain ASCII, so the default charset turns it into a string unchanged.
        byte[] encoded = Base64.encode(imgBytes, Base64.DEFAULT);
        String img = new String(encoded);

        // Every slot uploads with type 15, so the slot only matters when the reply is handled; an
        // imageSlot outside 1–4 sends nothing.
        if (imageSlot == 1) {
            updateImage(img,15);
        } else if (imageSlot == 2) {
            updateImage(img,15);
        } else if (imageSlot == 3) {
            updateImage(img,15);
        } else if (imageSlot == 4) {
            updateImage(img,15);
        }
    }


    /**
     * Sets the shared title bar text and hides its second title.
     */
    private void titleView(){
        View view =  findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("证件照片(必选)");
        text2.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into the confirm dialog, so Back asks before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The positive button finishes without setting a result, so the caller receives
     * RESULT_CANCELED and no paths.
     */
    private void isExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否放弃所填信息？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog dialog =builder.create();
        dialog.show();
        // getButton only returns the buttons after show(), so the colours are set after the dialog
        // is displayed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);//设置正面按钮文字颜色
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);//设置反面按钮文字颜色
    }

    @Override
    protected void onDestroy() {
        // Closes a spinner that is still showing so its window does not outlive the activity.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Image taps record the slot before showing the sheet, because the sheet's buttons and the
        // later pick callbacks all read imageSlot.
        switch (v.getId()){
            case R.id.image_back:
                isExit();
                break;
            case R.id.image_01:
                imageSlot = 1;
                dialog_phone.show();
                break;
            case R.id.image_02:
                imageSlot = 2;
                dialog_phone.show();
                break;
            case R.id.image_03:
                imageSlot = 3;
                dialog_phone.show();
                break;
            case R.id.image_04:
                imageSlot = 4;
                dialog_phone.show();
                break;
            case R.id.commit:
                // Mode 1 needs all three paths non-null and non-empty; the result reuses the extra
                // names initData reads on entry.
                if (type == 1){
                    if (imageUrl01 == null || imageUrl01.length() <= 0 || imageUrl02 == null || imageUrl02.length() <= 0 || imageUrl03 == null || imageUrl03.length() <= 0){
                        CommonUtils.showToast(getApplicationContext(),"请务必上传证件必填照片");
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("illegalCardFaceImg",imageUrl01);
                        intent.putExtra("illegalCardFackImg",imageUrl02);
                        intent.putExtra("proofRelationImg",imageUrl03);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }else if (type == 2){
                    // Mode 2 needs only the slot 4 path; any other type leaves the activity open
                    // with nothing done.
                    if (imageUrl04 == null || imageUrl04.length() <= 0){
                        CommonUtils.showToast(getApplicationContext(),"请务必上传开户许可证");
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("openingLincenseImg",imageUrl04);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // cancel is reset before super, which hands the result to TakePhoto and may call
        // takeCancel or takeFail; if either ran, no spinner is shown. Only request codes 1003 and
        // 1008 open the spinner, which then waits for the upload reply.
        cancel = false;
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1003 || requestCode == 1008) {
            if (!cancel){

                setDialog();

            }
        }
    }
}
