/*
 * Shows a paged ranking of stores for the logged-in salesman in a pull-to-refresh list, filtered
 * by a date range and a ranking criterion. One list, listitems, is shared by StoreAdapter and
 * SalemanStoreRankingMgr. The manager is asked for pages of 10, and this fragment only clears that
 * list and resets pageIndex. Loads start in four places: the first load in setadapter, pull down,
 * the criterion popup, and a date range returned by DateDetailActivity. The range and criterion
 * held in fields go with every request, so a change takes effect on the next load.
 */
package com.example.salesman.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.business.StoreAdapter;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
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
import java.util.List;
import java.util.Map;

public class SalemanStore_rankingFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    View rootView;
    PullToRefreshListView gvw;
    /**
     * Read from the loginSaleman preferences under SalamanId, 0 when absent.
     */
    private int salemanId;
    /**
     * 1-based number of the last page requested; pull-up compares it with the list size to decide
     * whether another page exists.
     */
    private int pageIndex;
    /**
     * Ranking criterion sent with every request; starts as payValue and is switched by the popup.
     */
    private String conditionType;
    /**
     * startTime and endTime go with each request and are shown in the two underlined text views.
     */
    private String startTime;
    private String endTime;
    StoreAdapter adapter;
    /**
     * The same instance is handed to the adapter and the manager, so clearing it here empties what
     * the list shows.
     */
    private List<Map<String, Object>> listitems;
    private SalemanStoreRankingMgr storeRankingMgr;
    /**
     * Loading dialog; setDialog2 replaces it with a new, already shown dialog on each call.
     */
    private Dialog dia;
    private TitlePopup titlePopup;
    /**
     * Bound to the main looper so refreshPullRefreshAdapter can be called from any thread.
     */
    private Handler mHandle;
    private TextView start_text;
    private TextView end_text;
    private TextView search;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_ranking_fragment, container, false);
        mHandle = new Handler(getActivity().getMainLooper());
        salemanId = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0);
        pageIndex = 1;
        conditionType = "payValue";
        // Order matters: findUI must run before initData, which writes to the text views, and
        // initData must set startTime and endTime before setadapter sends the first request with
        // them.
        findUI();
        initData();
        inint();
        gvw.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        // setadapter creates listitems, adapter and storeRankingMgr, which the listeners installed
        // afterwards rely on.
        setadapter();
        gvw.setOnItemClickListener(this);
        setListener();
        return rootView;
    }

    private void setListener() {
        start_text.setOnClickListener(this);
        end_text.setOnClickListener(this);
        search.setOnClickListener(this);
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first empties the list at once; the manager then refills
                // the shared list from page 1.
                listitems.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                storeRankingMgr.getStoreRankData(salemanId, conditionType, pageIndex,10, startTime, endTime);
                // The refresh indicator closes after 500 ms whatever the request outcome, not when
                // data arrives.
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page is requested only when the list holds at least pageIndex*10 rows,
                // that is, when the last page came back full. With pageIndex 2 and 20 rows,
                // 20-20=0, so page 3 is requested. With 15 rows the result is -5, and a notice is
                // shown instead.
                if (listitems.size() - pageIndex*10 >= 0) {
                    pageIndex++;
                    storeRankingMgr.getStoreRankData(salemanId, conditionType, pageIndex,10, startTime, endTime);
                } else if ( pageIndex > 3){
                    Toast.makeText(getActivity(), "只展示前30名，更多数据请至PC端查看", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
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
        // endTime is the current date from DateUtil and startTime is derived from it by
        // DateUtil.get30Date. Both are underlined because tapping them opens the date picker.
        endTime = DateUtil.getCurrentDate();
        startTime = DateUtil.get30Date(endTime);
        start_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        end_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        start_text.setText(startTime);
        end_text.setText(endTime);
    }

    void findUI() {
        gvw = (PullToRefreshListView) rootView.findViewById(R.id.gvw);
        start_text = (TextView) rootView.findViewById(R.id.start_time);
        end_text = (TextView) rootView.findViewById(R.id.end_time);
        search = (TextView) rootView.findViewById(R.id.search);
    }

    void setadapter() {
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The display width and height are passed to StoreAdapter.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        adapter = new StoreAdapter(getActivity(), listitems, width, height);
        // setDialog2 assigns dia before the manager is built, so the manager receives the dialog
        // that is already on screen.
        setDialog2();
        storeRankingMgr = new SalemanStoreRankingMgr(getActivity(), adapter, listitems, dia);
        // The first request always asks for page 1 with 10 rows, matching the pageIndex set in
        // onCreateView.
        storeRankingMgr.getStoreRankData(salemanId, conditionType, 1,10, startTime, endTime);
        gvw.setAdapter(adapter);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is skipped and other positions are shifted down by one, so row n opens the
        // store at listitems index n-1. Each row map must hold a storeId, since toString is called
        // on it.
        if (position != 0) {
            String storeId = listitems.get(position-1).get("storeId").toString();
            Bundle b = new Bundle();
            b.putString("MerchantId", storeId);
            b.putBoolean("tag", true);
            Intent it = new Intent(getActivity(),MerchantdetailsActivity.class);
            it.putExtras(b);
            startActivity(it);
        }
    }

    private void setDialog2() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        // Builds a centered dialog with a spinning indicator, stretches its window to the full
        // display width and shows it at once.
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

    public void refreshPullRefreshAdapter() {
        if (mHandle != null) {
            // Posted to the main thread. It starts a fresh loading dialog and a new manager bound
            // to it, then reloads from page 1 with the current conditionType and date range. The
            // clear plus notifyDataSetChanged empties the list before results arrive.
            mHandle.post(new Runnable() {

                @Override
                public void run() {
                    listitems.clear();
                    setDialog2();
                    pageIndex = 1;
                    storeRankingMgr = new SalemanStoreRankingMgr(getActivity(), adapter, listitems, dia);
                    storeRankingMgr.getStoreRankData(salemanId, conditionType, pageIndex, 10, startTime, endTime);
                    adapter.notifyDataSetChanged();
                    gvw.onRefreshComplete();
                }
            });
        }
    }

    private void inint() {
        titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(getActivity(), "流水"));//可以点击的按钮
        titlePopup.addAction(new ActionItem(getActivity(), "笔数"));
        titlePopup.addAction(new ActionItem(getActivity(), "会员"));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Positions follow the order the actions were added: 0, 1 and 2 map to payValue,
                // transactionNum and memberCount, and each choice reloads from page 1. Any other
                // position changes nothing.
                switch (position) {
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
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the fragment.
        if (dia != null) {
            dia.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the one onClick uses for the date picker, is handled, and only with
        // RESULT_OK. The returned start_date and end_date replace the range, are shown, and the
        // list reloads. A cancelled picker leaves the range as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            startTime = data.getStringExtra("start_date");
            endTime = data.getStringExtra("end_date");
            start_text.setText(startTime);
            end_text.setText(endTime);
            refreshPullRefreshAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.end_time:
                case R.id.start_time: {
                    // Both date views open the same picker, seeded with the current range; the
                    // answer returns to onActivityResult under request code 1.
                    // DateDetailActivity.datedetail is a static field set to 8 on this path.
                    Intent inten = new Intent(getContext(), DateDetailActivity.class);
                    Bundle b = new Bundle();
                    b.putString("start_date", startTime);
                    b.putString("end_date", endTime);
                    inten.putExtras(b);
                    startActivityForResult(inten, 1);
                    DateDetailActivity.datedetail = 8;
                    return;
                }
                case R.id.search: {
                    // Opens the criterion popup anchored to the search view; execution then falls
                    // into default and returns.
                    titlePopup.show(search);
                }
                default: return;
            }
        }
    }
}
