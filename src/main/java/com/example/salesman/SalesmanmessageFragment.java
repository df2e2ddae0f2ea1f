/*
 * Shows a salesman's messages in a pull-to-refresh grid and lets the user clear them. onCreateView
 * reads the salesman id from the "loginSaleman" preferences and builds one list that both the
 * adapter and SalesmanmessageMgr hold. It then asks the manager for page 1; pulling down restarts
 * at page 1 and pulling up asks for the next page. The clear button asks for confirmation, shows a
 * loading dialog and posts a clear request whose reply reaches handler as what 2. On success
 * RefreshPullRefreshAdapter reloads the list and also requests the count handled as what 1, which
 * toggles the dot on SalesmanActivity.
 */
package com.example.salesman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanmessageFragment extends Fragment {
    private List<Map<String, Object>> listitems;  //存放数据
    private SalesmanmessageAdapter adapter;
    private TextView text1,text2;
    private Dialog dialog;
    private int posi;
    private PullToRefreshGridView lv;
    /**
     * PageIndex is the 1-based page sent to the server: it is reset to 1 on every full reload and
     * incremented by each pull-up that finds more data; pagesize stays 10.
     */
    public int PageIndex = 1,pagesize = 10;
    /**
     * Read from preferences in onCreateView, with 0 when nothing was saved; every request in this
     * class sends it as agSaleId.
     */
    public int SalamanId;
    /**
     * Bound to the main looper, so RefreshPullRefreshAdapter can run its reload on the UI thread
     * whichever thread calls it.
     */
    public Handler mHandle;
    private AVLoadingIndicatorView av;
    private View view;
    public SalesmanmessageMgr salesmanmessageMgr;
    public RefreshPullRefreshAdapter refreshAdapter;
    View v;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       // The inflated root is stored in the field v before findid() runs, because findid() looks
       // up the grid through that field.
       v=inflater.inflate(R.layout.salesmanmessage_main,container,false);
        mHandle = new Handler(getActivity().getMainLooper());
        findid();
        titleView(v);
        lv.setEmptyView(inflater.inflate(R.layout.empty_view,null));  //默认空界面
        method();
        SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        SalamanId = sp.getInt("SalamanId",0);
        // The same list instance goes to the adapter and the manager, so rows the manager appends
        // appear once notifyDataSetChanged is called.
        listitems = new ArrayList<Map<String,Object>>();
        refreshAdapter=new RefreshPullRefreshAdapter(SalamanId);
        adapter = new SalesmanmessageAdapter(listitems, getActivity(), null);
        //初始化业务逻辑
        salesmanmessageMgr = new SalesmanmessageMgr(getActivity(),adapter,listitems);
        // The listView argument is null here and in every call in this class, so the manager never
        // closes the refresh header itself.
        salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
        //绑定适配器
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clearing first makes page 1 replace the shown rows; the manager only ever
                // appends.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
                // The refresh indicator is closed after a fixed 500 ms, whether or not the server
                // has answered by then.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // sum is the row count of the last page received. A full page of 10 gives 10/10 =
                // 1, so the next page is requested; a page of 7 gives 0, so no request is made and
                // a toast is shown instead.
                if(salesmanmessageMgr.sum/10>0) {
                    PageIndex++;
                    salesmanmessageMgr.getInformationData(SalamanId, PageIndex, pagesize, null);
                }else{
                    Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });

        return v;
    }

    /**
     * Sets separate pull, refreshing and release labels for the top (pull-down) and bottom
     * (pull-up) loading layouts.
     */
    private void findid() {
        lv = (PullToRefreshGridView) v.findViewById(R.id.listView1);
        //初始化 刷新设置
        ILoadingLayout loadingLayout = lv.getLoadingLayoutProxy(true, false);
        loadingLayout.setPullLabel("正在下拉刷新...");
        loadingLayout.setRefreshingLabel("正在玩命加载中...");
        loadingLayout.setReleaseLabel("放开以刷新");
        ILoadingLayout endLoadingLayout = lv.getLoadingLayoutProxy(false, true);
        endLoadingLayout.setPullLabel("正在上拉刷新...");
        endLoadingLayout.setRefreshingLabel("正在玩命加载中...");
        endLoadingLayout.setReleaseLabel("放开以刷新");
    }

    /**
     * Posts the id as a string; the reply arrives in handler as what 1 and only drives the dot on
     * SalesmanActivity, not the list.
     */
    public void getInformationData(int agSaleId) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("agSaleId", agSaleId + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALEMESSAG_DATA, jsonobj, handler, 1);
    }

    /**
     * Hides the back arrow and turns the second title text into the clear button, which opens the
     * confirmation dialog.
     */
    private void titleView(View v) {
        View view=v.findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        ImageView back=(ImageView) v.findViewById(R.id.image_back);
        back.setVisibility(View.GONE);
        text1.setText("消息");
        text2.setText("清空");
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage();
            }
        });
    }


    /**
     * 使用dialog加载对话框动画效果
     */
    private void setDialog() {
        // The dialog is kept in a field so that handler and onDestroy can dismiss it later; its
        // width is set to the full display width.
        view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        //获取屏幕的宽，并设置dialog的宽
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutparams = dialog.getWindow().getAttributes();
        layoutparams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutparams);
        dialog.show();
    }

    /**
     * 清空消息
     * @param sId
     * @param Status
     */
    private void clearInformation(int sId,int Status) {
        // operateType carries Status, which is 1 in the only call shown. The dialog field is
        // handed to postToDialog, so setDialog must run first, and the reply comes back to handler
        // as what 2.
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("agSaleId", sId );
            jsonobj.put("operateType", Status );
            netutils.getInstance().postToDialog(HttpUrlConstant.CLEARINFORMATION, jsonobj, handler, 2, dialog,getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 1 triggers a reload; if refreshAdapter is
        // still null, a new one is built with the current SalamanId.
        switch (resultCode){
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if(refreshAdapter==null){
                            new RefreshPullRefreshAdapter(SalamanId).refreshPullRefreshAdapter();
                        }else{
                            refreshAdapter.refreshPullRefreshAdapter();
                        }
                        break;
                }
        }
    }

    /**
     * Handler处理
     */
    Handler handler = new Handler() {
        // This Handler is created with no Looper argument, so it binds to the Looper of the thread
        // that constructs the fragment. It handles what 1 (unread count), 2 (clear result) and -1
        // (request failure).
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(data);
                        int result = jo.getInt("result");
                        if (result == 1) {
                            // A count above 0 shows the dot; 0 or a negative value hides it. Any
                            // other result value leaves the dot as it is.
                            int data1 = jo.getInt("data");
                            if(data1>0){
                                SalesmanActivity.iv_dian.setVisibility(View.VISIBLE);
                            } else {
                                SalesmanActivity.iv_dian.setVisibility(View.INVISIBLE);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String sud = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(sud);
                        int re = json.getInt("result");
                        String ms = json.getString("message");
                        // The loading dialog is dismissed before the result is checked, so it
                        // closes on both success and failure.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only a result of 1 reloads the list; in every case the server's message
                        // is shown as a toast.
                        if(re==1){
                            //刷新数据
                            if(refreshAdapter!=null){
                                refreshAdapter.refreshPullRefreshAdapter();
                            }
                        }
                        CommonUtils.showToast(getActivity(),ms);
                    }catch (JSONException e){
                        // An unparsable reply still closes the dialog, so the spinner is not left
                        // on screen.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                        CommonUtils.showToast(getActivity(),"前面拥挤，请稍后再试.");
                    }
                    break;
                // A failed request shows a generic toast and closes any loading dialog that is
                // open.
                case -1:
                    CommonUtils.showToast(getActivity(),"前面拥挤，请稍后再试...");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * 显示消息提醒
     * */
    private void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("是否要清空消息提示");
        builder.setTitle("温馨提示");
        builder.setNegativeButton("点错了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setDialog runs before clearInformation so the new dialog is the one passed to
                // postToDialog and later dismissed by handler.
                setDialog();
                clearInformation(SalamanId,1);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that may still be showing, so it does not stay on screen after
        // the fragment is destroyed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Holds its own copy of the salesman id taken at construction; later changes to the fragment's
     * SalamanId do not reach it.
     */
    class RefreshPullRefreshAdapter {
        int SalamanId;
        public RefreshPullRefreshAdapter(int sid){
            this.SalamanId=sid;
        }
        public void refreshPullRefreshAdapter(){
            // Posted to mHandle, so clearing the list, notifying the adapter and ending the
            // refresh all run on the main thread.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    listitems.clear();
                    PageIndex = 1;
                    // Requests the unread count for the dot first, then page 1 of the list; the
                    // rows from page 1 are appended to the list once its reply arrives.
                    getInformationData(SalamanId);
                    salesmanmessageMgr.getInformationData(SalamanId,PageIndex,pagesize,null);
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }
    private void method(){}
}
