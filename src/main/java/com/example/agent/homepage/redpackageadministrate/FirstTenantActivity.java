/*
 * Shows a paged list of priority merchants for one red packet, whose id arrives in the "first"
 * bundle extra of the launching Intent. onCreate finds the views, sets the title and pull labels,
 * shows a loading dialog, posts the first page request and attaches a FirstTenantAdapter that
 * shares the listitems list. Each response reaches handler, which appends the parsed rows to that
 * shared list, dismisses the dialog and notifies the adapter. A pull asks for the next page of 10
 * while the loaded count suggests more remain. A failed request steps the page index back, so the
 * next pull asks for the same page again.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 优先投放商户
* */

public class FirstTenantActivity extends MyBaseActivity {
    private TextView text1;
    private TextView text2;
    private PullToRefreshListView listView;
    private FirstTenantAdapter adapter;
    /**
     * Shared by reference with the adapter; rows are only ever appended here, so every page stays
     * on screen below the earlier ones.
     */
    private List<Map<String,Object>> listitems;

    private AVLoadingIndicatorView av;
    private Dialog dialog;
    private View view;

    /**
     * Red packet id sent with every page request, read once from the Intent.
     */
    private int redbagId;
    /**
     * One-based number of the last page requested; handler decrements it when a request fails.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_tenant);
        // initView must run before initData and titleView, since both use views it looks up.
        // initData must run before setData, because setData sends redbagId and pageIndex.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void setListener(){
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for another page only if the last one could have been full. With pageIndex
                // 1 and 10 rows, 10 − 10 = 0 and page 2 is requested; with 7 rows, 7 − 10 = −3 and
                // the toast shows instead. With no rows at all the toast also shows.
                if((listitems.size()-pageIndex*10)>=0){
                    pageIndex++;
                    getJsonData(redbagId,pageIndex);
                }else{
                    Toast.makeText(FirstTenantActivity.this,"已加载所有数据了",Toast.LENGTH_LONG).show();
                }
                // Ends the refresh animation after 500 ms whether or not the response has arrived;
                // the response itself is handled on its own in handler.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                },500);
            }
        });
    }

    private void initView(){
        listView = (PullToRefreshListView)findViewById(R.id.first_list);
    }

    private void initData(){
        listitems = new ArrayList<Map<String, Object>>();
        // The Intent must carry a "first" bundle, or getBundleExtra returns null and this line
        // throws.
        redbagId = getIntent().getBundleExtra("first").getInt("redbagId");
        pageIndex = 1;

        View emptyView = getLayoutInflater().inflate(R.layout.empty_view,null);
        listView.setEmptyView(emptyView);
        //设置上拉下拉文字
        ILoadingLayout topLabels = listView.getLoadingLayoutProxy(true, false);
        // The top labels are for a downward pull and the bottom ones for an upward pull; both call
        // the same listener set in setListener.
        topLabels.setPullLabel("正在下拉刷新...");
        topLabels.setRefreshingLabel("正在玩命加载中...");
        topLabels.setReleaseLabel("放开以刷新");
        ILoadingLayout bottomLabels = listView.getLoadingLayoutProxy(false, true);
        bottomLabels.setPullLabel("正在上拉刷新...");
        bottomLabels.setRefreshingLabel("正在玩命加载中...");
        bottomLabels.setReleaseLabel("放开以刷新");
    }

    private void setData(){
        setDialog();
        // The request is sent before the adapter exists. handler runs on the main looper, which
        // cannot deliver the reply until onCreate returns, so adapter is set by the time
        // handleMessage uses it.
        getJsonData(redbagId,pageIndex);
        adapter = new FirstTenantAdapter(getApplicationContext(),listitems);
        listView.setAdapter(adapter);
    }

    public void onClick(View v){
        // Only the back image is handled; clicks on any other view do nothing.
        if(v.getId() == R.id.image_back){
            finish();
        }
    }

    /*
    * 获取优先投放商户列表
    * */
    private void getJsonData(int redbagId, int pageIndex) {
        JSONObject object = new JSONObject();
        try {
            object.put("redbagId",redbagId);
            object.put("pageIndex",pageIndex);
            // Page size 10 must match the 10 used in the onRefresh check, or that check will
            // misjudge whether more pages exist.
            object.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply comes back to handler with what = 1, and dialog is passed along with the
        // request.
        netutils.getInstance().postToDialog(HttpUrlConstant.FIRST, object, handler, 1, dialog, getApplicationContext());

    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Case 1 carries the response text in msg.obj, and case −1 carries a message string
            // that is shown as a toast.
            switch (msg.what) {
                case 1:
                    String response = (String) msg.obj;
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getJSONArray throws JSONException when "data" is missing or not an
                        // array, so that case goes to the catch below rather than the null check.
                        JSONArray array = obj.getJSONArray("data");
                        if(array != null){
                            for(int i=0;i<array.length();i++){
                                Map<String,Object> map = new HashMap<>();
                                String merchantName = array.getJSONObject(i).getString("storeName");
                                String imgUrl = array.getJSONObject(i).getString("storePic");
                                String address = array.getJSONObject(i).getString("details");
                                String per = "";
                                // per is optional and defaults to an empty string; the other three
                                // fields are required, and a missing one aborts parsing of the
                                // rest of the page.
                                if(array.getJSONObject(i).has("per")){
                                    per = array.getJSONObject(i).getString("per");
                                }
                                // These keys must match the ones FirstTenantAdapter reads.
                                map.put("ImgURL",imgUrl);
                                map.put("MerchantName",merchantName);
                                map.put("Address",address);
                                map.put("Per",per);
                                listitems.add(map);
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Rows parsed before the failing element are already in listitems, so the
                        // adapter is still told to redraw.
                        adapter.notifyDataSetChanged();
                        CommonUtils.showToast(getApplicationContext(),"数据解析失败");
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Steps back only past page 1, so the next pull asks again for the page that
                    // failed.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    String string = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),string);
                    break;
            }
        }
    };

    /**
     * Builds a centred, full-width loading dialog with a red spinner and shows it at once; handler
     * and onDestroy dismiss it.
     */
    private void setDialog() {
        view = (View) getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);

        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));

        Window mWindow = dialog.getWindow();
        mWindow.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes(); //获取对话框当前的参数值
        // Stretches the dialog window to the full display width in pixels.
        p.width = (int) (d.getWidth());      //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.show();
    }

    private void titleView() {
        View titlest = findViewById(R.id.title_layout);
        text1 = (TextView) titlest.findViewById(R.id.title_name);
        text2 = (TextView) titlest.findViewById(R.id.title_name2);
        text1.setText("优先投放商户");
        text2.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if it is still showing when the screen closes, for example if no
        // reply has arrived yet.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
