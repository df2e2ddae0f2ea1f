/*
 * Lets a user fill four merchant document-photo slots, each shown in an ImageView and backed by a
 * server image path. Tapping a slot stores its number in selectedSlot and opens a bottom dialog
 * offering camera, gallery, full-screen view or cancel. A picked photo is compressed by TakePhoto
 * and delivered to takeSuccess, which encodes it as PNG and then Base64 and posts it to the
 * server. The handler's what-2 branch then writes the returned imgPath and bitmap into whichever
 * slot selectedSlot names at that moment. Paths arrive in the launching Intent and are returned
 * under the same four keys by the commit branch, while the loading dialog dia is opened in
 * onActivityResult and closed by the handler, takeCancel, takeFail or onDestroy.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * 商户进件证件照片
 */
public class MerchantJinJianPhotoActivity extends TakePhotoActivity implements View.OnClickListener {

    //标题
    private TextView text1;
    private TextView text2;

    //图片显示控件
    private ImageView image_01;
    private ImageView image_02;
    private ImageView image_03;
    private ImageView image_04;


    //选择图片
    private PopupWindow pop;
    /**
     * Obtained from getTakePhoto in onCreate, before any dialog button can use it; configured
     * again before every camera or gallery pick.
     */
    private TakePhoto takePhoto;

    //用户本地选择的图片
    private Bitmap slotBitmap1;
    /**
     * Each slot bitmap is assigned only in the handler, after the server has accepted an upload
     * for that slot.
     */
    private Bitmap slotBitmap2;
    private Bitmap slotBitmap3;
    private Bitmap slotBitmap4;

    //刚刚选好的图片
    private Bitmap bitmap;
    /**
     * Root layout inflated in onCreate and handed to setContentView.
     */
    private View view;

    //显示图片
    private String imageUrl01 = "";
    /**
     * The empty defaults are overwritten in initData by Intent extras, which are null when absent,
     * so every reader checks for both null and empty.
     */
    private String imageUrl02 = "";
    private String imageUrl03 = "";
    private String imageUrl04 = "";




    //popView
    private LinearLayout ll_popup;

    /**
     * Loading spinner, null until setDialog first runs; each call to setDialog replaces it with a
     * new dialog.
     */
    private Dialog dia;

    //自定义弹出框
    private Dialog dialog_phone;

    //添加到第几个图片
    private int selectedSlot;
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread and may touch views. netutils delivers what -1 with an error
     * string, or the what code given in updateImage (2) with the response body as a String.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A failed request only closes the spinner and shows the error; the slot keeps its
                // previous image and path.
                case -1://请求失败
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), error);
                    break;

                case 2://修改资料
                    String chu = (String) msg.obj;
                    try {
                        JSONObject json_chu = new JSONObject(chu);
                        String message01 = json_chu.getString("message");
                        // Only result 1 counts as success; any other value shows the server's
                        // message and leaves the slot unchanged.
                        int result = json_chu.getInt("result");
                        if (result == 1) {
                            JSONObject jsonObject = json_chu.getJSONObject("data");
                            if (jsonObject != null) {
                                // The slot is read when the reply arrives, not when the upload
                                // began, so the path lands in whatever slot was tapped last. For
                                // example, tapping slot 2 while slot 1's upload is pending stores
                                // slot 1's path and picture into slot 2.
                                if (selectedSlot == 1) {
                                    imageUrl01 = jsonObject.getString("imgPath");
                                    // bitmap is the decoded compressed image saved by takeSuccess
                                    // just before the upload.
                                    Glide.with(getApplication()).load(bitmap).into(image_01);
                                    slotBitmap1 = bitmap;
                                } else if (selectedSlot == 2) {
                                    imageUrl02 = jsonObject.getString("imgPath");
                                    Glide.with(getApplication()).load(bitmap).into(image_02);
                                    slotBitmap2 = bitmap;
                                } else if (selectedSlot == 3) {
                                    imageUrl03 = jsonObject.getString("imgPath");
                                    Glide.with(getApplication()).load(bitmap).into(image_03);
                                    slotBitmap3 = bitmap;
                                } else if (selectedSlot == 4) {
                                    imageUrl04 = jsonObject.getString("imgPath");
                                    Glide.with(getApplication()).load(bitmap).into(image_04);
                                    slotBitmap4 = bitmap;
                                }
                            }
                        } else {
                            CommonUtils.showToast(getApplicationContext(), message01);
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed body throws here, which leaves the slot
                        // unchanged; the spinner is still dismissed below.
                        e.printStackTrace();
                    }
                    // Runs after both success and server-side failure, so the spinner never
                    // outlives a reply.
                    if (dia != null) {
                        dia.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Set true by takeCancel and takeFail, and reset to false whenever the camera or gallery is
     * launched; onActivityResult reads it to decide whether to show the spinner.
     */
    private boolean cancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //状态栏变色
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the layout extends under a transparent status bar. On API 19 and
            // 20 the translucent-status flag is OR-ed into the existing flags instead.
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        //获取照相类
        takePhoto = getTakePhoto();
        //加载布局
        view = getLayoutInflater().inflate(R.layout.activity_merchant_jin_jian_photo, null);
        //关联布局
        setContentView(view);
        //获取控件
        initView();
        //设置标题
        titleView();
        //获取携带的数据
        initData();

        //设置数据
        setData();
        // Order matters: initView must find the image views before setData and setListener use
        // them. initData also calls init, which builds the picker dialog that the click handler
        // shows.
        setListener();
    }

    //上传商户图片
    private void updateImage(String data, int type) {
        // Sends {"img": Base64 PNG, "type": type} and asks netutils to reply with what 2, which
        // routes the response to the upload branch of the handler.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("img", data);
            jsonObject.put("type", type);
            netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, jsonObject, handler, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //设置点击事件
    private void setListener() {
        // Only the four image views are wired here; the back and commit branches of onClick depend
        // on listeners set elsewhere.
        image_01.setOnClickListener(this);
        image_02.setOnClickListener(this);
        image_03.setOnClickListener(this);
        image_04.setOnClickListener(this);
    }

    //设置数据
    private void setData() {
        // Paths that are null or empty are skipped, leaving the layout's default picture in that
        // slot.
        if (imageUrl01 != null && imageUrl01.length() > 0) {
            Glide.with(this).load(imageUrl01).into(image_01);
        }
        if (imageUrl02 != null && imageUrl02.length() > 0) {
            Glide.with(this).load(imageUrl02).into(image_02);
        }
        if (imageUrl03 != null && imageUrl03.length() > 0) {
            Glide.with(this).load(imageUrl03).into(image_03);
        }
        if (imageUrl04 != null && imageUrl04.length() > 0) {
            Glide.with(this).load(imageUrl04).into(image_04);
        }

    }

    private void initData() {
        // The extra keys match the ones the commit branch returns, so a caller can pass back the
        // paths it received earlier.
        imageUrl01 = getIntent().getStringExtra("bankImg");
        imageUrl02 = getIntent().getStringExtra("lincense1");
        imageUrl03 = getIntent().getStringExtra("lincense2");
        imageUrl04 = getIntent().getStringExtra("lincense3");
        // Builds the picker dialog once; onClick only shows it again.
        init();
    }

    private void initView() {
        image_01 = findViewById(R.id.image_01);
        image_02 = findViewById(R.id.image_02);
        image_03 = findViewById(R.id.image_03);
        image_04 = findViewById(R.id.image_04);

    }

    //查看图片
    private void statPhotoViewActivity(int position, ArrayList<String> url) {
        // An empty Bundle is attached first, then the current index and the URL list are added as
        // separate extras.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("url", url);
        startActivity(intent);
    }

    private void init() {
        // The dialog sits at the bottom of the screen and is stretched to the full display width.
        View outerView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = outerView.findViewById(R.id.ll_popup);
        dialog_phone = new Dialog(this);
        Window window = dialog_phone.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_phone.setContentView(outerView);
        Display size = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog_phone.getWindow().getAttributes();
        params.width = size.getWidth();
        dialog_phone.getWindow().setAttributes(params);
        RelativeLayout parent = outerView.findViewById(R.id.parent);
        Button bt1 = outerView.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = outerView.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = outerView.findViewById(R.id.item_popupwindows_cancel);
        Button bt4 = outerView.findViewById(R.id.item_look_image);
        LinearLayout lookLayout = outerView.findViewById(R.id.look_layout);
        // The view-image row is forced visible for this screen.
        lookLayout.setVisibility(View.VISIBLE);

        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the branch matching selectedSlot can run, so the list holds at most one
                // path and position 0 always points to it.
                ArrayList<String> bigUrl = new ArrayList<>();
                if (selectedSlot == 1) {
                    if (imageUrl01 != null && imageUrl01.length() > 0) {
                        bigUrl.add(imageUrl01);
                        statPhotoViewActivity(0, bigUrl);
                    } else {
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }

                }
                if (selectedSlot == 2) {
                    if (imageUrl02 != null && imageUrl02.length() > 0) {
                        bigUrl.add(imageUrl02);
                        statPhotoViewActivity(0, bigUrl);
                    } else {
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }
                }
                if (selectedSlot == 3) {
                    if (imageUrl03 != null && imageUrl03.length() > 0) {
                        bigUrl.add(imageUrl03);
                        statPhotoViewActivity(0, bigUrl);
                    } else {
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }
                }
                if (selectedSlot == 4) {
                    if (imageUrl04 != null && imageUrl04.length() > 0) {
                        bigUrl.add(imageUrl04);
                        statPhotoViewActivity(0, bigUrl);
                    } else {
                        CommonUtils.showToast(getApplicationContext(),"暂无图片,不能查看大图");
                    }

                }

                // The dialog closes whether or not a viewer was opened.
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Tapping the dialog's outer layout closes it, the same as cancel.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A unique name is built from the current milliseconds, for example
                // /temp/1700000000000.jpg under external storage; missing parent folders are
                // created first.
                File file = new File(Environment.
                        getExternalStorageDirectory(),
                        "/temp/" + System.currentTimeMillis()
                                + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(file);
                // Compression and options are set before each capture, so every pick uses the same
                // 800-pixel and 100 KB limits.
                configCompress(takePhoto);
                configTakePhotoOption(takePhoto);

                // With the camera permission denied, only a toast is shown and the dialog stays
                // open so the user can choose again.
                if (HiPermission.checkPermission(getApplicationContext(), Manifest.permission.CAMERA)) {
                    // Clearing cancel here lets onActivityResult show the spinner for this pick.
                    cancel = false;
                    takePhoto.onPickFromCapture(imageUri);
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(),"您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
                }

            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(Environment.
                        getExternalStorageDirectory(),
                        "/temp/" + System.currentTimeMillis()
                                + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Uri.fromFile(file);
                configCompress(takePhoto);
                configTakePhotoOption(takePhoto);
                // Gallery access is gated on the external-storage write permission; when it is
                // denied the dialog stays open.
                if (HiPermission.checkPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    cancel = false;
                    takePhoto.onPickFromGallery();
                    dialog_phone.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(),"您的相册权限被关闭，请在手机设置的权限管理中开启！");
                }

            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    //圆圈
    private void setDialog() {
        // Each call creates and shows a new centred, full-width spinner dialog, replacing the
        // reference held in dia.
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = view.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator ball_spin_fade_loader_indicator = new BallSpinFadeLoaderIndicator();
        avi.setIndicator(ball_spin_fade_loader_indicator);
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display size = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        params.width = size.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }

    /**
     * Uses the library's own gallery and turns image correction off.
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    //压缩图片
    private void configCompress(TakePhoto takePhoto) {
        // Luban limits the result to at most 800 by 800 pixels and a target of 100 * 1024 = 102400
        // bytes; enableReserveRaw keeps the raw file alongside the compressed one.
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxHeight(800)
                .setMaxWidth(800)
                .setMaxSize(100 * 1024)
                .create());
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);
    }


    @Override
    public void takeCancel() {
        // Marks the pick as cancelled and closes any spinner, so no upload follows.
        super.takeCancel();
        cancel = true;
        if (dia != null) {
            dia.dismiss();
        }
    }


    @Override
    public void takeFail(TResult result, String msg) {
        // Treated like a cancel: the flag is set and the spinner closed, so the slot keeps its old
        // image.
        super.takeFail(result, msg);
        cancel = true;
        if (dia != null) {
            dia.dismiss();
        }
    }

    //拍照成功后上传图片
    @Override
    public void takeSuccess(TResult result) {
        // Only the first image of the result is used, and its compressed path is read, which
        // depends on compression being enabled in configCompress.
        super.takeSuccess(result);
        //压缩后的图片路径
        String compressPath = ((TImage) result.getImages().get(0)).getCompressPath();
        // The compressed JPEG is decoded and then re-encoded as PNG at quality 100. PNG is
        // lossless, so the quality value has no effect and the upload may be larger than the
        // compressed file.
        bitmap = BitmapFactory.decodeFile(compressPath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] input = stream.toByteArray();
        // Flag 0 is Base64.DEFAULT, which inserts a line break every 76 output characters; the
        // server receives the string with those breaks.
        byte[] encode = Base64.encode(input, 0);
        String result02 = new String(encode);
        // Slot 1 uploads with type 16 and slots 2 to 4 with type 17; when selectedSlot is 0
        // nothing is sent and the spinner stays until a later reply or onDestroy.
        if (selectedSlot == 1) {
            updateImage(result02, 16);
        } else if (selectedSlot == 2) {
            updateImage(result02, 17);
        } else if (selectedSlot == 3) {
            updateImage(result02, 17);
        } else if (selectedSlot == 4) {
            updateImage(result02, 17);
        }
    }

    private void titleView() {
        // Sets the title text and hides the second title view inside the shared title layout.
        View titleV = this.findViewById(R.id.title_layout);
        text1 = titleV.findViewById(R.id.title_name);
        text2 = titleV.findViewById(R.id.title_name2);
        text1.setText("证件照片");
        text2.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the discard confirmation, so leaving always
        // goes through isExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void isExit() {
        // Confirming calls finish without setResult, so the caller receives RESULT_CANCELED and
        // none of the uploaded paths.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否放弃所填信息？");
        // 设置确定事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        //设置取消事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog dia = builder.create();
                dia.dismiss();
            }
        });
        // The buttons are recoloured only after show(), because getButton returns null until the
        // dialog has been created.
        AlertDialog dia = builder.create();
        dia.show();
        //调整按钮颜色
        dia.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dia.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a spinner still on screen, so its window is not left attached to a destroyed
        // activity.
        if (dia != null) {
            dia.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Every slot case records its number before showing the dialog, because the dialog
        // buttons, takeSuccess and the handler all read selectedSlot later.
        switch (view.getId()) {
            case R.id.image_01://第一张图片
                selectedSlot = 1;
                dialog_phone.show();

                break;
            case R.id.image_02:
                selectedSlot = 2;
                dialog_phone.show();

                break;
            case R.id.image_03:
                selectedSlot = 3;
                dialog_phone.show();

                break;
            case R.id.image_04:
                selectedSlot = 4;
                dialog_phone.show();

                break;

            case R.id.image_back://返回键
                isExit();
                break;
            case R.id.commit:
                // Slots 1 to 3 are required and the first missing one shows the toast; slot 4 is
                // optional and may be returned as null or empty.
                if (imageUrl01 == null || imageUrl01.length() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请务必上传必填证件照片");
                } else if (imageUrl02 == null || imageUrl02.length() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请务必上传必填证件照片");
                } else if (imageUrl03 == null || imageUrl03.length() <= 0) {
                    CommonUtils.showToast(getApplicationContext(), "请务必上传必填证件照片");
                } else {
                    Intent data = new Intent();
                    data.putExtra("bankImg", imageUrl01);
                    data.putExtra("lincense1", imageUrl02);
                    data.putExtra("lincense2", imageUrl03);
                    data.putExtra("lincense3", imageUrl04);
                    // The four paths go back under the same keys that initData reads, followed by
                    // RESULT_OK and finish.
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a capture or gallery result, the spinner appears only if takeCancel or takeFail
        // has not marked the pick as cancelled; the handler closes it once the upload reply
        // arrives.
        super.onActivityResult(requestCode, resultCode, data);
        //拍照或相册选择返回后显示加载框
        if (requestCode == 1003 || requestCode == 1008) {
            if (!cancel) {
                setDialog();
            }
        }
    }
}
