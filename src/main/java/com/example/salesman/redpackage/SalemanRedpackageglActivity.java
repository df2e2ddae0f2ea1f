/*
 * Hosts three red-package list fragments, all-packages, bridged and put-in, in one FrameLayout and
 * switches between them with a bottom RadioGroup. Only one fragment is visible at a time. The
 * selected tab is kept in position, and results from the create screen (request 5) and search
 * screen (request 4) reload only the fragment for that tab. initData clears the saved
 * merchant-name filter in all three preference stores ("SaleAll", "SaleBri", "SalePul") at start
 * and on every tab switch.
 */
package com.example.salesman.redpackage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;

public class SalemanRedpackageglActivity extends MyFragActivity{
	private SharedPreferences sp;
	private FragmentManager fragmentManager;
	private String merchantPYName;// 查询
	public FragmentTransaction fragmentTransaction;
	private RadioButton rbOne,rbTwo,rbThree;
	public RadioGroup bottomRg;
	private SalemanAllredpackageFragment allredpackageFragment;
	private SalemanBridgedingFragment bridgedingFragment;
	private SalemanPutinFragment putinFragment;
	private RelativeLayout rl_create;
	/**
	 * Tab index from 1 to 3; it chooses which fragment onActivityResult reloads and is passed to
	 * the search screen.
	 */
	private int position=1;
	private TextView textView_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saleman_redpackagegl);
		rl_create = (RelativeLayout) findViewById(R.id.rl_create);
		initView();
		initData();
		fragmentManager = this.getSupportFragmentManager();
		// After recreation, the fragment manager already holds the fragments, so they are looked
		// up by the tags used when they were added.
		if (savedInstanceState != null) {
			allredpackageFragment=(SalemanAllredpackageFragment) fragmentManager.findFragmentByTag("all");
			bridgedingFragment=(SalemanBridgedingFragment) fragmentManager.findFragmentByTag("bri");
			putinFragment=(SalemanPutinFragment) fragmentManager.findFragmentByTag("put");
		}
		fragmentTransaction = fragmentManager.beginTransaction();
		// If any of the three is missing, fresh instances of all three are created and added under
		// the tags "all", "bri" and "put".
		if (allredpackageFragment == null || bridgedingFragment == null || putinFragment == null) {
			allredpackageFragment=new SalemanAllredpackageFragment();
			bridgedingFragment=new SalemanBridgedingFragment();
			putinFragment=new SalemanPutinFragment();
			fragmentTransaction
					.add(R.id.FrameLayout1, allredpackageFragment, "all")
					.add(R.id.FrameLayout1, bridgedingFragment, "bri")
					.add(R.id.FrameLayout1, putinFragment, "put");
		}
		// All three are hidden in the same transaction that shows the first tab, so only the
		// all-packages list is visible at start.
		fragmentTransaction
				.hide(allredpackageFragment)
				.hide(bridgedingFragment)
				.hide(putinFragment);
		fragmentTransaction.show(allredpackageFragment)
		.commit();
		setFragmentIndicator();
		// Runs after the listener is attached, so a change of checked state here goes through
		// onCheckedChanged.
		rbOne.setChecked(true);
	}
	private void initView() {
		textView_search=(TextView) findViewById(R.id.tv_salaman_search);
	}
	private void setFragmentIndicator() {
		bottomRg = (RadioGroup) findViewById(R.id.radioGroup1);
		rbOne = (RadioButton) findViewById(R.id.radio0);
		rbTwo = (RadioButton) findViewById(R.id.radio1);
		rbThree = (RadioButton) findViewById(R.id.radio2);
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			int selectedTab = 1;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Starts a new transaction on each change, hides every fragment and shows only the
				// chosen one.
				fragmentTransaction=fragmentManager.beginTransaction()
						.hide(allredpackageFragment)
						.hide(bridgedingFragment)
						.hide(putinFragment);
				// Clearing the filters before the reload means a tab switch always shows an
				// unfiltered list, since each branch below passes null.
				initData();
				switch (checkedId) {
				case R.id.radio0:
					selectedTab = 1;
					position=1;
					fragmentTransaction.show(allredpackageFragment)
							.commit();
					allredpackageFragment.refreshPullRefreshAdapter(null);
					break;
				case R.id.radio1:
					selectedTab = 2;
					position=2;
					fragmentTransaction.show(bridgedingFragment)
							.commit();
					bridgedingFragment.refreshPullRefreshAdapter(null);
					break;
				case R.id.radio2:
					selectedTab = 3;
					position=3;
					fragmentTransaction.show(putinFragment)
							.commit();
					putinFragment.refreshPullRefreshAdapter(null);
					break;
				}

			}
		});
	}
	
	/**
	 * Writes a null MerchantPYName into each of the three stores, which the fragments read back as
	 * no filter.
	 */
	private void initData() {
		SharedPreferences.Editor editor1 = getSharedPreferences("SaleAll",
				0).edit();
		editor1.putString("MerchantPYName", null);
		editor1.commit();
		SharedPreferences.Editor editor2 = getSharedPreferences("SaleBri",
				0).edit();
		editor2.putString("MerchantPYName", null);
		editor2.commit();		
		SharedPreferences.Editor editor3 = getSharedPreferences("SalePul",
				0).edit();
		editor3.putString("MerchantPYName", null);
		editor3.commit();
	}
	
	/**
	 * Dispatches on the view id: back closes the screen, create opens the creation screen with tag
	 * "1", and search opens the search screen.
	 */
	public void onClick (View v){
    	switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.rl_create:
			Intent i=new Intent(SalemanRedpackageglActivity.this,CreateRedpackageActivity.class);
			Bundle bundle1=new Bundle();
			bundle1.putString("tag", "1");
			i.putExtra("create", bundle1);
			startActivityForResult(i,5);
			break;
		case R.id.tv_salaman_search:
			Intent j = new Intent(this,RedBagSearchActivity.class);
			j.putExtra("position", position);
			j.putExtra("type", 2);
			// Passes the current tab and type 2 to the search screen. Request 4 is then handled in
			// onActivityResult.
			startActivityForResult(j, 4);
			break;
		default:
			break;
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// After the create screen returns OK, the visible tab reloads from page 1 without a
			// filter.
			case 5:
			switch(position){
				case 1:
					if(allredpackageFragment!=null){
						allredpackageFragment.refreshPullRefreshAdapter(null);
					}
					break;
				case 2:
					if(bridgedingFragment!=null){
						bridgedingFragment.refreshPullRefreshAdapter(null);
					}
					break;
				case 3:
					if(putinFragment!=null){
						putinFragment.refreshPullRefreshAdapter(null);
					}
					break;
			}
				break;
			// After a search returns OK, the merchant name is read from the store for the current
			// tab and that tab's fragment reloads with it. For example, with position 3 it reads
			// "SalePul" and reloads putinFragment.
			case 4:
				switch (position) {
				case 1:
					if(allredpackageFragment!=null){
						sp=getSharedPreferences("SaleAll", 0);
						merchantPYName = sp.getString("MerchantPYName", null);
						allredpackageFragment.refreshPullRefreshAdapter(merchantPYName);
					}
					break;
				case 2:
					if(bridgedingFragment!=null){
						sp=getSharedPreferences("SaleBri", 0);
						merchantPYName = sp.getString("MerchantPYName", null);
						bridgedingFragment.refreshPullRefreshAdapter(merchantPYName);
					}
					break;
				case 3:
					if(putinFragment!=null){
						sp=getSharedPreferences("SalePul", 0);
						merchantPYName = sp.getString("MerchantPYName", null);
						putinFragment.refreshPullRefreshAdapter(merchantPYName);
					}
					break;
				}
				break;
			}
		}
	}
	
}
