/*
 * Lists red-package items for the logged-in region in a pull-to-refresh list, ten per page, and
 * opens a detail screen for a tapped item. onCreateView builds the list, reads regionId from the
 * "address" preferences and calls setAdapter, which shows a loading dialog and asks
 * BridgedingMgr.getDaiShenHeData for page 1. Replies reach the handler field as Message objects,
 * and a successful JSON reply is parsed into maps that are appended to listitems, the same list
 * the Drainage_Adapter was built with. Pull down reloads page 1 and pull up asks for the next
 * page. refreshPullRefreshAdapter reloads with a merchant name and stores it in the "put"
 * preferences for later pulls.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Activity;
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
import android.support.v4.app.FragmentActivity;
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
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutinFragment extends Fragment {
    private View view;

    /**
     * Read once in onCreateView from the "address" preferences; it is 0 when no region was saved.
     */
    private int regionId;

    /////////listView及适配器///
    private PullToRefreshListView gvw;
    /**
     * Built in setAdapter around listitems, so rows change by adding to or clearing that list and
     * then calling notifyDataSetChanged.
     */
    private Drainage_Adapter adapter;
    /**
     * Set to the hosting activity in onCreateView; setDialog and refreshPullRefreshAdapter use it,
     * so they depend on onCreateView having run.
     */
    public FragmentActivity context;

    /**
     * Created in setAdapter only when the network is up, otherwise on the first pull down;
     * refreshPullRefreshAdapter replaces it on every call.
     */
    private BridgedingMgr bridgedingMgr;

    // 状态
    private int BonusState = 2;

    // 页码
    private int PageIndex = 1;

    // 条目数量
    private int pagesize = 10;

    // 列表数据集合
    private List<Map<String, Object>> listitems;
    // 数目
    public int sum;

    /////////搜索/////////////
    // 商户名称/拼音
    public String MerchantPYName;
    /**
     * Starts as the "address" preferences for regionId; the pull handlers later point it at the
     * "put" preferences to read the stored merchant name.
     */
    private SharedPreferences sp;

    /////////进度条/////////
    private Dialog dialog;
    private AVLoadingIndicatorView av;

    /**
     * Main-thread handler made in onCreateView; refreshPullRefreshAdapter posts its reload through
     * it and does nothing while it is null.
     */
    public Handler mHandle;

    /**
     * Receives request results: what -1 carries an error string to toast and what 1 carries the
     * raw JSON reply, while any other code is ignored. Every page is appended to listitems, so
     * callers clear the list before a fresh load.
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
                    // The error path only closes the dialog and toasts, and it leaves listitems as
                    // it was.
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getActivity(), error);
                    break;

                case 1:
                    String result = (String) msg.obj;
                    // 处理JSON数据
                    if (result != null) {
                        try {
                            JSONObject jobject = new JSONObject(result);
                            int result1 = jobject.getInt("result");
                            String message = jobject.getString("message");
                            // 返回空时，解析错误，不能取值
                            if (result1 == 1 && !jobject.getString("data").equals("null")) {
                                JSONArray array = jobject.getJSONArray("data");
                                if (array != null) {
                                    // sum holds the size of the latest page only, and pull up uses
                                    // it to decide whether another page may exist.
                                    sum = array.length();
                                    for (int i = 0; i < array.length(); i++) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        JSONObject jsonobject = array.getJSONObject(i);
                                        String ImgURL = jsonobject
                                                .getString("imageUrl");
                                        String BounsName = jsonobject
                                                .getString("bounsName");
                                        Double Account = jsonobject
                                                .getDouble("account");
                                        int putNum = jsonobject
                                                .getInt("putNum");
                                        int ReceiveNum = jsonobject
                                                .getInt("receiveNum");
                                        int UsingNum = jsonobject
                                                .getInt("usingNum");
                                        int TypeId = jsonobject
                                                .getInt("bonusState");
                                        int BonusId = jsonobject
                                                .getInt("bonusId");
                                        int BonusTypeId = jsonobject
                                                .getInt("bonusTypeId");
                                        // onItemClick reads these same keys back with matching
                                        // casts (Integer, Double, String), so a key or type change
                                        // must be made in both places.
                                        map.put("ImgURL", ImgURL);
                                        map.put("BounsName", BounsName);
                                        map.put("Account", Account);
                                        map.put("putNum", putNum);
                                        map.put("ReceiveNum", ReceiveNum);
                                        map.put("UsingNum", UsingNum);
                                        map.put("BonusState", TypeId);
                                        map.put("BonusId", BonusId);
                                        map.put("BonusTypeId", BonusTypeId);
                                        listitems.add(map);
                                    }
                                    dialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(context, message,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                CommonUtils.showToast(getActivity(), message);
                            }

                        } catch (JSONException e) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            e.printStackTrace();
                            CommonUtils.showToast(getActivity(), "前方拥挤，请稍后再试.");
                        }
                    }
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.putin_main, container, false);
        gvw = (PullToRefreshListView) view.findViewById(R.id.listView1);
        View empty = inflater.inflate(R.layout.empty_view, container, false);//返回一个view
        gvw.setEmptyView(empty);//设置之后无数据会显示empty的布局
        context = this.getActivity();
        listitems = new ArrayList<Map<String, Object>>();
        // 下拉
        ILoadingLayout startLabesl = gvw.getLoadingLayoutProxy(
                true, false);
        startLabesl.setPullLabel("正在下拉刷新...");// 刚下拉时显示的文本
        startLabesl.setRefreshingLabel("正在玩命加载中...");// 正在载入时显示的正文本
        startLabesl.setReleaseLabel("放开以刷新");// 下拉到一定程度时显示的文本。
        // 上拉
        ILoadingLayout endLabels = gvw.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时显示的文本
        endLabels.setRefreshingLabel("正在玩命加载中...");// 正在载入时显示的正文本
        endLabels.setReleaseLabel("放开以刷新");// 上拉到一定程度时显示的文本。
        //主线程的Handle对象
        mHandle = new Handler(getActivity().getMainLooper());
        sp = getActivity()
                .getSharedPreferences("address", 0);
        regionId = sp.getInt("regionId", 0);//获取当前登陆的区域id
        // Must run after gvw and listitems are set above, because the adapter wraps listitems and
        // the first request starts here.
        setAdapter();
        gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header, so item n of listitems sits at
                // position n+1; for example, tapping position 3 reads listitems.get(2).
                if (position == 0) {// 列表头部

                } else {
                    int state = (Integer) listitems.get(position - 1).get("BonusState");// 状态
                    int BonusId = (Integer) listitems.get(position - 1).get("BonusId");
                    String imgURL = (String) listitems.get(position - 1).get("ImgURL");//照片
                    String BounsName = (String) listitems.get(position - 1).get("BounsName");//红包名
                    Double Account = (Double) listitems.get(position - 1).get("Account");
                    int putNum = (Integer) listitems.get(position - 1).get("putNum");//放入量
                    int ReceiveNum = (Integer) listitems.get(position - 1).get("ReceiveNum");
                    int UsingNum = (Integer) listitems.get(position - 1).get("UsingNum");
                    boolean netcon = CommonUtils.checkNetworkInfo(getActivity());
                    if (netcon) {
                        Intent intent = new Intent(getActivity(),
                                RedpackDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", state);
                        bundle.putInt("BonusId", BonusId);
                        bundle.putString("ImgURL", imgURL);
                        bundle.putString("BounsName", BounsName);
                        bundle.putDouble("Account", Account);
                        bundle.putInt("putNum", putNum);
                        bundle.putString("tag", "in");
                        bundle.putInt("ReceiveNum", ReceiveNum);
                        bundle.putInt("UsingNum", UsingNum);
                        intent.putExtras(bundle);
                        // Request code 1 is what onActivityResult checks before reloading; the tag
                        // "in" travels with the item fields to RedpackDetailActivity.
                        PutinFragment.this.startActivityForResult(intent, 1);
                        // The static field on OffShelfActivity is set to 2 on every launch from
                        // this list, right after the detail screen is started.
                        OffShelfActivity.offshelf = 2;
                    } else {
                        CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                    }
                }
            }
        });
        // 下拉刷新第一页，上拉加载下一页
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                boolean netcon = CommonUtils.checkNetworkInfo(getActivity());
                if (netcon) {
                    // Reuses the merchant filter saved by refreshPullRefreshAdapter; when none has
                    // been saved, null is passed as the name.
                    sp = getActivity().getSharedPreferences("put", 0);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // Clearing before the request keeps the new page 1 from being appended after
                    // the old rows, because the handler only appends.
                    listitems.clear();// 清空集合内容
                    adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    // This is only true when setAdapter found no network, so the first online pull
                    // builds the dialog and the manager here; otherwise the existing manager is
                    // reused with its earlier dialog.
                    if (bridgedingMgr == null) {
                        setDialog();
                        bridgedingMgr = new BridgedingMgr(getActivity(), adapter, listitems,
                                dialog);
                    }
                    bridgedingMgr
                            .getDaiShenHeData(regionId, BonusState, PageIndex,
                                    pagesize, MerchantPYName, null, handler);
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                // The pull spinner is closed after 500 ms whether or not the request has answered.
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();// 可以刷新了

                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                boolean netcon = CommonUtils.checkNetworkInfo(getActivity());
                if (netcon) {
                    sp = getActivity().getSharedPreferences("put", 0);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // Loads another page only when the last reply filled at least one page of 10:
                    // sum 10 gives 1 and fetches, while sum 7 gives 0 and shows the all-loaded
                    // toast.
                    if (sum / 10 > 0) {// 还可以加载
                        PageIndex++;
                        bridgedingMgr.getDaiShenHeData(regionId, BonusState,
                                PageIndex, pagesize, MerchantPYName, null, handler);
                    } else {
                        Toast.makeText(getActivity(), "已加载所有数据了",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();// 可以刷新了

                    }
                }, 500);
            }
        });
        return view;
    }

    /**
     * Creates the adapter with the screen height and width. When online, it also shows a loading
     * dialog and requests page 1 with no merchant name. The adapter is attached even when offline,
     * so the empty view set in onCreateView can show.
     */
    private void setAdapter() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                getActivity().WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        adapter = new Drainage_Adapter(getActivity(), listitems, height, width);


        boolean netcon = CommonUtils.checkNetworkInfo(getActivity());
        if (netcon) {
            setDialog();
            bridgedingMgr = new BridgedingMgr(getActivity(), adapter, listitems,
                    dialog);
            bridgedingMgr.getDaiShenHeData(regionId, BonusState, PageIndex,
                    pagesize, null, null, handler);// 带入参数
        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
        gvw.setAdapter(adapter);
    }

    /**
     * 按商户名称重新加载listview，并显示进度条
     */
    public void refreshPullRefreshAdapter(final String MerchantPName) {
        boolean netcon = CommonUtils.checkNetworkInfo(getActivity());
        if (netcon) {
            if (mHandle != null) {
                // The reload runs through the main-thread handler because it touches the dialog,
                // the list and the adapter, and it builds a fresh dialog and manager each time.
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        setDialog();//设置弹出窗
                        listitems.clear();// 清空集合内容
                        PageIndex = 1;
                        //把信息写入配置文件中
                        SharedPreferences sp = context.getSharedPreferences(
                                "put", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Saved under "put" so that later pulls and onActivityResult reuse the
                        // same filter.
                        editor.putString("MerchantPYName", MerchantPName);
                        editor.commit();
                        bridgedingMgr = new BridgedingMgr(context, adapter, listitems, PutinFragment.this.dialog);
                        bridgedingMgr.getDaiShenHeData(regionId, BonusState, PageIndex, pagesize, MerchantPName, null, handler);//带入参数
                        // Notifying right after the clear empties the rows at once; new rows are
                        // appended when the handler receives the reply.
                        adapter.notifyDataSetChanged();
                        gvw.onRefreshComplete();// 可以刷新了
                    }
                });
            }
        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
    }

    /**
     * 设置进度条
     */
    private void setDialog() {
        // Each call inflates a new view and dialog, shows it and replaces the dialog field, so the
        // handler and onDestroy dismiss only the latest one.
        view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(context, R.style.Theme_Light_Dia);

        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dialog.getWindow().setGravity(Gravity.CENTER);//可以设置显示的位置
        dialog.setContentView(view);
        Display display = context.getWindowManager().getDefaultDisplay();//获取屏幕宽高用
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog spans the full screen width, and its height is left at the window default.
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A reload with the stored merchant name happens only when the detail screen started with
        // request code 1 returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                SharedPreferences sp = getActivity().getSharedPreferences("put", 0);
                MerchantPYName = sp.getString("MerchantPYName", null);
                refreshPullRefreshAdapter(MerchantPYName);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing a still-showing loading dialog here keeps it from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
