/*
 * Lists partner agents for the stored region in a pull-to-refresh grid. The region code is read
 * from the "address" preferences, falling back to "" when absent. One list instance is shared
 * between the adapter, which reads it, and FirstAgentMgr, which appends server rows to it and
 * notifies the adapter. A pull-down clears that list before fetching again, so rows are not
 * duplicated.
 */
package com.example.agent.homepage.my;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
* 代理商
* */
public class FirstActivity extends MyBaseActivity {

    private PullToRefreshGridView lv_first;
    private FirstAgentMgr firstAgentMgr;
    private int PageIndex = 1;
    private int pagesize = 10;
    private FirstAgentAdapter adapter;
    private List<Map<String, Object>> listitems;
    private TextView text1, text2;
    private SharedPreferences sprefences;
    private String regionCode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_agent_fragment);

        findId();// 找控件
        titleView();

        // Shown by the grid whenever the adapter reports no rows.
        lv_first.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));

        sprefences = getSharedPreferences("address", MODE_PRIVATE);

        regionCode = sprefences.getString("regionCode", "");
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new FirstAgentAdapter(listitems, this);
        // The adapter must exist first, because the manager holds it and calls
        // notifyDataSetChanged after appending rows to listitems.
        firstAgentMgr = new FirstAgentMgr(this, adapter, listitems);
        // 获取数据
        firstAgentMgr.getFirstAgentData(regionCode, null);
        lv_first.setAdapter(adapter);

        lv_first.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The shared list is cleared before refetching because the manager's handler only
                // appends.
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
    }

    private void findId() {
        lv_first = (PullToRefreshGridView) findViewById(R.id.lv_first);
    }

    /**
     * 调用通用标题栏
     */
    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("合作代理商");
        text2.setVisibility(View.GONE);
    }

    /**
     * The only handled id is image_back, which closes the screen.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }


}
