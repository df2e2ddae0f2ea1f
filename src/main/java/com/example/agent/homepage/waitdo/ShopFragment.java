/*
 * Lists a region's products that are waiting for the agent, ten per page, with pull-to-refresh.
 * jsonData posts agRegionId, the page index and the page size to the AGENTMYSHOP endpoint through
 * netutils, passing handler and code 1 for the reply. handleMessage treats what 1 as JSON text
 * whose "data" array becomes maps appended to list, and what -1 as an error message. Pull-down and
 * a RESULT_OK from the detail screen reload page 1. Pull-up asks for the next page only while
 * every loaded page is full. A row tap opens ShopDetailActivity for that product with request code
 * 7.
 */
package com.example.agent.homepage.waitdo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.salesman.waitDo.ShopAdapter;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品审核: the region's products waiting for the agent, 10 per page. A row opens
 * ShopDetailActivity with tag 2 (the agent's audit), and a RESULT_OK from it reloads the list.
 */
public class ShopFragment extends Fragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    /**
     * Rows shown by the adapter, appended one page at a time. The same object is cleared on
     * refresh and never replaced.
     */
    private List<Map<String, Object>> list;
    private ShopAdapter adapter;
    /**
     * 1-based index of the last page requested. It is lowered again when that page's request
     * fails.
     */
    private int PageIndex = 1;
    private int agRegionId;
    /**
     * Null until onCreateView runs, so refreshPullRefreshAdapter does nothing before then.
     */
    public Handler mHandle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.salesmanwaitdo_main, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
        listView.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        mHandle = new Handler(getActivity().getMainLooper());
        list = new ArrayList<>();
        // Tag 2 shows the store name on each row.
        adapter = new ShopAdapter(list, getActivity(), 2);
        listView.setAdapter(adapter);
        // Read before the first jsonData call because every request sends it. It defaults to 0
        // when the preferences hold none.
        agRegionId = getActivity().getSharedPreferences("address", 0).getInt("regionId", 0);
        jsonData(PageIndex);
        setListener();
        return view;
    }

    /**
     * Reloads page 1. Does nothing before the view is created.
     */
    public void refreshPullRefreshAdapter() {
        if (mHandle != null) {
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    list.clear();
                    PageIndex = 1;
                    jsonData(PageIndex);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            });
        }
    }

    private void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshPullRefreshAdapter();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Another page may exist only while every loaded page was full.
                if (list.size() - PageIndex * 10 >= 0) {
                    PageIndex++;
                    jsonData(PageIndex);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
                }
                // The header closes after 500 ms on both branches, so the spinner stops even when
                // nothing was requested.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        });
        listView.setOnItemClickListener(this);
    }

    private void jsonData(int pageIndex) {
        JSONObject json = new JSONObject();
        try {
            json.put("agRegionId", agRegionId);
            json.put("pageIndex", pageIndex);
            // The fixed size of 10 matches the 10 used in the pull-up check.
            json.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 1 is the what value handleMessage parses as a successful page.
        netutils.getInstance().postToServer(HttpUrlConstant.AGENTMYSHOP, json, handler, 1);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * since field initializers run in the constructor.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The failed page was not loaded, so it is requested again on the next pull-up.
                    if (PageIndex > 1) {
                        PageIndex--;
                    }
                    // Here msg.obj must be the error text as a String, and it is shown as a toast.
                    CommonUtils.showToast(getActivity(), (String) msg.obj);
                    break;
                case 1:
                    try {
                        // Rows are appended, so page 1 after a refresh fills the list that
                        // refreshPullRefreshAdapter cleared, and later pages follow the earlier
                        // ones.
                        JSONObject json = new JSONObject((String) msg.obj);
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // The keys ShopAdapter reads.
                            Map<String, Object> map = new HashMap<>();
                            map.put("proName", item.getString("proName"));
                            map.put("createDate", item.getString("createDate"));
                            map.put("realMoney", item.getString("realMoney"));
                            map.put("money", item.getString("money"));
                            map.put("proPicSmall", item.getString("proPicSmall"));
                            map.put("storeName", item.getString("storeName"));
                            map.put("productId", item.getInt("productId"));
                            map.put("status", item.getInt("status"));
                            list.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the refresh header.
        if (position != 0) {
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            Bundle bundle = new Bundle();
            // position - 1 maps to the list index. productId was stored as an Integer by getInt in
            // handleMessage, so the cast holds.
            bundle.putInt("productId", (Integer) list.get(position - 1).get("productId"));
            bundle.putInt("tag", 2);
            intent.putExtra("shopDetail", bundle);
            // Request code 7 is what onActivityResult matches before it reloads page 1.
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            refreshPullRefreshAdapter();
        }
    }
}
