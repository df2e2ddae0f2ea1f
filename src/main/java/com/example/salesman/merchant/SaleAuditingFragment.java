/*
 * Shows the pending-audit merchants for the logged-in salesman in a pull-to-refresh list, with
 * their count in a text view above it. onStart wires a shared list, the adapter and a
 * SaleAuditingMgr together, shows the loading dialog, asks the manager for page 1, then requests
 * the count separately. The manager appends rows to the same list the adapter reads. Pull-down
 * resets to page 1, pull-up asks for the next page, and refreshPullRefreshAdapter lets the host
 * activity reload using its current distance sort. The loading dialog lives in a static field, and
 * both this fragment's handler and the manager dismiss it when their reply arrives.
 */
package com.example.salesman.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待审核商户
 */
public class SaleAuditingFragment extends Fragment implements AdapterView.OnItemClickListener{
    public PullToRefreshListView listView;
    public List<Map<String, Object>> listitems;
    public SaleAuditingAdapter adapter;
    public SaleAuditingMgr auditingMgr;
    private Context context;
    /**
     * Static, so every instance of this fragment shares one reference; each call to setDialog2
     * replaces it with a newly shown dialog.
     */
    private static Dialog dialog;
    public int pagesize = 10;
    private int SalamanId;
    /**
     * Page numbers start at 1 and grow by one on each pull-up that fetches more.
     */
    public int PageIndex;
    public int SettledState = 2; // 未审核
    private int distanceSort;

    private double locaLat;
    private double locaLin;
    /**
     * Created in onStart, so refreshPullRefreshAdapter does nothing if it is called before the
     * fragment first starts.
     */
    public Handler mHandle;

    public TextView tv_num;

    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.stayin_main, container, false);
        context = getActivity();
        findid();
        listView.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        method();
        return rootView;
    }

    private void findid() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
        tv_num = (TextView) rootView.findViewById(R.id.tv_num);
        //新刷新
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
    }

    private void method() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is skipped, and each other position maps to listitems index position - 1,
        // since the list view puts one row ahead of the data rows.
        if (position == 0) {
        } else {
            String MerchantId = (String) listitems.get(position - 1).get("MerchantId");
            String MerchantName = (String) listitems.get(position - 1).get("MerchantName");
            Bundle bundle = new Bundle();
            bundle.putString("MerchantId", MerchantId);
            bundle.putString("MerchantName", MerchantName);
            bundle.putInt("SettledState", SettledState);
            Intent intent = new Intent(getActivity(), ShopparticularsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshPullRefreshAdapter() {

        if (mHandle != null) {
            // Posting to the main looper runs the reset on the UI thread even when the host
            // activity calls this from another thread.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the sort choice from the host, so this fragment must be attached to a
                    // SalesmanMerchantActivity or the cast throws.
                    distanceSort = ((SalesmanMerchantActivity) getActivity()).getDistanceSort();
                    listitems.clear();
                    setDialog2();
                    PageIndex = 1;
                    // A new manager is built because setDialog2 has just replaced the static
                    // dialog, while the old manager still holds the previous one.
                    auditingMgr = new SaleAuditingMgr(context, adapter, listitems, dialog);
                    auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex,
                            pagesize, locaLat, locaLin, distanceSort, null);

                    getYiRuZhuData(SalamanId, SettledState);
                    // This runs right after clear, so the list shows empty until the manager's
                    // reply arrives and appends page 1.
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            });
        }
    }

    //获取待审核商户数量
    public void getYiRuZhuData(int salesmanId, int iswitch) {

        // Sends the same filters as the manager's list request (salesman, state, store name,
        // optional category and date range) but without paging or location, to the count endpoint.
        // The reply reaches this fragment's handler under what 1.
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("saleType", Context.MODE_PRIVATE);
        int storeSort = sharedPreferences1.getInt("storeSort", 0);
        int storeSortSmall = sharedPreferences1.getInt("storeSortSmall", 0);

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "time", Context.MODE_PRIVATE);
        String lessdate = sharedPreferences.getString("end_date", null);//获取本地保存的结束时间
        String overdate = sharedPreferences.getString("start_date", null);//获取本地保存的开始时间

        //销售商店名称
        SharedPreferences sp = context.getSharedPreferences("saleAudi", 0);
        String storeName = sp.getString("storeName", "");//店名(第一个value填上面的key,第二个用于默认值)

        JSONObject parmas = new JSONObject();
        try {
            parmas.put("salemanId", salesmanId);
            parmas.put("settledState", iswitch);
            parmas.put("storeName", storeName);
            // The category pair is sent only when a nonzero storeSort is saved. The date range is
            // sent only when an end date is saved, and the start date is taken as it stands.
            if (storeSort != 0) {//面板传上来的
                parmas.put("storeSort", storeSort);
                parmas.put("storeSortSmall", storeSortSmall);
            }
            if (lessdate != null) {//本地存起来的
                parmas.put("lessTime", lessdate);
                parmas.put("overTime", overdate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALESRUZHU_NUM,
                parmas, handler, 1);
    }

    /**
     * Handles the count reply on the thread that created the fragment. what -1 shows the message
     * text as a toast; what 1 parses JSON and shows the data field only when result is 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String data = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), data);
                    break;
                case 1:
                    String stringData = (String) msg.obj;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        JSONObject jo = new JSONObject(stringData);
                        int result = jo.getInt("result");
                        // getString throws JSONException when message is absent, so such a reply
                        // lands in the catch below and the count is never shown.
                        jo.getString("message");
                        switch (result) {
                            case 0:
                                break;
                            case 1:
                                String stringobject = jo.getString("data");
                                //数据显示商户数量
                                tv_num.setText("目前待审核商户数:" + stringobject);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Builds a centered, full-screen-width loading dialog with a spinning indicator, stores it in
     * the static field and shows it at once.
     */
    private void setDialog2() {
        LayoutInflater inflater1 = ((Activity) context).getLayoutInflater();
        final View layout = inflater1.inflate(R.layout.av_loading, null);

        dialog = new Dialog(context, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) layout.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(layout);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the location from the arguments; without one, latitude and longitude keep their
        // previous values, which are 0 on first start.
        Location location;                              //將fragment與Acivity連同獲取當前位置訊息
        if (isAdded()) {
            location = getArguments().getParcelable("location");
            if (location != null) {
                locaLat = location.getLatitude();
                locaLin = location.getLongitude();
            }
        }

        mHandle = new Handler(getActivity().getMainLooper());

        SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", 0);
        SalamanId = sp.getInt("SalamanId", 0);
        PageIndex = 1;
        distanceSort = 0;
        // onStart runs each time the fragment becomes visible again, so the list, adapter and
        // refresh listener are rebuilt and page 1 is requested afresh, discarding earlier pages.
        listitems = new ArrayList<>();

        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();
        adapter = new SaleAuditingAdapter(listitems, getActivity(), width, height);
        // The dialog must exist before the manager is constructed, because the manager keeps the
        // reference it is given and dismisses that one when the reply arrives.
        setDialog2();
        auditingMgr = new SaleAuditingMgr(getActivity(), adapter, listitems, dialog);
        auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, pagesize,
                locaLat, locaLin, 0, null);

        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                distanceSort = 0;
                // Pull-down always sends distanceSort 0, unlike refreshPullRefreshAdapter; later
                // pages follow the sort used for page 1.
                auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, pagesize, locaLat, locaLin, 0, null);
                getYiRuZhuData(SalamanId, SettledState);
                // The refresh indicator is cleared after 500 ms on a timer, whether or not either
                // reply has arrived.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // sum is the row count of the latest page, kept in a static field of
                // SaleAuditingMgr. Integer division by 10 requests another page only when the last
                // one came back with at least 10 rows: 7 rows gives 0 and the toast, 10 rows gives
                // 1 and the next page.
                if (auditingMgr.sum / 10 > 0) {
                    PageIndex = PageIndex + 1;
                    auditingMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, pagesize, locaLat, locaLin, distanceSort, null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        });
        getYiRuZhuData(SalamanId,SettledState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null){
            dialog.dismiss();
        }
        // From here on, this fragment's handler finds the static field null and skips dismissing;
        // the manager still holds its own reference.
        dialog = null;
    }
}
