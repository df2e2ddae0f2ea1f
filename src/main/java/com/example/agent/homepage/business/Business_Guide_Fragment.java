/*
 * Shows an agent region's voucher usage and inflow counts, plus grouped red-bag lists, for a
 * chosen date range. The range comes from the "guideTime" preferences, with both ends defaulting
 * to today, and is shown in text_time as start至end followed by a day count. Two requests then go
 * out together and share one loading dialog: one for the counts (handler case 2) and one for the
 * grouped lists (case 3). Tapping the date row opens DateDetailActivity with the current range.
 * When that activity returns RESULT_OK, the range is read again from the preferences and both
 * requests are sent again.
 */
package com.example.agent.homepage.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.percent.PercentLinearLayout;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_Guide_Fragment extends Fragment{
    private PinnedHeaderExpandableListView explistview;  //展开列表
    private PinnedHeaderExpandableAdapter adapter;  //列表适配器
    /**
     * These static view references are assigned in findUI, so each new instance overwrites them;
     * need, num1 and num2 below work the same way.
     */
    public static LinearLayout lay_need;
    public static Map<Integer, Boolean> mCBFlag;
    View v;
    /**
     * One JSON string per group, in reply order; it is passed to the adapter together with
     * childList.
     */
    private String[] groupData;
    /**
     * Children of each group, keyed by typeName. Each list holds the group's red-bag JSON objects
     * followed by a trailing "点击查看更多" string. A later group with the same typeName replaces an
     * earlier one.
     */
    private Map<String,List<Object>> childList;
    public static TextView need,num1,num2; //顶页，头部view中的
    private ProgressBar bar1,bar2;
    private ImageView ima1,ima2;
    private TextView text_num1,text_num2,text_num3,text_num4,text_num5,text_num6,text_time;
    private PercentLinearLayout layout_time;
    private String startTime,endTime;  //起始时间，结束时间
    /**
     * Both hold today's date and serve only as defaults when the preferences hold no range.
     */
    private String currenttime,oldtime;  //默认起止日期
    /**
     * Replaced by each setDialog2 call; the two requests of one query share the current instance.
     */
    private Dialog dia; //Dailog对象
    private int AgentsId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.business_guide_fragment, container, false);
        //读取代理区域ID
        SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        // Region id from the "address" preferences, 0 when the key is absent.
        AgentsId = sharedPreferences1.getInt("regionId", 0);
        // findUI must run first, because setData writes to text_time. initData creates childList,
        // which the case 3 reply fills.
        findUI();
        initData();
        setData();
        setListener();
        return v;
    }
    private void setData() {
        currenttime = DateUtil.getCurrentDate();  //获取当前日期
        oldtime = DateUtil.getCurrentDate();  //获取当前日期
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("guideTime", Context.MODE_PRIVATE);
        startTime=sharedPreferences.getString("startTime", oldtime);
        endTime=sharedPreferences.getString("endTime", currenttime);
        // The day count is whatever DateUtil.getDaySub returns for the two date strings, and it is
        // shown after 共.
        long dayNumber = DateUtil.getDaySub(startTime, endTime);
        text_time.setText(startTime+"至"+endTime+"  共"+dayNumber+"天");
        // One dialog covers both requests; whichever reply is handled first dismisses it.
        setDialog2();
        getGuideNum(AgentsId,startTime,endTime);
        getGuideRedBag(AgentsId,startTime,endTime);  //获取列表
    }
    private void setListener() {
        //日历控件
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovers the range from the label. It expects two ten-character dates joined by
                // the one-character 至, so the start is characters 0 to 9 and the end is characters
                // 11 to 20.
                String mtime=text_time.getText().toString();
                String start=mtime.substring(0, 10);
                String end=mtime.substring(11,21);
                Intent intent=new Intent(getContext(), DateDetailActivity.class);
                Bundle bundle1=new Bundle();
                Bundle bundle=new Bundle();
                bundle.putString("start_date", start);
                bundle.putString("end_date", end);
                intent.putExtras(bundle);
                // Request code 1 is the code that onActivityResult checks.
                startActivityForResult(intent, 1);
                DateDetailActivity.datedetail=3;
            }
        });
    }
    /**
     * The map is created once per view creation; later replies add to it or replace keys in it.
     */
    private void initData() {
        childList = new HashMap<String,List<Object>>();  //子类中存放的类为Object，则为以任意对象
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //日期选择返回后重新查询
        if(resultCode==Activity.RESULT_OK&&requestCode==1){
            currenttime= DateUtil.getCurrentDate();  //获取当前日期
            oldtime = DateUtil.getCurrentDate();  //获取当前日期
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("guideTime", Context.MODE_PRIVATE);
            startTime=sharedPreferences.getString("startTime",oldtime);
            endTime=sharedPreferences.getString("endTime", currenttime);
            long dayNumber=DateUtil.getDaySub(startTime, endTime);
            text_time.setText(startTime+"至"+endTime+"  共"+dayNumber+"天");
            setDialog2();
            getGuideNum(AgentsId, startTime, endTime);
            getGuideRedBag(AgentsId,startTime,endTime);  //获取列表
        }
    }
    void findUI() {
        lay_need = (LinearLayout) v.findViewById(R.id.lay_need);
        explistview = (PinnedHeaderExpandableListView) v.findViewById(R.id.pinned_listView);
        need = (TextView) v.findViewById(R.id.need);
        num1 = (TextView) v.findViewById(R.id.num1);
        num2 = (TextView) v.findViewById(R.id.num2);
        bar1 = (ProgressBar) v.findViewById(R.id.bar1);
        bar2 = (ProgressBar) v.findViewById(R.id.bar2);
        ima1 = (ImageView) v.findViewById(R.id.ima1);
        ima2 = (ImageView) v.findViewById(R.id.ima2);
        text_num1 = (TextView) v.findViewById(R.id.text_num1);
        text_num2 = (TextView) v.findViewById(R.id.text_num2);
        text_num3 = (TextView) v.findViewById(R.id.text_num3);
        text_num4= (TextView) v.findViewById(R.id.text_num4);
        text_num5= (TextView) v.findViewById(R.id.text_num5);
        text_num6= (TextView) v.findViewById(R.id.text_num6);
        text_time= (TextView) v.findViewById(R.id.text_time);
        layout_time= (PercentLinearLayout) v.findViewById(R.id.layout_time);
        // The pinned header row is inflated from item_head with the list as layout parent but is
        // not attached to it.
        explistview.setHeaderView(LayoutInflater.from(getContext()).inflate(R.layout.item_head, explistview, false));
    }

    //获取卡券使用及流入数量
    public void getGuideNum(int AgentsId, String startTime, String endTime) {
        // Here agRegionId is sent as a number, not a string; the reply is handled by the handler's
        // case 2.
        try {
            JSONObject json=new JSONObject();
            json.put("agRegionId", AgentsId);
            json.put("startDate", startTime);
            json.put("endDate", endTime);
            netutils.getInstance().postToDialog(HttpUrlConstant.JYZNNUM, json, handler, 2, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same request shape as getGuideNum but sent to a different endpoint; code 3 sends the reply
     * to the handler's list-building case.
     */
    public void getGuideRedBag(int AgentsId,String StartTime, String EndTime) {
        JSONObject json=new JSONObject();
        try {
            json.put("agRegionId", AgentsId);
            json.put("startDate", StartTime);
            json.put("endDate", EndTime);
            netutils.getInstance().postToDialog(HttpUrlConstant.JYZNRED, json, handler, 3, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //显示加载对话框
    private void setDialog2(){
        //Dailog开始
        View view=getActivity().getLayoutInflater().inflate(R.layout.av_loading,null);
        // Each call creates a new dialog and overwrites dia.
        dia= new Dialog(getActivity(),R.style.Theme_Light_Dia);
        AVLoadingIndicatorView ava=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        ava.setIndicator(indicator);//设置Indicator
        ava.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Widens the dialog window to the full display width.
        p.width = (int) (d.getWidth()); // 宽度为屏幕宽度
        dia.getWindow().setAttributes(p); // 设置生效
        dia.show();
    }
    /**
     * Case 2 fills the six count labels, case 3 rebuilds the expandable list, and case -1 toasts
     * the error text from msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    String num = (String) msg.obj;
                    try {
                        // If data or any count key is missing, a JSONException is thrown; the
                        // catch then only dismisses the dialog, so the earlier counts stay on
                        // screen.
                        JSONObject jsonObject = new JSONObject(num);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String useCount=jsonObject1.getString("useCount"); //总使用量
                        String useXJQCount=jsonObject1.getString("useXJQCount");  //使用现金券量
                        String useSWCount=jsonObject1.getString("useSWCount");  //使用实物卡券量
                        String receiveCount=jsonObject1.getString("receiveCount"); //总流入
                        String receiveSWCount=jsonObject1.getString("receiveSWCount"); //流入实物
                        String receiveXJQCount=jsonObject1.getString("receiveXJQCount"); //流入现金劵
                        text_num1.setText(useCount);
                        // A useSWCount of "5" is shown as 实物(个)：5, while the totals useCount and
                        // receiveCount are shown as bare numbers.
                        text_num2.setText("实物(个)："+useSWCount);
                        text_num3.setText("现金券(个)："+useXJQCount);
                        text_num4.setText(receiveCount);
                        text_num5.setText("实物(个)："+receiveSWCount);
                        text_num6.setText("现金券(个)："+receiveXJQCount);
                        if(dia!=null)
                        {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(dia!=null)
                        {
                            dia.dismiss();
                        }
                    }
                }
                break;
                case 3: {
                    String redlist = (String) msg.obj;
                    try {
                        JSONObject jsonObject2 = new JSONObject(redlist);
                        JSONArray jsonArray2 = jsonObject2.getJSONArray("data");
                        // Sized to the reply, so group i is the i-th element of data.
                        groupData = new String[jsonArray2.length()];
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            List<Object> child = new ArrayList<Object>();
                            JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                            // The whole group object is stored as a string for the adapter to
                            // read.
                            groupData[i] = jsonObject1.toString();
                            // org.json's getString returns the text "null" for a JSON null, so a
                            // group whose redBagList is null adds no children here; a missing key
                            // throws instead and ends in the catch.
                            if (jsonObject1.getString("redBagList") != null && !"null".equals(jsonObject1.getString("redBagList"))) {
                                JSONArray jsonArray1 = jsonObject1.getJSONArray("redBagList");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject = jsonArray1.getJSONObject(j);
                                    child.add(jsonObject);
                                }
                            }
                            // Every group gets this trailing entry, so even a group with no red
                            // bags has one child.
                            child.add("点击查看更多");
                            String typeName = jsonObject1.getString("typeName");
                            childList.put(typeName, child);
                        }
                        // A new adapter is built for each reply and given the whole childList map.
                        adapter = new PinnedHeaderExpandableAdapter(childList, groupData, getActivity(), explistview);
                        explistview.setAdapter(adapter);
                        // Every group starts expanded, and the adapter's click status for each
                        // group is set to 1.
                        for (int i = 0; i < groupData.length; i++) {
                            explistview.expandGroup(i);
                            adapter.setGroupClickStatus(i, 1);
                        }
                        if(dia!=null)dia.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(dia!=null) dia.dismiss();
                        // Warns that the list shown may still belong to an earlier date range,
                        // since a parse failure leaves the old adapter in place.
                        CommonUtils.showToast(getActivity(), "列表数据加载失败，当前显示的可能不是所选日期的数据");
                    }
                }
                break;
                case -1:
                    String returnStrMsg = (String)msg.obj;
                    CommonUtils.showToast(getActivity(), returnStrMsg);
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dia!=null)
        {
            // Closes any loading dialog that is still showing when the fragment is destroyed.
            dia.dismiss();
        }
    }
}
