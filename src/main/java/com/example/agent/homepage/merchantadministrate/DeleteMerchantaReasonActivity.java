/*
 * Collects reasons for disabling or deleting a merchant and submits them. The merchant id and
 * delFlag arrive in the starting intent. On commit, the checked box labels and the optional typed
 * text are joined, and a confirmation dialog matching delFlag is shown. Accepting it shows a
 * loading dialog and posts the request. A reply with result 1 sets RESULT_OK and closes the
 * screen.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除商户原因选择
 */

public class DeleteMerchantaReasonActivity extends MyBaseActivity {

	/**
	 * Fixed order of the five options; reasons are joined in this order.
	 */
	private List<CheckBox> checkBoxes;  //CheckBox集合
	private CheckBox checkBox1;   
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	
	
	/**
	 * Comma-joined reason text rebuilt on each commit and read later by the confirm button's
	 * listener.
	 */
	private String reasons = null;
	private EditText editText;  //编辑输入其他原因,选填框

	private TextView text1,text2;  //整个界面的标题
	private Button button_commit;  //提交
	
	
	private String merchantId;   //商户Id
	private int delFlag;  //商户操作标识

	private Dialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_merchanta_reason);
		initView();  //初始化控件
		titleView();
		initData();   //初始化数据
		setData();
		setListener();
	}

	private void initView() {
		checkBox1 = (CheckBox) findViewById(R.id.check_1);
		checkBox2 = (CheckBox) findViewById(R.id.check_2);
		checkBox3 = (CheckBox) findViewById(R.id.check_3);
		checkBox4 = (CheckBox) findViewById(R.id.check_4);
		checkBox5 = (CheckBox) findViewById(R.id.check_5);
		editText = (EditText) findViewById(R.id.edit_reason);
		button_commit = (Button) findViewById(R.id.commit);	
	}

	private void initData() {
		checkBoxes = new ArrayList<CheckBox>();
		checkBoxes.add(checkBox1);
		checkBoxes.add(checkBox2);
		checkBoxes.add(checkBox3);
		checkBoxes.add(checkBox4);
		checkBoxes.add(checkBox5);
		
		merchantId = getIntent().getStringExtra("merchantId");
		// Defaults to 0 when the intent carries no delFlag.
		delFlag = getIntent().getIntExtra("delFlag", 0 );  //0 为禁用， 1为删除
		
	}

	private void setData() {
		
	}

	private void setListener() {
		
	}

	/**
	 * Dispatches by view id; only the back image and the commit button are handled.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.commit:
			int n = 0;
			reasons = null;
			// Checked labels are joined with commas in box order, then any typed text is appended;
			// boxes 1 and 3 checked plus typed text gives label1,label3,text.
			for (int i = 0; i < checkBoxes.size(); i++) {
				if(checkBoxes.get(i).isChecked()){
					n++;
					if(reasons == null || reasons.equals("null")){
						reasons = checkBoxes.get(i).getText().toString();
					}else{
						reasons = reasons +","+checkBoxes.get(i).getText().toString();
					}
				}
			}
			if(editText.getText().toString().length()>0){
				if(reasons == null || reasons.equals("null")){
					reasons = editText.getText().toString();
				}else{
					reasons = reasons +","+editText.getText().toString();
				}
			}
			// Only checked boxes count toward n, so typed text alone is rejected with a toast.
			if(n == 0){
				CommonUtils.showToast(DeleteMerchantaReasonActivity.this, "请务必填选原因");
			}else{
				// A delFlag other than 0 or 1 shows no dialog and sends nothing.
				if(delFlag == 1){
					showBuil(1,"是否确定删除此商户", "商户一旦被删除，将不能再恢复" );
				}else if(delFlag == 0){
					showBuil(0,"是否确定禁用此商户", "商户一旦被禁用，用户将查询不到该商户信息" );
				}
			}
			break;
		}

	}

	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = (TextView) title_layout.findViewById(R.id.title_name);
		text2 = (TextView) title_layout.findViewById(R.id.title_name2);
		text1.setText("选填原因");
		text2.setVisibility(View.GONE);
	}
	
	/*
	 *     显示加载对话框
	 */
	@SuppressWarnings("deprecation")
	private void setDialog2() {
		// Builds a new full-width loading dialog each time it runs and stores it in loadingDialog
		// for the reply handler to dismiss.
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		loadingDialog = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
		loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));
		loadingDialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		
		loadingDialog.setContentView(view);

		// 设置dialog宽度为屏幕宽度
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes(); 	// 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置
		loadingDialog.getWindow().setAttributes(p);
		loadingDialog.show();
	}
	//确认操作的弹出对话框
		private void showBuil(final int delFlag,String title,String message) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading dialog is created before the post so postToDialog receives
						// the current loadingDialog.
						setDialog2();
						getRemoveData(reasons,delFlag);   //封装数据提交到服务器
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.create().dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);			
		}
		
   private void getRemoveData(String reasons,int delFlag){
	   JSONObject re = new JSONObject();
		try {
			re.put("storeId", merchantId);
			// The remark is the joined reason text with a fixed label in front.
			re.put("remark", "原因：" + reasons);
			re.put("delFlag",delFlag);   //0 为禁用， 1为删除
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("tag", re.toString());
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSDELETE_DATA, re, handler, 1,
				loadingDialog, getApplicationContext());
   }
	
	/**
	 * 处理子线程传回的消息
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			switch (tag) {
			case 1:
				String result2 = (String) msg.obj;
				// On result 1 the screen closes with RESULT_OK, and any other result keeps it
				// open; in both cases the loading dialog is closed and the server message is
				// shown.
				try {
					final JSONObject object = new JSONObject(result2);
					int re = object.getInt("result");
					String mssg = object.getString("message");
					if(re == 1){						
						setResult(RESULT_OK);
						DeleteMerchantaReasonActivity.this.finish();
					}
					if(loadingDialog != null){
						loadingDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			case -1:
				// Failure: the error text from msg.obj is shown as a toast.
				String msg1 = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), msg1);
			}
		};
	};

}
