/*
 * Shows an agent's income summary with a paged, pull-to-refresh list of income records. Totals
 * come from one posted request whose reply reaches handler as message 1; they are formatted, shown
 * and saved to the "gainssystem" preferences. ShouYiListMgr pages the list, writing into the same
 * listitems the adapter reads. The chosen date range (start_date, end_date), pageIndex, pageSize
 * and regionId are fields shared by the totals request, the list paging and the click handlers, so
 * each reload reads whatever those fields hold at that moment.
 */
package com.example.agent.agentPage.income;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.gainssystem.GainssystemAdapter;
import com.example.agent.homepage.gainssystem.GainssystemDetailActivity;
import com.example.agent.homepage.gainssystem.NewMerchantActivity;
import com.example.agent.homepage.gainssystem.ShouYiListMgr;
import com.example.fubaagent.MyBaseFragment;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.ShadowDrawable;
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

public class IncomeFragment extends MyBaseFragment implements View.OnClickListener {

    private View view;
    private SharedPreferences sp;
    private int regionId;
    private ShouYiListMgr shouYiListMgr;
    private GainssystemAdapter adapter;
    /**
     * The same instance is handed to both the adapter and ShouYiListMgr in setAdapter, so clearing
     * it here empties what the list shows.
     */
    private List<Map<String,Object>> listitems;//定义一个可变长度的数组
    /**
     * 1-based page number for list paging; pull-down and reset() put it back to 1, pull-up raises
     * it.
     */
    private int pageIndex;
    private int pageSize;
    private PercentLinearLayout income_layout;
    private TextView income_time;
    private TextView text_profit;
    private TextView income_vip;
    private TextView text_profit_money;
    private TextView text_agent_money;
    private TextView text_vip_money;
    private TextView text_agent;
    private TextView income_shop;
    private TextView text_shop_money;
    private TextView income_all;
    private Button income_new;
    private TextView income_money_all;
    private PullToRefreshListView income_list;
    private ImageView img_edit;
    /**
     * end and start hold only the default range offered to the date picker; the range actually
     * used in requests is start_date and end_date.
     */
    private String end;
    private String start;
    /**
     * Null until a range is picked or the total button clears it to an empty string; passed as-is
     * to every list request.
     */
    private String start_date;
    private String end_date;
    /**
     * Holds only the most recently created loading dialog, which the handler and onDestroy
     * dismiss.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here: views must exist before initData and setData use them, and initData
        // sets pageIndex and pageSize before setAdapter sends the first list request.
        view=inflater.inflate(R.layout.fragment_income, container, false);
        initView();//初始化控件
        initData();
        //适配器
        setData();
        //监听
        setListener();
        return view;
    }
    /**
     * All these views route to onClick, which tells them apart by id.
     */
    private void setListener() {
        income_time.setOnClickListener(this);
        income_new.setOnClickListener(this);
        income_all.setOnClickListener(this);
        income_shop.setOnClickListener(this);

        income_vip.setOnClickListener(this);
        text_agent.setOnClickListener(this);
        text_shop_money.setOnClickListener(this);
        text_vip_money.setOnClickListener(this);
        text_agent_money.setOnClickListener(this);
        text_profit_money.setOnClickListener(this);
        text_profit.setOnClickListener(this);
        img_edit.setOnClickListener(this);
    }

    private void setData() {
        // Runs even when initData found no network, so the first list request is always sent.
        setAdapter(start_date, end_date);
        income_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first makes the list empty at once instead of showing
                // stale rows until the reply arrives.
                listitems.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                shouYiListMgr.getWaitdoListData(regionId, 0, pageIndex, pageSize, start_date, end_date, null);
                //设置刷新完成后的回调

                income_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops after a fixed 500 ms, whether or not the request has
                        // finished.
                        income_list.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Another page is requested only while shouYiListMgr.sum divided by 10 is above
                // zero; otherwise the end-of-data toast shows and pageIndex is left unchanged.
                if (shouYiListMgr.sum / 10 > 0) {
                    pageIndex += 1;
                    shouYiListMgr.getWaitdoListData(regionId, 0, pageIndex, pageSize, start_date, end_date, null);
                } else {
                    Toast.makeText(getContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();

                }
                //设置刷新完成后的回调
                income_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        income_list.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    private void initData() {
        pageIndex = 1;
        pageSize = 10;
        // The "address" preferences supply the region; 0 is used when no regionId has been saved.
        sp = getActivity().getSharedPreferences("address", Activity.MODE_PRIVATE);
        regionId = sp.getInt("regionId", 0);
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            setDialog();
            // Empty start and end dates ask for totals over no date range.
            getWaitdoListData(regionId, 0, "", "", pageIndex, pageSize, null);

        } else {

            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");

        }
    }

    private void initView() {

        income_layout = (PercentLinearLayout) view.findViewById(R.id.income_layout);
        income_time = (TextView) view.findViewById(R.id.income_time);
        text_profit = (TextView) view.findViewById(R.id.text_profit);
        income_vip = (TextView) view.findViewById(R.id.income_vip);
        text_profit_money = (TextView) view.findViewById(R.id.text_profit_money);
        text_agent_money = (TextView) view.findViewById(R.id.text_agent_money);
        text_vip_money = (TextView) view.findViewById(R.id.text_vip_money);
        text_agent = (TextView) view.findViewById(R.id.text_agent);
        income_shop = (TextView) view.findViewById(R.id.income_shop);
        text_shop_money = (TextView) view.findViewById(R.id.text_shop_money);
        income_all = (TextView) view.findViewById(R.id.income_all);
        income_new = (Button) view.findViewById(R.id.income_new);
        income_money_all = (TextView) view.findViewById(R.id.income_money_all);
        income_list = (PullToRefreshListView) view.findViewById(R.id.income_list);
        img_edit = (ImageView) view.findViewById(R.id.img_edit);
        // The shadow is white-filled, with 8 dp corners, 6 dp spread and 4 dp vertical offset,
        // each converted with dpToPx.
        ShadowDrawable.setShadowDrawable(income_layout, Color.parseColor("#ffffff"), dpToPx(8), Color.parseColor("#992979FF"), dpToPx(6),
                0, dpToPx(4));
        // true,false picks the top (pull-down) loading layout; the later false,true call picks the
        // bottom (pull-up) one.
        ILoadingLayout start1 = income_list
                .getLoadingLayoutProxy(true, false);
        start1.setPullLabel("正在下拉刷新...");
        start1.setRefreshingLabel("正在玩命加载中...");
        start1.setReleaseLabel("放开以刷新");
        ILoadingLayout end = income_list.getLoadingLayoutProxy(false,
                true);
        end.setPullLabel("正在上拉刷新...");
        end.setRefreshingLabel("正在玩命加载中...");
        end.setReleaseLabel("放开以刷新");

        income_list.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
    }
    /**
     * Uses the system display density, rounding to nearest: 8 dp at density 3.0 gives 8 * 3.0 +
     * 0.5 = 24.5, cast to 24 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
    private void setAdapter(String startDate,String endDate) {
        // A new list, adapter and manager are built on each call, so anything holding the old list
        // stops affecting the screen.
        listitems = new ArrayList<>();//定义一个可变长度的数组
        //获得手机的宽度和高度
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels is passed to the adapter for its row layout.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        adapter = new GainssystemAdapter(listitems, getActivity(),width,height);
        shouYiListMgr = new ShouYiListMgr(getActivity(), adapter, listitems);
        shouYiListMgr.getWaitdoListData(regionId, 0, pageIndex, pageSize, startDate, endDate, null);
        income_list.setAdapter(adapter);
    }

    /**
     * Builds the totals request body; moneyType is always 0 from this fragment's calls and
     * pullRefreshGrid is unused.
     */
    private void getWaitdoListData(int regionId,int moneyType,String startDate,String endDate, int pageIndex, int pageSize,PullToRefreshGridView pullRefreshGrid){
        JSONObject js = new JSONObject();
        try {
            js.put("agRegionId", regionId);
            js.put("moneyType", moneyType);
            js.put("startDate", startDate);

            // A null or empty end date is sent as an empty string; otherwise the value
            // DateUtil.gettomerrow returns for it is sent.
            if(endDate!=null&&!endDate.equals("")){
                js.put("endDate", DateUtil.gettomerrow(endDate));
            }
            else{
                js.put("endDate","");
            }

            js.put("pageIndex", pageIndex);
            js.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is delivered to handler with what = 1; what = -1 marks a failed request.
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTPROFIT_DATA, js, handler, 1, dialog, getActivity());

    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Network failure: close the loading dialog and show the busy message.
                case -1:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试...");
                    break;
                case 1:
                    String result = (String)msg.obj;
                    try {
                        JSONObject json= new JSONObject(result);
                        // All five amounts are read from data.pdMerProfit and the new-merchant
                        // count from data.count.count; any missing key throws JSONException and
                        // falls into the catch below.
                        JSONObject data = json.getJSONObject("data");
                        Double agentprofit=data.getJSONObject("pdMerProfit").getDouble("maxAgentProfit");
                        Double profit=data.getJSONObject("pdMerProfit").getDouble("buyProfit");
                        Double agent=data.getJSONObject("pdMerProfit").getDouble("upAgentProfit");
                        Double countmoney=data.getJSONObject("pdMerProfit").getDouble("allProfit");
                        Double vip=data.getJSONObject("pdMerProfit").getDouble("memberProfit");
                        Double shop=data.getJSONObject("pdMerProfit").getDouble("productProfit");
                        int count=data.getJSONObject("count").getInt("count");
                        DecimalFormat df=new DecimalFormat("0.00");
                        // FLOOR truncates toward negative infinity: 12.349 becomes "12.34" and
                        // -1.005 becomes "-1.01".
                        df.setRoundingMode(RoundingMode.FLOOR);
                        df.format(agentprofit);
                        String   text_profit=df.format(profit);
                        String   text_agent=df.format(agent);
                        String   countshouxu=df.format(countmoney);
                        String   text_vip=df.format(vip);
                        String   text_shop=df.format(shop);

                        //刷新view
                        text_profit_money.setText(""+text_profit);
                        text_vip_money.setText(""+text_vip);
                        text_agent_money.setText(""+text_agent);
                        text_shop_money.setText(""+text_shop);
                        income_money_all.setText(""+countshouxu);
                        income_new.setText("新增商家"+count);

                        //持久化收益操作
                        SharedPreferences sp = getActivity().getSharedPreferences("gainssystem", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Key mapping read back elsewhere: v1 shop, v2 buy profit, v3 upper-agent
                        // profit, v4 total, v5 member profit, plus count.
                        editor.putString("v1", text_shop);
                        editor.putString("v2", text_profit);
                        editor.putString("v3", text_agent);
                        editor.putString("v4", countshouxu);
                        editor.putString("v5", text_vip);
                        editor.putInt("count", count);
                        // commit writes synchronously on the main thread before the dialog closes.
                        editor.commit();

                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is reported with the same message as a network
                        // failure.
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试...");
                    }


                    break;

                default:
                    break;
            }
        }
    };
    private void setDialog(){
        // Each call inflates and shows a new dialog with a fresh spinner view.
        View loadView =this.getLayoutInflater().inflate(R.layout.av_loading, null);

        dialog=new Dialog(getActivity(),R.style.Theme_Light_Dia);
        av=(AVLoadingIndicatorView) loadView.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(loadView);
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Stretches the dialog window to the full display width; the height keeps the window's
        // default.
        p.width = (int) (d.getWidth());
        dialog.getWindow().setAttributes(p);

        dialog.show();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.income_time:
            case R.id.img_edit:
                // The picker opens preset to today and the date DateUtil.getSevendate gives for
                // today.
                end = DateUtil.getCurrentDate();
                start = DateUtil.getSevendate(end);
                intent = new Intent(getActivity(), DateDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("start_date", start);
                bundle.putString("end_date", end);
                intent.putExtras(bundle);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
                DateDetailActivity.datedetail = 10;
                break;
            // Goes back to the all-time view: totals are requested with empty dates, then the
            // stored range is cleared before reset() reloads the list, so both use no range.
            case R.id.income_all:
                income_time.setText("---代理商总收益--选择时间->");
                pageIndex = 1;
                pageSize = 10;
                sp = getActivity().getSharedPreferences("address", Activity.MODE_PRIVATE);
                regionId = sp.getInt("regionId", 0);
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    setDialog();
                    getWaitdoListData(regionId, 0, "", "", pageIndex, pageSize, null);
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                start_date="";
                end_date="";
                reset();
                break;
            case R.id.income_new:
                intent = new Intent(getActivity(), NewMerchantActivity.class);
                Bundle bundles = new Bundle();
                // Passes the current range, which may be null or empty, with tag 1.
                bundles.putString("start_date", start_date);
                bundles.putString("end_date", end_date);
                bundles.putInt("tag",1);
                intent.putExtras(bundles);
                startActivity(intent);
                break;
            case R.id.income_shop://店铺收益
            case R.id.text_shop_money:
                intent = new Intent(getActivity(), GainssystemDetailActivity.class);
                // k picks the detail category: 1 buy profit, 2 member, 3 agent, 4 shop.
                intent.putExtra("k", 4);
                startActivity(intent);
                break;

            case R.id.income_vip:
            case R.id.text_vip_money:
                intent = new Intent(getActivity(), GainssystemDetailActivity.class);
                intent.putExtra("k", 2);
                startActivity(intent);
                break;
            case R.id.text_agent://代理商收益内容
            case R.id.text_agent_money://代理商收益金额
                intent = new Intent(getActivity(), GainssystemDetailActivity.class);
                intent.putExtra("k", 3);
                startActivity(intent);
                break;
            case R.id.text_profit:
            case R.id.text_profit_money:
                intent = new Intent(getActivity(), GainssystemDetailActivity.class);
                intent.putExtra("k", 1);
                startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps the loading dialog from staying on screen after the fragment is destroyed.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Reloads the list from page 1 with the current range and regionId; unlike pull-down it does
     * not notify the adapter after clearing.
     */
    private void reset(){
        listitems.clear();
        pageIndex = 1;
        shouYiListMgr.getWaitdoListData(regionId, 0, pageIndex, pageSize, start_date, end_date, null);
        //设置刷新完成后的回调
        income_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                income_list.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The chosen range is read from the "login" preferences, not from the returned Intent,
            // so the picker must have saved it there before returning RESULT_OK.
            SharedPreferences sp = getActivity().getSharedPreferences("login", Activity.MODE_PRIVATE);
            start_date = sp.getString("start_date", "");
            end_date = sp.getString("end_date", "");
            long num = DateUtil.getDaySub(start_date, end_date);
            // Shows the range and the day count from DateUtil.getDaySub, for example "start至end
            // 共7天".
            income_time.setText(start_date + "至" + end_date + "  共" + num + "天");
            //退回收益信息
            setDialog();
            // The totals request uses pageIndex as it stands, possibly above 1 after paging;
            // reset() sets it back to 1 only afterwards, for the list.
            getWaitdoListData(regionId, 0, start_date, end_date, pageIndex, pageSize, null);

            //分页操作
            reset();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again; regionId is reread first because both requests
        // below read that field.
        if (!hidden) {
            sp = getActivity().getSharedPreferences("address", Activity.MODE_PRIVATE);
            regionId = sp.getInt("regionId", 0);
            //退回收益信息
            setDialog();
            getWaitdoListData(regionId, 0, start_date, end_date, pageIndex, pageSize, null);

            //分页操作
            reset();
        }
    }

}
