/*
 * Shows a salesman's pending items in a pull-to-refresh list and opens a detail screen for a
 * tapped row. The salesman id comes from the "loginSaleman" shared preferences. The list manager
 * is given the same listitems list and adapter the ListView shows, and is asked for one page of 10
 * rows at a time, starting at page 1. Pulling down posts the id to a count endpoint, whose reply
 * sets or hides the badge on SalesmanActivity, and then clears the list and asks for page 1 again.
 * The same reset to page 1 also runs when the detail screen returns OK and when the fragment
 * pauses.
 */
package com.example.salesman.waitDo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.salesman.SalesmanActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//业务员待办事由
public class SalesmanwaitdoFragment extends Fragment {
    /**
     * Read from shared preferences in onCreateView; 0 when no id is stored.
     */
    private int SalamanId;//业务员id
    private PullToRefreshListView lv;
    View rootView;

    /**
     * One list object shared by the adapter and the list manager; it is cleared in place rather
     * than replaced, so both keep pointing at the rows on screen.
     */
    private List<Map<String, Object>> listitems;//用于下拉刷新
    private SalesmanwaitdoAdapter adapter;

    private SalemanWaitdoListMgr salemanWaitdoListMgr;
    /**
     * One-based page number: pulling up raises it, and each reload resets it to 1.
     */
    private int PageIndex = 1;
    private int pagesize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.salesmanwaitdo_main, container, false);
        // Must run before lv is used below, since it is the only place lv is assigned.
        findid();
        lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        method();
        // Runs posted work on the main thread; refreshPullRefreshAdapter skips its work while this
        // is still null.
        mHandle = new Handler(this.getActivity().getMainLooper());
        SalamanId = getActivity().getSharedPreferences("loginSaleman", 0).getInt("SalamanId", 0);
        listitems = new ArrayList<>();
        adapter = new SalesmanwaitdoAdapter(listitems, this.getActivity());
        // The manager receives the adapter and listitems objects that lv displays, so both sides
        // work on the same rows.
        salemanWaitdoListMgr = new SalemanWaitdoListMgr(getActivity(), adapter, listitems);
        salemanWaitdoListMgr.getWaitdoListData(SalamanId, PageIndex, pagesize, null);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row here, so data rows are read at position - 1;
                // tapping position 3, for example, reads listitems.get(2).
                if (position ==0){
                    return;
                }
                // 跳转到详情页面
                String url = (String) listitems.get(position - 1).get("ImgPath");
                String merchantName = (String) listitems.get(position - 1).get("MerchantName");
                // Each row map must hold Account as a Double and bonusStatus as an Integer for
                // these casts to succeed.
                Double account = (Double) listitems.get(position - 1).get("Account");
                String bonusId = (String) listitems.get(position - 1).get("BonusId");
                int bonusStatus = (int) listitems.get(position - 1).get("bonusStatus");
                Bundle bundle = new Bundle();
                bundle.putString("Imageurl", url);
                bundle.putString("MerchantName", merchantName);
                bundle.putDouble("Account", account);
                bundle.putInt("BonusState", bonusStatus);
                bundle.putString("BonusId", bonusId);
                Intent intent = new Intent(getContext(), SalemanWaitdoDetailActivity.class);
                intent.putExtras(bundle);
                // Request code 7 is what onActivityResult checks before reloading.
                startActivityForResult(intent, 7);
            }
        });


        // 设置下拉刷新和上拉加载更多的监听
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {//下拉刷新
                // Updates the badge count first, then reloads the first page.
                setCount(SalamanId);
                refreshPullRefreshAdapter();//刷新
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多数据

                if (salemanWaitdoListMgr.sum / 10 > 0) {
                    PageIndex++;
                    salemanWaitdoListMgr.getWaitdoListData(SalamanId, PageIndex, pagesize, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Ends the pull-up indicator after 500 ms, whether or not the page request has
                // answered by then.
                lv.postDelayed(new Runnable() {//结束刷新状态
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
     * Posts a reset onto mHandle: it clears the shared rows, sets the page back to 1, asks for
     * that page, tells the adapter the data changed and ends the pull indicator.
     */
    public void refreshPullRefreshAdapter() {
        if (mHandle != null) {
            mHandle.post(new Runnable() {

                @Override
                public void run() {
                    listitems.clear();
                    PageIndex = 1;
                    salemanWaitdoListMgr.getWaitdoListData(SalamanId, PageIndex, pagesize, null);
                    // Notifying right after the clear keeps the ListView in step with the emptied
                    // list.
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the same reset as refreshPullRefreshAdapter, but without its null check; mHandle is
        // assigned in onCreateView.
        mHandle.post(new Runnable() {

            @Override
            public void run() {
                listitems.clear();
                PageIndex = 1;
                salemanWaitdoListMgr.getWaitdoListData(SalamanId, PageIndex, pagesize, null);
                adapter.notifyDataSetChanged();
                lv.onRefreshComplete();
            }
        });
    }

    private void findid() {//绑定
        lv = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
    }

    private void method() {

    }

    public Handler mHandle;

    /**
     * Sends {"agSaleId": id} to the count URL; the reply is handled in handler under message code
     * 1.
     */
    private void setCount(int SalamanId) {
        JSONObject json = new JSONObject();
        try {
            json.put("agSaleId", SalamanId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALWWAITCOUNT, json, handler, 1);
    }

    /**
     * Handles replies from setCount. Code 1 carries a JSON string whose data field updates the
     * badge. Code -1 carries text that is shown as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    if (json != null) {
                        try {
                            JSONObject moerbitica = new JSONObject(json);

                            if (moerbitica.getString("data") != null) {
                                // getInt throws JSONException when data is not a number, and the
                                // catch below absorbs it; 0 hides the badge, while any other count
                                // is displayed.
                                int PendingWork = moerbitica.getInt("data");
                                if (PendingWork != 0) {
                                    SalesmanActivity.badgeView.setBadgeCount(PendingWork);
                                } else {
                                    SalesmanActivity.badgeView.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case -1:
                    String aa = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), aa);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the detail screen started with code 7, and only when it finished with
        // RESULT_OK.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            refreshPullRefreshAdapter();//刷新
        }
    }
}
