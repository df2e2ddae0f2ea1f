/*
 * Shows two swipeable agent tabs (FirstAgentFragemnt and SecondAgentFragemnt) in a ViewPager with
 * a half-width underline cursor. onCreate reads the stored region code, starts a background thread
 * that requests agent data for it, and builds the tabs. The network reply reaches the handler
 * field, which writes the number of returned entries into the first tab's label. The page listener
 * moves the cursor while swiping and recolours the tab labels on selection, sharing screenW and
 * mCurrentPageIndex between these steps.
 */
package com.example.agent.homepage.my;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐商户页面
 */
public class RecommendAgentsActivity extends MyFragActivity {

    private ViewPager mPager;
    private List<Fragment> mDatas;
    private FragmentPagerAdapter mAdapter;
    private ImageView image1,cursor;
    private TextView tv_firstagent, tv_secondagent;
    /**
     * Half the display width in pixels, computed in initTabLine; it is also the cursor width and
     * the distance the cursor travels between the two tabs.
     */
    private int screenW;
    /**
     * Index of the last selected page, set in onPageSelected and read by onPageScrolled to decide
     * how the cursor moves.
     */
    private int mCurrentPageIndex = 0;
    private LinearLayout lineLayout, lay_firstagent, lay_secondagent;
    private SharedPreferences sprefences;
    private String codes;
    private int code, sum;
    private FirstAgentMgr firstAgentMgr;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only messages with what == 1 are handled, the same number getFirstAgentData passes
            // with its request. The label changes only when "data" is a non-empty array, so an
            // empty result leaves the label as laid out. A reply without a "data" array ends in
            // the JSONException catch.
            if (msg.what == 1) {
                try {
                    String str = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(str);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        sum = jsonArray.length();
                        tv_firstagent.setText("一级代理商(" + sum + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_agents);
        sprefences = getSharedPreferences("address", MODE_PRIVATE);
        // The empty default means no region code was saved; code then stays 0, but the request
        // below still sends the empty string.
        codes = sprefences.getString("regionCode", "");
        System.out.println("codes------->" + codes);
        if (codes.length() != 0) {
            // Integer.parseInt throws NumberFormatException if the stored value is not a decimal
            // integer.
            code = Integer.parseInt(codes);
        }
        mPager = (ViewPager) findViewById(R.id.vPager);
        tv_firstagent = (TextView) findViewById(R.id.tv_firstagent);
        tv_secondagent = (TextView) findViewById(R.id.tv_secondagent);
        lay_firstagent = (LinearLayout) findViewById(R.id.lay_firstagent);
        lay_secondagent = (LinearLayout) findViewById(R.id.lay_secondagent);
        // The request runs off the main thread; its result reaches the UI through handler, which
        // was created on the main thread.
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        getFirstAgentData(codes);

                    }
                }).start();
        cursor = (ImageView) findViewById(R.id.cursor1);
        initTabLine();
        InitView();
    }

    private void initTabLine() {
        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080-pixel-wide display gives screenW = 540, so the cursor covers exactly one
        // of the two tabs.
        screenW = (int) (metrics.widthPixels / 2);

        ViewGroup.LayoutParams para;
        para = cursor.getLayoutParams();
        para.width = screenW;
        cursor.setLayoutParams(para);
    }

    private void InitView() {

        lay_firstagent.setOnClickListener(new MyOnClickListener(0));
        lay_secondagent.setOnClickListener(new MyOnClickListener(1));

        mDatas = new ArrayList<Fragment>();

        // 将这两个碎片添加到list中
        FirstAgentFragemnt fg1 = new FirstAgentFragemnt();
        SecondAgentFragemnt fg2 = new SecondAgentFragemnt();

        mDatas.add(fg1);
        mDatas.add(fg2);
        // Pages come straight from mDatas, so page 0 is the first-level list and page 1 the
        // second-level list, matching the indexes given to the tab click listeners.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return mDatas.get(arg0);
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int arg2) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
                // Both branches work out to positionOffset * screenW, so the cursor tracks the
                // finger between tab 0 and tab 1. For example, swiping back from page 1 with
                // offset 0.75 and screenW 540 gives 540 + (0.75 - 1) * 540 = 405. Events with
                // position 1 leave the margin unchanged.
                if (mCurrentPageIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * (screenW)
                            + mCurrentPageIndex * (screenW));
                } else if (mCurrentPageIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (mCurrentPageIndex * screenW + (positionOffset - 1) * screenW);
                }
                cursor.setLayoutParams(lp);
            }

            private void resetTextView() {
                tv_firstagent.setTextColor(Color.parseColor("#525252"));
                tv_secondagent.setTextColor(Color.parseColor("#525252"));
            }

            @Override
            public void onPageSelected(int position) {
                resetTextView();

                // Both labels are reset to grey first, then only the selected tab is coloured red.
                switch (position) {
                    case 0:

                        tv_firstagent.setTextColor(Color.parseColor("#eb5e5e"));
                        break;
                    case 1:

                        tv_secondagent.setTextColor(Color.parseColor("#eb5e5e"));
                        break;
                    default:
                        break;
                }
                mCurrentPageIndex = position;
            }
        });

    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back:
                this.finish();
                break;
        }

    }

    public void getFirstAgentData(String regionCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("regionCode", regionCode);
        netutils.getInstance().getFromServer(HttpUrlConstant.MANAGEAGENTS_DATA, params, handler, 1);
    }

    /**
     * Tapping a tab header jumps the pager to that index, which fires onPageSelected to recolour
     * the labels.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;

        }

        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }
}
