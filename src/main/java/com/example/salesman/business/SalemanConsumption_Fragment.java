/*
 * Shows a salesman's consumption summary for a date range: store count, new and total members,
 * plus store-type and consumption-type shares that can be opened as pie charts. The range begins
 * as DateUtil.get30Date of today. It changes through the month, week and day links or through a
 * picker activity. Each change goes through refresh, which clears the old shares, shows a loading
 * dialog and posts to the server. The handler fills the count views and the parallel proportion
 * arrays and name lists that the pie-chart clicks pass on.
 */
package com.example.salesman.business;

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
import android.view.WindowManager;
import android.widget.TextView;

import com.example.agent.homepage.business.PieChartActivity;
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

public class SalemanConsumption_Fragment extends Fragment implements View.OnClickListener{
    View rootView;
    private PercentRelativeLayout merchant_type,shopping;
    private TextView time,month,week,day;
    private TextView con_mer_num,con_new_num;//商户数、新增会员
    private TextView con_user_num;//会员
    /**
     * Read from the "loginSaleman" preferences under the key "SalamanId"; it is 0 when the key is
     * absent and is sent unchanged.
     */
    private int salemanId;
    private String startTime;
    private String endTime;
    private Dialog dia;//进度条
    /**
     * Entry i pairs with array_shop.get(i); the array is null until a successful response, and it
     * is set back to null by refresh and by a parse failure.
     */
    private float[] shop_proportion;//接收商户类别占比数据
    private float[] type_proportion;//接收消费类型占比数据
    private ArrayList<String> array_shop;//商户类别名称
    private ArrayList<String> array_type;//消费类别名称

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.consumption_fragment,container,false);
        SharedPreferences sharedPreferences_log=getActivity().getSharedPreferences("loginSaleman",Context.MODE_PRIVATE);
        salemanId = sharedPreferences_log.getInt("SalamanId", 0);
        // initView and initData must both run before setData, which writes the default range into
        // the time view.
        initView();
        initData();
        setData();
        // setDialog2 calls getActivity, so the request is made only while the fragment is
        // attached; the dialog is created first because postToDialog receives it.
        if(isAdded()){
            setDialog2();
            setConNum(startTime,endTime);

        }
        setListener();
        return rootView;
    }
    /*
    设置监听点击响应
    */
    private void setListener() {
        month.setOnClickListener(this);
        week.setOnClickListener(this);
        day.setOnClickListener(this);
        time.setOnClickListener(this);
        merchant_type.setOnClickListener(this);
        shopping.setOnClickListener(this);
    }

    private void setData() {

        time.setText(startTime+"~"+endTime);
    }

    private void initView() {
        con_mer_num= (TextView) rootView.findViewById(R.id.con_mer_num);
        con_user_num= (TextView) rootView.findViewById(R.id.con_user_num);
        con_new_num= (TextView) rootView.findViewById(R.id.con_new_num);
        time= (TextView) rootView.findViewById(R.id.time);
        month= (TextView) rootView.findViewById(R.id.month);
        week = (TextView) rootView.findViewById(R.id.week);
        day = (TextView) rootView.findViewById(R.id.day);
        merchant_type= (PercentRelativeLayout) rootView.findViewById(R.id.merchant_type);
        shopping= (PercentRelativeLayout) rootView.findViewById(R.id.shopping);

        //添加下划线
        month.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        week.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        day.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    /**
     * Sets the default range: endTime is today, and startTime is computed from it by
     * DateUtil.get30Date.
     */
    private void initData() {
        //默认结束时间
        endTime = DateUtil.getCurrentDate();

        //默认开始时间
        startTime = DateUtil.get30Date(endTime);
        //ArrayList,用来在里面存储内容
        array_shop=new ArrayList<>();
        array_type=new ArrayList<>();
    }

    /*
    获取商户数、会员等信息
     */
    private void setConNum(String startTime, String endTime) {
        // The body carries salemanId as an int, plus startDate and endDate; handler treats what 1
        // as success and what -1 as failure with an error string in obj.
        JSONObject param = new JSONObject();
        try {
            param.put("salemanId",salemanId);
            param.put("startDate",startTime);
            param.put("endDate",endTime);
            netutils.getInstance().postToDialog(HttpUrlConstant.JYFX_SALE, param, handler, 1, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    处理请求结果
     */
    Handler handler = new Handler() {
        // The Handler is bound to the thread that created the fragment, so it can update the views
        // directly.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1://失败
                    if (dia != null)
                        dia.dismiss();
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), error);
                    break;

                // getJSONObject and getJSONArray throw JSONException for missing keys. That
                // exception is caught below, which clears the counts and the proportion data.
                case 1://成功
                    String content = (String) msg.obj;
                    // Both branches dismiss dia, which is the dialog most recently created by
                    // setDialog2.
                    dia.dismiss();
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONObject jsonData = json.getJSONObject("data");
                        if (jsonData != null) {
                            int userCount = jsonData.getInt("userCount"); //新增会员
                            int storeCount = jsonData.getInt("storeCount");//商户数
                            int userTotalCount = jsonData.getInt("userTotalCount");//会员

                            // Counts are shown with the 个 suffix, so a storeCount of 12 becomes
                            // "12个".
                            con_mer_num.setText(storeCount + "个");
                            con_new_num.setText(userCount + "个");
                            con_user_num.setText(userTotalCount + "个");

                            //查看商户类型占比
                            JSONArray store = jsonData.getJSONArray("storeDrainage");//商户类型占比集合
                            if (store != null) {
                                // The array is sized to the response while names are appended, so
                                // indexes line up only when array_shop starts empty, as it does
                                // after initData or refresh. For example,
                                // [{proportion:0.25,storeType:A},{proportion:0.75,storeType:B}]
                                // gives {0.25f,0.75f} and [A,B].
                                shop_proportion = new float[store.length()];
                                for (int i = 0; i < store.length(); i++) {
                                    double proportion = store.getJSONObject(i).getDouble("proportion");//获取商户类型占比的值,double类型
                                    shop_proportion[i] = (float) proportion;//转为float类型的值
                                    //商户类型集合
                                    String storeType = store.getJSONObject(i).getString("storeType");
                                    array_shop.add(storeType);

                                }
                            }

                            for (int i = 0; i < array_shop.size(); i++) {
                                String type = array_shop.get(i);
                            }


                            //消费占比
                            JSONArray con = jsonData.getJSONArray("consumeDrainage");
                            if (con != null) {
                                // Filled the same way as the store shares, into type_proportion
                                // and array_type; each consumption entry's name also comes from
                                // its storeType key.
                                type_proportion = new float[con.length()];
                                for (int i = 0; i < con.length(); i++) {
                                    double proportion_con = con.getJSONObject(i).getDouble("proportion");
                                    type_proportion[i] = (float) proportion_con;

                                    //消费类别集合
                                    String storeType = con.getJSONObject(i).getString("storeType");
                                    array_type.add(storeType);
                                }
                            }

                        }
                    } catch (JSONException e) {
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

                default:

                    break;

            }
        }

        ;
    };

    /*
    显示加载框
     */
    private void setDialog2() {
        // Builds a new centered dialog as wide as the display on each call and replaces dia; the
        // indicator view is inflated without a parent because the dialog becomes its container.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        avi.setIndicator(indicator);
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dia.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        dia.getWindow().setAttributes(layoutParams);
        dia.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1 matches the picker launched from the time link; the chosen start_date and
        // end_date replace the range, and refresh reloads the data.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            //DateDetailActivity回调回来的日期
            startTime = data.getStringExtra("start_date");
            endTime = data.getStringExtra("end_date");
            refresh();
        }
    }

    /*
    页面onDestroy需要dismiss进度条
    */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // dia stays null until the first setDialog2 call.
        if(dia!=null) {
            dia.dismiss();
        }
    }

    /*
        重新刷新数据
         */
    public void refresh() {
        // Without clearing, names from earlier ranges would pile up behind the new response's
        // proportions. The proportions go with them, so a failed request leaves no unnamed ones.
        array_shop.clear();
        array_type.clear();
        shop_proportion = null;
        type_proportion = null;

        // The request is skipped while the fragment is detached, but the label below still shows
        // the new range.
        if(isAdded()) {
            setDialog2();
            setConNum(startTime, endTime);
        }
        time.setText(startTime+"~"+endTime);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.month://月
                // The month, week and day links all end today; only the start differs, coming from
                // get30Date, getSevendate or today itself.
                endTime = DateUtil.getCurrentDate();
                startTime = DateUtil.get30Date(endTime);
                refresh();
                break;
            case R.id.week://周
                endTime = DateUtil.getCurrentDate();
                startTime = DateUtil.getSevendate(endTime);
                refresh();
                break;
            case R.id.day://日
                endTime = DateUtil.getCurrentDate();
                startTime = DateUtil.getCurrentDate();
                refresh();
                break;

            case R.id.time:
                // Passes the current range so the picker opens on it; the chosen range comes back
                // through onActivityResult with requestCode 1.
                Intent date_detail = new Intent(getContext(), DateDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("start_date", startTime);
                bundle.putString("end_date", endTime);
                date_detail.putExtras(bundle);
                startActivityForResult(date_detail, 1);
                DateDetailActivity.datedetail = 8;
                break;
            case R.id.merchant_type://商户经营类型占比
                // The chart receives the share array and its matching name list; before a
                // successful load these are null and empty.
                Intent intent3=new Intent(getActivity(), PieChartActivity.class);
                intent3.putExtra("proportion",shop_proportion);//商户经营类型占比
                intent3.putExtra("type",array_shop);//商户经营类型名称集合
                intent3.putExtra("name","商户类别占比");//类型
                startActivity(intent3);
                break;
            case R.id.shopping://消费占比
                // Same as the store chart, but with the consumption shares and names.
                Intent intent5 = new Intent(getActivity(), PieChartActivity.class);
                intent5.putExtra("proportion",type_proportion);
                intent5.putExtra("type",array_type);
                intent5.putExtra("name","消费占比");
                startActivity(intent5);
                break;
        }
    }


}
