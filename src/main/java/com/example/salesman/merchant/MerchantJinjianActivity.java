/*
 * Collects a merchant's payout and onboarding details through input dialogs and child activities,
 * then posts them to the server as one JSON object. On creation it reads the account and store
 * extras from the launching intent, shows a loading dialog and requests the region tree. The
 * handler fills parallel province, city and district lists from that reply and then dismisses the
 * dialog. Taps go through onClick, which opens an input dialog, the region picker or a child
 * activity, and each child's result comes back to onActivityResult under request codes 1 to 6,
 * updating both the on-screen label and the matching field. Submission requires every label to be
 * filled, then commit builds the payload, and handler case 2 finishes with RESULT_OK when the
 * server returns result 1.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.beans.AreaBean;
import com.example.beans.CityBean;
import com.example.beans.ProvinceBean;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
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
 * 商户上单进件界面
 */
public class MerchantJinjianActivity extends MyBaseActivity implements
        OnWheelChangedListener {
    /**
     * Set from the request code 1 result. Zero means no bank has been chosen yet, and onClick then
     * refuses to open the branch lookup.
     */
    private int bankNameId;
    private String bankName;
    /**
     * Filled only by the card list (request code 2). commit adds it to the payload only when it is
     * nonzero, and a number typed by hand in showMessage does not change it.
     */
    private int bankId;
    private String bankNumber;
    /**
     * Set from the request code 3 result. Choosing a new bank or address clears only the text_bank
     * label, not this field, so the submit check on that label is what forces a new branch pick
     * before commit reads this value.
     */
    private String branchName; // 支行名
    /**
     * 省
     */
    private String proId;
    /**
     * 市
     */
    private String cityId;
    /**
     * 区
     */
    private String areaId;
    /**
     * These labels double as state. The submit check in onClick reads their text, so any label
     * reset to "" counts as not chosen.
     */
    private TextView text_name, text_phone, text_bank_card, text_bank_num,
            text_address, text_bank, text_c, et_ali_account, text_type;

    private Bitmap b1;
    private Bitmap b2;
    private Bitmap b3;
    private Bitmap b4;

    // 照片路径
    private String bankImg = "";// 银行卡
    /**
     * commit does not send these under their own keys: it sends lincense1 as lincense1, lincense2
     * as cashierImg and lincense3 as enterLincenseImg, while the lincense2 and lincense3 keys
     * themselves go out as empty strings.
     */
    private String lincense1 = "";// 营业执照
    private String lincense2 = "";// 门头照
    private String lincense3 = "";// 收银照
    private String enterLincenseImg;// 进件照
    private String cashierImg;// 收银照
    /**
     * Shared loading dialog. setDialog2 replaces it with a new instance on each call, commit hands
     * it to the post helper, and the handler and onDestroy dismiss whichever instance it currently
     * holds.
     */
    private Dialog dia;

    /**
     * cpAccount is sent to the card list as its phone extra, and cpId goes into the payload as
     * cpUserId.
     */
    private String cpName;
    private String cpAccount;
    private int cpId;

    private View parentView;

    private int storeId;
    /**
     * privateOrPublic and storeType change together: both become 0 when the individual option is
     * tapped, and both become 1 when the request code 6 result returns. They stay 0 until a choice
     * is made.
     */
    private int privateOrPublic;
    /**
     * 1 after the legal-person option is tapped and 0 after the request code 5 result. Its
     * starting value is 0.
     */
    private int legalFlag;
    private int storeType;
    /**
     * These three paths come from the request code 5 result and are passed back to the payee
     * screen when it is reopened. While they are still null, the JSONObject.put calls in commit
     * remove the key, so the payload leaves them out.
     */
    private String illegalCardFaceImg;
    private String illegalCardFackImg;
    private String proofRelationImg;
    /**
     * 1 while the payee choice sheet is open and 2 while the store type sheet is open. init reads
     * it to label the buttons, and the button listeners read it again when tapped.
     */
    private int type;
    private String openingLincenseImg;
    private PopupWindow pop;
    private LinearLayout ll_popup;
    /**
     * Bottom sheet that init builds again each time it is called, so it always reflects the
     * current type.
     */
    private Dialog dialog_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_jinjian);
        // initData must run before any click, because the extras it reads are sent on by the bank
        // and card screens. setData shows the loading dialog and starts the region request, whose
        // reply arrives in handler case 1.
        initView();
        initData();
        setData();
        setListener();

    }

    private void initView() {
        text_name = (TextView) findViewById(R.id.text_name);
        text_phone = (TextView) findViewById(R.id.text_phone);
        text_bank_card = (TextView) findViewById(R.id.text_bank_card);
        text_bank_num = (TextView) findViewById(R.id.text_bank_num);
        text_address = (TextView) findViewById(R.id.text_address);
        text_bank = (TextView) findViewById(R.id.text_bank);
        text_c = (TextView) findViewById(R.id.text_credentials);
        text_type = (TextView) findViewById(R.id.text_type);
        et_ali_account = (TextView) findViewById(R.id.text_ali_account);

        // Inflates a second copy of the layout that is never attached. The views bound above come
        // from the content view, not from this copy.
        parentView = getLayoutInflater().inflate(
                R.layout.activity_merchant_jinjian, null);

    }

    private void initData() {
        cpAccount = getIntent().getStringExtra("cpAccount");
        cpName = getIntent().getStringExtra("cpName");
        // Missing int extras default to 0, which then goes out as cpUserId and storeId in the
        // payload.
        cpId = getIntent().getIntExtra("cpId", 0);
        storeId = getIntent().getIntExtra("storeId", 0);

    }

    private void setData() {
        setDialog2(); // 获取地址信息时的dialog
        getAddress();

    }

    /**
     * Dispatches by view id. Each branch either validates and submits, closes the screen, opens an
     * input dialog or picker, or starts a child activity whose result is handled by request code
     * in onActivityResult.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:// 提交

                String phone = text_phone.getText().toString();
                String bname = text_bank.getText().toString();
                String bnum = text_bank_num.getText().toString();
                String bcard = text_bank_card.getText().toString();
                String address = text_address.getText().toString();
                String crentials = text_c.getText().toString();
                String shopType = text_type.getText().toString();
                String aliAccount = et_ali_account.getText().toString();
                String name = text_name.getText().toString();
                // Fields are checked in a fixed order: payee type, name, store type, bank, card
                // number, phone, address, branch, then photos. Only the first missing one is
                // reported, so each tap shows at most one toast.
                if (aliAccount.length() > 0) {
                    if (name.length() > 0) {
                        if (shopType.length() > 0) {
                            if (bcard.length() > 0) {
                                if (bnum.length() > 0) {
                                    if (phone.length() > 0) {
                                        if (address.length() > 0) {
                                            if (bname.length() > 0) {
                                                // The label must match exactly the text that the
                                                // request code 4 result writes, so the photo screen
                                                // has to return RESULT_OK at least once.
                                                if (crentials
                                                        .equals("已上传")) {
                                                    // A fresh loading dialog is shown before commit
                                                    // because commit passes dia to the post, and handler
                                                    // case 2 or -1 dismisses it when the reply arrives.
                                                    setDialog2();
                                                    commit();
                                                } else {
                                                    CommonUtils
                                                            .showToast(
                                                                    getApplicationContext(),
                                                                    "请上传证件照片");
                                                }

                                            } else {
                                                CommonUtils.showToast(
                                                        getApplicationContext(),
                                                        "请选择所属支行");
                                            }

                                        } else {
                                            CommonUtils
                                                    .showToast(
                                                            getApplicationContext(),
                                                            "请选择地址");
                                        }

                                    } else {
                                        CommonUtils.showToast(
                                                getApplicationContext(),
                                                "请输入银行卡预留手机号");
                                    }

                                } else {
                                    CommonUtils
                                            .showToast(
                                                    getApplicationContext(),
                                                    "请填写银行卡号");
                                }

                            } else {
                                CommonUtils.showToast(getApplicationContext(),
                                        "请选择银行卡卡行");
                            }

                        } else {
                            CommonUtils.showToast(getApplicationContext(),
                                    "请选择商铺类型");
                        }

                    } else {
                        CommonUtils.showToast(getApplicationContext(), "请输入收款人姓名");
                    }

                } else {
                    CommonUtils.showToast(getApplicationContext(), "请选择收款人类型");
                }

                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.layout_address:
                // The picker is built again on each tap from the lists that handler case 1 filled,
                // so a tap before the reply arrives opens it with no entries.
                showPickerView();
                pvOptions.show();
                break;
            case R.id.layout_bank:
                // The branch lookup needs both a bank (request code 1) and a province. cityId is
                // not checked on its own, because the picker callback sets it together with proId.
                if (bankNameId != 0) {
                    if (proId != null && !proId.isEmpty() && proId.length() > 0) {
                        Intent intent = new Intent(this, BankSubbranchMain.class);
                        intent.putExtra("provinceId", proId);
                        intent.putExtra("cityId", cityId);
                        intent.putExtra("bankId", bankNameId);
                        // The branch name comes back under request code 3.
                        startActivityForResult(intent, 3);
                    } else {
                        CommonUtils.showToast(getApplicationContext(), "请选择省市");
                    }
                } else {
                    CommonUtils.showToast(getApplicationContext(), "请选择银行");
                }
                break;
            case R.id.layout_bank_card:
                // The chosen bank comes back under request code 1.
                Intent intent = new Intent(this, JinJianBankCardActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_bank_num:
                // Lets the user either type a card number or open the saved card list, which
                // replies under request code 2.
                showMessage();
                break;
            case R.id.layout_credentials:
                Intent intent2 = new Intent(this, MerchantJinJianPhotoActivity.class);
                intent2.putExtra("bankImg", bankImg);
                intent2.putExtra("lincense1", lincense1);
                intent2.putExtra("lincense2", lincense2);
                intent2.putExtra("lincense3", lincense3);
                // The current paths are passed along so the photo screen can show earlier picks.
                // The new paths come back under request code 4.
                startActivityForResult(intent2, 4);
                break;
            case R.id.layout_name:
                payeeName();
                break;
            case R.id.layout_payee:// 收款人
                // type must be set before init, because init uses it to pick the button labels and
                // the listeners read it again on tap.
                type = 1;
                init();
                dialog_phone.show();
                break;
            case R.id.layout_phone:
                showMessage2();
                break;
            case R.id.layout_type:
                type = 2;
                init();
                dialog_phone.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied, so backing out of any child screen leaves every
        // field and label unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    bankNameId = data.getIntExtra("bankNameId", 0);
                    bankName = data.getStringExtra("bankName");
                    text_bank_card.setText(bankName);
                    // A branch belongs to one bank, so choosing a new bank clears the branch label
                    // and forces a new branch pick before submit.
                    text_bank.setText("");
                    break;
                case 2:
                    bankNumber = data.getStringExtra("bankNumber");
                    // A card from the saved list fills the number, its reserved phone and bankId
                    // in one step.
                    String phone = data.getStringExtra("bankUserPhone");
                    bankId = data.getIntExtra("bankId", 0);
                    text_bank_num.setText(bankNumber);
                    text_phone.setText(phone);
                    break;
                case 3:// 支行名
                    branchName = data.getStringExtra("bankName");
                    text_bank.setText(branchName);
                    break;
                case 4:// 证件照片 已上传
                    bankImg = data.getStringExtra("bankImg");
                    lincense1 = data.getStringExtra("lincense1");
                    lincense2 = data.getStringExtra("lincense2");
                    lincense3 = data.getStringExtra("lincense3");
                    // This text is exactly what the submit check compares against.
                    text_c.setText("已上传");
                    break;
                case 5:// 收款人
                    illegalCardFaceImg = data
                            .getStringExtra("illegalCardFaceImg");
                    illegalCardFackImg = data
                            .getStringExtra("illegalCardFackImg");
                    proofRelationImg = data.getStringExtra("proofRelationImg");
                    et_ali_account.setText("非法人收款");
                    // Non-legal payee: its three image paths are sent with legalFlag 0.
                    legalFlag = 0;
                    break;
                case 6:
                    openingLincenseImg = data
                            .getStringExtra("openingLincenseImg");
                    text_type.setText("非个体");
                    storeType = 1;
                    privateOrPublic = 1;
                    // Non-individual store: storeType and privateOrPublic both become 1, and the
                    // opening licence path is sent with them.
                    break;
            }
        }
    }

    private void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.jinjianbankcard, null);
        final EditText edit_bank_num = (EditText) view
                .findViewById(R.id.edit_bank_num);
        Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
        Button btn_choose = (Button) view.findViewById(R.id.choose_bank);
        Button btn_dismiss = (Button) view.findViewById(R.id.dismiss);
        builder.setTitle("请输入或选择银行卡");
        builder.setView(view);
        // builder.show returns the dialog, and that reference is what lets the custom buttons
        // inside the view dismiss it.
        final AlertDialog dia = builder.show();
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String bankNumber = edit_bank_num.getText().toString();
                // The only check is a length of at least 16 characters. For example, 15 digits
                // shows a toast and keeps the old label. The dialog closes in both cases. A typed
                // number updates only the label, which commit reads as bankNumber.
                if (bankNumber.length() >= 16) {
                    text_bank_num.setText(bankNumber);
                } else {
                    CommonUtils.showToast(getApplicationContext(),
                            "请输入正确的银行卡卡号");
                }
                dia.dismiss();
            }
        });

        btn_choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        MerchantJinjianBankCardListActivity.class);
                intent.putExtra("storeId", storeId);
                intent.putExtra("phone", cpAccount);
                // The card list replies under request code 2 with the number, the reserved phone
                // and bankId.
                startActivityForResult(intent, 2);
                dia.dismiss();
            }
        });
        btn_dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dia.dismiss();
            }
        });

    }

    private void showMessage2() {
        View view = getLayoutInflater().inflate(R.layout.zhizhao_num, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit_tiaojian);
        TextView text_edt = (TextView) view.findViewById(R.id.text_edt);
        text_edt.setText("为了店铺成功进件，正确输入银行卡预留手机号");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle("请输入银行卡预留手机号");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = edit.getText().toString();
                        // Non-empty input must pass CommonUtils.checkPhone before it is shown. An
                        // invalid number shows a toast and leaves the previous label in place.
                        if (number.length() > 0) {
                            if (CommonUtils.checkPhone(number)) {
                                text_phone.setText(number);
                            } else {
                                CommonUtils.showToast(getApplicationContext(),
                                        "请输入正确手机号");
                            }
                            dialog.dismiss();
                        } else {
                            CommonUtils
                                    .showToast(getApplicationContext(), "输入内容不能为空");
                        }

                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dia = builder.create();
        dia.show();
    }

    private void init() {
        View vPopWindow = this.getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) vPopWindow.findViewById(R.id.ll_popup);
        // A new Dialog is built on every call, replacing dialog_phone and ll_popup, so labels and
        // listeners always match the type that was just set.
        dialog_phone = new Dialog(this);
        Window dialogWindow = dialog_phone.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.Dialog_style); // 添加动画
        dialog_phone.setContentView(vPopWindow);
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialog_phone.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Stretches the sheet to the full display width. Gravity BOTTOM above anchors it to the
        // bottom edge.
        p.width = d.getWidth(); // 宽度可设置为屏幕宽度
        dialog_phone.getWindow().setAttributes(p); // 设置生效

        RelativeLayout parent = (RelativeLayout) vPopWindow
                .findViewById(R.id.parent);
        Button bt1 = (Button) vPopWindow
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) vPopWindow
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) vPopWindow
                .findViewById(R.id.item_popupwindows_cancel);
        // bt1 is the simple option and is applied at once. bt2 is the option that needs extra
        // photos, so it opens the payee screen.
        if (type == 1) {
            bt1.setText("法人收款");
            bt2.setText("非法人收款");
        } else if (type == 2) {
            bt1.setText("个体");
            bt2.setText("非个体");
        }
        // A tap on the outer layout dismisses the sheet without changing any choice.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_phone.dismiss();
                ll_popup.clearAnimation();
                // Type 1 sets the legal-person payee. Type 2 marks the store as individual, so
                // storeType and privateOrPublic both become 0.
                if (type == 1) {
                    et_ali_account.setText("法人收款");
                    legalFlag = 1;
                } else if (type == 2) {
                    privateOrPublic = 0;
                    text_type.setText("个体");
                    storeType = 0;
                }
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both branches open the same payee screen with a type extra. Type 1 replies under
                // code 5 with three image paths, and type 2 replies under code 6 with the opening
                // licence path.
                if (type == 1) {
                    Intent intent = new Intent(getApplicationContext(),
                            MerchantJinjianPayeeActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("illegalCardFaceImg", illegalCardFaceImg);
                    intent.putExtra("illegalCardFackImg", illegalCardFackImg);
                    intent.putExtra("proofRelationImg", proofRelationImg);
                    startActivityForResult(intent, 5);
                } else if (type == 2) {
                    Intent intent = new Intent(getApplicationContext(),
                            MerchantJinjianPayeeActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("openingLincenseImg", openingLincenseImg);
                    startActivityForResult(intent, 6);
                    // privateOrPublic and storeType become 1 only in onActivityResult with
                    // RESULT_OK. Backing out therefore leaves text_type, storeType and
                    // privateOrPublic as they were.
                }

                dialog_phone.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog_phone.dismiss();
                ll_popup.clearAnimation();

            }
        });
    }

    /**
     * Wheel-based picker for province, city and district. It reads mDatas and the name maps built
     * by initProvinceDatas, and onChanged keeps the dependent wheels in step as the user scrolls.
     */
    private void showPopupWindowcity() {

        View popupWindow_view = LayoutInflater.from(this).inflate(
                R.layout.pop_provincecityarea, null);
        LinearLayout lin = (LinearLayout) popupWindow_view.findViewById(R.id.lin);
        mViewProvince = (WheelView) popupWindow_view
                .findViewById(R.id.id_province);
        mViewCity = (WheelView) popupWindow_view.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) popupWindow_view
                .findViewById(R.id.id_district);
        btn_confirm = (Button) popupWindow_view.findViewById(R.id.btn_confirm);
        Button btn = (Button) popupWindow_view.findViewById(R.id.btn_all);
        btn.setText("取消");
        // 添加监听器
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);

        lin.getBackground().setAlpha(200);
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                mDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);

        // Seeds the city and district wheels from the first province before the popup appears.
        updateCities(0);
        updateAreas(0);
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow_view.setFocusable(true);
        popupWindow_view.setFocusableInTouchMode(true);
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key dismisses the popup. Returning false lets the event continue to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(popupWindow_view);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
                // Only the province and city go into the address label. The branch label is
                // cleared because a branch depends on the region.
                text_address.setText(mCurrentProviceName + "/" + mCurrentCityName);
                text_bank.setText("");
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 根据当前的省, 更新市WheelView的信息
     */
    private void updateCities(int rid) {
        // The province name comes from the wheel's current item, while proId comes from index rid
        // in provinceList. onChanged passes the new wheel position as rid, so the two refer to the
        // same province.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mDatas[pCurrent];
        try {
            proId = provinceList.get(rid).getString("rid");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province with no city entry gets one blank entry, so the wheel is never empty and
        // updateAreas can still index position 0.
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<>(this, cities));
        mViewCity.setCurrentItem(0);
        // Resetting the city wheel to 0 also resets the district wheel to the first city's
        // districts.
        updateAreas(0);
    }

    //根据当前的市，更新区WheelView的信息
    private void updateAreas(int rid) {
        int pCurrent = mViewCity.getCurrentItem();
        // Looks up the city name by the city wheel's position under the current province's name.
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        try {
            // citysList is keyed by the province rid as a string, and rid indexes the city within
            // that province's array.
            cityId = citysList.get(proId).getJSONObject(rid).getString("rid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        // A city with no entry gets one blank district, so the length-zero branch below runs only
        // when the map holds an empty array. In that case the district name becomes "" and areaId
        // becomes "0".
        if (areas == null) {
            areas = new String[]{""};
        }
        if (areas.length > 0) {
            mCurrentDistrictName = areas[0];
            try {
                areaId = areasList.get(cityId).getJSONObject(0).getString("rid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (areas.length == 0) {
            mCurrentDistrictName = "";
            areaId = "0";
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<>(this, areas));
        mViewDistrict.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change calls updateCities, which calls updateAreas. A city change calls only
        // updateAreas. A district change updates the district name, zip code and areaId by index
        // under the current city.
        if (wheel == mViewProvince) {
            pro_num = newValue;
            updateCities(pro_num);
        } else if (wheel == mViewCity) {
            city_num = newValue;
            updateAreas(city_num);
        } else if (wheel == mViewDistrict) {
            area_num = newValue;
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
            try {
                areaId = areasList.get(cityId).getJSONObject(area_num).getString("rid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //获取省市区地址
    private void getAddress() {
        // Fetches the region tree with no parameters. The reply arrives as message what 1, and
        // failures arrive as -1.
        netutils.getInstance().getFromServer(HttpUrlConstant.AREAADRESS, null,
                handler, 1);
    }

    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    private String mCurrentDistrictName;
    private String mCurrentZipCode;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private WheelView mViewProvince;
    private Button btn_confirm;
    /**
     * Maps a province name to its city names. Like the district map below it is keyed by name, so
     * when two entries share a name the later put replaces the earlier one.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<>();
    /**
     * key - 县 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<>();
    /**
     * Indexed in the same order as provinceList, so wheel position i matches provinceList.get(i).
     */
    public String[] mDatas;//省市区选择的数据，不传服务器，显示地址
    /**
     * Builds the wheel data from provinceList, citysList and areasList, so it has results only
     * after handler case 1 has filled them.
     */
    protected void initProvinceDatas() {
        try {

            if (provinceList != null && !provinceList.isEmpty()) {
                // Starts the current selection at the first district of the first city of the
                // first province, and sets areaId from that district.
                mCurrentProviceName = provinceList.get(0).getString("name");
                JSONObject ob = citysList.get(provinceList.get(0).getString("rid")).getJSONObject(0);
                mCurrentCityName = ob.getString("name");
                JSONArray jsonArray = areasList.get(ob.getString("rid"));
                mCurrentDistrictName = jsonArray.getJSONObject(0).getString("name");
                areaId = jsonArray.getJSONObject(0).getString("rid");
            }

            mDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                // 遍历所有省的数据
                mDatas[i] = provinceList.get(i).getString("name");
                JSONArray cityArr = citysList.get(provinceList.get(i).getString("rid"));
                String[] cityNames = new String[cityArr.length()];
                for (int j = 0; j < cityArr.length(); j++) {
                    String rid = cityArr.getJSONObject(j).getString("rid");
                    cityNames[j] = cityArr.getJSONObject(j).getString("name");
                    // Each city's rid keys its district array in areasList.
                    JSONArray areaArr = areasList.get(rid);
                    String[] areaNames = new String[areaArr.length()];

                    for (int k = 0; k < areaArr.length(); k++) {
                        areaNames[k] = areaArr.getJSONObject(k).getString("name");
                    }
                    mDistrictDatasMap.put(cityNames[j], areaNames);
                }
                mCitisDatasMap.put(provinceList.get(i).getString("name"), cityNames);
            }

            if (dia != null) {
                dia.dismiss();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * citysList maps a province rid string to its city objects, and areasList maps a city rid
     * string to its district objects. Handler case 1 fills both.
     */
    private Map<String,JSONArray> citysList = new HashMap<>();
    private Map<String,JSONArray> areasList = new HashMap<>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String string = (String) msg.obj;
                    try {
                        List<String> serverPro = new ArrayList<String>();
                        List<String> serverCity = new ArrayList<String>();
                        // Expected reply shape: data.province is an array of objects with rid and
                        // name, data.city is an object keyed by province rid, and data.area is an
                        // object keyed by city rid.
                        JSONObject ob = new JSONObject(string).getJSONObject("data");
                        JSONArray jsonArray = ob.getJSONArray("province");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = jsonArray.getJSONObject(i);
                            provinceList.add(jb);
                            serverPro.add(jb.getString("rid"));

                            ProvinceBean provinceBean = new ProvinceBean();
                            provinceBean.setName(jb.getString("name"));
                            // rid is read both as an int for the beans and as a string for the map
                            // keys, so it must parse as an integer.
                            provinceBean.setRid(jb.getInt("rid"));
                            provinceItems.add(provinceBean);
                            options1Items.add(jb.getString("name"));
                        }
                        //三级联动市
                        JSONObject cityArr = ob.getJSONObject("city");
                        // options2Items and city2Items grow in province order, so picker index
                        // options1 selects matching entries in options1Items, options2Items,
                        // provinceItems and city2Items.
                        for (int i = 0; i < serverPro.size(); i++) {
                            String proId = serverPro.get(i);
                            JSONArray jsonArray2 = cityArr.getJSONArray(String.valueOf(proId));
                            citysList.put(proId, jsonArray2);
                            ArrayList<CityBean> cityBeans = new ArrayList<>();
                            ArrayList<String> options2String = new ArrayList<>();

                            for (int j = 0; j < jsonArray2.length(); j++) {
                                JSONObject jb = jsonArray2.getJSONObject(j);
                                // Collects every city rid across all provinces for the areasList
                                // pass below.
                                serverCity.add(jb.getString("rid"));
                                CityBean cityBean = new CityBean();
                                cityBean.setName(jb.getString("name"));
                                cityBean.setRid(jb.getInt("rid"));

                                cityBeans.add(cityBean);
                                options2String.add(jb.getString("name"));
                            }
                            options2Items.add(options2String);
                            city2Items.add(cityBeans);
                        }
                        //三级联动区
                        JSONObject areaArr = ob.getJSONObject("area");
                        //获取市
                        for (int i = 0; i < jsonArray.length(); i++) {//获取省的个数，再获取每个省中的三级中的区
                            String rid = jsonArray.getJSONObject(i).getString("rid");
                            JSONArray jsonArray2 = cityArr.getJSONArray(rid);
                            ArrayList<ArrayList<String>> options3String = new ArrayList<>();
                            ArrayList<ArrayList<AreaBean>> areaBeans = new ArrayList<>();

                            //获取区
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                ArrayList<String> tempString = new ArrayList<>();
                                ArrayList<AreaBean> tempBean = new ArrayList<>();
                                JSONArray jbarr = areaArr.getJSONArray(jsonArray2.getJSONObject(j).getString("rid"));

                                for (int k = 0; k < jbarr.length(); k++) {
                                    JSONObject jb = jbarr.getJSONObject(k);
                                    String cityName = jb.getString("name");
                                    int cityRid = jb.getInt("rid");

                                    tempString.add(cityName);
                                    AreaBean areaBean = new AreaBean();
                                    areaBean.setName(cityName);
                                    areaBean.setRid(cityRid);
                                    tempBean.add(areaBean);
                                }
                                options3String.add(tempString);
                                areaBeans.add(tempBean);
                            }
                            options3Items.add(options3String);
                            area3Items.add(areaBeans);
                        }

                        //每个市下面的区列表
                        for (int i = 0; i < serverCity.size(); i++) {
                            String rid = serverCity.get(i);
                            JSONArray jsonArray2 = areaArr.getJSONArray(rid);
                            areasList.put(rid, jsonArray2);

                        }

                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    String string2 = (String) msg.obj;
                    try {
                        JSONObject ob = new JSONObject(string2);
                        // result 1 means success: the activity returns RESULT_OK and closes. The
                        // server message is shown as a toast in every case.
                        int result = ob.getInt("result");
                        String message = ob.getString("message");
                        if (result == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (null != dia) {
                        dia.dismiss();
                    }
                    break;
                // Failure path: obj holds a text message, which is shown after the loading dialog
                // closes.
                case -1:
                    if (null != dia) {
                        dia.dismiss();
                    }
                    String obj = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), obj);
                    break;
            }
        }
    };

    /**
     * Bean lists that run parallel to the string lists below. The picker callback reads rids from
     * them at the same indexes.
     */
    private ArrayList<ProvinceBean> provinceItems = new ArrayList<>();//省名称
    private ArrayList<ArrayList<CityBean>> city2Items = new ArrayList<>();//省下面的市名称
    private ArrayList<ArrayList<ArrayList<AreaBean>>> area3Items = new ArrayList<>();//省下面的市名称下面的区名称

    private ArrayList<String> options1Items = new ArrayList<>();//省名称
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();//省下面的市名称
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();//省下面的市名称下面的区名称

    /**
     * Province objects in server order. updateCities indexes it by wheel position.
     */
    private List<JSONObject> provinceList = new ArrayList<>();
    /**
     * Last selected wheel positions, written by onChanged.
     */
    private int pro_num = 0;
    private int city_num = 0;
    private int area_num = 0;
    private OptionsPickerView pvOptions;

    /**
     * Builds and shows a full-width, centred spinner dialog and stores it in dia, replacing the
     * previous instance.
     */
    private void setDialog2() {
        View parentView = getLayoutInflater().inflate(R.layout.av_loading,
                null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) parentView
                .findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(parentView);
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度可设置为屏幕宽度
        dia.getWindow().setAttributes(p); // 设置生效
        dia.show();
    }

    // 提交
    private void commit() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("cpUserId", cpId);
            ob.put("bankName", bankName);
            // enterFlag is always sent as 2.
            ob.put("enterFlag", 2);
            ob.put("userName", text_name.getText().toString());
            ob.put("userPhone", text_phone.getText().toString());
            ob.put("branchName", branchName);
            ob.put("bankNumber", text_bank_num.getText().toString());
            ob.put("privateOrPublic", privateOrPublic);
            ob.put("storeId", storeId);
            // bankId is sent only when a card came from the saved list.
            if (bankId != 0) {
                ob.put("bankId", bankId);
            }
            ob.put("bankImg", bankImg);
            ob.put("lincense1", lincense1); // 营业执照
            ob.put("lincense2", "");

            ob.put("lincense3", "");

            ob.put("cashierImg", lincense2);
            ob.put("enterLincenseImg", lincense3);

            // alipayAccount is always sent empty. The payee type label read in the submit check is
            // not included in the payload.
            ob.put("alipayAccount", "");

            ob.put("legalFlag", legalFlag); // 是否是法人

            ob.put("storeType", storeType);// 是否是非个体商户
            ob.put("illegalCardFaceImg", illegalCardFaceImg);
            ob.put("illegalCardFackImg", illegalCardFackImg);
            ob.put("proofRelationImg", proofRelationImg);
            ob.put("openingLincenseImg", openingLincenseImg); // 开户许可证

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts with what 2, so the reply goes to handler case 2 and failures go to -1. The
        // loading dialog is handed over with it.
        netutils.getInstance().postToDialog(HttpUrlConstant.MERCHANTJINJIAN2,
                ob, handler, 2, dia, getApplicationContext());
    }

    /**
     * Builds a two-level province and city picker from the lists filled by handler case 1. It is
     * built again on every address tap.
     */
    private void showPickerView() {// 弹出选择器
        //选项选择器
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                pvOptions.dismiss();
                // Guards against a selection made before the region reply has filled the lists.
                if (options1Items.isEmpty()) {
                    return;
                }
                text_address.setText(options1Items.get(options1) + "/" +
                        options2Items.get(options1).get(option2));
                text_bank.setText("");
                // Ids come from the beans at the same indexes as the names. For example, options1
                // = 0 and option2 = 2 gives the first province's rid and that province's third
                // city rid. areaId is not changed here.
                proId = String.valueOf(provinceItems.get(options1).getRid());
                cityId = String.valueOf(city2Items.get(options1).get(option2).getRid());
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();

        // Only two levels are set, so the district list built in handler case 1 is not shown by
        // this picker.
        pvOptions.setPicker(options1Items, options2Items);
    }

    private void payeeName() {//收款人名称
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.zhizhao_num, null);
        final EditText edit = (EditText) view.findViewById(R.id.edit_tiaojian);
        TextView text_edt = (TextView) view.findViewById(R.id.text_edt);
        builder.setView(view);
        text_edt.setText("请输入收款人姓名");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String payeeName = edit.getText().toString();
                // Empty input shows one toast, a name containing an ASCII space shows another, and
                // only a name that passes both checks is written to the label.
                if (payeeName.length() > 0) {
                    if (payeeName.contains(" ")) {
                        CommonUtils.showToast(getApplicationContext(), "输入的姓名中不能包含空格");
                    } else {
                        text_name.setText(payeeName);
                    }
                } else {
                    CommonUtils.showToast(getApplicationContext(), "请输入正确是收款人姓名");
                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show has run, which is why the colours are set
        // after it.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        negativeButton.setTextColor(Color.BLUE);
        positiveButton.setTextColor(Color.BLUE);
    }

    private void setListener() {}

    @Override
    protected void onDestroy() {
        // Dismisses the current loading dialog so its window does not outlive the activity.
        super.onDestroy();
        if (dia != null) {
            dia.dismiss();
        }
    }

}
