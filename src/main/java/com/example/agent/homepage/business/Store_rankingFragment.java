/*
 * Lists store rankings for the agent region saved in shared preferences, filtered by a date range
 * and a ranking criterion. onCreateView binds views, fills default dates and builds the criterion
 * popup. It then creates the list, adapter, loading dialog and StoreRankingMgr, which fetches page
 * 1. Pulling down reloads page 1, and pulling up requests the next page of 10 when the last page
 * was full. A new date, a new criterion or an activity result all go through
 * refreshPullRefreshAdapter, which rereads the date text views and restarts from page 1 with a new
 * dialog and manager.
 */
package com.example.agent.homepage.business;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Store_rankingFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    PullToRefreshListView gvw;
    View v;
    /**
     * Loading dialog handed to the current StoreRankingMgr; each setDialog2 call replaces it.
     */
    private Dialog dia;

    private TextView start_text;
    private TextView end_text;
    private TextView search;
    private TitlePopup titlePopup;

    /**
     * Single list instance shared by the adapter and every StoreRankingMgr created here; it is
     * cleared in place, never replaced, so the adapter keeps seeing it.
     */
    private List<Map<String, Object>> listitems;
    StoreAdapter adapter;

    /**
     * Page last requested; compared with listitems.size() to decide whether more pages exist.
     */
    private int pageIndex;
    /**
     * Handler on the main looper, so refresh work runs on the UI thread whatever thread calls
     * refreshPullRefreshAdapter.
     */
    private Handler mHandle;
    /**
     * Ranking criterion sent to the server; this class sets only payValue, transactionNum or
     * memberCount.
     */
    private String conditionType;
    private String startTime;
    private String endTime;
    private StoreRankingMgr storeRankingMgr;
    /**
     * Region id read from preferences, 0 when none is saved.
     */
    private int AgentsId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.store_ranking_fragment, container, false);
        mHandle = new Handler(getActivity().getMainLooper());
        SharedPreferences preferences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        AgentsId = preferences.getInt("regionId",0);
        pageIndex = 1;
        conditionType = "payValue";
        // Order matters: findUI binds the text views before initData writes to them, and initData
        // sets startTime and endTime before setadapter sends the first request.
        findUI();
        initData();
        inint();
        gvw.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        setadapter();
        gvw.setOnItemClickListener(this);
        setListener();
        return v;
    }

    private void setListener() {
        start_text.setOnClickListener(this);
        end_text.setOnClickListener(this);
        search.setOnClickListener(this);
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {


                // Clearing first and resetting pageIndex makes the reply rebuild the list from
                // rank 0.
                listitems.clear();
                adapter.notifyDataSetChanged();

                pageIndex = 1;
                storeRankingMgr.getStoreRankData(AgentsId, conditionType, pageIndex, 10, startTime, endTime);
                // The refresh indicator is closed after a fixed 500 ms whether or not the reply
                // has arrived.
                gvw.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A full last page means more may exist: with pageIndex 2 and 20 rows, 20 - 20 = 0
                // so page 3 is requested; with 17 rows the result is -3 and no request is sent.
                if(listitems.size() -pageIndex * 10 >=0){
                    // pageIndex advances before the reply arrives.
                    pageIndex++;
                    storeRankingMgr.getStoreRankData(AgentsId, conditionType, pageIndex, 10, startTime, endTime);

                }else {
                    // pageIndex exceeds 3 only after three full pages led to a fourth request; for
                    // example 30 rows with pageIndex 4 gives 30 - 40 < 0, so the toast about the
                    // 30-row limit replaces the all-loaded one.
                    if (pageIndex>3){
                        Toast.makeText(getActivity(), "只展示前30名，更多数据请至PC端查看", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
                    }

                }

                gvw.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }


    private void initData() {
        endTime = DateUtil.getCurrentDate();
        // startTime is computed from endTime by DateUtil.get30Date; both are shown in the
        // underlined text views, which refreshPullRefreshAdapter later reads back.
        startTime = DateUtil.get30Date(endTime);
        start_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        end_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        start_text.setText(startTime);
        end_text.setText(endTime);
    }

    void findUI(){
        gvw = (PullToRefreshListView) v.findViewById(R.id.gvw);
        start_text = (TextView) v.findViewById(R.id.start_time);
        end_text = (TextView) v.findViewById(R.id.end_time);
        search = (TextView) v.findViewById(R.id.search);
    }


    void setadapter(){
        // The list is created here, so setListener and onItemClick depend on setadapter having run
        // first.
        listitems = new ArrayList<>();

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        adapter = new StoreAdapter(getActivity(),listitems,width,height);
        // The dialog must exist before the manager is built, because the manager dismisses it when
        // the reply comes.
        setDialog2();
        storeRankingMgr = new StoreRankingMgr(getActivity(),adapter,listitems,dia,pageIndex);
        // The request is sent before the adapter is attached; this works because the reply is
        // delivered later through the Handler.
        storeRankingMgr.getStoreRankData(AgentsId,conditionType,1,10,startTime,endTime);
        gvw.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is not a data row here; row n maps to listitems index n - 1, so position 3
        // opens the store at index 2.
        if (position !=0){
            String id_data = listitems.get(position -1).get("storeId").toString();
            Bundle bundle = new Bundle();
            bundle.putString("MerchantId", id_data);
            bundle.putBoolean("tag", true);
            // MerchantdetailsActivity receives the store id as MerchantId plus fixed tag and flag
            // values.
            bundle.putInt("flag", 1);
            Intent intent = new Intent(getActivity(), MerchantdetailsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }



    /**
     * Builds a full-width loading dialog with a spinning indicator and shows it at once; each call
     * creates a new Dialog and stores it in dia.
     */
    private void setDialog2() {

        final View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);


        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        avi.setIndicator(indicator);
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        params.width = display.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }


    /**
     * Does nothing until onCreateView has created mHandle. The posted work takes the dates from
     * the text views, so the pickers and onActivityResult only need to update the text.
     */
    public void refreshPullRefreshAdapter() {

        if (mHandle != null) {
            mHandle.post(new Runnable() {

                @Override
                public void run() {

                    startTime = start_text.getText().toString();
                    endTime = end_text.getText().toString();
                    // Clearing the shared list and creating a fresh manager restarts ranks at 0
                    // for page 1.
                    listitems.clear();
                    setDialog2();
                    pageIndex = 1;
                    storeRankingMgr = new StoreRankingMgr(getActivity(),adapter,listitems,dia,pageIndex);
                    storeRankingMgr.getStoreRankData(AgentsId,conditionType,pageIndex,10,startTime,endTime);
                    // Notifying right after the clear empties the visible list while the new
                    // request is pending.
                    adapter.notifyDataSetChanged();
                    gvw.onRefreshComplete();
                }


            });
        }
    }

    /**
     * Builds the criterion popup, whose item order defines the positions below: 0 sets payValue, 1
     * transactionNum, 2 memberCount, each followed by a reload from page 1.
     */
    private void inint() {
        // 实例化标题栏弹窗
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(getActivity(), "流水"));
        titlePopup.addAction(new ActionItem(getActivity(), "笔数"));
        titlePopup.addAction(new ActionItem(getActivity(), "会员"));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch(position) {
                    case 0:
                        conditionType = "payValue";
                        refreshPullRefreshAdapter();
                        break;
                    case 1:
                        conditionType = "transactionNum";
                        refreshPullRefreshAdapter();
                        break;
                    case 2:
                        conditionType = "memberCount";
                        refreshPullRefreshAdapter();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the loading dialog here keeps it from outliving the fragment if no reply
        // arrives.
        if (dia!=null){
            dia.dismiss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; the returned dates are written into the
        // text views because refreshPullRefreshAdapter reads them from there.
        if (resultCode == Activity.RESULT_OK && requestCode== 1) {
            startTime = data.getStringExtra("start_date");
            endTime = data.getStringExtra("end_date");
            start_text.setText(startTime);
            end_text.setText(endTime);
            refreshPullRefreshAdapter();

        }
    }

    @Override
    public void onClick(View v) {
        if (v!=null){
            switch (v.getId()) {
                case R.id.start_time:
                    // The picker opens on today's date, not on the date currently shown.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // monthOfYear is zero-based, so it is increased by one; one-digit
                            // values get a leading zero, so month index 2 and day 5 become 03 and
                            // 05 in the year-month-day text.
                            String monthStr = String.valueOf((monthOfYear + 1));
                            String day = String.valueOf(dayOfMonth);
                            if (day.length() == 1) day = "0" + day;
                            if (monthStr.length() == 1) monthStr = "0" + monthStr;
                            start_text.setText(year + "-" + monthStr + "-" + day);
                            // Only the text view is updated; the refresh reads the new start date
                            // from it.
                            refreshPullRefreshAdapter();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                    break;
                case R.id.end_time:
                    Calendar calendar1 = Calendar.getInstance();
                    DatePickerDialog datePickerDialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            String monthStr = String.valueOf((monthOfYear + 1));
                            String day = String.valueOf(dayOfMonth);
                            if (day.length() == 1) day = "0" + day;
                            if (monthStr.length() == 1) monthStr = "0" + monthStr;
                            end_text.setText(year + "-" + monthStr + "-" + day);
                            refreshPullRefreshAdapter();
                        }
                    }, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog1.show();
                    break;
                case R.id.search:
                    // The search view opens the criterion popup anchored to it.
                    titlePopup.show(search);
            }

        }
    }
}
