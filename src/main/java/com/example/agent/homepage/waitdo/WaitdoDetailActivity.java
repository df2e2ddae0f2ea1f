/*
 * Shows one red packet's details for an agent to review, and posts the approve or reject decision.
 * onCreate fills a first view from the list's bundle, shows the loading dialog dia and requests
 * the full detail. The shared handler fills the views, rule list, shop strip and map data from
 * that reply, and handles the later review post the same way. Button actions depend on BonusState:
 * state 7 posts takedown decisions directly, while other states approve directly or collect a
 * rejection reason in RefusedReasonActivity, whose OK result closes this screen. Tapping the
 * address opens Baidu Maps navigation or its store page, and the title bar fades in as the page
 * scrolls.
 */
package com.example.agent.homepage.waitdo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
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
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.CommonUtils;
import com.example.util.FbLocation;
import com.example.util.GetImage;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so scrollView1 reports offsets to onScrollChanged, which drives
 * the title bar's opacity. Most fields start empty and are filled by the detail response in
 * handler case 2, so clicks that use them (address, photo, approve) see null or 0 until that
 * response arrives.
 */
public class WaitdoDetailActivity extends MyBaseActivity implements ScrollViewListener {
	private HorizontalListView hori_list;
	private MyListView ruleView;
	private ImageView iv_image,iv_call,ima_back,ima_type;
	private TextView tv_money,tv_date,tv_name,tv_address,tv_drscrible,text1,text2,tv_rabName,tv_money2,tv_money3,tv_merchanttiaojian;
	private Button btn_no, btn_yes;
	private LinearLayout lay_Check, lay_Shelf;
    private String MerchantId,MerchantName,merchantPhone,bonusId,city;
    private RuleDetailAdapter adapter;
	private Dialog dia;
	private ObservableScrollView scrollView1;
	private List<Map<String, Object>> listitems,listitems1;
	private ShopRedAdapter shopAdapter;
	private int AgentsId;
	/**
	 * Set in onCreate and passed as the Context to the netutils and FbLocation calls.
	 */
	public static WaitdoDetailActivity context;
	/**
	 * Image URLs handed to the photo viewer; the detail response adds the red-packet picture, so
	 * the list is empty until then.
	 */
	private ArrayList<String> images;
	private PercentRelativeLayout layout;
	private TextView text01,text02,reas;
	private String Redenvelope;
	/**
	 * Address is the joined full address that is shown and used as the map destination name;
	 * mMapLat and mMapLng are the destination coordinates. All of these come from the detail
	 * response.
	 */
	private String Address,mMapLat ,mMapLng,street,address;
	/**
	 * Read from the detail response and sent as agSaleId in review posts and to
	 * RefusedReasonActivity; it is 0 until that response is parsed.
	 */
	private int agSaleId;
	private String mapX;
	private String mapY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitdo_detail);
		// Views are bound and the rule adapter created before the request is sent, since the
		// handler writes into them when the detail arrives.
		initView();
		titleView();
		setRuleadapter();
		context=this;
		CommonUtils.permissionLocation(this);
		images = new ArrayList<>();
		listitems1 = new ArrayList<Map<String, Object>>();
		Bundle bundle=getIntent().getBundleExtra("waitdo");
		String Imageurl=bundle.getString("Imageurl");
		MerchantId=bundle.getString("MerchantId");
		Double Account=bundle.getDouble("Account");
		String MerchantName=bundle.getString("MerchantName");
		merchantPhone=bundle.getString("MerchantPhone");
		bonusId=bundle.getString("BonusId");
		// The loading dialog must exist before the request, because handler cases 1 and 2 dismiss
		// dia without a null check.
		setDialog2();
		// Asynchronous GET whose reply arrives in handler case 2 and overwrites the name, amount
		// and dates set from the bundle below.
		getBoundDetailData(bonusId);//红包详情
		scrollView1.smoothScrollTo(0, 0);
		scrollView1.setScrollViewListener(this);
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		// Both times are epoch milliseconds held as strings, defaulting to "0" when absent. They
		// are formatted as yyyy-MM-dd in the device's time zone, so absent values still produce a
		// date until the detail response replaces it.
		String Starttime=bundle.getString("Starttime", "0");
		String Endtime=bundle.getString("Endtime", "0");
		AgentsId = bundle.getInt("AgentsId");
		if(Starttime.length()>0&&Endtime.length()>0) {
			 long starttime=Long.valueOf(Starttime);
			long endtime = Long.valueOf(Endtime);
			String Starttimes = format.format(starttime);
			String Endtimes = format.format(endtime);
			tv_date.setText(Starttimes + "至" + Endtimes);
		}
		// State 7 marks a takedown request, whose buttons post a takedown decision directly; every
		// other state uses normal approval, with a reason screen for rejection.
		int BonusState=bundle.getInt("BonusState");
		
		if(Imageurl!=null){
			String Imageurl1=Imageurl.replace('\\','/');
			GetImage image=new GetImage();
			iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.getData(iv_image, Imageurl1);
		}
		tv_money.setText("￥"+Account+"");
		tv_name.setText(MerchantName);
		if (BonusState==7) {//下架申请
			text01.setVisibility(View.VISIBLE);
			text02.setVisibility(View.VISIBLE);
			reas.setVisibility(View.VISIBLE);
			ima_type.setImageResource(R.mipmap.xiajiaing);
			btn_no.setText("下架不通过");
			btn_yes.setText("下架通过");
			ima_type.setImageResource(R.drawable.xiajiaing);
			btn_yes.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									setDialog2();
									// Approving the takedown posts status 3 with no statused
									// field.
									getShenHeData(bonusId, 3, AgentsId,0);
								}
							});
			btn_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setDialog2();
					// Rejecting the takedown posts status 2 plus statused 7; getShenHeData adds
					// statused only for a non-zero value.
					getShenHeData(bonusId, 2, AgentsId,7);
				}
			});

		}else {
			ima_type.setImageResource(R.drawable.o5);
			btn_no.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
									// Rejection needs a reason, collected by RefusedReasonActivity
									// under request code 1; agSaleId here is still 0 if the detail
									// has not loaded yet.
									Intent intent = new Intent(WaitdoDetailActivity.this, RefusedReasonActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("BonusId", bonusId);
									bundle.putString("storeId", MerchantId);
									bundle.putInt("agSaleId", agSaleId);
									bundle.putInt("AgentsId", AgentsId);
									intent.putExtras(bundle);
									startActivityForResult(intent, 1);

								}
							});
			btn_yes.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									setDialog2();
									// Normal approval posts status 2 with no statused field.
									getShenHeData(bonusId, 2, AgentsId,0);
								}
							});
			

		}
		iv_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LinearLayout outerView = (LinearLayout) LayoutInflater.from(
						WaitdoDetailActivity.this).inflate(R.layout.call_hddialog,
						null);// 获取dialog设置好的layout

				final Dialog dialog = new AlertDialog.Builder(
						WaitdoDetailActivity.this).create();
				// The custom layout is set on the window after show(), because an AlertDialog
				// installs its own content when first shown and would replace a view set earlier.
				dialog.show();
				dialog.getWindow().setContentView(outerView);// 把写好的dialog的xml添进去

				TextView cancel = (TextView) outerView
						.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView phone = (TextView) outerView
						.findViewById(R.id.tv_phone);
				phone.setText(merchantPhone);
				TextView sure = (TextView) outerView.findViewById(R.id.sure);
				sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + merchantPhone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						dialog.dismiss();
					}
				});

			}
		});
		tv_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation needs fine location for the origin point; without it the user is told
				// to enable it in settings and no map is opened.
				if (!HiPermission.checkPermission(WaitdoDetailActivity.this
						.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")) {
					Toast.makeText(WaitdoDetailActivity.this.getApplicationContext(),
							"定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT).show();

				} else {
					// Address stays null until the detail response builds it.
					baiduMap(Address);
				}
			}
		});
		iv_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				statPhotoViewActivity(0, images);
			}
		});
	}
	/**
	 * 根据经纬度打开百度地图APP进行导航。
	 * 
	 * @param originLat
	 *            起点纬度
	 * @param originLng
	 *            起点经度
	 * @param originName
	 *            起点名称
	 * @param destinationLat
	 *            终点纬度
	 * @param destinationLng
	 *            终点经度
	 * @param destinationName
	 *            终点名称
	 * @param region
	 *            所在城市名
	 * @param appName
	 *            正在使用导航功能的应用的名称
	 * @return 跳转URI
	 */
	public String getBaiduMapUri(String originLat, String originLng,
								 String originName, String destinationLat, String destinationLng,
								 String destinationName, String region, String appName) {
		// The placeholders %1$s to %8$s match the parameter order. Values go in as given, so the
		// caller URL-encodes them.
		StringBuilder uri = new StringBuilder(
				"intent://map/direction?"
						+ "origin=latlng:%1$s,%2$s|name:%3$s&" // 起点
						+ "destination=latlng:%4$s,%5$s|name:%6$s&" // 终点
						+ "mode=driving&" // 导航路线方式
						+ "region=%7$s&" // 所在城市
						+ "src=%8$s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
		// The #Intent;scheme=bdapp;package=...;end fragment is what Intent.parseUri reads to aim
		// the intent at the Baidu Maps package.
		return String.format(uri.toString(), originLat, originLng, originName,
				destinationLat, destinationLng, destinationName, region,
				appName);
	}
	public void baiduMap(final String address) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 获取当前位置
		FbLocation fbLocation = new FbLocation(getApplicationContext(), locationManager);
		// The location can be null when no fix is available; the origin then falls back to 0,0.
		final Location location = fbLocation.getLocation(context, locationManager);
		boolean isOppen = isAvilible(getApplicationContext(), "com.baidu.BaiduMap"); // 判断百度地图是否存在
		if (isOppen) {
			// Example: a null location sends origin latlng:0.0,0.0 with the name 我的位置.
			double originLat = 0;
			double originLng = 0;
			if (location != null) {
				originLat = location.getLatitude();
				originLng = location.getLongitude();
			}
			try {
				// Destination values are URL-encoded here, as getBaiduMapUri expects; the source
				// app name is empty and parseUri gets flags 0.
				Intent intent = Intent.parseUri(
						getBaiduMapUri(String.valueOf(originLat), String.valueOf(originLng), "我的位置",
							Uri.encode(mMapLat), Uri.encode(mMapLng), Uri.encode(address), Uri.encode(city), ""),
							0);
				startActivity(intent); // 启动调用
			} catch (URISyntaxException e) {
				Log.e("intent", e.getMessage());
			}

		} else {// 调到手机应用市场下载百度地图
			try {
				Uri uri = Uri
						.parse("market://details?id=com.baidu.BaiduMap");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				CommonUtils.showToast(getApplicationContext(), "未检测到百度地图");
			}
		}
	}

	// 判断地图是否存在
	private boolean isAvilible(Context context, String packageName) {
		// Linear scan over every installed package; the result is true only on an exact
		// package-name match.
		final PackageManager packageManager = context.getPackageManager(); // 获取packagemanager
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0); // 获取所有已安装程序的包信息
		List<String> packageNames = new ArrayList<String>(); // 用于存储所有已安装程序的包名
		// 将包名逐一取出，存入packageNames中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packageName); // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
	}


	private void initView() {
		iv_image=(ImageView) findViewById(R.id.iv_image);
		iv_call=(ImageView) findViewById(R.id.iv_call);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_drscrible = (TextView) findViewById(R.id.tv_drscrible);
		tv_date=(TextView) findViewById(R.id.tv_date);
		hori_list=(HorizontalListView) findViewById(R.id.hori_list);
		btn_no=(Button) findViewById(R.id.btn_no);
		btn_yes=(Button) findViewById(R.id.btn_yes);
		tv_merchanttiaojian=(TextView) findViewById(R.id.tv_merchanttiaojian);
		lay_Check=(LinearLayout) findViewById(R.id.lay_Check);
		ruleView=(MyListView) findViewById(R.id.ruleView_agent);
		ima_type=(ImageView) findViewById(R.id.ima_type);
		scrollView1 = (ObservableScrollView) findViewById(R.id.scrollView1);
		tv_rabName = (TextView) findViewById(R.id.tv_rabName);
		tv_money2=(TextView) findViewById(R.id.tv_money2);
		tv_money3=(TextView) findViewById(R.id.tv_money3);
		reas=(TextView) findViewById(R.id.reas);
		text01=(TextView) findViewById(R.id.text1);
		text02=(TextView) findViewById(R.id.text2);
		
	}
	void setRuleadapter(){
		listitems = new ArrayList<Map<String, Object>>();
		// Handler case 2 appends the rule entries to listitems and only then attaches this adapter
		// to ruleView.
		adapter=new RuleDetailAdapter(this, listitems,1);
		
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.image_back:
			// Restores the title bar to full opacity before leaving, as the other exit paths in
			// this class also do.
			layout.getBackground().setAlpha(255);
			finish();
			break;
		default:
			break;
		}
		
	}
	void setShopAdapter() {
		// Built only after listitems1 is filled in handler case 2; the bonus id string is parsed
		// to an int here.
		shopAdapter = new ShopRedAdapter(this, listitems1, Integer.valueOf(bonusId));

	
	}
	
	/**
	 * The posted JSON takes agSaleId and redbagId from the fields, not from the agSaleId and
	 * bonusId parameters; callers pass AgentsId as the agSaleId argument.
	 */
	private void getShenHeData(String bonusId, int status, int agSaleId,int unitePromote) {
		JSONObject json=new JSONObject();
		try {
			json.put("storeId", MerchantId);
			json.put("status", status);
			json.put("agSaleId", this.agSaleId);
			json.put("redbagId", this.bonusId);
			if (unitePromote!=0) {
				json.put("statused", unitePromote);
			}
			// The reply comes back as handler message 1; dia is the loading dialog shown just
			// before this call.
			netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEAPPAGENTTODO_DATA,
					json, handler, 1, dia, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				String errorMessage = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(),errorMessage);
			break;
			case 1:
				String shenhedata = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(shenhedata);
					int result = object.getInt("result");
					String message1 = object.getString("message");
					dia.dismiss();
					// Only result 1 closes the screen with RESULT_OK so the caller can react; the
					// server message is toasted in both cases.
					if (result == 1) {

						layout.getBackground().setAlpha(255);
						setResult(RESULT_OK);
						finish();
					}
					Toast.makeText(getApplicationContext(), message1, Toast.LENGTH_SHORT)
							.show();

				} catch (JSONException e) {

					e.printStackTrace();
					dia.dismiss();
					CommonUtils.showToast(getApplicationContext(), "审核失败，请重试");
				}
				break;
			case 2:
				String boundDetailData = (String) msg.obj;
				try {
					JSONObject object = new JSONObject(boundDetailData);
					int result = object.getInt("result");
					object.getString("message");
					// Any missing key throws JSONException and drops into the catch below with a
					// load-failed toast; fields set before the throw keep their new values.
					if (result == 1) {
						JSONObject data = object.getJSONObject("data");
						String toPath = data.getString("pic");
						Double money = data.getDouble("money");
						// FLOOR truncates the face value: 9.999 shows as 9.99, never 10.00.
						DecimalFormat df = new DecimalFormat("0.00");
						df.setRoundingMode(RoundingMode.FLOOR);
						String money2 = df.format(money);
						agSaleId = data.getInt("agSaleId");

						Double conditionMoney=data.getDouble("conditionMoney");
						MerchantName = data.getString("storeName");
						merchantPhone = data.getString("cpAccount");
						String province = data.getString("province");
						MerchantId = data.getString("storeId");
						mMapLat = data.getString("mapLat");
						mMapLng = data.getString("mapLng");
						street = data.getString("street");
						city = data.getString("city");
						String region = data.getString("region");
						address = data.getString("details");
						String reason=data.getString("outReasion");
						reas.setText("请求下架原因："+reason);
						Redenvelope = data.getString("remark");
						String Starttime = data.getString("startDate");
						String Endtime = data.getString("endDate");
						data.getInt("status");
						data.getInt("setUserType");
						mapY = data.getString("mapLng");
						mapX = data.getString("mapLat");
						int type = data.getInt("type");//2 现金券，3 实物券
						// The rule field is read as a string and parsed as a JSON array; each
						// element becomes one row under the key BonusRuleName.
						String ruleArray = data.getString("rule");
						JSONArray ruleList = new JSONArray(ruleArray);
						String rabName = data.getString("name");

						if (ruleArray != null) {
							for (int i = 0; i < ruleList.length(); i++) {
								Map<String, Object> map02 = new HashMap<>();
								String rule = ruleList.getString(i);
								map02.put("BonusRuleName", rule);
								listitems.add(map02);
							}
						}
						// Attaching the adapter here means the list is shown only after its rows
						// exist.
						ruleView.setAdapter(adapter);
						Double account = data.getDouble("avail");
						Double commission = data.getDouble("commission");
						// df2 keeps DecimalFormat's default HALF_EVEN rounding, so a commission of
						// 0.125 shows as 0.12, while the face value above is floored.
						DecimalFormat df2 = new DecimalFormat("0.00");
						String account2 = df2.format(account);
						String commission2=df2.format(commission);

						tv_rabName.setText(rabName);
						tv_money.setText("红包面额："+"￥" + money2);
						tv_money2.setText("抵用金额："+  "￥" + account2);
						tv_money3.setText("引流金额："+  "￥"+commission2);
						// Any other type leaves the note unchanged. conditionMoney is concatenated
						// as a Double, so 50 prints as 满50.0元.
						if(type==2){
							if (conditionMoney==0) {
								tv_merchanttiaojian.setText("(注：该红包是无条件现金券)");
							}else{
								tv_merchanttiaojian.setText("(注：该红包是有条件现金券，满"+conditionMoney+"元可以使用)");

							}

						} else if(type==3) {
							tv_merchanttiaojian.setText("(注：该红包是实物券，消费时请出示红包二维码)");//为实物券时，显示该文字

						}

						tv_name.setText(MerchantName);
						// The parts are joined with no separators, province first, and this string
						// is also the destination name passed to Baidu Maps.
						Address=province+city+region+street+address;
						tv_address.setText(Address);
						tv_drscrible.setText(Redenvelope);
						tv_date.setText(Starttime+"至"+Endtime);
						// Backslashes become forward slashes before loading; on a load error
						// Picasso shows z12. The URL is also added to images for the photo viewer.
						if(toPath!=null){
							String replace02=toPath.replace('\\','/');
							iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
							if(replace02!=null){
								Picasso.with(getApplication()).load(replace02).error(R.drawable.z12).into(iv_image);
								}else {
							Picasso.with(getApplication()).load(R.drawable.z12).into(iv_image);
								}
							images.add(replace02);

						}
						// fcsList must be present; each entry gives a shop picture and name for
						// the horizontal strip, and an empty list hides the strip.
						JSONArray jsonArray = data.getJSONArray("fcsList");
						if(jsonArray.length()>0){
							for (int i = 0; i < jsonArray.length(); i++) {

								Map<String, Object> map = new HashMap<>();
								String path = jsonArray.getJSONObject(i).getString("storeSmallPic");
								String storeSmallPic = path.replace('\\', '/');
								String storeName = jsonArray.getJSONObject(i).getString("storeName");
								map.put("ImgPath", storeSmallPic);
								map.put("MerchantName1", storeName);
								listitems1.add(map);
							}
							setShopAdapter();
							hori_list.setAdapter(shopAdapter);
						}else {
							hori_list.setVisibility(View.GONE);
						}

					}
					// The dialog is dismissed for any result, and also in the catch below when
					// parsing throws JSONException.
					dia.dismiss();

				} catch (JSONException e) {

					e.printStackTrace();
					dia.dismiss();
					CommonUtils.showToast(getApplicationContext(), "红包详情加载失败");
				}

				break;

			default:
				break;
			}

		}

	};
	
public void getBoundDetailData(String bonusId) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The bonus id is appended as a path segment with no query parameters; the reply is
		// handler message 2.
		netutils.getInstance().getFromDialog(HttpUrlConstant.BONUSDETAIL_DATA+"/"+bonusId, map,handler, 2, dia,context);
		
	}
//加载框	
private void setDialog2() {

	// Each call builds and shows a new full-width loading dialog and replaces dia, which the
	// handler later dismisses.
	View view2 = getLayoutInflater().inflate(R.layout.av_loading, null);
	dia = new Dialog(this, R.style.Theme_Light_Dia);

	AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view2.findViewById(R.id.avi);
	BallSpinFadeLoaderIndicator Indicator = new BallSpinFadeLoaderIndicator();
	avi.setIndicator(Indicator);
	avi .setIndicatorColor(Color.parseColor("#eb5e5e"));
	dia.getWindow().setGravity(Gravity.CENTER);
	dia.setContentView(view2);
	WindowManager m = getWindowManager();
	Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
	WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
	p.width = (int) d.getWidth(); // 宽度设置为屏幕宽度
	dia.getWindow().setAttributes(p); // 设置生效
	dia.show();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	// Dismissing here keeps a loading dialog that is still visible from outliving the destroyed
	// activity's window.
	if(dia!=null) {
		dia.dismiss();
	}
	

}	
private void statPhotoViewActivity(int currentIndex, ArrayList<String> urls) {
	// PhotoViewActivity receives the starting index as currentPosition and the URL list as url.
	Intent intent = new Intent(this, PhotoViewActivity.class);
	Bundle bundle = new Bundle();
	intent.putExtras(bundle);
	intent.putExtra("currentPosition", currentIndex);
	intent.putStringArrayListExtra("url", urls);
	startActivity(intent);
}
private void titleView() {
	View title_layout = findViewById(R.id.title_layout);
	text1 = (TextView) title_layout.findViewById(R.id.title_name);
	text2 = (TextView) title_layout.findViewById(R.id.title_name2);
	text1.setText("红包详情");
	text2.setVisibility(View.GONE);
	layout = (PercentRelativeLayout) title_layout.findViewById(R.id.layout);
	layout.setBackgroundColor(Color.parseColor("#eb5e5e"));
	// The title bar starts fully transparent over the header image; onScrollChanged raises its
	// alpha as the page scrolls.
	layout.getBackground().setAlpha(0);
}
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		if (layout != null) {
			// Alpha tracks the vertical offset: y=100 gives alpha 100 of 255. At 255 or more the
			// bar becomes opaque and switches to the title_bg image, so later small offsets fade
			// that image rather than the red colour. mutate() keeps the alpha change from reaching
			// other users of the same drawable.
			if (y < 255) {
				layout.getBackground().mutate().setAlpha(y);
			} else {
				layout.getBackground().setAlpha(255);
				layout.setBackgroundResource(R.mipmap.title_bg);
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the rejection-reason screen; its RESULT_OK is passed on and this
		// screen closes, as after a successful review in handler case 1.
		if (resultCode == RESULT_OK && requestCode == 1) {
			layout.getBackground().setAlpha(255);
			setResult(RESULT_OK);
			finish();
		}

	}
}
