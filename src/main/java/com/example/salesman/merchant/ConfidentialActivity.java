/*
 * Shows a store's three confidential images (business licence, ID card front, ID card back) and
 * lets the user view or replace each one. On start it posts the store id, and the reply comes back
 * through the handler as message 1 and fills the three tiles. Tapping a tile records its slot in p
 * and opens a bottom dialog. From there the image can be enlarged, or a new one taken or picked
 * through TakePhoto. takeSuccess Base64-encodes the result and uploads it (message 2). The
 * returned imgPath is then saved to the store (message 3), which on success fetches the images
 * again. p and the loading dialog dia are the state these steps share.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.SquareImageView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;
import com.view.zw_camera_photo.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.weyye.hipermission.HiPermission;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfidentialActivity extends TakePhotoActivity implements OnClickListener {
    /**
     * Tiles in slot order: 1 holds cpLicense, 2 holds cardFace, 3 holds cardNoface, as the
     * handler's message 1 and the look-image button map them.
     */
    private SquareImageView image_01, image_02, image_03;
    /**
     * Loading dialog; each setDialog call builds and shows a new one, and the handler dismisses it
     * on messages -1, 1 and 3.
     */
    private Dialog dia;
    private String storeId;     //商铺id
    /**
     * These three URLs are filled only by a successful message 1; null or empty means no image, so
     * the look-image button shows a toast instead of opening the viewer.
     */
    String cpLicense;//营业资质
    String cardFace;//身份证正面照
    String cardNoface;//身份证反面照
    private TakePhoto takePhoto;
    private View view;
    /**
     * Slot of the tile tapped last (1 to 3), set in onClick and read later by the look-image
     * button, takeSuccess and handler case 2; while it is still 0, none of their branches run.
     */
    private int p;
    /**
     * Request codes passed to startActivityForResult by takePhotos and openAlbum.
     */
    private final int REQUEST_CODE_SELECT_IMAGE = 1;
    private final int REQUEST_CODE_TAKE_PICTURE = 2;
    private final int REQUEST_CODE_CROP = 3;
    private PopupWindow pop;
    private LinearLayout ll_popup;
    private Dialog dialog_phone;
    private TextView text1, text2;
    private boolean cropCircle = false;
    /**
     * Read from the "address" preferences in initData, 0 when the key is absent, and sent with
     * every modifyStoreImg request.
     */
    private int regionId;
    private Bitmap bit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 21 and above, content is laid out under a transparent status bar; on KitKat, the
        // translucent-status flag is OR-ed into the window attributes instead.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | localLayoutParams.flags);
        }
        // Obtained before initData, because the camera and gallery buttons built in init hand this
        // instance to configCompress and configTakePhotoOption.
        takePhoto = getTakePhoto();
        view = getLayoutInflater().inflate(R.layout.activity_confidential, null);
        setContentView(view);
        // initView must run before the handler or setListener touch the tiles, and initData builds
        // dialog_phone before setListener lets any tap show it.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void setListener() {
        image_01.setOnClickListener(this);
        image_02.setOnClickListener(this);
        image_03.setOnClickListener(this);

    }


    /**
     * storeId and setDialog must both come before getImagesInfo, which sends storeId and passes
     * the already shown dia along with the request.
     */
    private void initData() {
        SharedPreferences sp=getSharedPreferences("address",MODE_PRIVATE);
        regionId=sp.getInt("regionId",0);
        storeId = getIntent().getStringExtra("storeId");
        init();
        setDialog();
        getImagesInfo();
    }

    private void initView() {
        image_01 = (SquareImageView) this.findViewById(R.id.image_01);
        image_02 = (SquareImageView) this.findViewById(R.id.image_02);
        image_03 = (SquareImageView) this.findViewById(R.id.image_03);
    }


    /**
     * 点击大图预览
     */
    private void statPhotoViewActivity(int currentPosition, ArrayList<String> imgUrlList) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", currentPosition);
        intent.putStringArrayListExtra("url", imgUrlList);
        startActivity(intent);
    }

    /**
     * Created when the activity is constructed, so it is bound to the main looper and can update
     * views. Message codes: -1 is an error text, 1 is image info, 2 is an upload reply, 3 is a
     * save reply.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The error text travels in msg.obj; the loading dialog is closed before the
                // toast.
                case -1:
                    if (null != dia) {
                        dia.dismiss();
                    }
                    String str_error = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), str_error);
                    break;
                case 1:
                    String str = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Fields update only when result is 1; a missing key makes getString throw
                        // JSONException, which the catch below prints.
                        if (jsonObject.getInt("result") == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (null != data) {
                                cardFace = data.getString("cardFace");
                                cardNoface = data.getString("cardNoface");
                                cpLicense = data.getString("cpLicense");
                                // Each slot uses the same rule: a non-empty URL loads with z12 as
                                // its error image, otherwise z12 is loaded directly; FIT_XY then
                                // stretches it to fill the square tile.
                                if (cpLicense != null && !cpLicense.equals("")) {
                                    Picasso.with(getApplicationContext())
                                            .load(cpLicense).error(R.mipmap.z12)
                                            .into(image_01);
                                    image_01.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    Picasso.with(getApplicationContext()).load(R.mipmap.z12)
                                            .into(image_01);
                                    image_01.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                if (cardFace != null && !cardFace.equals("")) {
                                    Picasso.with(getApplicationContext())
                                            .load(cardFace).error(R.mipmap.z12)
                                            .into(image_02);
                                    image_02.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    Picasso.with(getApplicationContext()).load(R.mipmap.z12)
                                            .into(image_02);
                                    image_02.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                if (cardNoface != null && !cardNoface.equals("")) {
                                    Picasso.with(getApplicationContext())
                                            .load(cardNoface).error(R.mipmap.z12)
                                            .into(image_03);
                                    image_03.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else {
                                    Picasso.with(getApplicationContext()).load(R.mipmap.z12)
                                            .into(image_03);
                                    image_03.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                            }
                        }
                        // Runs for any parsed result, not only 1, so a failed lookup still closes
                        // the loader.
                        if (null != dia) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Upload reply; only imgPath is used, and the slot is turned into the save imgType
                // as 1→3, 2→1, 3→2. setDialog shows a fresh loader first, which modifyStoreImg
                // then passes with its request.
                case 2:
                    String str2 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str2);
                        String message = jsonObject.getString("message");
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (null != data) {
                                String smallImgPath = data.getString("smallImgPath");
                                String imgPath = data.getString("imgPath");
                                setDialog();
                                if (p == 1) {
                                    modifyStoreImg(imgPath, 3);
                                } else if (p == 2) {
                                    modifyStoreImg(imgPath, 1);
                                } else if (p == 3) {
                                    modifyStoreImg(imgPath, 2);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On result 1 the images are fetched again, so the tiles show the saved URL; the
                // server message is toasted whatever the result.
                case 3:
                    String str3 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str3);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        if (result == 1) {
                            getImagesInfo();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                        if (null != dia) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Builds the bottom sheet as full-screen-width with Dialog_style animation; its four buttons
     * are look, camera, gallery and cancel, and a tap on the background parent also closes it.
     */
    private void init() {
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        dialog_phone = new Dialog(ConfidentialActivity.this);
        Window win = dialog_phone.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.Dialog_style);
        dialog_phone.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialog_phone.getWindow().getAttributes(); // 获取对话框当前的参值
        lp.width = d.getWidth(); // 宽度设置为屏幕
        dialog_phone.getWindow().setAttributes(lp); // 设置生效

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        Button look_image = (Button) view.findViewById(R.id.item_look_image);
        LinearLayout look_layout = (LinearLayout) view.findViewById(R.id.look_layout);
        look_layout.setVisibility(View.VISIBLE);
        look_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer on the current slot's URL, or shows a toast when it has none;
                // the sheet closes either way.
                ArrayList<String> image = new ArrayList<>();
                if (p == 1) {
                    if (cpLicense != null && !cpLicense.isEmpty()) {
                        image.add(cpLicense);
                        statPhotoViewActivity(0, image);
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "暂无图片,不能查看大图");
                    }
                }
                if (p == 2) {
                    if (cardFace != null && !cardFace.isEmpty()) {
                        image.add(cardFace);
                        statPhotoViewActivity(0, image);
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "暂无图片,不能查看大图");
                    }
                }
                if (p == 3) {
                    if (cardNoface != null && !cardNoface.isEmpty()) {
                        image.add(cardNoface);
                        statPhotoViewActivity(0, image);
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "暂无图片,不能查看大图");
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
                // Target is a timestamped jpg under the temp folder of external storage, so each
                // capture gets a new name. Compression and options are set before the permission
                // check. Capture starts only if CAMERA is granted; otherwise the sheet stays open
                // behind the toast.
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                configCompress(takePhoto);
                configTakePhotoOption(takePhoto);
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
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                configCompress(takePhoto);
                configTakePhotoOption(takePhoto);
                // Gallery picking needs WRITE_EXTERNAL_STORAGE granted; otherwise it is refused
                // with a toast and the sheet stays open.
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

    private void takePhotos() {
        Intent it = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File f = new File(FileUtil.PUBLIC_CACHE);
        if (f.exists()) {
            f.delete();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.example.fubaagent.fileprovider", f);
            it.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            it.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(f));
        }
        startActivityForResult(it,
                REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * 打開相冊
     */
    public void openAlbum() {
        // ACTION_PICK on the external images collection, limited to image types; the result
        // returns under REQUEST_CODE_SELECT_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * 计算裁剪区域
     */
    private String getCropAreaStr() {

        // The string has the form "left, top, right, bottom", with a 5 px side margin. For
        // 1080x1920: the side is 1070, top = (1920-1070-60)/2 = 395, bottom = (1920+1070)/2 =
        // 1495, giving "5, 395, 1075, 1495".
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        int screenWidth = dm2.widthPixels;
        int screenHeight = dm2.heightPixels;
        int top = (screenHeight - (screenWidth - 5 - 5) - 60) / 2;
        int bottom = (screenHeight + (screenWidth - 5 - 5)) / 2;

        String str = "5, " + top + ", "
                + (screenWidth - 5) + ", " + bottom;
        return str;
    }

    @Override
    public void onClick(View v) {
        // A tile tap stores its slot before showing the sheet, because every later step reads p
        // rather than the view.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_01:
                p = 1;
                dialog_phone.show();
                break;
            case R.id.image_02:
                p = 2;
                dialog_phone.show();
                break;
            case R.id.image_03:
                p = 3;
                dialog_phone.show();
                break;
            default:
                break;
        }
    }

    /**
     * 获取图片
     */
    private void getImagesInfo() {
        // The reply reaches the handler as message 1; dia is handed over so the request is tied to
        // the loader already shown.
        JSONObject jo = new JSONObject();
        try {
            jo.put("storeId", storeId);
            netutils.getInstance()
                    .postToDialog(HttpUrlConstant.CONFIDENIMAGES, jo, handler,
                            1, dia, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传图片
     */
    private void updateImage(String image, int type) {
        // Sends the Base64 image with its type without a loading dialog; the reply arrives as
        // message 2.
        JSONObject jo = new JSONObject();
        try {
            jo.put("img", image);
            jo.put("type", type);
            netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, jo,
                    handler, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改图片
     */
    private void modifyStoreImg(String image, int type) {
        // Saves an uploaded image URL against the store and region; the reply arrives as message
        // 3.
        JSONObject jo = new JSONObject();
        try {
            jo.put("regionId", regionId);
            jo.put("storeId", storeId);
            jo.put("imgUrl", image);
            jo.put("imgType", type);
            netutils.getInstance()
                    .postToDialog(HttpUrlConstant.CONFIDENUPDETSIMSGE, jo,
                            handler, 3, dia, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inflates and shows a new centred, full-width loader with a red spinning indicator,
     * replacing the dia reference.
     */
    private void setDialog() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay();
// 获取对话框当前的参值
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
// 宽度设置为屏幕
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    /**
     * 设置压缩参数
     *
     * @param takePhoto
     */
    private void configCompress(TakePhoto takePhoto) {
        // Luban compression is capped with a max size of 102400 and 800 for both sides. The width
        // and height variables are passed crosswise, which changes nothing while both are 800. The
        // raw file is kept, and no progress bar is shown.
        int maxSize = 102400;
        int width = 800;
        int height = 800;
        boolean showProgressBar = false;
        boolean enableRawFile = true;
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder()
                .setMaxSize(maxSize)
                .setMaxHeight(width)
                .setMaxWidth(height)
                .create());
        config.enableReserveRaw(enableRawFile);
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    private void setData() {
    }

    /**
     * 配置TakePhoto参数
     */
    private void configTakePhotoOption(TakePhoto takePhoto) {
        // Uses TakePhoto's own gallery and turns off its rotation correction of the image.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();

        builder.setWithOwnGallery(true);
        builder.setCorrectImage(false);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    public void takeCancel() {
        super.takeCancel();
    }

    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first returned image is used; it is decoded from its compressed path and
        // re-encoded as PNG, which is lossless and ignores the quality of 100.
        Bitmap bitmap = BitmapFactory.decodeFile(result.getImages().get(0).getCompressPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bt = baos.toByteArray();
        // DEFAULT flags wrap the Base64 text in lines, and that text is what updateImage sends as
        // "img".
        bt = Base64.encode(bt, Base64.DEFAULT);
        String strimg = new String(bt);
        // Upload type by slot: slot 1 sends 3, slots 2 and 3 both send 4; the slot is told apart
        // again only in handler case 2.
        if (p == 1) {
            updateImage(strimg, 3);
        } else if (p == 2) {
            updateImage(strimg, 4);
        } else if (p == 3) {
            updateImage(strimg, 4);
        }
    }

    /**
     * 标题栏设置
     */
    private void titleView() {
        // The shared title bar shows the fixed title and hides its second text.
        View layout = findViewById(R.id.title_layout);
        text1 = (TextView) layout.findViewById(R.id.title_name);
        text2 = (TextView) layout.findViewById(R.id.title_name2);
        text1.setText("机密信息");
        text2.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loader so its window is not left attached after the activity is destroyed.
        super.onDestroy();
        if (null != dia) {
            dia.dismiss();
        }
    }

}
