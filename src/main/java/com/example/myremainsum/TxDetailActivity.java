/*
 * Shows one record passed in through the launching Intent's extras: a published red-packet ad when
 * flag is 0, or a withdrawal for any other flag. onCreate binds the views through findid and
 * copies the extras into fields. setData then relabels the screen for the ad case, and the
 * withdrawal_state branch picks the progress image, colours and status text. findid must run
 * first, because setData, the state branch and the closing setText calls all use the view fields
 * it fills.
 */
package com.example.myremainsum;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

public class TxDetailActivity extends MyBaseActivity{

	private int withdrawal_state;
	private String withdrawtime;
	private String forecastTime;
	private String withdrawmode;
	private String withdrawid;
	private TextView money;
	private TextView text1;
	private TextView text2;
	/**
	 * 0 means an ad record and any other value a withdrawal; it decides both setData's relabelling
	 * and whether the fee line is filled.
	 */
	private int flag;
	private TextView text_daozhang;
	private TextView text_chenggong;
	private TextView fw_money;
	private TextView tv_time1;
	private TextView tv_time2;
	private TextView tv_judge;
	private TextView tv_state;
	private ImageView iv_jdt1;
	private ImageView iv_jdt;
	private TextView bank_name;
	private TextView tv_danhao;
	private TextView dz_time;
	private TextView text_time;
	private TextView text_danhao;
	private int piaoType;
	/**
	 * Read from the extras even for withdrawals, where Bundle.getInt yields 0 for a missing key;
	 * setData looks at it only when flag is 0.
	 */
	private int adType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txdetail_main);
		findid();
		Bundle bundle=this.getIntent().getExtras();
		withdrawal_state = bundle.getInt("withdrawal_state");
		// getDouble returns a primitive that is boxed here, and the concatenation below prints
		// Java's default format, so 100 shows as "100.0".
		Double withdrawmoney =  bundle.getDouble("withdrawmoney");
		withdrawtime = bundle.getString("withdrawtime");
		forecastTime = bundle.getString("forecastTime");
		withdrawmode = bundle.getString("withdrawmode");
		withdrawid = bundle.getString("withdrawid");
		flag = bundle.getInt("flag");
		adType = bundle.getInt("adType");
		Double serviceMoney;
		money.setText(""+withdrawmoney);
		// Runs before the state branch, so in the ad case its labels and the fw_money ad-type text
		// stay, because the flag-0 arms below touch only tv_state; tv_time1 and tv_time2 still get
		// text below but stay hidden.
		setData();
		titleView();
		// Only states 0, 1, 2 and 4 are handled; any other value skips every arm, so the time
		// lines, progress images and colours keep what the layout declares.
		if (withdrawal_state==0) {
			tv_time1.setText(withdrawtime);
			tv_time2.setText(forecastTime);
			iv_jdt1.setVisibility(View.GONE);
			iv_jdt.setVisibility(View.VISIBLE);
			tv_judge.setTextColor(Color.parseColor("#cccccc"));
			tv_time2.setTextColor(Color.parseColor("#cccccc"));
			if (flag == 0) {
				tv_state.setText("发布中");
			}
			else {
				// piaoType and serviceMoney are read only when flag is not 0, the only case in
				// which the adapter puts them. FaPiaoActivity (with an invoice) sends 0 and
				// NoFaPiaoActivity 1.
				piaoType = bundle.getInt("piaoType");
				serviceMoney = bundle.getDouble("serviceMoney");
				tv_state.setText("提现中");
				if (piaoType == 0) {
					// piaoType 0 and 1 get their own labels; any other value blanks the fee line.
					fw_money.setText("(带发票)税务费"+serviceMoney);
				} else if (piaoType == 1) {
					// With piaoType 1 and serviceMoney 2.0 this reads "(不带发票)服务费2.0".
					fw_money.setText("(不带发票)服务费"+serviceMoney);
				} else {
					fw_money.setText("");
				}
			}

		} else if (withdrawal_state==1) {
			tv_time1.setText(withdrawtime);
			tv_time2.setText(forecastTime);
			iv_jdt1.setVisibility(View.VISIBLE);
			iv_jdt.setVisibility(View.GONE);
			tv_judge.setTextColor(Color.parseColor("#eb5e5e"));
			tv_time2.setTextColor(Color.parseColor("#eb5e5e"));
			if (flag == 0) {
				tv_state.setText("发布成功");
			}
			else {
				tv_state.setText("提现成功");
				piaoType = bundle.getInt("piaoType");
				serviceMoney = bundle.getDouble("serviceMoney");
				if (piaoType == 0) {
					fw_money.setText("(带发票)税务费"+serviceMoney);
				} else if (piaoType == 1) {
					fw_money.setText("(不带发票)服务费"+serviceMoney);
				} else {
					fw_money.setText("");
				}
			}


		} else if (withdrawal_state==2) {
			tv_time1.setText(withdrawtime);
			tv_time2.setText(forecastTime);
			iv_jdt1.setVisibility(View.GONE);
			iv_jdt.setVisibility(View.VISIBLE);
			tv_judge.setTextColor(Color.parseColor("#cccccc"));
			tv_time2.setTextColor(Color.parseColor("#cccccc"));
			if (flag == 0) {
				tv_state.setText("发布中");
			}
			else {
				serviceMoney = bundle.getDouble("serviceMoney");
				piaoType = bundle.getInt("piaoType");
				tv_state.setText("提现失败");
				tv_judge.setText("提现失败");
				if (piaoType == 0) {
					fw_money.setText("(带发票)税务费"+serviceMoney);
				} else if (piaoType == 1) {
					fw_money.setText("(不带发票)服务费"+serviceMoney);
				} else {
					fw_money.setText("");
				}
			}

		}else if(withdrawal_state==4){
			tv_time1.setText(withdrawtime);
			tv_time2.setText(forecastTime);
			iv_jdt1.setVisibility(View.GONE);
			iv_jdt.setVisibility(View.VISIBLE);
			tv_judge.setTextColor(Color.parseColor("#cccccc"));
			tv_time2.setTextColor(Color.parseColor("#cccccc"));
			if (flag == 0) {
				tv_state.setText("发布中");
			}
			else {
				serviceMoney = bundle.getDouble("serviceMoney");
				piaoType = bundle.getInt("piaoType");
				tv_state.setText("提现失败");
				tv_judge.setText("提现失败");
				if (piaoType == 0) {
					fw_money.setText("(带发票)税务费"+serviceMoney);
				} else if (piaoType == 1) {
					fw_money.setText("(不带发票)服务费"+serviceMoney);
				} else {
					fw_money.setText("");
				}
			}


		}
		// Set after the branch, so every state, including unhandled ones, shows these; for ads the
		// adapter puts the red-packet password in withdrawmode and the send area in withdrawid.
		bank_name.setText(withdrawmode);
		tv_danhao.setText(withdrawid);
	}

	/**
	 * Acts only when flag is 0: it swaps the withdrawal captions for ad ones, hides both time
	 * lines and writes the ad type into fw_money, with adType 0 as single-media and any other
	 * value as multimedia.
	 */
	private void setData() {
		if (flag == 0) {
			text_chenggong.setText("付款成功");
			tv_judge.setText("发布成功");
			tv_time1.setVisibility(View.GONE);
			tv_time2.setVisibility(View.GONE);
			if (adType == 0) {
				fw_money.setText("单媒体广告");
			}
			else {
				fw_money.setText("多媒体广告");
			}
			text_daozhang.setText("发布口令");
			text_time.setText("投放时间");
			text_danhao.setText("发送区域");
			dz_time.setText("从审核成功后24小时内发布");
		}
	}

	/**
	 * Searches the activity's own layout, so it must follow setContentView.
	 */
	private void findid() {
		money = (TextView) findViewById(R.id.money);
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_judge = (TextView) findViewById(R.id.tv_judge);
		bank_name = (TextView) findViewById(R.id.bank_name);
		tv_danhao = (TextView) findViewById(R.id.tv_danhao);
		tv_state = (TextView) findViewById(R.id.tv_state);
		iv_jdt = (ImageView) findViewById(R.id.iv_jdt);
		iv_jdt1 = (ImageView) findViewById(R.id.iv_jdt1);
		text_chenggong = (TextView) findViewById(R.id.text_chenggong);
		text_daozhang = (TextView) findViewById(R.id.text_daozhang);
		fw_money = (TextView) findViewById(R.id.fw_money);
		text_time = (TextView) findViewById(R.id.text_time);
		text_danhao = (TextView) findViewById(R.id.text_danhao);
		dz_time = (TextView) findViewById(R.id.dz_time);
	}

	private void titleView(){
		// 返回条
		View view = findViewById(R.id.title_layout);
		text1 = (TextView)view.findViewById(R.id.title_name);
		text2 = (TextView)view.findViewById(R.id.title_name2);
		text1.setText("提现详情");
		text2.setVisibility(View.GONE);
	}

	/**
	 * Only the image_back id is handled; it finishes this activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				this.finish();
				break;
		}
	}
}
