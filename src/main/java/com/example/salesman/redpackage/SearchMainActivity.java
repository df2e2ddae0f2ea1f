/*
 * Shows a paged grid of merchants loaded through SearchMerchantMgr. The user ticks merchants, and
 * the ticked ones go back to the caller as comma-joined strings in the activity result. Launch
 * extras supply the search filter and the merchants already added, and saved preferences supply
 * the starting province, city and area ids. A server reply handled by handler fills the region
 * lists. The options picker uses those lists to change proId, cityId and areaId and reload page
 * one. Broadcasts on FIRST_SHOP_NUM_ACTION carry a tick count for the "已选数" label, and onClick
 * checks the limit in number before addMercahnt builds the result.
 */
package com.example.salesman.redpackage;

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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.beans.AreaBean;
import com.example.beans.CityBean;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWheelChangedListener so the three wheels built in showPopupWindowcity report their
 * changes to onChanged.
 */
public class SearchMainActivity extends MyBaseActivity implements OnWheelChangedListener {

    /**
     * Action string for the tick-count broadcast. The same constant is registered in onCreate and
     * handed to FirstMerchantAdapter, so both must keep using it.
     */
    public static final String FIRST_SHOP_NUM_ACTION = "com.lgd.search_shop_num_action";

    /**
     * Page sent to SearchMerchantMgr. Pull-to-refresh increments it and showPickerView resets it
     * to 1 for a new region, while the wheel popup's confirm reuses its current value.
     */
    private int PageIndex = 1;// 当前页
    private int pagesize = 10;// 每页显示几条
    /**
     * Initial state for both the select-all box and the adapter. It stays false in the code shown.
     */
    private Boolean flagBoolean = false;// cb是否选中

    /**
     * Loading dialog created in setDialog2, dismissed when the region reply has been parsed and
     * again in onDestroy.
     */
    private Dialog dia;
    private TextView search_area;
    private Button search_btn;
    private PullToRefreshGridView search_list;
    private CheckBox search_check;
    private Button btn_commit;
    private TextView first_num;
    private ImageView image_back;

    private int TypesId; // 选择的大类，默认为全部
    private int SubTypeId; // 选择的小类，默认全部
    private String MerchantPYName; // 搜索的商户拼音,""表示全部
    private String cityId; // 所选城市id
    private String areaId;
    private String address;
    private int merchantId; // 品牌id
    private FirstMerchantAdapter adapter;
    /**
     * Rows of the grid. The same list object is handed to the adapter and to SearchMerchantMgr,
     * and row i lines up with adapter.mCBFlag entry i.
     */
    private List<Map<String, Object>> listitems;
    private SearchMerchantMgr firstMerchantMgr;

    // 添加商户返回，给下个页面补充
    private String FirstPutMerchantId = ""; // 已经添加的商户
    /**
     * Maximum number of merchants allowed in total, read from the "num" extra (0 when absent).
     */
    private int number; // 可以添加多少商户
    /**
     * imagePath, name, PER, ADDRESS and distance are comma-joined lists kept in step with
     * FirstPutMerchantId: the nth entry of each belongs to the nth id.
     */
    private String imagePath; // 添加的商户图片地址
    private String name; // 添加的商户名字
    private String PER;//商户人均
    private String ADDRESS;
    private String distance;
    /**
     * Latest tick count carried by a FIRST_SHOP_NUM_ACTION broadcast.
     */
    private int selectNum;
    /**
     * Region ids sent with every merchant request. proId, cityId and areaId start from the
     * "firstMerchant" preferences and are replaced by either region picker.
     */
    private String proId;
    private TextView text1;
    private TextView text2;
    private OptionsPickerView pvOptions;

    private SharedPreferences sharedPreferences; //记住选中的结果


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);

        // The receiver is registered before any view is found, and onDestroy unregisters it, so
        // these two calls must stay paired.
        IntentFilter myfilter = new IntentFilter(FIRST_SHOP_NUM_ACTION);
        registerReceiver(broadCastReceive, myfilter);

        // Order matters: initView finds the views, and initData builds listitems, the adapter and
        // firstMerchantMgr. Only after that can setData send the first request and setListener
        // attach listeners that use them.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void setListener() {
        search_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Sets every row currently in listitems to the box's new state. Rows loaded by a
                // later page are not covered by this loop.
                for (int i = 0; i < listitems.size(); i++) {
                    adapter.getIsSelected().put(i, arg1);
                    adapter.notifyDataSetChanged();

                }
            }
        });
        // Applies the initial state. With flagBoolean false on an unchecked box nothing changes,
        // so the listener above does not fire.
        search_check.setChecked(flagBoolean);

        // 下拉加载数据
        search_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {

                // Integer division: a sum of 10 or more gives at least 1 and loads the next page,
                // while 0 to 9 shows the all-loaded toast. Example: sum 25 gives 2, so PageIndex
                // goes from 1 to 2.
                if ((firstMerchantMgr.sum / 10) > 0) {
                    PageIndex++;
                    firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId,
                            MerchantPYName, proId, cityId, areaId, null);
                } else {
                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }

                // Ends the refresh spinner right after the request is sent, whether or not data
                // has arrived yet.
                search_list.onRefreshComplete();

            }
        });
    }

    /**
     * Sends the first merchant request with the launch filter and saved region ids, attaches the
     * adapter, shows the loading dialog and starts the region request.
     */
    private void setData() {
        // 初始化网络请求，请求首个商户列表
        firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, MerchantPYName,
                proId, cityId, areaId, null);

        search_list.setAdapter(adapter);
        // setDialog2 runs only here, so the dia handed to SearchMerchantMgr in initData was still
        // null.
        setDialog2();
        getAddress();

        // address is the preference value, so it is the empty default when nothing was saved.
        search_area.setText("所选区域为：" + address);

    }

    private void initData() {
        // Region ids saved under "firstMerchant", each defaulting to an empty string.
        sharedPreferences = getSharedPreferences("firstMerchant", MODE_PRIVATE);
        proId = sharedPreferences.getString("proId", "");
        cityId = sharedPreferences.getString("cityId", "");
        areaId = sharedPreferences.getString("areaId", "");
        address = sharedPreferences.getString("address", "");


        // getExtras is used directly, so the activity must be started with extras. getInt gives 0
        // for a missing key, and the two-argument getString gives "" when FirstPutMerchantId is
        // missing or null, so that field is never null after this.
        Bundle bundle = getIntent().getExtras();
        merchantId = bundle.getInt("merchantId");
        number = bundle.getInt("num");
        MerchantPYName = bundle.getString("MerchantPYName");
        FirstPutMerchantId = bundle.getString("FirstPutMerchantId", "");
        PER = bundle.getString("PER");
        ADDRESS = bundle.getString("ADDRESS");
        name = bundle.getString("name");
        imagePath = bundle.getString("imagePath");
        distance = bundle.getString("distance");
        listitems = new ArrayList<>();
        adapter = new FirstMerchantAdapter(listitems, flagBoolean, this, FIRST_SHOP_NUM_ACTION);

        // 请求数据
        firstMerchantMgr = new SearchMerchantMgr(this, adapter, listitems, dia);

    }

    private void initView() {
        search_area = (TextView) findViewById(R.id.search_area);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_list = (PullToRefreshGridView) findViewById(R.id.search_list);
        search_check = (CheckBox) findViewById(R.id.checkBox_all);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        first_num = (TextView) findViewById(R.id.first_num);

    }

    /**
     * 判断选中商家 是否大于 可添加商家
     *
     * @return 小于true 大于false
     */
    private Boolean isNum(final int num) {
        // 选中数量
        int sum = 0;
        // Counts the true entries in adapter.mCBFlag and returns true when the count does not
        // exceed num. Example: num 3 with 3 ticked gives true, and with 4 ticked gives false.
        // Merchants already in FirstPutMerchantId are not counted here.
        for (int i = 0; i < adapter.mCBFlag.size(); i++) {
            if (i < adapter.mCBFlag.size()) {
                if (adapter.mCBFlag.get(i)) {

                    sum++;
                }

            }
        }

        if (sum > num) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 添加商户
     */
    private void addMercahnt() {
        // Walks the tick flags in order, and each ticked index i reads row i of listitems, so
        // mCBFlag must not be longer than listitems. nums counts every ticked row, including rows
        // skipped as duplicates.
        int nums = 0;
        for (int i = 0; i < adapter.mCBFlag.size(); i++) {

            if (adapter.mCBFlag.get(i)) {
                nums++;
                // With no merchants yet, the first ticked row replaces all six strings instead of
                // appending, so the lists start without a leading comma. Later ticked rows take
                // the else branch. Example: an empty start with ids 5 and 8 ticked gives "5", then
                // "5,8".
                if ((FirstPutMerchantId != null) && FirstPutMerchantId.equals("")) {

                    FirstPutMerchantId = String.valueOf(listitems.get(i).get("MerchantId"));
                    imagePath = String.valueOf(listitems.get(i).get("ImgURL"));
                    name = String.valueOf(listitems.get(i).get("MerchantName"));
                    PER = String.valueOf(listitems.get(i).get("Per"));
                    ADDRESS = String.valueOf(listitems.get(i).get("Address"));
                    distance = String.valueOf(listitems.get(i).get("distance"));
                } else {
                    String img;

                    // A row without an image URL gets the placeholder "11", so imagePath keeps one
                    // entry per id.
                    if (i < listitems.size() && !String.valueOf(listitems.get(i).get("ImgURL")).equals("")
                            && String.valueOf(listitems.get(i).get("ImgURL")) != null) {
                        img = String.valueOf(listitems.get(i).get("ImgURL"));

                    } else {
                        img = "11";
                    }

                    // Duplicate check: str_id ends as "0" if the row's id equals any existing id,
                    // otherwise it ends as the row's id. Example: with existing "5,9", row id 8
                    // gives "8" and is appended, while row id 9 breaks with "0" and is skipped.
                    String[] strs = FirstPutMerchantId.split(",");
                    String str_id = "0";
                    for (int j = 0; j < strs.length; j++) {
                        if (String.valueOf(listitems.get(i).get("MerchantId")).equals(strs[j])) {
                            str_id = "0";
                            break;
                        } else {
                            str_id = String.valueOf(listitems.get(i).get("MerchantId"));
                        }
                    }

                    // Appends to all six strings together so their nth entries stay aligned.
                    if (!str_id.equals("0")) {
                        FirstPutMerchantId = FirstPutMerchantId + "," + listitems.get(i).get("MerchantId");
                        imagePath = imagePath + "," + img;
                        name = name + "," + listitems.get(i).get("MerchantName");
                        PER = PER + "," + listitems.get(i).get("Per");
                        ADDRESS = ADDRESS + "," + listitems.get(i).get("Address");
                        distance = distance + "," + listitems.get(i).get("distance");

                    }
                }
            }

        }

        // nums is 0 only when nothing was ticked. Otherwise the six strings go back to the caller
        // with RESULT_OK.
        if (nums == 0) {
            CommonUtils.showToast(getApplicationContext(), "最少选择一个商户");
        } else {
            Intent intent = new Intent();
            intent.putExtra("FirstPutMerchantId", FirstPutMerchantId);
            intent.putExtra("name", name);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("PER", PER);
            intent.putExtra("ADDRESS", ADDRESS);
            intent.putExtra("distance", distance);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /**
     * 计算总共添加几个商户
     *
     * @return 总数量
     */
    private int method() {
        // Returns how many distinct ids there would be after adding: the ticked row ids plus the
        // ids already in FirstPutMerchantId. Example: ticked 5 and 8 with existing "5,9" gives the
        // list 5,8,5,9 and a count of 3.
        List<String> list = new ArrayList<String>();

        for (int i = 0; i < adapter.mCBFlag.size(); i++) {
            if (i < adapter.mCBFlag.size()) {
                if (adapter.mCBFlag.get(i)) {
                    list.add(String.valueOf(listitems.get(i).get("MerchantId")));
                }
            }
        }

        // An empty FirstPutMerchantId splits into one empty string, which would count as an id.
        // onClick calls this only when the string is not empty.
        String[] strs = FirstPutMerchantId.split(",");
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }

        // HashSet.add returns false for an id already seen, so numlist keeps each id once in
        // first-seen order.
        Set<String> uniqueSet = new HashSet<>();
        List<String> numlist = new ArrayList<>();
        for (String address : list) {
            if (uniqueSet.add(address))
                numlist.add(address);// 保留
        }


        return numlist.size();
    }

    /**
     * Dispatches on the clicked view's id and ignores a null view.
     */
    public void onClick(View v) {

        if (v != null) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    // 返回
                    if (!FirstPutMerchantId.equals("")) {
                        // With merchants already added, two limits apply: the distinct total from
                        // method() and the ticked count from isNum. Example: number 3, existing
                        // "5,9" and ticked 5 and 8 give a total of 3 and 2 ticked, so addMercahnt
                        // runs.
                        if (method() > number) {
                            CommonUtils.showToast(getApplicationContext(), "最多只能添加" + this.number + "个商户");
                        } else {
                            if (isNum(number)) {

                                addMercahnt();

                            } else {
                                CommonUtils.showToast(getApplicationContext(), "最多只能添加" + this.number + "个商户");
                            }
                        }
                    } else {
                        // With nothing added yet, only the ticked count is checked against number.
                        if (isNum(number)) {

                            addMercahnt();

                        } else {
                            CommonUtils.showToast(getApplicationContext(), "最多只能添加" + this.number + "个商户");
                        }
                    }

                    break;
                // The search button opens the three-level region picker.
                case R.id.search_btn:
                    // 搜索
                    showPickerView();
                    break;

                case R.id.image_back:
                    // Finishes with result code 2 and no data, unlike the RESULT_OK path in
                    // addMercahnt.
                    this.setResult(2);

                    finish();
                    break;

            }
        }
    }


    /**
     * Wheels and buttons of the popup built by showPopupWindowcity.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private Button btn_confirm;
    private Button btn_all;

    /**
     * 所有省
     */
    public String[] mDatas;
    protected String[] mProvinceDatas;
    protected Map<String, String[]> mDatasMap;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;
    /**
     * 当前区的名称
     */
    private String mCurrentDistrictName;
    /**
     * 当前区的邮政编码
     */
    private String mCurrentZipCode;

    /**
     * Raw region JSON filled by handler. provinceList holds province objects in server order,
     * citysList maps a province rid to its city array, and areasList maps a city rid to its area
     * array.
     */
    private List<JSONObject> provinceList = new ArrayList<>();
    private Map<String, JSONArray> citysList = new HashMap<>();
    private Map<String, JSONArray> areasList = new HashMap<>();


    /**
     * Positions last reported by each wheel in onChanged. They index provinceList and the JSON
     * arrays above.
     */
    private int pro_num = 0;
    private int city_num = 0;
    private int area_num = 0;
    /**
     * 显示城市底部弹框
     */
    private void showPopupWindowcity() {
        // Builds a full-screen popup with province, city and district wheels over mDatas, so
        // initProvinceDatas must have filled mDatas and the name maps first.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_provincecityarea, null);
        LinearLayout lin = (LinearLayout) contentView.findViewById(R.id.lin);
        mViewProvince = (WheelView) contentView.findViewById(R.id.id_province);
        mViewCity = (WheelView) contentView.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) contentView.findViewById(R.id.id_district);
        btn_confirm = (Button) contentView.findViewById(R.id.btn_confirm);
        Button btn_all = (Button) contentView.findViewById(R.id.btn_all);
        btn_all.setText("取消");
        mViewDistrict.setVisibility(View.VISIBLE);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        // Alpha 200 of 255 leaves the wheel panel slightly see-through.
        lin.getBackground().setAlpha(200);

        mViewProvince.setViewAdapter(new ArrayWheelAdapter<>(this, mDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // Seeds the city and district wheels, and proId, cityId and areaId, from the first
        // province and its first city.
        updateCities(0);
        updateAreas(0);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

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
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(contentView);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears select-all, shows the wheel names and reloads with the ids set
                // by the wheel callbacks. PageIndex is not reset here, unlike in showPickerView.
                search_check.setChecked(false);
                popupWindow.dismiss();
                search_area.setText("所选区域为：" + mCurrentProviceName + " " + mCurrentCityName + " "
                        + mCurrentDistrictName);
                listitems.clear();

                firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, MerchantPYName,
                        proId, cityId, areaId, null);

                adapter.notifyDataSetChanged();

                // Splitting "" yields one empty element, so the empty case is handled on its own
                // to show 0 rather than 1. Otherwise the label shows how many merchants were
                // already added.
                String[] strs = FirstPutMerchantId.split(",");

                if (FirstPutMerchantId.equals("")) {
                    first_num.setText("已选数：" + "0");

                } else {
                    first_num.setText("已选数：" + strs.length);
                }

            }
        });
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities(int numid) {
        // Reads the province name from the wheel's current item but the id from provinceList at
        // numid. Both follow the same order because mDatas is built from provinceList. A
        // JSONException leaves proId unchanged.
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mDatas[pCurrent];
        try {
            proId = provinceList.get(numid).getString("rid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        // A province with no city entry gets one blank item so the wheel still has content.
        if (cities == null) {
            cities = new String[] { "" };
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
        updateAreas(0);
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas(int numid) {
        // Looks up the city name by province name and the city id by proId at numid, then points
        // the district wheel at that city's first area. mCitisDatasMap must contain
        // mCurrentProviceName, because the result is indexed directly.
        int pCurrent = mViewCity.getCurrentItem();
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        try {
            cityId = citysList.get(proId).getJSONObject(numid).getString("rid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        // A missing district list becomes one blank item, so areas has at least one element when
        // it reaches the length checks.
        if (areas == null) {
            areas = new String[] { "" };
        }
        if (areas.length > 0) {
            mCurrentDistrictName = areas[0];
            try {
                // The area id is the first area's rid, matching mCurrentDistrictName = areas[0].
                areaId = areasList.get(cityId).getJSONObject(0).getString("rid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (areas.length == 0) {
            mCurrentDistrictName = "";
            areaId="0";
        }


        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * Wheel changes cascade downward. A province change reloads cities and areas, and a city
     * change reloads areas. A district change only updates the district name, the zip code lookup
     * and areaId. Example: turning the city wheel to 2 takes cityId from citysList.get(proId) at
     * index 2, then areaId from that city's first area.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            pro_num = newValue;
            updateCities(pro_num);
        } else if (wheel == mViewCity) {
            city_num = newValue;
            updateAreas(city_num);
        } else if (wheel == mViewDistrict) {
            area_num = newValue;
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
            try {
                areaId = areasList.get(cityId).getJSONObject(area_num).getString("rid");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Requests the region data, and the reply reaches handler with what 1.
     */
    private void getAddress() {
        netutils.getInstance().getFromServer(HttpUrlConstant.AREAADRESS, null, handler, 1);
    }

    /**
     * Parses a region reply shaped as data.province (an array of rid and name), data.city (arrays
     * keyed by province rid) and data.area (arrays keyed by city rid). Fills both the raw maps
     * used by the wheels and the parallel picker lists: options1Items[i], options2Items[i][j] and
     * options3Items[i][j][k] line up with provinceItems, city2Items and area3Items at the same
     * positions.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1, the code passed in getAddress, is handled.
            if (msg.what == 1) {
                String json = (String) msg.obj;

                try {
                    List<String> province_list = new ArrayList<String>();
                    List<String> city_list = new ArrayList<String>();
                    JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
                    //省数组
                    JSONArray jsonArray = jsonObject.getJSONArray("province");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        provinceList.add(object);
                        // The rid is kept as text because it is the key into the city object.
                        province_list.add(object.getString("rid"));
                        ProvinceBean provinceBean = new ProvinceBean();
                        provinceBean.setName(object.getString("name"));
                        provinceBean.setRid(object.getInt("rid"));
                        provinceItems.add(provinceBean);
                        options1Items.add(object.getString("name"));// 省名
                    }
                    //根据省数组获取城市数组
                    JSONObject citysarray = jsonObject.getJSONObject("city");
                    for (int i = 0; i < province_list.size(); i++) {
                        String rid = province_list.get(i);
                        // getJSONArray throws when a province rid has no city array. That ends
                        // parsing with the lists partly filled and the loading dialog still
                        // showing.
                        JSONArray citiyarray = citysarray.getJSONArray(String.valueOf(rid));
                        citysList.put(rid,citiyarray);
                        ArrayList<CityBean> cityBeanArrayList = new ArrayList<>();
                        ArrayList<String> city = new ArrayList<>();

                        for (int j = 0; j < citiyarray.length(); j++) {
                            JSONObject object = citiyarray.getJSONObject(j);
                            // Collects every city rid across all provinces for the area map built
                            // at the end.
                            city_list.add(object.getString("rid"));
                            CityBean cityBean = new CityBean();
                            cityBean.setName(object.getString("name"));
                            cityBean.setRid(object.getInt("rid"));
                            cityBeanArrayList.add(cityBean);
                            city.add(object.getString("name"));
                        }

                        options2Items.add(city);//添加城市名称
                        city2Items.add(cityBeanArrayList);//添加城市对象
                    }

                    //根据城市数组获取地区数组
                    JSONObject areasarray = jsonObject.getJSONObject("area");
                    // A second pass over the provinces builds the third picker level. It reads
                    // each province's cities again, so the area lists use the same positions as
                    // options2Items.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray citiyarray = citysarray.getJSONArray(jsonArray.getJSONObject(i).getString("rid"));
                        ArrayList<ArrayList<String>> areaNStrings = new ArrayList<>();
                        ArrayList<ArrayList<AreaBean>> areaNBean = new ArrayList<>();
                        for (int k = 0; k < citiyarray.length(); k++) {

                            ArrayList<String> areaOneStrings = new ArrayList<>();
                            ArrayList<AreaBean> areaOneBean = new ArrayList<>();
                            JSONArray areasarray1 =areasarray.getJSONArray(citiyarray.getJSONObject(k).getString("rid"));

                            for (int l = 0; l < areasarray1.length(); l++) {
                                JSONObject areaobject = areasarray1.getJSONObject(l);
                                AreaBean areaBean = new AreaBean();
                                String name = areaobject.getString("name");
                                int rid = areaobject.getInt("rid");
                                areaOneStrings.add(name);
                                areaBean.setName(name);
                                areaBean.setRid(rid);
                                areaOneBean.add(areaBean);

                            }
                            areaNStrings.add(areaOneStrings);
                            areaNBean.add(areaOneBean);
                        }
                        options3Items.add(areaNStrings);
                        area3Items.add(areaNBean);

                    }
                    // Area arrays keyed by city rid feed the lookups in updateAreas and onChanged.
                    for (int i = 0; i < city_list.size(); i++) {
                        String cityid = city_list.get(i);
                        JSONArray areasarrays = areasarray.getJSONArray(cityid);
                        areasList.put(cityid,areasarrays);
                    }

                    // Dismissed only after the whole reply has parsed.
                    if (dia != null) {
                        dia.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    };

    /**
     * 解析省市区的JSON数据
     */
    protected void initProvinceDatas() {

        // Turns the raw maps from handler into name-based arrays for the wheels, so provinceList,
        // citysList and areasList must already be filled. Cities are keyed by province name and
        // districts by city name, so two cities with the same name share one entry, and the later
        // put wins.
        try {
            if (provinceList != null && !provinceList.isEmpty()) {
                // 初始化数据

                mCurrentProviceName = provinceList.get(0).getString("name");
                // Sets the current names and areaId from the first province, its first city and
                // that city's first area.
                JSONArray cityjson = citysList.get(provinceList.get(0).getString("rid"));
                JSONObject jsonObject = cityjson.getJSONObject(0);
                mCurrentCityName = jsonObject.getString("name");
                JSONArray areajson = areasList.get(jsonObject.getString("rid"));

                mCurrentDistrictName = areajson.getJSONObject(0).getString("name");
                areaId = areajson.getJSONObject(0).getString("rid");

            }
            // mDatas keeps provinceList's order, which updateCities relies on when it mixes wheel
            // positions with provinceList indexes.
            mDatas = new String[provinceList.size()];
            for (int i = 0; i < provinceList.size(); i++) {
                mDatas[i] = provinceList.get(i).getString("name");
                JSONArray cityjson = citysList.get(provinceList.get(i).getString("rid"));
                String[] cities = new String[cityjson.length()];

                for (int j = 0; j < cityjson.length(); j++) {
                    String id = cityjson.getJSONObject(j).getString("rid");
                    cities[j] = cityjson.getJSONObject(j).getString("name");
                    JSONArray areajson = areasList.get(id);
                    String[] distrinct_array = new String[areajson.length()];
                    for (int k = 0; k < areajson.length(); k++) {
                        distrinct_array[k] = areajson.getJSONObject(k).getString("name");
                    }
                    mDistrictDatasMap.put(cities[j], distrinct_array);
                }
                mCitisDatasMap.put(provinceList.get(i).getString("name"), cities);
            }

            if (dia != null) {
                dia.dismiss();
            }

        } catch (Throwable e) {
            // Any failure, including a missing key, is printed and leaves the arrays as far as
            // they were built.
            e.printStackTrace();
        }

    }

    /**
     * 广播接收已选数目
     */
    private BroadcastReceiver broadCastReceive = new BroadcastReceiver() {

        // Shows the ticked count plus the number of merchants already added. Example:
        // FirstPutMerchantId "5,9" and a broadcast number of 2 show 4. With an empty id string it
        // shows just 2, because "" would split into one element.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FirstPutMerchantId != null) {
                // 截取ID字符串
                String[] strs = FirstPutMerchantId.split(",");

                String action = intent.getAction();
                if (action.equals(FIRST_SHOP_NUM_ACTION)) {

                    // A missing extra counts as 0.
                    selectNum = intent.getIntExtra("number", 0);

                    if (FirstPutMerchantId.equals("")) {
                        first_num.setText("已选数：" + selectNum);
                    } else {
                        first_num.setText("已选数：" + (selectNum + strs.length));
                    }

                }
            }

        }
    };


    // 省市区选择器数据
    private ArrayList<ProvinceBean> provinceItems = new ArrayList<>();
    /**
     * Picker data filled by handler. The bean lists hold rids and the string lists hold names,
     * each nested by province, then city, then area.
     */
    private ArrayList<ArrayList<CityBean>> city2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaBean>>> area3Items = new ArrayList<>();//省市区
    private ArrayList<String> options1Items = new ArrayList<>();//省名字
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();//市名字
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();//区名字

    /**
     * Shows a full-width loading dialog at once. handler dismisses it after parsing, and onDestroy
     * dismisses it if it is still showing.
     */
    private void setDialog2() {

        View dialog = getLayoutInflater().inflate(R.layout.av_loading, null); // 得到加载view
        dia = new Dialog(this, R.style.Theme_Light_Dia);// 创建自定义样式dialog
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) dialog.findViewById(R.id.avi);
        // 设置显示动画
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        // 设置颜色
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);// 设置对齐方式
        dia.setContentView(dialog); // 设置布局
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
        // 设置弹框宽度为屏幕宽度
        lp.width = display.getWidth();
        dia.getWindow().setAttributes(lp);

        dia.show();
    }

    /**
     * Sets the screen title and hides the second title view.
     */
    private void titleView() {
        View v = findViewById(R.id.title_layout);

        text1 = (TextView) v.findViewById(R.id.title_name);

        text2 = (TextView) v.findViewById(R.id.title_name2);

        text1.setText("搜索商户结果");
        text2.setVisibility(View.GONE);


    }


    /**
     * Builds and shows a new three-level picker over the lists filled by handler each time the
     * search button is pressed.
     */
    private void showPickerView() {// 弹出城市选择器
        pvOptions = new OptionsPickerBuilder(SearchMainActivity.this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                pvOptions.dismiss();
                // Until the region reply arrives the lists are empty, so a selection does nothing.
                if (options1Items.isEmpty()) {
                    return;
                }
                String address = options1Items.get(options1) + " "
                        + options2Items.get(options1).get(options2) + " "
                        + options3Items.get(options1).get(options2).get(options3);
                SearchMainActivity.this.address = address;

                // The ids come from the beans at the same positions as the names, so the parallel
                // lists must stay in step.
                proId = String.valueOf(provinceItems.get(options1).getRid());
                cityId = String.valueOf(city2Items.get(options1).get(options2).getRid());
                areaId = String.valueOf(area3Items.get(options1).get(options2).get(options3).getRid());

                search_check.setChecked(false);
                search_area.setText("所选区域为：" + address);
                // A new region starts a fresh search: rows are cleared, select-all is unticked and
                // the page is reset to 1 before the request.
                listitems.clear();
                PageIndex = 1;

                firstMerchantMgr.getFirstMerchantData(merchantId, PageIndex, pagesize, TypesId, SubTypeId, MerchantPYName,
                        proId, cityId, areaId, null);
                adapter.notifyDataSetChanged();


                // As in the wheel popup's confirm, the label falls back to the count of merchants
                // already added.
                String[] strs = FirstPutMerchantId.split(",");

                if (FirstPutMerchantId.equals("")) {
                    first_num.setText("已选数：" + "0");

                } else {
                    first_num.setText("已选数：" + strs.length);
                }

            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();


        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器

        pvOptions.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog before the window goes away, then unregisters the receiver
        // added in onCreate.
        if (dia != null) {
            dia.dismiss();
        }
        unregisterReceiver(broadCastReceive);

    }
}
