/*
 * Shows a paged, pull-to-refresh list of to-do red packets for the region id read from the
 * "address" preferences. onCreateView builds the adapter over the listitems list, hands the
 * adapter, the list and the loading dialog to WaitdoListMgr, and asks it for page 1. Pull-down and
 * a RESULT_OK from the detail screen both go through refreshPullRefreshAdapter, which clears the
 * list and requests page 1 again on the main thread. Pull-up raises PageIndex and requests the
 * next page. A row tap packs that row's fields into a Bundle and opens WaitdoDetailActivity with
 * request code 7.
 */
package com.example.agent.homepage.waitdo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 红包审核: the agent's to-do red packets of the current region, 10 per page. A row opens
 * WaitdoDetailActivity, and a RESULT_OK from it reloads the list.
 */
public class RedBFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView lv;
    /**
     * Rows shared by the adapter and WaitdoListMgr. The same list object is cleared on refresh and
     * never replaced, so both keep working on it.
     */
    private List<Map<String, Object>> listitems;
    private WaitdoAdapter adapter;
    private WaitdoListMgr waitdoListMgr;
    private Dialog dia;
    private int regionId;
    /**
     * 1-based number of the last page requested. It is reset to 1 on refresh and raised by one on
     * each pull-up that finds a full last page.
     */
    private int PageIndex = 1;
    private int pagesize = 10;
    /**
     * Null until onCreateView runs, which is how refreshPullRefreshAdapter tells whether the view
     * exists yet.
     */
    public Handler mHandle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.salesmanwaitdo_main, container, false);
        lv = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
        lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        mHandle = new Handler(getActivity().getMainLooper());
        // Defaults to 0 when the preferences hold no region. The value is sent with every page
        // request and passed on to the detail screen as AgentsId.
        regionId = getActivity().getSharedPreferences("address", 0).getInt("regionId", 0);
        listitems = new ArrayList<>();
        adapter = new WaitdoAdapter(listitems, getActivity());
        // WaitdoListMgr dismisses this dialog on every reply, so it is shown only for the first
        // load.
        setDialog2();
        // The manager takes the adapter, the list and the dialog, so it must be built after all
        // three exist.
        waitdoListMgr = new WaitdoListMgr(getActivity(), adapter, listitems, dia);
        waitdoListMgr.getWaitdoListData(regionId, PageIndex, pagesize, null);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the refresh header, so data rows start at 1.
                if (position == 0) {
                    return;
                }
                // Maps the list position to a listitems index: the first data row arrives as
                // position 1 and reads listitems.get(0).
                Map<String, Object> item = listitems.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("Imageurl", (String) item.get("ImgPath"));
                bundle.putString("MerchantName", (String) item.get("MerchantName"));
                // The casts need Account stored as a Double and bonusStatus as an Integer, and
                // unboxing a missing value throws.
                bundle.putDouble("Account", (Double) item.get("Account"));
                bundle.putInt("AgentsId", regionId);
                bundle.putString("BonusId", (String) item.get("BonusId"));
                bundle.putInt("BonusState", (Integer) item.get("bonusStatus"));
                Intent intent = new Intent(getActivity(), WaitdoDetailActivity.class);
                intent.putExtra("waitdo", bundle);
                // Request code 7 is the one onActivityResult checks before it reloads.
                startActivityForResult(intent, 7);
            }
        });

        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshPullRefreshAdapter();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // sum is the size of the last page: a full page may have a next one.
                if (waitdoListMgr.sum / pagesize > 0) {
                    PageIndex++;
                    waitdoListMgr.getWaitdoListData(regionId, PageIndex, pagesize, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // The header closes 500 ms later on both branches, so the pull-up spinner stops
                // even when no request was sent.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });
        return rootView;
    }

    /**
     * Reloads page 1. Does nothing before the view is created.
     */
    public void refreshPullRefreshAdapter() {
        if (mHandle != null) {
            // The work is posted, so it runs on the main looper whichever thread calls this
            // method.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing first makes page 1 replace the old rows instead of being appended
                    // to them. notifyDataSetChanged then shows the emptied list until the reply
                    // arrives.
                    listitems.clear();
                    PageIndex = 1;
                    waitdoListMgr.getWaitdoListData(regionId, PageIndex, pagesize, null);
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the detail screen that a row tap opened triggers a reload.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            refreshPullRefreshAdapter();
        }
    }

    /**
     * Builds a centred loading dialog with a spinning-ball indicator in the given colour and shows
     * it at once. dia keeps it for WaitdoListMgr and for onDestroy.
     */
    private void setDialog2() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        // The dialog's window is given the display's width, so it spans the screen.
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so a dialog that is still showing does not outlive the fragment.
        if (dia != null) {
            dia.dismiss();
        }
    }
}
