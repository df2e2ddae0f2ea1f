/*
 * Shows a salesperson's guide statistics for a date range: received and used counts, each split
 * into physical items and cash coupons, plus an expandable list of red-packet groups. The range
 * comes from the "guideTime" preferences, with both ends defaulting to today's date, and is shown
 * in text_time. On creation (setData) and when the calendar screen returns OK (onActivityResult),
 * the fragment opens one loading dialog and fires two requests: what 2 for the counts and what 3
 * for the groups. Both replies go to the same handler and the same dia field, and each closes it,
 * so the dialog goes away at the first reply. A tap on the range row reads the dates back out of
 * text_time and opens DateDetailActivity with them.
 */
package com.example.salesman.business;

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

import com.example.agent.homepage.business.PinnedHeaderExpandableAdapter;
import com.example.agent.homepage.business.PinnedHeaderExpandableListView;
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

public class SalemanBusiness_Guide_Fragment extends Fragment {
    View rootView;
    public LinearLayout lay_need;
    private PinnedHeaderExpandableListView explistview;// 红包详情
    public TextView need, num1, num2;// 需要引导数
    private ProgressBar bar1;// 进度条
    private ProgressBar bar2;// 进度条
    private ImageView ima1, ima2;// 显示的默认图片
    /**
     * One entry per group, holding that group's whole JSON object as text, handed to the adapter
     * as header data.
     */
    private String[] groupData;
    /**
     * Children per group, keyed by typeName: each list holds red-packet JSONObjects and ends in a
     * "load more" text entry. It is created once in initData, so later loads replace entries by
     * key.
     */
    private Map<String,List<Object>> childList;// 红包金额和标题集合
    private Dialog dia;
    private TextView text_num1, text_num2, text_num3, text_num4, text_num5, text_num6;
    private PinnedHeaderExpandableAdapter adapter;  //要加载的数据适配器
    /**
     * Read from the login preferences on creation; it is 0 when no id is stored.
     */
    private int SalamanId;
    private TextView text_time;
    private String currenttime;
    private String oldtime;
    private PercentLinearLayout layout_time;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.business_guide_fragment, container, false);
        //获取业务员的ID
        SharedPreferences loginSaleman = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        SalamanId = loginSaleman.getInt("SalamanId", 0);
        findUI();
        initData();
        setData();
        setListener();
        return rootView;
    }

    private void setData() {
        currenttime = DateUtil.getCurrentDate();
        oldtime= DateUtil.getCurrentDate();
        SharedPreferences guideTime = getActivity().getSharedPreferences("guideTime", 0);
        // Both defaults are today's date, so with no stored range the caption runs from today to
        // today.
        String startTime = guideTime.getString("startTime", oldtime);
        String endTime = guideTime.getString("endTime", currenttime);
        long daySub = DateUtil.getDaySub(startTime, endTime);   //通过两个参数，返回相差的天数
        text_time.setText(startTime + "至" +endTime+ "  共"+daySub+"天");
        //领取总数,使用总数的请求
        setDialog2();
        // The dialog is made before both requests because each is handed the same dia, and
        // whichever reply lands first closes it.
        getGuideNum(SalamanId,startTime,endTime);
        //红包的总额请求
        getGuideRedBag(SalamanId,startTime,endTime);
    }

    private void setListener() {
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovers the range from the caption rather than from preferences. With start and
                // end each 10 characters long, as in a YYYY-MM-DD form, and one "至" between them,
                // start is characters 0 to 9 and end is 11 to 20. A caption shorter than 21
                // characters makes substring throw.
                String datetime = text_time.getText().toString();
                String   start_date= datetime.substring(0,10);
                String     end_date= datetime.substring(11,21);
                //启动获取开始时间和结束时间的日历
                Intent intent = new Intent(getContext(), DateDetailActivity.class);
                Bundle loginbundle = new Bundle();
                Bundle bundle = new Bundle();
                bundle.putString("start_date",start_date);
                bundle.putString("end_date",end_date);
                intent.putExtras(bundle);
                // Request code 1 is what onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
                //标记日历界面的来源
                DateDetailActivity.datedetail = 3;
            }
        });
    }

    private void initData() {
        childList = new HashMap<>();
    }

    void findUI() {
        lay_need = (LinearLayout) rootView.findViewById(R.id.lay_need);// 有数据的布局
        explistview = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.pinned_listView);
        need = (TextView) rootView.findViewById(R.id.need);// 需要引导的总数
        num1 = (TextView) rootView.findViewById(R.id.num1);// 领取的总数
        num2 = (TextView) rootView.findViewById(R.id.num2);// 使用的总数
        bar1 = (ProgressBar) rootView.findViewById(R.id.bar1);// 领取的总数的进度条
        bar2 = (ProgressBar) rootView.findViewById(R.id.bar2);// 使用的总数的进度条
        ima1 = (ImageView) rootView.findViewById(R.id.ima1);
        ima2 = (ImageView) rootView.findViewById(R.id.ima2);
        text_num1 = (TextView) rootView.findViewById(R.id.text_num1); // 使用的总数
        text_num2 = (TextView) rootView.findViewById(R.id.text_num2);
        text_num3 = (TextView) rootView.findViewById(R.id.text_num3);
        text_num4 = (TextView) rootView.findViewById(R.id.text_num4);
        text_num5 = (TextView) rootView.findViewById(R.id.text_num5);
        text_num6 = (TextView) rootView.findViewById(R.id.text_num6);
        text_time = (TextView) rootView.findViewById(R.id.text_time);
        layout_time = (PercentLinearLayout) rootView.findViewById(R.id.layout_time);
    }

    /**
     * Only an OK result for request 1 reloads. The new range is read back from the guideTime
     * preferences, not from the returned Intent. The caption, dialog and both requests then repeat
     * exactly as in setData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            currenttime = DateUtil.getCurrentDate();
            oldtime= DateUtil.getCurrentDate();
            SharedPreferences guideTime = getActivity().getSharedPreferences("guideTime", 0);
            String startTime = guideTime.getString("startTime", oldtime);
            String endTime = guideTime.getString("endTime", currenttime);
            long daySub = DateUtil.getDaySub(startTime, endTime);   //通过两个参数，返回相差的天数
            text_time.setText(startTime + "至" +endTime+ "  共"+daySub+"天");
            //领取总数,使用总数的请求
            setDialog2();
            getGuideNum(SalamanId,startTime,endTime);
            //红包的总额请求
            getGuideRedBag(SalamanId,startTime,endTime);
        }
    }

    //统计业务员引导者领取使用的总数
    public void getGuideNum(int salemanId,String time1,String time2) {
        // Posts the id, start date and end date with what code 2 through netutils, handing over
        // the shared dialog. The reply fills the six count views.
        JSONObject obj = new JSONObject();
        try {
            obj.put("salemanId",salemanId) ;
            obj.put("startDate", time1);
            obj.put("endDate", time2);
            netutils.getInstance().postToDialog(HttpUrlConstant.SLAEJYZNNUM,obj ,handler , 2, dia,getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //业务员统计引导者的红包总额
    public  void getGuideRedBag(int salemanId,String time1,String time2) {
        // Sends the same body as getGuideNum but to the red-packet endpoint with what code 3, so
        // the handler can tell the two replies apart by what.
        JSONObject obj = new JSONObject();
        try {
            obj.put("salemanId", salemanId);
            obj.put("startDate", time1);
            obj.put("endDate", time2);
            netutils.getInstance().postToDialog(HttpUrlConstant.SALEJYZNRED, obj, handler, 3, dia,getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on what: -1 shows the failure text from msg.obj, 2 fills the count views, and 3
     * rebuilds the red-packet list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String ret = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), ret);
                    break;
                case 2: // 领取的数量,使用的数量
                    // The counts are read with getString, so numbers in the reply are shown in
                    // their text form. A missing key throws, and the catch only closes the dialog,
                    // leaving the views as they were.
                    String obj1 = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(obj1);
                        JSONObject objectdata = object.getJSONObject("data");
                        String userCount = objectdata.getString("useCount");// 使用总数
                        String useXJQCount = objectdata.getString("useXJQCount");// 使用现金券总数
                        String useSWCount = objectdata.getString("useSWCount");// 使用实物总数
                        String receiveCount = objectdata.getString("receiveCount");// 领取总数
                        String receiveSWCount = objectdata.getString("receiveSWCount");// 领取实物总数
                        String receiveXJQCount = objectdata.getString("receiveXJQCount");// 领取现金券总数
                        // text_num1 and text_num4 get the bare used and received totals. The other
                        // four views get a labelled count per kind.
                        text_num1.setText(userCount);// 使用的总数
                        text_num2.setText("实物(个)：" + useSWCount);
                        text_num3.setText("现金券(个)：" + useXJQCount);
                        text_num4.setText(receiveCount);
                        text_num5.setText("实物(个)：" + receiveSWCount);
                        text_num6.setText("现金券(个)：" + receiveXJQCount);
                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                    }
                    break;
                case 3: // 红包引导数(领取数和使用数)
                    // Returns early when the fragment is detached, because inflating the header
                    // and building the adapter need an Activity.
                    if (getActivity() == null) {
                        break;
                    }
                    String obj = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(obj);
                        // 红包引导者金额
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Sized to this reply's group count. Groups from earlier replies drop out
                        // of groupData but can stay in childList under their typeName.
                        groupData = new String[data.length()];  //新建子项，要加载的数据，分组展示标题和数量
                        //整个分组的集合
                        for (int i = 0; i < data.length(); i++) {
                            //单个组的集合详情
                            List childData = new ArrayList();
                            JSONObject jsonObject2 = data.getJSONObject(i);
                            groupData[i] = jsonObject2.toString(); // 头部信息记录了分组名称和数量
                            String redBagList = jsonObject2.getString("redBagList");  //判断红包数据是否为空集合
                            // org.json's getString turns a JSON null into the text "null", so this
                            // test catches a null redBagList and leaves the group without packet
                            // rows. A missing key throws instead and goes to the catch.
                            if (redBagList == null || "null".equals(jsonObject2.getString("redBagList"))) {

                            } else {
                                JSONArray jsonArray = jsonObject2.getJSONArray("redBagList");   //获取子项集合详情的元素，添加到子项集合详情中
                                for (int j = 0; j < jsonArray.length(); j++) { // 红包详情
                                    JSONObject objc = jsonArray.getJSONObject(j);
                                    childData.add(objc);
                                }
                            }
                            // Every group ends with this "load more" row, so a group with a null
                            // list still has exactly one child.
                            childData.add("点击加载更多>>");
                            // A later group with the same typeName overwrites the earlier group's
                            // children here, while both keep their own slot in groupData.
                            childList.put(jsonObject2.getString("typeName"), childData);  //设置二维数组数据子项数据数量，类名，子项数据
                        }
                        //自动展开2维列表
                        View view = getActivity().getLayoutInflater().inflate(R.layout.item_head, explistview, false);
                        explistview.setHeaderView(view);
                        adapter = new PinnedHeaderExpandableAdapter(childList, groupData, getActivity(), explistview);
                        explistview.setAdapter(adapter);
                        // Walks groupData by index, expanding each group and recording status 1
                        // for it in the adapter.
                        for (int i = 0; i < groupData.length; i++) {
                            explistview.expandGroup(i);
                            adapter.setGroupClickStatus(i, 1);
                        }
                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        // Parse failures close the dialog and show a notice; no new adapter is set.
                        if (dia != null) {
                            dia.dismiss();
                        }
                        CommonUtils.showToast(getActivity(), "数据加载失败");
                    }
                    break;
            }
        }
    };

    /**
     * Creates and shows a new centered, full-width loading dialog with a spinner and stores it in
     * dia. It replaces the reference that the handler and onDestroy dismiss.
     */
    private void setDialog2() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = display.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    /**
     * Closes the loading dialog, if one was ever created, so it does not stay up after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia!=null){
            dia.dismiss();
        }
    }
}
