/*
 * Lets the user pick an avatar from the gallery or camera, shows it, and uploads it as Base64 PNG
 * text tied to an agent or salesman id. CheckCodes, read from the "CheckCode" preferences, selects
 * the role: 1 sends the agent id from "login", 2 sends the salesman id from "loginSaleman". The
 * same value picks which key in the "upload" preferences holds the stored image URL shown on open.
 * initTakePhoto must run before each pick, and takeSuccess fills bitmap, compressPath and photo
 * for preview and upload. The server reply reaches handler with what equal to the request code, or
 * -1 on failure; on result 1 the returned URL is saved and the screen closes.
 */
package com.example.agent.homepage.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;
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
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像
 */

public class UploadImageActivity extends TakePhotoActivity implements View.OnClickListener {
    /**
     * File path of the compressed image from the latest takeSuccess; it is previewed instead of
     * the stored URL once bitmap is set.
     */
    private String compressPath;
    private Dialog dialog;
    /**
     * Output target for the capture or crop, replaced with a new timestamped file on every
     * initTakePhoto call.
     */
    private Uri imageUri;

    /**
     * Role selector: 1 is agent, 2 is salesman, and any other value (including the default 0)
     * uploads nothing and shows no stored image.
     */
    private int CheckCodes;
    /**
     * Stored image URL loaded in showImage; an empty string means none is saved.
     */
    private String ImgPath;

    /**
     * Stays null until a photo is taken; picImg and btn both branch on it to choose between the
     * new photo and the stored state.
     */
    private Bitmap bitmap;
    /**
     * Base64 text of the PNG bytes, sent as the "img" field of the upload request.
     */
    private String photo;

    private TakePhoto takePhoto;

    private ImageView image_back;
    private CircleImageView picImg;
    private Button btn_photo, btn_camera,btn;

    private TextView text1, text2;

    private int agId;

    private View view;
    private AVLoadingIndicatorView av;

    public static int i;

    @Override
    protected void onCreate(Bundle saveInstanceBundle) {
        super.onCreate(saveInstanceBundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置此活动处于唤醒状态

        // On Lollipop and later the content is laid out under a transparent status bar; on KitKat
        // the translucent flag is OR-ed into the existing flags so other window flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }

        setContentView(R.layout.uploadimage_main);

        findId();//初始化控件
        titleView();//设置标题
        CommonUtils.permission(UploadImageActivity.this);//获取权限
        setClickListeners();//绑定点击事件
        // CheckCodes must be read before showImage, because showImage branches on it to decide
        // which stored URL to display.
        SharedPreferences pref = getSharedPreferences("CheckCode", Context.MODE_PRIVATE);
        CheckCodes = pref.getInt("CheckCodes", 0);
        showImage();//初始化图片
    }

    //初始化控件
    private void findId() {
        image_back = findViewById(R.id.image_back);
        picImg = findViewById(R.id.picImg);
        btn_photo = findViewById(R.id.btn_photo);
        btn_camera = findViewById(R.id.btn_camera);
        btn = findViewById(R.id.btn);

    }

    //绑定点击事件
    private void setClickListeners() {
        image_back.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        picImg.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    //点击事件处理
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //判断权限设置头像
            case R.id.btn_photo:
                // A gallery pick needs storage permission; initTakePhoto runs on every click, so
                // each pick gets a fresh target file.
                if (HiPermission.checkPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE")){
                    initTakePhoto();
                    takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                }else {
                    CommonUtils.showToast(UploadImageActivity.this,"您的相册权限被关闭，请在手机设置的权限管理中开启！");
                }
                break;
            //判断是否有拍照权限
            case R.id.btn_camera:
                if (HiPermission.checkPermission(this,"android.permission.CAMERA")){
                    initTakePhoto();
                    takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                }else {
                    CommonUtils.showToast(UploadImageActivity.this,"您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
                }
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.picImg:
                // The preview prefers the newly taken compressed file; with no new photo it falls
                // back to the stored URL, and with neither it does nothing.
                if (bitmap == null) {
                    if(ImgPath!=null&&!ImgPath.equals("")) {
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(ImgPath);
                        statPhotoViewActivity(0, urls);
                    }
                } else {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add(compressPath);
                    statPhotoViewActivity(0, urls);
                }
                break;
            //保存照片到服务器
            case R.id.btn:
                // With no new photo nothing is sent: a toast is shown and the screen closes.
                if(bitmap==null){
                    CommonUtils.showToast(UploadImageActivity.this,"上传成功");
                    finish();
                }else {
                    // The loading dialog is shown only for roles 1 and 2, the same cases that send
                    // a request, so each request has a dialog for the handler to dismiss.
                    if (CheckCodes == 1 || CheckCodes == 2) setDialog();
                    if (CheckCodes == 1) {
                        getUploadImageData();
                    } else if (CheckCodes == 2) {
                        getSalemanUploadImageData();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Decoding the compressed file gives the bitmap that is both shown and re-encoded for
        // upload.
        compressPath = result.getImage().getCompressPath();//压缩后图片路径
        bitmap = BitmapFactory.decodeFile(compressPath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The image is re-encoded as PNG, which is lossless, so the quality value of 100 has no
        // effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] picture_st = stream.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text; the result is ASCII, so
        // building a String from it with the default charset keeps it intact.
        byte[] encode = Base64.encode(picture_st, Base64.DEFAULT);
        photo = new String(encode);
        picImg.setImageBitmap(bitmap);

    }

    private void getSalemanUploadImageData() {
        // 获取业务员编号进行请求网络获取数据
        SharedPreferences pprefs = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        // A missing salesman id is read as 0 and still sent.
        int SalamanId = pprefs.getInt("SalamanId", 0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            jsonObject.put("id", SalamanId);
            jsonObject.put("img", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Request code 2 makes handler parse the reply in its salesman branch, which saves the URL
        // under "SalamanImg".
        netutils.getInstance().postToServer(HttpUrlConstant.UPLOAD_DATA, jsonObject, handler, 2);
    }

    private void getUploadImageData() {
        // 获取编号进行请求网络获取数据
        SharedPreferences pprefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        // The agent id is kept in the agId field and sent with request code 1.
        agId = pprefs.getInt("AgentsId",0);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",1);
            jsonObject.put("id", agId);
            jsonObject.put("img", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        netutils.getInstance().postToServer(HttpUrlConstant.UPLOAD_DATA, jsonObject, handler, 1);
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so replies
     * are handled on the UI thread where views and toasts may be used.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 请求失败
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String data = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),data);

                    break;
                case 1:
                    //这里做请求成功后数据的解析显示
                    String al = (String) msg.obj;
                    try {    //解析为Object对象
                        JSONObject jsonObject = new JSONObject(al);
                        // The reply must hold "result" and "message", plus "data" when result is
                        // 1; a missing key throws JSONException and is handled as a failed upload.
                        int status = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        // The dialog is dismissed before the status is checked, so it closes on
                        // both success and failure. A JSONException above this line closes it in
                        // the catch block.
                        dialog.dismiss();
                        // On success the returned URL is saved under "ImgPath", the key showImage
                        // reads for role 1. The message toast still appears because finish() does
                        // not return control early.
                        if (status == 1) {
                            String pic = jsonObject.getString("data");
                            SharedPreferences preferences = getSharedPreferences("upload", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("ImgPath", pic);
                            // commit() writes synchronously, so the URL is stored before the
                            // screen closes.
                            editor.commit();
                            finish();
                        }
                        CommonUtils.showToast(getApplicationContext(),message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        CommonUtils.showToast(getApplicationContext(),"上传失败");
                    }
                    break;
                // Same handling as case 1, but for the salesman request; the URL is saved under
                // "SalamanImg", which showImage reads for role 2.
                case 2:
                    //这里做请求成功后数据的解析显示
                    try {    //解析为Object对象
                        String al1 = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(al1);
                        int status = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        dialog.dismiss();
                        if (status == 1) {
                            String pic = jsonObject.getString("data");
                            SharedPreferences preferences = getSharedPreferences("upload", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("SalamanImg", pic);
                            editor.commit();
                            finish();
                        }
                        CommonUtils.showToast(getApplicationContext(),message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        CommonUtils.showToast(getApplicationContext(),"上传失败");
                    }
                    break;
            }

        }

    };

    //自定义加载进度条
    private void setDialog() {
        // Every call builds a new dialog and replaces the dialog field, so only the newest dialog
        // is dismissed by handler.
        view = this.getLayoutInflater().inflate(R.layout.av_loading, null);//加载自定义xml文件
        dialog = new Dialog(this, R.style.Theme_Light_Dia);//创建自定义样式dialog
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);//设置内容
        //获取当前Activity所在的窗体
        Display dis = this.getWindowManager().getDefaultDisplay();
        //获取窗体宽高
        WindowManager.LayoutParams dialog_lp = dialog.getWindow().getAttributes();
        // The dialog window is stretched to the full display width.
        dialog_lp.width = dis.getWidth();//宽度为屏幕宽度
        //重设window宽高
        dialog.getWindow().setAttributes(dialog_lp);
        //显示dialog布局
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is cancelled here.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    //拍照
    public void initTakePhoto() {
        takePhoto = getTakePhoto();
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        // The target is a millisecond-named JPEG under a temp folder in external storage; the
        // folder is created when missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(file);
    }

    /**
     * 配置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // The limits are 1024 * 100 = 102400 bytes and a longest side of max(800, 800) = 800
        // pixels; enableReserveRaw(false) turns off keeping the raw file.
        int maxSize = 1024 * 100;
        int width = 800;
        int height = 800;
        CompressConfig config;
        config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(false)
                .create();

        takePhoto.onEnableCompress(config, true);

    }

    /**
     * 配置TakePhoto参数，比如：方案、控制参数等
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // The system gallery is used instead of the library's own, and the library's image
        // correction is turned off.
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    //设置展示图片
    private void showImage() {
        SharedPreferences preferences = getSharedPreferences("upload", MODE_PRIVATE);

        // The stored URL for the current role is drawn as a circle by Picasso, which shows the z12
        // drawable if loading fails.
        if (CheckCodes == 1) {
            ImgPath = preferences.getString("ImgPath", "");
            if(!ImgPath.equals("")) {
                Picasso.with(getApplicationContext()).load(ImgPath).error(R.drawable.z12).transform(new CircleTransform()).into(picImg);
            }
        } else if (CheckCodes == 2) {
            ImgPath = preferences.getString("SalamanImg", "");
            if(!ImgPath.equals("")) {
                Picasso.with(getApplicationContext()).load(ImgPath).error(R.drawable.z12).transform(new CircleTransform()).into(picImg);
            }
        }
    }

    /**
     * 设置剪裁参数
     */
    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // The system crop activity is used instead of the library's own cropper.
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    //查看头像
    private void statPhotoViewActivity(int p, ArrayList<String> url) {
        // The viewer receives the list under "url" and the index to open under "currentPosition";
        // p is always 0 here with a one-item list.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", p);
        intent.putStringArrayListExtra("url", url);
        startActivity(intent);
    }

    //标题栏
    private void titleView() {
        // The shared title bar shows the first title and hides the second.
        View titleView = findViewById(R.id.title_layout);//获取xml布局
        text1 = titleView.findViewById(R.id.title_name);
        text2 = titleView.findViewById(R.id.title_name2);
        text1.setText("上传头像");
        text2.setVisibility(View.GONE);
    }

}
