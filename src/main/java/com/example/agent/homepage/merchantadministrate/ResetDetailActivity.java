/*
 * Shows one merchant's details, fetched by the id passed in the launching intent. onCreate finds
 * the views, sets up a transparent title bar, shows a loading dialog and posts the id. The reply
 * comes back to handler with what = 1, which fills the text fields and loads up to five gallery
 * images plus one store image. The btn_remove request is answered with what = 2, and what = -1
 * carries an error message to toast. Deletion goes through a confirm dialog and
 * DeleteMerchantaReasonActivity; when that returns RESULT_OK, this screen also finishes with
 * RESULT_OK. Scrolling fades the title bar in.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.SignActivity;
import com.example.salesman.merchant.MerMealDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetDetailActivity  extends MyBaseActivity implements ScrollViewListener{
	private ImageView iv_one,iv_two,iv_three,iv_four,iv_five,iv_storeImg,iv_check;
	private Button btn_remove;
	private String merchantId;//商户id
	/**
	 * URLs of the non-empty gallery images, in iv_one to iv_five order. The list lines up with the
	 * image views that stay visible, and goneView relies on that.
	 */
	private ArrayList<String> images;
	private ObservableScrollView scrollView1;
	private TextView tv_name,tv_area,tv_typename,tv_address,tv_time,tv_phone,tv_per,tv_fee,lean,tv_fe,tv_feeName;
	/**
	 * Static reference to the live instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static ResetDetailActivity content;
	private PercentRelativeLayout layout;
	private TextView text1;
	private TextView text2;
	private Dialog loadingDialog;
	private List<View> vs;
	/**
	 * Holds the storePic URL, which opens on its own when iv_storeImg is tapped.
	 */
	private ArrayList<String> imgs;
	private CheckBox check;


	private String feeDetail,rewardMoney,totalMoney,backMoney,backNum,rechargeMoney;//费用详情跳转
	private int iphoneFlag,delFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_detail);
		// findid must run before titleView, because titleView registers the scroll listener on
		// scrollView1.
		findid();
		titleView();
		method();
		content=this;
		images = new ArrayList<String>();
		imgs = new ArrayList<String>();
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras with a MerchantId string. Without extras,
		// getExtras returns null and this line throws.
		merchantId = bundle.getString("MerchantId");
		// The loading dialog is shown before the request and handed to postToDialog. The handler
		// dismisses it when the what = 1 or what = 2 reply arrives.
		setDialog2();
		getResetDetailData(merchantId);
	}

	private void findid() {
		iv_one = (ImageView) findViewById(R.id.iv_one);
		iv_two = (ImageView) findViewById(R.id.iv_two);
		iv_three = (ImageView) findViewById(R.id.iv_three);
		iv_four = (ImageView) findViewById(R.id.iv_four);
		iv_five = (ImageView) findViewById(R.id.iv_five);
		iv_storeImg = (ImageView) findViewById(R.id.iv_storeImg);
		iv_check= (ImageView) findViewById(R.id.iv_check);
		tv_name= (TextView) findViewById(R.id.tv_name);
		tv_address= (TextView) findViewById(R.id.tv_address);
		tv_time= (TextView) findViewById(R.id.tv_time);
		tv_phone= (TextView) findViewById(R.id.tv_phone);
		tv_per= (TextView) findViewById(R.id.tv_per);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_typename = (TextView) findViewById(R.id.tv_typename);
		btn_remove= (Button) findViewById(R.id.btn_remove);
		tv_fee= (TextView) findViewById(R.id.tv_fee);
		lean= (TextView) findViewById(R.id.lean);
		scrollView1= (ObservableScrollView) findViewById(R.id.scrollView1);
		tv_feeName = (TextView) findViewById(R.id.tv_feeName);
		tv_fe = (TextView) findViewById(R.id.tv_fe);
	}

	/**
	 * Dispatches taps by view id. A gallery tap builds the list of image views up to and including
	 * the tapped one. goneView turns that list into the tapped image's index in images.
	 */
	public void onClick(View v){
		Bundle bundle;
		Intent intent;
		switch (v.getId()) {
		case R.id.image_back://返回
			layout.getBackground().setAlpha(255);
			finish();
			break;
		case R.id.btn_delete:
			// Flag 1 is passed on as delFlag to the reason screen.
			showBuil(1);
			break;
		case R.id.btn_remove:
			// A new loading dialog replaces loadingDialog, so the what = 2 reply dismisses this
			// new one.
			setDialog2();
			getResetData();
			break;
		case R.id.lay_sing:
			bundle = new Bundle();
			bundle.putString("merchantId",merchantId);
			intent =new Intent(this, SignActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.lay_detail:
			intent = new Intent(this, MerMealDetailActivity.class);
			bundle = new Bundle();
			// These values come from the last detail record handled in case 1. Before a reply
			// arrives they are null and iphoneFlag is 0.
			bundle.putString("feeDetail", feeDetail);
			bundle.putString("rewardMoney", rewardMoney);
			bundle.putString("totalMoney", totalMoney);
			bundle.putString("backMoney", backMoney);
			bundle.putString("backNum", backNum);
			bundle.putInt("iphoneFlag", iphoneFlag);
			bundle.putString("rechargeMoney", rechargeMoney);
			intent.putExtra("meal",bundle);
			startActivity(intent);
			break;
		case R.id.iv_one:
			statPhotoViewActivity(0,images);
			break;
		case R.id.iv_two:
			vs = new ArrayList<View>();
			vs.add(iv_one);
			vs.add(iv_two);
			statPhotoViewActivity(goneView(vs), images);
			break;
		case R.id.iv_three:
			vs = new ArrayList<View>();
			vs.add(iv_one);
			vs.add(iv_two);
			vs.add(iv_three);
			statPhotoViewActivity(goneView(vs), images);
			break;
		case R.id.iv_four:
			vs = new ArrayList<View>();
			vs.add(iv_one);
			vs.add(iv_two);
			vs.add(iv_three);
			vs.add(iv_four);
			statPhotoViewActivity(goneView(vs), images);
			break;
		case R.id.iv_five:
			vs = new ArrayList<View>();
			vs.add(iv_one);
			vs.add(iv_two);
			vs.add(iv_three);
			vs.add(iv_four);
			vs.add(iv_five);
			statPhotoViewActivity(goneView(vs), images);
			break;
		case R.id.iv_storeImg:
			// The store image always opens at position 0 of imgs.
			statPhotoViewActivity(0,imgs);
			break;
		default:
			break;
		}
	}

	// 可见图片数减一，作为点击图片在列表中的位置
	private int goneView(List<View> l) {
		// Counts the views that are not GONE. Hidden views have no entry in images, so the count
		// minus one is the tapped view's index. Example: with iv_one hidden, tapping iv_three
		// counts iv_two and iv_three, giving size 2 and index 1, and images is [two, three, ...].
		// A null or empty list gives 0.
		int size = 0;
		if (l!=null) {
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i).getVisibility()!=View.GONE) {
					size++;
				}
			}
		}
		if (size!=0) {
			return size-1;
		}
		return 0;
	}

	/**
	 * 获取商户数据
	 * @param merId
	 */
	public void getResetDetailData(String merId){
		JSONObject jsonObject = new JSONObject();
		try {
			// The detail request sends the id under corpStoreId, and its reply arrives as what =
			// 1.
			jsonObject.put("corpStoreId", merId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.MERDETAIL_DATA, jsonObject, handler, 1,loadingDialog, getApplicationContext());

	}

	private void getResetData(){
		JSONObject jsonObject = new JSONObject();
		try {
			// This request sends the same id under storeId and is answered as what = 2.
			jsonObject.put("storeId", merchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSUP_DATA, jsonObject, handler, 2,loadingDialog, getApplicationContext());
	}

	private void setDialog2(){
		final View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		// Each call builds a new dialog as wide as the display and shows it at once.
		loadingDialog=new Dialog(this,R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.setContentView(view);
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();
		p.width =d.getWidth();
		loadingDialog.getWindow().setAttributes(p);
		loadingDialog.show();
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread building the activity.
	 * msg.what picks the reply type: 1 is detail data, 2 is the btn_remove result, and -1 is an
	 * error string in msg.obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//商户详情
				String string = (String) msg.obj;
				Log.d("tag", string);
				loadingDialog.dismiss();
				JSONObject job;	
				try {
					job = new JSONObject(string);
					JSONArray array = job.getJSONArray("data");
					if (array!=null) {
						// Every element of data writes to the same views, so with several records
						// the last one's text stays. Image URLs from all of them are appended to
						// images and imgs.
						for (int i = 0; i < array.length(); i++) {
							String storeNameString = array.getJSONObject(i).getString("storeName");//商户名称
							String regionString = array.getJSONObject(i).getString("region");//区域
							String storeTypeTwoString = array.getJSONObject(i).getString("storeTypeTwo");//商户小类名称
							String detailsString = array.getJSONObject(i).getString("details");//详细地址
							String streetString = array.getJSONObject(i).getString("street");//街道
							String onpenTimeString = array.getJSONObject(i).getString("onpenTime");//营业时间
							String remarkString = array.getJSONObject(i).getString("remark");//备注
							int isCar = array.getJSONObject(i).getInt("isCar");//停车
							String storeTelString = array.getJSONObject(i).getString("storeTel");//商户电话
							String perString=null;
							// getString returns a JSON null as the text "null". So that text, an
							// empty string or null all display as 0.
							if (array.getJSONObject(i).getString("per")==null||array.getJSONObject(i).getString("per").equals("null")||array.getJSONObject(i).getString("per").equals("")) {
								perString = "0";
							}else{
								perString = array.getJSONObject(i).getString("per");//人均
							}
							String storeOneString = array.getJSONObject(i).getString("storeOne");//图1
							String storeTwoString = array.getJSONObject(i).getString("storeTwo");//图2
							String storeThreeString = array.getJSONObject(i).getString("storeThree");//图3
							String storeFourString = array.getJSONObject(i).getString("storeFour");//图4
							String storeFiveString = array.getJSONObject(i).getString("storeFive");//图5
							String storePicString = array.getJSONObject(i).getString("storePic");//图6
							String salesChargeString = array.getJSONObject(i).getString("salesCharge");//商户手续费
							feeDetail = array.getJSONObject(i).getString("feeDetail");
							// getDouble throws JSONException if discount is missing or not
							// numeric, which ends in the 数据异常 toast.
							Double dou =  array.getJSONObject(i).getDouble("discount");
							String nameString = array.getJSONObject(i).getString("feeName");//费用模板
							iphoneFlag = array.getJSONObject(i).getInt("iphoneFlag");
							rewardMoney = array.getJSONObject(i).getString("rewardMoney");
							totalMoney = array.getJSONObject(i).getString("totalMoney");
							backMoney = array.getJSONObject(i).getString("backMoney");
							backNum = array.getJSONObject(i).getString("backNum");
							rechargeMoney = array.getJSONObject(i).getString("rechargeMoney");
							tv_feeName.setText(nameString);
							if (dou==0) {
								tv_fe.setText("该商户没有打折优惠");
							}else{
								// A nonzero discount is multiplied by ten and shown with two
								// decimals, so 0.85 gives "8.50折". Exactly 0 shows the no-discount
								// text instead.
								String str =  new DecimalFormat("0.00").format((dou)*10);
								tv_fe.setText(str+"折");
							}
							// salesCharge must parse as a number. Otherwise NumberFormatException
							// is thrown, and it ends in the "数据异常" toast. The
							// value is shown as-is, so 0.6 becomes "0.6%".
							double dou2 = Double.valueOf(salesChargeString);
							tv_name.setText(storeNameString);
							tv_area.setText(regionString);
							tv_address.setText(streetString+detailsString);
							tv_typename.setText(storeTypeTwoString);
							tv_time.setText(onpenTimeString);
							tv_phone.setText(storeTelString);
							tv_per.setText("￥"+perString);
							// A fee of exactly 0 gets a fixed sentence instead of the bare number.
							if (dou2==0) {
								tv_fee.setText("该商户促销手续费为0%");
							}else{
								tv_fee.setText(dou2+"%");
							}
							lean.setText(remarkString);
							// isCar 0 picks drawable b83; any other value picks b84.
							if (isCar==0) {//carbox
								iv_check.setBackgroundResource(R.drawable.b83);
							}else{
								iv_check.setBackgroundResource(R.drawable.b84);
							}
							//图片展示
							if (storeOneString.length()>0) {
								Picasso.with(getApplicationContext()).load(storeOneString).into(iv_one);
								images.add(storeOneString);
								iv_one.setScaleType(ImageView.ScaleType.FIT_XY);
							}else{
								iv_one.setVisibility(View.GONE);
							}
							if (storeTwoString.length()>0) {
								Picasso.with(getApplicationContext()).load(storeTwoString).into(iv_two);
								images.add(storeTwoString);
								iv_two.setScaleType(ImageView.ScaleType.FIT_XY);
							}else{
								iv_two.setVisibility(View.GONE);
							}
							if (storeThreeString.length()>0) {
								Picasso.with(getApplicationContext()).load(storeThreeString).into(iv_three);
								images.add(storeThreeString);
								iv_three.setScaleType(ImageView.ScaleType.FIT_XY);
							}else{
								iv_three.setVisibility(View.GONE);
							}
							if (storeFourString.length()>0) {
								Picasso.with(getApplicationContext()).load(storeFourString).into(iv_four);
								images.add(storeFourString);
								iv_four.setScaleType(ImageView.ScaleType.FIT_XY);
							}else{
								iv_four.setVisibility(View.GONE);
							}
							if (storeFiveString.length()>0) {
								Picasso.with(getApplicationContext()).load(storeFiveString).into(iv_five);
								images.add(storeFiveString);
								iv_five.setScaleType(ImageView.ScaleType.FIT_XY);
							}else{
								iv_five.setVisibility(View.GONE);
							}
							// Unlike the gallery views, iv_storeImg is not hidden when storePic is
							// empty; imgs just gets no entry.
							if (storePicString.length()>0) {
								Picasso.with(getApplicationContext()).load(storePicString).into(iv_storeImg);
								iv_storeImg.setScaleType(ImageView.ScaleType.FIT_XY);
								imgs.add(storePicString);
							}
						}
					}
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "数据异常");
				} catch (NumberFormatException e) {
					CommonUtils.showToast(getApplicationContext(), "数据异常");
				}
				break;
			case 2:
				//删除模块
				String res = (String) msg.obj;
				loadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(res);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					// Only result 1 closes the screen with RESULT_OK. The server message is
					// toasted whenever the reply parses.
					if (result==1) {
						layout.getBackground().setAlpha(255);
						setResult(RESULT_OK);
						finish();
					}
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A reply that is not valid JSON, or that lacks result or message, is only
					// logged.
					e.printStackTrace();
				}
				break;
			case -1:
				String errmsg = (String) msg.obj;
				// Shows the error text from msg.obj. This branch does not touch the loading
				// dialog.
				CommonUtils.showToast(getApplicationContext(), errmsg);
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog still open when the activity goes away.
		if (loadingDialog!=null) {
			loadingDialog.dismiss();
		}
		// Cleared only while it still points here, so a newer instance's reference survives this
		// one's destruction.
		if (content==this) {
			content=null;
		}
	}
	private void statPhotoViewActivity(int postion,ArrayList<String> s) {
		Intent intent = new Intent(this, PhotoViewActivity.class);
		Bundle extras = new Bundle();
		// The viewer receives the starting index as currentPosition and the URL list as url.
		intent.putExtras(extras);
		intent.putExtra("currentPosition",postion);
		intent.putStringArrayListExtra("url", s);
		startActivity(intent);
	}
	private void showBuil(int i){
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setTitle("是否确定删除此商户");
		builder.setMessage("商户一旦被删除，将不能再恢复");
		// Copied into a final local so the anonymous listener can read it.
		final int a =i;
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//跳转
				Intent intent = new Intent(getApplicationContext(), DeleteMerchantaReasonActivity.class);
				intent.putExtra("merchantId", merchantId);
				intent.putExtra("delFlag", a);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog create = builder.create();
				create.dismiss();
			}
		});
		final AlertDialog show = builder.create();
		show.show();
		// The buttons are fetched after show(), because AlertDialog creates them only at that
		// point.
		show.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);  
		show.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
	}

	private void titleView() {
		View findViewById = findViewById(R.id.title_layout);
		text1 = (TextView) findViewById.findViewById(R.id.title_name);
		text2 = (TextView) findViewById.findViewById(R.id.title_name2);
		layout = (PercentRelativeLayout) findViewById.findViewById(R.id.layout);
		layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
		// The title bar starts fully transparent, and onScrollChanged raises its alpha.
		layout.getBackground().setAlpha(0);
		text1.setText("商户详情");
		text2.setVisibility(View.GONE);
		scrollView1.setScrollViewListener(this);
	}
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (layout!=null) {
			// Below 255 pixels of scroll, the alpha equals the offset, so y = 100 gives alpha 100
			// of 255. mutate keeps this change from spreading to other users of the same drawable.
			// At 255 or more, the background becomes the opaque title_bg image.
			if (y < 255) {
				layout.getBackground().mutate().setAlpha(y);
			}else{
				layout.getBackground().setAlpha(255);
				layout.setBackgroundResource(R.mipmap.title_bg);
			}
		}
	}
	private void method(){
		
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the reason screen (request 1) closes this screen, which
		// passes RESULT_OK on to its own caller.
		if (resultCode==RESULT_OK&&requestCode==1) {
			layout.getBackground().setAlpha(255);
			setResult(RESULT_OK);
			finish();
		}
	}
	
}
