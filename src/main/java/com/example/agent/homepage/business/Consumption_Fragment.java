/*
 * Shows merchant and user counts for an agent region over a date range and opens pie charts of
 * merchant-type and consumption shares. The region id comes from the address preferences. The
 * default range ends today and starts at DateUtil.get30Date of today; the month, week and day
 * labels reset it, and the time label opens DateDetailActivity, whose result sets a custom range.
 * Every range change goes through refresh, which clears the old chart data, shows a loading dialog
 * and posts a JSON request whose response lands in handler. The handler fills the counts and the
 * parallel proportion arrays and label lists that the pie chart launches pass on.
 */
package com.example.agent.homepage.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consumption_Fragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView finds every widget through it.
     */
    View v;
    /**
     * Region id read from the address preferences, 0 when none is stored, and sent as agRegionId
     * in every request.
     */
    private int AgentsId;

    private TextView con_mer_num;
    private TextView con_user_num;
    private TextView con_new_num;
    private TextView time;
    private TextView month;
    private TextView week;
    private TextView day;

    private PercentRelativeLayout merchant_type; //商户类型占比
    private PercentRelativeLayout shopping;    //消费金额占比

    /**
     * A new dialog replaces this one on every load; the handler and onDestroy dismiss whichever
     * one is current.
     */
    private Dialog dia;     //加载效果

    private String startTime;   //筛选时间开始
    private String endTime;     //筛选时间结束

    private float[] shop_proportion;    //商户类型数组
    /**
     * Labels for shop_proportion, kept in the same order so that index i of both describes one
     * slice.
     */
    private ArrayList array_shop;
    private float[] type_proportion;    //消费金额数组
    private ArrayList array_type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.consumption_fragment, container, false);
        SharedPreferences shared = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        AgentsId = shared.getInt("regionId", 0);
        // Order matters: initView finds the widgets, initData sets the default range, and setData
        // writes that range into the time label.
        initView();
        initData();
        setData();
        // setDialog2 needs getActivity, so the dialog and the first request only start while the
        // fragment is attached.
        if (isAdded()) {
            setDialog2();
            setConNum(startTime, endTime);
        }
        setListener();
        return v;
    }

    private void setListener() {
        month.setOnClickListener(this);
        week.setOnClickListener(this);
        day.setOnClickListener(this);
        time.setOnClickListener(this);
        merchant_type.setOnClickListener(this);
        shopping.setOnClickListener(this);
    }

    private void setData() {
        // The label shows start and end joined by ~, and refresh rewrites it after every range
        // change.
        time.setText(startTime + "~" + endTime);
    }

    private void initView() {
        con_mer_num = (TextView) v.findViewById(R.id.con_mer_num);
        con_user_num = (TextView) v.findViewById(R.id.con_user_num);
        con_new_num = (TextView) v.findViewById(R.id.con_new_num);
        time = (TextView) v.findViewById(R.id.time);
        month = (TextView) v.findViewById(R.id.month);
        week = (TextView) v.findViewById(R.id.week);
        day = (TextView) v.findViewById(R.id.day);

        merchant_type = (PercentRelativeLayout) v.findViewById(R.id.merchant_type);
        shopping = (PercentRelativeLayout) v.findViewById(R.id.shopping);

        //下划线
        month.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        week.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        day.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData() {
        endTime = DateUtil.getCurrentDate();
        // This is the same range the month button sets.
        startTime = DateUtil.get30Date(endTime);

        array_shop = new ArrayList();
        array_type = new ArrayList();
    }

    /**
     * 异步加载服务器数据
     **/
    Handler handler = new Handler() {
        // The Handler binds to the looper of the thread that creates the fragment, so messages run
        // there and may update views. Code 1 carries the response body as a String, code -1
        // carries an error text shown as a toast, and any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String m = (String) msg.obj;
                    //下面处理 json数据
                    try {
                        // The dialog is dismissed before parsing, so it closes even when the body
                        // is not valid JSON.
                        dia.dismiss();
                        JSONObject con_num = new JSONObject(m);
                        // A missing or non-object "data" throws JSONException into the catch
                        // below, which clears the counts and the proportion data.
                        JSONObject data = con_num.getJSONObject("data");
                        //数据类型实体
                        if (data != null) {

                            // userCount fills con_new_num, storeCount fills con_mer_num and
                            // userTotalCount fills con_user_num, each with the suffix 个; for
                            // example, storeCount 12 shows as 12个.
                            int merCount = data.getInt("userCount");        //新增商户数
                            int storeCount = data.getInt("storeCount");     //全部商户数
                            int userCount = data.getInt("userTotalCount");  //总用户数

                            con_mer_num.setText(storeCount + "个");
                            con_new_num.setText(merCount + "个");
                            con_user_num.setText(userCount + "个");

                            //商户占比
                            JSONArray storeDrainage = data.getJSONArray("storeDrainage");
                            if (storeDrainage != null) {
                                // The array is sized from the response and filled in step with
                                // array_shop: [{proportion:0.25, storeType:X}] gives
                                // shop_proportion[0] = 0.25f and array_shop[0] = X. This pairing
                                // relies on array_shop being empty beforehand, which initData and
                                // refresh provide.
                                shop_proportion = new float[storeDrainage.length()];
                                for (int i = 0; i < storeDrainage.length(); i++) {
                                    shop_proportion[i] = (float) storeDrainage.getJSONObject(i).getDouble("proportion");
                                    array_shop.add(storeDrainage.getJSONObject(i).getString("storeType"));
                                }
                            }

                            //交易额占比
                            JSONArray consumeDrainage = data.getJSONArray("consumeDrainage");
                            if (consumeDrainage != null) {
                                // Same parallel fill for consumption shares, into type_proportion
                                // and array_type.
                                type_proportion = new float[consumeDrainage.length()];
                                for (int i = 0; i < consumeDrainage.length(); i++) {
                                    type_proportion[i] = (float) consumeDrainage.getJSONObject(i).getDouble("proportion");
                                    array_type.add(consumeDrainage.getJSONObject(i).getString("storeType"));
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // Any JSON error, even one partway through a loop, resets the three count
                        // labels and both chart data sets together, so arrays and label lists
                        // never disagree.
                        e.printStackTrace();
                        con_mer_num.setText("");
                        con_new_num.setText("");
                        con_user_num.setText("");
                        shop_proportion = null;
                        type_proportion = null;
                        array_shop.clear();
                        array_type.clear();
                    }
                    break;
                case -1:
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), error);
                    break;
            }
        }
    };

    private void setConNum(String startTime, String endTime) {
        JSONObject obj_merc = new JSONObject();
        try {
            // The body carries the region id and both dates as DateUtil formatted them, and it is
            // posted to HttpUrlConstant.JYFX with handler and message code 1, which is the case
            // handleMessage parses.
            obj_merc.put("agRegionId", AgentsId);
            obj_merc.put("startDate", startTime);
            obj_merc.put("endDate", endTime);
            //内部前往服务器查询数据
            netutils.getInstance().postToDialog(HttpUrlConstant.JYFX, obj_merc, handler, 1, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载效果方法
     */
    private void setDialog2() {
        // Builds a fresh centred loading dialog with a spinning ball indicator and shows it at
        // once; callers then start the request whose response dismisses it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);

        AVLoadingIndicatorView dialog_avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        dialog_avi.setIndicator(new BallSpinFadeLoaderIndicator());
        dialog_avi.setIndicatorColor(Color.parseColor("#eb5e5e"));

        Window dialogWindow = dia.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dia.setContentView(view);// 设置布局

        //对话框设置宽高
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dia.getWindow().getAttributes();
        // Display.getWidth gives the screen width in pixels, so the dialog spans the screen while
        // its height stays at the window default.
        layoutParams.width = display.getWidth();
        dia.getWindow().setAttributes(layoutParams);
        dia.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the DateDetailActivity launch in onClick; only an OK result
        // changes the range, using its start_date and end_date extras.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            startTime = data.getStringExtra("start_date");
            endTime = data.getStringExtra("end_date");
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //保证界面销毁的时候，dialog dismiss()掉
        if (dia != null) {
            dia.dismiss();
        }
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Cleared before the new request so the next response does not append its labels after the
        // old ones. The proportions go with them, so a failed request leaves no unnamed ones.
        array_shop.clear();
        array_type.clear();
        shop_proportion = null;
        type_proportion = null;
        // As at creation, the dialog and request need an attached fragment, but the range label
        // below is updated either way.
        if (isAdded()) {
            setDialog2();
            setConNum(startTime, endTime);
        }
        time.setText(startTime + "~" + endTime);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.month:  //月
                // Each period button ends the range today. Month and week take their start from
                // DateUtil.get30Date and DateUtil.getSevendate, and day uses today for both ends.
                endTime = DateUtil.getCurrentDate();
                startTime = DateUtil.get30Date(endTime);
                refresh();
                break;
            case R.id.week:  //周
                endTime = DateUtil.getCurrentDate();
                startTime = DateUtil.getSevendate(endTime);
                refresh();
                break;
            case R.id.day:  //日
                endTime = DateUtil.getCurrentDate();
                startTime = DateUtil.getCurrentDate();
                refresh();
                break;
            case R.id.time:  //筛选
                // Opens the date picker with the current range, and the chosen range returns
                // through onActivityResult with request code 1.
                Intent intent = new Intent(getContext(), DateDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("start_date", startTime);
                bundle.putString("end_date", endTime);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                DateDetailActivity.datedetail = 8;
                break;
            case R.id.merchant_type:  //商户类别占比（饼状图）
                // Before the first response, or after a failed or cleared load, shop_proportion is
                // null and array_shop is empty, and that is what PieChartActivity receives.
                Intent intent1 = new Intent(getActivity(), PieChartActivity.class);
                intent1.putExtra("proportion", shop_proportion);
                intent1.putStringArrayListExtra("type", array_shop);
                intent1.putExtra("name", "商户类别占比");
                startActivity(intent1);
                break;
            case R.id.shopping:  //消费金额占比（饼状图）
                // Same launch for consumption shares, with type_proportion, array_type and its own
                // chart title.
                Intent intent2 = new Intent(getActivity(), PieChartActivity.class);
                intent2.putExtra("proportion", type_proportion);
                intent2.putStringArrayListExtra("type", array_type);
                intent2.putExtra("name", "消费占比");
                startActivity(intent2);
                break;
        }
    }
}
