/*
 * Shows the signed-in account's nickname, phone and avatar, and lets the user replace the avatar
 * from the camera or the gallery through the TakePhoto library. Which account is shown depends on
 * CheckCodes from the "CheckCode" preferences: 1 reads agent values from "login", and 2 reads
 * saleman values from "loginSaleman". onStart reloads these every time the screen becomes visible.
 * Tapping the avatar opens a bottom picker. Its capture and gallery entries call initTakePhoto to
 * configure compression and a fresh target file before starting. takeSuccess turns the compressed
 * image into Base64 PNG text, shows a loading dialog and posts it with tag 1 for an agent or 2 for
 * a saleman. The Handler then stores the returned image URL in the "upload" preferences so the
 * next onStart loads it.
 */
package com.example.agent.homepage.my;

import android.Manifest;
import android.app.Dialog;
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
import android.support.percent.PercentLinearLayout;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonDialog;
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

public class EditorinformationActivity extends TakePhotoActivity implements View.OnClickListener {
    public int PageIndex = 1;

    public int pagesize = 10;
    public CircleImageView image;
    private TextView tv_phone;
    private PercentLinearLayout layout_image;
    private PercentLinearLayout id;
    public TextView tv_nickname;
    public TextView textView9, tv_id;
    private String AgentsName, AgentsPhone;
    public int AgentsId;
    private Uri imageUri;
    /**
     * Account kind: 1 for agent, 2 for saleman. It is read in onCreate and read again in onStart,
     * and takeSuccess uses it to choose both the upload path and the reply tag.
     */
    private int CheckCodes;

    private int agId;
    private TextView text1, text2;
    private TakePhoto takePhoto;
    /**
     * ImgPath holds the stored avatar URL for whichever account onStart loaded, and the preview
     * entry reads it.
     */
    private String AgentFenrun, ImgPath;
    /**
     * Local file of the last compressed photo. The preview entry uses it once bitmap is set.
     */
    private String compressPath;
    /**
     * Stays null until a photo has been taken in this session, and decides whether the preview
     * shows the stored URL or the local file.
     */
    private Bitmap bitmap;
    /**
     * The Base64 text of the last photo, sent as the "img" field.
     */
    private String photo;
    /**
     * The loading dialog. setDialog creates a new one for each upload, and the Handler dismisses
     * it when the reply arrives.
     */
    private Dialog dialog;
    private View view;
    private AVLoadingIndicatorView av;
    /**
     * Intent extra; 1 shows the ID row filled with the saleman id, and the default 0 hides it.
     */
    private int flag;
    private int salemanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editorinformation_main);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // On API 21 and above, the content is laid out behind a transparent status bar. On API 19
        // and 20, the translucent status flag is set instead.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        findid();
        titleView();
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            id.setVisibility(View.VISIBLE);
            SharedPreferences preferences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
            salemanId = preferences.getInt("SalamanId", 0);
            // Appending "" turns the int into text; a missing key shows 0.
            tv_id.setText(salemanId + "");
        } else {
            id.setVisibility(View.GONE);
        }
        SharedPreferences preferences1 = getSharedPreferences("CheckCode", MODE_PRIVATE);
        CheckCodes = preferences1.getInt("CheckCodes", 0);
    }

    private void findid() {
        image = (CircleImageView) findViewById(R.id.image);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        layout_image = (PercentLinearLayout) findViewById(R.id.layout_image);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        textView9 = (TextView) findViewById(R.id.textView9);
        id = (PercentLinearLayout) findViewById(R.id.id);
        tv_id = (TextView) findViewById(R.id.tv_id);
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            // The avatar image and its row share one case, which opens the picker with its
            // preview, capture, gallery and cancel entries.
            case R.id.image:
            case R.id.layout_image:
                final LayoutInflater inflater = getLayoutInflater();
                View shareView = inflater.inflate(R.layout.update_image_view_dialog, null, false);
                CommonDialog dialog1 = new CommonDialog(shareView, EditorinformationActivity.this);
                dialog1.setGravityDialog(Gravity.BOTTOM);
                dialog1.setWindowAnimationsDialog(R.style.Dialog_style);
                dialog1.setWidth(0.9);
                final Dialog pickerDialog = dialog1.showDialog();
                TextView tv_look_pic = (TextView) shareView.findViewById(R.id.tv_look_pic);
                TextView tv_take_phone = (TextView) shareView.findViewById(R.id.tv_take_phone);
                TextView tv_photo = (TextView) shareView.findViewById(R.id.tv_photo);
                TextView tv_cancel = (TextView) shareView.findViewById(R.id.tv_cancel);
                //加入查看照片
                tv_look_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                        // With no new photo this session, the stored URL is previewed only if it
                        // is non-empty; otherwise nothing opens. After a photo is taken, the local
                        // compressed file is previewed instead.
                        if (bitmap == null) {
                            if (ImgPath != null && !ImgPath.equals("")) {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(ImgPath);
                                statPhotoViewActivity(0, list);
                            }
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(compressPath);
                            statPhotoViewActivity(0, list);
                        }
                    }
                });
                tv_take_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                        // The permission is only checked, not requested. If it is denied, a toast
                        // tells the user to enable it in system settings.
                        boolean isPermission = HiPermission.checkPermission(EditorinformationActivity.this, Manifest.permission.CAMERA);
                        if (isPermission) {
                            // initTakePhoto must run first, so that takePhoto exists and imageUri
                            // points to a new file for this capture.
                            initTakePhoto();
                            takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
                        } else {
                            CommonUtils.showToast(EditorinformationActivity.this, "您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
                        }
                    }
                });
                tv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                        boolean isPermission = HiPermission.checkPermission(EditorinformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (isPermission) {
                            initTakePhoto();
                            takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
                        } else {
                            CommonUtils.showToast(EditorinformationActivity.this, "您的相册权限被关闭，请在手机设置的权限管理中开启！");
                        }
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerDialog.dismiss();
                    }
                });

                break;
            // The name and phone rows are read-only; tapping them only shows a toast.
            case R.id.nickname:
                CommonUtils.showToast(this, "姓名不可以修改");
                break;
            case R.id.phone:
                CommonUtils.showToast(this, "手机号登录名不可以修改");
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        AgentsId = sharedPreferences.getInt("AgentsId", 0);
        SharedPreferences preferences = getSharedPreferences("upload", MODE_PRIVATE);
        SharedPreferences preferences1 = getSharedPreferences("CheckCode", MODE_PRIVATE);
        CheckCodes = preferences1.getInt("CheckCodes", 0);
        // CheckCodes values other than 1 and 2 leave the nickname, phone and avatar views
        // unchanged.
        if (CheckCodes == 1) {
            SharedPreferences preferences2 = getSharedPreferences("login", MODE_PRIVATE);
            AgentsName = preferences2.getString("AgentsNickname", "");
            AgentsPhone = preferences2.getString("AgentsPhone", "");
            tv_nickname.setText(AgentsName);
            tv_phone.setText(AgentsPhone);
           ImgPath = preferences.getString("ImgPath", "");
            // An empty URL loads the default drawable directly. A URL that fails to load falls
            // back to the same drawable through error().
            if (!ImgPath.equals("")) {
                Picasso.with(getApplicationContext())
                        .load(ImgPath)
                        .error(R.drawable.z12)
                        .transform(new CircleTransform())
                        .into(image);
            } else {
                Picasso.with(getApplicationContext())
                        .load(R.drawable.z12)
                        .transform(new CircleTransform())
                        .into(image);
            }
        } else if (CheckCodes == 2) {
            SharedPreferences preferences2 = getSharedPreferences("loginSaleman", MODE_PRIVATE);
            AgentsName = preferences2.getString("SalamanNickname", "");
            AgentsPhone = preferences2.getString("SalamanPhone", "");
            tv_nickname.setText(AgentsName);
            tv_phone.setText(AgentsPhone);
            String saleImg = preferences.getString("SalamanImg", "");
            // ImgPath is also set on the saleman path, so the preview entry works for both account
            // kinds.
            ImgPath = saleImg;
            if (!saleImg.equals("")) {
                Picasso.with(getApplicationContext())
                        .load(saleImg)
                        .error(R.drawable.z12)
                        .transform(new CircleTransform())
                        .into(image);
            } else {
                Picasso.with(getApplicationContext())
                        .load(R.drawable.z12)
                        .transform(new CircleTransform())
                        .into(image);
            }
        }


    }

    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("个人信息");
        text2.setVisibility(View.GONE);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The compressed copy produced under configCompress is decoded here, not the raw capture.
        compressPath = result.getImage().getCompressPath();
        bitmap = BitmapFactory.decodeFile(compressPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bitmapBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text, and that text is sent as-is in
        // the "img" field.
        bitmapBytes = Base64.encode(bitmapBytes, Base64.DEFAULT);
        photo = new String(bitmapBytes);
        image.setImageBitmap(bitmap);
        // The loading dialog is shown only when one of the two upload paths will run, so the
        // Handler has a dialog to dismiss when the reply comes back.
        if (CheckCodes == 1 || CheckCodes == 2) setDialog();
        if (CheckCodes == 1) {
            getUploadImageData();
        } else if (CheckCodes == 2) {
            getSalemanUploadImageData();
        }
    }

    /**
     * Runs on the main thread. what -1 carries an error text; 1 is the agent upload reply and 2 is
     * the saleman reply. The two reply cases differ only in the preference key they write.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str;
            switch (msg.what) {
                case -1:
                    // The null check covers an error arriving when no loading dialog was created.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    str = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), str);
                    break;
                case 1:
                    str = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(str);
                        int result = object.getInt("result");
                        String message = object.getString("message");
                        dialog.dismiss();
                        if (result == 1) {
                            String img = object.getString("data");
                            // commit() writes synchronously, so the new URL is in place before the
                            // next onStart reads "ImgPath".
                            getSharedPreferences("upload", MODE_PRIVATE).edit().putString("ImgPath", img).commit();
                        }

                        CommonUtils.showToast(getApplicationContext(), message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        // A reply that cannot be parsed is reported as a failed upload.
                        CommonUtils.showToast(getApplicationContext(), "上传失败");
                    }
                    break;
                case 2:
                    try {
                        str = (String) msg.obj;
                        JSONObject object = new JSONObject(str);
                        int result = object.getInt("result");
                        String message = object.getString("message");
                        dialog.dismiss();
                        if (result == 1) {
                            String img = object.getString("data");
                            // The saleman avatar URL goes under "SalamanImg", the key onStart
                            // reads when CheckCodes is 2.
                            getSharedPreferences("upload", MODE_PRIVATE).edit().putString("SalamanImg", img).commit();
                        }

                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        CommonUtils.showToast(getApplicationContext(), "上传失败");
                    }
                    break;
            }
        }
    };

    /**
     * Builds the saleman upload: type 2, the id from "SalamanId" (0 if absent) and the Base64
     * photo. It is posted with tag 2, so the reply reaches case 2.
     */
    private void getSalemanUploadImageData() {
        SharedPreferences preferences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
        int saleId = preferences.getInt("SalamanId", 0);
        JSONObject object = new JSONObject();
        try {
            object.put("type", 2);
            object.put("id", saleId);
            object.put("img", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UPLOAD_DATA, object, handler, 2);

    }

    /**
     * Builds the agent upload: type 1, the id from "AgentsId" (0 if absent) and the photo. It is
     * posted with tag 1, so the reply reaches case 1.
     */
    private void getUploadImageData() {
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        agId = preferences.getInt("AgentsId", 0);
        JSONObject object = new JSONObject();
        try {
            object.put("type", 1);
            object.put("id", agId);
            object.put("img", photo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UPLOAD_DATA, object, handler, 1);

    }

    /**
     * Builds a new loading dialog on every call. Its width is set to the display width after the
     * content view is attached, and then it is shown.
     */
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a loading dialog that is still showing, so its window is not left attached after
        // the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public void initTakePhoto() {
        //1、创建TakePhoto对象
        takePhoto = getTakePhoto();
        //2、压缩配置
        configCompress(takePhoto);
        //3、选项配置
        configTakePhotoOption(takePhoto);
        //4、确定拍照/相机返回照片保存路径
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis()
                + ".jpg");
        // Creates the temp folder the first time, so the library has a place to write the image.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        imageUri = Uri.fromFile(file);
    }

    /**
     * 设置TakePhoto参数配置
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);  //true为自带的相册，false为第三方相册
        builder.setCorrectImage(false);    //旋转照片
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * 设置压缩参数
     */
    private void configCompress(TakePhoto takePhoto) {
        // 100 * 1024 gives a size limit of 102400, and the pixel limit is 800.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(100 * 1024)
                .setMaxPixel(800)
                .enableReserveRaw(false)    //不保留原图
                .create();
        takePhoto.onEnableCompress(config, true);   //图片要压缩
    }

    /**
     * 设置裁剪参数
     */
    private CropOptions getCropOptions() {
        // Only the library's own crop screen is turned off. No aspect ratio or output size is set,
        // so those keep the builder's defaults.
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    /**
     * 跳转可预览大图的Activity
     */
    private void statPhotoViewActivity(int currentPosition, ArrayList<String> data) {
        // The current position and the URL list are sent as intent extras. Callers here always
        // pass position 0 with a one-item list.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", currentPosition);   // 当前位置
        intent.putStringArrayListExtra("url", data);// 图片数据
        startActivity(intent);
    }

    private void method() {}

}
