/*
 * Runs the ad-release screen: a two-tab ViewPager showing FreeadvertisementFragment and
 * MulMediaFragment, plus the agent's prepaid balance. onCreate wires the views and reads regionId
 * from the "address" preferences. Each onStart sends that region to the server, and handler writes
 * the returned agPreloadMoney into text_id. Tapping a tab label pages the ViewPager. The page
 * listener then recolors the labels and slides the half-width cursor. onClick tells clicks apart
 * by view id: it opens MediaActivity or RechargeActivity, or closes the screen.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.myremainsum.RechargeActivity;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with two tabs over a ViewPager: page 0 is FreeadvertisementFragment and page 1 is
 * MulMediaFragment. A cursor bar half the screen wide slides under the selected tab.
 */
public class AdvertisementreleaseActivity extends MyFragActivity {
    /**
     * 通过判断viewpager所在的位置来做对应的效果
     */
    private int mCurrentPageIndex;//当前页
    private LinearLayout layoutContainer;
    private List<Fragment> mDatas;
    /**
     * Half the screen width in pixels, set by initTabLine; it is both the cursor's width and the
     * distance the cursor moves between the two tabs.
     */
    private int screenW ;
    private TextView tv_free,tv_nofree;
    private LinearLayout lay_free,lay_nofree;
    private ViewPager mPager;
    /**
     * Region read in onCreate (0 if never stored) and sent with every balance request made from
     * onStart.
     */
    private int regionId;
    private TextView text1, text2, text_id;
    private ImageView cursor;
    private FragmentPagerAdapter mAdapter;
    private ImageView image1;
    private Button button;
    private Button button_01;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisementrelease_main);
        // Views must be looked up first, since titleView, initTabLine and InitView all use the
        // fields it fills.
        findid();
        titleView();
        method();
        // regionId is set here, before onStart first runs, so the first balance request already
        // carries the stored region.
        SharedPreferences sp = getSharedPreferences("address", 0);
        regionId = sp.getInt("regionId", 0);
        initTabLine();
        InitView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the balance is requested again when the user comes back to this
        // screen, for example after the recharge screen opened by button.
        getAgentMoneyData(regionId);
    }

    private void findid() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        tv_free = (TextView) findViewById(R.id.tv_unreceive);
        tv_nofree = (TextView) findViewById(R.id.tv_aleadyreceive);
        lay_free = (LinearLayout) findViewById(R.id.lay_unreceive);
        lay_nofree = (LinearLayout) findViewById(R.id.lay_aleadyreceive);
        cursor = (ImageView) findViewById(R.id.cursor1);
        button_01 =  (Button)findViewById(R.id.button_01);
        text_id = (TextView) findViewById(R.id.text_id);
        button = (Button) findViewById(R.id.button);
        button.setBackgroundColor(Color.rgb(235, 94, 94));
    }
    /*
    设置划线的宽度
     */
    private void initTabLine() {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Each of the two tabs takes half the width; on a 1080-pixel-wide screen the cursor
        // becomes 540 pixels wide.
        screenW = outMetrics.widthPixels/2;
        android.view.ViewGroup.LayoutParams lp = cursor.getLayoutParams();
        lp.width = screenW;
        cursor.setLayoutParams(lp);
    }

    private void InitView(){
        // A tapped label only moves the ViewPager; label colors and the cursor are then updated by
        // the page listener below.
        lay_free.setOnClickListener(new MyOnClickListener(0));
        lay_nofree.setOnClickListener(new MyOnClickListener(1));

        mDatas = new ArrayList<Fragment>();
        FreeadvertisementFragment f1 = new FreeadvertisementFragment();
        MulMediaFragment f2 = new MulMediaFragment();
        mDatas.add(f1);
        mDatas.add(f2);

        // The adapter serves the two fragments in mDatas, so its page count is 2 and position 0 or
        // 1 picks the free or the media page.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }
        };

        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position){
                // Both labels go gray first and then only the selected one turns red, so exactly
                // one tab is highlighted.
                resetTextView();
                switch (position){
                    case 0:
                        tv_free.setTextColor(Color.parseColor("#eb5e5e"));
                        break;
                    case 1:
                        tv_nofree.setTextColor(Color.parseColor("#eb5e5e"));
                        break;
                }
                // Remembered so onPageScrolled knows which tab the drag started from.
                mCurrentPageIndex = position;
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) cursor
                        .getLayoutParams();
                // arg0 is the left page of the drag and arg1 its offset from 0 to 1. With screenW
                // 540 and a drag from tab 0 at offset 0.5, the margin is 270. From tab 1 it is 540
                // + (0.5 − 1) × 540 = 270, so the cursor follows the drag from either side.
                if (mCurrentPageIndex == 0 && arg0 == 0) {

                    lp.leftMargin = (int) (arg1 * screenW + mCurrentPageIndex * screenW);
                } else if (mCurrentPageIndex == 1 && arg0 == 0) {
                    lp.leftMargin = (int) (mCurrentPageIndex * screenW
                            + (arg1 - 1) * screenW);
                }
                cursor.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            private void resetTextView(){
                tv_free.setTextColor(Color.parseColor("#525252"));
                tv_nofree.setTextColor(Color.parseColor("#525252"));
            }
        });
    }

    public void onClick(View v) {
        // Clicks are told apart by view id; any id not listed leaves the screen unchanged.
        switch (v.getId()) {
            case R.id.title_name2:
                Intent intent=new Intent(getApplicationContext(), MediaActivity.class);
                startActivity(intent);
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.button:
                Intent intent2=new Intent(AdvertisementreleaseActivity.this, RechargeActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Tab listener that holds the page index it switches the ViewPager to.
     */
    public class MyOnClickListener implements View.OnClickListener{
        private int index = 0;
        public MyOnClickListener(int i){

            index = i;
        }
        @Override
        public void onClick(View v){
            mPager.setCurrentItem(index);
        }
    }

    //得到当前区县的代理商余额
    @SuppressWarnings("unchecked")
    public void getAgentMoneyData(int regionId) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The region id goes as a string parameter, and the reply comes back to handler tagged
        // with what 1.
        map.put("regionId", Integer.toString(regionId));
        netutils.getInstance().getFromServer(HttpUrlConstant.SEARCHAGENTMONEY_DATA, map, handler, 1);
    }

    //回调函数
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 matches the tag passed to getFromServer; a null body leaves the label as it
            // was.
            if (msg.what == 1) {
                String json = (String) msg.obj;
                if (json == null) {

                } else {
                    try {
                        JSONObject json2 = new JSONObject(json);
                        // Only a result of 1 updates the label, showing data.agPreloadMoney as the
                        // prepaid balance in yuan. A missing key throws JSONException, which is
                        // printed, and the label keeps its old text.
                        if(json2.getInt("result")==1){
                            JSONObject json3 =json2.getJSONObject("data");
                            if(json3!= null){
                                Double AgentMoney =json3.getDouble("agMoney");
                                Double AgentPreloadMoney =json3.getDouble("agPreloadMoney");
                                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                                decimalFormat.setRoundingMode(RoundingMode.FLOOR);
                                text_id.setText("预充值余额：" +AgentPreloadMoney + "元");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    //创建TitleView
    private void titleView() {
        View TitleView = findViewById(R.id.title_layout);
        text1 = (TextView) TitleView.findViewById(R.id.title_name);
        text2 = (TextView) TitleView.findViewById(R.id.title_name2);
        // The first title label names the screen; the second opens the release details through
        // onClick.
        text1.setText("广告发布");
        text2.setText("发布明细");
    }
    private void method(){}
}
