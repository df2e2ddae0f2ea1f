/*
 * Shows an agent region's earnings as a line chart, together with the total transaction amount and
 * the transaction count. On creation it reads the region id from the "address" preferences, sets
 * up the chart, builds the period popup and the loading dialog, then posts a request with dateType
 * 0. The reply comes back through the shared handler, which fills the two totals and turns each
 * profit record into one chart point and one x-axis label. Picking a period in the popup resets
 * the point lists, shows a new loading dialog and repeats the request with another dateType.
 */
package com.example.agent.homepage.business;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisFragment extends Fragment implements View.OnClickListener{
    View v;
    private TextView name3,text_view,merchant_money,merchant_num;
    /**
     * x-axis labels for the chart; the label at index i belongs to the Entry whose x index is i.
     */
    private List<String> xVals;
    private List<Entry> yVals;
    private LineChart chart;
    /**
     * Rebuilt from scratch on every successful reply and handed to a new LineData.
     */
    private LineDataSet dataSet;
    /**
     * Loading dialog; every setDialog2 call replaces it with a new instance, and the handler
     * dismisses it when a reply arrives.
     */
    private Dialog dia;
    private TitlePopup titlePopup;
    /**
     * Region id from the "address" preferences, 0 when the key is absent; it is sent as a string
     * in agRegionId.
     */
    private int AgentsId;
    /**
     * Shown in place of the chart when the reply carries an empty profit list.
     */
    View empty_view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.analysis_main,container,false);
        name3=(TextView) v.findViewById(R.id.name3);
        merchant_money=(TextView) v.findViewById(R.id.merchant_money);
        merchant_num=(TextView) v.findViewById(R.id.merchant_num);
        empty_view = (View) v.findViewById(R.id.empty_view);
        text_view=(TextView) v.findViewById(R.id.text_view);
        chart = (LineChart) v.findViewById(R.id.chart);
        xVals = new ArrayList<String>();
        yVals = new ArrayList<Entry>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        AgentsId = sharedPreferences.getInt("regionId", 0);
        //设置折线图
        chart.setDescriptionColor(Color.YELLOW);
        chart.setDescriptionTextSize(15f);
        chart.setDescription("");
        // Starts the chart zoomed to twice its width on the x axis and unscaled on y, so the user
        // scrolls sideways across the points.
        chart.getViewPortHandler().getMatrixTouch().postScale(2f, 1f);
        chart.setDescriptionPosition(540f, 40f);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x axis starts at 0, which is the index of the first point.
        chart.getXAxis().setAxisMinValue(0f);
        chart.getAxisRight().setEnabled(false);  //不显示右侧坐标轴
        chart.animateY(3000);  //折线图动画
        chart.invalidate();
        // The popup and the dialog must exist before the request goes out, because the handler
        // dismisses dia and onClick shows titlePopup.
        inint();
        setDialog2();
        getGuideData(AgentsId,0);
        setListener();
        return v;
    }
    private void setListener() {
        name3.setOnClickListener(this);
    }
    /**
     * Posts agRegionId as a string and dateType as a number. The popup sends 1 for a month, 2 for
     * a week, 3 for a day and 0 for all. The value 1 passed to postToDialog is the code that the
     * handler's case 1 handles.
     */
    public void getGuideData(int agentId, int dateType){
        JSONObject json=new JSONObject();
        try {
            json.put("agRegionId", Integer.toString(agentId));
            json.put("dateType", dateType);
            netutils.getInstance().postToDialog(HttpUrlConstant.AGENTDATA_DATA, json, handler, 1, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Case 1 handles a reply to getGuideData; case -1 carries an error text in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is dismissed before parsing, so it closes even when the JSON is
                    // malformed.
                    dia.dismiss();
                    try {
                        String tmp = (String)msg.obj;
                        if(tmp!=null) {
                            String data = (String) msg.obj;
                            JSONObject jsonObject = new JSONObject(data);
                            int result = jsonObject.getInt("result");
                            String message = jsonObject.getString("message");
                            // A result of 1 means the data is usable; any other result shows the
                            // server's message as a toast, and only while the fragment is attached
                            // to an activity.
                            if (result == 1) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                if (jsonObject1 != null) {
                                    JSONArray jsonArray = jsonObject1.getJSONArray("agentProfit");
                                    //获取交易笔数
                                    int transactionNum = jsonObject1.getInt("transactionNum");
                                    //获取总交易额
                                    double totalPayValue = jsonObject1.getDouble("totalPayValue");
                                    // A total of 12.5 is shown as "12.5元", and a count of 3 as
                                    // "3笔".
                                    merchant_money.setText(totalPayValue+"元");
                                    merchant_num.setText(transactionNum+"笔");
                                    if(jsonArray!=null&&jsonArray.length()>0) {
                                        List<Entry> list = new ArrayList<Entry>();
                                        List<String> names = new ArrayList<String>();
                                        // Each record's days value is split on "-" and must have
                                        // at least three parts; year-month-day becomes the label
                                        // month-day, and the year is not used.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String days = jsonArray.getJSONObject(i).getString("days");
                                            double agentAProfits = jsonArray.getJSONObject(i).getDouble("agentAProfits");
                                            String dates[] = days.split("-");
                                            String year = dates[0];  //年
                                            String month = dates[1];  //月
                                            String day = dates[2];  //日
                                            // Point i takes the profit as its value and i as its x
                                            // index, so it lines up with names[i].
                                            list.add(new Entry((float) agentAProfits, i));//添加每笔收益
                                            names.add(month + "-" + day);  //x轴名字
                                        }
                                        // The lists are appended to the fields, which the popup
                                        // replaces with empty lists before each request, so a new
                                        // period does not extend the previous period's series.
                                        yVals.addAll(list);
                                        xVals.addAll(names);
                                        dataSet = new LineDataSet(yVals, "金额");//表头解释
                                        dataSet.setColor(Color.RED);
                                        dataSet.setHighlightEnabled(true);
                                        //设置数值文字样式
                                        dataSet.setValueTextColor(Color.BLUE);
                                        dataSet.setValueTextSize(10f);
                                        dataSet.setValueTypeface(null);
                                        List<LineDataSet> list1 = new ArrayList<LineDataSet>();
                                        list1.add(dataSet);
                                        // Pairs the x labels with the single red data set.
                                        LineData data3 = new LineData(xVals, list1);
                                        dataSet.setValueFormatter(new MyValueFormatter());
                                        //LineData数据添加到LineChart
                                        chart.setData(data3);
                                        ((LineData) chart.getData()).notifyDataChanged();
                                        // Both the data object and the chart are notified before
                                        // the redraw, so the new series replaces the old one on
                                        // screen.
                                        chart.notifyDataSetChanged();
                                        chart.invalidate();
                                        // The chart and the empty view swap visibility depending
                                        // on whether there were any points.
                                        empty_view.setVisibility(View.GONE);
                                        chart.setVisibility(View.VISIBLE);
                                    }else{
                                        empty_view.setVisibility(View.VISIBLE);
                                        chart.setVisibility(View.GONE);
                                    }
                                }
                            }else {
                                if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Error path: dismiss the dialog if there is one and toast the text carried in
                // msg.obj.
                case -1:
                    if(dia!=null)
                    {
                        dia.dismiss();
                    }
                    String returnStrMsg = (String)msg.obj;
                    CommonUtils.showToast(getActivity(), returnStrMsg);
                    break;
            }
        }
    };
    //显示加载对话框
    private void setDialog2(){
        //Dailog开始
        View view=getActivity().getLayoutInflater().inflate(R.layout.av_loading,null);
        // Each call builds a new dialog and overwrites dia, so a later dismiss reaches only the
        // newest one.
        dia= new Dialog(getActivity(),R.style.Theme_Light_Dia);
        AVLoadingIndicatorView ava=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        ava.setIndicator(indicator);//设置Indicator
        ava.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Widens the dialog window to the full display width, with the loader centred by the
        // gravity set above.
        p.width = (int) (d.getWidth()); // 宽度为屏幕宽度
        dia.getWindow().setAttributes(p); // 设置生效
        // Shown at once; it is closed by the handler or by onDestroy.
        dia.show();
    }
    /**
     * 初始化弹出窗口
     */
    private void inint() {
        // The items are added in the order 月, 周, 日, 全部, which gives positions 0 to 3; onItemClick
        // maps these to dateType 1, 2, 3 and 0.
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(getActivity(), "月", R.mipmap.s3));
        titlePopup.addAction(new ActionItem(getActivity(), "周", R.mipmap.s3));
        titlePopup.addAction(new ActionItem(getActivity(), "日", R.mipmap.s3));
        titlePopup.addAction(new ActionItem(getActivity(), "全部", R.mipmap.s1));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            //titlepopup的点击事件
            @Override
            public void onItemClick(ActionItem item, int position) {
                // New empty lists before each request, so the handler builds the series from this
                // period's records only.
                xVals = new ArrayList<String>();
                yVals = new ArrayList<Entry>();
                switch (position) {
                    case 0:
                        setDialog2();
                        // Example: position 0 (月) sends dateType 1 and sets the label 最近一月.
                        getGuideData(AgentsId,1);
                        text_view.setText("最近一月");
                        break;
                    case 1:
                        setDialog2();
                        getGuideData(AgentsId,2);
                        text_view.setText("最近一周");
                        break;
                    case 2:
                        setDialog2();
                        getGuideData(AgentsId,3);
                        text_view.setText("今日数据");
                        break;
                    case 3:
                        setDialog2();
                        getGuideData(AgentsId,0);
                        text_view.setText("全部");
                        break;
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dia!=null)
        {
            // Closes any loading dialog that is still showing when the fragment is destroyed.
            dia.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        if(v!=null)
        {
            switch (v.getId()) {
                // Both ids open the period popup anchored under name3, but setListener registers
                // this listener on name3 only.
                case R.id.image:
                case R.id.name3:
                    titlePopup.show(name3);
                    break;
            }
        }
    }
}
