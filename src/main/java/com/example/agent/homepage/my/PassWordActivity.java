/*
 * Shows a password menu screen. The title bar is set up on creation. Clicks either close the
 * screen or open ChangepasswordActivity with a Bundle under the extra key "password", whose "tag"
 * string says which password to change. A static field exposes the live instance between onCreate
 * and onDestroy.
 */
package com.example.agent.homepage.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

/**
 * Description: 密码修改
 */

public class PassWordActivity extends MyBaseActivity {

    private TextView text1;
    private TextView text2;
    /**
     * Points at the current instance from onCreate until that same instance is destroyed, and is
     * null otherwise.
     */
    public static PassWordActivity passWordActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_word);
        passWordActivity = this;
        MyApplication.getInstance().addActivity(PassWordActivity.this);
        titleView();
    }

    // 点击事件
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.image_back:
                // 返回
                this.finish();
                break;

            case R.id.loginPassword:
                // 登录密码
                Intent intent = new Intent(this, ChangepasswordActivity.class);
                Bundle bundle = new Bundle();
                // Tag "1" selects the login password; the payment case below sends "0" under the
                // same keys.
                bundle.putString("tag","1");
                intent.putExtra("password",bundle);
                startActivity(intent);
                break;
            case R.id.payPassword:
                // 交易密码;
                Intent intent1 = new Intent(this, ChangepasswordActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("tag","0");
                intent1.putExtra("password",bundle1);
                startActivity(intent1);

                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Cleared only when it still refers to this instance, so a newer instance that has already
        // replaced it keeps its reference.
        if (passWordActivity == this) {
            passWordActivity = null;
        }
        super.onDestroy();
    }

    private void titleView() {
        View titleLayout = findViewById(R.id.title_layout);

        text1 = (TextView) titleLayout.findViewById(R.id.title_name);
        text2 = (TextView) titleLayout.findViewById(R.id.title_name2);

        text1.setText("修改密码");
        text2.setVisibility(View.GONE);
    }
}
