/*
 * Fragment for the second-level agent tab. onCreateView inflates second_agent_fragment without
 * attaching it to the container, keeps the view in rootView, and returns it to the hosting
 * ViewPager.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.fubaagent.R;

/**
 * Description:二级代理商
 */

public class SecondAgentFragemnt extends Fragment {

   View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.second_agent_fragment, container,false);
        findId();
        initData();
        return rootView;
    }

    private void findId() {
    }

    private void initData() {

    }

}
