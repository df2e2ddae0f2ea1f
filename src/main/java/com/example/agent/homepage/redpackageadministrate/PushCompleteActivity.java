/*
 * Shows the static push-success screen; onCreate only sets the activity_push_complete layout on
 * top of the shared base activity.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.os.Bundle;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

/**
 * @Describe 推单成功
 */
public class PushCompleteActivity extends MyBaseActivity {

    private TextView tv_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_complete);
    }
}
