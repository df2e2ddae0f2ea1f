/*
 * Shows the agent's account summary list for the region id stored in preferences and routes taps
 * to detail screens. onCreate finds the list view, sets up the title, and builds the shared list
 * and adapter. It then shows a loading dialog and posts a request whose reply comes back to the
 * handler. The handler parses the reply into maps whose keys AcconutAdapter reads and appends them
 * to the shared list. When a child screen returns RESULT_OK with request code 1, the list is
 * cleared and fetched again.
 */
package com.example.agent.homepage.bounty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.agent.homepage.my.AccoundActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BountyActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private TextView text_1;
    private TextView text_2;
    private PullToRefreshListView account_listView;
    private List<Map<String, Object>> lists;
    private AcconutAdapter acconutAdapter;
    /**
     * Region id read from the address preferences; 0 when none was saved.
     */
    private int agRegionId;
    /*-------loading---------*/
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bounty);
        // initView must run before setData, which sets the adapter on the list view found there,
        // and initData before setData, which uses the adapter created there.
        initView();
        titleView();
        initData();
        setData();
    }

    private void initData() {
        SharedPreferences sp = getSharedPreferences("address", Context.MODE_PRIVATE);
        agRegionId = sp.getInt("regionId", 0);
        lists = new ArrayList<>();
        // The adapter keeps this same list instance, so the handler only needs to add to lists and
        // notify.
        acconutAdapter = new AcconutAdapter(getApplicationContext(), lists);


    }

    private void initView() {
        account_listView = findViewById(R.id.account_listView);
    }

    private void setData() {
        // setDialog runs first so that the dialog field handed to postToDialog and later dismissed
        // by the handler is the one now on screen.
        setDialog();
        getMoneyBounty(agRegionId);
        account_listView.setAdapter(acconutAdapter);
        account_listView.setOnItemClickListener(this);
    }



    /**
     * 点击监听
     */
    public void onClick(View view) {
        int id = view.getId();
        // Only the back image is handled; it reports RESULT_OK before finishing, as the back key
        // does below.
        if (id == R.id.image_back) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the screen closes with RESULT_OK instead of the default
        // cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both child screens are started with request code 1, so returning from either with
        // RESULT_OK reloads; clearing and notifying first keeps the new reply from being appended
        // after the old rows.
        if (resultCode == RESULT_OK && requestCode == 1) {
            lists.clear();
            acconutAdapter.notifyDataSetChanged();
            setDialog();
            getMoneyBounty(agRegionId);
        }
    }


    /**
     * 初始化标题栏
     */
    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text_1 = view.findViewById(R.id.title_name);
        text_2 = view.findViewById(R.id.title_name2);
        text_1.setText("账户管理");
        text_2.setVisibility(View.GONE);
    }

    private void setDialog() {
        // A new dialog and view are built on each call, replacing the dialog field; the dialog
        // spans the full display width and is shown at once.
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 matches the code passed to postToDialog and carries the reply text; -1
            // carries a message string that is shown as a toast.
            switch (msg.what) {
                //请求成功
                case 1:
                    String json = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(json);
                        int result = object.getInt("result");
                        // The dialog is dismissed for any result value, but only result 1 adds
                        // rows; other values leave the list unchanged and show no message.
                        if (result == 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            JSONArray array = object.getJSONArray("data");
                            if (array != null && !array.toString().isEmpty()) {
                                for (int i = 0; i < array.length(); i++) {
                                    Map<String, Object> map = new HashMap<>();
                                    JSONObject object2 = array.getJSONObject(i);
                                    String rewardName = object2.getString("rewardName");
                                    double rewardMoney = object2.getDouble("rewardMoney");
                                    double alreadyReward = object2.getDouble("alreadyWithdraw");
                                    String alreadyName = object2.getString("alreadyName");
                                    int rewardType = object2.getInt("rewardType");
                                    // 格式化
                                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    // FLOOR rounds toward negative infinity, so 12.349 shows as
                                    // 12.34 and -1.231 as -1.24; an amount is never rounded up.
                                    decimalFormat.setRoundingMode(RoundingMode.FLOOR);
                                    String rewardMoney_s = decimalFormat.format(rewardMoney);
                                    String alreadyReward_s = decimalFormat.format(alreadyReward);
                                    // pos is the index within this reply, so the first entry gets
                                    // pos 0 and with it the adapter's totals labels and colour;
                                    // rewardType is kept for onItemClick.
                                    map.put("pos", i);
                                    map.put("rewardName", rewardName);
                                    map.put("rewardMoney", rewardMoney_s);
                                    map.put("alreadyName", alreadyName);
                                    map.put("alreadyWithdraw", alreadyReward_s);
                                    map.put("rewardType", rewardType);
                                    lists.add(map);
                                }
                                acconutAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks a field also closes the dialog
                        // and shows a generic busy message.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String msg1 = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), msg1);
                    break;
            }
        }
    };
    /**
     * 获取账户信息
     */
    private void getMoneyBounty(int agRegionId) {
        JSONObject object = new JSONObject();
        try {
            // The request body holds only the region id; the handler and what code 1 route the
            // reply to case 1 above.
            object.put("agRegionId", agRegionId);
            netutils.getInstance().postToDialog(HttpUrlConstant.SELECTMONRY, object, handler, 1, dialog, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 1 corresponds to lists index 0 and opens the account screen; any other position
        // reads rewardType from lists index i - 1, so each tapped position is one past its list
        // index.
        if (i == 1) {
            startActivityForResult(new Intent(this, AccoundActivity.class), 1);
        } else {
            Intent intent = new Intent(this, YunweiBountyActivity.class);
            intent.putExtra("tag", (int) lists.get(i - 1).get("rewardType"));
            startActivityForResult(intent, 1);
        }
    }
}
