/*
 * Shows one merchant's shop page and routes taps to the red-packet, detail, signing,
 * info-completion and entry screens. onCreate reads the merchant extras and fires two server
 * requests whose replies come back on handler. The what 1 reply fills the two counters, and the
 * what 2 reply fills the store fields (feeId, cpId, storeId, the flags, cpName and so on) that
 * onClick reads to pick a screen. Until the what 2 reply lands those fields hold 0 or null, so
 * taps on the gated rows fall into their incomplete-profile branches. Child screens started with
 * request code 1 report back through onActivityResult, which refetches the store fields or closes
 * this screen.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.MyShopActivity;
import com.example.salesman.SignActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopparticularsActivity extends MyBaseActivity {

	private String MerchantName;
	private TextView tv_shopname;
	private TextView tv_num;
	/**
	 * Merchant id from the launching Intent, kept as a String; it is sent to the server under the
	 * key storeId and is separate from the int storeId field below.
	 */
	private String merchantId;
	/**
	 * The value 2 blocks the entry action in onClick.
	 */
	private int SettledState;
	/**
	 * From here through entryReturnMsg, the int and String fields are written only by the what 2
	 * reply in handler.
	 */
	int feeId;
	int cpId;
	int storeId;
	int sheerFlag;
	int signatureFlag;
	private int signFlag;
	int enterOrDeviceFlag;
	private String agentLinkUrl;
	private String cpAccount;
	private String cpName;
	private int entryFlag;
	private String entryReturnMsg;
	private TextView tv_num2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopparticulars_main);
		findid();
		// method() must run before salemanPerfectStoreInfo below, because that request sends the
		// agRegionId that method() loads.
		method();
		// getExtras() is dereferenced directly, so this screen expects to be started with extras.
		merchantId = getIntent().getExtras().getString("MerchantId");
		MerchantName = getIntent().getExtras().getString("MerchantName");
		SettledState = getIntent().getExtras().getInt("SettledState");
		tv_shopname.setText(MerchantName);
		// PageIndex and pagesize are declared further down, but they already hold 1 and 10 here
		// because field initializers run before onCreate.
		getRedCountData(merchantId, PageIndex, pagesize, null);
		salemanPerfectStoreInfo(merchantId);
	}

	private void findid() {
		tv_shopname = (TextView) findViewById(R.id.tv_shopname);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num2 = (TextView) findViewById(R.id.tv_num2);
	}

	private void method() {
		// Falls back to 0 when nothing is stored under agRegionId.
		agRegionId = getSharedPreferences("loginSaleman", MODE_PRIVATE).getInt(
				"agRegionId", 0);
	}

	/** 控件点击事件 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.l_get:
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", merchantId);
			Intent intent = new Intent(this, BuyredpackageActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.l_out:
			Bundle bundle2 = new Bundle();
			bundle2.putString("MerchantId", merchantId);
			Intent intent2 = new Intent(this, IntroducedRedActivity.class);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.l_information:
			Bundle bundle3 = new Bundle();
			bundle3.putString("MerchantId", merchantId);
			Intent intent3 = new Intent(this, MerchantdetailsActivity.class);
			intent3.putExtras(bundle3);
			startActivityForResult(intent3, 1);
			break;
		case R.id.merchant_jinjian:
			// The gates run in order: a merchant pending review (SettledState 2) is stopped first,
			// then an incomplete profile (sheerFlag 0), and only then is entryFlag examined.
			if (SettledState == 2) {
				CommonUtils.showToast(this.getApplicationContext(), "待审核商户，暂不能进件.");
			} else {
				if (sheerFlag == 0) {
					CommonUtils.showToast(this.getApplicationContext(),
							"信息不完善不能进件，请完善您的信息");
					return;
				}
				// entryFlag 0 starts a fresh entry and 3 shows the rejection reason with a retry
				// button. The values 1, 2 and 4 only toast, and any other value does nothing.
				switch (entryFlag) {
				case 0:
					Intent intent7 = new Intent(this,
							MerchantJinjianActivity.class);
					intent7.putExtra("storeId", storeId);
					intent7.putExtra("cpName", cpName);
					intent7.putExtra("cpId", cpId);
					intent7.putExtra("cpAccount", cpAccount);
					// Request code 1 routes the result back to onActivityResult, which refetches
					// the store fields.
					startActivityForResult(intent7, 1);
					break;
				case 1:
					CommonUtils.showToast(this.getApplicationContext(),
							"该商铺已经进件成功");
					break;
				case 2:
					CommonUtils.showToast(this.getApplicationContext(),
							"该商铺正在进件中");
					break;
				case 3:
					showMessage();
					break;
				case 4:
					CommonUtils.showToast(this.getApplicationContext(),
							"该商铺正在进件中");
					break;
				default:
					break;
				}

			}
			break;
		case R.id.l_sign:
			if (sheerFlag == 0) {
				CommonUtils.showToast(getApplicationContext(), "请去完善你的信息");
				return;
			}
			Bundle signBanle = new Bundle();
			signBanle.putString("merchantId", merchantId);
			Intent signIntent = new Intent(this, SignActivity.class);
			signIntent.putExtras(signBanle);
			startActivity(signIntent);
			break;
		case R.id.lay_message:
			// For example, signatureFlag 0 with signFlag 0 opens AddMerchantThrActivity.
			// signatureFlag 1 with sheerFlag 0 opens AddMerchantFourActivity, and signatureFlag 1
			// with sheerFlag 1 only toasts.
			if (signatureFlag == 0 && signFlag != 1) {
				Intent intentThr = new Intent(getApplicationContext(),
						AddMerchantThrActivity.class);
				Bundle bundleThr = new Bundle();
				bundleThr.putInt("feeId", feeId);
				bundleThr.putInt("storeId", storeId);
				bundleThr.putInt("cpId", cpId);
				bundleThr.putInt("flag", enterOrDeviceFlag);
				bundleThr.putString("agentLinkUrl", agentLinkUrl);
				// The values travel as a nested Bundle under the extra key thr rather than as
				// top-level extras; the four and shop screens below use the same pattern with
				// their own keys.
				intentThr.putExtra("thr", bundleThr);
				startActivityForResult(intentThr, 1);
			} else {
				if (sheerFlag == 0) {
					Intent intentFour = new Intent(this,
							AddMerchantFourActivity.class);
					Bundle bundleFour = new Bundle();
					bundleFour.putInt("feeId", feeId);
					bundleFour.putInt("storeId", storeId);
					bundleFour.putInt("cpId", cpId);
					intentFour.putExtra("four", bundleFour);
					startActivityForResult(intentFour, 1);
				} else {
					CommonUtils.showToast(getApplicationContext(), "您的信息已完善");
				}
			}
			break;
		case R.id.lay_shop:
			Intent shopIntent = new Intent(getApplicationContext(),
					MyShopActivity.class);
			Bundle shopBundle = new Bundle();
			shopBundle.putString("merchantId", merchantId);
			shopIntent.putExtra("shop", shopBundle);
			startActivity(shopIntent);
			break;
		default:
			break;
		}
	}

	//显示被驳回的原因
	private void showMessage() {
		// The retry button starts the same entry screen with the same four extras as the entryFlag
		// 0 case, under request code 1.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("商铺进件被驳回");
		builder.setMessage("原因:\n" + entryReturnMsg);
		builder.setPositiveButton("重新进件",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent7 = new Intent(getApplicationContext(),
								MerchantJinjianActivity.class);
						intent7.putExtra("storeId", storeId);
						intent7.putExtra("cpName", cpName);
						intent7.putExtra("cpId", cpId);
						intent7.putExtra("cpAccount", cpAccount);
						startActivityForResult(intent7, 1);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The buttons are fetched after show() because AlertDialog creates them only once it is
		// shown.
		Button nbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		nbutton.setTextColor(Color.BLUE);
		Button pbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		pbutton.setTextColor(Color.BLUE);
	}
	private int PageIndex = 1;
	private int pagesize = 10;
	private int agRegionId;

	/** 获取红包个数的接口 */
	public void getRedCountData(String storeId, int PageIndex, int pagesize,
			final PullToRefreshGridView mGridView) {
		// The body carries the merchant id under storeId. The reply is delivered to handler as
		// what 1, which fills the two counters.
		JSONObject obj = new JSONObject();
		try {
			obj.put("storeId", storeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SELECTBONUSSCOUNT_DATA, obj, handler, 1);
	}
	/**
	 * 接口完善商户资料
	 */
	public void salemanPerfectStoreInfo(String storeId) {
		// Sends the merchant id with the region id loaded by method(). The reply arrives as what 2
		// and refreshes the fields that onClick depends on.
		final JSONObject obj2 = new JSONObject();
		try {
			obj2.put("storeId", storeId);
			obj2.put("agRegionId", agRegionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.MERCHANTPERFECT, obj2, handler, 2);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// what -1 carries a String in msg.obj that is toasted as is.
			case -1:
				String data = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), data);
				break;
			case 1:
				String result = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(result);
					JSONObject dataJson = json.getJSONObject("data");
					// Both values are read before either view is set, so a reply missing count or
					// buyCount throws and leaves both counters unchanged.
					int count = dataJson.getInt("count");
					int buyCount = dataJson.getInt("buyCount");
					tv_num.setText(count + "");
					tv_num2.setText(buyCount + "");
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				break;
			case 2:
				String result2 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result2);
					// data is read before result is checked, so a reply without a data object
					// throws here and keeps every store field at its previous value.
					JSONObject json2 = jsonObject.getJSONObject("data");
					int result3 = jsonObject.getInt("result");
					// Fields are assigned one at a time, so if a later key is missing, the earlier
					// fields keep their new values and the rest keep their old ones.
					if (result3 == 1) {
						if (json2 != null) {
							feeId = json2.getInt("feeId");
							cpId = json2.getInt("cpId");
							storeId = json2.getInt("storeId");
							sheerFlag = json2.getInt("sheerFlag");
							signatureFlag = json2.getInt("signatureFlag");
							signFlag = json2.getInt("signFlag");
							enterOrDeviceFlag = json2.getInt("enterOrDeviceFlag");
							agentLinkUrl = json2.getString("agentLinkUrl");
							cpAccount = json2.getString("cpAccount");
							cpName = json2.getString("cpName");
							entryFlag = json2.getInt("entryFlag");
							entryReturnMsg = json2.getString("entryReturnMsg");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// From a child started with request code 1, RESULT_OK or 5 refetches the store fields so
		// the flags match the server. Result 6 passes RESULT_OK to this screen's caller and closes
		// this screen.
		if (resultCode == RESULT_OK && requestCode == 1) {
			salemanPerfectStoreInfo(merchantId);
		}
		if (resultCode == 5 && requestCode == 1) {
			salemanPerfectStoreInfo(merchantId);
		}
		if (resultCode == 6 && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
