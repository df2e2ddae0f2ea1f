/*
 * Hosts the four tab fragments of the business analysis screen in one container and switches
 * between them with a radio group. On creation it looks up the radio buttons and stores today's
 * date as both start and end under the guideTime preferences. It then reuses the fragments by tag
 * or adds them, hides all four and shows the analysis one. After that, each radio change hides all
 * four again and shows the one for the checked button, and the title bar gets a fixed title with
 * its second label hidden.
 */
package com.example.agent.homepage.business;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;

public class BusinessanalysisActivity extends MyFragActivity {

    public RadioGroup radioGroup1;
    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private RadioButton radio3;
    private FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    private TextView text1;
    private TextView text2;

    private AnalysisFragment analysisFragment;
    private Consumption_Fragment consumption_fragment;
    private Store_rankingFragment rankingFragment;
    private Business_Guide_Fragment business_guide_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_analysis);
        // initView must run first, because initData registers the listener on radioGroup1 and
        // checks radio0, and initView is what looks them up.
        initView();
        initData();
        titleView();
    }

    private void initData() {
        //保存引导查询的时间
        String currentDate = DateUtil.getCurrentDate();
        // Both start and end are today's date, so the stored guide range covers a single day;
        // commit writes it synchronously before the fragments are set up.
        String currentDate1 = DateUtil.getCurrentDate();
        SharedPreferences guideTime = getSharedPreferences("guideTime", MODE_PRIVATE);
        SharedPreferences.Editor edit = guideTime.edit();
        edit = guideTime.edit();
        edit.putString("startTime",currentDate1);
        edit.putString("endTime",currentDate);
        edit.commit();


        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores fragments under their
        // tags, so they are looked up here before anything is added.
        analysisFragment = (AnalysisFragment) fragmentManager.findFragmentByTag("analysis");
        consumption_fragment = (Consumption_Fragment) fragmentManager.findFragmentByTag("consumption");
        rankingFragment = (Store_rankingFragment) fragmentManager.findFragmentByTag("ranking");
        business_guide_fragment = (Business_Guide_Fragment) fragmentManager.findFragmentByTag("guide");
        fragmentTransaction = fragmentManager.beginTransaction();
        // If even one tag is missing, all four fragments are created fresh and added to
        // frameLayout1 under the same tags.
        if (analysisFragment == null || consumption_fragment == null
                || rankingFragment == null || business_guide_fragment == null) {
            analysisFragment = new AnalysisFragment();
            consumption_fragment = new Consumption_Fragment();
            rankingFragment = new Store_rankingFragment();
            business_guide_fragment = new Business_Guide_Fragment();
            fragmentTransaction
                    .add(R.id.frameLayout1, analysisFragment, "analysis")
                    .add(R.id.frameLayout1, consumption_fragment, "consumption")
                    .add(R.id.frameLayout1, rankingFragment, "ranking")
                    .add(R.id.frameLayout1, business_guide_fragment, "guide");
        }
        // Whether the fragments are new or restored, every one is hidden and only analysis is
        // shown, so restored state cannot leave another tab visible.
        fragmentTransaction
                .hide(analysisFragment)
                .hide(consumption_fragment)
                .hide(rankingFragment)
                .hide(business_guide_fragment);
        fragmentTransaction.show(analysisFragment).commit();
        setFragmentIndicator();

        // The listener is already set at this point, so if radio0 was not checked yet the listener
        // fires and repeats the hide-all, show-analysis transaction.
        radio0.setChecked(true);
    }

    private void setFragmentIndicator() {
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            int j = 1;

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A committed transaction cannot be committed again, so each change begins a new
                // one and replaces the shared field.
                fragmentTransaction= fragmentManager.beginTransaction()
                        .hide(analysisFragment)
                        .hide(consumption_fragment)
                        .hide(rankingFragment)
                        .hide(business_guide_fragment);
                // An id matching none of the four cases leaves the transaction uncommitted, so
                // nothing changes on screen.
                switch (i) {
                    case R.id.radio0:
                        j = 1;
                        fragmentTransaction.show(analysisFragment).commit();
                        break;
                    case R.id.radio1:
                        j = 2;
                        fragmentTransaction.show(consumption_fragment).commit();
                        break;
                    case R.id.radio2:
                        j = 3;
                        fragmentTransaction.show(rankingFragment).commit();
                        break;
                    case R.id.radio3:
                        fragmentTransaction.show(business_guide_fragment).commit();
                        break;
                }
            }
        });
    }

    private void initView() {
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
    }

    /**
     * Only the image_back id is handled, and it closes the activity; clicks from any other view
     * are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("经营分析");
        text2.setVisibility(View.GONE);
    }


}
