/*
 * Lists merchants of one settled state for the agent's region in a pull-to-refresh list, and shows
 * a separate count in tv_num. onCreateView wires the views, reads the location argument and the
 * region, shows a loading dialog and sends two requests. The count request goes through
 * getDaiRuzhuData and its reply comes back to this class's handler. The first page goes through
 * ResetMgr, which fills listitems. listitems is one list shared by the fragment, ResetAdapter and
 * ResetMgr: the fragment clears it and ResetMgr appends to it. Pull down, a RESULT_OK return from
 * the detail screen, or a call to refreshPullRefreshAdapter starts again from page 1, and pull up
 * asks for the next page.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the list's item click listener, registered in method().
 */
public class ResetFragment extends Fragment implements AdapterView.OnItemClickListener {
    public PullToRefreshListView lv;
    public List<Map<String, Object>> listitems;
    public ResetAdapter adapter;
    public ResetMgr resetMgr;
    public TextView tv_num;
    /**
     * Sent as pageSize, but the pull-up check divides by a literal 10 rather than this field, so
     * the two must change together.
     */
    public int pagesize = 10;//每页条数
    /**
     * Page numbers start at 1; every full refresh sets this back to 1, and each pull-up load that
     * sends a request adds one.
     */
    public int PageIndex;//第几页
    /**
     * Read from the "address" preferences key "regionId" (0 when unset) and sent as agentRegionId.
     */
    public int AgentsId;//城市
    /**
     * Fixed state filter, sent with both the count request and the list requests.
     */
    public int SettledState=4;
    public Handler mHand;//刷新
    /**
     * Sort flag sent with pull-to-refresh list requests; it stays 0 until
     * refreshPullRefreshAdapter copies it from the host activity.
     */
    private int distanceSort;
    public FragmentActivity context;
    private View view;
    private AVLoadingIndicatorView av;
    View rootView;
    private Dialog dialog;
    /**
     * Taken from the "location" argument; both stay 0.0 when no location was passed.
     */
    private double locaLat,locaLin;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.reset_main, container, false);
        // Must run first, because it assigns lv and tv_num, which the following lines use.
        findid();
        lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
        method();

       if (isAdded()){
           Bundle bundle=this.getArguments();
           // A bundle without a "location" entry leaves both coordinates at 0.0.
           Location l =bundle.getParcelable("location");
           if (l!=null){
               locaLat=l.getLatitude();
               locaLin=l.getLongitude();
           }
       }

        PageIndex = 1;
        // Assigned before getDaiRuzhuData, which reads preferences through context.
        context = getActivity();
        // Bound to the main looper, so the runnables posted by refreshPullRefreshAdapter touch
        // views on the UI thread.
        mHand = new Handler(getActivity().getMainLooper());
        AgentsId = getActivity().getSharedPreferences("address",android.content.Context.MODE_PRIVATE).getInt("regionId",0);
        //获取待入住数量
        getDaiRuzhuData(AgentsId, SettledState);
        // Creates and shows the loading dialog. It must exist before ResetMgr is built, because
        // the manager keeps this dialog and dismisses it.
        setDialog();
        listitems = new ArrayList<Map<String, Object>>();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        adapter = new ResetAdapter(listitems, getActivity(), width, height);
        resetMgr = new ResetMgr(getActivity(), adapter, listitems, dialog);
        // The first page always uses sort 0; later loads pass the stored distanceSort.
        resetMgr.getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize,locaLat,locaLin,0,null);
        lv.setAdapter(adapter);
        // Set a listener to be invoked when the list should be refreshed.
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                listitems.clear();
                // Notifying right after clear empties the visible list at once, before the new
                // first page arrives.
                adapter.notifyDataSetChanged();
                PageIndex=1;
                resetMgr.getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize,locaLat,locaLin,distanceSort,null);
                getDaiRuzhuData(AgentsId, SettledState);
                // The spinner is closed after a fixed 500 ms, not when the response arrives, so
                // rows can still appear after it hides.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // sum holds the row count of the last page received, so another page is requested
                // only when that page had at least 10 rows. With 10 rows, 10/10 = 1 and the next
                // page loads; with 7 rows, 7/10 = 0, the all-loaded toast shows and PageIndex
                // stays the same.
                if (resetMgr.sum/10 > 0) {
                    PageIndex++;
                    resetMgr.getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize,locaLat,locaLin,distanceSort,null);
                } else {
                    Toast.makeText(getActivity(), "已加载所有数据了",
                            Toast.LENGTH_LONG).show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });
        return rootView;
    }

    private void findid() {
        lv = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
        tv_num = (TextView) rootView.findViewById(R.id.tv_num);
        ILoadingLayout startLabels = lv
                .getLoadingLayoutProxy(true, false);// 设置下拉刷新时的显示

        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        // 设置上拉加载时的显示
        ILoadingLayout endLables = lv.getLoadingLayoutProxy(false, true);
        endLables.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLables.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLables.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
    }

    private void method() {
        lv.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is treated as a non-data row, so data rows map to listitems index position -
        // 1. For example, position 3 opens the merchant at index 2.
        if (position != 0) {

            //merchantId
            String merchantId = (String) listitems.get(position - 1).get("MerchantId");
            Bundle bundle = new Bundle();
            bundle.putString("MerchantId", merchantId);
            bundle.putBoolean("tag", false);
            bundle.putInt("flag",1);//flag用来判断从哪个页面跳到的详情页
            Intent intent=new Intent(getActivity(),ResetDetailActivity.class);
            intent.putExtras(bundle);
            // Request code 1 is checked in onActivityResult, where a RESULT_OK reply triggers a
            // full refresh.
            startActivityForResult(intent,1);
        }
    }

    /**
     * 刷新
     */
    public void refreshPullRefreshAdapter() {
        // mHand is null until onCreateView runs, so an earlier call does nothing.
        if (mHand!=null){
            mHand.post(new Runnable() {


                @Override
                public void run() {
                    // The host activity must be a Merchantadministrate_Activity. The sort chosen
                    // there is stored in distanceSort, so later pull-to-refresh requests keep it.
                    Merchantadministrate_Activity merchantadministrate_Activity=(Merchantadministrate_Activity)getActivity();
                    distanceSort=merchantadministrate_Activity.getDistanceSort();
                    listitems.clear();
                    PageIndex=1;
                   resetMgr.getDaiHuifuData(AgentsId, SettledState, PageIndex, pagesize,locaLat,locaLin,distanceSort,null);
                    getDaiRuzhuData(AgentsId, SettledState);
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Builds the same filters as ResetMgr.getDaiHuifuData, without paging, location or sort, and
     * posts them to the count endpoint. The reply reaches handler with what 1.
     */
    public void  getDaiRuzhuData(int AgentsId,int SettledState){
        //业务员
        int SalamanId = Merchantadministrate_Activity.SalamanId;
        //时间段
        SharedPreferences time = context.getSharedPreferences("time", Context.MODE_PRIVATE);
        // The preference start_date is sent as overTime and end_date as lessTime.
        String overTime = time.getString("start_date", null);
        String lessTime = time.getString("end_date", null);
        //商家种类
        SharedPreferences type = context.getSharedPreferences("type", Context.MODE_PRIVATE);
        int storeSort= type.getInt("storeSort", 0);
        int storeSortSmall = type.getInt("storeSortSmall", 0);
        //门店名称
        SharedPreferences resetName = context.getSharedPreferences("reset",Context.MODE_PRIVATE);
        String storeName = resetName.getString("storeName", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", AgentsId);        //地址
            jsonObject.put("settledState", SettledState);   //状态
            jsonObject.put("salemanId", SalamanId);       //业务员id
            jsonObject.put("storeSort", storeSort);        //商家种类
            jsonObject.put("storeSortSmall", storeSortSmall);   //商家小种类
            jsonObject.put("storeName", storeName);
            // The time range is sent only when end_date is stored; a missing start_date then
            // leaves overTime out, because JSONObject.put with a null value removes the key.
            if (lessTime!=null){
                jsonObject.put("lessTime", lessTime);           //大时间
                jsonObject.put("overTime", overTime);             //小时间
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM, jsonObject, handler, 1);
    }

    /**
     * Shows a full-width loading dialog, which ResetMgr's handler dismisses when the list reply or
     * an error arrives.
     */
    private void setDialog() {
        view=getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        //设置对话框宽度
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Setting the width to the display width makes the dialog span the screen.
        p.width = display.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog that is still showing from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the count reply. It is created with the no-argument constructor, so it runs on the
     * looper of the thread that creates the fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Error replies carry a message string in obj; it is shown as a toast after the
                // dialog is closed.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String errormga=(String)msg.obj;
                    CommonUtils.showToast(getActivity(), errormga);
                    break;
                case 1:
                    String str=(String)msg.obj;
                    if(str!=null) {
                        try {
                            JSONObject jsonObject=new JSONObject(str);
                            int result=jsonObject.getInt("result");
                            String message=jsonObject.getString("message");
                            // Only result 1 updates the count; other results and malformed JSON
                            // leave the previous text in place.
                            if (result==1) {
                                String data=jsonObject.getString("data");
                                tv_num.setText("目前禁用商户数:"+data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    } ;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen opened with request code 1 reloads the
        // list.
        if (resultCode==Activity.RESULT_OK&&requestCode==1){
            refreshPullRefreshAdapter();
        }
    }
}
