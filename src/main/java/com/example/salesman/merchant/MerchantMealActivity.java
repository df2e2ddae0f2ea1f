/*
 * Shows a list of meal plans fetched from the server and hands the one the user picks back to the
 * calling screen through setResult. onCreate reads the region, role, flag and phone extras plus
 * the stored saleman id, opens a blocking loading dialog and posts the request. The Handler's
 * what-1 branch appends each entry of the response's data array to lists, which the adapter also
 * holds, and then closes the dialog. Tapping a row opens a confirmation dialog; confirming either
 * returns the plan at once or opens a detail or shipping-address screen, whose result
 * onActivityResult relays back. flag selects between these paths throughout.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonDialog;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMealActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared by reference with the adapter; the Handler appends parsed JSONObject entries and
     * onItemClick reads them back, so it must be created before the request is posted.
     */
    private List<Object> lists;
    /**
     * Loading dialog built and shown by setDialog and dismissed by either Handler branch; it is
     * separate from the local dialogs in isExit and showMessage.
     */
    private Dialog dialog;
    private PullToRefreshListView listView;
    private MerchantMealAdapter adapter;
    private TextView text1;
    private TextView text2;
    private int agRegionId;
    private int roleFlag;
    private String addressId;
    private int salemanId;
    /**
     * When 1, the request adds roleFlag and salemanId and targets the shipping endpoint, the
     * detail text includes mealSysDetails, and confirming routes through the shipping-address
     * screen; any other value uses the plain meal endpoint.
     */
    private int flag;
    private String feeDetails;
    private String phone;
    private AVLoadingIndicatorView av;

    /**
     * Created on the main thread, so its messages run there and only after onCreate has returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Error path: msg.obj carries the text shown to the user.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String json1 = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), json1);
                    break;
                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject json2 = new JSONObject(json);
                        int result = json2.getInt("result");
                        // Any result other than 1 leaves the list unchanged, but the adapter is
                        // still refreshed and the dialog still closed.
                        if (result == 1) {
                            JSONArray array = json2.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json3 = array.getJSONObject(i);
                                lists.add(json3);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "数据异常");
                    }
                    // Runs after both success and a JSONException, so a malformed response never
                    // leaves the non-cancelable dialog on screen.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_meal);
        // initView must run before initData, which sets the adapter on listView.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    private void initData() {
        // The stored id key is spelled SalamanId; a missing entry yields 0.
        SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
        salemanId = sp.getInt("SalamanId", 0);
        Intent intent = getIntent();
        agRegionId = intent.getIntExtra("agRegionId", 0);
        roleFlag = intent.getIntExtra("roleFlag", 0);
        flag = intent.getIntExtra("flag", 0);
        phone = intent.getStringExtra("phone");
        // lists, adapter and the loading dialog all exist before getData, so the response handler
        // never meets a null field.
        lists = new ArrayList<Object>();
        adapter = new MerchantMealAdapter(lists, this);
        setDialog();
        getData(agRegionId);
        // Setting the adapter after posting the request is fine, because the reply is handled only
        // once onCreate returns.
        listView.setAdapter(adapter);

    }

    private void setListener() {
        listView.setOnItemClickListener(this);
    }

    /**
     * The back image leads to the same prompt as the back key.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                isExit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and replaced by the leave-or-stay prompt, so the activity closes
            // only through that prompt's finish or a chosen plan.
            case KeyEvent.KEYCODE_BACK:
                isExit();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a prompt saying no plan is chosen yet; the button labelled for later finishes without
     * setting a result, and the other only closes the prompt.
     */
    private void isExit() {
        LayoutInflater Li = getLayoutInflater();
        View dialog_view = Li.inflate(R.layout.dialog1, null, false);
        CommonDialog dialog_exit = new CommonDialog(dialog_view, this);
        // This local dialog shadows the loading dialog field, so the listeners below close the
        // prompt, not the loader.
        final Dialog dialog = dialog_exit.showDialog();

        TextView name = (TextView) dialog_view.findViewById(R.id.text_name);
        Button btn_cancle = (Button) dialog_view.findViewById(R.id.btn_sure);
        Button btn_exit = (Button) dialog_view.findViewById(R.id.btn_clean);

        name.setText("您还未选择套餐");
        btn_cancle.setText("待会再说");
        btn_exit.setText("马上选择");

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void titleView() {
        View title = findViewById(R.id.title_layout);
        text1 = (TextView) title.findViewById(R.id.title_name);
        text2 = (TextView) title.findViewById(R.id.title_name2);
        text1.setText("套餐列表");
        text2.setVisibility(View.GONE);
    }

    private void setData() {

    }

    /**
     * With flag 1 and region 5, for example, the body becomes agRegionId 5 plus roleFlag and
     * salemanId, posted to ADDSHIPPING; otherwise only agRegionId goes to ADDMEALTYPE. The Handler
     * and what code 1 are passed along so the reply reaches the parsing branch.
     */
    private void getData(int regionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("agRegionId", regionId);
            String url = HttpUrlConstant.ADDMEALTYPE;
            if (flag == 1) {
                json.put("roleFlag", roleFlag);
                json.put("salemanId", salemanId);
                url = HttpUrlConstant.ADDSHIPPING;
            }

            netutils.getInstance().postToDialog(url, json, handler, 1, dialog, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading overlay with a spinning indicator; only the Handler's dismiss calls close it.
     */
    private void setDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) dialog_view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(dialog_view);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog window spans the full display width.
        lp.width = (int) (display.getWidth());
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);// 不可以用“返回键”取消
        // Shown before the request starts so it covers the whole load; getData also passes it to
        // the network call.
        dialog.show();
    }

    /**
     * feeDetails is expected to hold JSON array text; mealSysDetails arrives already parsed by
     * onItemClick.
     */
    private void showMessage(String name, String detail, final int feeId, final int whetherIphone, String feeDetails,
                             final String agentLinkUrl, final JSONArray mealSysDetails, double feeMoney) {
        AlertDialog.Builder buider = new AlertDialog.Builder(this);
        String detailString = "套餐详情:";
        try {
            // If feeDetails is not a JSON array this throws before any line is appended, and the
            // dialog shows only the heading.
            JSONArray array = new JSONArray(feeDetails);
            // With flag 1 the system items come first, then a hardware heading and the feeDetails
            // entries; otherwise only the feeDetails entries, one per line.
            if (flag == 1) {
                for (int i = 0; i < mealSysDetails.length(); i++) {
                    detailString += "\n" + mealSysDetails.get(i).toString();
                }
                detailString += "\n硬件设备:";
                for (int j = 0; j < array.length(); j++) {
                    detailString += "\n" + array.get(j).toString();
                }
            } else {
                for (int j = 0; j < array.length(); j++) {
                    detailString += "\n" + array.get(j).toString();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // feeMoney is a double, so a price of 99 prints as "99.0元" under the plan name.
        buider.setTitle(name + "\n" + feeMoney + "元");
        buider.setMessage(detailString);
        buider.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                buider.create().dismiss();
            }
        });
        buider.setPositiveButton("确认选择", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shipping path: the result returns to onActivityResult as request 2, and
                // whetherIphone is always sent as 0.
                if (flag == 1) {
                    Intent intent = new Intent(getApplicationContext(), ShippingAddressActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("feeName", name);
                    intent.putExtra("feeId", feeId);
                    intent.putExtra("tag", 1);
                    intent.putExtra("whetherIphone", 0);
                    intent.putExtra("agentLinkUrl", agentLinkUrl);
                    startActivityForResult(intent, 2);
                } else {
                    // A whetherIphone of 1 opens the detail screen as request 1, 0 returns the
                    // plan directly, and any other value leaves this screen open with nothing
                    // done.
                    if (whetherIphone == 1) {
                        //跳转套餐详情
                        Intent intent = new Intent(getApplicationContext(), MerchantMealDetailActivity.class);
                        intent.putExtra("feeName", name);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("feeDetail", detail);
                        intent.putExtra("feeDetails", feeDetails);
                        intent.putExtra("whetherIphone", 1);
                        intent.putExtra("agentLinkUrl", agentLinkUrl);
                        intent.putExtra("tag", 2);
                        startActivityForResult(intent, 1);
                    } else if (whetherIphone == 0) {
                        Intent intent = new Intent(getApplicationContext(), AddMerchantActivity.class);
                        intent.putExtra("feeName", name);
                        intent.putExtra("feeId", feeId);
                        intent.putExtra("agentLinkUrl", agentLinkUrl);
                        intent.putExtra("whetherIphone", 0);
                        // Returns the plan to the caller with AddMerchantActivity as the intent's
                        // component, then closes this screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        buider.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject json = null;
        try {
            // Row positions are one ahead of lists because of the pull-to-refresh header, so
            // tapping position 1 reads lists index 0; the entry is re-parsed from its text into a
            // fresh object.
            json = new JSONObject(lists.get(position - 1).toString());
            String name = json.getString("feeName");
            String detail = json.getString("feeDetail");
            int whetherIphone = json.getInt("whetherIphone");
            int feeId = json.getInt("feeId");
            // A JSON null comes back as the text "null", which is swapped for a placeholder
            // description.
            String feeDetails = json.getString("feeDetails");
            if (feeDetails == null || feeDetails.equals("null")) {
                feeDetails = "[该套餐详情暂无描述]";
            }
            String agentLinkUrl = json.getString("agentLinkUrl");
            JSONArray mealSysDetails;
            // A null mealSysDetails becomes a one-entry array, so the detail text still lists
            // something.
            if (json.getString("mealSysDetails").toString() == null
                    || json.getString("mealSysDetails").equals("null")) {
                mealSysDetails = new JSONArray();
                mealSysDetails.put("无");
            } else {
                mealSysDetails = json.getJSONArray("mealSysDetails");
            }
            double feeMoney = json.getDouble("rechargeMoney");
            showMessage(name, detail, feeId, whetherIphone, feeDetails, agentLinkUrl, mealSysDetails, feeMoney);
        } catch (JSONException e) {
            CommonUtils.showToast(MerchantMealActivity.this, "数据异常");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves this activity open for another choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // From the detail screen: its extras, including feeDate and feeMoney as strings,
                // are forwarded unchanged to the caller.
                case 1:
                    String name = data.getStringExtra("feeName");
                    int feeId = data.getIntExtra("feeId", 0);
                    String feeDate = data.getStringExtra("feeDate");
                    String feeMoney = data.getStringExtra("feeMoney");
                    int whetherIphone = data.getIntExtra("whetherIphone", 0);
                    String agentLinkUrl = data.getStringExtra("agentLinkUrl");
                    Intent intent = new Intent(MerchantMealActivity.this,
                            AddMerchantActivity.class);
                    intent.putExtra("feeName", name);
                    intent.putExtra("feeId", feeId);
                    intent.putExtra("feeDate", feeDate);
                    intent.putExtra("feeMoney", feeMoney);
                    intent.putExtra("agentLinkUrl", agentLinkUrl);
                    intent.putExtra("whetherIphone", whetherIphone);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // From the shipping screen: the address fields and the plan are forwarded, and
                // addressId is also kept in the field.
                case 2:
                    String shippingName = data.getStringExtra("name");
                    String shippingTel = data.getStringExtra("tel");
                    String shippingAddress = data.getStringExtra("address");
                    String feeName = data.getStringExtra("feeName");
                    addressId = data.getStringExtra("addressId");
                    int meaId = data.getIntExtra("feeId", 0);
                    String url = data.getStringExtra("agentLinkUrl");
                    Intent intent1 = new Intent(getApplicationContext(),
                            AddMerchantActivity.class);
                    intent1.putExtra("name", shippingName);
                    intent1.putExtra("tel", shippingTel);
                    intent1.putExtra("address", shippingAddress);
                    intent1.putExtra("feeName", feeName);
                    intent1.putExtra("feeId", meaId);
                    intent1.putExtra("addressId", addressId);
                    intent1.putExtra("whetherIphone", 0);
                    intent1.putExtra("agentLinkUrl", url);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
            }
        }
    }
}
