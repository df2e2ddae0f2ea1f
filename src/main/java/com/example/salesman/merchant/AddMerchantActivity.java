/*
 * Collects the details of a new store, or of an existing one being edited, and sends them to the
 * server as one create or update request. Photos are uploaded one at a time before that request.
 * Every server reply comes back to the shared handler, with its message number telling which
 * request produced it, and the handler writes results into the form views and into the per-photo
 * path lists that the final request reads. A photo goes from camera or album, through the crop
 * screen, then to a Base64 upload; pictureIndex and the marker strings decide which slot the crop
 * fills. onCreate must bind the views and create the category maps before any reply arrives, and
 * submission goes ahead only once every required field and photo list is filled.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLinearLayout;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.CaptureActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import me.weyye.hipermission.HiPermission;

import org.devio.takephoto.model.TImage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the wheel, text-watcher and click callbacks itself. The category and money wheels,
 * the owner phone field and the views wired with setOnClickListener(this) all call back into this
 * one object and work on its shared fields.
 */
public class AddMerchantActivity extends MyBaseActivity implements
        OnWheelChangedListener, TextWatcher, View.OnClickListener {
    //支付扫描码
    public static final int SCAN_CODE = 1;
    /**
     * Camera, crop and album results use 2, 3 and 10. The package and address screens use the bare
     * numbers 4 and 5, so any new request code must avoid 1 to 5 and 10.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_CROP = 3;
    private static final int REQUEST_CODE_SELECT_IMAGE = 10;
    /**
     * Owner name and ID number. The handler's case 4 fills these and locks them when the phone
     * lookup returns an existing owner, and onTextChanged unlocks and clears them again.
     */
    private EditText edt_name, edt_id_card;
    private TextView tv_text;
    private EditText edit_name, edit_address, et_price, et_shphone, et_shpass, edit_phone;
    private TextView edit_money, tv_address, tv_state, tv_starttime,
            tv_endtime;
    private AlertDialog.Builder dialog_3;
    private LinearLayout lin, ll_popup;
    private View view2;
    private AVLoadingIndicatorView av;
    private PopupWindow pop = null;
    private Button btn_all, btn_confirm;
    private String start_time, end_time;
    private int roleFlag, marketFlag;
    private TimePickerDialog timeDialog;
    private CheckBox check;
    private boolean flag;
    private View parentView;
    /**
     * Targets for the five single photos. Their click handlers set pictureIndex to 0 through 4 in
     * this order, and the crop result and handler case 5 use that index to pick the view.
     */
    private ImageView image_shop, iv_pass, iv_IDA, iv_IDB, iv_shouquan;
    private List<View> views;
    /**
     * Environment photo views, slots 1 to 5. image_Addhuanjin opens the picker with pictureIndex
     * 5, and the slot that gets filled is chosen by the marker strings, not by which view was
     * tapped.
     */
    private ImageView image_Addhuanjin, imagehuanjin01, imagehuanjin02, imagehuanjin03,
            imagehuanjin04, imagehuanjin05;
    /**
     * Containers for the environment slots. GONE marks an empty slot; getPosition and deleteImage
     * depend on that visibility, and method() hides all five at start.
     */
    private PercentFrameLayout img_frag01, img_frag02, img_frag03, img_frag04, img_frag05;
    private ImageView delete_image01, delete_image02, delete_image03, delete_image04, delete_image05;
    private Button btn_validate;
    /**
     * Sixty-second countdown for the verification-code button. It is created in onCreate and
     * started only when the code request succeeds.
     */
    private TimeCount time;
    private EditText edt_validate;
    private String shphone, shpass, id_card, yzm;
    private String pass;
    private int SalamanId;
    /**
     * Parsed from edit_money on submit and sent multiplied by ten as salesCharge. It stays null
     * when the field is empty, so the submit checks require non-empty text before it is used.
     */
    private Float moneys;
    private String money;
    /**
     * address joins the province, city and area strings from preferences and must be non-empty to
     * submit. address2 is the typed street address sent as details.
     */
    private String price, address, address2, phone, name,name2;
    /**
     * Parsed from the price field; null when the field is empty or not a number.
     */
    private Double prices;
    private Button textView;
    private Button button01;
    private Button button02;
    private Button button03;
    private View view_num, viewTiaojian, viewxianjin;
    private Button textView2, button_1, button_2, button_3;
    private Dialog dialog, dialog_2, dialog_num;
    private EditText edt_lowprice;
    private TextView text_edt, tv_shop_num, tv_shop_type;
    /**
     * carPlace value sent with the store: 1 when the checkbox is ticked, 2 otherwise. onCreate
     * starts it at 1 to match flag starting true.
     */
    private int checkflag;
    /**
     * bit holds the latest decoded crop for photos 0 to 4. bit01 to bit05 belong to environment
     * slots 1 to 5. Before each environment crop all five are nulled, so the handler can show only
     * the slot that was just decoded.
     */
    private Bitmap bit, bit01, bit02, bit03, bit04, bit05;
    /**
     * Server fee rate after the handler multiplies it by ten. It is shown in edit_money and is the
     * upper bound enforced by the money wheel's confirm button.
     */
    private double storeRate;
    /**
     * Read from the launching bundle. "0" means an existing store is being edited: storeId is sent
     * and the update URL is used instead of the add URL.
     */
    private String tag;
    /**
     * Delivery contact and address returned by the package screen and sent unchanged with the
     * store; any that stay null are left out of the request.
     */
    private String receiveName, receivePhone, receiveAddress, addressId;

    /**
     * Only removed from in deleteImage, using the position that getPosition computes for the
     * deleted frame.
     */
    private ArrayList<TImage> images;
    /**
     * Full-size environment photo paths handed to the viewer; imageList() rebuilds it on each tap.
     */
    private ArrayList<String> imagePaths;
    /**
     * Top-level category names in the order the server's data object yields them; handler case 3
     * fills it and initProvinceData turns it into the first wheel.
     */
    private List<String> first_list;
    /**
     * Passed to the crop screen for every crop; nothing in this class assigns it, so it stays
     * false.
     */
    private boolean cropCircle;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 对消息发送成功尽醒相应处理
            int resulte = msg.what;
            switch (resulte) {
                // Failure path: dismisses the loading dialog and shows the text carried in
                // msg.obj.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String obj = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), obj);
                    break;
                // Verification-code reply. Only result 1 starts the countdown that disables the
                // button; any other result just shows the server message.
                case 1:
                    try {
                        String json = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(json);
                        int result = jsonObject.getInt("result");
                        String meg = jsonObject.getString("message");
                        if (result == 1) {
                            CommonUtils.showToast(getApplicationContext(), meg);
                            time.start();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), meg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Create or update reply. On result 1 the activity returns RESULT_OK and finishes.
                // The toast uses the application context, so it still shows after finish, and the
                // loading dialog is dismissed on every path.
                case 2:
                    try {
                        String json = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(json);
                        String message = jsonObject.getString("message");
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            Intent intent = new Intent(AddMerchantActivity.this, SalesmanMerchantActivity.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Category list reply. For a data object such as {"A":[{"typeName":"x",...},...]},
                // first_list gets "A", map gets A mapped to its array, and mDatasMap gets A mapped
                // to ["x",...]. The wheels later read all three by the same key.
                case 3:
                    String jsonData = (String) msg.obj;
                    try {
                        JSONObject obj1 = new JSONObject(jsonData);
                        JSONObject data = obj1.getJSONObject("data");
                        Iterator<?> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            // The "keys" entry is not a category and is skipped, so it never
                            // appears on the wheel.
                            if (!key.equals("keys")) {
                                first_list.add(key);
                                JSONArray jsonArray = data.getJSONArray(key);
                                map.put(key, jsonArray);
                                String key1[] = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    key1[i] = jsonObject.getString("typeName");
                                }
                                mDatasMap.put(key, key1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Phone lookup reply. "data" is read before "result" is checked, so a reply
                // without data throws into the catch and leaves the owner fields unchanged.
                case 4:
                    String res = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(res);
                        JSONObject json1 = json.getJSONObject("data");
                        int result = json.getInt("result");
                        if (result == 1) {
                            if (json1 != null) {
                                String cpName = json1.getString("cpName");
                                String cardno = json1.getString("cardno");
                                // An existing account gets fixed placeholder password text and a
                                // locked password field. The name and ID fields are locked only
                                // when the server returns non-empty values.
                                et_shpass.setText("123456");
                                et_shpass.setEnabled(false);
                                if (cpName != null && !cpName.equals("")) {
                                    edt_name.setText(cpName);
                                    edt_name.setEnabled(false);
                                }
                                if (cardno != null && !cardno.equals("")) {
                                    edt_id_card.setText(cardno);
                                    edt_id_card.setEnabled(false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Reply to a single-photo upload. On result 1 it appends the small path and then
                // the full path to `list`, the same object updateImg returned into imgList1 to
                // imgList5, so that list becomes filled when this runs.
                case 5:
                    String jsonResult = (String) msg.obj;
                    try {
                        JSONObject json1 = new JSONObject(jsonResult);
                        String message = json1.getString("message");
                        JSONObject json2 = json1.getJSONObject("data");
                        int resultCode=json1.getInt("result");
                        if(resultCode==1) {
                            if (json2 != null) {
                                String smallImgPath = json2.getString("smallImgPath");
                                String imgPath = json2.getString("imgPath");
                                // Order matters: index 0 is the small image and index 1 the full
                                // one. getAddMerchantData reads them by these indexes, and the
                                // submit checks treat size greater than 1 as uploaded.
                                list.add(smallImgPath);
                                list.add(imgPath);
                                if (bit != null) {
                                    // The target view comes from pictureIndex as it is now, not as
                                    // it was when the upload started, so the index must not change
                                    // while an upload is pending. The non-cancelable loading
                                    // dialog blocks taps until then.
                                    if (pictureIndex == 0) {
                                        image_shop.setImageBitmap(bit);
                                        image_shop.setScaleType(ImageView.ScaleType.FIT_XY);
                                        // Slot 0 also hides its placeholder hint text once a
                                        // picture is shown.
                                        tv_text.setVisibility(View.GONE);
                                    } else if (pictureIndex == 1) {
                                        iv_pass.setImageBitmap(bit);
                                        iv_pass.setScaleType(ImageView.ScaleType.FIT_XY);
                                    } else if (pictureIndex == 2) {
                                        iv_IDA.setImageBitmap(bit);
                                        iv_IDA.setScaleType(ImageView.ScaleType.FIT_XY);

                                    } else if (pictureIndex == 3) {
                                        iv_IDB.setImageBitmap(bit);
                                        iv_IDB.setScaleType(ImageView.ScaleType.FIT_XY);
                                    } else if (pictureIndex == 4) {
                                        iv_shouquan.setImageBitmap(bit);
                                        iv_shouquan.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }else {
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
                // Pay-code validation reply. Result 0 opens the error dialog with the server
                // message. Any other result writes the `code` field, captured when the scan was
                // parsed, into tv_shop_num.
                case 6://扫描验证
                    String codeResult = (String) msg.obj;
                    try {
                        JSONObject json2 = new JSONObject(codeResult);
                        int result = json2.getInt("result");
                        String message = json2.getString("message");
                        if (result == 0) {
                            setDialog4(message);
                        } else {
                            tv_shop_num.setText(code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Environment slot 2 reply. Cases 8, 9 and 10 repeat this for slots 3, 4 and 5,
                // and case 11 handles slot 1. Each appends to its own imgList in small-then-full
                // order.
                case 7://图片上传环境
                    String smallResult = (String) msg.obj;
                    try {
                        JSONObject json1 = new JSONObject(smallResult);
                        int result = json1.getInt("result");
                        JSONObject json3 = json1.getJSONObject("data");
                        String messages = json1.getString("message");
                        if (result == 1) {
                            String smallImgPath = json3.getString("smallImgPath");
                            String imgPath = json3.getString("imgPath");
                            imgList7.add(smallImgPath);
                            imgList7.add(imgPath);
                            // The frame is made visible only if the last crop was an environment
                            // one and this slot's bitmap is non-null. The crop path nulls all five
                            // bitmaps before decoding one, so only the slot just uploaded appears.
                            if (pictureIndex == 5) {
                                if (huanjinSet == 1) {
                                    if (bit02 != null) {
                                        img_frag02.setVisibility(View.VISIBLE);
                                        imagehuanjin02.setImageBitmap(bit02);
                                        imagehuanjin02.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), messages);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case 8:
                    String resultes3 = (String) msg.obj;
                    try {
                        JSONObject json1 = new JSONObject(resultes3);
                        int result = json1.getInt("result");
                        String message = json1.getString("message");
                        JSONObject json3 = json1.getJSONObject("data");
                        if (result == 1) {
                            String smallImgPath = json3.getString("smallImgPath");
                            String imgPath = json3.getString("imgPath");
                            imgList8.add(smallImgPath);
                            imgList8.add(imgPath);
                            if (pictureIndex == 5) {
                                if (huanjinSet == 1) {
                                    if (bit03 != null) {
                                        img_frag03.setVisibility(View.VISIBLE);
                                        imagehuanjin03.setImageBitmap(bit03);
                                        imagehuanjin03.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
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
                // Slot 4 reply; the same flow as the other slots, except no toast is shown when
                // the JSON parses.
                case 9:
                    String resultes4 = (String) msg.obj;
                    try {
                        JSONObject json1 = new JSONObject(resultes4);
                        int result = json1.getInt("result");
                        String message = json1.getString("message");
                        JSONObject json3 = json1.getJSONObject("data");
                        if (result == 1) {
                            String smallImgPath = json3.getString("smallImgPath");
                            String imgPath = json3.getString("imgPath");
                            imgList9.add(smallImgPath);
                            imgList9.add(imgPath);
                            if (pictureIndex == 5) {
                                if (huanjinSet == 1) {
                                    if (bit04 != null) {
                                        img_frag04.setVisibility(View.VISIBLE);
                                        imagehuanjin04.setImageBitmap(bit04);
                                        imagehuanjin04.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "图片上传失败，请稍后再试");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case 10:
                    String resultes5 = (String) msg.obj;
                    try {
                        JSONObject json1 = new JSONObject(resultes5);
                        int result = json1.getInt("result");
                        JSONObject json3 = json1.getJSONObject("data");
                        String message = json1.getString("message");
                        if (result == 1) {
                            String smallImgPath = json3.getString("smallImgPath");
                            String imgPath = json3.getString("imgPath");
                            imgList10.add(smallImgPath);
                            imgList10.add(imgPath);
                            if (pictureIndex == 5) {
                                if (huanjinSet == 1) {
                                    if (bit05 != null) {
                                        img_frag05.setVisibility(View.VISIBLE);
                                        imagehuanjin05.setImageBitmap(bit05);
                                        imagehuanjin05.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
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
                // Slot 1 reply, matching the request sent by updateImg1.
                case 11:
                    String resultes6 = (String) msg.obj;
                    try {
                        JSONObject json1 = new JSONObject(resultes6);
                        int result = json1.getInt("result");
                        JSONObject json3 = json1.getJSONObject("data");
                        String message = json1.getString("message");
                        if (result == 1) {
                            String smallImgPath = json3.getString("smallImgPath");
                            String imgPath = json3.getString("imgPath");
                            imgList6.add(smallImgPath);
                            imgList6.add(imgPath);
                            if (pictureIndex == 5) {
                                if (huanjinSet == 1) {
                                    if (bit01 != null) {
                                        img_frag01.setVisibility(View.VISIBLE);
                                        imagehuanjin01.setImageBitmap(bit01);
                                        imagehuanjin01.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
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
                //获取上分手续费
                case 12:
                    // Fee-rate reply requested by discount() from onCreate.
                    String jsonRate =(String) msg.obj;
                    try {
                        JSONObject json1 =new JSONObject(jsonRate);
                        int result = json1.getInt("result");
                        JSONObject data = json1.getJSONObject("data");
                        if (result == 1) {
                            storeRate = data.getDouble("storeRate");
                            //手续费
                            storeRate=storeRate*10.0;
                            edit_money.setText(""+storeRate);
                        }else {
                            String message = json1.getString("message");
                            CommonUtils.showToast(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private TextView text1, text2;
    /**
     * Marker values. Each field keeps its own name until a cropped picture replaces it with Base64
     * text; onClick compares against these literals to tell whether a picture was chosen.
     */
    private String photo = "photo";
    private String photo1 = "photo1";
    private String photo2 = "photo2";
    private String photo3 = "photo3";
    private String photo4 = "photo4";
    /**
     * Environment markers. The crop path fills the first slot whose field still equals its marker,
     * and deleteImage puts the marker back so that slot becomes free again.
     */
    private String photo_huanjin01 = "huanjin01";
    private String photo_huanjin02 = "huanjin02";
    private String photo_huanjin03 = "huanjin03";
    private String photo_huanjin04 = "huanjin04";
    private String photo_huanjin05 = "huanjin05";
    private int AgentsId;
    /*开始小时*/
    private String startHour = "0";
    private String startMin = "0";
    /*结束小时*/
    private String endHour = "23";
    private String endMin = "59";
    /**
     * List for the single-photo upload in progress. updateImg replaces it on every call, so
     * handler case 5 always appends to the newest upload's list.
     */
    private List<String> list;
    /**
     * feeId is 0 until the package screen returns one, and submit refuses 0. agRegionId comes from
     * preferences and is sent with the store, the fee-rate request and the package screen.
     */
    private int agRegionId, feeId;
    private String storeId;
    /**
     * imgList1 to imgList5 hold the storefront, licence, ID front, ID back and authorization
     * paths; imgList6 to imgList10 hold environment slots 1 to 5. Each holds the small path then
     * the full path, and stays null until its upload starts.
     */
    private List<String> imgList1, imgList2, imgList3, imgList4, imgList5, imgList6, imgList7, imgList8, imgList9, imgList10;

    /**
     * 更新图片1
     *
     * @param type
     * @param img
     */
    private void updateImg1(int type, String img) {
        // A fresh list is created before the request, so the reply (message 11) fills an empty
        // list instead of adding to an older upload's paths.
        imgList6 = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, json, handler, 11);

    }

    /**
     * 更新图片2
     *
     * @param type
     * @param img
     */
    public void updateImg2(int type, String img) {
        // Environment slot 2; its reply comes back as message 7 and fills the fresh imgList7.
        imgList7 = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, json, handler, 7);

    }

    /**
     * 更新图片3
     *
     * @param type
     * @param img
     */
    public void updateImg3(int type, String img) {
        // Environment slot 3; its reply comes back as message 8.
        imgList8 = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, json, handler, 8);

    }

    /**
     * 更新图片4
     *
     * @param type
     * @param img
     */

    public void updateImg4(int type, String img) {
        // Environment slot 4; its reply comes back as message 9.
        imgList9 = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, json, handler, 9);

    }

    /**
     * 更新图片5
     *
     * @param type
     * @param img
     */

    public void updateImg5(int type, String img) {
        // Environment slot 5; its reply comes back as message 10.
        imgList10 = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, json, handler, 10);

    }

    /**
     * 商户创建时上传图片
     */
    public List<String> updateImg(int type, String img) {
        // Returns the new list at once, while it is still empty. The caller stores the reference
        // and handler case 5 later fills it. Example: imgList2 = updateImg(4, ...) stays at size 0
        // until a successful reply makes it [small, full].
        list = new ArrayList<>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("img", img);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, json, handler, 5);
        return list;
    }

    Button button1;
    public LinearLayout l_optional1;
    /**
     * The parity of this count chooses whether the next tap on the optional section shows it
     * (even) or hides it (odd).
     */
    int optionalToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order of the setup calls below: findid binds views before anything uses them, initData
        // creates the category maps before setData's reply can reach the handler, and Init builds
        // the photo popup before any photo click can show it.
        super.onCreate(savedInstanceState);
        // Thread policy only logs disk and network access on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        // penaltyDeath makes the VM policy end the process when a leaked SQLite cursor or unclosed
        // Closeable is detected, so streams such as those in onActivityResult must be closed.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().penaltyDeath().build());
        // Kept as a field so the photo popup can be anchored to the root view.
        parentView = getLayoutInflater().inflate(R.layout.addmerchant_main,
                null);
        setContentView(parentView);
        CommonUtils.permission(AddMerchantActivity.this);
        findid();
        setHeight();
        titleView();
        method();
        initData();
        setData();
        setListener();
        Init();
        // Reads the launching bundle and prefills the form when editing an existing store.
        setdata2();
        checkflag = 1;
        time = new TimeCount(60000, 1000);
        // Region names and ids come from the stored login. Missing values default to empty strings
        // and 0, which leave `address` empty and block submission.
        SharedPreferences sharedPreferences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        AgentsId = sharedPreferences.getInt("AgentsId", 0);
        SalamanId = sharedPreferences.getInt("SalamanId", 0);
        province = sharedPreferences.getString("province", "");
        provinceId = sharedPreferences.getString("provinceId", "");
        city = sharedPreferences.getString("city", "");
        cityId = sharedPreferences.getString("cityId", "");
        area = sharedPreferences.getString("area", "");
        regionId = sharedPreferences.getString("regionId", "");
        agRegionId = sharedPreferences.getInt("agRegionId", 0);
        discount(agRegionId);
        address = province + city + area;
        tv_address.setText(address);
        tv_address.setOnClickListener(this);
        tv_shop_num.setOnClickListener(this);
        tv_shop_type.setOnClickListener(this);
        tv_state.setOnClickListener(this);
        tv_starttime.setOnClickListener(this);
        tv_endtime.setOnClickListener(this);
        // Mirrors the checkbox state into checkflag. add_check changes the box in code, and this
        // listener then runs as well.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (check.isChecked()) {
                    checkflag = 1;
                } else {
                    checkflag = 2;
                }
            }
        });
        image_shop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is recorded before the picker opens, because the crop result and the
                // upload reply read it much later to choose where the photo goes.
                pictureIndex = 0;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        AddMerchantActivity.this, R.anim.activity_translate_in));

                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        iv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureIndex = 1;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        AddMerchantActivity.this, R.anim.activity_translate_in));

                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        iv_IDA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureIndex = 2;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        AddMerchantActivity.this, R.anim.activity_translate_in));

                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        iv_IDB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureIndex = 3;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        AddMerchantActivity.this, R.anim.activity_translate_in));

                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        iv_shouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureIndex = 4;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        AddMerchantActivity.this, R.anim.activity_translate_in));

                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    private void setHeight() {
        // Sizes linear_shop as a square with the screen width as both width and height.
        int width_img = getWindowManager().getDefaultDisplay().getWidth();
        PercentLinearLayout.LayoutParams layoutCamera = new PercentLinearLayout.LayoutParams(width_img, width_img);
        linear_shop.setLayoutParams(layoutCamera);
    }

    private void setdata2() {
        // Precondition: the launching Intent must carry a bundle extra "tag" whose "tag" string is
        // non-null, otherwise this throws. Only the value "0" turns on edit mode and its prefill.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("tag");
        tag = bundle.getString("tag");
        marketFlag = bundle.getInt("marketFlag");
        if (tag.equals("0")) {

            edit_name.setText(bundle.getString("merchantName"));
            edit_address.setText(bundle.getString("address"));
            storeId = bundle.getString("storeId");
        }

    }

    private void Init() {
        // Builds the shared bottom popup used by every photo slot; which slot is being filled
        // comes from pictureIndex, not from the popup.
        pop = new PopupWindow(AddMerchantActivity.this);

        View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
                null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so the popup reacts to outside touches and closes.
        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.setFocusable(true);

        pop.setOutsideTouchable(true);

        pop.setContentView(view);

        // A tap on the popup's root area, outside the buttons, closes it like the cancel button
        // does.
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();

                ll_popup.clearAnimation();
            }
        });
        //拍照
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission denied the popup stays open and only a toast appears; the
                // camera is not started.
                if (HiPermission.checkPermission(getApplicationContext(), "android.permission.CAMERA")) {
                    takePhotos();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相机拍照权限被关闭，请在手机设置的权限管理中开启！");
                }
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiPermission.checkPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    openAlbum();
                    pop.dismiss();
                    ll_popup.clearAnimation();
                } else {
                    CommonUtils.showToast(getApplicationContext(), "您的相册权限被关闭，请在手机设置的权限管理中开启！");
                }
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }
    /**
     * Bitmap转换String
     **/
    private String bitChangeString(Bitmap bitmap) {
        // Compresses the bitmap to PNG, which is lossless so the quality value has no effect, and
        // Base64-encodes the bytes. The DEFAULT flag wraps the output with line breaks. The result
        // is what the upload requests send and what replaces the marker fields.
        String imgString = null;
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
        byte[] bytes = bStream.toByteArray();
        try {
            bStream.flush();
            bStream.close();
            imgString = new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgString;

    }

    /**
     * All later setup reads these fields, so this must run first in onCreate.
     */
    private void findid() {
        button1 = (Button) findViewById(R.id.button1);
        l_optional1 = (LinearLayout) findViewById(R.id.l_optional1);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_starttime = (TextView) findViewById(R.id.tv_starttime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        edit_name = (EditText) findViewById(R.id.edit_name);
        et_shphone = (EditText) findViewById(R.id.et_shphone);
        et_shpass = (EditText) findViewById(R.id.et_shpass);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_money = (TextView) findViewById(R.id.edit_money);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        et_price = (EditText) findViewById(R.id.et_price);
        check = (CheckBox) findViewById(R.id.check);
        image_shop = (ImageView) findViewById(R.id.image_shop);
        tv_text = (TextView) findViewById(R.id.tv_text);
        btn_validate = (Button) findViewById(R.id.btn_validate);
        edt_validate = (EditText) findViewById(R.id.edt_validate);
        iv_pass = (ImageView) findViewById(R.id.iv_pass);
        iv_IDA = (ImageView) findViewById(R.id.iv_IDA);
        iv_IDB = (ImageView) findViewById(R.id.iv_IDB);
        iv_shouquan = (ImageView) findViewById(R.id.iv_shouquan);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_id_card = (EditText) findViewById(R.id.et_id_card);
        image_Addhuanjin = (ImageView) findViewById(R.id.image_Addhuanjin);
        imagehuanjin01 = (ImageView) findViewById(R.id.image_huanjin1);
        imagehuanjin02 = (ImageView) findViewById(R.id.image_huanjin2);
        imagehuanjin03 = (ImageView) findViewById(R.id.image_huanjin3);
        imagehuanjin04 = (ImageView) findViewById(R.id.image_huanjin4);
        imagehuanjin05 = (ImageView) findViewById(R.id.image_huanjin5);
        img_frag01 = (PercentFrameLayout) findViewById(R.id.img_frag01);
        img_frag02 = (PercentFrameLayout) findViewById(R.id.img_frag02);
        img_frag03 = (PercentFrameLayout) findViewById(R.id.img_frag03);
        img_frag04 = (PercentFrameLayout) findViewById(R.id.img_frag04);
        img_frag05 = (PercentFrameLayout) findViewById(R.id.img_frag05);
        delete_image01 = (ImageView) findViewById(R.id.delete_image01);
        delete_image02 = (ImageView) findViewById(R.id.delete_image02);
        delete_image03 = (ImageView) findViewById(R.id.delete_image03);
        delete_image04 = (ImageView) findViewById(R.id.delete_image04);
        delete_image05 = (ImageView) findViewById(R.id.delete_image05);
        tv_shop_num = (TextView) findViewById(R.id.tv_shop_num);
        tv_shop_type = (TextView) findViewById(R.id.tv_shop_type);
        // These two layouts are declared lower in the class; add_check toggles the checkbox and
        // linear_shop is sized by setHeight.
        add_check = (PercentLinearLayout) findViewById(R.id.add_check);
        linear_shop = (PercentLinearLayout) findViewById(R.id.linear_shop);


    }

    private void setListener() {
        // The activity itself watches the owner phone so the lookup starts as soon as the number
        // reaches 11 characters.
        et_shphone.addTextChangedListener(this);

        image_Addhuanjin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureIndex = 5;
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        AddMerchantActivity.this, R.anim.activity_translate_in));

                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        imagehuanjin01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer index comes from the frame's place among the visible frames, and the
                // path list is rebuilt just before the viewer starts.
                position = getPosition(img_frag01);
                imageList();
                statPhotoViewActivity(position, imagePaths);
            }
        });
        imagehuanjin02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = getPosition(img_frag02);
                imageList();
                statPhotoViewActivity(position, imagePaths);
            }
        });
        imagehuanjin03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = getPosition(img_frag03);
                imageList();
                statPhotoViewActivity(position, imagePaths);

            }
        });
        imagehuanjin04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = getPosition(img_frag04);
                imageList();
                statPhotoViewActivity(position, imagePaths);

            }
        });
        imagehuanjin05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = getPosition(img_frag05);
                imageList();
                statPhotoViewActivity(position, imagePaths);

            }
        });

        delete_image01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computes the frame's position among the visible frames before deleteImage hides
                // it, so the matching entry can be removed from `images`.
                position2 = getPosition(img_frag01);
                deleteImage(position2, imgList6, img_frag01);
            }
        });

        delete_image02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position2 = getPosition(img_frag02);
                deleteImage(position2, imgList7, img_frag02);
            }
        });
        delete_image03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position2 = getPosition(img_frag03);
                deleteImage(position2, imgList8, img_frag03);
            }
        });
        delete_image04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position2 = getPosition(img_frag04);
                deleteImage(position2, imgList9, img_frag04);
            }
        });
        delete_image05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position2 = getPosition(img_frag05);
                deleteImage(position2, imgList10, img_frag05);
            }
        });
        add_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared flag and sets the checkbox to it, so tapping the whole row
                // works like tapping the box.
                flag = !flag;
                check.setChecked(flag);
                if (flag) {
                    checkflag = 1;
                } else {
                    checkflag = 2;
                }
            }
        });
    }

    private void method() {
        img_frag01.setVisibility(View.GONE);
        img_frag02.setVisibility(View.GONE);
        img_frag03.setVisibility(View.GONE);
        img_frag04.setVisibility(View.GONE);
        img_frag05.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Views wired with setOnClickListener(this) arrive here; the two ids in each paired case
        // share one action.
        switch (v.getId()) {
            case R.id.button1:
                // The submit button is blocked while the checks run and unblocked when the case
                // ends, whatever the outcome.
                button1.setClickable(false);
                name = edit_name.getText().toString();
                yzm = edt_validate.getText().toString();
                shpass = et_shpass.getText().toString();
                name2 = edt_name.getText().toString();
                id_card = edt_id_card.getText().toString();
                // The password is hashed before the checks, so `pass` is always the MD5 of the
                // current text, even an empty one.
                pass = MD5Utils.MD5(shpass);
                address2 = edit_address.getText().toString();
                money = edit_money.getText().toString();
                shphone = et_shphone.getText().toString();
                // moneys is parsed only for non-empty text, and the fee check further down stops
                // submission before an unparsed value could be sent.
                if (money.length() > 0) {
                    moneys = Float.valueOf(money);
                }
                start_time = (String) tv_starttime.getText();
                end_time = (String) tv_endtime.getText();
                phone = edit_phone.getText().toString();
                price = et_price.getText().toString();
                tv_shop_num.getText().toString();

                // prices is reset every time; an empty or non-numeric price leaves it null.
                prices = null;
                if (!"".equals(price)) {
                    try {
                        prices = Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Each failed check shows its own message and stops there. Order: store name,
                // region, phone format, code, password, owner name, ID length 15 or 18, street
                // address, package, category, fee, licence, ID front, ID back, storefront.
                // Authorization and environment photos are not required.
                if (name.length() > 0) {
                    if (address.length() > 0) {
                        if (shphone.length() > 0 && checkPhone(shphone)) {
                            if (yzm.length() > 0) {
                                if (shpass.length() > 0) {
                                    if (name2.length() > 0) {
                                        if (id_card.length() == 15 || id_card.length() == 18) {
                                            if (address2.length() > 0) {
                                                if (feeId != 0) {
                                                    if (frist_num > 0) {
                                                        if (money.length() > 0) {
                                                            // A photo counts only when its marker was replaced
                                                            // by a picture and its list holds at least two
                                                            // entries, which happens only after a successful
                                                            // upload reply. Example: a licence that was picked
                                                            // but whose upload failed still has imgList2 empty
                                                            // and is refused.
                                                            if (!"photo1".equals(photo1) && imgList2 != null && imgList2.size() > 1) {
                                                                if (!"photo2".equals(photo2) && imgList3 != null && imgList3.size() > 1) {
                                                                    if (!"photo3".equals(photo3) && imgList4 != null && imgList4.size() > 1) {
                                                                        if (!"photo".equals(photo) && imgList1 != null && imgList1.size() > 1) {
                                                                            okMessage();
                                                                        } else {
                                                                            CommonUtils.showToast(this, "请上店面照");
                                                                        }
                                                                    } else {
                                                                        CommonUtils.showToast(this, "请添加店主身份证反面照");
                                                                    }
                                                                } else {
                                                                    CommonUtils.showToast(this, "请添加店主身份证正面照");
                                                                }
                                                            } else {
                                                                CommonUtils.showToast(this, "请添加营业执照");
                                                            }
                                                        } else {
                                                            CommonUtils.showToast(this, "请输入促销手续费，且手续费不能小于一");
                                                        }
                                                    } else {
                                                        CommonUtils.showToast(this, "请选择分类");
                                                    }
                                                } else {
                                                    CommonUtils.showToast(this, "请选择套餐分类");
                                                }
                                            } else {
                                                CommonUtils.showToast(this, "请正确填写详细地址");
                                            }
                                        } else {
                                            CommonUtils.showToast(this, "请正确填写正确的身份证号");
                                        }
                                    } else {
                                        CommonUtils.showToast(this, "请正确填写您的姓名");
                                    }
                                } else {
                                    CommonUtils.showToast(this, "请正确填写商户密码");
                                }
                            } else {
                                CommonUtils.showToast(this, "请正确填写验证码");
                            }
                        } else {
                            CommonUtils.showToast(this, "请正确填写商户电话");
                        }
                    } else {
                        CommonUtils.showToast(this, "请选择地址");
                    }
                } else {
                    CommonUtils.showToast(this, "请正确填写店名");
                }
                button1.setClickable(true);
                break;
            case R.id.image_back:
                isExit();
                break;
            case R.id.add_merchant_type://选择套餐
            case R.id.tv_shop_type:
                // With marketFlag 1 the user first picks regular (flag 0) or device (flag 1)
                // packages; otherwise the regular list opens directly.
                if (marketFlag == 1) {
                    showMealsMessage();
                } else {
                    showMeals(0);
                }
                break;
            case R.id.btn_validate:
                shphone = et_shphone.getText().toString();
                // Sends the code request only for a valid phone, showing the non-cancelable
                // loading dialog first; the dialog is handed to the request helper along with the
                // handler.
                if (checkPhone(shphone)) {
                    setDialog();
                    getYZMData();
                } else {
                    CommonUtils.showToast(this, "请输入正确的手机号码");
                }
                break;
            case R.id.add_merchant_stime:
            case R.id.tv_starttime:
                Calendar mCalendar1 = Calendar.getInstance();
                // The picker opens at the current time in 12-hour mode, but the stored text is
                // 24-hour and zero-padded. Example: 9:05 PM gives hourOfDay 21 and minute 5, shown
                // as "21:05".
                TimePickerDialog dialog1 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        startHour = String.valueOf(hourOfDay);
                        startMin = String.valueOf(minute);
                        if (startHour.length() == 1) {
                            startHour = "0" + startHour;
                        }
                        if (startMin.length() == 1) {
                            startMin = "0" + startMin;
                        }
                        tv_starttime.setText(startHour + ":" + startMin);
                    }
                }, mCalendar1.get(Calendar.HOUR_OF_DAY), mCalendar1.get(Calendar.MINUTE), false);
                dialog1.show();
                break;
            case R.id.add_merchant_etime:
            case R.id.tv_endtime:
                Calendar mCalendar2 = Calendar.getInstance();
                // Same padding as the start time. Example: 7 and 0 become "07:00".
                TimePickerDialog dialog2 = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        endHour = String.valueOf(hourOfDay);
                        endMin = String.valueOf(minute);
                        if (endHour.length() == 1) {
                            endHour = "0" + endHour;
                        }
                        if (endMin.length() == 1) {
                            endMin = "0" + endMin;
                        }
                        tv_endtime.setText(endHour + ":" + endMin);

                    }
                }, mCalendar2.get(Calendar.HOUR_OF_DAY), mCalendar2.get(Calendar.MINUTE), false);
                dialog2.show();
                break;
            case R.id.add_merchant_fenlei:
            case R.id.tv_state:
                showPopupWindow();
                break;
            case R.id.add_merchant_mianma:
            case R.id.tv_shop_num:
                setDialog01();
                break;
            case R.id.tv_address://搜索详细地址
                // The chosen address comes back under request code 5 and goes into edit_address,
                // not into tv_address.
                startActivityForResult(new Intent(this, SearchAddressActivity.class), 5);
                break;
            case R.id.l_optional:
                // Example: the first tap sees 0 and shows the section, the second sees 1 and hides
                // it.
                if (optionalToggle % 2 == 0) {
                    l_optional1.setVisibility(View.VISIBLE);
                } else if (optionalToggle % 2 == 1) {
                    l_optional1.setVisibility(View.GONE);
                }
                optionalToggle++;
                break;
            default:
                break;
        }
    }

    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String[] mProvinceDatas;
    protected Map<String, String[]> mDatasMap;
    Map<String, String[]> mapMoney;
    /**
     * Category wheels. mViewOne and mViewTow below are the money wheels; onChanged tells them
     * apart by identity.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewOne;
    private WheelView mViewTow;
    private String provinceId, cityId, regionId;

    String province;
    String city;
    String area;
    private View v;
    int first = 0;
    int one = 0;
    int tow = 0;


    private String mOneMoney;
    private String mTowMoney;

    private int position, position2;


    /**
     * 判断手机号
     *
     * @param
     * @return
     */

    public boolean checkPhone(String str) {
        // Accepts exactly eleven digits starting with 1. Example: a 1 followed by ten digits
        // matches, while ten digits in all or a leading 2 do not.
        String regexPhone = "^((1[0-9][0-9]))\\d{8}$";
        if (Pattern.compile(regexPhone).matcher(str).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /*
        *
        * 验证码
        * */
    private void getYZMData() {

        JSONObject json = new JSONObject();
        try {
            json.put("type", 7);
            json.put("phone", shphone);
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA, json,
                    handler, 1, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //创建商户
    private void getAddMerchantData() {
        // Builds the full store request from fields set earlier: form text from onClick, region
        // data from preferences, the category from the wheels, the package from its screen, and
        // photo paths from the upload lists. The reply arrives as message 2.
        JSONObject json = new JSONObject();
        try {
            if (tag.equals("0")) {
                json.put("storeId", storeId);
            }
            json.put("agRegionId", agRegionId);
            json.put("code", yzm);
            json.put("storeName", name);
            json.put("cpAccount", shphone);//手机号
            json.put("pass", pass);//密码
            json.put("details", address2);//详细地址
            json.put("provinceName", province);
            json.put("provinceId", provinceId);
            json.put("cityName", city);
            json.put("roleFlag", roleFlag);
            json.put("cityId", cityId);
            json.put("regionName", area);
            json.put("regionId", regionId);
            json.put("cardNo", id_card);//身份证号
            json.put("cpName", name2);//姓名
            // Example: a fee of 3.5 is sent as 35.0.
            json.put("salesCharge", moneys * 10);
            json.put("storeType", frist_num);//大分类id
            json.put("storeTypeSmall", vules);//小分类id
            json.put("agSaleId", SalamanId);
            json.put("feeId", feeId);
            // Sent as "HH:mm-HH:mm", for example "09:00-21:30", taken from the two time views.
            if (start_time == null || end_time == null) {
                json.put("openTime", "");
            } else {
                json.put("openTime", start_time + "-" + end_time);
            }
            json.put("carPlace", checkflag);
            json.put("storeTel", phone);
            // org.json's put removes the key when the value is null, so an unparsed price and any
            // package contact value the package screen did not return are left out of the request.
            json.put("perCapita", prices);
            json.put("receiveName", receiveName);
            json.put("receivePhone", receivePhone);
            json.put("receiveAddress", receiveAddress);
            json.put("addressId", addressId);
            // Only 1 adds the instalment total and periods, and only 0 adds the flag alone; any
            // other value sends neither.
            if (whetherIphone == 1) {//分期
                json.put("iphoneFlag", 1);
                json.put("totalMoney", feeMoney);
                json.put("periods", feeDate);
            } else if (whetherIphone == 0) {
                json.put("iphoneFlag", 0);
            }

            //身份证正面照
            if (imgList3 != null && imgList3.size() > 0) {
                json.put("cardFace", imgList3.get(1));
            }
            //身份证反面照
            if (imgList4 != null && imgList4.size() > 0) {
                json.put("cardNoface", imgList4.get(1));
            }
            //授权书
            if (imgList5 != null && imgList5.size() > 0) {
                json.put("authPic", imgList5.get(1));
            }
            //店铺门头照
            if (imgList1 != null && imgList1.size() > 0) {
                // The storefront and the environment slots send both sizes: index 1 as the full
                // image and index 0 as the small one.
                json.put("storePic", imgList1.get(1));
                json.put("storeSmallPic", imgList1.get(0));
            }
            //营业执照
            if (imgList2 != null && imgList2.size() > 0) {
                json.put("cpLicense", imgList2.get(1));
            }
            //环境照片1
            if (imgList6 != null && imgList6.size() > 0) {
                json.put("storeImg1", imgList6.get(1));
                json.put("storeSmallImg1", imgList6.get(0));
            }
            //环境照片2
            if (imgList7 != null && imgList7.size() > 0) {
                json.put("storeImg2", imgList7.get(1));
                json.put("storeSmallImg2", imgList7.get(0));
            }
            //环境照片3
            if (imgList8 != null && imgList8.size() > 0) {
                json.put("storeImg3", imgList8.get(1));
                json.put("storeSmallImg3", imgList8.get(0));
            }
            //环境照片4
            if (imgList9 != null && imgList9.size() > 0) {
                json.put("storeImg4", imgList9.get(1));
                json.put("storeSmallImg4", imgList9.get(0));
            }
            //环境照片5
            if (imgList10 != null && imgList10.size() > 0) {
                json.put("storeImg5", imgList10.get(1));
                json.put("storeSmallImg5", imgList10.get(0));
            }
            String shopNum = tv_shop_num.getText().toString();
            // "无" (the "none" choice) sends an empty pay code, other text is sent as typed or
            // scanned, and an empty view leaves the key out.
            if (shopNum != null && shopNum.length() != 0) {
                if (shopNum.equals("无")) {
                    json.put("payCodeIndex", "");
                } else {
                    json.put("payCodeIndex", shopNum);
                }
            }

            String url;
            if (tag.equals("0")) {
                url = HttpUrlConstant.UPDATEMERCHMGR_DATA;
            } else {
                url = HttpUrlConstant.ADDMERCHMGR_DATA;
            }
            Log.d("tag", "创建商户");
            netutils.getInstance().postToServerWithSession(url, json, handler,
                    2, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMeals(int flag) {
        // Opens the package list with request code 4. flag 0 or 1 picks regular or device
        // packages, and the typed owner phone goes along with it.
        Intent intent = new Intent(this, MerchantMealActivity.class);
        intent.putExtra("agRegionId", agRegionId);
        intent.putExtra("feeId", 0);
        intent.putExtra("feeName", "");
        intent.putExtra("flag", flag);
        intent.putExtra("roleFlag", roleFlag);
        intent.putExtra("phone", et_shphone.getText().toString());
        startActivityForResult(intent, 4);
    }

    private void showMealsMessage() {
        // Shown only when marketFlag is 1; each button opens the package screen with a different
        // flag.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择套餐");
        builder.setPositiveButton("常规套餐", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showMeals(0);
            }
        });
        builder.setNegativeButton("设备套餐", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showMeals(1);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    public String getString(String str) {
        if (str == null) {
            return "";
        }
        for (int i = str.length() - 1; i > 0; i++) {
            str.charAt(i);
        }
        return null;
    }

    private void initData() {
        // Resets the shared static scan state so a scan from an earlier screen is not taken as
        // this one's result.
        images = new ArrayList<TImage>();
        imagePaths = new ArrayList<String>();
        HttpUrlConstant.zXingCode = null;
        HttpUrlConstant.tag = 0;
        first_list = new ArrayList<>();
        mDatasMap = new HashMap<>();
        mapMoney = new HashMap<>();
        map = new HashMap<>();
        views = new ArrayList<View>();
        // roleFlag comes from its own preference file and is passed to the package screen and sent
        // with the store.
        SharedPreferences sp = getSharedPreferences("roleFlag", MODE_PRIVATE);
        roleFlag = sp.getInt("roleFlag", 0);
        flag = true;
    }

    private void showPopupWindowMoney() {
        // Fee picker: the first wheel gives the whole part 1 to 9, the second the tenths 0 to 9.
        // It rebuilds the shared mProvinceDatas array, which the category popup also uses.
        v = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);
        lin = (LinearLayout) v.findViewById(R.id.lin);
        one = 0;
        tow = 0;
        mViewOne = (WheelView) v.findViewById(R.id.id_province);
        mViewTow = (WheelView) v.findViewById(R.id.id_city);
        btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
        btn_all = (Button) v.findViewById(R.id.btn_all);
        btn_all.setVisibility(View.GONE);
        mViewOne.addChangingListener(this);
        mViewTow.addChangingListener(this);
        lin.getBackground().setAlpha(200);
        initMoneyData();
        mViewOne.setViewAdapter(new ArrayWheelAdapter<String>(this,
                mProvinceDatas));
        mViewTow.setVisibleItems(7);
        mViewOne.setVisibleItems(7);
        final PopupWindow popupWindow = new PopupWindow(
                v,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
                               @Override
                               public boolean onKey(View v, int keyCode, KeyEvent event) {

                                   if (keyCode == KeyEvent.KEYCODE_BACK) {
                                       if (popupWindow != null) {
                                           popupWindow.dismiss();
                                       }
                                   }
                                   return false;
                               }
                           }
        );
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(v);


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Example: wheels on "3" and "5" give 3 + 0.5 = 3.5, accepted when storeRate is
                // 6.0; any total above storeRate only shows the limit and leaves edit_money
                // unchanged.
                int oneStr = Integer.valueOf(mOneMoney);
                int towStr = Integer.valueOf(mTowMoney);
                double a = 0.1 * towStr;
                double result = oneStr + a;
                if (result > storeRate) {
                    CommonUtils.showToast(getApplicationContext(), "必须小于" + storeRate);
                } else {
                    edit_money.setText(result + "");
                }
            }
        });

    }

    /**
     * 分类弹出框
     */
    private void showPopupWindow() {

        // Category picker reusing the region wheel layout: the first wheel holds top-level keys
        // and the second holds the type names under the selected key.
        v = LayoutInflater.from(this).inflate(
                R.layout.pop_provincecityarea, null);

        first = 0;
        seconed_num = 0;
        lin = (LinearLayout) v.findViewById(R.id.lin);
        mViewProvince = (WheelView) v.findViewById(R.id.id_province);
        mViewCity = (WheelView) v.findViewById(R.id.id_city);
        btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
        btn_all = (Button) v.findViewById(R.id.btn_all);
        btn_all.setText("取消");
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        lin.getBackground().setAlpha(200);
        initProvinceData();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        // Reopening restores the positions saved by the last confirm, while first and seconed_num
        // were just reset to 0.
        mViewProvince.setCurrentItem(provinceProsition);
        mViewCity.setCurrentItem(cityProsition);

        final PopupWindow popupWindow = new PopupWindow(
                v,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
                               @Override
                               public boolean onKey(View v, int keyCode, KeyEvent event) {

                                   if (keyCode == KeyEvent.KEYCODE_BACK) {
                                       if (popupWindow != null) {
                                           popupWindow.dismiss();
                                       }
                                   }
                                   return false;
                               }
                           }
        );
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(v);


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                provinceProsition = mViewProvince.getCurrentItem();
                cityProsition = mViewCity.getCurrentItem();
                // Only the label is written here; the ids to send were already stored in vules and
                // frist_num by onChanged.
                tv_state.setText(key);
            }
        });
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            first = newValue;
            updateCities();
            // Example: moving the top wheel to key "B" shows B's names on the second wheel and
            // selects B's first entry.
            JSONArray jsonArray = map.get(mProvinceDatas[first]);
            try {
                JSONObject json = jsonArray.getJSONObject(0);
                vules = json.getString("typeId");
                frist_num = json.getInt("mainId");
                key = json.getString("typeName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (wheel == mViewCity) {
            seconed_num = newValue;
            JSONArray jsonArray = map.get(mProvinceDatas[first]);
            try {
                JSONObject json = jsonArray.getJSONObject(seconed_num);
                vules = json.getString("typeId");
                frist_num = json.getInt("mainId");
                key = json.getString("typeName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (wheel == mViewOne) {
            one = newValue;
            updateTow();
            mOneMoney = mProvinceDatas[one];
        }
        if (wheel == mViewTow) {
            tow = newValue;
            // Looks up the tenths array under the current whole-number key; every key maps to the
            // same "0" to "9" array.
            mTowMoney = mapMoney.get(mProvinceDatas[one])[tow];

        }
    }

    private void updateCities() {
        // Refills the second category wheel from mDatasMap. A key with no names gets a single
        // blank row so the wheel never has an empty adapter.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mDatasMap.get(mCurrentProviceName);

        if (cities == null) {
            cities = new String[]{""};
        }

        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
    }

    private void updateTow() {
        // Money counterpart of updateCities: reads the current whole number and resets the tenths
        // wheel to row 0.
        int pCurrent = mViewOne.getCurrentItem();
        mOneMoney = mProvinceDatas[pCurrent];
        String[] cities = mapMoney.get(mOneMoney);

        if (cities == null) {
            cities = new String[]{""};
        }

        mViewTow.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewTow.setCurrentItem(0);
    }

    private void initMoneyData() {
        // Builds keys "1" to "9", each mapped to one shared array "0" to "9", and starts the
        // selection at 1 and 0, that is 1.0.
        List<String> key1 = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            key1.add((i + 1) + "");
        }

        String[] money1 = new String[10];
        for (int i = 0; i <= 9; i++) {
            money1[i] = (i + "");
        }
        for (int j = 0; j < key1.size(); j++) {
            mapMoney.put(key1.get(j), money1);
        }
        if (key1.size() != 0) {
            mOneMoney = key1.get(0).toString();
            money1 = mapMoney.get(mOneMoney);
            if (money1 != null) {
                mTowMoney = money1[0].toString();
            }
        }

        mProvinceDatas = new String[key1.size()];
        for (int i = 0; i < mapMoney.size(); i++) {
            mProvinceDatas[i] = (i + 1) + "";
            mViewTow.setViewAdapter(new ArrayWheelAdapter<String>(this, money1));
        }
        if (mapMoney.size() != 0) {
            mTowMoney = (mapMoney.get(mProvinceDatas[0])[0]);
            updateTow();
        }
    }

    private Map<String, JSONArray> map;
    private int provinceProsition, cityProsition;
    private int seconed_num = 0;
    private int frist_num = 0;
    private String key;
    private String vules = null;

    /**
     * Fills the first category wheel from first_list and selects the first type of the first key.
     * With no category reply yet, both wheels stay empty and frist_num stays 0, which blocks
     * submission.
     */
    private void initProvinceData() {
        if (first_list.size() != 0) {
            mCurrentProviceName = first_list.get(0).toString();
            datas = mDatasMap.get(mCurrentProviceName);
            if (datas != null) {
                mCurrentCityName = datas[0];
            }
        }
        mProvinceDatas = new String[first_list.size()];
        for (int i = 0; i < first_list.size(); i++) {
            mProvinceDatas[i] = first_list.get(i).toString();

            datas = mDatasMap.get(first_list.get(i).toString());
            String[] key = new String[datas.length];
            for (int j = 0; j < datas.length; j++) {
                key[j] = datas[j];
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, key));
        }

        if (map.size() != 0) {
            JSONArray jsonArray = map.get(mProvinceDatas[0]);
            try {
                JSONObject json = jsonArray.getJSONObject(0);
                vules = json.getString("typeId");
                frist_num = json.getInt("mainId");
                key = json.getString("typeName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateCities();
        }

    }

    private String[] datas;

    /**
     * 获取商户分类
     */

    private void setData() {
        // Requests the category list when the screen opens; the reply fills the maps through
        // message 3.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("state", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SX, jsonObj,
                handler, 3);
    }


    /**
     * A countdown that disables the code button for its whole run and restores it when it ends.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和间隔时间
        }

        @Override
        public void onFinish() {// 计时完毕时触发

            btn_validate.setEnabled(true);
            btn_validate.setText("验证码");

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_validate.setEnabled(false);
            btn_validate.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private void setDialog() {

        view2 = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view2.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(view2);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.setCancelable(false);
        dialog.show();
    }

    private void phoneMessage(String tel) {
        // The phone number is appended to the lookup URL as a GET request; the reply arrives as
        // message 4.
        netutils.getInstance().getFromServer(HttpUrlConstant.ADDSTOREPHONE + tel, null, handler, 4);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (et_shphone.getText().toString().length() == 11) {
            phoneMessage(et_shphone.getText().toString());
        } else {
            edt_name.setText("");
            edt_id_card.setText("");
            et_shpass.setText("");
            edt_name.setEnabled(true);
            et_shpass.setEnabled(true);
            edt_id_card.setEnabled(true);
        }
    }

    private void initDialogView(View vieww) {
        // Binds whichever of these ids exist in the given view. It is called after each of the
        // three pay-code dialogs is built, so the fields point at the latest dialog.
        button01 = (Button) vieww.findViewById(R.id.button_01);
        button02 = (Button) vieww.findViewById(R.id.button_02);
        button03 = (Button) vieww.findViewById(R.id.button_03);

        button_1 = (Button) vieww.findViewById(R.id.button_1);
        button_2 = (Button) vieww.findViewById(R.id.button_2);
        button_3 = (Button) vieww.findViewById(R.id.button_3);

        textView2 = (Button) vieww.findViewById(R.id.type);
        textView = (Button) vieww.findViewById(R.id.tiaojian);

        edt_lowprice = (EditText) vieww.findViewById(R.id.edit_tiaojian);

    }

    private void setDialog01() {
        // First pay-code step: "none" sets the label at once, "has" opens the choice between
        // typing and scanning.
        view_num = getLayoutInflater().inflate(R.layout.content_layout, null);
        dialog_num = new Dialog(this, R.style.Theme_Light_Dia);
        Window window = dialog_num.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_num.setContentView(view_num);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog_num.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog_num.getWindow().setAttributes(p); // 设置生效
        dialog_num.show();
        initDialogView(view_num);

        button01.setText("无");
        button02.setText("有");
        textView2.setText("选择是否有扫款码");
        button01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_num.dismiss();
                tv_shop_num.setText("无");
            }
        });
        button02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog02();
            }
        });
        button03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_num.dismiss();
            }
        });
    }

    private void setDialog02() {
        // Second step. Scanning closes both sheets before starting the scanner with SCAN_CODE, and
        // the scan continues in onActivityResult.
        viewTiaojian = getLayoutInflater().inflate(R.layout.tiaojian_layout,
                null);
        dialog_2 = new Dialog(this, R.style.Theme_Light_Dia);
        Window window = dialog_2.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Dialog_style);
        dialog_2.setContentView(viewTiaojian);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog_2.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog_2.getWindow().setAttributes(p); // 设置生效
        dialog_2.show();
        initDialogView(viewTiaojian);
        button_1.setText("手动输入");
        button_2.setText("扫取获得");
        textView.setText("输入或扫取扫款码编码");
        button_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDialog03();
            }
        });
        button_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_2.dismiss();
                dialog_num.dismiss();
                Intent intent = new Intent(getApplication(), CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE);
            }
        });
        button_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_2.dismiss();
                dialog_num.dismiss();
            }
        });
    }

    private void setDialog03() {
        // Manual entry. An empty entry keeps the sheets open with a toast; a non-empty one closes
        // all three and becomes the pay code without a server check.
        viewxianjin = getLayoutInflater().inflate(R.layout.xianjin_layout,
                null);
        text_edt = (TextView) viewxianjin.findViewById(R.id.text_edt);
        text_edt.setText("请务必输入正确编号");
        dialog_3 = new AlertDialog.Builder(this);
        dialog_3.setView(viewxianjin);
        dialog_3.setTitle("手动输入扫款码编码号");
        dialog_3.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (edt_lowprice.getText().toString().length() > 0) {
                    dialog.dismiss();
                    dialog_2.dismiss();
                    dialog_num.dismiss();
                    tv_shop_num.setText(edt_lowprice.getText().toString());
                } else {
                    CommonUtils.showToast(getApplicationContext(),
                            "请输入正确编码");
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
        // Binds edt_lowprice to this dialog's field after it is shown; the confirm listener reads
        // it only when clicked.
        initDialogView(viewxianjin);
    }

    private void setDialog4(String codeMessage) {
        // Shows the scan error. Both buttons clear the static scan state first, so a stale code is
        // not reused when the scan result comes back.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(codeMessage);
        builder.setTitle("扫描结果");
        builder.setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpUrlConstant.tag = 0;
                HttpUrlConstant.zXingCode = null;
                Intent intent = new Intent(getApplication(), CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpUrlConstant.tag = 0;
                HttpUrlConstant.zXingCode = null;
                builder.create().dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(
                Color.BLUE);
        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);

    }

    private void code(String QR_Code) {
        // Sends the code after "=" in a GET request; the reply arrives as message 6.
        netutils.getInstance().getFromServer(HttpUrlConstant.CODE + "=" + QR_Code,
                null, handler, 6);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void isExit() {
        // Confirms leaving, since the form is not saved; only the positive button finishes the
        // activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出之后信息将不会保存，是否退出");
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
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    private void okMessage() {
        // Last confirmation before sending. Confirming shows the loading dialog and sends the
        // request, which handler case 2 answers.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否已经核实");
        builder.setMessage("请认真核实所填消息");
        builder.setPositiveButton("确认创建", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDialog();
                getAddMerchantData();
            }
        });
        builder.setNegativeButton("再次确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    private void imageList() {
        // Collects the full-size path of each environment list that holds a completed upload, in
        // slot order 1 to 5; the viewer's index points into this list.
        imagePaths = new ArrayList<String>();
        if (imgList6 != null && imgList6.size() > 1) {
            imagePaths.add(imgList6.get(1));
        }
        if (imgList7 != null && imgList7.size() > 1) {
            imagePaths.add(imgList7.get(1));
        }
        if (imgList8 != null && imgList8.size() > 1) {
            imagePaths.add(imgList8.get(1));

        }
        if (imgList9 != null && imgList9.size() > 1) {
            imagePaths.add(imgList9.get(1));

        }
        if (imgList10 != null && imgList10.size() > 1) {
            imagePaths.add(imgList10.get(1));

        }
    }

    private void statPhotoViewActivity(int position, ArrayList<String> imagePaths) {
        // Passes the start index and the path list to the viewer; the Bundle added first is empty.
        Intent intent = new Intent(this, PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("url", imagePaths);
        startActivity(intent);
    }

    private void deleteImage(int position2, List<String> list, View view) {
        //变更补充环境photo类型标示
        if (view == img_frag01) {
            photo_huanjin01 = "huanjin01";
        } else if (view == img_frag02) {
            photo_huanjin02 = "huanjin02";
        } else if (view == img_frag03) {
            photo_huanjin03 = "huanjin03";
        } else if (view == img_frag04) {
            photo_huanjin04 = "huanjin04";
        } else if (view == img_frag05) {
            photo_huanjin05 = "huanjin05";
        }
        if (images != null && position2 < images.size()) {
            images.remove(position2);
        }
        view.setVisibility(View.GONE);
        List<List<String>> keys = new ArrayList<>();
        if (imgList6 != null) {
            keys.add(imgList6);
        }
        if (imgList7 != null) {
            keys.add(imgList7);
        }
        if (imgList8 != null) {
            keys.add(imgList8);
        }
        if (imgList9 != null) {
            keys.add(imgList9);
        }
        if (imgList10 != null) {
            keys.add(imgList10);
        }
        if (list != null) {
            list.clear();
        }
        List<List<String>> values = new ArrayList<>();
        imgList6 = new ArrayList<>();
        imgList7 = new ArrayList<>();
        imgList8 = new ArrayList<>();
        imgList9 = new ArrayList<>();
        imgList10 = new ArrayList<>();
        values.add(imgList6);
        values.add(imgList7);
        values.add(imgList8);
        values.add(imgList9);
        values.add(imgList10);
        for (int i = 0; i < keys.size(); i++) {
            List<String> temp = new ArrayList<>();
            temp = keys.get(i);
            for (int j = 0; j < temp.size(); j++) {
                values.get(i).add(temp.get(j));
            }
        }

    }

    private int getPosition(View view) {
        // Removes each hidden frame from `views` and appends image_shop in its place, stepping
        // back one so the shifted entry is checked. Example: with frames 3 to 5 hidden, the list
        // becomes [f1, f2, shop, shop, shop] and frame 2 gets 1. The list stays changed until the
        // next environment crop resets it.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i).getVisibility() == View.GONE) {
                views.remove(i);
                views.add(image_shop);
                i--;
            }
        }

        // A frame that is not found gets 0, as happens before any environment crop has filled
        // `views`.
        int position = 0;
        for (int i = 0; i < views.size(); i++) {
            if (view.getId() == views.get(i).getId()) {
                position = i;
            }
        }
        return position;

    }

    private void titleView() {
        View view_title = findViewById(R.id.title_layout);
        text1 = (TextView) view_title.findViewById(R.id.title_name);
        text2 = (TextView) view_title.findViewById(R.id.title_name2);
        text1.setText("添加商户");
        text2.setVisibility(View.GONE);
    }

    private void takePhotos() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(FileUtil.PUBLIC_CACHE);
        if (file.exists()) {
            file.delete();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "com.example.fubaagent.fileprovider", file);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        startActivityForResult(intentFromCapture, REQUEST_CODE_TAKE_PICTURE);

    }

    public void openAlbum() {
        // Lets the user pick an image; the chosen Uri is copied to a local file before cropping.
        Intent intents = new Intent("android.intent.action.PICK", null);
        intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intents, REQUEST_CODE_SELECT_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri imageUri;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    imageUri = data.getData();
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    boolean copyRet = false;
                    try {
                        // The picked content is copied in 4 KB chunks to IMG_CACHE1, and both
                        // streams are closed in the finally block whether or not the copy worked.
                        inputStream = getContentResolver().openInputStream(imageUri);
                        outputStream = new FileOutputStream(FileUtil.IMG_CACHE1);
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        while ((len = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                        copyRet = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        IOUtil.closeQuietly(inputStream);
                        IOUtil.closeQuietly(outputStream);
                    }
                    // copyRet is true only when the whole copy finished without an IOException;
                    // otherwise the crop is skipped.
                    if (copyRet) {
                        startActivityForResult(
                                ImageCropActivity.createIntent(this, FileUtil.IMG_CACHE1, FileUtil.IMG_CACHE2, getCropAreaStr(), cropCircle),
                                REQUEST_CODE_CROP);
                    } else {
                        Toast.makeText(this, "无法打开图片文件，您的sd卡是否已满？", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "获取图片失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(
                            ImageCropActivity.createIntent(this, FileUtil.PUBLIC_CACHE, FileUtil.IMG_CACHE2, getCropAreaStr(), cropCircle),
                            REQUEST_CODE_CROP);
                } else {
                    Toast.makeText(this, "获取图片失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK) {
                    String path_key = FileUtil.IMG_CACHE2;
                    // The loading dialog goes up before the upload and is dismissed by the
                    // matching handler case.
                    setDialog();
                    // Slots 0 to 4 send types 6, 4, 3, 3 and 5, and each stores the returned empty
                    // list that the reply will fill.
                    if (pictureIndex == 0) {
                        bit = BitmapFactory.decodeFile(path_key);
                        photo = bitChangeString(bit);//门头
                        imgList1 = updateImg(6, photo);
                    } else if (pictureIndex == 1) {
                        bit = BitmapFactory.decodeFile(path_key);
                        photo1 = bitChangeString(bit);//营业执照
                        imgList2 = updateImg(4, photo1);
                    } else if (pictureIndex == 2) {
                        bit = BitmapFactory.decodeFile(path_key);
                        photo2 = bitChangeString(bit);//身份证正面
                        imgList3 = updateImg(3, photo2);
                    } else if (pictureIndex == 3) {
                        bit = BitmapFactory.decodeFile(path_key);
                        photo3 = bitChangeString(bit);//身份证反面
                        imgList4 = updateImg(3, photo3);
                    } else if (pictureIndex == 4) {
                        bit = BitmapFactory.decodeFile(path_key);
                        photo4 = bitChangeString(bit);//授权书
                        imgList5 = updateImg(5, photo4);
                    } else if (pictureIndex == 5) {
                        // All environment bitmaps are cleared so only the one decoded below is
                        // non-null when the reply is shown.
                        bit01 = null;
                        bit02 = null;
                        bit03 = null;
                        bit04 = null;
                        bit05 = null;
                        // Restores all five frames to `views`, undoing the changes getPosition
                        // made.
                        views = new ArrayList<View>();
                        views.add(img_frag01);
                        views.add(img_frag02);
                        views.add(img_frag03);
                        views.add(img_frag04);
                        views.add(img_frag05);
                        // Fills the first slot whose marker is still unused. Example: with slots 1
                        // and 2 holding pictures, the crop goes to slot 3 through updateImg3.
                        if (photo_huanjin01.equals("huanjin01")) {
                            bit01 = BitmapFactory.decodeFile(path_key);
                            photo_huanjin01 = bitChangeString(bit01);//补充图片一
                            huanjinSet = 1;
                            updateImg1(7, photo_huanjin01);
                        } else if (photo_huanjin02.equals("huanjin02")) {
                            bit02 = BitmapFactory.decodeFile(path_key);
                            photo_huanjin02 = bitChangeString(bit02);//补充图片二
                            huanjinSet = 1;
                            updateImg2(7, photo_huanjin02);
                        } else if (photo_huanjin03.equals("huanjin03")) {
                            bit03 = BitmapFactory.decodeFile(path_key);
                            photo_huanjin03 = bitChangeString(bit03);//补充图片三
                            huanjinSet = 1;
                            updateImg3(7, photo_huanjin03);
                        } else if (photo_huanjin04.equals("huanjin04")) {
                            bit04 = BitmapFactory.decodeFile(path_key);
                            photo_huanjin04 = bitChangeString(bit04);//补充图片四
                            huanjinSet = 1;
                            updateImg4(7, photo_huanjin04);
                        } else if (photo_huanjin05.equals("huanjin05")) {
                            bit05 = BitmapFactory.decodeFile(path_key);
                            photo_huanjin05 = bitChangeString(bit05);//补充图片五
                            huanjinSet = 1;
                            updateImg5(7, photo_huanjin05);
                        } else {
                            // All five slots are in use, so there is no upload and the dialog is
                            // just closed.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                } else {
                    CommonUtils.showToast(this, "图片获取失败,请重新获取");
                }
                break;

            case SCAN_CODE:
                // tag equal to 1 marks a completed scan. The code is the text after the last "=",
                // so text ending in "id=AB12" gives "AB12"; text without "=", or with nothing
                // after it, opens the error dialog.
                if (HttpUrlConstant.tag == 1) {
                    String result = HttpUrlConstant.zXingCode;
                    if (!TextUtils.isEmpty(result)) {
                        if (result.lastIndexOf("=") != -1) {
                            code = result.substring(result.lastIndexOf("=") + 1);
                        } else {
                            code = null;
                        }
                        if (!TextUtils.isEmpty(code)) {
                            code(code);
                        } else {
                            setDialog4("该二维码非星辰平台授权,请扫描有效二维码");
                        }
                    }
                }
                break;
            //从套餐选择类型返回
            case 4:
                // The package screen returns the instalment choice, the fee id and label, and the
                // delivery contact. Date and money are read only for a non-zero instalment choice.
                if (resultCode == RESULT_OK) {
                    whetherIphone = data.getIntExtra("whetherIphone", 0);
                    String feeName = data.getStringExtra("feeName");
                    feeId = data.getIntExtra("feeId", 0);
                    receiveName = data.getStringExtra("name");
                    receivePhone = data.getStringExtra("tel");
                    receiveAddress = data.getStringExtra("address");
                    addressId = data.getStringExtra("addressId");
                    if (whetherIphone != 0) {
                        feeDate = data.getStringExtra("feeDate");
                        feeMoney = data.getStringExtra("feeMoney");
                    }
                    tv_shop_type.setText(feeName + "套餐");
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    edit_address.setText(data.getStringExtra("name"));
                }
                break;
            default:
                break;
        }

    }

    private PercentLinearLayout add_check, linear_shop;
    private String code;
    private int whetherIphone;
    private String feeDate, feeMoney;
    /**
     * Set to 1 by every environment crop; the environment reply cases show their frame only while
     * it is 1.
     */
    private int huanjinSet;// 用来判断是否是从补充环境图片点击进而展示图片

    /**
     * 0 to 4 are the single photos in the order storefront, licence, ID front, ID back,
     * authorization, and 5 is an environment photo.
     */
    private int pictureIndex;

    // 裁剪区域：左右各留5像素的居中正方形
    private String getCropAreaStr() {
        // Example for a 1080 by 1920 screen: widths 1070, heights 790, y1 395, y2 1495, giving "5,
        // 395, 1075, 1495". The extra 60 places the top edge 30 px above a centred 1070-high box.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int widths = width - 10;
        int heights = height - widths - 60;
        int y1 = heights / 2;
        int y2 = (height + widths) / 2;
        return "5, " + y1 + ", " + (width - 5) + ", " + y2;
    }

    /**
     * 获取商户加成
     *
     * @param agRegionId
     */
    private void discount(int agRegionId) {
        // Requests the region's fee rate; the reply sets storeRate and edit_money through message
        // 12.
        JSONObject json = new JSONObject();
        try {
            json.put("agRegionId", agRegionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.ADDDIS, json, handler, 12);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not tick on a destroyed screen, and closes any loading
        // dialog still showing.
        time.cancel();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
