/*
 * Shows a salesman's account screen: a money total and a paged, pull-to-refresh list of per-store
 * reward rows fetched from the server. onCreateView sets the title, finds the views, reads the
 * salesman id from preferences, shows a loading dialog and posts the request for page 1. The
 * network helper answers through the handler, which fills the shared list of maps behind the
 * adapter and closes the dialog. Pulling down reloads from page 1, pulling up asks for the next
 * page, and the withdraw button opens the account activity.
 */
package com.example.salesman;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.bounty.BountyAdapter;
import com.example.agent.homepage.my.AccoundActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * 销售员账户管理
 * 注意:销售员的id需要先存起来(用SharedPreferences,注意保存的名字)
 */
public class SaleAccountFragment extends Fragment implements View.OnClickListener{
    private PullToRefreshListView sale_account_list;
    /**
     * Rows of the list; each map holds storeName, totalReward, alreadyReward and rewardMoney. This
     * same instance is given to the adapter, so changing it and calling notifyDataSetChanged
     * redraws the list.
     */
    private List<Map<String, Object>> lists;
    private TextView text1;
    private TextView text2;
    private TextView money;// 签约的money
    private ImageView imageView;
    private BountyAdapter adapter;
    private Button tixian_money;
    /**
     * Loading dialog built in setDialog and handed to every request; the handler dismisses it on
     * success, on a server error, on a parse error and on the -1 message.
     */
    private Dialog dialog;
    /**
     * Read from preferences in initData; it is 0 when no id was saved, and 0 is still sent to the
     * server.
     */
    private int salemanId;
    private double salemanMoney;
    /**
     * Bound to the main looper, so refreshPullRefreshAdapter can be called from any thread.
     */
    private Handler mHandle;
    /**
     * 1-based page number sent with each request; every full reload sets it back to 1 before
     * requesting.
     */
    private int pageIndex = 1;  // 第一页
    private int pageSize = 10;  // 每10条为一页

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sale_account_fragment, container, false);
        // The order matters: initView must find the list view before initData attaches the
        // adapter, and setData builds the dialog before the first request passes it on.
        titleView(view);
        initView(view);
        initData();
        setData();
        setListener();
        return view;
    }

    private void setListener() {
        sale_account_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Old rows are cleared first so that the reloaded page 1 is not appended after
                // them.
                lists.clear();
                adapter.notifyDataSetChanged();
                pageIndex = 1;// 将页码置为初始值
                getSignMoney(salemanId);
                // The refresh spinner is hidden after a fixed 500 ms, whether or not the response
                // has arrived.
                sale_account_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sale_account_list.onRefreshComplete();
                    }
                }, 500);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page only when the rows loaded so far fill every page already
                // requested. For example, at pageIndex 2, 20 rows give 0 and page 3 is fetched,
                // while 15 rows give -5 and the "all loaded" toast is shown.
                int res = lists.size() - pageIndex * 10;
                if (res >= 0) {
                    pageIndex++;
                    getSignMoney(salemanId);
                } else {
                    CommonUtils.showToast(getActivity(), "已加载所有数据.");
                }
                sale_account_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sale_account_list.onRefreshComplete();
                    }
                }, 500);
            }
        });
        tixian_money.setOnClickListener(this);
        // The inflated empty layout is shown by the list when the adapter has no rows.
        sale_account_list.setEmptyView(getActivity().getLayoutInflater().inflate(R.layout.empty_view, null));
    }

    private void initData() {
        this.mHandle = new Handler(getActivity().getMainLooper());
        lists = new ArrayList<Map<String, Object>>();
        // The preference file name and key must match the ones used when the id was saved; a
        // missing key gives the default 0.
        SharedPreferences preferences = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        salemanId = preferences.getInt("SalamanId", 0);
        // The adapter keeps this list, so rows added later by the handler need only a notify call.
        adapter = new BountyAdapter(getActivity(), lists, 5);
        sale_account_list.setAdapter(adapter);

    }

    private void initView(View view) {
        money = (TextView) view.findViewById(R.id.money);
        sale_account_list = (PullToRefreshListView) view.findViewById(R.id.sale_account_list);
        tixian_money = (Button) view.findViewById(R.id.tixian_money);
    }

    private void setData() {
        setDialog();
        getSignMoney(salemanId);
    }

    // 加载动画开始===================================================================================
    private View view;
    private AVLoadingIndicatorView av;

    private void setDialog() {
        view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Stretches the dialog window to the full display width, with its content centred.
        params.width = display.getWidth();// 设置宽度
        dialog.getWindow().setAttributes(params);
        // Shown at once; it stays up until a response or error reaches the handler, or until
        // onDestroy.
        dialog.show();
    }

    /**
     * Sends the current pageIndex, so callers must set the page before calling. The body holds
     * salemanId, pageIndex and pageSize.
     */
    private void getSignMoney(int salemanId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("salemanId", salemanId);
            obj.put("pageIndex", pageIndex);
            obj.put("pageSize", pageSize);
            // The 1 passed here matches the success case that the handler parses.
            netutils.getInstance().postToDialog(HttpUrlConstant.selectSalemanReward, obj, handler,
                    1, dialog, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
/**
 * 处理子线程消息的handler
 */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 1 carries the raw response string. Case -1 carries an error text that is shown
            // as a toast.
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject object = new JSONObject(result);
                        int res = object.getInt("result");
                        String message = object.getString("message");
                        // Only a result of 1 is treated as success; any other value shows the
                        // server's message.
                        if (res == 1) {
                            if (dialog != null) {
                                dialog.dismiss();// 关闭加载动画
                            }
                            JSONObject jsonObject = object.getJSONObject("data");// object对象
                            if (jsonObject != null) {
                                if (!jsonObject.toString().isEmpty()) {
                                    // The total is overwritten on each page, while the rows below
                                    // are appended. This is how paging builds up the list.
                                    salemanMoney = jsonObject.getDouble("salemanMoney");
                                    money.setText(salemanMoney + "");
                                    JSONArray jsonArray = jsonObject.getJSONArray("rewardList");// jsonArray对象
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Map<String, Object> map = new HashMap<>();
                                        String storeName = jsonArray.getJSONObject(i).getString("storeName");
                                        double totalReward = jsonArray.getJSONObject(i).getDouble("totalReward");
                                        double alreadyReward = jsonArray.getJSONObject(i).getDouble("alreadyReward");
                                        double waitReward = jsonArray.getJSONObject(i).getDouble("waitReward");
                                        map.put("storeName", storeName);
                                        map.put("totalReward", totalReward);
                                        map.put("alreadyReward", alreadyReward);
                                        // waitReward is stored under the key "rewardMoney", not
                                        // "waitReward".
                                        map.put("rewardMoney", waitReward);
                                        lists.add(map);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();// 关闭加载动画
                            }
                            CommonUtils.showToast(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        // A missing field or a malformed body ends up here. Rows added before the
                        // failure stay in the list, so the notify call still shows them.
                        adapter.notifyDataSetChanged();
                        if (dialog != null) {
                            dialog.dismiss();// 关闭加载动画
                        }
                        CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试.");
                    }
                    break;
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();// 关闭加载动画
                    }
                    String msgReturn = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), msgReturn);
                    break;
            }
        }
    };

    // 加载动画结束========================================================================================

    /**
     * 更新数据
     */
    public void refreshPullRefreshAdapter() {
        // mHandle stays null until initData runs, so a call made before the view is created does
        // nothing.
        if (mHandle != null) {
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    // On the main thread this clears the rows, resets the page and requests page
                    // 1. The spinner is closed at once, without waiting for the reply.
                    lists.clear();
                    pageIndex = 1;// 将页码重置为初始值
                    getSignMoney(salemanId);
                    adapter.notifyDataSetChanged();
                    sale_account_list.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the fragment when it is destroyed
        // mid-request.
        if (dialog != null) {
            dialog.dismiss();// 关闭加载动画
        }
    }

    private void titleView(View view) {
        View v = view.findViewById(R.id.title_layout);
        text1 = (TextView) v.findViewById(R.id.title_name);
        text2 = (TextView) v.findViewById(R.id.title_name2);
        imageView = (ImageView) v.findViewById(R.id.image_back);

        // Only the main title is shown; the back image and the second title are hidden.
        String adpher = "账户管理";
        text1.setText(adpher);
        imageView.setVisibility(View.GONE);
        text2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_money:
                String str = money.getText().toString();
                double monye = Double.valueOf(str);
                // Opens the account activity with the extra flag set to 1; the parsed amount is
                // not passed along.
                Intent intent = new Intent(getActivity(), AccoundActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                break;
        }
    }
}
