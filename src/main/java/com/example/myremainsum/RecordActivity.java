/*
 * Hosts two swipeable record pages, withdrawals first and recharges second, under a pair of tab
 * labels with a sliding underline. onCreate looks up the views and may relabel the first tab from
 * the "on" preferences. It then sizes the underline to half the screen before InitView wires up
 * the pager. Selecting a page recolours the tabs and records the current index, which
 * onPageScrolled uses to move the underline. Back, whether by key or through the image_back view,
 * finishes with RESULT_OK, and a static flag is true only between onResume and onPause.
 */
package com.example.myremainsum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.ExampleUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 历史记录
 *
 */
public class RecordActivity extends MyFragActivity {

	
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Static, so every instance shares it and other classes can read it without a reference.
	 */
	public static boolean isForeground = false;
	
	private List<Fragment> mDatas;
	private ViewPager mPager;
	private FragmentPagerAdapter mAdapter;
	
	private ImageView image1,cursor;
	private TextView text1,text2;
	private LinearLayout l,lay_unreceive,lay_aleadyreceive;
	private TextView tv_unreceive,tv_aleadyreceive;
	private int screenW;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrecord_main);
		findid();
		titleView();
		method();
		SharedPreferences pre = getSharedPreferences("on", Context.MODE_PRIVATE);
		int tag = pre.getInt("tag", 0);
		mPager=(ViewPager)findViewById(R.id.vPager);
		tv_unreceive=(TextView)findViewById(R.id.tv_unreceive);
		tv_aleadyreceive=(TextView)findViewById(R.id.tv_aleadyreceive);
		lay_unreceive=(LinearLayout)findViewById(R.id.lay_unreceive);
		lay_aleadyreceive=(LinearLayout)findViewById(R.id.lay_aleadyreceive);
		cursor=(ImageView)findViewById(R.id.cursor1);
		// A stored tag of 1 renames the first tab; any other value, or none (default 0), keeps the
		// layout's text.
		if(tag == 1){
			tv_unreceive.setText("被拒记录");
		}
		// Must follow the cursor lookup above, since it reads cursor's layout params.
		initTabLine();
		InitView();
	}
	private void initTabLine(){

	    Display display =getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    // Half the screen width, one slot per tab; with a 1080 px screen, screenW is 540.
	    screenW= outMetrics.widthPixels/2;

	    ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
	    layoutParams.width = screenW;
	    cursor.setLayoutParams(layoutParams);

	}

	/**
	 * 初始化View
	 */
	private int mCurrentPageIndex;
	private void InitView(){
		// lay_unreceive switches to page 0 (withdrawals) and lay_aleadyreceive to page 1 (recharges).
		lay_unreceive.setOnClickListener(new MyOnClickListener(0));
		lay_aleadyreceive.setOnClickListener(new MyOnClickListener(1));

		mDatas = new ArrayList<Fragment>();
		RechargerecordFragemt finish=new RechargerecordFragemt();
		TxRecordFragment undo=new TxRecordFragment();
		// The order of these adds fixes the page order: TxRecordFragment is page 0 and
		// RechargerecordFragemt is page 1.
		mDatas.add(undo);
		mDatas.add(finish);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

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
			public void onPageSelected(int index) {
				// Both tabs are reset to #525252 before the selected one gets #eb5e5e; an index
				// other than 0 or 1 leaves both grey.
				resetTextView();
				switch (index)
				{
					case 0:
						tv_unreceive.setTextColor(Color.parseColor("#eb5e5e"));
						break;
					case 1:
						tv_aleadyreceive.setTextColor(Color.parseColor("#eb5e5e"));
						break;
				}
				// onPageScrolled reads this to tell which way a drag between pages 0 and 1 is
				// going.
				mCurrentPageIndex=index;
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				System.out.println(position+","+positionOffset+","+positionOffsetPixels);
				// The cast requires cursor to sit inside a LinearLayout.
				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)cursor.getLayoutParams();
				if(mCurrentPageIndex==0&&position==0)//0->1移动
				{
					// Dragging away from page 0, margin = offset × screenW, so with screenW 540
					// and offset 0.5 the underline sits at 270.
					lp.leftMargin=(int)(positionOffset*screenW + mCurrentPageIndex*(screenW));
				}
				else if(mCurrentPageIndex==1&&position==0)
				{
					// Dragging back from page 1, the offset runs from 1 toward 0 and margin = 540
					// + (offset − 1) × 540, moving from 540 down to 0; at offset 0.5 it is 270.
					lp.leftMargin=(int)(mCurrentPageIndex*(screenW)+(positionOffset-1)*screenW);

				}
				cursor.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			private void resetTextView() {
				tv_unreceive.setTextColor(Color.parseColor("#525252"));
				tv_aleadyreceive.setTextColor(Color.parseColor("#525252"));
			}
		});
	}
	public class MyOnClickListener implements View.OnClickListener{
		private int index=0;
		public MyOnClickListener(int i)
		{
			index=i;
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	}



	/**
	 * Only image_back is handled; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the activity finishes with RESULT_OK instead of taking the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Intents with any other action are ignored.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				System.out.println("extras"+extras);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	public void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}
	
	private void titleView(){
		View view=findViewById(R.id.title_layout);
		text1=(TextView)view.findViewById(R.id.title_name);
		text2=(TextView)view.findViewById(R.id.title_name2);
		text1.setText("记录");
		text2.setVisibility(View.GONE);
	}
	private void findid(){
	}
	private void method(){
	}
	
}
