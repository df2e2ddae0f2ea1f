/*
 * Fragment version of the partner-agent list, with the same loading and pull-down logic as
 * FirstActivity but inflated into rootView and using the host activity as the context. It reads
 * regionCode from the host's "address" preferences. One list is shared by the adapter and
 * FirstAgentMgr, and the manager appends rows into it.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 代理商
* */
public class FirstAgentFragemnt extends Fragment {
    View rootView;
    private PullToRefreshGridView lv_first;
    private FirstAgentMgr firstAgentMgr;
    private int PageIndex = 1;
    private int pagesize = 10;
    private FirstAgentAdapter adapter;
    private List<Map<String, Object>> listitems;
    private SharedPreferences sprefences;
    private String regionCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.first_agent_fragment, container, false);
        findId();// 找控件
        // Used by the grid when the adapter has no rows.
        lv_first.setEmptyView(inflater.inflate(R.layout.empty_view, null));

        sprefences = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);

        regionCode = sprefences.getString("regionCode", "");
        listitems = new ArrayList<Map<String, Object>>();
        // The list, adapter and manager are recreated each time the view is created, so earlier
        // rows are not kept.
        adapter = new FirstAgentAdapter(listitems, getActivity());
        firstAgentMgr = new FirstAgentMgr(getActivity(), adapter, listitems);
        // 获取数据
        firstAgentMgr.getFirstAgentData(regionCode, null);
        lv_first.setAdapter(adapter);

        lv_first.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Cleared first because the manager only appends to the shared list.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                // 获取代理商第一个数据
                firstAgentMgr.getFirstAgentData(regionCode, null);
                // 延迟500毫秒停止刷新
                lv_first.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_first.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });


        return rootView;
    }


    private void findId() {
        // Must run after rootView is inflated, since the lookup goes through it.
        lv_first = (PullToRefreshGridView) rootView.findViewById(R.id.lv_first);
    }


}
