/*
 * Shows a summary for the logged-in salesman over a stored date range: six usage and receipt
 * counters and a pinned-header expandable list of grouped items. Each onStart reads the range from
 * the guideTime preferences, shows it with a day count, opens a loading dialog and sends two POST
 * requests through netutils that share that dialog. Replies reach a single handler and are told
 * apart by what: 2 fills the counters, 3 rebuilds the list, and -1 closes the dialog and shows the
 * error text. Tapping the range label opens DateDetailActivity with the dates parsed back out of
 * the label.
 */
package com.example.salesman.business;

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

public class TextFragment extends Fragment {
    View rootView;
    /**
     * Read in onCreateView from the loginSaleman preferences, 0 when missing; sent as salemanId in
     * both requests.
     */
    private int SalamanId;
    private PinnedHeaderExpandableListView explistview;
    /**
     * Maps each group's typeName to its children. It is created once in initData and reused across
     * reloads, so a reload overwrites entries with the same typeName.
     */
    private Map<String, List<Object>> childList;
    /**
     * One entry per element of the data array, holding that element's whole JSON text; rebuilt on
     * every what-3 reply.
     */
    private String[] groupData;
    private PinnedHeaderExpandableAdapter adapter;
    public LinearLayout lay_need;
    public TextView need;
    private ImageView ima1;
    public TextView num1;
    public TextView num2;
    private ProgressBar bar1;
    private ImageView ima2;
    private ProgressBar bar2;
    private TextView text_num1;
    private TextView text_num2;
    private TextView text_num3;
    private TextView text_num4;
    private TextView text_num5;
    private TextView text_num6;
    private TextView text_time;
    /**
     * currenttime and oldtime both hold the current date and serve only as preference defaults.
     */
    private String currenttime;
    private String oldtime;
    private PercentLinearLayout layout_time;
    private Dialog dia;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.business_guide_fragment, container, false);
        SalamanId = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0);
        findUI();
        initData();
        setListener();
        return rootView;
    }

    private void setListener() {
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is parsed by position: the first 10 characters become the start, and
                // characters 11 to 20 become the end, skipping the separator at index 10. Both
                // dates must therefore be exactly 10 characters, or substring throws. For example,
                // AAAAAAAAAA至BBBBBBBBBB  共7天 yields AAAAAAAAAA and BBBBBBBBBB.
                String str = text_time.getText().toString();
                String start = str.substring(0, 10);
                String end = str.substring(11, 21);
                Intent inten = new Intent(getContext(), DateDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("start_date", start);
                b.putString("end_date", end);
                inten.putExtras(b);
                // The picker is started without a result callback, so nothing here reads its
                // answer. The label changes only when onStart runs again and rereads the guideTime
                // preferences. datedetail is a static field set to 3 on this path.
                startActivity(inten);
                DateDetailActivity.datedetail = 3;
            }
        });
    }

    private void initData() {
        childList = new HashMap<>();
    }

    void findUI() {
        lay_need = (LinearLayout) rootView.findViewById(R.id.lay_need);
        explistview = (PinnedHeaderExpandableListView) rootView.findViewById(R.id.pinned_listView);
        need = (TextView) rootView.findViewById(R.id.need);
        num1 = (TextView) rootView.findViewById(R.id.num1);
        num2 = (TextView) rootView.findViewById(R.id.num2);
        bar1 = (ProgressBar) rootView.findViewById(R.id.bar1);
        bar2 = (ProgressBar) rootView.findViewById(R.id.bar2);
        ima1 = (ImageView) rootView.findViewById(R.id.ima1);
        ima2 = (ImageView) rootView.findViewById(R.id.ima2);
        text_num1 = (TextView) rootView.findViewById(R.id.text_num1);
        text_num2 = (TextView) rootView.findViewById(R.id.text_num2);
        text_num3 = (TextView) rootView.findViewById(R.id.text_num3);
        text_num4 = (TextView) rootView.findViewById(R.id.text_num4);
        text_num5 = (TextView) rootView.findViewById(R.id.text_num5);
        text_num6 = (TextView) rootView.findViewById(R.id.text_num6);
        text_time = (TextView) rootView.findViewById(R.id.text_time);
        layout_time = (PercentLinearLayout) rootView.findViewById(R.id.layout_time);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the picker reloads everything; with no stored
        // range, start and end both default to the current date.
        currenttime = DateUtil.getCurrentDate();
        oldtime = DateUtil.getCurrentDate();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("guideTime", Context.MODE_PRIVATE);
        String start = sharedPreferences.getString("startTime", oldtime);
        String end = sharedPreferences.getString("endTime", currenttime);
        // The day count comes from DateUtil.getDaySub on the two strings and is appended to the
        // label.
        long days = DateUtil.getDaySub(start, end);
        text_time.setText( start + "至" + end + "  共" +days + "天");
        // The dialog must exist before the two requests, since both receive dia; each start
        // creates and shows a new one.
        setDialog2();
        getGuideNum(SalamanId, start, end);
        getGuideRedBag(SalamanId, start, end);
    }

    /**
     * Built without a Looper argument, so it delivers messages on the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 2: {
                    // Each of the six fields is read with getString, so a missing key throws and
                    // all counters keep their previous text. Used counts go to text_num1 to 3 and
                    // received counts to text_num4 to 6, with the physical and cash-coupon counts
                    // carrying their labels.
                    String jsonData = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(jsonData);
                        JSONObject obj = js.getJSONObject("data");
                        String rm = obj.getString("useCount");
                        String scount = obj.getString("useXJQCount");
                        String pcount = obj.getString("useSWCount");
                        String unrm = obj.getString("receiveCount");
                        String upcount = obj.getString("receiveSWCount");
                        String uscount = obj.getString("receiveXJQCount");
                        text_num1.setText(rm);
                        text_num2.setText("实物(个)：" + pcount);
                        text_num3.setText("现金券(个)：" + scount);
                        text_num4.setText(unrm);
                        text_num5.setText("实物(个)：" + upcount);
                        text_num6.setText("现金券(个)：" + uscount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: {
                    // The reply can arrive after the fragment has left its activity. The inflater,
                    // adapter and toast below all need getActivity, so the message is dropped
                    // then.
                    if (getActivity() == null) {
                        break;
                    }
                    String jsonData = (String) msg.obj;
                    try {
                        // Any JSONException from here on shows a notice, and the list keeps what it
                        // showed before.
                        JSONObject jsobj = new JSONObject(jsonData);
                        JSONArray jsarr = jsobj.getJSONArray("data");
                        groupData = new String[jsarr.length()];
                        for (int i = 0; i < jsarr.length(); i++) {
                            List<Object> list = new ArrayList<>();
                            JSONObject obj = jsarr.getJSONObject(i);
                            // Each group is stored as the full JSON text of its array element, for
                            // the adapter to read.
                            groupData[i] = obj.toString();
                            // A JSON null redBagList comes back from getString as the text null,
                            // which the second check catches; a missing key throws and aborts the
                            // whole load.
                            if (obj.getString("redBagList") != null && !"null".equals(obj.getString("redBagList"))) {
                                JSONArray redjsarr = obj.getJSONArray("redBagList");
                                for (int j = 0; j < redjsarr.length(); j++) {
                                    list.add(redjsarr.getJSONObject(j));
                                }
                            }
                            // Every group gets a trailing plain string after its JSON children, so
                            // a group without a redBagList still has one child.
                            list.add("点击查看更多");
                            // Groups are keyed by typeName; a repeated typeName replaces the
                            // earlier list in childList, while groupData keeps both entries.
                            childList.put(obj.getString("typeName"), list);
                        }
                        // A new header view and a new adapter are built on each reply, so repeated
                        // loads replace the list rather than append to it.
                        explistview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.item_head, explistview, false));
                        adapter = new PinnedHeaderExpandableAdapter(childList, groupData, getActivity(), explistview);
                        explistview.setAdapter(adapter);
                        // 展开所有group
                        for (int i = 0; i < groupData.length; i++) {
                            explistview.expandGroup(i);
                            adapter.setGroupClickStatus(i, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getActivity(), "数据加载失败");
                    }
                    break;
                }
                case -1: {
                    // Of the handler's branches, only this one dismisses dia.
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String errorMsg = (String) msg.obj;
                    // msg.obj is expected to be the error text as a String and is shown as a
                    // toast.
                    CommonUtils.showToast(getActivity(), errorMsg);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void getGuideNum(int SalamanId, String start, String end) {
        // Sends salemanId, startDate and endDate as a JSON body; the reply is routed to handler
        // with what 2, the counter branch. If building the body fails, the exception is printed
        // and nothing is sent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("salemanId", SalamanId);
            obj.put("startDate", start);
            obj.put("endDate", end);
            netutils.getInstance().postToDialog(HttpUrlConstant.SLAEJYZNNUM, obj, handler, 2, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as getGuideNum but posted to a different endpoint, with what 3 so that the reply
     * rebuilds the grouped list.
     */
    public void getGuideRedBag(final int salanid, final String start, final String end) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("salemanId", salanid);
            obj.put("startDate", start);
            obj.put("endDate", end);
            netutils.getInstance().postToDialog(HttpUrlConstant.SALEJYZNRED, obj, handler, 3, dia, getContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDialog2() {
        // Builds a centered dialog with a spinning indicator, stretches it to the display width
        // and shows it, replacing the dia field.
        View v = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView def = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        def.setIndicator(new BallSpinFadeLoaderIndicator());
        def.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(v);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still showing so that it does not outlive the fragment.
        if (dia != null) {
            dia.dismiss();
        }
    }

}
