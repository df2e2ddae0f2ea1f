/*
 * Lets the user pick a bank branch from a paged, searchable list and returns the chosen branch's
 * id and name to the caller as the activity result. onCreate reads province, city and bank from
 * the launching intent, shows a blocking loading dialog and asks for page 1. The handler parses
 * each reply, appends rows to the shared lists and refreshes the adapter. Search, pull-down and
 * pull-up all go through getBankCard with searchKey and pageIndex, so those two fields decide
 * which results and which page a reply extends. Tapping a row ends the activity with RESULT_OK.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CleanableEditText;
import com.example.util.CommAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行支行
 */
public class BankSubbranchMain extends MyBaseActivity implements AdapterView.OnItemClickListener,TextWatcher,PullToRefreshBase.OnRefreshListener2{
    private PullToRefreshListView listView;
    private CleanableEditText ed_search;//搜索框
    private Button btn_search;
    /**
     * Backs the adapter: the handler appends to it, while search and pull-down clear it. Each map
     * holds "bankNameId" as an int and "bankName" as a String, which onItemClick reads back.
     */
    private List<Map<String,Object>> lists;
    private CommAdapter<Map<String,Object>> adapter;
    private AVLoadingIndicatorView av;
    private Dialog dialog;//弹窗
    private String provinceId;
    private String cityId;
    private int bankId;//银行主键
    /**
     * 1-based number of the page last requested; only pull-up raises it, and search and pull-down
     * reset it to 1.
     */
    private int pageIndex;
    /**
     * Set only when the search button is pressed, so text typed without pressing search does not
     * change what refresh and paging ask for.
     */
    private String searchKey="";//当前搜索关键字
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String str1= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(str1);
                        int result= jsonObject.getInt("result");
                        String message=jsonObject.getString("message");
                        // Any result other than 1 only toasts the server message. A missing key
                        // throws JSONException, which is caught and leaves lists unchanged.
                        if (result==1){
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            if (jsonArray!=null){
                                for (int i=0;i<jsonArray.length();i++){
                                    Map<String,Object> map=new LinkedHashMap<>();
                                    int bankBranchId=jsonArray.getJSONObject(i).getInt("bankBranchId");
                                    String branchName=jsonArray.getJSONObject(i).getString("branchName");
                                    map.put("bankNameId",bankBranchId);
                                    map.put("bankName",branchName);
                                    // Rows are appended, not replaced, so pages pile up; callers
                                    // clear lists themselves before asking for page 1.
                                    lists.add(map);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            CommonUtils.showToast(getApplicationContext(),message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed after success, server error and parse failure alike, because
                    // setDialog makes the dialog non-cancelable.
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    break;
                case -1:
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    String str= (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),str);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before setData, because getBankCard reads provinceId, cityId and
        // bankId and the reply is written into lists and adapter. The adapter is attached in
        // setListener after the first request is sent; the reply arrives later through the
        // handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_subbranch_main);
        initView();
        initData();
        setData();
        setListener();
    }

    /**
     * 初始化界面
     */
    private void initView(){
        listView= (PullToRefreshListView) findViewById(R.id.listView);
        ed_search= (CleanableEditText) findViewById(R.id.ed_search);
        btn_search= (Button) findViewById(R.id.btn_search);
        ILoadingLayout top=listView.getLoadingLayoutProxy(true,false);
        top.setPullLabel("正在下拉刷新...");
        top.setRefreshingLabel("正在玩命加载中...");
        top.setReleaseLabel("放开以刷新");
        ILoadingLayout bottom=listView.getLoadingLayoutProxy(false,true);
        bottom.setPullLabel("正在上拉刷新...");
        bottom.setRefreshingLabel("正在玩命加载中...");
        bottom.setReleaseLabel("放开以刷新");
        listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view,null));
    }

    /**
     * 数据源
     */
    private void initData(){
        provinceId=getIntent().getStringExtra("provinceId");
        cityId=getIntent().getStringExtra("cityId");
        // Defaults to 0 when the intent carries no bankId.
        bankId=getIntent().getIntExtra("bankId",0);
        pageIndex=1;
        lists=new ArrayList<>();
        adapter=new CommAdapter<Map<String, Object>>(BankSubbranchMain.this,lists,R.layout.item_bank_card) {
            @Override
            public void itemView(Map<String, Object> item, ViewHolder holder, int i) {
                WindowManager windowManager= BankSubbranchMain.this.getWindowManager();
                Display display=windowManager.getDefaultDisplay();
                int width=display.getWidth();
                int height=display.getHeight();
                PercentLinearLayout layout_item= (PercentLinearLayout) holder.getView(R.id.layout_item);
                TextView item_text= (TextView) holder.getView(R.id.item_text);
                // Each row spans the display width and is 8% of its height, e.g. a 1920 px tall
                // display gives (int)153.6 = 153 px.
                AbsListView.LayoutParams params=new AbsListView.LayoutParams(width, (int) (height*0.08));
                layout_item.setLayoutParams(params);
                String bankName=(String)item.get("bankName");
                item_text.setText(bankName);
            }
        };
    }
    private void setData(){
        // The dialog is shown before the request and handed to postToDialog along with it.
        setDialog();
        getBankCard("",1);
    }
    /**
     * 监听事件
     */
    private void setListener(){
        listView.setOnItemClickListener(this);
        ed_search.addTextChangedListener(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
    }


    /**
     * 获取银行支行
     */
    private void getBankCard(String key,int PageIndex){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("provinceId",provinceId);//省
            jsonObject.put("cityId",cityId);//市
            jsonObject.put("bankId",bankId);//银行ID
            jsonObject.put("key",key);
            jsonObject.put("pageIndex",PageIndex);
            // The fixed size of 10 is what onPullUpToRefresh's pageIndex*10 test assumes.
            jsonObject.put("pageSize",10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The handler and code 1 are passed so the reply is parsed in handleMessage's case 1.
        netutils.getInstance().postToDialog(HttpUrlConstant.GETBANKSUBBRANCH,jsonObject,handler,1,dialog,this);
    }
    /**
     * 弹窗
     */
    private void setDialog(){
        // Each call builds and shows a new dialog and stores it in the dialog field, which the
        // handler and onDestroy dismiss.
        View view=getLayoutInflater().inflate(R.layout.av_loading,null);
        dialog=new Dialog(this,R.style.Theme_Light_Dia);
        av= (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth() ;    //宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        // With cancel disabled, the back key cannot close the dialog; only the handler or
        // onDestroy can.
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
       if (dialog!=null){
           dialog.dismiss();
       }
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The code treats list position 1 as row 0 of lists, so the position is shifted by one
        // before lookup.
        Map<String,Object> map=lists.get(i-1);
        int bankNameId=(int)map.get("bankNameId");
        String bankName=(String)map.get("bankName");
        Intent intent=new Intent();
        intent.putExtra("bankNameId",bankNameId);
        intent.putExtra("bankName",bankName);
        // The caller receives "bankNameId" and "bankName" as extras together with RESULT_OK.
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The button label doubles as a mode flag: "搜索" while the box has text, "取消" when empty,
        // and onClick branches on that exact string.
        if (ed_search.getText().toString().length()>0){
            btn_search.setText("搜索");
        }else {
            btn_search.setText("取消");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
    public void onClick(View v){
        if (v.getId()==R.id.btn_search){
            // Search clears the rows, resets to page 1, stores the typed key and asks for page 1;
            // with an empty box the button finishes the activity instead.
            if (btn_search.getText().toString().equals("搜索")){
                // The adapter is not notified here, so old rows stay visible until the reply's
                // notifyDataSetChanged.
                lists.clear();
                pageIndex=1;
                setDialog();
                searchKey=ed_search.getText().toString();
                getBankCard(searchKey,1);
            }else {
               finish();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        lists.clear();
        // Notified right away so the old rows disappear while page 1 reloads.
        adapter.notifyDataSetChanged();
        pageIndex=1;

        setDialog();
        getBankCard(searchKey,pageIndex);
        // The refresh header is closed after a fixed 500 ms, not when the reply arrives; the
        // loading dialog covers the rest of the wait.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loads more only if every requested page came back full. E.g. pageIndex 2 with 20 rows
        // gives 20 <= 20, so page 3 is asked for; with 15 rows, 20 > 15 shows the all-loaded
        // toast.
        if (pageIndex*10<=lists.size()){
           pageIndex++;
            setDialog();
            getBankCard(searchKey,pageIndex);
        }else {
            CommonUtils.showToast(this,"已加载全部数据");
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }
}
