/*
 * Shows a grid of merchants for the salesman passed in the launch intent, loaded page by page
 * through StayinMgr, plus a header count fetched by a separate server call. onCreate reads the
 * location first, then binds views, builds the list and adapter, starts the first page and count
 * requests, and finally registers listeners. Pull-down starts again from page 1 and pull-up asks
 * for the next page. The count reply comes back through the handler field and is written into
 * tv_num.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.example.agent.homepage.merchantadministrate.StayinAdapter;
import com.example.agent.homepage.merchantadministrate.StayinMgr;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.FbLocation;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.weyye.hipermission.HiPermission;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleMerActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private TextView text1,text2;
    public PullToRefreshGridView lv;
    public List<Map<String, Object>> listitems;
    public StayinMgr stayinMgr;
    public StayinAdapter adapter;
    /**
     * 1-based page number sent with each page request; reset to 1 on every full reload.
     */
    private int PageIndex;
    /**
     * Region id read from the "address" preferences in setData; it defaults to 0 when the key is
     * absent.
     */
    private int AgentsId;
    public TextView tv_num;
    private Context context;
    public Handler mHandle;
    /**
     * Page size sent to the server, while onPullUpToRefresh divides by a literal 10 rather than by
     * this field.
     */
    private int pagesize = 10;
    private AVLoadingIndicatorView av;
    private Dialog dialog;
    private View view;
    private int salemanId;//业务员id
    /**
     * Stay 0.0 when location permission is missing or no fix is returned, and are sent as-is in
     * every page request.
     */
    private double locaLat,locaLin;
    /**
     * Fixed state sent with both the page and count requests and forwarded to the detail screen.
     */
    private int SettledState = 3;

    /**
     * The steps run in this order because each one needs fields set by the one before. initView
     * sets lv, initData creates listitems and adapter, and setData hands both to StayinMgr and
     * attaches the adapter to lv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_mer);
        CommonUtils.permissionLocation(this);//获取位置权限
        if (!HiPermission.checkPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {//定位
            Toast.makeText(getApplicationContext(), "定位权限已关闭，请去手机设置中的权限管理中开启", Toast.LENGTH_SHORT).show();
        } else {
            Location location = baiduMap();
            if (location != null) {
                locaLat = location.getLatitude();
                locaLin = location.getLongitude();
            }
        }
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    /**
     * Only the back image is handled here and it closes the screen.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        }
    }

    /**
     * Each pull handler fires its requests and then ends the refresh animation after a fixed 500
     * ms, whether or not a reply has arrived.
     */
    private void setListener() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The list is cleared and the adapter notified before the reload, so old rows
                // never sit next to new page-1 rows.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, salemanId, locaLat, locaLin,0, null);
                getYiRuZhuData(AgentsId, SettledState);
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // StayinMgr.sum is a static total shared by every StayinMgr instance.
                int count = StayinMgr.sum;
                System.out.println("count=" + count);
                // Integer division: a sum of 25 gives pages 2 so the next page is requested, and a
                // sum of 9 gives 0 so the "all loaded" toast shows. The check does not look at the
                // current PageIndex.
                int pages = count / 10;
                System.out.println("pages==" + pages);
                if (pages > 0) {
                    PageIndex += 1;
                    System.out.println("当前页==" + PageIndex);
                    stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, salemanId, locaLat, locaLin, 0, null);
                } else {
                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });
        lv.setOnItemClickListener(this);
    }

    /**
     * Sets the pull labels, the empty view and the region id, then starts the count request and
     * the first page request. The page request uses PageIndex 1 from initData.
     */
    private void setData() {
        ILoadingLayout startLabes = lv.getLoadingLayoutProxy(true, false);
        startLabes.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabes.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabes.setReleaseLabel("放开以刷新");// 刚下拉到可以放开刷新圆盘的时候
        ILoadingLayout endLabes = lv.getLoadingLayoutProxy(false, true);
        endLabes.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabes.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabes.setReleaseLabel("放开以刷新");// 刚上拉到可以放开刷新的时候
        View view = getLayoutInflater().inflate(R.layout.empty_view, null);
        lv.setEmptyView(view);
        SharedPreferences preferences = getSharedPreferences("address", 0);
        AgentsId = preferences.getInt("regionId", 0);
        getYiRuZhuData(AgentsId, SettledState);
        // The dialog must exist before StayinMgr is built because it is passed into the
        // constructor.
        setDialog();
        stayinMgr = new StayinMgr(this, adapter, this.listitems, dialog);
        stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, salemanId, locaLat, locaLin, 0, null);
        lv.setAdapter(adapter);
    }

    /**
     * The adapter gets the screen width and height in pixels, for example 1080 and 1920, along
     * with the shared listitems list.
     */
    private void initData() {
        PageIndex = 1;
        this.context = getApplicationContext();
        this.mHandle = new Handler(getMainLooper());
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int kuan = wm.getDefaultDisplay().getWidth();
        int gao = wm.getDefaultDisplay().getHeight();
        adapter = new StayinAdapter(listitems, this, kuan, gao);
        // Defaults to 0 when the launching intent carries no "salemanId" extra.
        salemanId = getIntent().getIntExtra("salemanId", 0);//业务员id
    }

    private void initView() {
        lv = (PullToRefreshGridView) findViewById(R.id.listView1);
        tv_num = (TextView) findViewById(R.id.tv_num);
    }

    /**
     * The reload is posted to the main-looper handler, so the list and adapter are only changed on
     * the UI thread. Unlike pull-down, the adapter is notified after the new requests have been
     * started.
     */
    public void refreshPullRefreshAdapter() {
        if (this.mHandle != null) {
            this.mHandle.post(new Runnable() {
                public void run() {
                    listitems.clear();
                    PageIndex = 1;
                    stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, salemanId, locaLat, locaLin, 0, null);
                    getYiRuZhuData(AgentsId, SettledState);
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes listitems directly, and the "MerchantId" value must be a String or the
        // cast throws.
        String merchantId = (String) listitems.get(position).get("MerchantId");
        Bundle bundle = new Bundle();
        bundle.putString("MerchantId", merchantId);
        bundle.putBoolean("tag", false);
        bundle.putInt("SettledState", SettledState);
        bundle.putInt("flag", 2);
        Intent intent = new Intent(this, MerchantdetailsActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Builds the request body from the region, the state and the salesman id. If a put fails, the
     * exception is printed and the partly filled object is still sent.
     */
    public void getYiRuZhuData(int AgentsId, int stateId) {
        JSONObject json = new JSONObject();
        try {
            json.put("agentRegionId", AgentsId);//代理商所在地区
            json.put("settledState", stateId);
            json.put("salemanId", salemanId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is delivered to handler with what equal to 1, the case that updates the count
        // text.
        netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM, json, this.handler, 1);
    }

    /**
     * The case for what -1 shows msg.obj as a toast. The case for 1 parses the JSON reply, and any
     * other value is ignored.
     */
    Handler handler = new Handler() {//用于接收服务器（service）发回的数据
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    String s2 = (String) msg.obj;
                    CommonUtils.showToast(context, s2);
                    break;
                case 1:
                    String str2 = (String) msg.obj;
                    if (str2 != null) {
                        JSONObject js2;
                        try {
                            js2 = new JSONObject(str2);
                            int result = js2.getInt("result");
                            // tv_num is only updated when result is 1, and a JSONException leaves
                            // the old text in place.
                            if (result == 1) {
                                String data = js2.getString("data");
                                tv_num.setText("目前入驻商户数:" + data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a full-screen-width dialog holding a spinning indicator and shows it at once. It is
     * dismissed in onDestroy.
     */
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = display.getWidth(); //宽度设置为屏幕的宽度
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    /**
     * 获取经纬度
     */
    public Location baiduMap(){
        // FbLocation does the lookup here, and the returned Location may be null, which onCreate
        // checks.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        FbLocation fbLocation = new FbLocation(getApplicationContext(), locationManager);
        Location loc = fbLocation.getLngAndLat(getApplicationContext());
        return  loc;
    }
    /**
     * The dialog is dismissed here so it does not outlive the activity window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shows the fixed title and hides the second title text.
     */
    private void titleView() {
        View viewById = this.findViewById(R.id.title_layout);
        text1 = (TextView) viewById.findViewById(R.id.title_name);
        text2 = (TextView) viewById.findViewById(R.id.title_name2);
        text1.setText("签约商铺");
        text2.setVisibility(View.GONE);
    }


}
