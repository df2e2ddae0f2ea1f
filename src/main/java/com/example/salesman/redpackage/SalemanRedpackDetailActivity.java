/*
 * Shows one red packet's details to a salesman and lets them act on it according to its status.
 * onCreate reads a summary from the intent extras, shows a loading dialog and requests the full
 * detail by id. The handler fills the views when that reply arrives with what code 3, then calls
 * status(), which hides the review bar (lay_Check) or shelf bar (lay_Shelf) and wires approve,
 * reject, delete or off-shelf actions; review replies return as code 1 and deletions as code 2.
 * MerchantId, YESconditionmoney, format1, format2, Address and the map fields are only filled by
 * the detail reply, so actions that read them rely on it having arrived. A child started with
 * request code 1 that returns RESULT_OK makes this page return RESULT_OK and close as well.
 */
package com.example.salesman.redpackage;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RuleDetailAdapter;
import com.example.agent.homepage.redpackageadministrate.ShopRedAdapter;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.CommonUtils;
import com.example.util.FbLocation;
import com.example.util.HorizontalListView;
import com.example.util.HttpUrlConstant;
import com.example.util.ObservableScrollView;
import com.example.util.ScrollViewListener;
import com.squareup.picasso.Picasso;
import com.view.MyListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员红包详情
 */

public class SalemanRedpackDetailActivity extends MyBaseActivity implements OnClickListener, ScrollViewListener {

	private PercentRelativeLayout layout_all;
	private TextView tv_money, tv_name, tv_money2,tv_merchanttiaojian;
	private TextView tv_merchantname, tv_address, tv_describe, tv_date,
			text2, aginTextView;
	private TextView tv_money3;
	public SalemanRedpackDetailActivity context;
	/**
	 * Loading dialog; each setDialog2() call replaces it, and the handler and onDestroy() dismiss
	 * whichever one it currently holds.
	 */
	private Dialog dia;
	private Button btn_refused, btn_yes, btn_no;
	ImageView ima_back, ima_type, iv_call;
	private ImageView iv_pic;
	/**
	 * listitems1 holds one row per shop in the reply's fcsList for the horizontal list; listitems
	 * holds the rule rows shown in ruleView.
	 */
	List<Map<String, Object>> listitems1,listitems;
	private HorizontalListView hori_listView;
	ShopRedAdapter shopAdapter;
	private Double Account;
	private String BounsName, Redenvelope, MerchantId, Address, ImgURL, smallPic,merchantPhone,address;
	/**
	 * message == 1 hides the "create again" title action; info == 1 makes leaving by the back
	 * arrow or back key return RESULT_OK.
	 */
	private int putNum, ReceiveNum, UsingNum, SalamanId, AgentsId ,message,info;
	LinearLayout lay_Shelf, lay_Check;
	/**
	 * state starts from the extras and is overwritten by the status in the detail reply;
	 * setUserType comes only from the extras and is what status() reads.
	 */
	private int bonusId, state ,setUserType;
	MyListView ruleView;
	RuleDetailAdapter adapter;
	/**
	 * Picture URLs handed to the photo viewer; each successful detail reply appends the main
	 * picture.
	 */
	private ArrayList<String> images;
	private ObservableScrollView scrollView;
	private String MerchantName, BonusTypeId, mMapLat, mMapLng, street, city;
	/**
	 * Minimum spend for a type 2 cash voucher; 0 means the voucher has no condition.
	 */
	private Double YESconditionmoney;
	/**
	 * format1 and format2 hold the reply's avail and commission values as two-decimal strings,
	 * reused when creating the packet again.
	 */
	private String format1;
	private String format2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_saleman_redpack_detail);
		context = this;
		CommonUtils.permissionLocation(this);
		images = new ArrayList<String>();
		Bundle bundle = getIntent().getExtras();
		state = bundle.getInt("state");
		bonusId = bundle.getInt("BonusId");
		ImgURL = bundle.getString("ImgURL");
		BounsName = bundle.getString("BounsName");
		BonusTypeId = bundle.getString("BonusTypeId");
		Account = bundle.getDouble("Account");
		putNum = bundle.getInt("putNum");
		ReceiveNum = bundle.getInt("ReceiveNum");
		UsingNum = bundle.getInt("UsingNum");
		// When the extras carry no SalamanId, the value saved in the "loginSaleman" preferences is
		// used, and 0 if that is missing too.
		SalamanId = bundle.getInt("SalamanId", getSharedPreferences("loginSaleman", 0).getInt("SalamanId", 0));
		AgentsId = bundle.getInt("AgentsId");
		setUserType = bundle.getInt("setUserType");
		message =  bundle.getInt("message",0);
		info = bundle.getInt("info",0);
		listitems1 = new ArrayList<Map<String, Object>>();

		// findUI() must run first because every later step uses the view fields. setRuleadapter()
		// must run before the request, because the reply handler adds rows to listitems and
		// attaches that adapter.
		findUI();
		titleView();
		scrollView.smoothScrollTo(0, 0);
		scrollView.setScrollViewListener(this);
		setaction();
		setRuleadapter();
		// Returns immediately; the detail arrives later on the handler as what 3 and fills the
		// views.
		getBoundDetailData(bonusId);
		setData();
		ruleView.setFocusable(false);

		iv_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.call_hddialog, null);
				final Dialog dialog = new AlertDialog.Builder(context).create();
				dialog.show();
				dialog.getWindow().setContentView(layout);
				TextView cancel = (TextView) layout.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
                // merchantPhone stays null until the detail reply has been handled.
                tv_phone.setText(merchantPhone);
				TextView sure = (TextView) layout.findViewById(R.id.sure);
				sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// ACTION_DIAL only opens the dialer with the number filled in, so no call
						// is placed without the user's action.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"+merchantPhone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		});

		iv_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the viewer at index 0; before the detail reply the list is still empty.
				statPhotoViewActivity(0, images);
			}
		});
	}

	/**
	 * Wires the title action to open CreateRedpackageActivity prefilled from this packet, with tag
	 * "0". Request code 1 means a RESULT_OK from it closes this page through onActivityResult.
	 */
	private void setData() {
		text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SalemanRedpackDetailActivity.this.getApplicationContext(),
						CreateRedpackageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imageURL", ImgURL);
				bundle.putString("tag", "0");
				bundle.putString("BounsName", BounsName);
				bundle.putString("Account", String.valueOf(Account));
				bundle.putString("Redenvelope", Redenvelope);
				bundle.putString("MerchantName", MerchantName);
				bundle.putString("putNum", String.valueOf(putNum));
				bundle.putString("BonusTypeId", BonusTypeId);
				intent.putExtra("create", bundle);
				bundle.putString("merchantId", MerchantId);
				bundle.putString("smallPic", smallPic);
				bundle.putDouble("conditionMoney", YESconditionmoney);
				bundle.putString("format1",format1);
				bundle.putString("format2",format2);
				startActivityForResult(intent, 1);
			}
		});
	}

	void findUI() {
		ima_type = (ImageView) findViewById(R.id.ima_type);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		lay_Shelf = (LinearLayout) findViewById(R.id.lay_Shelf);
		lay_Check = (LinearLayout) findViewById(R.id.lay_Check);
		ruleView = (MyListView) findViewById(R.id.ruleView);
		hori_listView = (HorizontalListView) findViewById(R.id.hori_list);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_money2 = (TextView) findViewById(R.id.tv_money2);
		tv_money3 = (TextView) findViewById(R.id.tv_money3);
		tv_merchantname = (TextView) findViewById(R.id.tv_merchantname);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_refused = (Button) findViewById(R.id.btn_refused);
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_no = (Button) findViewById(R.id.btn_no);
		tv_merchanttiaojian = (TextView) findViewById(R.id.tv_merchanttiaojian);
		scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
	}

	void setRuleadapter() {

		listitems = new ArrayList<Map<String, Object>>();
		adapter = new RuleDetailAdapter(context, listitems,1);
	}

	void setShopAdapter() {
		shopAdapter = new ShopRedAdapter(context, listitems1, bonusId);
	}

	void setaction() {
		tv_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow behaves like the back key below: it returns RESULT_OK only when info is
		// 1, and always finishes.
		case R.id.image_back:
			if(info==1){
				setResult(RESULT_OK);}
			finish();
			break;

		case R.id.tv_address:

			// Navigation starts only if fine location is granted; otherwise a toast asks the user
			// to enable the permission in the phone settings.
			if (!HiPermission.checkPermission(getApplicationContext(),
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启",
						Toast.LENGTH_SHORT).show();
			} else {
				baiduMap(Address);
			}
			break;

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(info==1){
				setResult(RESULT_OK);}
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getBaiduMapUri(String lat1, String lng1, String name1,
			String lat2, String lng2, String name2, String region, String src) {
		// Fills the eight positional %n$s slots into a Baidu Map driving route intent URI. With no
		// location fix, origin is "0.0","0.0" named "我的位置" and the destination is the shop's map
		// coordinates.
		return String
				.format("intent://map/direction?"
						+ "origin=latlng:%1$s,%2$s|name:%3$s&destination=latlng:%4$s,%5$s"
						+ "|name:%6$s&mode=driving&region=%7$s&src=%8$s#Intent"
						+ ";scheme=bdapp;package=com.baidu.BaiduMap;end", lat1,
						lng1, name1, lat2, lng2, name2, region, src);
	}

	/**
	 * Routes from the current location to the shop in the Baidu Map app. name2 is the full address
	 * string, used as the destination label.
	 */
	public void baiduMap(String name2) {

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		FbLocation fbLocation = new FbLocation(getApplicationContext(),
				locationManager);
		Location location = fbLocation.getLocation(
				SalemanRedpackDetailActivity.this, locationManager);
		if (isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {
			// The origin stays 0,0 when FbLocation returns no location.
			double lat1 = 0;
			double lng1 = 0;
			if (location != null) {
				lat1 = location.getLatitude();
				lng1 = location.getLongitude();
			}

			try {
				// Destination values and city are URI-encoded because they are inserted raw into
				// the query; the numeric origin needs no encoding.
				String uri = getBaiduMapUri(String.valueOf(lat1),
						String.valueOf(lng1), "我的位置", Uri.encode(mMapLat), Uri.encode(mMapLng), Uri.encode(name2),
						Uri.encode(city), "");

				Intent intent = Intent.parseUri(uri, 0);
				startActivity(intent);

			} catch (URISyntaxException e) {
				Log.e("intent", e.getMessage());
			}
		} else {
			// Without the map app, opens its store page; if nothing can handle the market URI,
			// startActivity throws and the toast is shown instead.
			try {
				Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				CommonUtils.showToast(getApplicationContext(), "未检测到百度地图");
			}
		}
	}

	/**
	 * Answers by collecting the package name of every installed package and checking whether
	 * packageName is among them.
	 */
	private boolean isAvilible(Context ctx, String packageName) {
		final PackageManager packageManager = ctx.getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName);

	}

	public void getBoundDetailData(int Id) {

		// The loading dialog is created first so that dia is the dialog handed to the request.
		setDialog2();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// GET to the detail URL with the id appended after "/", for example ".../42" for id 42;
		// the reply comes back as what 3.
		netutils.getInstance().getFromDialog(
				HttpUrlConstant.BONUSDETAIL_DATA + "/" + Id, params, handler,
				3,dia,context);
	}

	/**
	 * Posts a review decision for the packet's shop; callers pass 1 from the approve button, and 7
	 * or 2 from the off-shelf pass and fail buttons. The reply arrives as what 1.
	 */
	private void getShenHeData(int bonusId, int status, int push) {

		JSONObject jsonObject = new JSONObject();
		try {
			// MerchantId is only set by the detail reply.
			jsonObject.put("storeId", MerchantId);
			jsonObject.put("status", status);
			jsonObject.put("agSaleId", SalamanId);
			jsonObject.put("redbagId", bonusId);
			netutils.getInstance().postToDialog(
					HttpUrlConstant.SALESMANUPDATETODO_DATA, jsonObject,
					handler, 1,dia,context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives every network reply on the main thread; what 1 is a review update, 2 a deletion, 3
	 * the detail load.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String res = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(res);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					if (dia != null) {
						dia.dismiss();
					}

					// On success the page returns RESULT_OK and closes; the server message is
					// toasted in both cases.
					if (result == 1) {
						setResult(RESULT_OK);
						finish();

					}
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

				} catch (JSONException e) {

					e.printStackTrace();
					if (dia != null) {
						dia.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), "数据解析失败");
				}
				break;
			case 2:
				String res1 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(res1);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					if (dia != null) {
						dia.dismiss();
					}

					// Same contract as the review reply: result 1 returns RESULT_OK and closes,
					// and the message is shown either way.
					if (result == 1) {
						setResult(RESULT_OK);
						finish();
					}
					CommonUtils.showToast(context, message);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			case 3:

				String res2 = (String) msg.obj;

				if (res2 != null) {

					try {
						JSONObject jsonObject1 = new JSONObject(res2);
						int result = jsonObject1.getInt("result");
						String message = jsonObject1.getString("message");

						if (result == 1) {
							JSONObject jsonData = jsonObject1
									.getJSONObject("data");
							ImgURL = jsonData.getString("pic");
							String outReasion = jsonData
									.getString("outReasion");
							// The server status replaces the state from the extras, so the UI
							// follows the latest status.
							state =  jsonData.getInt("status");

							// status() runs before the reason text is set, because it only wires
							// listeners and visibility.
							status(state);
								if (state == 3) {
									 btn_refused.setText("原因:"+outReasion);
								} else if (state == 4) {
									 btn_refused.setText("原因:\n"+outReasion);
							}
							Double accounts = jsonData.getDouble("money");

							// FLOOR truncates instead of rounding, e.g. 12.349 shows as "12.34".
							DecimalFormat df = new DecimalFormat("0.00");
							df.setRoundingMode(RoundingMode.FLOOR);
							String account = df.format(accounts);
							smallPic = jsonData.getString("smallPic");
							// Backslashes in the path become forward slashes so the value works as
							// a URL path.
							smallPic = smallPic.replace('\\', '/');
							YESconditionmoney = jsonData
									.getDouble("conditionMoney");
							MerchantName = jsonData.getString("storeName");
							merchantPhone = jsonData.getString("cpAccount");
							String province = jsonData.getString("province");
							MerchantId = jsonData.getString("storeId");
							mMapLat = jsonData.getString("mapLat");
							mMapLng = jsonData.getString("mapLng");
							street = jsonData.getString("street");
							city = jsonData.getString("city");
							String region = jsonData.getString("region");
							address = jsonData.getString("details");
							Redenvelope = jsonData.getString("remark");
							String startDate = jsonData.getString("startDate");
							String endDate = jsonData.getString("endDate");
							// This local copy from the reply is read only by the shelf check
							// below; status() uses the field from the extras.
							int setUserType=jsonData.getInt("setUserType");
							int type = jsonData.getInt("type");
							String name = jsonData.getString("name");
							String rule = jsonData.getString("rule");
							Double avail = jsonData.getDouble("avail");
							Double commission = jsonData.getDouble("commission");

							// df1 keeps DecimalFormat's default half-even rounding, e.g. 3.456
							// becomes "3.46".
							DecimalFormat df1 = new DecimalFormat("0.00");
							format1 = df1.format(avail);
							format2 = df1.format(commission);

							// rule is a JSON array string; each element becomes one row under
							// "BonusRuleName". Rows are appended without clearing listitems.
							JSONArray rulejsonarray = new JSONArray(rule);
							if (rule != null) {
								for (int i = 0; i < rulejsonarray.length(); i++) {

									Map<String, Object> map = new HashMap<String, Object>();
									String list = rulejsonarray.getString(i);
									map.put("BonusRuleName", list);
									listitems.add(map);
								}
							}
							tv_name.setText(name);
							tv_money.setText("红包面额：" + "￥" + account);
							tv_money2.setText("抵用金额：" + "￥" + format1);
							tv_money3.setText("引流金额：" + "￥" + format2);

							// Type 2 is a cash voucher: a condition of 0 shows the unconditional
							// note; otherwise the minimum appears as a double, e.g. 50.0 gives
							// "满50.0元". Type 3 shows the physical-voucher note, and any other type
							// leaves the text unchanged.
							if (type == 2) {
								if (YESconditionmoney == 0) {

									tv_merchanttiaojian.setText("(注：该红包是无条件现金券)");
								} else {
									tv_merchanttiaojian.setText("(注：该红包是有条件现金券，满"
											+ String.valueOf(YESconditionmoney) + "元可以使用)");
								}
							} else if (type == 3) {
								tv_merchanttiaojian.setText("(注：该红包是实物券，消费时请出示红包二维码)");
							}

							tv_merchantname.setText(MerchantName);
							 // The parts are joined with no separators. Address is also passed to
							 // baiduMap as the destination label.
							 Address = province + city + region + street + address;
							tv_address.setText(Address);
							tv_describe.setText(Redenvelope);
							tv_date.setText(startDate + "至" + endDate);

							if(state ==0 && setUserType ==0){
								lay_Shelf.setVisibility(View.GONE);
						}

							// The adapter is attached only after the rule rows have been added.
							ruleView.setAdapter(adapter);
							// Loads the main picture, falling back to the z12 drawable on error.
							// images gets the original ImgURL, not the slash-converted path.
							if (ImgURL != null) {

								String imgPath = ImgURL.replace('\\', '/');
								iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
								if (imgPath != null) {
									Picasso.with(context).load(imgPath)
											.error(R.drawable.z12)
											.into(iv_pic);
								} else {

									Picasso.with(context)
											.load(R.drawable.z12)
											.into(iv_pic);
								}
								images.add(ImgURL);
							}

							// Each fcsList entry gives a shop picture and name. The shop adapter
							// is created only when the list is non-empty; otherwise the horizontal
							// list is hidden.
							JSONArray jsonArray = jsonData
									.getJSONArray("fcsList");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									String ImgPath = jsonArray.getJSONObject(i)
											.getString("storeSmallPic");
									ImgPath = ImgPath.replace('\\', '/');
									String MerchantName = jsonArray
											.getJSONObject(i).getString(
													"storeName");
									map.put("ImgPath", ImgPath);
									map.put("MerchantName1", MerchantName);
									listitems1.add(map);
								}

								setShopAdapter();

								hori_listView.setAdapter(shopAdapter);
							} else {

								hori_listView.setVisibility(View.GONE);
							}
							// Enables the "create again" action once the fields it passes are
							// filled.
							text2.setEnabled(true);
							if (dia != null) {
								dia.dismiss();
							}

						} else {
							if (dia != null) {
								dia.dismiss();
							}
							// A non-success reply shows a blocking error dialog whose button
							// returns RESULT_OK and closes the page.
							fisDialog(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (dia != null) {
							dia.dismiss();
						}
						CommonUtils.showToast(getApplicationContext(), "数据解析失败");
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts the salesman id and packet id to the delete endpoint; the reply arrives as what 2.
	 */
	private void delectRagbag(int salamanId, int bonusId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("salemanId", salamanId);
			jsonObject.put("redbagId", bonusId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.DELECTREDBAG,
				jsonObject, handler, 2,dia,context);

	}

	/**
	 * Builds a new full-screen-width loading dialog with a red spinner, shows it right away and
	 * stores it in dia.
	 */
	private void setDialog2() {
		LayoutInflater bookinflater2 = context.getLayoutInflater();
		View layCode = bookinflater2.inflate(R.layout.av_loading, null);
		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) layCode
				.findViewById(R.id.avi);
		BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
		avi.setIndicator(indicator);
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(layCode);
		WindowManager windowManager = context.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams dialogLayoutParams = dia.getWindow()
				.getAttributes();
		dialogLayoutParams.width = display.getWidth();
		dia.getWindow().setAttributes(dialogLayoutParams);
		dia.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}

	}

	/**
	 * Error dialog that cannot be cancelled; its only action returns RESULT_OK and finishes, so
	 * the caller can refresh.
	 */
	private void fisDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("红包错误");
		builder.setMessage(message);
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});

		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				Color.BLUE);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				Color.BLUE);
	}

	/**
	 * Asks for confirmation; confirming shows the loading dialog and posts the deletion, whose
	 * reply is handled as what 2.
	 */
	private void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("红包删除");
		builder.setMessage("是否删除该红包");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialog2();
				delectRagbag(SalamanId, bonusId);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				Color.BLUE);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				Color.BLUE);
	}

	/**
	 * PhotoViewActivity receives the start index as "currentPosition" and the URL list as "url".
	 */
	private void statPhotoViewActivity(int position, ArrayList<String> images) {

		Intent intent = new Intent(this, PhotoViewActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.putExtra("currentPosition", position);
		intent.putStringArrayListExtra("url", images);
		startActivity(intent);
	}

	/**
	 * Maps the server status to the badge image, the visible bars and the button actions. It is
	 * called only after the detail reply, so MerchantId and the other reply fields are set by
	 * then.
	 */
	private void status(int state) {
		// Status 0: with setUserType 0 the review bar stays and gets reject and approve actions;
		// otherwise the review bar is hidden and the shelf button deletes the packet.
		if (state == 0) {
			ima_type.setImageResource(R.drawable.o3);
			if(setUserType==0){
				lay_Shelf.setVisibility(View.GONE);
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SalemanRedpackDetailActivity.this,
							RefusedReasonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("state", state);
					bundle.putString("BonusId", String.valueOf(bonusId));
					bundle.putInt("agSaleId", SalamanId);
					bundle.putString("storeId", MerchantId);
					intent.putExtras(bundle);
					// The reason screen uses request code 1, so its RESULT_OK also closes this
					// page.
					startActivityForResult(intent, 1);
				}

			});

			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					setDialog2();
					getShenHeData(bonusId, 1, 1);

				}

			});}
			else{
				lay_Check.setVisibility(View.GONE);
				btn_refused.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog();
					}
				});
			}
		} else if (state == 1) {
			ima_type.setImageResource(R.mipmap.o5);
			if(setUserType==0){
				 lay_Shelf.setVisibility(View.GONE);
				 lay_Check.setVisibility(View.GONE);
				 }else{
				        lay_Shelf.setVisibility(View.VISIBLE);
						lay_Check.setVisibility(View.GONE);
						btn_refused.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteDialog();
							}
						});

			}


		} else if (state == 2) {
			lay_Check.setVisibility(View.GONE);
			lay_Shelf.setVisibility(View.GONE);
			ima_type.setImageResource(R.mipmap.o4);
			btn_refused.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SalemanRedpackDetailActivity.this,
							OffShelfActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("state", state);
					bundle.putInt("BonusId", bonusId);
					bundle.putString("ImgURL", ImgURL);
					bundle.putString("BounsName", BounsName);
					bundle.putDouble("Account", Account);
					bundle.putInt("putNum", putNum);
					bundle.putInt("ReceiveNum", ReceiveNum);
					bundle.putInt("UsingNum", UsingNum);
					bundle.putString("SalamanId", String.valueOf(SalamanId));
					bundle.putString("MerchantId", MerchantId);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			});
		}
		else if (state == 3) {
			ima_type.setImageResource(R.mipmap.xiajia1);
			lay_Check.setVisibility(View.GONE);

		}else if(state==6){
			ima_type.setImageResource(R.mipmap.xiajiaing);
			lay_Shelf.setVisibility(View.GONE);
			btn_yes.setText("下架通过");
			btn_no.setText("下架不通过");
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					setDialog2();
					getShenHeData(bonusId,7,7);

				}});
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					setDialog2();
					getShenHeData(bonusId,2,2);

				}});
		}
		// 审核未通过
		else if (state == 4) {
			ima_type.setImageResource(R.mipmap.weitongg);
			lay_Check.setVisibility(View.GONE);
		}else if(state==7){
			lay_Check.setVisibility(View.GONE);
			lay_Shelf.setVisibility(View.GONE);
		}else if(state==5){
			lay_Check.setVisibility(View.GONE);
			lay_Shelf.setVisibility(View.GONE);
		}
	}

	private void titleView() {
		layout_all = (PercentRelativeLayout) findViewById(R.id.layout_all);
		text2 = (TextView) findViewById(R.id.title_name);
		// message == 1 hides the title action; otherwise it reads "再次创建".
		if(message==1){
			text2.setVisibility(View.GONE);
		}else{
		text2.setText("再次创建");}

		layout_all.setBackgroundColor(Color.parseColor("#eb5e5e"));
		// The header starts fully transparent and gains opacity as the page scrolls.
		layout_all.getBackground().setAlpha(0);
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (layout_all != null) {
			// Alpha follows the scroll offset until it reaches opacity, e.g. y = 100 gives alpha
			// 100 of 255, about 39% opaque; from 255 on, the solid color is set.
			if (y < 255) {
				layout_all.getBackground().setAlpha(y);
			} else {

				layout_all.setBackgroundColor(Color.parseColor("#eb5e5e"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child started with request code 1 that returns RESULT_OK makes this page return
		// RESULT_OK and close, passing the refresh signal up to its caller.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			}

		}
	}
}
