/*
 * Shows a detail screen that holds two fragments declared in the layout and switches between them
 * with a two-button radio group. It also sets the header and title text from the "k" intent extra.
 * onCreate finds both fragments, hides them, shows the second one, and then wires the radio group.
 * Every later selection runs the same hide-both-then-show-one transaction. titleView must run
 * before the k branch, because that branch writes to text1.
 */
package com.example.agent.homepage.gainssystem;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;

public class GainssystemDetailActivity extends MyFragActivity {
	public FragmentTransaction fragmentTransaction;
	public RadioGroup bottomRg;
	/**
	 * Index 0 pairs with radio0 and index 1 with radio1. Both fragments are looked up from the
	 * layout, not created here.
	 */
	public Fragment[] mFragments;
	private FragmentManager fragmentManager;
	private RadioButton rbOne, rbTwo;
	private TextView tv_type;
	private int k;
	private TextView text1;
	private TextView text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gainssystem_detail);
		tv_type = (TextView) findViewById(R.id.tv_type);
		titleView();
		mFragments = new Fragment[2];
		fragmentManager = getSupportFragmentManager();
		mFragments[0] = fragmentManager.findFragmentById(R.id.fragment1);
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragment2);
		// 首先全部隐藏
		fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
		// 一开始需要展示的页面
		fragmentTransaction.show(mFragments[1]).commit();
		// 设置底部栏监听事件
		setFragmentIndicator();
		// 设置默认
		rbTwo.setChecked(true);
		// A missing extra reads as 0. A k of 0, or any value outside 1 to 4, leaves tv_type and
		// the title at their layout text.
		k = getIntent().getIntExtra("k", 0);
		if (k == 1) {
			tv_type.setText("买单分润");
			text1.setText("买单分润");
		} else if (k == 2) {
			tv_type.setText("会员收益");
			text1.setText("会员收益");
		} else if (k == 3) {
			tv_type.setText("合作代理商");
			text1.setText("合作代理商");
		} else if (k == 4) {
			tv_type.setText("商户分润");
			text1.setText("商户分润");
		}
	}

	/**
	 * Assigns rbOne and rbTwo, so it must run before onCreate calls rbTwo.setChecked.
	 */
	private void setFragmentIndicator() {
		bottomRg = (RadioGroup) findViewById(R.id.radioGroup1);
		rbOne = (RadioButton) findViewById(R.id.radio0);
		rbTwo = (RadioButton) findViewById(R.id.radio1);
		bottomRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			int j = 1;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change starts a fresh transaction that hides both fragments, so only the
				// chosen one is visible after the commit.
				fragmentTransaction = fragmentManager.beginTransaction().hide(mFragments[0]).hide(mFragments[1]);
				switch (checkedId) {
				case R.id.radio0:
					j = 2;
					// The checked button takes the highlight colour and the other button goes
					// black.
					rbOne.setTextColor(Color.parseColor("#F57A69"));
					rbTwo.setTextColor(Color.parseColor("#000000"));
					fragmentTransaction.show(mFragments[0]).commit();
					// The button is already checked here, so this call does not change the state
					// again.
					rbOne.setChecked(true);
					break;
				case R.id.radio1:
					j = 1;
					rbOne.setTextColor(Color.parseColor("#000000"));
					rbTwo.setTextColor(Color.parseColor("#F57A69"));
					fragmentTransaction.show(mFragments[1]).commit();
					rbTwo.setChecked(true);
					break;

				default:
					break;
				}
			}
		});
	}

	public void onClick(View v) {
		// Only the back image finishes the screen. Clicks from any other view are ignored.
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}

	/**
	 * Hides the secondary title, so only text1 shows. Callers set its text.
	 */
	private void titleView() {
		View layout = findViewById(R.id.title_layout);
		text1 = (TextView) layout.findViewById(R.id.title_name);
		text2 = (TextView) layout.findViewById(R.id.title_name2);
		text2.setVisibility(View.GONE);
	}
}
