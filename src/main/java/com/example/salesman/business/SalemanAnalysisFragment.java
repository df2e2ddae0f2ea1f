/*
 * Shows a salesperson's earnings trend as a line chart, with a total amount and a transaction
 * count above it, for a period picked from a popup. onCreateView reads the salesperson id from
 * preferences, styles the chart, builds the period popup, shows a loading dialog and requests
 * all-time data. Later picks from the popup repeat that dialog-and-request pair with another
 * period code. Every request posts to the shared handler with what code 1, and the handler parses
 * the reply, fills the totals and either rebuilds the chart or swaps in the empty view. The
 * loading dialog in dia is shared state: each request opens a new one and the handler closes the
 * current one.
 */
package com.example.salesman.business;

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

import com.example.agent.homepage.business.MyValueFormatter;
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanAnalysisFragment extends Fragment implements View.OnClickListener{
    private TextView merchant_money,merchant_num;
    private TextView name3;
    private Dialog dia;
    private TitlePopup titlePopup;//弹出的选择框
    /**
     * Chart points and their x-axis labels, paired by index. The handler appends to these lists,
     * so they must be emptied before each new request or the old points would stay in the chart.
     */
    private List<Entry> yVals;
    private List<String> xVals;
    private LineChart chart;
    private LineDataSet dataSet;
    View rootView;
    View empty_view;
    /**
     * Read once in onCreateView. It is 0 when the login preferences hold no id, and that 0 is
     * still sent to the server.
     */
    private int salemanId;
    private TextView text_view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.analysis_main, container, false);
        name3 = (TextView) rootView.findViewById(R.id.name3);
        merchant_money = (TextView) rootView.findViewById(R.id.merchant_money);
        merchant_num = (TextView) rootView.findViewById(R.id.merchant_num);
        empty_view =  rootView.findViewById(R.id.empty_view);
        text_view= (TextView) rootView.findViewById(R.id.text_view);
        chart = (LineChart) rootView.findViewById(R.id.chart);
        xVals = new ArrayList<>();
        yVals = new ArrayList<>();
        //获取业务员的ID
        SharedPreferences loginSaleman = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        salemanId = loginSaleman.getInt("SalamanId", 0);
        chart.setDescriptionColor(Color.YELLOW);
        chart.setDescriptionTextSize(15);
        chart.setDescription("");
        // Scaling the touch matrix by 2 on x and 1 on y starts the chart at twice the horizontal
        // zoom, so only part of the x range is visible until the user drags or pinches.
        chart.getViewPortHandler().getMatrixTouch().postScale(2f, 1f);
        chart.setDescriptionPosition(540, 40);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Pinning the x-axis minimum to 0 puts the first point, whose x index is 0, at the left
        // edge.
        chart.getXAxis().setAxisMinValue(0);
        chart.getAxisRight().setEnabled(false);
        // animateY takes milliseconds, so the vertical rise lasts three seconds.
        chart.animateY(3000);
        chart.invalidate();
        // The popup must exist before setListener lets a tap open it. setDialog2 must run before
        // getGuideData because the request is handed the dia it belongs to, and the handler
        // dismisses that field.
        inint();
        setDialog2();
        // Period code 0 is the same code the popup's "全部" entry sends, so the first screen shows
        // the whole history.
        getGuideData(salemanId,0);
        setListener();
        return rootView;
    }

    private void setListener() {
        name3.setOnClickListener(this);
    }

    //折线图数据的请求
    public  void getGuideData(int salemanId, int dateType) {
        // Builds a body holding the id as a string and the numeric period code, then posts it
        // through netutils with the handler, what code 1 and the current loading dialog. The reply
        // arrives later in handleMessage. If put throws a JSONException, it is only printed and no
        // request is sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("salemanId", Integer.toString(salemanId));
            obj.put("dateType",dateType);
            netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANDATA_DATA, obj, handler, 1, dia,getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new centered loading dialog with a spinning indicator, stretches its window to the
     * full display width and shows it at once. The new reference replaces whatever dia held, so
     * the handler and onDestroy only close the latest one.
     */
    private void setDialog2() {
        View view=getActivity(). getLayoutInflater().inflate(R.layout.av_loading, null);
        dia =new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity( Gravity.CENTER ) ;
        dia.setContentView(view);
        Display display =getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width=display.getWidth() ;
        dia.getWindow().setAttributes(p);
        dia.show();
    }
    /**
     * Sets up the period popup, whose four entries map position to the server's period code: 0
     * (month) to 1, 1 (week) to 2, 2 (day) to 3, 3 (all) to 0. Each pick swaps in fresh point and
     * label lists, opens a loading dialog, requests that period and sets the caption in text_view
     * before the reply arrives.
     */
    private void inint() {
        //实例化标题弹出框对象
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //实例化添加条目并设置点击事件
        titlePopup.addAction(new ActionItem(getActivity(), "月"));
        titlePopup.addAction(new ActionItem(getActivity(), "周"));
        titlePopup.addAction(new ActionItem(getActivity(), "日"));
        titlePopup.addAction(new ActionItem(getActivity(), "全部"));
        //弹框的点击事件
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // The fresh lists stop the handler's addAll from stacking a second period's points
                // after the first. A position outside 0 to 3 still clears them but sends no
                // request.
                xVals= new ArrayList<>();
                yVals= new ArrayList<>();
                switch (position) {
                    case 0:
                        setDialog2();
                        getGuideData(salemanId,1);
                        text_view.setText("最近一个月");
                        break;
                    case 1:
                        setDialog2();
                        getGuideData(salemanId,2);
                        text_view.setText("最近一周");
                        break;
                    case 2:
                        setDialog2();
                        getGuideData(salemanId,3);
                        text_view.setText("今日数据");
                        break;
                    case 3:
                        setDialog2();
                        getGuideData(salemanId,0);
                        text_view.setText("全部");
                        break;
                }
            }
        });
    }
    /**
     * Handles what 1 as the chart reply and what -1 as a failure whose text is in msg.obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super. handleMessage(msg) ;
            switch (msg. what) {
                case 1://获得折线图的显示的数据
                    dia.dismiss();
                    try {
                        // A null body skips all parsing, leaving only the dialog closed.
                        String str = (String) msg.obj;
                        if (str != null) {
                            JSONObject object = new JSONObject(str);
                            // A result of 1 means success. Any other value shows the server's
                            // message, but only while the fragment is still attached, since Toast
                            // needs a Context.
                            int result = object.getInt("result");
                            String message = object.getString("message");
                            if (result == 1) {
                                JSONObject json = object.getJSONObject("data");
                                // org.json's getJSONObject throws rather than returning null when
                                // "data" is missing, so a missing key ends in the catch with the
                                // totals unchanged.
                                if (json != null) {
                                    JSONArray array = json.getJSONArray("salemanProfit");   //折线图的展示的数据
                                    int transactionNum = json.getInt("transactionNum");   //界面显示的,展示有不同周期的显示数据
                                    double totalPayValue = json.getDouble("totalPayValue");
                                    merchant_money.setText(totalPayValue+ "");
                                    merchant_num.setText(transactionNum + "");
                                    // An empty point list still updates the two totals above but
                                    // hides the chart behind empty_view.
                                    if(array!=null&&array.length()>0) {
                                        List<Entry> entries = new ArrayList<Entry>();   //封装y坐标数据值
                                        List<String> xStrs = new ArrayList<String>();   //封装X坐标数据值
                                        for (int i = 0; i < array.length(); i++) {  //循环加载数
                                            String days = array.getJSONObject(i).getString("days");
                                            double salesAProfits = array.getJSONObject(i).getDouble("salesAProfits");
                                            // days is split on "-" as year-month-day, and the
                                            // label keeps only month and day, so a value shaped
                                            // YYYY-MM-DD becomes MM-DD. A value with fewer than
                                            // three parts throws ArrayIndexOutOfBoundsException,
                                            // which the JSONException catch does not take.
                                            String[] mon = days.split("-");
                                            String year = mon[0];
                                            String mouth = mon[1];
                                            String day = mon[2];
                                            // x is the array position, so three elements give
                                            // points at x 0, 1 and 2, each matched to the label at
                                            // the same position in xStrs.
                                            entries.add(new Entry((float) salesAProfits, i));  //折线图数据,按照数组的顺序放置
                                            xStrs.add(mouth + "-" + day);  //X坐标顺序值
                                        }
                                        yVals.addAll(entries);
                                        xVals.addAll(xStrs);
                                        // A new data set is built for every reply, so the styling
                                        // below applies only to the freshly loaded points.
                                        dataSet = new LineDataSet(yVals, "金额");
                                        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
                                        dataSet.setHighlightEnabled(true);  //点击高亮显示
                                        dataSet.setValueTextColor(Color.BLUE);
                                        dataSet.setValueTextSize(10);    //数值文字的大小
                                        dataSet.setValueTypeface(null);  //设置字体的样子
                                        List<ILineDataSet> setList = new ArrayList<>();
                                        setList.add(dataSet);
                                        LineData data = new LineData(xVals, setList);
                                        dataSet.setValueFormatter(new MyValueFormatter());   //数值的显示的样式
                                        // setData, then both notify calls, then invalidate makes
                                        // the chart recompute its ranges for the new point count
                                        // and redraw.
                                        chart.setData(data);
                                        chart.getLineData().notifyDataChanged();
                                        chart.notifyDataSetChanged();
                                        chart.invalidate();
                                        empty_view.setVisibility(View.GONE);
                                        chart.setVisibility(View.VISIBLE);
                                        break;
                                    }else{
                                        empty_view.setVisibility(View.VISIBLE);
                                        chart.setVisibility(View.GONE);
                                        break;
                                    }
                                }
                            }else{
                                if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A failure carries its text in msg.obj, which is shown after the dialog is
                // closed.
                case -1: {
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String ret = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), ret);
                    break;
                }
            }
        }
    };
    /**
     * Closes any loading dialog still showing so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia!=null){
            dia.dismiss();
        }
    }
    /**
     * The image id shares the name3 branch, so either view opens the period popup anchored under
     * name3. In this class setListener registers only name3.
     */
    @Override
    public void onClick(View v) {
        if (v!=null) {
            switch (v.getId()) {
                case R.id.image:
                case R.id.name3:
                    // 显示窗口
                    titlePopup.show(name3);
                    break;
            }
        }
    }
}
