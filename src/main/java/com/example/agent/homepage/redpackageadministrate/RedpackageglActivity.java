/*
 * Shows three red-packet list fragments in one frame and switches between them from a bottom radio
 * group, remembering the chosen tab in position. The title's search label opens
 * RedBagSearchActivity with that tab number. When the search returns result code 3 for request 4,
 * onActivityResult reads a merchant name from the SharedPreferences file named after the tab's
 * fragment tag ("all", "bri" or "put") and passes it to that fragment's refreshPullRefreshAdapter.
 * onCreate first clears all three stored names, and the radio listener must be attached before
 * rbOne is checked, because checking it is what runs the first switch.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;

public class RedpackageglActivity extends MyFragActivity implements TextWatcher {

    private FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    private TextView text1, text2;

    public RadioGroup bottomRg;
    private RadioButton rbOne, rbTwo, rbThree;
    private AllredpackageFragment allredpackageFragment;
    private BridgedingFragment bridgedingFragment;
    private PutinFragment putinFragment;
    private SharedPreferences sp;
    private String merchantPYName;
    /**
     * Set only by the radio listener: 1 for allredpackageFragment, 2 for bridgedingFragment, 3 for
     * putinFragment. It decides both the search extra and which preferences file is read on
     * return.
     */
    private int position = 1;//点击了哪个子项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redpackagegl_main);
        initView();
        titleView();
        initData();
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has already re-added the fragments, so
        // they are looked up by the same tags used in add() instead of being created a second
        // time.
        if (savedInstanceState != null) {
            allredpackageFragment = (AllredpackageFragment) fragmentManager.findFragmentByTag("all");
            bridgedingFragment = (BridgedingFragment) fragmentManager.findFragmentByTag("bri");
            putinFragment = (PutinFragment) fragmentManager.findFragmentByTag("put");
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // If any one of the three is missing, all three are created and added together, so each
        // field points at a fragment the manager holds.
        if (allredpackageFragment == null || bridgedingFragment == null || putinFragment == null) {
            allredpackageFragment = new AllredpackageFragment();
            bridgedingFragment = new BridgedingFragment();
            putinFragment = new PutinFragment();
            fragmentTransaction
                    .add(R.id.FrameLayout1, allredpackageFragment, "all")
                    .add(R.id.FrameLayout1, bridgedingFragment, "bri")
                    .add(R.id.FrameLayout1, putinFragment, "put");
        }
        // All three are hidden and then the first is shown in the same transaction, so only one
        // fragment is visible in FrameLayout1 whatever state was restored.
        fragmentTransaction
                .hide(allredpackageFragment)
                .hide(bridgedingFragment)
                .hide(putinFragment);
        fragmentTransaction.show(allredpackageFragment).commit();
        setFragmentIndicator();
        // Checking the first button fires the group's listener set up just above, which commits
        // another transaction showing allredpackageFragment and calls its refresh with null.
        rbOne.setChecked(true);
    }

    /**
     * Writes null under MerchantPYName in each of the three files, so a name stored on an earlier
     * visit is not read back by onActivityResult.
     */
    private void initData() {
        sp = getSharedPreferences("all", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("MerchantPYName", null);
        editor.commit();
        sp = getSharedPreferences("bri", 0);
        editor = sp.edit();
        editor.putString("MerchantPYName", null);
        editor.commit();
        sp = getSharedPreferences("put", 0);
        editor = sp.edit();
        editor.putString("MerchantPYName", null);
        editor.commit();
    }

    /**
     * 底部标签栏的点击切换显示效果
     */
    private void setFragmentIndicator() {
        bottomRg = (RadioGroup) findViewById(R.id.radioGroup1);
        rbOne = (RadioButton) findViewById(R.id.radio0);
        rbTwo = (RadioButton) findViewById(R.id.radio1);
        rbThree = (RadioButton) findViewById(R.id.radio2);
        bottomRg
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    int index = 1;

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each check change starts a fresh transaction that hides all three
                        // fragments; the matching case then shows one and commits, so only one is
                        // visible at a time.
                        fragmentTransaction = fragmentManager
                                .beginTransaction()
                                .hide(allredpackageFragment)
                                .hide(bridgedingFragment)
                                .hide(putinFragment);
                        switch (checkedId) {
                            case R.id.radio0:
                                index = 1;
                                position = 1;
                                fragmentTransaction.show(allredpackageFragment).commit();
                                // A tab switch refreshes with null; the name stored for a tab is
                                // read only after a search returns.
                                allredpackageFragment.refreshPullRefreshAdapter(null);
                                break;
                            case R.id.radio1:
                                index = 2;
                                position = 2;
                                fragmentTransaction.show(bridgedingFragment).commit();
                                bridgedingFragment.refreshPullRefreshAdapter(null);
                                break;
                            case R.id.radio2:
                                index = 3;
                                position = 3;
                                fragmentTransaction.show(putinFragment).commit();
                                putinFragment.refreshPullRefreshAdapter(null);
                                break;
                            default:
                                break;
                        }

                    }
                });
    }

    private void initView() {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.title_name2:
                //点击搜索
                Intent intent = new Intent(this, RedBagSearchActivity.class);
                // The search screen gets the current tab number, e.g. 2 while bridgedingFragment
                // is shown, and a fixed type of 1. Request code 4 must match the check in
                // onActivityResult.
                intent.putExtra("position", position);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 4);
                break;
        }
    }

    private void titleView() {
        View layout = (View) findViewById(R.id.title_layout);
        text1 = (TextView) layout.findViewById(R.id.title_name);
        text2 = (TextView) layout.findViewById(R.id.title_name2);
        text1.setText("红包管理");
        text2.setText("搜索");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other pair, such as a cancelled search, leaves the shown list as it is.
        if (resultCode == 3 && requestCode == 4) {
            if (position == 1) {//全部
                if(allredpackageFragment != null){
                    sp = getSharedPreferences("all", 0);
                    // The value may be null if initData cleared it and nothing wrote it since;
                    // that null is passed on unchanged.
                    merchantPYName = sp.getString("MerchantPYName", null);
                    allredpackageFragment.refreshPullRefreshAdapter(merchantPYName);
                }
            } else if (position == 2) {//待投放
                if(bridgedingFragment != null){
                    sp = getSharedPreferences("bri", 0);
                    merchantPYName = sp.getString("MerchantPYName", null);
                    bridgedingFragment.refreshPullRefreshAdapter(merchantPYName);
                }
            } else if (position == 3) {//已投放
                if(putinFragment != null){
                    sp = getSharedPreferences("put", 0);
                    merchantPYName = sp.getString("MerchantPYName", null);
                    putinFragment.refreshPullRefreshAdapter(merchantPYName);
                }
            }
        }
    }
}
