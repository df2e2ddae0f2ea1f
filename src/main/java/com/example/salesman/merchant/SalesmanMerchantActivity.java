/*
 * Runs the salesman's merchant screen: a three-page ViewPager of merchant lists, a title-bar menu
 * of category, date, distance and reset filters, and the network calls that fill each list and its
 * count. Each tab maps to a settled-state code held in SettledState (tab 0 → 3, tab 1 → 5, tab 2 →
 * 2). Both the request builders and the shared Handler use that code to pick the fragment to
 * update. Filters live in fields and are mirrored into the saleType and time preferences. A reload
 * clears the tab's list, posts a page request whose reply the Handler appends, then posts a count
 * request.
 */
package com.example.salesman.merchant;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.AlreadyinMgr;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.beans.ClassifyBean;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.FbLocation;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员端-商户管理
 *
 */
public class SalesmanMerchantActivity extends MyFragActivity implements
		View.OnClickListener, OnWheelChangedListener {
	private ImageView cursor, add_merchant;
	private TextView tv_free, tv_nofree, tv_auditing;
	private ViewPager mPager;// 页卡内容
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mDatas;
	/**
	 * Index of the page the pager last settled on. onPageScrolled reads it as the page a drag
	 * starts from, and the menu and search handlers map it to SettledState.
	 */
	private int mCurrentPageIndex;// 当前页卡编号
	private LinearLayout lay_free, lay_nofree, lay_auditing;// 页卡头标

	/**
	 * Width of one tab header, one third of the screen width in pixels. initTabLine sets it, and
	 * it serves as the cursor's width and as its step per page.
	 */
	private int screenW;// 屏幕宽度
	private TitlePopup titlePopup;

	/**
	 * The three pages, in pager order. The Handler writes directly into their public listitems,
	 * adapter, lv/listView and tv_num members, so these must stay the same instances given to the
	 * pager adapter.
	 */
	MymerchantFragment meetingfragment;
	DaiRuZhuFragment clinicalfragment;
	SaleAuditingFragment saleAuditingFragment;

	/**
	 * Loading dialog most recently created by setDialog2. Each call replaces this reference, and
	 * the Handler and onDestroy dismiss whichever instance it points to.
	 */
	private Dialog dia;

	/**
	 * agRegionId comes from the loginSaleman preferences and is sent by marketSaleman.
	 * distanceSort is 0 or 1: the distance menu item sets it to 1, 全部 resets it to 0, and
	 * getUrlParams copies it into every body it fills.
	 */
	private int agRegionId, distanceSort;
	/**
	 * Salesman id read from loginSaleman in onCreate, defaulting to 0. It is sent as salemanId for
	 * every settled state except 5, which is scoped by region instead.
	 */
	private int SalamanId;
	/**
	 * Paging for filtered list reloads, which always ask for page 1 with 10 rows. Count requests
	 * pass page 0 and size 10 instead.
	 */
	private int PageIndex = 1;
	private int pagesize = 10;
	/**
	 * Device position from baiduMap. locaLat and locaLin stay 0.0 when permission is off or no fix
	 * comes back, and those zeros are still sent as lat and lng.
	 */
	private Location location;
	private double locaLat;
	private double locaLin;
	/**
	 * Date filter. OverTime receives start_date and LessTime receives end_date when the date
	 * screen returns. Null means no date filter.
	 */
	private String OverTime = null;
	private String LessTime = null;
	// 一级分类
	private List<String> first_list;
	private TextView text1, text2;
	private String[] datas;
	 private WheelView mViewProvince;  
	 private  WheelView mViewCity; 
	   /**
	    * Second-level type names keyed by top-level category name, filled by setData.
	    * mProvinceDatas is the array of top-level names that backs the first wheel.
	    */
	   protected Map<String, String[]> mDatasMap;  
	    protected String mCurrentProviceName;  
	    protected String mCurrentCityName; 
	    protected String[] mProvinceDatas; 
	    private Button btn_confirm;
	    private Button btn_all;
	    private PopupWindow popupWindow;  
	    /**
	     * Current positions of the first and second wheels, kept by onChanged. A second-wheel
	     * change uses them to look up its row within the category chosen on the first wheel.
	     */
	    private int frist_num = 0;
	    private int seconed_num = 0;
	    private View popupView;
	    private LinearLayout lin;
	    /**
	     * typeId of the current wheel selection, kept as a string. The popup's confirm button
	     * parses it into SubTypeId.
	     */
	    private String vules = null;
	   
	    /**
	     * Selected category filter: TypesId holds a row's mainId and SubTypeId its typeId. A value
	     * of 0 in either means that level is not filtered, and every reset path sets both to 0.
	     */
	    private int TypesId;
	    private int SubTypeId;
	    /**
	     * Raw server array for each top-level category name. Wheel changes use it to read a row's
	     * typeId and mainId by position.
	     */
	    private Map<String, JSONArray> map;
	   /**
	    * Settled-state code of the tab a filter or search applies to: 3 for tab 0, 5 for tab 1, 2
	    * for tab 2. It starts at 0, which matches none of the reload branches, until a menu item
	    * or the search button sets it.
	    */
	   private int SettledState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesmanmerchant_main);
		add_merchant = (ImageView) findViewById(R.id.add_merchant);
		mPager = (ViewPager) findViewById(R.id.vPager);
		tv_free = (TextView) findViewById(R.id.tv_unreceive);

		tv_nofree = (TextView) findViewById(R.id.tv_aleadyreceive);
		lay_free = (LinearLayout) findViewById(R.id.lay_unreceive);
		lay_nofree = (LinearLayout) findViewById(R.id.lay_aleadyreceive);
		lay_auditing = (LinearLayout) findViewById(R.id.lay_auditing);
		
		cursor = (ImageView) findViewById(R.id.cursor1);
		tv_auditing=(TextView) findViewById(R.id.tv_auditing);
		// With three pages, a limit of 3 keeps every page attached. That way the Handler can write
		// to any page's list and count views while another page is showing.
		mPager.setOffscreenPageLimit(3);
		// 获取定位权限
		CommonUtils.permissionLocation(this);
		// The location is read before InitView so the fragments' argument bundle can carry it.
		// When permission is missing, the code only shows a toast and the coordinates stay 0.0.
		if (HiPermission.checkPermission(getApplicationContext(),
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			location = baiduMap();
			if (location != null) {
				locaLat = location.getLatitude();
				locaLin = location.getLongitude();
			}
		} else {
			Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT).show();
		}
		// Order matters here. inint builds the title menu before any click can reach it,
		// initTabLine needs cursor bound above, and InitView builds the fragments using location
		// and the initial distanceSort.
		inint();
		initTabLine();
		InitView();
		SharedPreferences sp = getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		SalamanId = sp.getInt("SalamanId", 0);
		agRegionId = sp.getInt("agRegionId", 0);
		// Clearing storeName in the three search preference files starts each tab with no
		// remembered search text.
		SharedPreferences mShare1 = this.getSharedPreferences("saleStay", 0);
		SharedPreferences.Editor mEditor1 = mShare1.edit();
		mEditor1.putString("storeName", null);
		mEditor1.commit();// 提交
		SharedPreferences mShare = this.getSharedPreferences("saleAlready", 0);
		SharedPreferences.Editor mEditor = mShare.edit();
		mEditor.putString("storeName", null);
		mEditor.commit();// 提交
		SharedPreferences mShare2 = this.getSharedPreferences("saleAudi", 0);
		SharedPreferences.Editor mEditor2 = mShare2.edit();
		mEditor2.putString("storeName", null);
		mEditor2.commit();// 提交
		// initData creates the category holders and resets the stored filters before setData's
		// request goes out. Volley delivers that reply later on the main thread, and it fills
		// those holders.
		initData();
		setData();
	}

	/**
	 * Creates empty category holders and writes the unfiltered state (sort ids 0, dates null) into
	 * the saleType and time preferences, matching the zero and null filter fields.
	 */
	private void initData() {
		first_list = new ArrayList<String>();
		mDatasMap = new HashMap<String, String[]>() ;
		map = new HashMap<String, JSONArray>() ;
		SharedPreferences sp1 = this.getSharedPreferences("saleType",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = sp1.edit();
		mEditor.putInt("storeSort", 0);
		mEditor.putInt("storeSortSmall", 0);
		mEditor.commit();

		SharedPreferences sp2 = this.getSharedPreferences("time",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor1 = sp2.edit();
		mEditor1.putString("start_date", null);
		mEditor1.putString("end_date", null);
		mEditor1.commit();// 提交
	}

	/*** 
	  * 弹出分类选择窗口 
	  */  
	 private void showPopupWindow() {  
		  
	  // Builds a two-wheel category chooser over the data from setData. initProvinceDatas must run
	  // before the first wheel gets its adapter, because it creates mProvinceDatas and seeds the
	  // initial selection.
	  popupView = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);  
	  lin = (LinearLayout) popupView.findViewById(R.id.lin);
	  mViewProvince = (WheelView) popupView.findViewById(R.id.id_province);  
	  mViewCity = (WheelView) popupView.findViewById(R.id.id_city);  
	  btn_confirm = (Button) popupView.findViewById(R.id.btn_confirm);  
	  btn_all=(Button) popupView.findViewById(R.id.btn_all);
	  mViewProvince.addChangingListener(this);  
	  mViewCity.addChangingListener(this);  
	  initProvinceDatas();  
	  mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));  
	  mViewProvince.setVisibleItems(7);  
	  mViewCity.setVisibleItems(7);  
	   popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,  
	     ViewGroup.LayoutParams.MATCH_PARENT, true);  
	  popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);  
	  popupWindow.setOutsideTouchable(true);  
	  popupWindow.setFocusable(true);  
	   // The content view is made focusable in touch mode so the key listener below can receive
	   // the back key.
	   popupView.setFocusable(true);  
	   popupView.setFocusableInTouchMode(true);  
	   // The back key closes the popup. Returning false lets the key event continue to any other
	   // handlers.
	   popupView.setOnKeyListener(new View.OnKeyListener() {  
	   @Override  
	     
	   public boolean onKey(View v, int keyCode, KeyEvent event) {  
	    if(keyCode == KeyEvent.KEYCODE_BACK){  
	     if(popupWindow != null){  
	      popupWindow.dismiss();  
	     }  
	    }  
	    return false;  
	   }  
	  });  
	   
	  popupWindow.setBackgroundDrawable(new PaintDrawable());  
	  // The interceptor returns false, so it never consumes a touch and the popup handles touches
	  // normally.
	  popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
	   @Override  
	   public boolean onTouch(View v, MotionEvent event) {  
	    return false;  
	   }  
	  });  
	  popupWindow.showAsDropDown(popupView);  
	   //确定
	   btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {  
	    @Override  
	    public void onClick(View v) {  
	     // Confirm shows the loading dialog and closes the popup. It then stores the chosen
	     // category in saleType, so any reader of those preference keys sees the same filter.
	     setDialog2();
	     popupWindow.dismiss();
	     
	     SubTypeId = Integer.parseInt(vules);
	     SharedPreferences sp1 = SalesmanMerchantActivity.this.getSharedPreferences("saleType",
							Context.MODE_PRIVATE);
	     SharedPreferences.Editor mEditor = sp1.edit();
	     mEditor.putInt("storeSort", TypesId);
	     mEditor.putInt("storeSortSmall", SubTypeId);
	     mEditor.commit();
	     
	     // SubTypeId > 0 filters on both levels; otherwise only TypesId is sent, with 0 so
	     // getUrlParams omits storeSortSmall. Each branch clears the tab's list, posts page 1 (the
	     // Handler appends the reply under code 1, 2 or 5), reattaches the adapter, and posts a
	     // count request answered under code 4.
	     if(SubTypeId>0){
	    	 if(SettledState==3){
	    		 meetingfragment.listitems.clear();
	     try {
			getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize,
			TypesId, SubTypeId,OverTime,LessTime, null);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	     // The adapter is set again after the clear so the list redraws empty until the page reply
	     // arrives.
	     meetingfragment.lv.setAdapter(meetingfragment.adapter);
	          try {
					getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId,SubTypeId,
					        OverTime, LessTime);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			}
	     }else if(SettledState==5){
	    	 clinicalfragment.listitems.clear();
	    	 try {
		    			getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex,
		    					pagesize, TypesId,SubTypeId,OverTime,LessTime, null);
		    		} catch (UnsupportedEncodingException e1) {
		    			e1.printStackTrace();
		    		}
		    	        clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
		    	        try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
									TypesId,SubTypeId, OverTime, LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
					}
	     }else if(SettledState==2){
	    	 saleAuditingFragment.listitems.clear();
	    	 try {
		    			getAuditingData(SalamanId, SettledState, PageIndex,
		    					pagesize, TypesId,SubTypeId,OverTime,LessTime, null);
		    		} catch (UnsupportedEncodingException e1) {
		    			e1.printStackTrace();
		    		}
		    	    saleAuditingFragment.listView.setAdapter(saleAuditingFragment.adapter);
		    	        try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
									TypesId,SubTypeId, OverTime, LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
					}
	     }
	    
	     }else{
	    	 if(SettledState==3){
	    		 meetingfragment.listitems.clear();
	     try {
			getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize,
			TypesId, 0,OverTime,LessTime, null);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	     meetingfragment.lv.setAdapter(meetingfragment.adapter);
	          try {
					getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId,0,
					        OverTime, LessTime);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			}
	     }else if(SettledState==5){
	    	 clinicalfragment.listitems.clear();
	    	 try {
		    			getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex,
		    					pagesize, TypesId,0,OverTime,LessTime, null);
		    		} catch (UnsupportedEncodingException e1) {
		    			e1.printStackTrace();
		    		}
		    	        clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
		    	        try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
									TypesId,0, OverTime, LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
					}
	     }else if(SettledState==2){
	    	 saleAuditingFragment.listitems.clear();
	    	 try {
		    			getAuditingData(SalamanId, SettledState, PageIndex,
		    					pagesize, TypesId,0,OverTime,LessTime, null);
		    		} catch (UnsupportedEncodingException e1) {
		    			e1.printStackTrace();
		    		}
		    	    saleAuditingFragment.listView.setAdapter(saleAuditingFragment.adapter);
		    	        try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
									TypesId,0, OverTime, LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
					}
	     }
	     
	     }
	    }  
	   });  
	   //全部
	   btn_all.setOnClickListener(new android.view.View.OnClickListener() {  
		    @Override  
		    public void onClick(View v) {  
		    	 // 全部 clears the category and date filters in both fields and preferences, closes
		    	 // the popup, and reloads the current tab unfiltered. The count then comes from
		    	 // getYiRuZhuData under code 3, which sends no filter keys.
		    	 SharedPreferences sp1 = SalesmanMerchantActivity.this.getSharedPreferences("saleType",
									Context.MODE_PRIVATE);
				     SharedPreferences.Editor mEditor = sp1.edit();
				     mEditor.putInt("storeSort", 0);
				     mEditor.putInt("storeSortSmall", 0);
				     mEditor.commit();
			     
			     SharedPreferences sp2 = SalesmanMerchantActivity.this.getSharedPreferences("time",
							Context.MODE_PRIVATE);
				    SharedPreferences.Editor mEditor1 = sp2.edit();
				    mEditor1.putString("start_date", null);
				    mEditor1.putString("end_date", null);
				    mEditor1.commit();// 提交
				    TypesId = 0; SubTypeId = 0; OverTime = null; LessTime = null;
				    popupWindow.dismiss();
			     if(SettledState==3){
				    	meetingfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId, SettledState);
				    }else if(SettledState==5){
				    	clinicalfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId, SettledState);
				    }else if(SettledState==2){
				    	saleAuditingFragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId, SettledState);
				    }
			     
		    }  
		   });  
		      
	 }  
	 
	 
	 /**
	  * Tracks wheel moves. A first-wheel change refills the second wheel and takes row 0 of the
	  * new category; for example, choosing index 2 reads row 0 of map.get(mProvinceDatas[2]). A
	  * second-wheel change reads row seconed_num of the category at frist_num. Both copy typeId
	  * into vules and mainId into TypesId.
	  */
	 @Override  
	 public void onChanged(WheelView wheel, int oldValue, int newValue) {   
	  if(wheel== mViewProvince){  
		   frist_num = newValue;  
	   updateCities();  
	   JSONArray jsonArray = map.get(mProvinceDatas[frist_num]);
	   try {
		   JSONObject jobs = jsonArray.getJSONObject(0);
		   vules = jobs.getString("typeId");
		   TypesId = jobs.getInt("mainId");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  }  
	  if(wheel == mViewCity){  
		   seconed_num = newValue;
		   JSONArray jsonArray = map.get(mProvinceDatas[frist_num]);
		   try {
			   JSONObject jobs = jsonArray.getJSONObject(seconed_num);
			   vules = jobs.getString("typeId");
			   TypesId = jobs.getInt("mainId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }  
	 }   
	
	
	 //更新二级分类的信息。  
	 private void updateCities() { 
		   // Rebuilds the second wheel for the first wheel's current item. A category with no
		   // names gets a single blank entry, and the second wheel returns to its first row.
		   int pCurrent = mViewProvince.getCurrentItem();  
		   mCurrentProviceName = mProvinceDatas[pCurrent];  
		   String[] cities = mDatasMap.get(mCurrentProviceName);  
		   if (cities == null) {  
			   cities = new String[] { "" };  
		   }  
		   mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));  
		   mViewCity.setCurrentItem(0);  
		  }
	 
	 /** 
	  * 填充一级、二级分类数据 
	  */  
	  
	 private void initProvinceDatas() {  
		 // Until setData's reply arrives, first_list is empty. In that case mProvinceDatas gets
		 // length 0, map is empty, and no initial selection is made.
		 if(first_list.size()!=0){
		    mCurrentProviceName = first_list.get(0).toString();
		 datas = mDatasMap.get(mCurrentProviceName);
		  if(datas!=null){
		   mCurrentCityName = datas[0];
		    }
		 }
		   // 一级分类数量  
		   mProvinceDatas =new String[first_list.size()];  
		  
		   for (int i=0; i< first_list.size(); i++) {  
		    // 遍历所有一级分类  
		    // 一级分类名称  
		    mProvinceDatas[i] =  first_list.get(i).toString();  
		    // 该一级分类下所有的二级分类名称  
		    datas =mDatasMap.get( first_list.get(i).toString());
		    // Each pass sets the second wheel to that category's names. After the loop it
		    // therefore shows the last category, until updateCities below switches it to the first
		    // category's names.
		    String[] cityNames = new String[datas.length]; 
		    for (int j=0; j<datas.length; j++) {  
		     cityNames[j] = datas[j];  
		    }  
		  
		    mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cityNames));
		   }  
		   // Seeds the selection from row 0 of the first category, so confirming without touching
		   // a wheel still has a typeId and a mainId.
		   if(map.size()!=0){
			   JSONArray jsonArray = map.get(mProvinceDatas[0]);
			   try {
				   JSONObject jobs = jsonArray.getJSONObject(0);
				   vules = jobs.getString("typeId");
				   TypesId = jobs.getInt("mainId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		       updateCities();
		   }
		  }
	
	
	// 数据处理
		private void setData() {
			// 请求分类列表
			RequestQueue queue = Volley
					.newRequestQueue(SalesmanMerchantActivity.this);
			// Posts {"state":0} to HttpUrlConstant.SX. The reply's data object has one key per
			// top-level category plus a keys entry that is skipped. Each category holds an array
			// of rows with typeName, typeId and mainId.
			JSONObject jb = new JSONObject();
			try {
				jb.put("state", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
					HttpUrlConstant.SX, jb, new Response.Listener<JSONObject>() {
						private String[] data;
			
						@Override
						public void onResponse(JSONObject jo) {
						
							try {
								JSONObject job = jo.getJSONObject("data");
								// 获取JSONObject中所有key的迭代器，遍历取出每个key，获取相应的JSONArray
								Iterator<String> iter = job.keys();
								while (iter.hasNext()) {

									// Each accepted key appends to first_list, first_names,
									// classifyList and second_names in the same order, so index i
									// refers to the same category in all of them. The option
									// picker relies on that alignment.
									String key = iter.next();
									if (!key.equals("keys")) {
										first_list.add(key);
										first_names.add(key);
										JSONArray jsonArray = job
												.getJSONArray(key);
										
										
										 map.put(key, jsonArray);
										// data is a new array for each key, so mDatasMap keeps one
										// array per category. For example, a key with 3 rows
										// stores 3 type names.
										data = new String[jsonArray.length()];
										ArrayList<ClassifyBean> classifys = new ArrayList<ClassifyBean>();
										ArrayList<String> classproperty = new ArrayList<String>();
										for (int i = 0; i < jsonArray.length(); i++) {
											data[i] = jsonArray.getJSONObject(i)
													.getString("typeName");

											String name = jsonArray
													.getJSONObject(i).getString(
															"typeName");
											int typeId = jsonArray
													.getJSONObject(i).getInt(
															"typeId");
											int mainId = jsonArray
													.getJSONObject(i).getInt(
															"mainId");
											ClassifyBean classify = new ClassifyBean();
											classify.setTypeName(name);
											classify.setMainId(mainId);
											classify.setTypeId(typeId);
											classifys.add(classify);
											classproperty.add(name);
										}
										
										classifyList.add(classifys);
										second_names.add(classproperty);
										mDatasMap.put(key, data);
									}
								}
								
							} catch (JSONException e) {
								// A JSONException stops parsing at that point, and categories
								// added before it stay in the lists.
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						// Request failures are not acted on. The category lists keep whatever was
						// parsed, which may be nothing, and the pickers show that.
						@Override
						public void onErrorResponse(VolleyError arg0) {
							
						}
					});

			// 将上面的JsonObjectRequest添加到请求队列中
			queue.add(jor);
		}
	
	
	
	/**
	 * 重置游标宽度
	 */
	public void initTabLine() {
		// 获取屏幕宽度
		WindowManager wm = this.getWindow().getWindowManager();
		// Example: a 1080-pixel-wide screen gives screenW = 360, so the cursor is 360 pixels wide
		// and each page step moves it 360 pixels.
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		screenW = outMetrics.widthPixels / 3;
		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = screenW;
		cursor.setLayoutParams(lp);
	}

	private void inint() {
		// Menu order matters because onItemClick switches on position: category, time, distance
		// and 全部 must stay at positions 0 to 3.
		titlePopup = new TitlePopup(this,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.setItemOnClickListener(onitemClick);
		titlePopup.addAction(new ActionItem(this, R.string.fenlei));
		titlePopup.addAction(new ActionItem(this, R.string.time));
		titlePopup.addAction(new ActionItem(this, "距离"));
		titlePopup.addAction(new ActionItem(this, R.string.all));

	}

	/**
	 * Setter and getter for the distance sort flag. getUrlParams reads the field directly for
	 * every body it builds.
	 */
	public void setDistanceSort(int distance) {
		distanceSort = distance;
	}

	public int getDistanceSort() {
		return distanceSort;
	}

	private void InitView() {
		// Clicking a header only moves the pager. The filter reset and the refresh happen in
		// onPageSelected.
		lay_free.setOnClickListener(new MyOnClickListener(0));
		lay_nofree.setOnClickListener(new MyOnClickListener(1));
		lay_auditing.setOnClickListener(new MyOnClickListener(2) {
        
		});
		
		mDatas = new ArrayList<Fragment>();
		meetingfragment = new MymerchantFragment();
		clinicalfragment = new DaiRuZhuFragment();
		saleAuditingFragment=new SaleAuditingFragment();
		mDatas.add(meetingfragment);
		mDatas.add(clinicalfragment);
		mDatas.add(saleAuditingFragment);
		// One Bundle is shared by all three fragments. At this point distanceSort is 0, and
		// location may be null.
		Bundle bundle = new Bundle();
		// 设置参数
		bundle.putParcelable("location", location);
		bundle.putInt("distanceSort", distanceSort);
		meetingfragment.setArguments(bundle);
		clinicalfragment.setArguments(bundle);
		saleAuditingFragment.setArguments(bundle);
		// Pages come straight from mDatas, so the order of those adds defines tabs 0 to 2.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mDatas.size();

			}

			@Override
			public Fragment getItem(int arg0) {
				return mDatas.get(arg0);

			}
		};
		mPager.setAdapter(mAdapter);
		// Switching pages drops every filter. The saleType and time preferences are reset and the
		// fields cleared before the new page reloads through refreshPullRefreshAdapter.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				resetTextView();
				SharedPreferences sp1 = SalesmanMerchantActivity.this
						.getSharedPreferences("saleType",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = sp1.edit();
				mEditor.putInt("storeSort", 0);
				mEditor.putInt("storeSortSmall", 0);
				mEditor.commit();

				SharedPreferences sp2 = SalesmanMerchantActivity.this
						.getSharedPreferences("time",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor1 = sp2.edit();
				mEditor1.putString("start_date", null);
				mEditor1.putString("end_date", null);
				mEditor1.commit();// 提交
				TypesId = 0; SubTypeId = 0; OverTime = null; LessTime = null;
				switch (index) {
				case 0:
					tv_free.setTextColor(Color.parseColor("#eb5e5e"));
					meetingfragment.refreshPullRefreshAdapter();
					break;
				case 1:
					tv_nofree.setTextColor(Color.parseColor("#eb5e5e"));
					clinicalfragment.refreshPullRefreshAdapter();
					break;
				case 2:
					tv_auditing.setTextColor(Color.parseColor("#eb5e5e"));
					saleAuditingFragment.refreshPullRefreshAdapter();
					break;
				}
				mCurrentPageIndex = index;
				// Tab 1 gets a two-item menu of category and 全部, so onItemClick position 1 means
				// 全部 there. Other tabs rebuild the four-item menu through inint.
				if (mCurrentPageIndex == 1) {
					titlePopup = new TitlePopup(getApplicationContext(),
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// 给标题栏弹窗添加子类
					titlePopup.setItemOnClickListener(onitemClick);
					titlePopup
							.addAction(new ActionItem(
									getApplicationContext(), R.string.fenlei));
					titlePopup.addAction(new ActionItem(
							getApplicationContext(), R.string.all));
				} else {
					inint();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Moves the cursor under the headers; arg0 is the left page of the drag and arg1
				// the fraction past it. From page 0 with arg1 = 0.5 and screenW = 360, leftMargin
				// = 180. Dragging back from page 1 (arg0 = 0) with arg1 = 0.25 gives 360 + (0.25 −
				// 1) × 360 = 90. Other combinations keep or fix the margin.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				if (mCurrentPageIndex == 0 && arg0 == 0) {
					lp.leftMargin = (int) (arg1 * screenW + mCurrentPageIndex
							* screenW);
				} else if (mCurrentPageIndex == 1 && arg0 == 1) {
					lp.leftMargin = (int) (mCurrentPageIndex * screenW);

				} else if (mCurrentPageIndex == 2 && arg0 == 1) {
					lp.leftMargin = (int) (screenW * 2);
				} else if (mCurrentPageIndex == 1 && arg0 == 0) {
					lp.leftMargin = (int) (mCurrentPageIndex * screenW + (arg1 - 1) * screenW);
				}
				cursor.setLayoutParams(lp);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			/**
			 * 重置颜色
			 */
			private void resetTextView() {
				// Paints all three headers #525252 so onPageSelected can then repaint only the
				// selected one with #eb5e5e.
				tv_free.setTextColor(Color.parseColor("#525252"));
				tv_nofree.setTextColor(Color.parseColor("#525252"));
				tv_auditing.setTextColor(Color.parseColor("#525252"));
			}
		});
	}

	/**
	 * Binds a header to a fixed page index. The empty anonymous subclass used for the third header
	 * behaves the same way.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		// Search first records the current tab's settled state, so the result of request 3
		// refreshes that tab. RedBagSearchActivity receives the page index and type 5.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.search_merchant:
			// 点击搜索按钮进入搜索页面
			if (mCurrentPageIndex == 0) {
				SettledState=3;
			}else if (mCurrentPageIndex == 1) {
				SettledState=5;
			}else if (mCurrentPageIndex == 2) {
				SettledState=2;
			}
			Intent redsearch = new Intent(this, RedBagSearchActivity.class);
			redsearch.putExtra("position", mCurrentPageIndex);
			redsearch.putExtra("type", 5);
			startActivityForResult(redsearch, 3);
			break;
		case R.id.add_merchant:// 标题栏右上角点击事件
			titlePopup.show(add_merchant);
			break;
		case R.id.btn_addmerchant:// 添加商户点击事件
			// The loading dialog is shown before the qualification check so the Handler's code 6
			// branch has a dialog to dismiss.
			setDialog2();
			marketSaleman();
			break;
		}
	}

	/** 点击添加商户按钮事件--判断业务员资格 */
	private void marketSaleman() {
		// Posts agRegionId to HttpUrlConstant.MARKET with dia. The reply arrives as Handler code
		// 6, which opens AddMerchantActivity when result is 1 and toasts the server message
		// otherwise.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", agRegionId);

			netutils.getInstance().postToDialog(HttpUrlConstant.MARKET,
					jsonObject, handler, 6, dia, getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Request 11 (after adding a merchant) reloads all
		// three tabs; 12 (after the date screen) reapplies the current filters with the chosen
		// range; 3 (after a search) reloads the tab that started it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 11:
				if (meetingfragment!=null) {
					meetingfragment.refreshPullRefreshAdapter();
				}
				if (clinicalfragment!=null) {
					clinicalfragment.refreshPullRefreshAdapter();
				}
				if (saleAuditingFragment!=null) {
					saleAuditingFragment.refreshPullRefreshAdapter();
				}
	
				break;
			case 12:
				SharedPreferences sp = getSharedPreferences("time",
						MODE_PRIVATE);
				// The chosen range is read back from the time preferences. getUrlParams sends the
				// two dates only when both are non-null.
				OverTime = sp.getString("start_date", null);
				LessTime = sp.getString("end_date", null);
				// Same reload sequence as the category confirm, except the loading dialog is
				// created inside each state branch. A SettledState of 0 therefore shows no dialog
				// and sends nothing.
				if(SubTypeId>0){
					if(SettledState==3){ 
						setDialog2();
					    meetingfragment.listitems.clear();
					try {
						getYiRuZhuSelectData(SalamanId, SettledState, PageIndex,
								pagesize, TypesId, SubTypeId,OverTime,LessTime, null);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				        meetingfragment.lv.setAdapter(meetingfragment.adapter);
				        try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
									TypesId,SubTypeId, OverTime, LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else if(SettledState==5){
						setDialog2();
						clinicalfragment.listitems.clear();
						try {
			    			getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex,
			    					pagesize, TypesId,SubTypeId,OverTime,LessTime, null);
			    		} catch (UnsupportedEncodingException e1) {
			    			e1.printStackTrace();
			    		}
			    	    clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
			    	    try {
			    			getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
			    					TypesId,SubTypeId,OverTime, LessTime);
			    		} catch (UnsupportedEncodingException e) {
			    			e.printStackTrace();
			    		}
					}else if(SettledState==2){
						setDialog2();
						saleAuditingFragment.listitems.clear();
						try {
			    			getAuditingData(SalamanId, SettledState, PageIndex,
			    					pagesize, TypesId,SubTypeId,OverTime,LessTime, null);
			    		} catch (UnsupportedEncodingException e1) {
			    			e1.printStackTrace();
			    		}
			    	    saleAuditingFragment.listView.setAdapter(saleAuditingFragment.adapter);
			    	        try {
								getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
										TypesId,SubTypeId, OverTime, LessTime);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
						}
					}
					   
					}else{ 
							if(SettledState==3){
								setDialog2();
								
								meetingfragment.listitems.clear();
								try {
						    			getYiRuZhuSelectData(SalamanId, SettledState, PageIndex,
						    					pagesize, TypesId,0,OverTime,LessTime, null);
						    		} catch (UnsupportedEncodingException e1) {
						    			e1.printStackTrace();
						    		}
						    	   meetingfragment.lv.setAdapter(meetingfragment.adapter);
								try {
									getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
											TypesId,0, OverTime, LessTime);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
							}
							}else if(SettledState==5){
								setDialog2();
								clinicalfragment.listitems.clear();
								try {
					    			getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex,
					    					pagesize, TypesId,0,OverTime,LessTime, null);
					    		} catch (UnsupportedEncodingException e1) {
					    			e1.printStackTrace();
					    		}
					    	        clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
					    	        try {
										getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
												TypesId,0, OverTime, LessTime);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
								}
							}else if(SettledState==2){
								setDialog2();
								saleAuditingFragment.listitems.clear();
								try {
					    			getAuditingData(SalamanId, SettledState, PageIndex,
					    					pagesize, TypesId,0,OverTime,LessTime, null);
					    		} catch (UnsupportedEncodingException e1) {
					    			e1.printStackTrace();
					    		}
					    	    saleAuditingFragment.listView.setAdapter(saleAuditingFragment.adapter);
					    	        try {
										getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
												TypesId,0, OverTime, LessTime);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
								}
							}
							   }
				break;
			default:
				break;
			}
			// Request 3 is handled after the switch, which has no case for it. The reload goes to
			// the tab whose state the search click recorded.
			if(requestCode==3){
				if (SettledState==3) {
					meetingfragment.refreshPullRefreshAdapter();	
				}
				if (SettledState==5) {
					clinicalfragment.refreshPullRefreshAdapter();
				}
				if (SettledState==2) {
					saleAuditingFragment.refreshPullRefreshAdapter();	
				}
			}
		}
	}

	/**
	 * Posts a filtered page request for tab 0 to SALESMANSRUZHU_DATA under code 1 through
	 * postToServer, without passing dia. The Handler's code 1 branch still dismisses the dialog
	 * the caller showed.
	 */
	public void getYiRuZhuSelectData(int SalamanId, int SettledState,
			int PageIndex, int pagesize, int TypesId, int SubTypeId,
			 String OverTime,  String LessTime,PullToRefreshGridView lv)
			throws UnsupportedEncodingException {
		
		try {
			json = getUrlParams(SalamanId, SettledState, PageIndex, pagesize,
					TypesId, SubTypeId,OverTime,LessTime, locaLat, locaLin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		netutils.getInstance().postToServer(HttpUrlConstant.SALESMANSRUZHU_DATA,
				json, handler, 1);
	}

	/**
	 * Builds the same body as getYiRuZhuSelectData but posts it with the loading dialog under code
	 * 2, whose reply fills the tab 1 fragment.
	 */
	public void getYiRuZhuSelectData1(int SalamanId, int SettledState,
			int PageIndex, int pagesize, int TypesId, int SubTypeId,
			 String OverTime,  String LessTime,PullToRefreshGridView lv)
			throws UnsupportedEncodingException {
		try {
			json = getUrlParams(SalamanId, SettledState, PageIndex, pagesize,
					TypesId, SubTypeId, OverTime,LessTime,locaLat, locaLin);

		} catch (Exception e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(
				HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler, 2, dia,
				getApplicationContext());
	}
	
	/**
	 * Builds the same body again and posts it with the dialog under code 5, whose reply fills the
	 * auditing fragment.
	 */
	public void getAuditingData(int SalamanId, int SettledState,
			int PageIndex, int pagesize, int TypesId, int SubTypeId,
			 String OverTime,  String LessTime,PullToRefreshGridView lv)
			throws UnsupportedEncodingException {
		try {
			json = getUrlParams(SalamanId, SettledState, PageIndex, pagesize,
					TypesId,SubTypeId, OverTime,LessTime,locaLat, locaLin);
		} catch (Exception e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(
				HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler, 5, dia,
				getApplicationContext());
	}
	
	/**
	 * Posts the filter body to SALESRUZHU_NUM for the count, under code 4 and with no dialog.
	 * getUrlParams builds a fresh object on each call, so this does not alter the body already
	 * handed to the preceding list request.
	 */
	public void getYiRuZhuDataData(int SalamanId, int SettledState, int PageIndex,
			int pagesize, int TypesId, int SubTypeId, 
			String OverTime,  String LessTime) throws UnsupportedEncodingException {
		json = getUrlParams(SalamanId, SettledState, PageIndex, pagesize,
				TypesId, SubTypeId,OverTime,LessTime, locaLat, locaLin);
		netutils.getInstance().postToDialog(HttpUrlConstant.SALESRUZHU_NUM, json,
				handler, 4, null, getApplicationContext());
	}

	/** 查询已经入驻店铺数量 */
	public void getYiRuZhuData(int SalamanId, int SettledState) {
		// Unfiltered count. State 5 is scoped by province, city and area ids from the login
		// preferences (empty strings if absent); every other state is scoped by salemanId. The
		// reply comes back as code 3.
		JSONObject jsonObject = new JSONObject();
		SharedPreferences sp = getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		String provinceId=sp.getString("provinceId", "");
		String cityId=sp.getString("cityId", "");
		String areaId=sp.getString("regionId", "");
		try {
			if (SettledState==5) {
				jsonObject.put("provinceId", provinceId);
				jsonObject.put("cityId", cityId);
				jsonObject.put("areaId", areaId);
			}else {
			    jsonObject.put("salemanId", SalamanId);	
			}
			jsonObject.put("settledState", SettledState);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.SALESRUZHU_NUM,
				jsonObject, handler, 3, null, getApplicationContext());
	}

	/**
	 * 拼接查询条件（入驻和未入驻接口）
	 * 
	 * */
	 private JSONObject json;
	/**
	 * Builds the filter body. With no dates and both sort ids 0, it returns an empty object. With
	 * both dates and no category, it sends dates only. Otherwise it adds storeSort, plus
	 * storeSortSmall when non-zero. Every filled body carries scope keys, settledState, paging,
	 * lat, lng and distanceSort.
	 */
	private JSONObject getUrlParams(int SalamanId, int settledState,
			int pageIndex, int pageSize, int storeSort, int storeSortSmall,
			 String OverTime,  String LessTime,double locaLat,double locaLin) {
		json = new JSONObject();
		SharedPreferences sp = getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		String provinceId=sp.getString("provinceId", "");
		String cityId=sp.getString("cityId", "");
		String areaId=sp.getString("regionId", "");
		// 没有任何筛选条件时返回空参数
		if (OverTime != null || LessTime != null || storeSort != 0
				|| storeSortSmall != 0) {
			if (OverTime != null && LessTime != null) {
				if (storeSort == 0 && storeSortSmall == 0) {
					try {
						// State 5 is scoped by region rather than by salesman: province, city and
						// area ids from loginSaleman, each defaulting to an empty string.
						if (settledState==5) {
							json.put("provinceId", provinceId);
							json.put("cityId", cityId);
							json.put("areaId", areaId);
						}else {
						    json.put("salemanId", SalamanId);	
						}	
						json.put("settledState", settledState);
						json.put("lessTime", LessTime);
						json.put("overTime", OverTime);
						json.put("pageIndex", pageIndex);
						json.put("pageSize", pageSize);
						json.put("lat", locaLat);
						json.put("lng", locaLin);
						json.put("distanceSort", distanceSort);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { // 以大小分类为优先查
					// This branch needs storeSort to be non-zero. With both dates set, storeSort 0
					// and storeSortSmall non-zero, nothing is added and the body stays empty.
					if (OverTime != null && storeSort != 0) {
						if (storeSortSmall != 0) {
							try {
								if (settledState==5) {
									json.put("provinceId", provinceId);
									json.put("cityId", cityId);
									json.put("areaId", areaId);
								}else {
								    json.put("salemanId", SalamanId);	
								}					
								json.put("settledState", settledState);
								json.put("lessTime", LessTime);
								json.put("overTime", OverTime);
								json.put("storeSort", storeSort);
								json.put("storeSortSmall", storeSortSmall);
								json.put("pageIndex", pageIndex);
								json.put("pageSize", pageSize);
								json.put("lat", locaLat);
								json.put("lng", locaLin);
								json.put("distanceSort", distanceSort);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Example: both dates set, storeSort 4 and storeSortSmall 0 sends
							// lessTime, overTime and storeSort, but no storeSortSmall.
							try {
								if (settledState==5) {
									json.put("provinceId", provinceId);
									json.put("cityId", cityId);
									json.put("areaId", areaId);
								}else {
								    json.put("salemanId", SalamanId);	
								}	
								json.put("settledState", settledState);
								json.put("lessTime", LessTime);
								json.put("overTime", OverTime);
								json.put("storeSort", storeSort);
								json.put("pageIndex", pageIndex);
								json.put("pageSize", pageSize);
								json.put("lat", locaLat);
								json.put("lng", locaLin);
								json.put("distanceSort", distanceSort);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Reached when at most one date is set, and the date keys are left out. For
				// example, OverTime set with LessTime null sends only the category, scope and
				// paging keys.
				if (storeSortSmall != 0) {
					try {
						if (settledState==5) {
							json.put("provinceId", provinceId);
							json.put("cityId", cityId);
							json.put("areaId", areaId);
						}else {
						    json.put("salemanId", SalamanId);	
						}
						json.put("settledState", settledState);
						json.put("storeSort", storeSort);
						json.put("storeSortSmall", storeSortSmall);
						json.put("pageIndex", pageIndex);
						json.put("pageSize", pageSize);
						json.put("lat", locaLat);
						json.put("lng", locaLin);
						json.put("distanceSort", distanceSort);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (settledState==5) {
							json.put("provinceId", provinceId);
							json.put("cityId", cityId);
							json.put("areaId", areaId);
						}else {
						    json.put("salemanId", SalamanId);	
						}
						json.put("settledState", settledState);
						json.put("storeSort", storeSort);
						json.put("pageIndex", pageIndex);
						json.put("pageSize", pageSize);
						json.put("lat", locaLat);
						json.put("lng", locaLin);
						json.put("distanceSort", distanceSort);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		return json;
	}

	/** handler处理数据 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Routes replies by message code: 1, 2 and 5 append rows to tabs 0, 1 and 2; 3 and 4
			// set a count label; -1 shows an error text; 6 handles the add-merchant check. msg.obj
			// holds the raw response text.
			switch (msg.what) {
			/** 数据接口接收 */
			case 1:
				try {
					String da = (String) msg.obj;
					JSONObject json = new JSONObject(da);
					int result = json.getInt("result");
				
					// Rows are appended, not replaced, which is why callers clear listitems before
					// requesting page 1. A row missing any of the seven fields throws, leaving the
					// earlier rows of that page in the list.
					if (result == 1) {
						JSONArray array = json.getJSONArray("data");
                     
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> listitem = new HashMap<String, Object>();
								String MerchantName = array.getJSONObject(i)
										.getString("merchantName");
								String ImgURL = array.getJSONObject(i)
										.getString("imgUrl");
								String MerchantId = array.getJSONObject(i)
										.getString("merchantId");
								String EnterTime = array.getJSONObject(i)
										.getString("enterTime");
								String SalemanName = array.getJSONObject(i)
										.getString("salemanName");
								String Address = array.getJSONObject(i)
										.getString("address");
								double distance = array.getJSONObject(i)
										.getDouble("distance");
                   
								listitem.put("distance", distance);
								listitem.put("MerchantName", MerchantName);
								listitem.put("ImgURL", ImgURL);
								listitem.put("MerchantId", MerchantId);
								listitem.put("time", EnterTime);
								listitem.put("SalamanName", SalemanName);
								listitem.put("Address", Address);
								meetingfragment.listitems.add(listitem);
								
							}
							meetingfragment.adapter.notifyDataSetChanged();
							if (dia != null) {
								dia.dismiss();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Dismisses the dialog whatever the outcome, including a result other than 1 or a
				// parse error.
				if (dia != null) {
					dia.dismiss();
				}
				break;
			// Like codes 1 and 5, this branch dismisses dia once the reply is handled, since
			// getYiRuZhuSelectData1 posts with that dialog.
			case 2:
				try {
					String da = (String) msg.obj;
					JSONObject json = new JSONObject(da);
					int result = json.getInt("result");
					if (result == 1) {
						JSONArray array = json.getJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> listitem = new HashMap<String, Object>();
								String MerchantName = array.getJSONObject(i)
										.getString("merchantName");
								String ImgURL = array.getJSONObject(i)
										.getString("imgUrl");
								String MerchantId = array.getJSONObject(i)
										.getString("merchantId");
								String EnterTime = array.getJSONObject(i)
										.getString("enterTime");
								String SalemanName = array.getJSONObject(i)
										.getString("salemanName");
								String Address = array.getJSONObject(i)
										.getString("address");
								double distance = array.getJSONObject(i)
										.getDouble("distance");
								listitem.put("distance", distance);
								listitem.put("MerchantName", MerchantName);
								listitem.put("ImgURL", ImgURL);
								listitem.put("MerchantId", MerchantId);
								listitem.put("time", EnterTime);
								listitem.put("SalamanName", SalemanName);
								listitem.put("Address", Address);
								clinicalfragment.listitems.add(listitem);
							}
							clinicalfragment.adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (dia != null) {
					dia.dismiss();
				}
				break;
			// Dismisses dia on every path: success, a result other than 1, and a parse error.
			case 5:
				try {
					String da = (String) msg.obj;
					JSONObject json = new JSONObject(da);
					int result = json.getInt("result");
					if (result == 1) {
						JSONArray array = json.getJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> listitem = new HashMap<String, Object>();
								String MerchantName = array.getJSONObject(i)
										.getString("merchantName");
								String ImgURL = array.getJSONObject(i)
										.getString("imgUrl");
								String MerchantId = array.getJSONObject(i)
										.getString("merchantId");
								String EnterTime = array.getJSONObject(i)
										.getString("enterTime");
								String SalemanName = array.getJSONObject(i)
										.getString("salemanName");
								String Address = array.getJSONObject(i)
										.getString("address");
								double distance = array.getJSONObject(i)
										.getDouble("distance");
								listitem.put("distance", distance);
								listitem.put("MerchantName", MerchantName);
								listitem.put("ImgURL", ImgURL);
								listitem.put("MerchantId", MerchantId);
								listitem.put("time", EnterTime);
								listitem.put("SalamanName", SalemanName);
								listitem.put("Address", Address);
								saleAuditingFragment.listitems.add(listitem);
							}
							saleAuditingFragment.adapter.notifyDataSetChanged();
							
						}
						if (dia != null) {
							dia.dismiss();
						}
					}else{
					if (dia != null) {
						dia.dismiss();
					}	
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					if (dia != null) {
						dia.dismiss();
					}
				}
				break;
			case 3:
				// The label follows SettledState at reply time: 3 goes to tab 0, 2 to tab 2, and
				// any other value (including 5 and the initial 0) to tab 1. For example, data "12"
				// with state 2 shows 目前待审核数:12.
				String data = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(data);
					int result = json.getInt("result");
					if (result == 1) {
						String dating_num_data = json.getString("data");
						// 已经入驻商户数量
						if (SettledState == 3) {
							meetingfragment.tv_num.setText("目前入驻商户数:"
									+ dating_num_data);
						} else if (SettledState == 2) {
							saleAuditingFragment.tv_num
							.setText("目前待审核数:" + dating_num_data);
						}
						 else {
							clinicalfragment.tv_num.setText("目前入驻商户数:"
									+ dating_num_data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// Same routing as code 3. This is the reply to the filtered count posted by
				// getYiRuZhuDataData.
				String data1 = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(data1);

					int result = json.getInt("result");
					if (result == 1) {
						String dating_num_data = json.getString("data");
						// 已经入驻商户数量
						if (SettledState == 3) {
							meetingfragment.tv_num.setText("目前入驻商户数:"
									+ dating_num_data);
						} else if (SettledState == 2) {
							saleAuditingFragment.tv_num
							.setText("目前待审核数:" + dating_num_data);
						}
						else {
							clinicalfragment.tv_num.setText("目前入驻商户数:"
									+ dating_num_data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				// Code -1 carries a message string, which is shown as a toast before the loading
				// dialog is dismissed.
				String e = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), e);
				if (dia != null) {
					dia.dismiss();
				}
				break;
			case 6:
				// 业务员可以进行商户添加
				String message = null;
				int marketFlag = 0;
				try {
					String m = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(m);
					// message is read before result so the failure branch can toast it. On
					// success, marketFlag from data goes to AddMerchantActivity inside a Bundle
					// under the extra tag, and the result returns as request 11.
					message = jsonObject.getString("message");
					int result = jsonObject.getInt("result");
					if (result == 1) {
						marketFlag = jsonObject.getInt("data");
						if (dia != null) {
							dia.dismiss();
						}
						Intent addmerchant = new Intent(getApplicationContext(),
								AddMerchantActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("tag", "1");
						bundle.putInt("marketFlag", marketFlag);
						addmerchant.putExtra("tag", bundle);
						startActivityForResult(addmerchant, 11);
					} else {
						if (dia != null) {
							dia.dismiss();
						}
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException error) {
					error.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * Creates and shows a new loading dialog with a spinning indicator, and stores it in dia in
	 * place of the reference the Handler dismisses.
	 */
	private void setDialog2() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.av_loading, null);// 获取自定义布局文件的视图
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) layout
				.findViewById(R.id.avi);
		indicatorView.setIndicator(new BallSpinFadeLoaderIndicator());
		indicatorView.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(layout);
		Display display1 = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
		// The window width is set to the display width in pixels so the layout spans the screen.
		lp.width = display1.getWidth();
		dia.getWindow().setAttributes(lp);
		dia.show();
	}

	private void titleView() {
		// Fills the shared title layout's two labels: the screen title and the filter label.
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("商户管理");
		text2.setText("筛选");
	}

	/**
	 * 标题弹窗的回调事件 标题栏右上角弹窗回调监听--弹出框
	 */
	private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
		@Override
		public void onItemClick(ActionItem item, int position) {
			switch (position) {
			case 0:// 分类
				// Rebuilds the option picker from the latest category lists, then records the
				// tab's state before showing it.
				initOptionPicker();
				// The picker is shown only for page indexes 0 to 2, after SettledState is set, so
				// its selection applies to that tab.
				if(mCurrentPageIndex==0){
				SettledState=3;
				pickerView.show();
				}else if(mCurrentPageIndex==1){
					SettledState=5;
					pickerView.show();
				}else if(mCurrentPageIndex==2){
					SettledState=2;
					pickerView.show();
				}
				
				break;
			case 1:// 时间
				// On tab 1, position 1 is the 全部 item, so this branch clears the category and the
				// stored search names and reloads tab 1 unfiltered, instead of opening the date picker.
				if (mCurrentPageIndex == 1) {
					SettledState = 5;
					getSharedPreferences("saleType", Context.MODE_PRIVATE).edit().clear().commit();
					TypesId = 0; SubTypeId = 0;
					// 清空搜索记录
					SharedPreferences sp = getSharedPreferences("saleStay",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor = sp.edit();
					mEditor.putString("storeName", null);
					mEditor.commit();// 提交

					SharedPreferences sp1 = getSharedPreferences("saleAlready",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor1 = sp1.edit();
					mEditor1.putString("storeName", null);
					mEditor1.commit();// 提交

					SharedPreferences sp2 = getSharedPreferences("saleAudi",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor2 = sp2.edit();
					mEditor2.putString("storeName", null);
					mEditor2.commit();// 提交
					if (SettledState==3) {
						meetingfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId, SettledState);	
					}else if (SettledState==5) {
						clinicalfragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId, SettledState);
					}else if (SettledState==2) {
						saleAuditingFragment.refreshPullRefreshAdapter();
						getYiRuZhuData(SalamanId, SettledState);
					}
					
				} else {
					//获得当前的日期
					String lastday = DateUtil.getCurrentDate();
					// Opens the date screen with today as the end date and a start date from
					// DateUtil.getSevendate. The static DateDetailActivity.datedetail is set to 7
					// first, and the chosen range returns as request 12.
					String firstDay = DateUtil.getSevendate(lastday);
			    	Intent intent;	
					intent = new Intent(getApplicationContext(),DateDetailActivity.class);
				    Bundle data = new Bundle();
					data = new Bundle();  
		            data.putString("start_date", firstDay);  
		            data.putString("end_date", lastday); 
			         intent.putExtras(data);
			         DateDetailActivity.datedetail=7
			        		 ;
			         if(mCurrentPageIndex==0){
				    		 SettledState=3;
				  	    	 startActivityForResult(intent, 12);
				    	 }else if(mCurrentPageIndex==1){
				    		 SettledState=5;
				    		 startActivityForResult(intent, 12);
				    	 }else if(mCurrentPageIndex==2){
				    		 SettledState=2;
				    		 startActivityForResult(intent, 12);
				    	 }
			         
				}
				break;
			case 2://距离
				// Turns on distance sorting, which getUrlParams copies into every body, then
				// reloads the current tab. Tabs 1 and 2 reload only when AlreadyinMgr.sum or
				// SaleAuditingMgr.sum is non-zero.
				distanceSort=1;
				setDistanceSort(distanceSort);
				if (mCurrentPageIndex == 0) {	
					SettledState=3;
					meetingfragment.refreshPullRefreshAdapter();
		     		getYiRuZhuData(SalamanId, SettledState);	
				}else if(mCurrentPageIndex == 1){
					SettledState=5;
		     		if(AlreadyinMgr.sum!=0){
		     			clinicalfragment.refreshPullRefreshAdapter();
		     			getYiRuZhuData(SalamanId, SettledState);
		     		}	
				}else if(mCurrentPageIndex==2){
					SettledState=2;
					if(SaleAuditingMgr.sum!=0){
						saleAuditingFragment.refreshPullRefreshAdapter();
		     			getYiRuZhuData(SalamanId, SettledState);
		     		}
				}
				break;
			case 3:// 全部
				
					// 全部 resets everything: distance sort, category, dates and the three stored
					// search names. It then reloads the current tab unfiltered, with the same sum
					// guards as distance for tabs 1 and 2.
					distanceSort=0;
					setDistanceSort(distanceSort);
					SharedPreferences sp1 = getSharedPreferences("saleType",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor = sp1.edit();
					mEditor.putInt("storeSort", 0);
					mEditor.putInt("storeSortSmall", 0);
					mEditor.commit();

					SharedPreferences sp2 = getSharedPreferences("time",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor1 = sp2.edit();
					mEditor1.putString("start_date", null);
					mEditor1.putString("end_date", null);
					mEditor1.commit();// 提交
					TypesId = 0; SubTypeId = 0; OverTime = null; LessTime = null;
					// 清空搜索记录
					SharedPreferences sp4 = getSharedPreferences("saleStay",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor4 = sp4.edit();
					mEditor4.putString("storeName", null);
					mEditor4.commit();// 提交

					SharedPreferences sp5 = getSharedPreferences("saleAlready",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor5 = sp5.edit();
					mEditor5.putString("storeName", null);
					mEditor5.commit();// 提交
					SharedPreferences sp6 = getSharedPreferences("saleAudi",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor6 = sp6.edit();
					mEditor6.putString("storeName", null);
					mEditor6.commit();// 提交
			     if (mCurrentPageIndex == 0) {	
			    	 SettledState=3;
			    	meetingfragment.refreshPullRefreshAdapter();
			     getYiRuZhuData(SalamanId, SettledState);	
			     }else if(mCurrentPageIndex == 1){
			    	 SettledState=5;
			    	 if(AlreadyinMgr.sum!=0){
			    		 clinicalfragment.refreshPullRefreshAdapter(); 
			    		 getYiRuZhuData(SalamanId, SettledState);
			    	 }
			    	
			     }else if(mCurrentPageIndex==2){
			    	 SettledState=2;
			    	 if(SaleAuditingMgr.sum!=0){
			    	 saleAuditingFragment.refreshPullRefreshAdapter(); 
			         getYiRuZhuData(SalamanId, SettledState);
			    	 }
			     }
					
			
				break;
			}
		}
	};

	// 获取当前位置
	public Location baiduMap() {
		LocationManager locationManager;
		// Reads a position through FbLocation using the system LocationManager. onCreate checks
		// the result for null before using it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		FbLocation fbLocation = new FbLocation(getApplicationContext(),
				locationManager);
		Location location = fbLocation.getLngAndLat(getApplicationContext());
		return location;
	}

	/**
	 * Parallel lists filled by setData in category order. first_names feeds the picker's first
	 * column and second_names its second; classifyList holds the matching beans, so picker
	 * positions index it directly.
	 */
	private List<String> first_names = new ArrayList<String>();
	private List<ArrayList<ClassifyBean>> classifyList = new ArrayList<ArrayList<ClassifyBean>>();
	private List<ArrayList<String>> second_names = new ArrayList<ArrayList<String>>();
	/**
	 * Recreated by initOptionPicker on each category menu click.
	 */
	private OptionsPickerView pickerView;

	// 初始化分类Dialog
	private void initOptionPicker() {// 条件选择器初始化，
										// 单选
		pickerView = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					// options1 and options2 are the first- and second-column positions. The bounds
					// check returns early when the lists are shorter, as before the category reply
					// arrives. For example, options (1, 2) takes classifyList.get(1).get(2), whose
					// mainId becomes TypesId and typeId becomes SubTypeId.
					@Override
					public void onOptionsSelect(int options1, int options2,
							int options3, View v) {
						// 返回的分别是三个级别的选中位置
						if (options1 >= classifyList.size()
								|| options2 >= classifyList.get(options1).size()) {
							return;
						}
						setDialog2();
						//options1一级位置，options2二级位置
						TypesId = classifyList.get(options1).get(options2).getMainId();
						SubTypeId = classifyList.get(options1).get(options2).getTypeId();
				
						SharedPreferences sp1 = SalesmanMerchantActivity.this.getSharedPreferences("saleType",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor = sp1.edit();
						mEditor.putInt("storeSort", TypesId);
						mEditor.putInt("storeSortSmall", SubTypeId);
						mEditor.commit();
					
						// Same reload as the popup confirm: SubTypeId > 0 sends both category
						// levels, otherwise only storeSort is sent.
						if(SubTypeId>0){
							if(SettledState==3){ 
								
								meetingfragment.listitems.clear();
					try {
						getYiRuZhuSelectData(SalamanId, SettledState, PageIndex,
								pagesize, TypesId, SubTypeId,OverTime,LessTime, null);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				    meetingfragment.lv.setAdapter(meetingfragment.adapter);
				        try {
							getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
									TypesId,SubTypeId, OverTime, LessTime);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}}else if(SettledState==5){
							clinicalfragment.listitems.clear();
							try {
				    			getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex,
				    					pagesize, TypesId,SubTypeId,OverTime,LessTime, null);
				    		} catch (UnsupportedEncodingException e1) {
				    			e1.printStackTrace();
				    		}
				    	    clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
				    	        try {
									getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
											TypesId,SubTypeId, OverTime, LessTime);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
							}
						}else if(SettledState==2){
							saleAuditingFragment.listitems.clear();
							try {
				    			getAuditingData(SalamanId, SettledState, PageIndex,
				    					pagesize, TypesId,SubTypeId,OverTime,LessTime, null);
				    		} catch (UnsupportedEncodingException e1) {
				    			e1.printStackTrace();
				    		}
				    	    saleAuditingFragment.listView.setAdapter(saleAuditingFragment.adapter);
				    	        try {
									getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
											TypesId,SubTypeId, OverTime, LessTime);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
							}
						}
							  	
						}else{
								if(SettledState==3){
									meetingfragment.listitems.clear();
						     try {
								getYiRuZhuSelectData(SalamanId, SettledState, PageIndex, pagesize,
								TypesId, 0,OverTime,LessTime, null);
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						     meetingfragment.lv.setAdapter(meetingfragment.adapter);
						          try {
										getYiRuZhuDataData(SalamanId, SettledState, 0, 10, TypesId,0,
										        OverTime, LessTime);
									} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								}else if(SettledState==5){
									clinicalfragment.listitems.clear();
									try {
						    			getYiRuZhuSelectData1(SalamanId, SettledState, PageIndex,
						    					pagesize, TypesId,0,OverTime,LessTime, null);
						    		} catch (UnsupportedEncodingException e1) {
						    			e1.printStackTrace();
						    		}
						    	        clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
						    	        try {
											getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
													TypesId,0, OverTime, LessTime);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
									}
								}else if(SettledState==2){
									saleAuditingFragment.listitems.clear();
									try {
						    			getAuditingData(SalamanId, SettledState, PageIndex,
						    					pagesize, TypesId,0,OverTime,LessTime, null);
						    		} catch (UnsupportedEncodingException e1) {
						    			e1.printStackTrace();
						    		}
						    	    saleAuditingFragment.listView.setAdapter(saleAuditingFragment.adapter);
						    	        try {
											getYiRuZhuDataData(SalamanId, SettledState, 0, 10,
													TypesId,0, OverTime, LessTime);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
									}
								}
				        	 	
							}
						
						
						
					}
				}).setLayoutRes(R.layout.classify_layout,
						new CustomListener() {

							@Override
							public void customLayout(View v) {

								// Replaces the picker's default buttons. Confirm calls returnData,
								// which delivers the current selection to onOptionsSelect, and
								// then dismisses the picker.
								final TextView tv_finish = (TextView) v
										.findViewById(R.id.tv_finish);// 确认按钮
								TextView tv_cancel = (TextView) v
										.findViewById(R.id.tv_cancel);// 取消按钮
								tv_finish.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										pickerView.returnData();
										pickerView.dismiss();
									}
								});
								tv_cancel.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Cancel clears the category and date filters and reloads
										// the tab unfiltered, so cancelling also removes any
										// filter applied earlier.
										pickerView.dismiss();
										SharedPreferences sp1 = SalesmanMerchantActivity.this.getSharedPreferences("saleType",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor mEditor = sp1.edit();
										mEditor.putInt("storeSort", 0);
										mEditor.putInt("storeSortSmall", 0);
										mEditor.commit();
									     
									     SharedPreferences sp2 = SalesmanMerchantActivity.this.getSharedPreferences("time",
													Context.MODE_PRIVATE);
										    SharedPreferences.Editor mEditor1 = sp2.edit();
										    mEditor1.putString("start_date", null);
										    mEditor1.putString("end_date", null);
										    mEditor1.commit();// 提交
										    TypesId = 0; SubTypeId = 0; OverTime = null; LessTime = null;
										    if(SettledState==3){
										    	meetingfragment.refreshPullRefreshAdapter();
												getYiRuZhuData(SalamanId, SettledState);
										    }else if(SettledState==5){
										    	clinicalfragment.refreshPullRefreshAdapter();
												getYiRuZhuData(SalamanId, SettledState);
										    }else if(SettledState==2){
										    	saleAuditingFragment.refreshPullRefreshAdapter();
												getYiRuZhuData(SalamanId, SettledState);
										    }
									}
								});

								
							}
						}).setContentTextSize(20)// 设置滚轮文字大小
				.setDividerColor(Color.LTGRAY)// 设置分割线的颜色
				.setSelectOptions(0, 0)// 默认选中项
				.setBgColor(Color.WHITE).setTextColorCenter(Color.BLACK)
				.isRestoreItem(true).isCenterLabel(false).setBackgroundId(0x00000000)
				.build();
		// second_names.get(i) lists the types under first_names.get(i), so both lists must keep
		// the same length and order.
		pickerView.setPicker(first_names, second_names);// 二级选择器

	}
	@Override
	public void onDestroy() {
		// Dismisses the loading dialog if one was created, so it is not left attached to the
		// destroyed activity while a request is still pending.
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}
	}

}
