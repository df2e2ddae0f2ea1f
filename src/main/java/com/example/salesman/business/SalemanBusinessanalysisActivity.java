/*
 * Runs the salesman business-analysis screen, where four fragments share one container and a radio
 * group picks which one is visible. onCreate binds the views, then initData stores today's date as
 * the guide date range, adds or reuses the fragments and wires the radio listener; titleView then
 * sets the header. Switching tabs never recreates fragments: each switch hides all four and shows
 * one in a fresh transaction.
 */
package com.example.salesman.business;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;

public class SalemanBusinessanalysisActivity extends MyFragActivity {
	/**
	 * Replaced by a new transaction on every tab switch, because a FragmentTransaction cannot be
	 * committed a second time.
	 */
	public FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private SalemanAnalysisFragment analysisFragment;
	private SalemanConsumption_Fragment consumption_fragment;
	private SalemanStore_rankingFragment rankingFragment;
	private SalemanBusiness_Guide_Fragment business_guide_fragment;
	public RadioGroup radioGroup1;
	private PercentFrameLayout frameLayout1;
	private RadioButton radio0,radio1,radio2,radio3;
	private TextView  text1,text2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_analysis);
		// initView must run before initData, which reads radioGroup1 and radio0.
		initView();
		initData();
		titleView();

	}
	private void initData() {
		String endtime = DateUtil.getCurrentDate();
		//开始的时间等于结束的时间
		String starTime = DateUtil.getCurrentDate();
		// Today's date is written as both the start and the end of the range under "guideTime";
		// commit() writes synchronously, so the values are stored before the fragments are added
		// below.
		SharedPreferences sharedPreferences_log=getSharedPreferences("guideTime",MODE_PRIVATE);
		sharedPreferences_log.edit();
		SharedPreferences.Editor editor = sharedPreferences_log.edit();
		editor.putString("startTime",starTime);
		editor.putString("endTime",endtime);
		editor.commit();
		
		fragmentManager=getSupportFragmentManager();
		// After the activity is recreated, the fragment manager may already hold fragments under
		// these tags; looking them up first keeps a second copy from being added to the container.
		analysisFragment=(SalemanAnalysisFragment)fragmentManager.findFragmentByTag("analysis");
		consumption_fragment=(SalemanConsumption_Fragment)fragmentManager.findFragmentByTag("consumption");
		rankingFragment=(SalemanStore_rankingFragment)fragmentManager.findFragmentByTag("ranking");
		business_guide_fragment=(SalemanBusiness_Guide_Fragment)fragmentManager.findFragmentByTag("guide");
		fragmentTransaction=fragmentManager.beginTransaction();
		
		// 添加并隐藏所有fragment
		if (analysisFragment==null) {
		analysisFragment=new SalemanAnalysisFragment();
		consumption_fragment=new SalemanConsumption_Fragment();
		rankingFragment=new SalemanStore_rankingFragment();
		business_guide_fragment=new SalemanBusiness_Guide_Fragment();
		  fragmentTransaction.
		  add(R.id.frameLayout1, analysisFragment, "analysis").
		  add(R.id.frameLayout1,  consumption_fragment, "consumption").
		  add(R.id.frameLayout1, rankingFragment, "ranking").
		  add(R.id.frameLayout1,business_guide_fragment, "guide");
		}
		  // All four are hidden and the analysis fragment shown in one transaction, so it is the
		  // visible one whether the fragments were just added or restored.
		  fragmentTransaction.
		   hide(analysisFragment).
		  hide( consumption_fragment).
		  hide( rankingFragment).
		hide(business_guide_fragment);

		fragmentTransaction.show(analysisFragment).commit();
		 

		
		setFragmentIndicator();

		// This runs after the listener is attached; if radio0 was not already checked, it triggers
		// onCheckedChanged, which shows the analysis fragment again.
		radio0.setChecked(true);

	}

	/**
	 * 设置TAB的指示器
	 */
	private void setFragmentIndicator() {
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				fragmentTransaction=fragmentManager.beginTransaction();
				
			      fragmentTransaction.
				  hide(analysisFragment).
				  hide( consumption_fragment).
				  hide( rankingFragment).
				hide(business_guide_fragment);
				// Each radio id maps to one fragment: radio0 to analysis, radio1 to consumption,
				// radio2 to ranking and radio3 to guide.
				switch (checkedId) {
				case R.id.radio0:
					fragmentTransaction.show(analysisFragment).
					commit();
					break;
				case R.id.radio1:
					fragmentTransaction.show(consumption_fragment).
					commit();
					break;
				case R.id.radio2:
					fragmentTransaction.show(rankingFragment).
					commit();
					break;
				case R.id.radio3:
					fragmentTransaction.show(business_guide_fragment).
					commit();
					break;
				default:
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
	   public void onClick(View v) {
		   // Only the back image is handled, and it closes the screen.
		   switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		default:
			break;
		}
	   }

	   private void titleView(){
	     	// The title TextViews are looked up inside the title layout, not in the activity root.
	     	View title=findViewById(R.id.title_layout);
	     	text1= (TextView) title.findViewById(R.id.title_name);
	     	text2 = (TextView) title.findViewById(R.id.title_name2);
	    	text1.setText("经营分析");
	    	text2.setVisibility(View.GONE);
	    }
}
