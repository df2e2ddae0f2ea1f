/*
 * Shows a paged grid of merchants to pick from, lets the user filter it by category and by
 * province, city and district, and returns the picked merchants to the calling screen. Merchant
 * pages come from FirstMerchantMgr, which shares this activity's listitems list, adapter and
 * loading dialog. Category data arrives through handler1 and region data through handler. Each
 * feeds parallel lists that the pickers and wheel popups read by index. The chosen region ids are
 * written to the "firstMerchant" preferences and read back on every reload and page load. On
 * commit, the checked rows are merged into comma-separated strings of ids, names, image URLs, PER,
 * addresses and distances, and these go back as the activity result.
 */
package com.example.salesman.redpackage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.beans.AreaBean;
import com.example.beans.CityBean;
import com.example.beans.ClassifyBean;
import com.example.beans.ProvinceBean;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for clicks, for wheel changes and for text changes. One onChanged
 * method serves both the category wheels and the region wheels, so it tells them apart by
 * comparing the wheel instance.
 */
public class FirsteMerchantActivity extends MyBaseActivity implements View.OnClickListener, OnWheelChangedListener, TextWatcher {
    private PullToRefreshGridView lv;
    private FirstMerchantAdapter adapter;
    private FirstMerchantMgr firstMerchantMgr;
    private TextView text1,text2;
    private Button btu_tijiao;//提交
    private Button btn_search, search_frist;
    /**
     * Passed unchanged as the first argument of every getFirstMerchantData request.
     */
    private int merchantId;//商户id
    /**
     * Upper limit used by onClick when the selection is committed; it is compared both to the
     * checked rows alone and to the union of checked rows and earlier picks.
     */
    private int number;//最多可选商户数
    /**
     * Comma-separated ids already picked, or "" when none; onCreate defaults it to "". addMercahnt
     * extends imagePath, name, PER, ADDRESS and distance in step with it, so position k in each
     * string belongs to the k-th id it appends.
     */
    private String FirstPutMerchantId;//已选择商户id
    private String imagePath;//商户图标
    private String img;
    private String name, ADDRESS, PER, distance;//商户名称
    private View v;
    private OptionsPickerView pickerView;
    private List<Map<String, Object>> listitems;//list数据
    /**
     * Reset to 1 whenever a filter changes, and incremented only by pull-to-refresh. The value 10
     * in pagesize matches the divisor used there to decide if more pages exist.
     */
    private int PageIndex = 1;//当前页码(默认值)
    private int pagesize = 10;//每页多少数据(默认值)
    private String[] datas;//二级分类数据
    private List<String> first_list;//一级分类数据
    protected Map<String, String[]> mDatasMap;//分类所有数据
    private Map<String, JSONArray> map;//分类所有数据
    /**
     * Sent as the category filters of each request; the filter-clearing actions set them to 0.
     */
    private int SubTypeId, TypesId;//分类id（0代表全部）
    private LinearLayout lin;
    /**
     * Current positions of the first and second category wheels; seconed_num decides in the
     * category popup's confirm handler whether the sub-type filter applies.
     */
    private int frist_num = 0, seconed_num = 0;
    /**
     * typeId, as text, of the category entry last selected on the wheels; the category popup's
     * confirm handler parses it into SubTypeId.
     */
    private String vules = null;
    private Button btn_confirm, btn_all;
    private CheckBox checkBox_all;
    /**
     * 所有的省(JSON格式)
     */
    private List<JSONObject> provinceList = new ArrayList<JSONObject>();
    /**
     * key - 省 value - 市s
     */
    private Map<String, JSONArray> citysList = new HashMap<String, JSONArray>();
    /**
     * key - 市 values - 区s
     */
    private Map<String, JSONArray> areasList = new HashMap<String, JSONArray>();
    /**
     * 当前省的名称,市的名称
     */
    protected String mCurrentProviceName, mCurrentCityName;
    /**
     * 当前区的名称,区的代号
     */
    private String mCurrentDistrictName, mCurrentZipCode;
    /**
     * Given to the adapter and used as the starting state of the select-all box, so the list
     * starts with nothing checked.
     */
    private Boolean flagBoolean = false;
    private int pro_num = 0, city_num = 0, area_num = 0;
    /**
     * 所有一级分类
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市s
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区s
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * 省滚轮
     */
    private WheelView mViewProvince;
    /**
     * 市滚轮
     */
    private WheelView mViewCity;
    /**
     * 区滚轮
     */
    private WheelView mViewDistrict;
    /**
     * 一级分类滚轮
     */
    private WheelView mViewFrist;
    /**
     * 二级分类滚轮
     */
    private WheelView mViewSecond;
    /**
     * Region ids of the current filter, as strings. The wheels and the region picker overwrite
     * them. Most reload paths read them back from the "firstMerchant" preferences first, so the
     * stored values are what requests use.
     */
    private String areaId, cityId, proId;
    /**
     * Loading dialog shown by setDialog2 and handed to FirstMerchantMgr. initProvinceDatas and
     * onDestroy dismiss it.
     */
    private Dialog dia;
    /**
     * Preferences named "firstMerchant" that hold the chosen filter region (proId, cityId, areaId,
     * address). These are kept apart from the "loginSaleman" preferences, which supply the
     * starting region.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Latest count carried by the FIRST_SHOP_NUM_ACTION broadcast.
     */
    private int selectNum;
    private TitlePopup titlePopup;
    private OptionsPickerView pvOptions;
    private TextView tv_commit, first_num;
    private int lenght;
    public String[] mDatas;
    /**
     * Action string handed to the adapter. The receiver below listens for it and refreshes the
     * selected-count label.
     */
    public static final String FIRST_SHOP_NUM_ACTION = "com.lgd.first_shop_num_action";
    /**
     * Static reference to the live instance. setDialog2 and the toasts use it, so onCreate assigns
     * it before setDialog2 runs. onDestroy clears it only when it still points to this instance,
     * so a newer instance keeps its reference.
     */
    public static FirsteMerchantActivity context;
    public Map<Integer, Boolean> mCBFlag = new HashMap<Integer, Boolean>();
    /**
     * Shows the broadcast count plus the number of ids picked earlier. Example: FirstPutMerchantId
     * "5,8" with a broadcast number of 3 gives a label of 5.
     */
    private BroadcastReceiver broadCastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (FirstPutMerchantId != null) {
                String arr[] = FirstPutMerchantId.split(",");

                if (intent.getAction().equals(FIRST_SHOP_NUM_ACTION)) {
                    selectNum = intent.getIntExtra("number", 0);

                    // The empty case needs its own branch because "".split(",") yields one empty
                    // element, which would add 1 to the count.
                    if (FirstPutMerchantId.equals("")) {
                        first_num.setText("已选数：" + selectNum);
                    } else {
                        first_num.setText("已选数：" + (selectNum + arr.length));
                    }
                }
            }

        }
    };
    /**
     * Parses the category response. Its data object maps each first-level name to an array of
     * {typeName, typeId, mainId}. For each name it appends, at the same index, to first_list,
     * first_names, classifyList and second_names, and it also fills map and mDatasMap. Picker
     * positions (o1, o2) therefore match classifyList.get(o1).get(o2).
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        //得到所有的大类
                        Iterator<String> keys = jsonObject2.keys();
                        //一级分类
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // The entry named "keys" is skipped, so it never becomes a category.
                            if (key.equals("keys")) {

                            } else {
                                first_list.add(key);
                                first_names.add(key);
                                JSONArray jsonArray = jsonObject2.getJSONArray(key);
                                map.put(key, jsonArray);
                                String strings[] = new String[jsonArray.length()];
                                ArrayList<ClassifyBean> secondList = new ArrayList<ClassifyBean>();
                                ArrayList<String> second_names1 = new ArrayList<String>();
                                //二级分类
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    strings[i] = jsonArray.getJSONObject(i).getString("typeName");//二级分类名称
                                    String typeName = jsonArray.getJSONObject(i).getString("typeName");
                                    int typeId = jsonArray.getJSONObject(i).getInt("typeId");//二级分类ID
                                    int mainId = jsonArray.getJSONObject(i).getInt("mainId");//一级分类ID
                                    ClassifyBean bean = new ClassifyBean();
                                    bean.setTypeName(typeName);
                                    bean.setMainId(mainId);
                                    bean.setTypeId(typeId);
                                    secondList.add(bean);
                                    second_names1.add(typeName);
                                }
                                classifyList.add(secondList);
                                second_names.add(second_names1);
                                mDatasMap.put(key, strings);//一级分类数据
                            }
                        }
                    } catch (JSONException e) {
                        // If parsing fails partway, the categories added before the failure stay
                        // in the lists.
                        e.printStackTrace();
                    }
                    break;
                // Error replies carry a message string in msg.obj, which is shown as a toast; the
                // lists are left as they are.
                case -1:
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), error);
                    break;
            }
        }
    };

    /**
     * Parses the region response: data.province is an array of {name, rid}, data.city maps each
     * province rid to its cities, and data.area maps each city rid to its districts. It fills the
     * JSON maps used by the wheel popup and the bean and name lists used by the region picker.
     * Every list is indexed by province position, then city position, then district position.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result2 = "";
                    try {
                        result2 = (String) msg.obj;
                        List<String> proList = new ArrayList<String>();
                        List<String> cityList = new ArrayList<String>();
                        JSONObject jsonObject = new JSONObject(result2);
                        JSONObject resultDate = jsonObject.getJSONObject("data");
                        JSONArray prov = resultDate.getJSONArray("province");
                        for (int i = 0; i < prov.length(); i++) {
                            JSONObject job = prov.getJSONObject(i);
                            provinceList.add(job);
                            proList.add(job.getString("rid"));
                            ProvinceBean nameProvince = new ProvinceBean();
                            nameProvince.setName(job.getString("name"));
                            nameProvince.setRid(job.getInt("rid"));
                            provinceItems.add(nameProvince);
                            options1Items.add(job.getString("name"));
                        }
                        JSONObject city = resultDate.getJSONObject("city");
                        for (int i = 0; i < proList.size(); i++) {
                            String string = proList.get(i);
                            // City arrays are looked up with the province rid as a string key, the
                            // same key under which citysList stores them.
                            JSONArray job2 = city.getJSONArray(string + "");
                            citysList.put(string, job2);
                            ArrayList<CityBean> city2ProItems = new ArrayList<>();//城市数据
                            ArrayList<String> CityName2 = new ArrayList<String>();//城市名字
                            for (int k = 0; k < job2.length(); k++) {
                                JSONObject job3 = job2.getJSONObject(k);
                                cityList.add(job3.getString("rid"));
                                CityBean nameCity = new CityBean();
                                nameCity.setName(job3.getString("name"));
                                nameCity.setRid(job3.getInt("rid"));

                                city2ProItems.add(nameCity);
                                CityName2.add(job3.getString("name"));
                            }
                            options2Items.add(CityName2);
                            city2Items.add(city2ProItems);
                        }
                        JSONObject area = resultDate.getJSONObject("area");
                        // A second pass over the provinces builds the district lists nested per
                        // province. options3Items.get(p).get(c) therefore lines up with
                        // options2Items.get(p).get(c).
                        for (int p = 0; p < prov.length(); p++) {
                            JSONObject job4 = prov.getJSONObject(p);
                            JSONArray citys = city.getJSONArray(job4.getString("rid"));
                            ArrayList<ArrayList<String>> area3ProItems = new ArrayList<>();
                            ArrayList<ArrayList<AreaBean>> ArrayListListBean = new ArrayList<>();
                            for (int i = 0; i < citys.length(); i++) {
                                ArrayList<String> areaName = new ArrayList<String>();
                                ArrayList<AreaBean> AreaList = new ArrayList<AreaBean>();
                                JSONObject job6 = citys.getJSONObject(i);
                                JSONArray areas = area.getJSONArray(job6.getString("rid"));
                                for (int areaI = 0; areaI < areas.length(); areaI++) {
                                    JSONObject obje = areas.getJSONObject(areaI);
                                    AreaBean bean = new AreaBean();
                                    String name = obje.getString("name");
                                    int rid = obje.getInt("rid");
                                    areaName.add(name);
                                    bean.setName(name);
                                    bean.setRid(rid);
                                    AreaList.add(bean);
                                }
                                area3ProItems.add(areaName);
                                ArrayListListBean.add(AreaList);
                            }
                            options3Items.add(area3ProItems);
                            area3Items.add(ArrayListListBean);
                        }
                        // cityList holds the rid of every city across all provinces, so areasList
                        // gets a district array for each city.
                        for (int j = 0; j < cityList.size(); j++) {
                            String string = cityList.get(j);
                            JSONArray jsonAreas = area.getJSONArray(string);//得到每个城市下的县区数据
                            areasList.put(string, jsonAreas);//把城市数据和县区数据对应上
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), error);
                    break;
            }
        }
    };

    /**
     * Order matters here. The receiver is registered first, the views are bound, context is set
     * before setDialog2 uses it, and the extras are read. The login region is copied into the
     * "firstMerchant" preferences before the first page is requested, and only then are the
     * category and region requests sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firste_merchant);
        // 注册广播接收事件
        IntentFilter rec_filter = new IntentFilter(FIRST_SHOP_NUM_ACTION);
        registerReceiver(broadCastReceive, rec_filter);

        InitView();
        titleView();
        context = this;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras() must return a Bundle here; missing int extras read as 0.
        merchantId = extras.getInt("merchantId");
        number = extras.getInt("num");
        lenght = extras.getInt("lenght");
        // Defaults to "" so the later equals and split calls have a string to work on when the
        // caller sends no selection.
        FirstPutMerchantId = extras.getString("FirstPutMerchantId", "");
        PER = extras.getString("PER");
        ADDRESS = extras.getString("ADDRESS");
        name = extras.getString("name");
        imagePath = extras.getString("imagePath");
        distance = extras.getString("distance");
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new FirstMerchantAdapter(listitems, flagBoolean, FirsteMerchantActivity.this, FIRST_SHOP_NUM_ACTION);

        // Two preference files are used: this.sharedPreferences ("firstMerchant") for the active
        // filter, and a local one ("loginSaleman") for the salesman's own region.
        this.sharedPreferences = getSharedPreferences("firstMerchant", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        areaId = sharedPreferences.getString("regionId", "");
        proId = sharedPreferences.getString("provinceId", "");
        cityId = sharedPreferences.getString("cityId", "");
        // Built as "province city district", separated by single spaces; the same format is stored
        // whenever a region is chosen.
        address = sharedPreferences.getString("province", "") + " " + sharedPreferences.getString("city", "") + " " + sharedPreferences.getString("area", "");
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString("proId", proId);
        editor.putString("cityId", cityId);
        editor.putString("areaId", areaId);
        editor.putString("address", address);
        editor.commit();
        setDialog2();
        // The manager gets the same adapter and listitems, so the rows it loads are the ones the
        // grid shows.
        firstMerchantMgr = new FirstMerchantMgr(FirsteMerchantActivity.this, adapter, listitems, dia);
        firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, null, proId, cityId, areaId, null);
        lv.setAdapter(adapter);

        // Sets every current row's entry in the adapter's selection map to the box state. With no
        // rows loaded, nothing changes.
        checkBox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < listitems.size(); i++) {
                    adapter.getIsSelected().put(i, isChecked);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        checkBox_all.setChecked(flagBoolean);

        // Re-reads the region from the preferences before asking for the next page with the
        // current category filters.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                proId = FirsteMerchantActivity.this.sharedPreferences.getString("proId", "");
                cityId = FirsteMerchantActivity.this.sharedPreferences.getString("cityId", "");
                areaId = FirsteMerchantActivity.this.sharedPreferences.getString("areaId", "");
                // Integer division: when sum is 9, 9/10 is 0 and only the "all loaded" toast
                // appears; when sum is 10 or more, the next page is requested.
                if (firstMerchantMgr.sum / 10 > 0) {
                    PageIndex++;
                    firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, null, proId, cityId, areaId, null);
                    // If the select-all box was checked, unchecking it makes its listener clear
                    // the selection of every current row.
                    checkBox_all.setChecked(false);
                } else {
                    Toast.makeText(FirsteMerchantActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                // Ends the pull indicator in both branches.
                lv.onRefreshComplete();
            }
        });

        // initData creates first_list, map and mDatasMap, which handler1 adds to; it runs before
        // setData sends the category request.
        initData();
        getAddress();
        setData();
        ininTitle();
    }

    private void InitView() {
        lv = (PullToRefreshGridView) findViewById(R.id.listView1);
        btu_tijiao = (Button) findViewById(R.id.tv_commit);
        btu_tijiao.setOnClickListener(this);
        btn_search = (Button) findViewById(R.id.search_btn_frist);
        search_frist = (Button) findViewById(R.id.search_frist);
        checkBox_all = (CheckBox) findViewById(R.id.checkBox_all);
        first_num = (TextView) findViewById(R.id.first_num);
    }

    /**
     * 自動隱藏鍵盤
     */
    private void hintKbTwo() {
        // Hides the soft keyboard only when an input method is active and a focused view with a
        // window token exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Counts the true entries in the adapter's mCBFlag for keys 0 up to its size minus 1, and
     * passes when that count is at most num. Example: with num 3, three checked rows pass and four
     * fail. Earlier picks are not counted here; method() covers those.
     */
    private Boolean isNum(int num) {
        int oks = 0;
        for (int i = 0; i < adapter.mCBFlag.size(); i++) {
            if (i < adapter.mCBFlag.size()) {
                if (adapter.mCBFlag.get(i)) {
                    oks++;
                }
            }

        }
        if (oks > num) {
            return false;
        }
        return true;
    }

    //已选数量加上选中的数量
    private void addMercahnt() {
        // Walks the checked rows. While FirstPutMerchantId is "", the first checked row replaces
        // all six strings. Every later checked row then takes the append branch, because the
        // string is no longer empty.
        int oks = 0;
        for (int i = 0; i < adapter.mCBFlag.size(); i++) {
            if (i < adapter.mCBFlag.size()) {
                if (adapter.mCBFlag.get(i)) {
                    oks++;
                    if (FirstPutMerchantId != null && FirstPutMerchantId.equals("")) {
                        FirstPutMerchantId = String.valueOf(listitems.get(i).get("MerchantId"));
                        imagePath = String.valueOf(listitems.get(i).get("ImgURL"));
                        name = String.valueOf(listitems.get(i).get("MerchantName"));
                        PER = String.valueOf(listitems.get(i).get("Per"));
                        ADDRESS = String.valueOf(listitems.get(i).get("Address"));
                        distance = String.valueOf(listitems.get(i).get("distance"));
                    } else {
                        // An empty image URL is swapped for a fixed string, so imagePath keeps one
                        // entry for each id appended.
                        if (i < listitems.size() && !String.valueOf(listitems.get(i).get("ImgURL")).equals("") && (String.valueOf(listitems.get(i).get("ImgURL")) != null)) {
                            img = String.valueOf(listitems.get(i).get("ImgURL"));
                        } else {
                            img = "11";
                        }
                        // The row's id is skipped when it equals any existing entry. Example: with
                        // "5,8", row id 8 leaves ids as "0" and nothing is appended, while row id
                        // 9 sets ids to "9" and the strings become "5,8,9".
                        String str[] = FirstPutMerchantId.split(",");
                        String ids = "0";
                        for (int j = 0; j < str.length; j++) {
                            if (String.valueOf(listitems.get(i).get("MerchantId")).equals(str[j])) {
                                ids = "0";
                                break;
                            } else {
                                ids = String.valueOf(listitems.get(i).get("MerchantId"));
                            }
                        }
                        if (!ids.equals("0")) {
                            FirstPutMerchantId += "," + listitems.get(i).get("MerchantId");
                            imagePath = imagePath + ("," + img);
                            name += "," + listitems.get(i).get("MerchantName");
                            PER += "," + listitems.get(i).get("Per");
                            ADDRESS += "," + listitems.get(i).get("Address");
                            distance += "," + listitems.get(i).get("distance");
                        }
                    }
                }
            }

        }
        // With nothing checked, a toast asks for at least one merchant and the activity stays
        // open.
        if (oks == 0) {
            CommonUtils.showToast(context, "最少选择一个商户");
        } else {
            // The result uses the same extra keys that onCreate reads, so the caller can pass them
            // back in to reopen with the same selection.
            Intent retrunIntent = new Intent();
            retrunIntent.putExtra("FirstPutMerchantId", FirstPutMerchantId);
            retrunIntent.putExtra("name", name);
            retrunIntent.putExtra("imagePath", imagePath);
            retrunIntent.putExtra("PER", PER);
            retrunIntent.putExtra("ADDRESS", ADDRESS);
            retrunIntent.putExtra("distance", distance);
            setResult(RESULT_OK, retrunIntent);
            finish();
        }
    }

    /**
     * Returns how many distinct ids there are across the checked rows and FirstPutMerchantId.
     * Example: checked ids 8 and 9 with existing "5,8" give the list [8, 9, 5, 8], and the HashSet
     * filter leaves 3.
     */
    private int method() {
        List<String> list = new ArrayList<String>();
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < adapter.mCBFlag.size(); i++) {
            if (i < adapter.mCBFlag.size()) {
                if (adapter.mCBFlag.get(i)) {
                    list.add(String.valueOf(listitems.get(i).get("MerchantId")));
                }
            }
        }
        // onClick calls this only when FirstPutMerchantId is non-empty. Otherwise "".split(",")
        // would add one empty entry to the count.
        String str[] = FirstPutMerchantId.split(",");
        for (int i = 0; i < str.length; i++) {
            list.add(str[i]);
        }
        List<String> newList = new ArrayList<String>();
        for (String str1 : list) {
            if (set.add(str1)) {
                newList.add(str1);
            }
        }
        return newList.size();
    }

    /**
     * image_back returns result code 1 and closes. title_name2 opens the filter menu below the
     * title. search_frist opens the search screen with the current selection. tv_commit checks the
     * limit before merging.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                setResult(1);
                finish();
                break;
            case R.id.title_name2:
                titlePopup.show(text2);
                break;
            // Request code 1 is the one onActivityResult handles. The search screen receives the
            // same selection strings, so it can extend them.
            case R.id.search_frist:
                Intent intent = new Intent(FirsteMerchantActivity.this, RedBagSearchActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("type", 3);
                intent.putExtra("merchantId", merchantId);
                intent.putExtra("num", number);
                intent.putExtra("FirstPutMerchantId", FirstPutMerchantId);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("name", name);
                intent.putExtra("PER", PER);
                intent.putExtra("ADDRESS", ADDRESS);
                intent.putExtra("distance", distance);
                startActivityForResult(intent, 1);
                break;
            // With no earlier picks, only the checked rows are compared with number. Otherwise the
            // distinct union must also fit. Example: number 5, three earlier ids and three new
            // checked ids gives method() 6, and the toast is shown.
            case R.id.tv_commit:
                if (FirstPutMerchantId == null || FirstPutMerchantId.equals("")) {
                    if (isNum(number)) {
                        addMercahnt();
                    } else {
                        CommonUtils.showToast(context, "最多只能添加" + number + "个商户");
                    }
                } else {
                    if (method() > number) {
                        CommonUtils.showToast(context, "最多只能添加" + number + "个商户");
                    } else {
                        if (isNum(number)) {
                            addMercahnt();
                        } else {
                            CommonUtils.showToast(context, "最多只能添加" + number + "个商户");
                        }
                    }

                }

                break;
        }
    }

    /**
     * Filled by the two handlers. Inner lists line up index by index with the outer ones, and the
     * pickers rely on this.
     */
    private List<String> first_names = new ArrayList<String>();
    private List<ArrayList<ClassifyBean>> classifyList = new ArrayList<ArrayList<ClassifyBean>>();
    private List<ArrayList<String>> second_names = new ArrayList<ArrayList<String>>();
    private ArrayList<ProvinceBean> provinceItems = new ArrayList<>();//省份数据
    private ArrayList<ArrayList<CityBean>> city2Items = new ArrayList<>();//城市数据
    private ArrayList<ArrayList<ArrayList<AreaBean>>> area3Items = new ArrayList<>();//区域数据
    private ArrayList<String> options1Items = new ArrayList<>();//省名数据
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();//城市名字数据
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();//区域名字数据

    /**
     * Resets the category containers; any categories already parsed into them are dropped.
     */
    private void initData() {

        first_list = new ArrayList<String>();
        mDatasMap = new HashMap<>();
        map = new HashMap<String, JSONArray>();
    }

    /**
     * Two-wheel category popup. The first wheel lists the first-level names from initDatas. The
     * second wheel is refilled by updateType whenever the first one moves. Confirm reloads the
     * first page with the chosen type, and the second button clears both type filters.
     */
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        v = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);
        lin = (LinearLayout) v.findViewById(R.id.lin);
        mViewFrist = (WheelView) v.findViewById(R.id.id_province);
        mViewSecond = (WheelView) v.findViewById(R.id.id_city);
        btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
        btn_all = (Button) v.findViewById(R.id.btn_all);
        mViewFrist.addChangingListener(this);
        mViewSecond.addChangingListener(this);
        // An alpha of 200 out of 255 leaves the popup background partly see-through.
        lin.getBackground().setAlpha(200);
        initDatas();
        mViewFrist.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        mViewFrist.setVisibleItems(7);
        mViewSecond.setVisibleItems(7);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        // The back key dismisses the popup. Returning false lets the event continue to other
        // handlers.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();// 按返回键关闭弹窗
                    }
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { //当点击menu以外部分
                return false;
            }
        });
        popupWindow.showAsDropDown(v);
        // Applies the wheel choice. Filters are reset to page 1, the region comes from the stored
        // preferences, and the list is cleared before the new request. The label is then set to
        // the count of earlier picks only.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_all.setChecked(false);
                popupWindow.dismiss();
                PageIndex = 1;
                // vules holds the typeId of the chosen entry; onChanged and initDatas set it.
                SubTypeId = Integer.parseInt(vules);
                proId = sharedPreferences.getString("proId", "");
                cityId = sharedPreferences.getString("cityId", "");
                areaId = sharedPreferences.getString("areaId", "");
                // When the second wheel is at position 0, the request sends 0 as the sub-type, so
                // only the main type filters. SubTypeId itself still keeps the parsed value for
                // later paging.
                if (seconed_num != 0) {
                    listitems.clear();
                    firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, null, proId, cityId, areaId, null);
                    lv.setAdapter(adapter);
                } else {
                    listitems.clear();
                    firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, 0, null, proId, cityId, areaId, null);
                    lv.setAdapter(adapter);
                }
                // "".split(",") yields one element, hence the separate empty branch.
                String str[] = FirstPutMerchantId.split(",");

                if (FirstPutMerchantId.equals("")) {
                    first_num.setText("已选数：0");
                } else {
                    first_num.setText("已选数：" + str.length);
                }

            }
        });
        // Shows every category in the current region by sending 0 for both type filters.
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageIndex = 1;
                checkBox_all.setChecked(false);
                listitems.clear();
                popupWindow.dismiss();
                proId = sharedPreferences.getString("proId", "");
                cityId = sharedPreferences.getString("cityId", "");
                areaId = sharedPreferences.getString("areaId", "");
                firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, 0, 0, null, proId, cityId, areaId, null);
                lv.setAdapter(adapter);
            }
        });
    }

    /**
     * Builds name tables from the region JSON: mDatas holds province names, mCitisDatasMap maps a
     * province name to its city names, and mDistrictDatasMap maps a city name to its district
     * names. It also sets the current names and areaId from the first province, city and district.
     * Finally it dismisses the loading dialog.
     */
    protected void initProvinceDatas() {
        // Any Throwable, including a missing map entry, is caught and printed; the tables may then
        // be only partly built.
        try {
            //省名
            if (provinceList != null && !provinceList.isEmpty()) {

                mCurrentProviceName = provinceList.get(0).getString("name");
                JSONArray jsonCitys = citysList.get(provinceList.get(0).getString("rid"));
                JSONObject JSONCITYS = jsonCitys.getJSONObject(0);
                mCurrentCityName = JSONCITYS.getString("name");
                String string = JSONCITYS.getString("rid");
                JSONArray JSonAREAS = areasList.get(string);
                JSONObject jsonObject = JSonAREAS.getJSONObject(0);
                String rid = jsonObject.getString("name");
                mCurrentDistrictName = rid;
                areaId = jsonObject.getString("rid");
            }
            // Runs even when provinceList is empty, leaving mDatas as an empty array.
            mDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                mDatas[i] = provinceList.get(i).getString("name");
                String string = provinceList.get(i).getString("rid");
                //市名
                JSONArray jsonArray1 = citysList.get(string);
                String jsonCityString[] = new String[jsonArray1.length()];
                for (int j = 0; j < jsonArray1.length(); j++) {
                    JSONObject cityObject = jsonArray1.getJSONObject(j);
                    String cityObjectString = cityObject.getString("rid");
                    jsonCityString[j] = cityObject.getString("name");
                    //区县
                    JSONArray areaName = areasList.get(cityObjectString);
                    String strings[] = new String[areaName.length()];
                    for (int k = 0; k < areaName.length(); k++) {
                        JSONObject areaObject = areaName.getJSONObject(k);
                        String areaNameString = areaObject.getString("name");
                        strings[k] = areaNameString;
                    }
                    mDistrictDatasMap.put(jsonCityString[j], strings);
                }
                mCitisDatasMap.put(provinceList.get(i).getString("name"), jsonCityString);
            }
            if (dia != null) {
                dia.dismiss();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles all five wheels. The category wheels update vules and TypesId from the selected JSON
     * entry. The region wheels cascade: a province change refreshes cities and districts, and a
     * city change refreshes districts.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Moving the first wheel resets the second wheel to position 0 through updateType, so
        // vules and TypesId come from item 0 of the new category.
        if (wheel == mViewFrist) {
            frist_num = newValue;
            updateType();
            JSONArray array = map.get(mProvinceDatas[frist_num]);
            try {
                JSONObject jsonObject = array.getJSONObject(0);
                vules = jsonObject.getString("typeId");
                TypesId = jsonObject.getInt("mainId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Takes the entry at the second wheel's position in the current category's array.
        if (wheel == mViewSecond) {
            seconed_num = newValue;
            JSONArray array = map.get(mProvinceDatas[frist_num]);
            try {
                JSONObject jsonObject = array.getJSONObject(seconed_num);
                vules = jsonObject.getString("typeId");
                TypesId = jsonObject.getInt("mainId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (wheel == mViewProvince) {
            pro_num = newValue;
            updateCities(pro_num);
        } else if (wheel == mViewCity) {
            city_num = newValue;
            updateAreas(city_num);
        } else if (wheel == mViewDistrict) {
            area_num = newValue;
            // The district name is looked up by the current city name. areaId comes from the same
            // position in areasList, keyed by cityId.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
            try {
                JSONArray cityOBJECT = areasList.get(cityId);
                JSONObject object = cityOBJECT.getJSONObject(area_num);
                String string = object.getString("rid");
                areaId = string;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initializes wheel datas
     */
    private void initDatas() {
        // Defaults the current names to the first category and its first sub-category. It then
        // builds mProvinceDatas in first_list order, which is the order the first wheel shows.
        if (first_list.size() != 0) {
            mCurrentProviceName = first_list.get(0).toString();
            datas = mDatasMap.get(mCurrentProviceName);
            if (datas != null) {
                mCurrentCityName = datas[0];
            }
        }
        mProvinceDatas = new String[first_list.size()];

        // The adapter set on the second wheel in each pass is overwritten by the next pass;
        // updateType replaces it once map is non-empty.
        for (int i = 0; i < first_list.size(); i++) {
            mProvinceDatas[i] = first_list.get(i).toString();
            datas = mDatasMap.get(first_list.get(i).toString());
            String[] all_datas = new String[datas.length];
            for (int l = 0; l < all_datas.length; l++) {
                all_datas[l] = datas[l];
            }
            mViewSecond.setViewAdapter(new ArrayWheelAdapter<String>(this, all_datas));
        }
        // Preselects the first sub-category of the first category, so confirm has a vules value
        // even if no wheel is moved.
        if (map.size() != 0) {
            JSONArray array = map.get(mProvinceDatas[0]);
            try {
                JSONObject jsonObject = array.getJSONObject(0);
                vules = jsonObject.getString("typeId");
                TypesId = jsonObject.getInt("mainId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateType();
        }
    }

    /**
     * Fills the second wheel with the sub-categories of the first wheel's current item and moves
     * it back to 0. When no entry exists, a single empty item keeps the wheel non-empty.
     */
    private void updateType() {
        int pCurrent = mViewFrist.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewSecond.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewSecond.setCurrentItem(0);
    }

    /**
     * Sends a JSON body with state 0 to the category endpoint. handler1 handles what 1 as the
     * reply text and -1 as an error message.
     */
    private void setData() {
        JSONObject object = new JSONObject();
        try {
            object.put("state", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SX, object, handler1, 1);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Sets the search button text from the length of search_frist's text: "confirm" when it is
     * non-empty and "cancel" when it is empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 更新提示消息
        if (search_frist.getText().length() > 0) {
            btn_search.setText("确定");
        } else {
            btn_search.setText("取消");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Three-wheel region popup. It depends on mDatas and the name maps that initProvinceDatas
     * builds. The second button is relabelled as cancel and only closes the popup.
     */
    private void showPopupWindowcity() {
        // 一个自定义的布局，作为显示的内容
        v = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);
        lin = (LinearLayout) v.findViewById(R.id.lin);
        mViewProvince = (WheelView) v.findViewById(R.id.id_province);
        mViewCity = (WheelView) v.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
        btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
        Button btn_cancel = (Button) v.findViewById(R.id.btn_all);
        btn_cancel.setText("取消");
        mViewDistrict.setVisibility(View.VISIBLE);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        lin.getBackground().setAlpha(200);
        // The province wheel shows mDatas. Calling updateCities(0) fills the city and district
        // wheels and sets proId, cityId and areaId for the first entries.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities(0);
        updateAreas(0);
        final PopupWindow popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();// 按返回键关闭弹窗
                    }
                }
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { //当点击menu以外部分
                return false;
            }
        });
        popupWindow.showAsDropDown(v);
        // Stores the wheel's ids and address in the "firstMerchant" preferences, so later page
        // loads and filters use this region. It then reloads page 1 with 0 for both type
        // arguments.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address uses the same "province city district" format as onCreate.
                address = mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentDistrictName;
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("proId", proId);
                edit.putString("cityId", cityId);
                edit.putString("areaId", areaId);
                edit.putString("address", address);
                edit.commit();
                checkBox_all.setChecked(false);
                popupWindow.dismiss();
                listitems.clear();
                PageIndex = 1;
                firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, 0, 0, null, proId, cityId, areaId, null);
                lv.setAdapter(adapter);
                String str[] = FirstPutMerchantId.split(",");

                if (FirstPutMerchantId.equals("")) {
                    first_num.setText("已选数：0");
                } else {
                    first_num.setText("已选数：" + str.length);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox_all.setChecked(false);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Updates the city wheel
     */
    private void updateCities(int position) {
        // The wheel's current item picks the province name, and position picks the proId from
        // provinceList. onChanged passes the same value for both.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mDatas[pCurrent];
        try {
            JSONObject object = provinceList.get(position);
            String string = object.getString("rid");
            proId = string;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Provinces with no city entry get a single empty item, so the city wheel still has
        // something to show.
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
        updateAreas(0);
    }

    /**
     * Updates the area wheel
     */
    private void updateAreas(int position) {
        // cityId is taken from citysList under proId at position, so updateCities must set proId
        // first.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        try {
            JSONArray cityOBJECT = citysList.get(proId);
            JSONObject object = cityOBJECT.getJSONObject(position);
            String string = object.getString("rid");
            cityId = string;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // areaId defaults to the first district of the new city, which matches the district wheel
        // being reset to 0.
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        if (areas == null) {
            areas = new String[]{""};
        }
        if (areas.length > 0) {
            mCurrentDistrictName = areas[0];
            try {
                JSONArray cityOBJECT = areasList.get(cityId);
                JSONObject object = cityOBJECT.getJSONObject(0);
                String string = object.getString("rid");
                areaId = string;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (areas.length == 0) {
            // An empty district list sets areaId to "0" and clears the district name.
            mCurrentDistrictName = "";
            areaId = "0";
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * Builds the filter menu opened from the title. Position 0 opens the category picker, 1 opens
     * the region picker, and 2 clears all filters.
     */
    private void ininTitle() {

        //实例化标题弹窗
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //给标题栏弹窗添加子类
        titlePopup.addAction(new ActionItem(FirsteMerchantActivity.this, "分类"));
        titlePopup.addAction(new ActionItem(FirsteMerchantActivity.this, "区域"));
        titlePopup.addAction(new ActionItem(FirsteMerchantActivity.this, "全部"));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position) {
                    case 0:
                        initOptionPicker();
                        pickerView.show();
                        break;
                    case 1:
                        showPickerView();
                        break;
                    case 2:
                        PageIndex = 1;
                        checkBox_all.setChecked(false);
                        listitems.clear();
                        // Restores the login region and clears both category filters. The region
                        // is also stored in the firstMerchant preferences, which later paging
                        // reads.
                        SharedPreferences sharedPreferences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                        areaId = sharedPreferences.getString("regionId", "");
                        proId = sharedPreferences.getString("provinceId", "");
                        cityId = sharedPreferences.getString("cityId", "");
                        TypesId = 0;
                        SubTypeId = 0;
                        FirsteMerchantActivity.this.sharedPreferences.edit().putString("proId", proId).putString("cityId", cityId).putString("areaId", areaId).putString("address", sharedPreferences.getString("province", "") + " " + sharedPreferences.getString("city", "") + " " + sharedPreferences.getString("area", "")).commit();
                        firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, 0, 0, null, proId, cityId, areaId, null);
                        lv.setAdapter(adapter);
                        // Shows only the earlier picks. The empty case maps to 0 because
                        // "".split(",") has one element.
                        first_num.setText("已选数：" + (FirstPutMerchantId.equals("") ? 0 : FirstPutMerchantId.split(",").length));
                        break;
                }
            }
        });
    }

    /**
     * Text form of the chosen region, stored in the preferences with the ids.
     */
    String address;

    /**
     * Requests the region data; handler receives it as what 1, or as -1 with an error message.
     */
    private void getAddress() {
        netutils.getInstance().getFromServer(HttpUrlConstant.AREAADRESS, null, handler, 1);
    }

    /**
     * Builds and shows the centered loading dialog at full screen width. It uses the static
     * context, so it must run after onCreate assigns it.
     */
    private void setDialog2() {
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(context, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialogView.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        avi.setIndicator(indicator);
        int color = Color.parseColor("#eb5e5e");
        avi.setIndicatorColor(color);
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(dialogView);
        Display display = context.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参值
        p.width = display.getWidth(); // 宽度设置为屏幕宽度
        dia.getWindow().setAttributes(p); // 设置生效
        dia.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Dismissing the dialog before the window goes away avoids a leaked-window error. The receiver
     * registered in onCreate is unregistered here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dia != null) {
            dia.dismiss();
        }
        unregisterReceiver(broadCastReceive);
        if (context == this) {
            context = null;
        }
    }

    private void titleView() {
        View t_v = findViewById(R.id.title_layout);
        text1 = (TextView) t_v.findViewById(R.id.title_name);
        text2 = (TextView) t_v.findViewById(R.id.title_name2);

        text1.setText("指定优先投放商户");
        text2.setText("筛选");
    }

    /**
     * Only request code 1, from the search screen, is handled. On RESULT_OK, its six selection
     * strings are passed on unchanged as this screen's result and the screen closes, so the search
     * screen's selection replaces this one. Any other result leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String OnFirstPutMerchantId = null;
                    String  onimagePath = null;
                    String onname = null;
                    String onPER = null;
                    String onADDRESS = null;
                    String ondistance = null;
                    Intent retrunInte = new Intent();
                    OnFirstPutMerchantId = data.getStringExtra("FirstPutMerchantId");
                    onimagePath = data.getStringExtra("imagePath");
                    onname = data.getStringExtra("name");
                    onPER = data.getStringExtra("PER");
                    onADDRESS = data.getStringExtra("ADDRESS");
                    ondistance = data.getStringExtra("distance");

                    retrunInte.putExtra("FirstPutMerchantId", OnFirstPutMerchantId);
                    retrunInte.putExtra("name", onname);
                    retrunInte.putExtra("imagePath", onimagePath);
                    retrunInte.putExtra("PER", onPER);
                    retrunInte.putExtra("ADDRESS", onADDRESS);
                    retrunInte.putExtra("distance", ondistance);
                    setResult(RESULT_OK, retrunInte);
                    finish();
                }
                break;
        }
    }

    /**
     * 初始化PopPicker
     */
    private void initOptionPicker() {//条件选择器初始化
        // Two-level category picker built from first_names and second_names. A choice maps to
        // classifyList at the same indexes. The guard returns without reloading when those lists
        // have no such entry, for example before the category reply arrives or after it fails.
        pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                pickerView.dismiss();
                //返回的分别是三个级别的选中位置
                if (options1 >= classifyList.size() || options2 >= classifyList.get(options1).size()) {
                    return;
                }
                // Both filter ids come from the bean, so the main type always matches the sub-type
                // chosen.
                TypesId = classifyList.get(options1).get(options2).getMainId();
                SubTypeId = classifyList.get(options1).get(options2).getTypeId();
                PageIndex = 1;
                proId = sharedPreferences.getString("proId", "");
                cityId = sharedPreferences.getString("cityId", "");
                areaId = sharedPreferences.getString("areaId", "");
                if (SubTypeId != 0) {
                    listitems.clear();
                    firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, null, proId, cityId, areaId, null);
                    lv.setAdapter(adapter);
                } else {
                    listitems.clear();
                    firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, 0, null, proId, cityId, areaId, null);
                    lv.setAdapter(adapter);
                }
                String str[] = FirstPutMerchantId.split(",");

                if (FirstPutMerchantId.equals("")) {
                    first_num.setText("已选数：0");
                } else {
                    first_num.setText("已选数：" + str.length);
                }
            }
        })
                .setLayoutRes(R.layout.classify_layout, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // Custom layout buttons. Finish hands the current positions to the select
                        // listener above. Cancel clears both type filters and reloads page 1 in
                        // the stored region.
                        final TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                        TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);

                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.returnData();
                                pickerView.dismiss();
                            }
                        });
                        tv_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                                PageIndex = 1;
                                TypesId = 0;
                                SubTypeId = 0;
                                checkBox_all.setChecked(false);
                                listitems.clear();
                                proId = sharedPreferences.getString("proId", "");
                                cityId = sharedPreferences.getString("cityId", "");
                                areaId = sharedPreferences.getString("areaId", "");
                                firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, 0, 0, null, proId, cityId, areaId, null);
                                lv.setAdapter(adapter);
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
                .setBackgroundId(0x00)
                .build();
        // second_names must hold one inner list per entry of first_names; handler1 appends to both
        // together.
        pickerView.setPicker(first_names, second_names);//二级选择器
    }

    /**
     * 弹出地址Picker
     */
    private void showPickerView() {// 弹出选择器
        // Three-level region picker. Its name lists line up with provinceItems, city2Items and
        // area3Items, so the selected positions give both the address text and the rid values.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                pvOptions.dismiss();
                // Returns without reloading if the region reply has not filled the lists.
                if (options1Items.isEmpty()) {
                    return;
                }
                address = options1Items.get(options1) +
                        " " + options2Items.get(options1).get(option2)
                        + " " + options3Items.get(options1).get(option2).get(options3);
                // Each rid is an int and is turned into a string by concatenating it with "".
                proId = provinceItems.get(options1).getRid() + "";
                cityId = city2Items.get(options1).get(option2).getRid() + "";
                areaId = area3Items.get(options1).get(option2).get(options3).getRid() + "";
                // Storing the ids makes later paging and the category filters reuse this region.
                // Choosing a region also clears both type filters.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("proId", proId);
                edit.putString("cityId", cityId);
                edit.putString("areaId", areaId);
                edit.putString("address", address);
                edit.commit();
                checkBox_all.setChecked(false);
                listitems.clear();
                PageIndex = 1;
                TypesId = 0;
                SubTypeId = 0;
                firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, 0, 0, null, proId, cityId, areaId, null);
                lv.setAdapter(adapter);
                String str[] = FirstPutMerchantId.split(",");

                if (FirstPutMerchantId.equals("")) {
                    first_num.setText("已选数：0");
                } else {
                    first_num.setText("已选数：" + str.length);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }
}
