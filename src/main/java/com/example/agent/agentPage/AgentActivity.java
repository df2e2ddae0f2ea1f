/*
 * Hosts a four-tab screen whose bottom bar switches one content container between home, income,
 * wait and my fragments, and shows a red badge when the server reports a nonzero waiting count.
 * onCreate binds the views, sends the count request, looks up fragments that are already attached,
 * opens tab 0 and then wires the tab clicks. Each tap first resets all four tabs to their
 * unselected look; selectTab then marks one tab and shows its fragment, creating it on first use,
 * while hiding the rest. The count request uses the region id that ChangeAreaActivity stores in
 * the "address" preferences, and it is sent again whenever a started activity returns RESULT_OK.
 */
package com.example.agent.agentPage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.agent.agentPage.home.HomeFragment;
import com.example.agent.agentPage.income.IncomeFragment;
import com.example.agent.agentPage.my.MyFragment;
import com.example.agent.agentPage.wait.WaitFragment;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentActivity extends MyBaseActivity implements
		View.OnClickListener {
	/**
	 * Replaced on every selectTab call, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction tranaction;
	private HomeFragment homeFragment;
	private IncomeFragment incomeFragment;
	private WaitFragment waitFragment;
	private MyFragment myFragment;
	private FragmentManager manager;
	private PercentLinearLayout ll_home,ll_system,ll_my;
	private PercentRelativeLayout ll_wait;
	private ImageButton ib_home,ib_system,ib_wait,ib_my;
	private TextView text_home,text_system,
			text_wait,text_my;
	/**
	 * Badge whose visibility handler sets from the waiting-count reply.
	 */
	private ImageView image_red;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent);
		MyApplication.getInstance().addActivity(this);
		initView();
		// The reply is handled later through handler, which touches image_red, so initView has to
		// run before this.
		waitTode();
		setView();
		// Must come before setData, because selectTab needs manager.
		initData();
		setData();
		setListener();

	}

	private void setListener() {
		ll_home.setOnClickListener(this);
		ll_system.setOnClickListener(this);
		ll_wait.setOnClickListener(this);
		ll_my.setOnClickListener(this);
	}

	private void setData() {
		selectTab(0);
	}

	private void initData() {
		manager = getSupportFragmentManager();
		tranaction = manager.beginTransaction();

		// Each lookup gives null unless a fragment with that id is already attached; selectTab
		// creates and adds each null one on its first visit.
		homeFragment = (HomeFragment) manager.findFragmentById(R.id.frag_home);
		incomeFragment = (IncomeFragment) manager.findFragmentById(R.id.frag_income);
		waitFragment = (WaitFragment) manager.findFragmentById(R.id.frag_wait);
		myFragment = (MyFragment) manager.findFragmentById(R.id.frag_my);
	}

	private void initView() {
		ll_home = (PercentLinearLayout) findViewById(R.id.id_home);

		ll_system = (PercentLinearLayout) findViewById(R.id.id_system);
		ll_wait = (PercentRelativeLayout) findViewById(R.id.id_wait);

		ll_my = (PercentLinearLayout) findViewById(R.id.id_my);
		ib_home = (ImageButton) findViewById(R.id.img_home);

		ib_system = (ImageButton) findViewById(R.id.img_system);
		ib_wait = (ImageButton) findViewById(R.id.img_wait);
		ib_my = (ImageButton) findViewById(R.id.img_my);

		text_home = (TextView) findViewById(R.id.text_home);

		text_system = (TextView) findViewById(R.id.text_system);
		text_wait = (TextView) findViewById(R.id.text_wait);
		text_my = (TextView) findViewById(R.id.text_my);
		image_red = (ImageView) findViewById(R.id.red);
	}

	private void setView() {
	}

	/**
	 * i is the tab index 0 to 3. Example: the first tap on tab 1 while home is showing hides home,
	 * adds a new IncomeFragment and commits both in one transaction. Any other index commits
	 * nothing.
	 */
	private void selectTab(int i) {
		tranaction=manager.beginTransaction();
		// Hiding every existing fragment in the same transaction leaves only the chosen one
		// visible after commit.
		hideFragments(tranaction);
		switch (i) {
		case 0:
			ib_home.setImageResource(R.mipmap.home_yes);

			text_home.setTextColor(getResources().getColor(R.color.agent_tab_text_yes));

			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				tranaction.add(R.id.id_content, homeFragment).commit();
			} else {
				tranaction.show(homeFragment).commit();
			}
			break;
		case 1:
			ib_system.setImageResource(R.mipmap.system_yes);

			text_system.setTextColor(getResources().getColor(R.color.agent_tab_text_yes));

			if (incomeFragment == null) {
				incomeFragment = new IncomeFragment();
				tranaction.add(R.id.id_content, incomeFragment).commit();
			} else {
				tranaction.show(incomeFragment).commit();
			}
			break;
		case 2:
			ib_wait.setImageResource(R.mipmap.wait_yes);
			text_wait.setTextColor(getResources().getColor(R.color.agent_tab_text_yes));

			if (waitFragment == null) {
				waitFragment = new WaitFragment();
				tranaction.add(R.id.id_content, waitFragment).commit();
			} else {
				tranaction.show(waitFragment).commit();
			}
			break;
		case 3:
			ib_my.setImageResource(R.mipmap.my_yes);

			text_my.setTextColor(getResources().getColor(R.color.agent_tab_text_yes));

			if (myFragment == null) {
				myFragment = new MyFragment();
				tranaction.add(R.id.id_content, myFragment).commit();
			} else {
				tranaction.show(myFragment).commit();
			}
			break;
		}
	}

	/**
	 * Fragments not yet created are still null and are skipped.
	 */
	private void hideFragments(FragmentTransaction tran) {
		if (homeFragment != null) {
			tran.hide(homeFragment);
		}
		if (incomeFragment != null) {
			tran.hide(incomeFragment);
		}
		if (waitFragment != null) {
			tran.hide(waitFragment);
		}
		if (myFragment != null) {
			tran.hide(myFragment);
		}
	}

	/**
	 * onClick calls this before selectTab, so only the newly selected tab ends up with the "yes"
	 * icon and text color.
	 */
	private void resetImgs(){
		ib_home.setImageResource(R.mipmap.home_no);

		ib_system.setImageResource(R.mipmap.system_no);
		ib_wait.setImageResource(R.mipmap.wait_no);
		ib_my.setImageResource(R.mipmap.my_no);
		text_home.setTextColor(getResources().getColor(R.color.agent_tab_text_no));

		text_system.setTextColor(getResources().getColor(R.color.agent_tab_text_no));
		text_wait.setTextColor(getResources().getColor(R.color.agent_tab_text_no));
		text_my.setTextColor(getResources().getColor(R.color.agent_tab_text_no));
	}

	@Override
	public void onClick(View v) {
		resetImgs();
		switch (v.getId()) {
		case R.id.id_home:
			selectTab(0);
			break;
		case R.id.id_system:
			selectTab(1);
			break;
		case R.id.id_wait:
			selectTab(2);
			break;
		case R.id.id_my:
			selectTab(3);
			break;

		}
	}
	@Override
	public boolean onKeyDown(int curCode, KeyEvent event) {
		// Back sends the user to the launcher home screen instead of finishing, and returning true
		// consumes the key, so this activity is not destroyed by Back.
		if (curCode == KeyEvent.KEYCODE_BACK) {
			// 模拟一个Home 键按下的动作
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
			return true;
		}
		return super.onKeyDown(curCode, event);
	}
	/**
	 * what 1 is the reply to waitTode, and obj holds the response body. {"data":3} shows the badge
	 * and {"data":0} hides it. A body that cannot be parsed is ignored and leaves the badge as it
	 * was.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1){
				String s=(String)msg.obj;
				try {
					JSONObject object =new JSONObject(s);
					if (object.getString("data")!=null){
						if (object
								.getInt("data")  != 0) {
							image_red.setVisibility(View.VISIBLE);

						}else {
							image_red.setVisibility(View.GONE);

						}
					}

				} catch (JSONException e) {
				}
			}
		}
	};
	private void waitTode(){
		SharedPreferences preferences=getSharedPreferences("address",MODE_PRIVATE);
		// Falls back to region 0 when no region has been picked yet.
		int regionId=preferences.getInt("regionId",0);
		JSONObject  jsonObject =new JSONObject();
		try {
			jsonObject.put("agentRegionId",regionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts to the count endpoint; the reply comes back to handler tagged what 1.
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTWAITCOUNT,jsonObject,handler,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from any request refreshes the badge, for example after a new region is
		// chosen.
		if (resultCode==RESULT_OK){
			waitTode();
		}
	}
}
