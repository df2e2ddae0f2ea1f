/*
 * Shows a region's earnings screen. The top half holds five profit totals and a new-merchant
 * count, and the bottom half is a paged pull-to-refresh list. onCreate finds the views, wires the
 * clicks and reads the region id and city/area from the "address" preferences. It then posts the
 * summary request through netutils and builds the list adapter with a ShouYiListMgr that loads
 * pages into the shared listitems. Summary replies reach handler as message 1, which fills the
 * text views and caches the formatted values in the "gainssystem" preferences. Choosing a date
 * range (onActivityResult) or tapping the "全部" title both reset PageIndex to 1 and reload the
 * summary and the list.
 */
package com.example.agent.homepage.gainssystem;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益系统
 */

public class GainssystemActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh list whose adapter and backing list are built in setAdapter.
     */
    private PullToRefreshListView lv;
    private GainssystemAdapter adapter;
    /**
     * Rows shown by the adapter; the same list object is handed to ShouYiListMgr, so clearing it
     * here empties what the adapter shows.
     */
    private List<Map<String, Object>> listitems;
    private TextView tv_one, tv_two, tv_three, tv_four, tv_all, tv_datedetail, tv_date, tv_num;
    private LinearLayout l1, l2, l3, l4;
    /**
     * Region id from the "address" preferences key "regionId" (0 when absent), sent as agRegionId.
     */
    private int AgentsId;
    private String date;
    private Intent intent;
    /**
     * Static flag read in onActivityResult; a returned date range is applied only when it equals
     * 1.
     */
    public static int skip;
    private SharedPreferences sprefences;
    private int page;
    /**
     * Loading dialog, replaced by every setDialog call and dismissed by handler on success and in
     * onDestroy.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    private View view;
    private TextView text1, text2, tv_address;

    //获取开始时间，结束时间
    private String end;
    private String start;
    /**
     * Created in setAdapter; its sum field decides whether pull-up loads another page.
     */
    private ShouYiListMgr shouYiListMgr;
    /**
     * New-merchant count from the latest summary reply.
     */
    private int count;
    private int upAgentId;
    private String start_date;
    private String end_date;

    //当前显示多少页
    private int PageIndex = 1;

    //每页显示多少条数据
    private int pagesize = 10;

    //查询的结束日期
    private String currenttime = "";

    /**
     * Start of the current range, paired with currenttime; both empty means all time, and both go
     * to ShouYiListMgr and NewMerchantActivity.
     */
    private String oldtime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gainssystem_main);
        findid();
        titleView();
        method();
        // Region id and the city/area label come from the "address" preferences, defaulting to 0
        // and empty strings.
        sprefences = getSharedPreferences("address", MODE_PRIVATE);
        AgentsId = sprefences.getInt("regionId", 0);
        String city = sprefences.getString("city", "");
        String area = sprefences.getString("area", "");
        page = 1;
        tv_address.setText(city + " " + area);
        // Empties the stored range in "login" so onActivityResult does not pick up a range left
        // from an earlier visit.
        SharedPreferences preferences1 = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = preferences1.edit();
        ed.putString("start_date", "");
        ed.putString("end_date", "");
        // commit writes synchronously, so the cleared range is stored before the date screen can
        // be opened.
        ed.commit();
        // Without a network only a toast is shown, but the list is still set up below.
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
            setDialog();
            getWaitdoListData(AgentsId, 0, "", "", PageIndex, pagesize, null);
        } else {
            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
        }
        // Builds listitems, adapter and shouYiListMgr, which the refresh listener below uses;
        // oldtime and currenttime are still empty here, so the first page covers all time.
        setAdapter(oldtime, currenttime);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the rows and restarts at page 1 with the current range, so the
                // reply replaces rows instead of appending.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                shouYiListMgr.getWaitdoListData(AgentsId, 0, PageIndex, pagesize, oldtime, currenttime, null);
                // Hides the refresh header after a fixed 500 ms, whether or not the request has
                // answered.
                lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Integer division by 10: a sum of 25 gives 2 and loads the next page, while a sum
                // of 7 gives 0 and shows the all-loaded toast.
                int all_page = shouYiListMgr.sum / 10;
                if (all_page > 0) {
                    PageIndex++;
                    shouYiListMgr.getWaitdoListData(AgentsId, 0, PageIndex, pagesize, oldtime, currenttime, null);
                } else {
                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }

                lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);

            }

        });

    }

    /**
     * The time arguments are passed straight to the first page request.
     */
    private void setAdapter(String timeone, String timetwo) {
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels, which the adapter uses to size every row.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        adapter = new GainssystemAdapter(listitems, GainssystemActivity.this, width, height);

        shouYiListMgr = new ShouYiListMgr(this, adapter, listitems);
        // Requests the first page into listitems; the adapter is attached right after.
        shouYiListMgr.getWaitdoListData(AgentsId, 0, PageIndex, pagesize, timeone, timetwo, null);
        lv.setAdapter(adapter);


    }

    private void findid() {
        lv = (PullToRefreshListView) findViewById(R.id.listView1);
        l1 = (LinearLayout) findViewById(R.id.l1);
        l2 = (LinearLayout) findViewById(R.id.l2);
        l3 = (LinearLayout) findViewById(R.id.l3);
        l4 = (LinearLayout) findViewById(R.id.l4);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_datedetail = (TextView) findViewById(R.id.tv_datedetail);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_num = (TextView) findViewById(R.id.tv_num);
        // Labels for the pull-down header only (start true, end false).
        ILoadingLayout startLabels = lv.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        // Setup the loading layout for the end of the list
        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");

        // Shown in place of the list while the adapter has no rows.
        lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));

    }

    /**
     * Routes taps on the four tabs, the date text and the count text to onClick.
     */
    private void method() {
        l1.setOnClickListener(this);
        l2.setOnClickListener(this);
        l3.setOnClickListener(this);
        l4.setOnClickListener(this);
        tv_datedetail.setOnClickListener(this);
        tv_num.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.l1:
                // Each tab paints itself yellow and the others blue, then opens
                // GainssystemDetailActivity with extra "k" set to 1–4 for that tab.
                l1.setBackgroundColor(Color.parseColor("#fbd301"));
                l2.setBackgroundColor(Color.parseColor("#66b0e7"));
                l3.setBackgroundColor(Color.parseColor("#66b0e7"));
                l4.setBackgroundColor(Color.parseColor("#66b0e7"));
                intent = new Intent(GainssystemActivity.this,
                        GainssystemDetailActivity.class);
                intent.putExtra("k", 1);
                startActivity(intent);
                break;
            case R.id.l2:
                l1.setBackgroundColor(Color.parseColor("#66b0e7"));
                l2.setBackgroundColor(Color.parseColor("#fbd301"));
                l3.setBackgroundColor(Color.parseColor("#66b0e7"));
                l4.setBackgroundColor(Color.parseColor("#66b0e7"));
                intent = new Intent(GainssystemActivity.this,
                        GainssystemDetailActivity.class);
                intent.putExtra("k", 2);
                startActivity(intent);
                break;
            case R.id.l3:
                l1.setBackgroundColor(Color.parseColor("#66b0e7"));
                l2.setBackgroundColor(Color.parseColor("#66b0e7"));
                l3.setBackgroundColor(Color.parseColor("#fbd301"));
                l4.setBackgroundColor(Color.parseColor("#66b0e7"));
                intent = new Intent(GainssystemActivity.this,
                        GainssystemDetailActivity.class);
                intent.putExtra("k", 3);
                startActivity(intent);

                break;
            case R.id.l4:
                l1.setBackgroundColor(Color.parseColor("#66b0e7"));
                l2.setBackgroundColor(Color.parseColor("#66b0e7"));
                l3.setBackgroundColor(Color.parseColor("#66b0e7"));
                l4.setBackgroundColor(Color.parseColor("#fbd301"));
                intent = new Intent(GainssystemActivity.this,
                        GainssystemDetailActivity.class);
                intent.putExtra("k", 4);
                startActivity(intent);
                break;
            case R.id.layout_time:
            case R.id.tv_datedetail:
                // Default range handed to the date screen: end is today and start comes from
                // DateUtil.getSevendate(end). The result comes back in onActivityResult under
                // request code 1.
                end = DateUtil.getCurrentDate();
                start = DateUtil.getSevendate(end);
                intent = new Intent(GainssystemActivity.this, DateDetailActivity.class);
                Bundle bundles = new Bundle();
                bundles.putString("start_date", start);
                bundles.putString("end_date", end);
                intent.putExtras(bundles);
                startActivityForResult(intent, 1);
                // Set after startActivityForResult; the new activity is created only after this
                // handler returns, so it sees the value.
                DateDetailActivity.datedetail = 1;
                break;
            case R.id.layout_num:
            case R.id.tv_num:
                intent = new Intent(GainssystemActivity.this, NewMerchantActivity.class);
                Bundle bundle = new Bundle();
                // Passes the current range (empty strings mean all time) and tag 1.
                bundle.putString("start_date", oldtime);
                bundle.putString("end_date", currenttime);
                bundle.putInt("tag", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Resets to all time. It clears the range and labels, re-requests the summary without
            // dates, shows the cached values and reloads list page 1.
            case R.id.title_name2:
                tv_date.setText("");
                tv_datedetail.setText("全部时间");
                currenttime = "";
                oldtime = "";
                setDialog();
                // The reply reaches handler asynchronously, so the preference values read below
                // are those stored by the previous reply until this one arrives.
                getWaitdoListData(AgentsId, 0, "", "", PageIndex, pagesize, null);
                SharedPreferences sharedPreferences = getSharedPreferences("gainssystem", MODE_PRIVATE);
                String v1 = sharedPreferences.getString("v1", "");
                String  v2 = sharedPreferences.getString("v2", "");
                String  v3 = sharedPreferences.getString("v3", "");
                String  v4 = sharedPreferences.getString("v4", "");
                String  v5 = sharedPreferences.getString("v5", "");
                int  count = sharedPreferences.getInt("count", 0);
                // Keys are crossed to match handler's writes: "v2" holds buyProfit, "v5"
                // memberProfit, "v3" upAgentProfit, "v1" productProfit and "v4" allProfit.
                tv_one.setText(""+v2);
                tv_two.setText(""+v5);
                tv_three.setText(""+v3);
                tv_four.setText(""+v1);
                tv_all.setText(""+v4);
                tv_num.setText("新增商家"+count);

                // Rows are cleared before page 1 is requested, so the new range replaces the old
                // rows.
                listitems.clear();
                PageIndex = 1;
                shouYiListMgr.getWaitdoListData(AgentsId, 0, PageIndex, pagesize, "", "", null);
                break;
            default:
                break;
        }

    }

    /**
     * 获取收益汇总数据
     *
     * @param UpAgentId         区域id
     * @param BusId             收益类型
     * @param start_date_string 查询开始日期
     * @param end_date_string   查询结束日期
     * @param curPage           当前页码 用于查询下一页
     * @param pagesize          每页条数
     */
    private void getWaitdoListData(int UpAgentId, int BusId, String start_date_string, String end_date_string, int curPage, int pagesize, PullToRefreshGridView lv) {
        // Builds the request body; a JSONException from put is only printed, and the request is
        // still sent.
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("agRegionId", UpAgentId);
            jsonObject2.put("moneyType", BusId);
            jsonObject2.put("startDate", start_date_string);
            // A non-empty end date is passed through DateUtil.gettomerrow, while null or empty
            // sends "" for endDate; startDate is sent as given.
            if (end_date_string != null && !end_date_string.equals("")) {
                jsonObject2.put("endDate", DateUtil.gettomerrow(end_date_string));
            } else {
                jsonObject2.put("endDate", "");
            }
            jsonObject2.put("pageIndex", curPage);
            jsonObject2.put("pageSize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts to AGENTPROFIT_DATA with handler and what 1, passing the current dialog; the reply
        // is handled in handler.
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTPROFIT_DATA, jsonObject2, handler, 1, dialog, this.getApplicationContext());
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and
     * handleMessage runs there and may update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is the response body, which must hold data.pdMerProfit with the profit
                // doubles and data.count.count. A missing key throws JSONException and shows the
                // toast below.
                case 1:
                    String result = (String) msg
                            .obj;
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonObject = json.getJSONObject("data");
                        System.out.println("收益系统"+json.toString());
                        Double maxAgentProfit = jsonObject.getJSONObject("pdMerProfit").getDouble("maxAgentProfit");
                        Double buyProfit = jsonObject.getJSONObject("pdMerProfit").getDouble("buyProfit");
                        Double upAgentProfit = jsonObject.getJSONObject("pdMerProfit").getDouble("upAgentProfit");
                        Double allProfit = jsonObject.getJSONObject("pdMerProfit").getDouble("allProfit");
                        Double memberProfit = jsonObject.getJSONObject("pdMerProfit").getDouble("memberProfit");
                        Double productProfit = jsonObject.getJSONObject("pdMerProfit").getDouble("productProfit");
                        count = jsonObject.getJSONObject("count").getInt("count");
                        DecimalFormat mdj = new DecimalFormat("0.00");
                        // FLOOR rounds toward negative infinity at two decimals: 12.349 becomes
                        // "12.34" and -1.001 becomes "-1.01".
                        mdj.setRoundingMode(RoundingMode.FLOOR);// 设置向下取整模式
                        String zb = mdj.format(maxAgentProfit);
                        String v1 = mdj.format(buyProfit);
                        String v2 = mdj.format(upAgentProfit);
                        String v3 = mdj.format(allProfit);
                        String v4 = mdj.format(memberProfit);
                        String v5 = mdj.format(productProfit);
                        // tv_one shows buyProfit, tv_two memberProfit, tv_three upAgentProfit,
                        // tv_four productProfit and tv_all allProfit.
                        tv_one.setText("" + v1);
                        tv_two.setText("" + v4);
                        tv_three.setText("" + v2);
                        tv_four.setText("" + v5);
                        tv_all.setText("" + v3);
                        tv_num.setText("新增商家" + count);
                        SharedPreferences sharedPreferences = getSharedPreferences("gainssystem", MODE_PRIVATE);
                        SharedPreferences.Editor ed1 = sharedPreferences.edit();
                        // Stored under crossed keys that the readers in onClick and
                        // onActivityResult undo; for example buyProfit (v1) is stored as "v2" and
                        // read back into tv_one.
                        ed1.putString("v1", v5);
                        ed1.putString("v2", v1);
                        ed1.putString("v3", v2);
                        ed1.putString("v4", v3);
                        ed1.putString("v5", v4);
                        ed1.putInt("count", count);
                        // commit writes synchronously, so later reads of "gainssystem" see these
                        // values.
                        ed1.commit();
                        // Reached only after every field parsed and every view was updated.
                        dialog.dismiss();
                    } catch (JSONException e) {
                        CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
                    }
                    break;
                // what -1 is netutils' failure message; only a toast is shown.
                case -1:
                    CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for request code 1 (the date screen) and only when skip is 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (skip == 1) {
                        // The chosen range is read from the "login" preferences, not from the
                        // result Intent.
                        SharedPreferences preferences1 = getSharedPreferences("login", Context.MODE_PRIVATE);
                        start_date = preferences1.getString("start_date", "");
                        end_date = preferences1.getString("end_date", "");
                        oldtime = start_date;
                        currenttime = end_date;
                        tv_date.setText("" + start_date + "至" + end_date);
                        // The value from DateUtil.getDaySub is shown as the "共N天" label.
                        long daySub = DateUtil.getDaySub(start_date, end_date);
                        tv_datedetail.setText("共" + daySub + "天");
                        setDialog();
                        // Same sequence as the all-time reset: summary request, cached values
                        // shown, then the list is cleared and page 1 reloaded with the new range.
                        getWaitdoListData(AgentsId, 0, start_date, end_date, PageIndex, pagesize, null);
                        SharedPreferences sharedPreferences = getSharedPreferences("gainssystem", MODE_PRIVATE);
                        String v1 = sharedPreferences.getString("v1", "");
                        String  v2 = sharedPreferences.getString("v2", "");
                        String  v3 = sharedPreferences.getString("v3", "");
                        String  v4 = sharedPreferences.getString("v4", "");
                        String  v5 = sharedPreferences.getString("v5", "");
                         int count = sharedPreferences.getInt("count", 0);
                        tv_one.setText(""+v2);
                        tv_two.setText(""+v5);
                        tv_three.setText(""+v3);
                        tv_four.setText(""+v1);
                        tv_all.setText(""+v4);
                        tv_num.setText("新增商家"+count);
                        listitems.clear();
                        PageIndex = 1;
                        shouYiListMgr.getWaitdoListData(AgentsId, 0, PageIndex, pagesize, oldtime, currenttime, null);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds a new centered loading dialog on each call; the field then points to the newest one,
     * and that is the one handler and onDestroy dismiss.
     */
    private void setDialog() {
        LayoutInflater inflate = getLayoutInflater();
        view = inflate.inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Stretches the dialog window to the full display width.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    /**
     * Sets the title bar texts; text2 "全部" is title_name2, which onClick treats as the all-time
     * reset.
     */
    private void titleView() {
        View view_title = findViewById(R.id.title_layout);
        text1 = (TextView) view_title
                .findViewById(R.id.title_name);
        text2 = (TextView) view_title
                .findViewById(R.id.title_name2);

        text1.setText("收益系统");
        text2.setText("全部");

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, so its window is not
        // left attached.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
