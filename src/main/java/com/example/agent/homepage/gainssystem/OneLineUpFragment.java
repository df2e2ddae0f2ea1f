/*
 * Shows one paged list of an agent region's earnings. The kind comes from the intent extra k, and
 * the region id from regionId in the address preferences. If online, onCreateView builds the list
 * and the adapter around listitems, then shows a loading dialog and asks OneLineUpDownMgr for page
 * 1. Pull-down clears listitems and reloads page 1, while pull-up asks for the next page only when
 * the last reply filled a page. The manager fills this fragment's own lists and refreshes the
 * adapter when each reply is handled.
 */
package com.example.agent.homepage.gainssystem;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneLineUpFragment extends Fragment {
    private View view;
    private List<Map<String, Object>> listitems;
    private List<Map<String, Object>> listitemUp;
    private int AgentsId;//当前代理商的地区id
    private GainssystemAdapter adapter;
    PullToRefreshListView gvw;
    /**
     * Picks the manager method: 1, 2, 3 or 4. Any other value, including 0 when the extra is
     * missing, sends no request.
     */
    private int k;
    /**
     * Reset to 1 on pull-down, and raised by pull-up before its request is sent.
     */
    private int PageIndex = 1;
    /**
     * Sent as pageSize. The pull-up check divides by a literal 10, which equals this value.
     */
    private int pagesize = 10;//默认请求分页值
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    /**
     * Stays null until the network is first seen as available; both refresh handlers check it.
     */
    private OneLineUpDownMgr lineUpDownMgr;
    private int agentTypeId = 1;//获取下级代理商传的参数   默认为1
    private int typeId = 1;
    private int profitType=1;//默认为1分润

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lineup, container, false);
        gvw = (PullToRefreshListView) view.findViewById(R.id.listView1);
        /**
         * pulltorefresh设置EmptyView
         * **/
        View emptyView = inflater.inflate(R.layout.empty_view, container, false);
        gvw.setEmptyView(emptyView);
        /**
         * 更改下拉刷新文本
         */
        ILoadingLayout startLabels = gvw
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = gvw.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示


        k = getActivity().getIntent().getIntExtra("k", 0);
        //获取首页的地区编号id
        SharedPreferences preferences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        // Falls back to 0 when no region id was saved, and 0 is then sent as agRegionId.
        AgentsId = preferences.getInt("regionId", 0);

        listitems = new ArrayList<>();
        listitemUp = new ArrayList<>();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        // Screen size in pixels, read with the older Display getters and passed to the adapter.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();


        // The adapter is given listitems only, while listitemUp is passed to the manager alone.
        adapter = new GainssystemAdapter(listitems, getActivity(), width, height);
        // The dialog and the manager are created when the network is available at this point, or
        // otherwise on the first pull-down made while online.
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            setDialog();
            lineUpDownMgr = new OneLineUpDownMgr(getActivity(), adapter, listitems, listitemUp, dialog);
            // The moneyType sent for each k: 1 sends 2, 2 sends 3, 3 sends 4 and 4 sends 9.
            if (k == 1) {
                lineUpDownMgr.getMaiDanFenRunData(AgentsId, 2, PageIndex, pagesize, null);
            } else if (k == 2) {
                lineUpDownMgr.getHuiYuanShouYiData(AgentsId, 3, profitType, PageIndex, pagesize, null);
            } else if (k == 3) {
                lineUpDownMgr.getYiJiAgentsData(AgentsId, agentTypeId, 4, PageIndex, pagesize, null);//AgentsId 地区id agentTypeId 类型id
            }else if (k ==4){
                lineUpDownMgr.getShoping(AgentsId,9,PageIndex,pagesize,null);
            }

        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
        gvw.setAdapter(adapter);
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /*
            下拉刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    // Only listitems is emptied. Notifying at once removes the old rows before
                    // page 1 arrives.
                    listitems.clear();
                    adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    // Creates the dialog and manager here when the first load happened offline;
                    // setDialog also shows the dialog.
                    if (lineUpDownMgr == null) {
                        setDialog();
                        lineUpDownMgr = new OneLineUpDownMgr(getActivity(), adapter, listitems, listitemUp, dialog);
                    }
                    if (k == 1) {
                        lineUpDownMgr.getMaiDanFenRunData(AgentsId, 2, PageIndex, pagesize, null);
                    } else if (k == 2) {
                        lineUpDownMgr.getHuiYuanShouYiData(AgentsId, 3, profitType, PageIndex, pagesize, null);
                    } else if (k == 3) {
                        lineUpDownMgr.getYiJiAgentsData(AgentsId, agentTypeId, 4, PageIndex, pagesize, null);//AgentsId 地区id agentTypeId 类型id
                    }else if (k ==4){
                        lineUpDownMgr.getShoping(AgentsId,9,PageIndex,pagesize,null);
                    }
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                // The refresh indicator closes after a fixed 500 ms, not when the reply is
                // handled.
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    //判断是否有下一页 sum当前调取数据的条数
                    if (lineUpDownMgr != null && lineUpDownMgr.sum / 10 > 0) {
                        // Raised before the request; the manager then appends the new page after
                        // the rows already shown.
                        PageIndex++;
                        if (k == 1) {
                            lineUpDownMgr.getMaiDanFenRunData(AgentsId, 2, PageIndex, pagesize, null);
                        } else if (k == 2) {
                            lineUpDownMgr.getHuiYuanShouYiData(AgentsId, 3,profitType, PageIndex, pagesize, null);
                        } else if (k == 3) {
                            lineUpDownMgr.getYiJiAgentsData(AgentsId, agentTypeId, 4, PageIndex, pagesize, null);//AgentsId 地区id agentTypeId 类型id
                        }else if (k ==4){
                            lineUpDownMgr.getShoping(AgentsId,9,PageIndex,pagesize,null);
                        }
                    } else {
                        CommonUtils.showToast(getActivity(), "已加载所有数据了");
                    }
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }
        });


        return view;
    }

    /**
     * Builds and shows a fresh loading dialog with a spinning indicator, stretched to the screen
     * width. Each call replaces the dialog and view fields.
     */
    private void setDialog() {
        view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);

        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.setContentView(view);

        // 对话框宽度设为屏幕宽度
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        // Only the width is changed; the other window attributes keep their current values.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dialog is still null if no request was ever made while online. Dismissing here keeps its
        // window from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

}
