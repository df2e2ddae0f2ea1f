/*
 * Shows an agent's merchants in four swipeable tabs (已入驻, 待入驻, 已禁用, 待审核) and lets the user filter
 * each tab's list by category, date range, salesperson and distance through a popup menu. Each tab
 * index maps to a settled-state code (0→3, 1→5, 2→4, 3→2) held in SettledState. That code decides
 * both the request body setUrlJudgement builds and the fragment whose list or count a reply
 * updates. Filters live partly in fields (TypesId, SubTypeId, SalamanId, OverTime, LessTime,
 * distanceSort) and partly in the "type", "time" and per-tab store-name preferences; onCreate, tab
 * switches, the 全部 item and a search result reset them. Requests pass handler and a what code to
 * netutils.postToDialog, and handler dispatches replies on that code. Category data is fetched
 * once in onCreate into handler1, which builds the parallel lists that the picker and the wheel
 * chooser read.
 */
package com.example.agent.homepage.merchantadministrate;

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

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.agent.homepage.salesmanmanagement.SaleListActivity;
import com.example.beans.ClassifyBean;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.FbLocation;
import com.example.util.HttpUrlConstant;
import com.example.util.navigationBar.NavitationFollowScrollLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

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
 * The activity is its own click listener for the back, add and search views handled in onClick,
 * and its own wheel listener for the wheels showPopupWindow registers. The four fragments are kept
 * in fields so the handler, the menu and the picker can reach a tab's list, adapter and count
 * label directly; their order in InitView fixes which tab index each one occupies.
 */
public class Merchantadministrate_Activity extends MyBaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private ImageView add_merchant;
    private ViewPager mPager;//页卡内容

    /**
     * Every assignment in this class points this field at the "type" file, so btn_all and the
     * picker's cancel button, which call edit() on it without reassigning it, write storeSort and
     * storeSortSmall there as well.
     */
    private SharedPreferences sharedPreferences; // 分类
    private NavitationFollowScrollLayout navitationFollowScrollLayout;
    private List<Fragment> mDatas;                   // 用于存放Fragment数据
    private FragmentPagerAdapter mAdapter;//  适配器
    /**
     * Index of the tab on screen; written only by onPageSelected and starting at 0 to match
     * setCurrentItem(0). Menu items, search and the 全部 reset translate it into SettledState, and
     * the menu handler also reads it to tell the three-item popup of tab 1 from the five-item one.
     */
    private int mCurrentPageIndex;
    private Location location;
    /**
     * Page number and size for list requests. Neither is reassigned here, so every list request
     * asks for page 1 with 10 rows; count requests pass 0 instead, which makes setUrlJudgement
     * leave the paging fields out.
     */
    private int PageIndex = 1;
    private int pagesize = 10;
    /**
     * Second-level category id (typeId) chosen in the picker or wheel; sent as storeSortSmall and
     * stored under that key in the "type" file. Zero means no second-level filter.
     */
    private int SubTypeId;
    /**
     * First-level category id, taken from the mainId of the chosen entry and sent as storeSort;
     * zero means no category filter.
     */
    private int TypesId;
    /**
     * Salesperson filter, 0 for none. Being static it belongs to the class rather than to one
     * screen, which is why onCreate, tab switches, the 全部 item and a search result each set it
     * back to 0.
     */
    public static int SalamanId;
    /**
     * Settled-state code sent as settledState and used to choose the fragment a reply or refresh
     * targets: tab 0 → 3 (meetingfragment), 1 → 5 (clinicalfragment), 2 → 4 (resetfragment), 3 → 2
     * (auditingFragment). Only the menu handler and the search button assign it.
     */
    private int SettledState;
    /**
     * Region id read in onCreate from "regionId" in the "address" file, default 0; sent as
     * agentRegionId for every state except 5, which sends province, city and area ids instead.
     */
    private int AgentsId;
    /**
     * 1 after the 距离 item, 0 by default and after the 全部 item or a search result; sent unchanged
     * as distanceSort in every request body. Tab switches leave it as it is.
     */
    private int distanceSort;
    /**
     * Longitude and latitude of the fix taken in onCreate, sent as lng and lat; both stay 0.0 when
     * location permission is missing or no fix is returned.
     */
    private double locaLin;
    private double locaLat;
    /**
     * Body of the most recent request. setUrlJudgement creates a new object on each call and the
     * fetch methods reassign the field, so a list request and the count request after it each get
     * their own object.
     */
    private JSONObject jsonObject;

    /**
     * Loading dialog from the latest setDialog call. Each call replaces it, and the reply handlers
     * dismiss whichever dialog the field holds when a reply arrives.
     */
    private Dialog dialog;
    private StayinFragment meetingfragment;
    private AlreadyinFragment clinicalfragment;
    private ResetFragment resetfragment;
    private AuditingFragment auditingFragment;
    private TitlePopup titlePopup;
    private OptionsPickerView pickerView;
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * 所有一级类别
     */
    protected String[] mProvinceDatas;
    /**
     * First-level category name → the typeNames of its entries, filled by handler1; initData
     * replaces this map with a new empty one before the category request is sent.
     */
    protected Map<String, String[]> mDatasMap = new HashMap<>();// 存放所有一级类别的内容
    /**
     * frist_num and seconed_num are the current positions of the first- and second-level wheels;
     * onChanged uses them to index mProvinceDatas and the matching JSONArray in map.
     */
    private int frist_num;
    private int seconed_num = 0;
    private String[] datas;
    /**
     * typeId of the highlighted wheel entry, kept as the string read from JSON. It is null until
     * initProvinceDatas or onChanged reads one, and the wheel popup's confirm button parses it
     * into SubTypeId.
     */
    private String vules = null;

    protected String mCurrentProviceName;
    protected String mCurrentCityName;

    // 第一个列表
    private List<String> first_list;
    /**
     * First-level category name → the raw JSONArray of its entries (typeName, typeId, mainId),
     * which the wheel code uses to look up ids by position.
     */
    private Map<String, JSONArray> map;

    //业务员集合
    private List<Integer> listKeys;
    /**
     * Parallel salesperson lists filled by handler case 6. Each reply adds a 全部合伙人 entry with key
     * 0 ahead of its salespeople; addAll appends, so a later reply adds to the end rather than
     * replacing.
     */
    private List<String> listVules;

    /**
     * Position and key of the salesperson wheel; YWYVules is the listKeys entry at YWY_num, so
     * position 0 yields 0, the no-filter value.
     */
    private int YWY_num;//业务员
    private int YWYVules;//业务员
    private View popupView;
    private LinearLayout lin;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewyewuyuan;
    private Button btn_confirm;
    private Button btn_all;
    /**
     * Date range reread from the "time" file when DateDetailActivity or SaleListActivity returns:
     * OverTime holds start_date and LessTime holds end_date, and setUrlJudgement sends them as
     * overTime and lessTime. Null means unset.
     */
    private String OverTime = null;
    private String LessTime = null;

    /**
     * Serves both popup layouts. The five-item menu from inint has 分类, 时间, 业务员, 距离, 全部 at
     * positions 0–4. The three-item menu built for tab 1 has 分类, 距离, 全部 at 0–2, which is why cases
     * 1 and 2 test for tab 1 and give those positions their tab-1 meaning.
     */
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0:
                    // The picker is rebuilt on every open so it reads the current first_names and
                    // second_names. SettledState is then set from the tab so that the selection
                    // callback clears, and requests data for, the tab on screen.
                    initOptionPicker();
                    if (mCurrentPageIndex == 0) { //已入驻
                        SettledState = 3;
                        pickerView.show();
                    } else if (mCurrentPageIndex == 1) {
                        SettledState = 5;
                        pickerView.show();
                    } else if (mCurrentPageIndex == 2) {
                        SettledState = 4;
                        pickerView.show();
                    } else if (mCurrentPageIndex == 3) {
                        SettledState = 2;
                        pickerView.show();
                    }
                    break;
                case 1:
                    // On tab 1, position 1 is 距离: distance sort is switched on and tab 1's list is
                    // refreshed with SettledState 5.
                    if (mCurrentPageIndex==1){
                        distanceSort=1;
                        setDistanceSort(distanceSort);
                        SettledState=5;
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();
                        }

                }else {
                     // Other tabs treat position 1 as 时间. The date screen opens with end_date set
                     // to today and start_date set to the date DateUtil.getSevendate derives from
                     // it, and its result comes back as request code 1.
                     String nowtime=DateUtil.getCurrentDate();
                      String lasttime=DateUtil.getSevendate(nowtime);
                     Intent intent0 = new Intent(getApplicationContext(), DateDetailActivity.class);
                     Bundle bundlea = new Bundle();
                     bundlea.putString("start_date", lasttime);
                     bundlea.putString("end_date", nowtime);
                     intent0.putExtras(bundlea);
                     // Assigned on the class before the launch, so DateDetailActivity sees 4 when
                     // it starts.
                     DateDetailActivity.datedetail = 4;

                     if (mCurrentPageIndex == 0) { //已入驻
                         SettledState=3;
                     }else if (mCurrentPageIndex == 2) {
                         SettledState=4;
                     } else if (mCurrentPageIndex == 3) {
                         SettledState=2;
                     }
                     // SettledState is set before launching because onActivityResult chooses the
                     // fragment to refresh by SettledState when the dates come back.
                     startActivityForResult(intent0,1);
                    }

                    break;
                // On pages 0, 2 and 3 this is 业务员 and opens SaleListActivity as request 2. On page
                // 1 it is 全部 and clears the distance sort, the category and the four stored store
                // names before reloading.
                case 2:
                    if (mCurrentPageIndex == 0) { //已入驻
                        SettledState = 3;
                        Intent intent = new Intent(getApplicationContext(), SaleListActivity.class);
                        startActivityForResult(intent, 2);
                    } else if (mCurrentPageIndex == 1) {
                        setDistanceSort(distanceSort = 0);
                        getSharedPreferences("type", Context.MODE_PRIVATE).edit().putInt("storeSort", 0).putInt("storeSortSmall", 0).commit();
                        SharedPreferences.Editor editor2 = getSharedPreferences("stay", Context.MODE_PRIVATE).edit();
                        editor2.putString("storeName", null);
                        editor2.commit();
                        SharedPreferences.Editor editor3 = getSharedPreferences("already", Context.MODE_PRIVATE).edit();
                        editor3.putString("storeName", null);
                        editor3.commit();
                        SharedPreferences.Editor editor4 = getSharedPreferences("reset", Context.MODE_PRIVATE).edit();
                        editor4.putString("storeName", null);
                        editor4.commit();
                        SharedPreferences.Editor editor5 = getSharedPreferences("audi", Context.MODE_PRIVATE).edit();
                        editor5.putString("storeName", null);
                        editor5.commit();
                        SettledState = 5;
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();
                        }
                    } else if (mCurrentPageIndex == 2) {
                        SettledState = 4;
                        Intent intent = new Intent(getApplicationContext(), SaleListActivity.class);
                        startActivityForResult(intent, 2);
                    } else if (mCurrentPageIndex == 3) {
                        SettledState = 2;
                        Intent intent = new Intent(getApplicationContext(), SaleListActivity.class);
                        startActivityForResult(intent, 2);
                    }
                    break;
                case 3:
                    // 距离 sets the flag for the whole screen, not just this tab; the current tab's
                    // code is then put in SettledState and its fragment refreshed.
                    distanceSort=1;
                    setDistanceSort(distanceSort);
                    if (mCurrentPageIndex == 0) { //已入驻
                        SettledState = 3;
                        if (meetingfragment != null) {
                            meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (mCurrentPageIndex == 1) {
                        SettledState = 5;
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (mCurrentPageIndex == 2) {
                        SettledState = 4;
                        if (resetfragment != null) {
                            resetfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (mCurrentPageIndex == 3) {
                        SettledState = 2;
                        if (auditingFragment != null) {
                            auditingFragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    }
                    break;
                // 全部: distance sort, stored category, stored dates, store names and SalamanId go
                // back to defaults, and the OverTime and LessTime fields are cleared. SettledState
                // is set from mCurrentPageIndex and then chooses the fragment refreshed.
                case 4:
                    distanceSort=0;
                    setDistanceSort(distanceSort);
                    sharedPreferences = getSharedPreferences("type", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("storeSort", 0);
                    editor.putInt("storeSortSmall", 0);
                    editor.commit();

                    SharedPreferences.Editor editor0 = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
                    editor0.putString("start_date", null);
                    editor0.putString("end_date", null);
                    editor0.commit();
                    SharedPreferences.Editor editor1 = getSharedPreferences("stay", Context.MODE_PRIVATE).edit();
                    editor1.putString("storeName", null);
                    editor1.commit();
                    SharedPreferences.Editor editor2 = getSharedPreferences("already", Context.MODE_PRIVATE).edit();
                    editor2.putString("storeName", null);
                    editor2.commit();
                    SharedPreferences.Editor editor3 = getSharedPreferences("reset", Context.MODE_PRIVATE).edit();
                    editor3.putString("storeName", null);
                    editor3.commit();
                    SharedPreferences.Editor editor4 = getSharedPreferences("audi", Context.MODE_PRIVATE).edit();
                    editor4.putString("storeName", null);
                    editor4.commit();
                    SalamanId = 0;
                    OverTime = null;
                    LessTime = null;
                    // Any index other than 0, 1 or 2 gives 2. For example, on tab 2 the chain
                    // gives 4, and the test below selects resetfragment for the refresh.
                    SettledState = mCurrentPageIndex == 0 ? 3 : mCurrentPageIndex == 1 ? 5 : mCurrentPageIndex == 2 ? 4 : 2;
                    if (SettledState == 3) { // 已入驻
                        if (meetingfragment != null) {
                            meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (SettledState == 5) { //待入驻
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 4) {//禁用
                        if (resetfragment != null) {
                            resetfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 2) {//待审核
                        if (auditingFragment != null) {
                            auditingFragment.refreshPullRefreshAdapter();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * 查询所有分类拿到所有的分类
     */
    private List<String> first_names = new ArrayList<>();
    /**
     * handler1 fills first_names, classifyList and second_names in step: entry i of each belongs
     * to the same first-level category, and entry j of second_names[i] is the typeName of bean j.
     * The picker returns positions and onOptionsSelect indexes classifyList with them, so the
     * three must stay aligned. They start empty and are never cleared, so every category reply
     * appends.
     */
    private List<ArrayList<ClassifyBean>> classifyList = new ArrayList<>();
    private List<ArrayList<String>> second_names = new ArrayList<>();
    /**
     * Receives the category reply setData requests under code 1, and failures under code -1. It
     * adds to first_list and map, which initData creates, so initData must run before setData.
     */
    Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                        JSONObject jsonObject = json.getJSONObject("data");
                        Iterator it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            // The "keys" member of data is skipped, and every other member is read
                            // as a first-level category whose value must be an array. For data
                            // {"A":[…],"keys":…} only A is added.
                            if (!key.equals("keys")) {
                                String keyname = key;
                                first_list.add(keyname);//所有的一级分类名字
                                first_names.add(keyname);
                                JSONArray jsonArray = jsonObject.getJSONArray(key);
                                map.put(keyname, jsonArray);
                                // namedata and mSecond_names hold the same typeNames: one as an
                                // array for the wheel (mDatasMap), one as a list for the picker
                                // (second_names).
                                String namedata[] = new String[jsonArray.length()];
                                ArrayList<ClassifyBean> classifyBeans = new ArrayList<>();
                                ArrayList<String> mSecond_names = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    namedata[i] = (jsonArray.getJSONObject(i).getString("typeName"));

                                    String typeName = jsonArray.getJSONObject(i).getString("typeName");
                                    int typeId = jsonArray.getJSONObject(i).getInt("typeId");
                                    int mainId = jsonArray.getJSONObject(i).getInt("mainId");
                                    ClassifyBean classifyBean = new ClassifyBean();
                                    classifyBean.setTypeName(typeName);
                                    classifyBean.setMainId(mainId);
                                    classifyBean.setTypeId(typeId);
                                    classifyBeans.add(classifyBean);
                                    mSecond_names.add(typeName);
                                }
                                // These are added only after the inner loop finishes. If an entry
                                // lacks typeName, typeId or mainId, the JSONException ends
                                // parsing: that category is already in first_list, first_names and
                                // map but not in classifyList, second_names or mDatasMap, and
                                // later categories are not read.
                                classifyList.add(classifyBeans);
                                second_names.add(mSecond_names);
                                mDatasMap.put(keyname, namedata);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Failure path: dismiss the loading dialog if one exists and show the message
                // carried in msg.obj.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    data = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), data);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Dispatches replies by the what code each request passes to postToDialog: 1 →
     * clinicalfragment (tab 1), 2 → meetingfragment (tab 0), 3 → resetfragment (tab 2), 7 →
     * auditingFragment (tab 3), 4 and 5 → count label, 6 → salesperson lists, -1 → failure
     * message. List cases append rows, so callers clear listitems before asking for a fresh first
     * page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dialog != null){
                             dialog.dismiss();
                         }
                    String data=(String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), data);
                    break;
                // Rows for tab 1, requested by getRuZhuData. Nothing is added unless result is 1.
                case 1:
                    data = (String) msg.obj;
                    dialog.dismiss();
                    if (data != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (json.getInt("result") == 1) {
                                    JSONArray jsonArrayData = json.getJSONArray("data");

                                        // Each merchant becomes a row map with the keys distance,
                                        // SalamanName, MerchantName, ImgURL, time and MerchantId.
                                        // A merchant missing any of the six source fields throws
                                        // and ends the loop: rows added before it stay in
                                        // listitems, but notifyDataSetChanged is skipped.
                                        for (int i = 0; i < jsonArrayData.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            String merchantName=jsonArrayData.getJSONObject(i).getString("merchantName");
                                            String imgURL=jsonArrayData.getJSONObject(i).getString("imgUrl");
                                            String merchantId=jsonArrayData.getJSONObject(i).getString("merchantId");
                                            String time=jsonArrayData.getJSONObject(i).getString("enterTime");
                                            String salamanName=jsonArrayData.getJSONObject(i).getString("salemanName");
                                           Double distance=jsonArrayData.getJSONObject(i).getDouble("distance");

                                            map.put("distance",distance);
                                            map.put("SalamanName",salamanName);
                                            map.put("MerchantName", merchantName);
                                            map.put("ImgURL", imgURL);
                                            map.put("time",time);
                                            map.put("MerchantId", merchantId);
                                            clinicalfragment.listitems.add(map);
                                        }
                                        clinicalfragment.adapter.notifyDataSetChanged();
                                    }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    break;
                // Rows for tab 0, requested by getStayinRuZhuData; same row format as case 1.
                case 2:
                    data = (String) msg.obj;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (data != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (json.getInt("result") == 1) {
                                    JSONArray jsonArrayData =json.getJSONArray("data");
                                        for (int i = 0; i < jsonArrayData.length(); i++) {

                                            Map<String, Object> map1 = new HashMap<String, Object>();

                                            String merchantName=jsonArrayData.getJSONObject(i).getString("merchantName");
                                            String imgURL=jsonArrayData.getJSONObject(i).getString("imgUrl");
                                            String merchantId=jsonArrayData.getJSONObject(i).getString("merchantId");
                                            String time=jsonArrayData.getJSONObject(i).getString("enterTime");
                                            String salamanName=jsonArrayData.getJSONObject(i).getString("salemanName");
                                            Double distance=jsonArrayData.getJSONObject(i).getDouble("distance");
                                            map1.put("distance",distance);
                                            map1.put("SalamanName",salamanName);
                                            map1.put("MerchantName", merchantName);
                                            map1.put("ImgURL", imgURL);
                                            map1.put("time",time);
                                            map1.put("MerchantId",merchantId);

                                            meetingfragment.listitems.add(map1);
                                        }
                                        meetingfragment.adapter.notifyDataSetChanged();
                                    }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    break;
                // Rows for tab 2, requested by getDaiHuifuData; same row format as case 1.
                case 3:
                    data = (String) msg.obj;
                    dialog.dismiss();
                    if (data != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (json.getInt("result") == 1) {
                                    JSONArray jsonArrayData =json.getJSONArray("data");
                                        for (int i = 0; i < jsonArrayData.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();

                                            String merchantName=jsonArrayData.getJSONObject(i).getString("merchantName");
                                            String imgURL=jsonArrayData.getJSONObject(i).getString("imgUrl");
                                            String merchantId=jsonArrayData.getJSONObject(i).getString("merchantId");
                                            String time=jsonArrayData.getJSONObject(i).getString("enterTime");
                                            String salamanName=jsonArrayData.getJSONObject(i).getString("salemanName");
                                            Double distance=jsonArrayData.getJSONObject(i).getDouble("distance");
                                            map.put("distance",distance);
                                            map.put("SalamanName",salamanName);
                                            map.put("MerchantName", merchantName);
                                            map.put("ImgURL", imgURL);
                                            map.put("time",time);
                                            map.put("MerchantId",merchantId);
                                            resetfragment.listitems.add(map);
                                        }
                                        resetfragment.adapter.notifyDataSetChanged();
                                    }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    break;
                // Count reply from getYiRuZhuDataData. The label is chosen by SettledState as it
                // stands when the reply arrives, and data is read as a string, so on tab 0 a value
                // of 12 shows as 目前入驻商户数:12. This case leaves the loading dialog to the list reply
                // sent alongside it.
                case 4:
                    data = (String) msg.obj;
                    if (data != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                            if (json.getInt("result") == 1) {
                                String jsonArrayData = json.getString("data");
                                if (SettledState == 3) {
                                    meetingfragment.tv_num.setText("目前入驻商户数:"+jsonArrayData+"");
                                } else if (SettledState == 5) {
                                    if (clinicalfragment != null) {
                                        clinicalfragment.tv_num.setText("目前待入驻商户数:"+jsonArrayData+"");
                                    }
                                } else if (SettledState == 4) {
                                    resetfragment.tv_num.setText("目前禁用商户数:"+jsonArrayData+"");
                                } else if (SettledState == 2) {
                                    auditingFragment.tv_num.setText("目前待审核商户数:"+jsonArrayData+"");
                                }
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Alternative count format: data is an array whose first element carries
                // agentcount, written to the same label as case 4 and chosen the same way.
                case 5:
                    data = (String) msg.obj;
                    dialog.dismiss();
                    if (data != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                            if (json.getInt("result") == 1) {
                                int agentcount = json.getJSONArray("data").getJSONObject(0).getInt("agentcount");
                                if (SettledState == 3) {
                                    meetingfragment.tv_num.setText("目前入驻商户数:"+agentcount);
                                } else if (SettledState == 5) {
                                    if (clinicalfragment != null) {
                                        clinicalfragment.tv_num.setText("目前待入驻商户数:"+agentcount);
                                    }
                                } else if (SettledState == 4) {
                                    resetfragment.tv_num.setText("目前禁用商户数:"+agentcount);
                                } else if (SettledState == 2) {
                                    auditingFragment.tv_num.setText("目前待审核商户数:"+agentcount);
                                }
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Salesperson reply. result must be 1, and every element must carry salemanName,
                // salePhone, salemanId, radio and cardNo, since each is read with a throwing
                // getter although only salemanId and salemanName are kept.
                case 6:
                    data = (String) msg.obj;
                    if (data != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (json.getInt("result") == 1) {
                                    JSONArray jsonarray = json.getJSONArray("data");
                                    List<String> listvules = new ArrayList<>();
                                    List<Integer> listkeys = new ArrayList<>();
                                    // Position 0 is the 全部合伙人 choice with key 0, which
                                    // setUrlJudgement reads as no salesperson filter. With two
                                    // salespeople 11 and 15, the keys become [0, 11, 15].
                                    listvules.add("全部合伙人");

                                    listkeys.add(0);

                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        String salemanName = jsonarray.getJSONObject(i).getString("salemanName");
                                        String salePhone = jsonarray.getJSONObject(i).getString("salePhone");
                                        int salemanId = jsonarray.getJSONObject(i).getInt("salemanId");
                                        double radio = jsonarray.getJSONObject(i).getDouble("radio");
                                        String cardNo = jsonarray.getJSONObject(i).getString("cardNo");

                                        listkeys.add(salemanId);
                                        listvules.add(salemanName);
                                    }
                                    // Copied into the fields only after the whole array has
                                    // parsed, so a failed parse leaves listKeys and listVules as
                                    // they were.
                                    listKeys.addAll(listkeys);
                                    listVules.addAll(listvules);
                                }
                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    break;
                // Rows for tab 3, requested by getAuditingData; same row format as case 1.
                case 7:
                    data = (String) msg.obj;
                    dialog.dismiss();
                    if (data != null) {
                            JSONObject json;
                            try {
                                json = new JSONObject(data);
                                if (json.getInt("result") == 1) {
                                    JSONArray jsonArrayData =json.getJSONArray("data");
                                        for (int i = 0; i < jsonArrayData.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            String merchantName=jsonArrayData.getJSONObject(i).getString("merchantName");
                                            String ImgURL=jsonArrayData.getJSONObject(i).getString("imgUrl");
                                            String merchantId=jsonArrayData.getJSONObject(i).getString("merchantId");
                                            String time=jsonArrayData.getJSONObject(i).getString("enterTime");
                                            String salamanName=jsonArrayData.getJSONObject(i).getString("salemanName");
                                            Double distance=jsonArrayData.getJSONObject(i).getDouble("distance");
                                            map.put("distance",distance);
                                            map.put("SalamanName",salamanName);
                                            map.put("MerchantName", merchantName);
                                            map.put("ImgURL", ImgURL);
                                            map.put("time",time);
                                            map.put("MerchantId", merchantId);
                                            auditingFragment.listitems.add(map);
                                        }
                                        auditingFragment.adapter.notifyDataSetChanged();

                                    }

                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                    }
                    break;

            }

        }
    };

    /**
     * Order matters here. Views are found before the navigation bar is bound; mPager is found
     * before InitView sets its adapter; the location is read before InitView puts it into the
     * fragments' arguments. The filter preferences and SalamanId are reset so a new screen starts
     * unfiltered, and initData creates the containers handler1 fills before setData sends the
     * category request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchantadministrate);
        findid();
        method();
        mPager = (ViewPager) findViewById(R.id.vPager);
        // Without fine-location permission, location stays null, so locaLat and locaLin stay 0.0
        // and the fragments receive a null location; CommonUtils.permissionLocation is called and
        // a toast tells the user to enable the permission.
        if (!HiPermission.checkPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            CommonUtils.permissionLocation(Merchantadministrate_Activity.this);
            Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT).show();
        } else {
            location = baiduMap();
            if (location != null) {
                locaLat = location.getLatitude();
                locaLin = location.getLongitude();
            }
        }

        // Builds the five-item menu before any tab change, so the add button has a popup from the
        // start.
        inint();
        InitView();
        setNavitationBar();// 初始化导行条
        // Read before any request is sent, since setUrlJudgement puts it in agentRegionId for
        // states other than 5.
        AgentsId=getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
        sharedPreferences = getSharedPreferences("type", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("storeSort", 0);
        editor.putInt("storeSortSmall",0);
        editor.commit();
        SharedPreferences.Editor editor0 = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
        editor0.putString("start_date", null);
        editor0.putString("end_date", null);
        editor0.commit();
        SharedPreferences.Editor editor1 = super.getSharedPreferences("stay", Context.MODE_PRIVATE).edit();
        editor1.putString("storeName", null);
        editor1.commit();
        SharedPreferences.Editor editor2 = super.getSharedPreferences("already", Context.MODE_PRIVATE).edit();
        editor2.putString("storeName", null);
        editor2.commit();
        SharedPreferences.Editor editor3 = super.getSharedPreferences("reset", Context.MODE_PRIVATE).edit();
        editor3.putString("storeName", null);
        editor3.commit();
        SharedPreferences.Editor editor4 = super.getSharedPreferences("audi", Context.MODE_PRIVATE).edit();
        editor4.putString("storeName", null);
        editor4.commit();
        SalamanId=0;
        // Starts on tab 0, matching mCurrentPageIndex's initial 0; SettledState stays 0 until a
        // menu item or search assigns it.
        mPager.setCurrentItem(0);
        initData();
        setData();
    }

    /**
     * Binds four tab titles to mPager; the order of mTitles must match the order in which InitView
     * adds fragments to mDatas.
     */
    private void setNavitationBar() {

        String[] mTitles = {"已入驻", "待入驻", "已禁用", "待审核"};
        // With four pages, a limit of 4 keeps every page's fragment in place while swiping, so the
        // fragment fields stay usable from any tab.
        mPager.setOffscreenPageLimit(4);
        this.navitationFollowScrollLayout.setViewPager(this, mTitles, mPager, R.color.black, R.color.fuba_red, 16, 18, 12, true, R.color.fuba_red, 0, 15f, 15f, 120);


        this.navitationFollowScrollLayout.setBgLine(this, 1, R.color.colorAccent);
        this.navitationFollowScrollLayout.setNavLine(this, 2, R.color.viewfinder_laser);
        this.navitationFollowScrollLayout.setOnTitleClickListener(new NavitationFollowScrollLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(View v) {
            }
        });
        this.navitationFollowScrollLayout.setOnNaPageChangeListener(new NavitationFollowScrollLayout.OnNaPageChangeListener() {
            // Switching tab clears the stored category, the stored dates, SalamanId and the
            // OverTime and LessTime fields. It does not touch the store names or SettledState. Page 1
            // gets the three-item popup, every other page the five-item one.
            @Override
            public void onPageSelected(int v) {
                sharedPreferences = getSharedPreferences("type", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("storeSort", 0);
                editor.putInt("storeSortSmall", 0);
                editor.commit();
                SharedPreferences.Editor editor0 = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
                editor0.putString("start_date", null);
                editor0.putString("end_date", null);
                editor0.commit();
                SalamanId=0;
                OverTime = null;
                LessTime = null;
                mCurrentPageIndex = v;



                // onitemClick reads click positions through mCurrentPageIndex, assigned just
                // above, so the menu built here must have the layout that index expects; each
                // branch builds a new popup rather than editing the old one.
                if (v==1) {
                    titlePopup = new TitlePopup(getApplicationContext(), -2, -2);
                    titlePopup.setItemOnClickListener(onitemClick);
                    titlePopup.addAction(new ActionItem(getApplicationContext(), "分类", R.mipmap.s2));
                    titlePopup.addAction(new ActionItem(getApplicationContext(), "距离", R.mipmap.s6));
                  titlePopup.addAction(new ActionItem(getApplicationContext(), "全部", R.mipmap.s1));
                }else {
                    inint();
                }

                // The tab index chooses the fragment directly here, not through SettledState.
                if (v == 0) {
                    if (meetingfragment != null) {
                        meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                    }
                } else if (v == 1) {
                    if (clinicalfragment != null) {
                        clinicalfragment.refreshPullRefreshAdapter();
                    }
                } else if (v == 2) {
                    if (resetfragment != null) {
                        resetfragment.refreshPullRefreshAdapter();
                    }
                } else if (v == 3) {
                    if (auditingFragment != null) {
                        auditingFragment.refreshPullRefreshAdapter();
                    }
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public int getDistanceSort() {
        return distanceSort;
    }

    /**
     * Every fetch method reads distanceSort from the field and sends it unchanged; this class uses
     * only the values 0 and 1.
     */
    public void setDistanceSort(int distanceSort) {
        this.distanceSort = distanceSort;
    }

    /**
     * Item order defines the positions onitemClick switches on: 分类 0, 时间 1, 业务员 2, 距离 3, 全部 4.
     * Each call replaces titlePopup with a new instance.
     */
    private void inint() {

        titlePopup = new TitlePopup(this, -2, -2);
        titlePopup.setItemOnClickListener(onitemClick);
        titlePopup.addAction(new ActionItem(this, "分类", R.mipmap.s2));
        titlePopup.addAction(new ActionItem(this, "时间", R.mipmap.s3));
        titlePopup.addAction(new ActionItem(this, "业务员", R.mipmap.s4));
        titlePopup.addAction(new ActionItem(this, "距离", R.mipmap.s6));
        titlePopup.addAction(new ActionItem(this, "全部", R.mipmap.s1));
    }

    /**
     * Requests the category tree with state 0; the reply goes to handler1 under code 1, and dialog
     * is passed as the field holds it at that moment.
     */
    private void setData() {

        JSONObject json = new JSONObject();
        try {
            json.put("state", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.SX, json,handler1,1,dialog,getApplicationContext());
    }

    /**
     * Must run before replies arrive: handler1 adds to first_list, mDatasMap and map, and handler
     * case 6 adds to listKeys and listVules, all created here.
     */
    private void initData() {
        first_list = new ArrayList<String>();
        mDatasMap = new HashMap<String, String[]>();
        map = new HashMap<String, JSONArray>();
        listKeys = new ArrayList<>();
        listVules = new ArrayList<>();
    }


    /**
     * Builds a full-screen two-wheel category chooser. frist_num is reset so the first-level wheel
     * starts at category 0, and initProvinceDatas must fill mProvinceDatas before the adapter
     * below reads it.
     */
    private void showPopupWindow() {

        // 一个自定义的布局，作为显示的内容
        frist_num = 0;
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);
        lin = (LinearLayout) popupView.findViewById(R.id.lin);
        mViewProvince = (WheelView) popupView.findViewById(R.id.id_province);
        mViewCity = (WheelView) popupView.findViewById(R.id.id_city);
        btn_confirm = (Button) popupView.findViewById(R.id.btn_confirm);
        btn_all = (Button) popupView.findViewById(R.id.btn_all);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        // Alpha 200 out of 255 leaves the panel background partly see-through.
        lin.getBackground().setAlpha(200);
        initProvinceDatas();

        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);

        // Both dimensions are MATCH_PARENT, so the popup covers the screen; the true flag makes it
        // focusable, which the back-key listener on popupView depends on.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);// 触摸popupwindow外部，popupwindow消失
        popupWindow.setFocusable(true);
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new PaintDrawable()); // 要为popWindow设置一个背景才有效

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupWindow.showAsDropDown(popupView);

        // Confirm applies the highlighted category the same way the picker does. It stores TypesId
        // and SubTypeId, clears the list of the tab given by SettledState, requests page 1 and
        // then the count.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDialog();
                popupWindow.dismiss();
                // vules holds the highlighted typeId as text. It is set only once categories
                // exist; confirming before the category reply arrives finds it null, and parseInt
                // throws NumberFormatException.
                SubTypeId = Integer.parseInt( vules);
                sharedPreferences = getSharedPreferences("type", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("storeSort", TypesId);
                editor.putInt("storeSortSmall",SubTypeId);
                editor.commit();
                // A positive SubTypeId is sent as storeSortSmall; otherwise 0 is sent, which
                // setUrlJudgement treats as a first-level-only filter.
                if (SubTypeId > 0) {
                    if (SettledState == 3) {
                        if (meetingfragment != null) {
                            meetingfragment.listitems.clear();

                            getStayinRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId, SubTypeId, SalamanId,OverTime, LessTime, null);
                            meetingfragment.lv.setAdapter(meetingfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId,SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.listitems.clear();
                            getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,SubTypeId,SalamanId,OverTime, LessTime, null);
                            clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId,SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.listitems.clear();
                            getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,SubTypeId,SalamanId,OverTime, LessTime, null);
                            resetfragment.lv.setAdapter(resetfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.listitems.clear();
                            getAuditingData(AgentsId, SettledState, PageIndex, pagesize, TypesId,SubTypeId,SalamanId,OverTime, LessTime, null);
                            auditingFragment.lv.setAdapter(auditingFragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    }
                } else {
                    if (SettledState==3) {
                        if (meetingfragment != null) {
                            meetingfragment.listitems.clear();
                            getStayinRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId, 0, SalamanId,OverTime, LessTime, null);
                            meetingfragment.lv.setAdapter(meetingfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId,0,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.listitems.clear();
                            getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,0,SalamanId,OverTime, LessTime, null);
                            clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, 0,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.listitems.clear();
                            getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,0,SalamanId,OverTime, LessTime, null);
                            resetfragment.lv.setAdapter(resetfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, 0, SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.listitems.clear();
                            getAuditingData(AgentsId, SettledState, PageIndex, pagesize, TypesId,0,SalamanId,OverTime, LessTime, null);
                            auditingFragment.lv.setAdapter(auditingFragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, 0, SalamanId,OverTime, LessTime);
                        }
                    }
                }
            }
        });

        // 全部 clears both category ids through the sharedPreferences field, which refers to the
        // "type" file here, then refreshes the fragment chosen by SettledState.
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TypesId = 0;
                SubTypeId = 0;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("storeSort", TypesId);
                editor.putInt("storeSortSmall",SubTypeId);
                editor.commit();
                popupWindow.dismiss();
                if (SettledState == 3) {
                    if (meetingfragment != null) {
                        meetingfragment.refreshPullRefreshAdapter();
                    }
                } else if (SettledState == 5) {
                    if (clinicalfragment != null) {
                        clinicalfragment.refreshPullRefreshAdapter();
                    }
                } else if (SettledState == 4) {
                    if (resetfragment != null) {
                        resetfragment.refreshPullRefreshAdapter();
                    }
                } else if (SettledState == 2) {
                    if (auditingFragment != null) {
                        auditingFragment.refreshPullRefreshAdapter();
                    }
                }


            }
        });

    }

    /**
     * Wheel callback. Moving the first-level wheel resets the second-level wheel to item 0 through
     * updateCities and takes ids from entry 0 of the new category. Moving the second-level wheel
     * takes ids from the entry at its position. In both cases vules gets typeId and TypesId gets
     * mainId.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {

            frist_num = newValue;
            updateCities();

            // Example: with map A → [{typeId 11, mainId 2}, {typeId 12, mainId 2}], selecting A
            // sets vules to "11" and TypesId to 2; moving the second wheel to 1 then sets vules to
            // "12".
            JSONArray jsonarray = map.get(mProvinceDatas[frist_num]);
            try {
                JSONObject jsonobject = jsonarray.getJSONObject(0);
                vules = jsonobject.getString("typeId");
                int mainid = jsonobject.getInt("mainId");
                TypesId = mainid;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (wheel == mViewCity) {
            seconed_num = newValue;
            JSONArray jsonarray = map.get(mProvinceDatas[frist_num]);
            try {
                JSONObject jsonobject = jsonarray.getJSONObject(seconed_num);
                vules = jsonobject.getString("typeId");
                int mainid = jsonobject.getInt("mainId");
                TypesId = mainid;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Salesperson wheel: position 0 maps to key 0 (全部合伙人), and position n to the nth salemanId
        // added by case 6.
        if (wheel == mViewyewuyuan) {
            YWY_num = newValue;
            YWYVules = listKeys.get(YWY_num);

        }
    }

    /**
     * 根据当前的省(第1个滚轮)，更新市(第2个滚轮)
     */
    private void updateCities() {
        // Loads the second-level names of the first-level wheel's current item into the
        // second-level wheel and moves it back to item 0.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mDatasMap.get(mCurrentProviceName);

        // A category with no entry in mDatasMap gets a single empty string, so the wheel still has
        // one item.
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);

    }

    /**
     * 初始化一级、二级分类数据
     */
    private void initProvinceDatas() {
        // When categories exist, records the first category and its first type name as the current
        // names.
        if (first_list.size() != 0) {

            mCurrentProviceName = first_list.get(0).toString();
            datas = mDatasMap.get(mCurrentProviceName);
            if (datas != null) {
                mCurrentCityName = datas[0];
            }
        }


        mProvinceDatas = new String[first_list.size()];
        for (int i = 0; i < first_list.size(); i++) {
            mProvinceDatas[i] = first_list.get(i).toString();

            // 遍历该一级分类下的所有二级分类
            datas = mDatasMap.get(first_list.get(i).toString());
            // The second-level wheel's adapter is replaced once per category and ends on the last
            // one; when categories exist, updateCities below puts it back on the first.
            String[] cityNames = new String[datas.length];
            for (int j = 0; j < datas.length; j++) {
                cityNames[j] = datas[j];
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cityNames));
        }

        // With categories loaded, the ids start from entry 0 of category 0, matching what the
        // wheels show. For example, a first category [{typeId 11, mainId 2}] gives vules "11" and
        // TypesId 2. With none loaded, vules and TypesId keep their previous values.
        if (map.size() != 0) {
            JSONArray jsonarray = map.get(mProvinceDatas[0]);
            try {
                JSONObject jsonobject = jsonarray.getJSONObject(0);
                vules = jsonobject.getString("typeId");
                int mainid = jsonobject.getInt("mainId");
                TypesId = mainid;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateCities();
        }
    }


    private void findid() {
        this.navitationFollowScrollLayout = (NavitationFollowScrollLayout) findViewById(R.id.bar);
        add_merchant = (ImageView) findViewById(R.id.add_merchant);
    }


    /**
     * mDatas order fixes each fragment's tab index: 0 meetingfragment, 1 clinicalfragment, 2
     * resetfragment, 3 auditingFragment. The handler codes and SettledState checks elsewhere
     * assume this order.
     */
    private void InitView() {
        mDatas = new ArrayList<>();
        meetingfragment = new StayinFragment();
        clinicalfragment = new AlreadyinFragment();
        resetfragment = new ResetFragment();
        auditingFragment = new AuditingFragment();
        mDatas.add(meetingfragment);
        mDatas.add(clinicalfragment);
        mDatas.add(resetfragment);
        mDatas.add(auditingFragment);

        // One Bundle holding the location from onCreate (null without permission) becomes the
        // arguments of all four fragments; this happens before the adapter attaches them.
        Bundle b1 = new Bundle();
        b1.putParcelable("location", location);
        meetingfragment.setArguments(b1);
        clinicalfragment.setArguments(b1);
        resetfragment.setArguments(b1);
        auditingFragment.setArguments(b1);

        // 初始化适配器
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {

                return mDatas.size();
            }

            // Returns the instances built above rather than new ones, so the fragment fields and
            // the pages on screen are the same objects.
            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }

        };
        mPager.setAdapter(mAdapter);
    }

    /**
     * Back finishes the screen, the add button shows titlePopup, and search opens the search
     * screen for the current tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://返回
                finish();
                break;
            case R.id.add_merchant:
                titlePopup.show(add_merchant);
                break;
            case R.id.search_merchant:
                if (mCurrentPageIndex == 0) { //已入驻
                    SettledState = 3;
                } else if (mCurrentPageIndex == 1) {
                    SettledState = 5;
                } else if (mCurrentPageIndex == 2) {
                    SettledState = 4;
                } else if (mCurrentPageIndex == 3) {
                    SettledState = 2;
                }
                // SettledState is passed as position, along with type 4. The result returns as
                // request code 3, which resets the filters and reloads the tab.
                Intent intent1 = new Intent(this, RedBagSearchActivity.class);
                intent1.putExtra("position", SettledState);
                intent1.putExtra("type", 4);
                startActivityForResult(intent1, 3);
                break;
        }
    }

    private void method() {
    }


    /**
     * List fetch for tab 3. Builds the body from the arguments plus the current lat, lng and
     * distanceSort fields, then posts it with code 7 so handler case 7 fills auditingFragment.
     * Name is the second-level id; it and the salesperson id swap places in the call to match
     * setUrlJudgement's parameter order.
     */
    public void getAuditingData(int AgentId, int state, int PageIndex, int PageSize, int storeSortId, int Name, int salemanId, String OverTime, String LessTime, PullToRefreshGridView lv) {
        jsonObject = setUrlJudgement(AgentId, state, PageIndex, PageSize, storeSortId, salemanId, Name, OverTime, LessTime, locaLat, locaLin,distanceSort);
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject,handler,7,dialog,getApplicationContext());

    }

    /**
     * Same body as the other list fetches, posted with code 1 so handler case 1 fills
     * clinicalfragment (tab 1, state 5).
     */
    public void getRuZhuData(int AgentId, int state, int PageIndex, int PageSize, int storeSortId, int Name, int SalemanId, String OverTime, String LessTime, PullToRefreshGridView lv) {
        jsonObject = setUrlJudgement(AgentId, state, PageIndex, PageSize, storeSortId, SalemanId, Name, OverTime, LessTime, locaLat, locaLin,distanceSort);
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject,handler,1,dialog,getApplicationContext());
    }

    /**
     * Posted with code 2, so handler case 2 fills meetingfragment (tab 0, state 3).
     */
    public void getStayinRuZhuData(int AgentId, int state, int PageIndex, int PageSize, int storeSortId, int Name, int SalemanId, String OverTime, String LessTime, PullToRefreshGridView lv) {
        jsonObject = setUrlJudgement(AgentId, state, PageIndex, PageSize, storeSortId, SalemanId, Name, OverTime, LessTime, locaLat, locaLin,distanceSort);
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject,handler,2,dialog,getApplicationContext());
    }

    /**
     * Posted with code 3, so handler case 3 fills resetfragment (tab 2, state 4).
     */
    public void getDaiHuifuData(int AgentId, int state, int PageIndex, int PageSize, int storeSortId, int Name, int SalemanId, String OverTime, String LessTime, PullToRefreshGridView lv) {
        jsonObject = setUrlJudgement(AgentId, state, PageIndex, PageSize, storeSortId, SalemanId, Name, OverTime, LessTime, locaLat, locaLin,distanceSort);
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject,handler,3,dialog,getApplicationContext());
    }

    /**
     * Posted to AGENTSRUZHU_NUM with code 4, whose reply case 4 shows as the tab's count. Callers
     * pass PageIndex 0, so the body has no pageIndex or pageSize; soId is the second-level id.
     */
    public void getYiRuZhuDataData(int AgentId, int state, int PageIndex, int PageSize, int storeSortId, int soId, int SalemanId, String OverTime, String LessTime) {
        jsonObject = setUrlJudgement(AgentId, state, PageIndex, PageSize, storeSortId, SalemanId, soId, OverTime, LessTime, locaLat, locaLin,distanceSort);
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_NUM, jsonObject,handler,4,dialog,getApplicationContext());
    }


    /**
     * Builds the request body. Every branch sends the region (state 5: provinceId, cityId and
     * areaId from the "loginSaleman" file; other states: agentRegionId), plus settledState, lat,
     * lng, distanceSort, salemanId, storeSort and storeSortSmall. pageIndex and pageSize are added
     * when PageIndex is not 0. Branches differ only in which filters pass through and which are
     * forced to 0, and the first match wins, so their order matters.
     */
    private JSONObject setUrlJudgement(int AgentId, int state, int PageIndex, int PageSize, int storeSortId, int salemanId, int Sortxiaoid, String OverTime, String LessTime, double locaLat, double locaLin,int distanceSort) {
        // String ids, with "" as the default when the file lacks them; the stored regionId is sent
        // as areaId.
        SharedPreferences addressSharedPreferences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        String provinceId = addressSharedPreferences.getString("provinceId", "");
        String cityId = addressSharedPreferences.getString("cityId", "");
        String areaId = addressSharedPreferences.getString("regionId", "");
        try {
            jsonObject = new JSONObject();
            // No filters at all: salemanId, storeSort and storeSortSmall are all 0 and no dates
            // are sent.
            if (OverTime == null && LessTime == null && storeSortId == 0 && salemanId == 0 && Sortxiaoid == 0){
                if (state == 5) {
                    jsonObject.put("provinceId", provinceId);
                    jsonObject.put("cityId", cityId);
                    jsonObject.put("areaId", areaId);
                } else {
                    jsonObject.put("agentRegionId", AgentId);
                }
                jsonObject.put("settledState", state);
                jsonObject.put("lat", locaLat);
                jsonObject.put("lng", locaLin);
                jsonObject.put("distanceSort", distanceSort);
                jsonObject.put("salemanId", 0);
                jsonObject.put("storeSort", 0);
                jsonObject.put("storeSortSmall", 0);
                // List fetches pass 1 and 10, count fetches pass 0, so only list bodies carry
                // paging.
                if (PageIndex != 0) {
                    jsonObject.put("pageIndex", PageIndex);
                    jsonObject.put("pageSize", PageSize);
                }
            }else if (OverTime==null&&LessTime==null&&salemanId==0){
                if (Sortxiaoid!=0){
                    if(state==5) {
                        jsonObject.put("provinceId", provinceId);
                        jsonObject.put("cityId", cityId);
                        jsonObject.put("areaId", areaId);
                    }else {
                        jsonObject.put("agentRegionId", AgentId);
                    }
                    jsonObject.put("settledState", state);
                    jsonObject.put("lat", locaLat);
                    jsonObject.put("lng", locaLin);
                    jsonObject.put("distanceSort", distanceSort);
                    jsonObject.put("salemanId", 0);
                    jsonObject.put("storeSort",storeSortId);
                    jsonObject.put("storeSortSmall", Sortxiaoid);
                    if (PageIndex != 0) {
                        jsonObject.put("pageIndex", PageIndex);
                        jsonObject.put("pageSize", PageSize);
                    }
                }else{
                    if(state==5) {
                        jsonObject.put("provinceId", provinceId);
                        jsonObject.put("cityId", cityId);
                        jsonObject.put("areaId", areaId);
                    }else {
                        jsonObject.put("agentRegionId", AgentId);
                    }
                    jsonObject.put("settledState", state);
                    jsonObject.put("lat", locaLat);
                    jsonObject.put("lng", locaLin);
                    jsonObject.put("distanceSort", distanceSort);
                    jsonObject.put("salemanId", 0);
                    jsonObject.put("storeSort",storeSortId);
                    jsonObject.put("storeSortSmall", 0);
                    if (PageIndex != 0) {
                        jsonObject.put("pageIndex", PageIndex);
                        jsonObject.put("pageSize", PageSize);
                    }
                }
            }else if (OverTime==null&&LessTime==null&&storeSortId==0){
                if(state==5) {
                    jsonObject.put("provinceId", provinceId);
                    jsonObject.put("cityId", cityId);
                    jsonObject.put("areaId", areaId);
                }else {
                    jsonObject.put("agentRegionId", AgentId);
                }
                jsonObject.put("settledState", state);
                jsonObject.put("lat", locaLat);
                jsonObject.put("lng", locaLin);
                jsonObject.put("distanceSort", distanceSort);
                jsonObject.put("salemanId", salemanId);
                jsonObject.put("storeSort",0);
                jsonObject.put("storeSortSmall", 0);
                if (PageIndex != 0) {
                    jsonObject.put("pageIndex", PageIndex);
                    jsonObject.put("pageSize", PageSize);
                }
            }else if (storeSortId==0&&salemanId==0) {
                if (state == 5) {
                    jsonObject.put("provinceId", provinceId);
                    jsonObject.put("cityId", cityId);
                    jsonObject.put("areaId", areaId);
                } else {
                    jsonObject.put("agentRegionId", AgentId);
                }
                jsonObject.put("settledState",state);
                jsonObject.put("lat", locaLat);
                jsonObject.put("lng", locaLin);
                jsonObject.put("distanceSort", distanceSort);
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
                jsonObject.put("salemanId", 0);
                jsonObject.put("storeSort", 0);
                jsonObject.put("storeSortSmall", 0);
                if (PageIndex != 0) {
                    jsonObject.put("pageIndex", PageIndex);
                    jsonObject.put("pageSize", PageSize);
                }
            } else if (OverTime == null && LessTime == null && salemanId != 0 && storeSortId != 0) {
                if (Sortxiaoid != 0) {

                    if (state == 5) {
                        jsonObject.put("provinceId", provinceId);
                        jsonObject.put("cityId", cityId);
                        jsonObject.put("areaId", areaId);
                    } else {
                        jsonObject.put("agentRegionId", AgentId);
                    }
                    jsonObject.put("settledState", state);
                    jsonObject.put("lat", locaLat);
                    jsonObject.put("lng", locaLin);
                    jsonObject.put("distanceSort", distanceSort);
                    jsonObject.put("salemanId", salemanId);
                    jsonObject.put("storeSort", storeSortId);
                    jsonObject.put("storeSortSmall", Sortxiaoid);
                    if (PageIndex != 0) {
                        jsonObject.put("pageIndex", PageIndex);
                        jsonObject.put("pageSize", PageSize);
                    }

                }else{
                    if (state == 5) {
                        jsonObject.put("provinceId", provinceId);
                        jsonObject.put("cityId", cityId);
                        jsonObject.put("areaId", areaId);
                    } else {
                        jsonObject.put("agentRegionId", AgentId);
                    }
                    jsonObject.put("settledState", state);
                    jsonObject.put("lat", locaLat);
                    jsonObject.put("lng", locaLin);
                    jsonObject.put("distanceSort", distanceSort);
                    jsonObject.put("salemanId", salemanId);

                    jsonObject.put("storeSort", storeSortId);
                    jsonObject.put("storeSortSmall", 0);
                    if (PageIndex != 0) {
                        jsonObject.put("pageIndex", PageIndex);
                        jsonObject.put("pageSize", PageSize);
                    }

                }

            } else if (salemanId == 0 && OverTime != null && LessTime != null && storeSortId != 0) {
                if (Sortxiaoid != 0) {

                    if (state == 5) {
                        jsonObject.put("provinceId", provinceId);
                        jsonObject.put("cityId", cityId);
                        jsonObject.put("areaId", areaId);
                    } else {
                        jsonObject.put("agentRegionId", AgentId);
                    }
                    jsonObject.put("settledState", state);
                    jsonObject.put("lat", locaLat);
                    jsonObject.put("lng", locaLin);
                    jsonObject.put("distanceSort", distanceSort);
                    jsonObject.put("lessTime", LessTime);
                    jsonObject.put("overTime", OverTime);
                    jsonObject.put("salemanId", 0);
                    jsonObject.put("storeSort", storeSortId);
                    jsonObject.put("storeSortSmall", Sortxiaoid);
                    if (PageIndex != 0) {
                        jsonObject.put("pageIndex", PageIndex);
                        jsonObject.put("pageSize", PageSize);
                    }

                }else{


                    if (state == 5) {
                        jsonObject.put("provinceId", provinceId);
                        jsonObject.put("cityId", cityId);
                        jsonObject.put("areaId", areaId);
                    } else {
                        jsonObject.put("agentRegionId", AgentId);
                    }
                    jsonObject.put("settledState", state);
                    jsonObject.put("lat", locaLat);
                    jsonObject.put("lng", locaLin);
                    jsonObject.put("distanceSort", distanceSort);
                    jsonObject.put("lessTime", LessTime);
                    jsonObject.put("overTime", OverTime);
                    jsonObject.put("salemanId", 0);
                    jsonObject.put("storeSort", storeSortId);
                    jsonObject.put("storeSortSmall", 0);
                    if (PageIndex != 0) {
                        jsonObject.put("pageIndex", PageIndex);
                        jsonObject.put("pageSize", PageSize);
                    }

                }

            } else if (salemanId != 0 && OverTime != null && LessTime != null && storeSortId == 0) {

                if (state == 5) {
                    jsonObject.put("provinceId", provinceId);
                    jsonObject.put("cityId", cityId);
                    jsonObject.put("areaId", areaId);
                } else {
                    jsonObject.put("agentRegionId", AgentId);
                }
                jsonObject.put("settledState", state);
                jsonObject.put("lat", locaLat);
                jsonObject.put("lng", locaLin);
                jsonObject.put("distanceSort", distanceSort);
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
                jsonObject.put("salemanId", salemanId);
                jsonObject.put("storeSort", 0);
                jsonObject.put("storeSortSmall",0);
                if (PageIndex != 0) {
                    jsonObject.put("pageIndex", PageIndex);
                    jsonObject.put("pageSize", PageSize);
                }


            } else if (Sortxiaoid != 0) {
                if (state == 5) {
                    jsonObject.put("provinceId", provinceId);
                    jsonObject.put("cityId", cityId);
                    jsonObject.put("areaId", areaId);
                } else {
                    jsonObject.put("agentRegionId", AgentId);
                }
                jsonObject.put("settledState", state);
                jsonObject.put("lat", locaLat);
                jsonObject.put("lng", locaLin);
                jsonObject.put("distanceSort", distanceSort);
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
                jsonObject.put("salemanId", salemanId);
                jsonObject.put("storeSort",storeSortId);
                jsonObject.put("storeSortSmall", Sortxiaoid);
                if (PageIndex != 0) {
                    jsonObject.put("pageIndex", PageIndex);
                    jsonObject.put("pageSize", PageSize);
                }
            } else {
                if (state == 5) {
                    jsonObject.put("provinceId", provinceId);
                    jsonObject.put("cityId", cityId);
                    jsonObject.put("areaId", areaId);
                } else {
                    jsonObject.put("agentRegionId", AgentId);
                }
                jsonObject.put("settledState",state);
                jsonObject.put("lat", locaLat);
                jsonObject.put("lng", locaLin);
                jsonObject.put("distanceSort", distanceSort);
                jsonObject.put("lessTime", LessTime);
                jsonObject.put("overTime", OverTime);
                jsonObject.put("salemanId", salemanId);
                jsonObject.put("storeSort", storeSortId);
                jsonObject.put("storeSortSmall", 0);
                if (PageIndex != 0) {
                    jsonObject.put("pageIndex", PageIndex);
                    jsonObject.put("pageSize", PageSize);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Handles the three screens this activity launches. Requests 1 (dates) and 2 (salesperson
     * list) reread the date range from the "time" file and reload the tab chosen by SettledState;
     * request 3 (search) resets the filters first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result code changes nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    SharedPreferences sharedPreferences2 = getSharedPreferences("time", Context.MODE_PRIVATE);
                    OverTime = sharedPreferences2.getString("start_date", null);
                    LessTime = sharedPreferences2.getString("end_date", null);
                    if (SettledState == 3) {
                        if (meetingfragment != null) {
                            meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.refreshPullRefreshAdapter();
                        }
                    }
                    break;
                // Nothing is read from the returned intent: the stored dates are reread, and the
                // tab given by SettledState, which was set before the launch, is refreshed.
                case 2:
                    sharedPreferences2 = super.getSharedPreferences("time", Context.MODE_PRIVATE);
                    OverTime = sharedPreferences2.getString("start_date", null);
                    LessTime = sharedPreferences2.getString("end_date", null);
                    if (SettledState == 3) {
                        if (meetingfragment != null) {
                            meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.refreshPullRefreshAdapter();
                        }
                    }
                    break;
                // After a search, distance sort, stored category, stored dates, SalamanId and the
                // OverTime and LessTime fields return to defaults.
                case 3:
                   distanceSort=0;
                    setDistanceSort(distanceSort);
                    sharedPreferences = getSharedPreferences("type", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("storeSort", 0);
                    editor.putInt("storeSortSmall", 0);
                    editor.commit();

                    SharedPreferences.Editor editor0 = getSharedPreferences("time", Context.MODE_PRIVATE).edit();
                    editor0.putString("start_date", null);
                    editor0.putString("end_date", null);
                    editor0.commit();
                    SalamanId=0;
                    OverTime = null;
                    LessTime = null;
                    if (SettledState == 3) {
                        if (meetingfragment != null) {
                            meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.refreshPullRefreshAdapter();
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.refreshPullRefreshAdapter();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }
    /**
     * 网络加载圈
     */
    private void setDialog() {
        // Creates and shows a new loading dialog and stores it in the dialog field, replacing any
        // earlier reference; the reply handlers dismiss the field's dialog.
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        // loading动画控件
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        // 设置loading动画的种类
        loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
        // 设置loading动画的颜色
        loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);

        // 将dialog的宽度设置为屏幕的宽度
        Display display = getWindowManager().getDefaultDisplay();        //获取屏幕分辨率
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width set to the display's pixel width so the dialog spans the screen.
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing would otherwise stay attached to the finished activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The filters StayinMgr reads outlive the screen, so they are cleared on leaving it too.
        getSharedPreferences("type", Context.MODE_PRIVATE).edit().putInt("storeSort", 0).putInt("storeSortSmall", 0).commit();
        getSharedPreferences("time", Context.MODE_PRIVATE).edit().putString("start_date", null).putString("end_date", null).commit();
        getSharedPreferences("stay", Context.MODE_PRIVATE).edit().putString("storeName", null).commit();
    }

    // 通过系统定位服务获取当前位置
    public Location baiduMap() {
        // Returns the position FbLocation reads through the system LocationManager. onCreate calls
        // this only after the fine-location check passes, and a null result leaves the coordinates
        // at 0.0.
        Location location;
        LocationManager loctionManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        FbLocation fb = new FbLocation(getApplicationContext(),
                loctionManager);
        location = fb.getLngAndLat(getApplicationContext());
        return location;
    }

    /**
     * 条件选择器初始化
     */
    private void initOptionPicker() {
        // Two-level category picker over first_names and second_names. A selection stores the ids
        // and reloads the current tab's list and count; cancel clears the category and refreshes.
        // SettledState must be set before the picker is shown, as the menu handler does.
        pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                //返回的分别是三个级别的选中位置
                if (option1 >= classifyList.size() || option2 >= classifyList.get(option1).size()) {
                    // Rejects positions outside classifyList. Before the category reply arrives
                    // classifyList is empty, so any option1 is ≥ its size of 0 and nothing
                    // happens.
                    return;
                }
                setDialog();
                // Example: classifyList [[{mainId 2, typeId 11}, {mainId 2, typeId 12}]] with
                // option1 0 and option2 1 gives TypesId 2 and SubTypeId 12. On tab 2 (SettledState
                // 4), resetfragment is cleared, getDaiHuifuData sends storeSort 2 and
                // storeSortSmall 12 with handler case 3, and the count request follows.
                TypesId = classifyList.get(option1).get(option2).getMainId();
                SubTypeId = classifyList.get(option1).get(option2).getTypeId();
                sharedPreferences = getSharedPreferences("type", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("storeSort", TypesId);
                editor.putInt("storeSortSmall",SubTypeId);
                editor.commit();

                if (SubTypeId > 0) {
                    if (SettledState == 3) {
                        if (meetingfragment != null) {
                            meetingfragment.listitems.clear();
                            // The list is emptied before the request because the handler cases
                            // append rows; setAdapter then rebinds the same adapter to the list
                            // view.
                            getStayinRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId, SubTypeId, SalamanId,OverTime, LessTime, null);
                            meetingfragment.lv.setAdapter(meetingfragment.adapter);
                            // Count for the same filters, with PageIndex 0 so no paging fields are
                            // sent.
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId,SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.listitems.clear();
                            getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,SubTypeId,SalamanId,OverTime, LessTime, null);
                            clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId,SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.listitems.clear();
                            getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,SubTypeId,SalamanId,OverTime, LessTime, null);
                            resetfragment.lv.setAdapter(resetfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.listitems.clear();
                            getAuditingData(AgentsId, SettledState, PageIndex, pagesize, TypesId,SubTypeId,SalamanId,OverTime, LessTime, null);
                            auditingFragment.lv.setAdapter(auditingFragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, SubTypeId,SalamanId,OverTime, LessTime);
                        }
                    }
                } else {
                    if (SettledState == 3) {
                        if (meetingfragment != null) {
                            meetingfragment.listitems.clear();
                            getStayinRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId, 0,SalamanId, OverTime, LessTime,null);
                            meetingfragment.lv.setAdapter(meetingfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId,0,SalamanId, OverTime, LessTime);
                        }
                    } else if (SettledState == 5) {
                        if (clinicalfragment != null) {
                            clinicalfragment.listitems.clear();
                            getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, TypesId, 0,SalamanId, OverTime, LessTime,null);
                            clinicalfragment.lv.setAdapter(clinicalfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, 0,SalamanId, OverTime, LessTime);
                        }
                    } else if (SettledState == 4) {
                        if (resetfragment != null) {
                            resetfragment.listitems.clear();
                            getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize, TypesId,0,SalamanId, OverTime, LessTime, null);
                            resetfragment.lv.setAdapter(resetfragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, 0,SalamanId, OverTime, LessTime);
                        }
                    } else if (SettledState == 2) {
                        if (auditingFragment != null) {
                            auditingFragment.listitems.clear();
                            getAuditingData(AgentsId, SettledState, PageIndex, pagesize, TypesId,0,SalamanId, OverTime, LessTime, null);
                            auditingFragment.lv.setAdapter(auditingFragment.adapter);
                            getYiRuZhuDataData(AgentsId, SettledState, 0, 10, TypesId, 0,SalamanId, OverTime, LessTime);
                        }
                    }
                }
            }
        }).setLayoutRes(R.layout.classify_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView tv_finish = (TextView) v.findViewById(R.id.tv_finish);
                TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                tv_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the current positions to onOptionsSelect above, and the
                        // picker is dismissed afterwards.
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });

                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel clears both ids in the "type" file through the sharedPreferences
                        // field and refreshes the fragment chosen by SettledState, so cancelling
                        // also drops a category chosen earlier.
                        pickerView.dismiss();
                        TypesId = 0;
                        SubTypeId = 0;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("storeSort", TypesId);
                        editor.putInt("storeSortSmall",SubTypeId);
                        editor.commit();
                        if (SettledState == 3) {
                            if (meetingfragment != null) {
                                meetingfragment.refreshPullRefreshAdapter();//重新刷新了一下
                            }
                        } else if (SettledState == 5) {
                            if (clinicalfragment != null) {
                                clinicalfragment.refreshPullRefreshAdapter();
                            }
                        } else if (SettledState == 4) {
                            if (resetfragment != null) {
                                resetfragment.refreshPullRefreshAdapter();
                            }
                        } else if (SettledState == 2) {
                            if (auditingFragment != null) {
                                auditingFragment.refreshPullRefreshAdapter();
                            }
                        }
                    }
                });
            }
        })
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0)
                .setBgColor(Color.WHITE)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setBackgroundId(0x00000000)
                .build();
        // second_names is indexed by first_names position, the same alignment onOptionsSelect
        // depends on when it indexes classifyList.
        pickerView.setPicker(first_names, second_names);
    }

}
