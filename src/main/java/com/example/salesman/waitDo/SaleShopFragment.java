/*
 * Shows one salesman's shop items in a pull-to-refresh list, fetched page by page from the server.
 * The salesman id comes from the loginSaleman preferences, and jsonData posts a request whose
 * reply is handled by the handler field. The handler appends rows to list and attaches the adapter
 * on the first successful reply. Pull-down, coming back with an OK result from the detail screen,
 * and becoming visible all clear the list and reload page 1. Pull-up asks for the next page only
 * when every loaded page was full.
 */
package com.example.salesman.waitDo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleShopFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private List<Map<String, Object>> list;
    private ShopAdapter adapter;
    /**
     * Never changed after creation, so every reload that passes it asks for page 1.
     */
    private int pageIndex = 1;
    /**
     * Last page asked for by pull-up. Refreshes reset it to 1, and an error reply steps it back by
     * one.
     */
    private int PageIndex = 1;
    private int pagesize = 10;
    private int totle;
    /**
     * Defaults to 0 when no id is stored.
     */
    private int SalamanId;
    public Context context;
    /**
     * Stays null until initData runs. Any refresh requested before the view exists is therefore
     * skipped.
     */
    public Handler mHandle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.salesmanwaitdo_main, container, false);

        // The order matters: listView must exist before setEmptyView, and initData must set
        // SalamanId and the adapter before setData sends its request.
        initView(view);
        listView.setEmptyView(inflater.inflate(R.layout.empty_view,null));

        initData();
        setData();


        setListener();

        return view;
    }

    private void initView(View view) {

        listView = (PullToRefreshListView) view.findViewById(R.id.listView1);

    }

    private void initData() {

        totle = 1;
        context = getActivity();
        list = new ArrayList<>();
        mHandle = new Handler(getActivity().getMainLooper());
        // Created here, but only attached to the list when the first successful reply arrives.
        adapter = new ShopAdapter(list, getContext(), 0);
        SharedPreferences s_share = getActivity().getSharedPreferences("loginSaleman", 0);
        SalamanId = s_share.getInt("SalamanId", 0);
    }

    private void setData() {

        jsonData(SalamanId, pageIndex);

    }

    /**
     * Posts the work to the main looper, so it runs on the UI thread even when called from
     * setUserVisibleHint or onActivityResult. The list is cleared and redrawn at once, so it stays
     * empty until the page 1 reply arrives.
     */
    public void refreshPullRefreshAdapter() {
        if (mHandle != null) {
            mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					list.clear();
					PageIndex=1;
	                jsonData(SalamanId, pageIndex);
	                adapter.notifyDataSetChanged();
	                listView.onRefreshComplete();
				}
			});
        }
        
    }

    private void setListener() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears the old rows before sending the request, so they are not shown together
                // with the new page.
                list.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;

                jsonData(SalamanId, pageIndex);


                // Hides the refresh indicator after 500 ms rather than waiting for the reply.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Tests whether every loaded page was full. With PageIndex 2 and 20 rows, 20-20 =
                // 0, so page 3 is requested. With 15 rows the result is -5, and a toast says that
                // all data has been loaded.
                if (list.size() - PageIndex * 10 >= 0) {
                    PageIndex = PageIndex + 1;


                    jsonData(SalamanId, PageIndex);


                } else {
                    Toast.makeText(getActivity(),"已加载所有数据了", Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }

                }, 500);

            }
        });

        listView.setOnItemClickListener(this);
    }
   /**
    * Created at field initialization, so it binds to the looper of the thread that constructs the
    * fragment.
    */
   Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case -1:
                    String err = (String) msg.obj;
                    // Undoes the pull-up increment, so the next pull-up asks for the same page
                    // again. For example, a failed page 3 sets PageIndex back to 2.
                    if (PageIndex > 1) {
                        PageIndex = PageIndex - 1;
                    }
                    CommonUtils.showToast(getActivity(), err);
                    break;
                case 1:
                    try {
                        String ret = (String) msg.obj;
                        JSONObject json = new JSONObject(ret);
                        JSONArray array = json.getJSONArray("data");
                        // A missing or non-array data field throws, and the catch leaves the list
                        // as it was.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                Map<String,Object> map=new HashMap<>();
                                JSONObject array1= array.getJSONObject(i);
                                String proName=array1.getString("proName");
                                String createDate=array1.getString("createDate");
                                String realMoney=array1.getString("realMoney");
                                String money=array1.getString("money");
                                String proPicSmall=array1.getString("proPicSmall");
                                String storeName=array1.getString("storeName");
                                int productId=array1.getInt("productId");
                                int status=array1.getInt("status");
                                map.put("proName",proName);
                                map.put("createDate",createDate);
                                map.put("realMoney",realMoney);
                                map.put("money",money);
                                map.put("proPicSmall",proPicSmall);
                                map.put("productId",productId);
                                map.put("status",status);
                                map.put("storeName",storeName);
                                // Rows are appended, so the list holds pages in the order their
                                // replies arrive.
                                list.add(map);
                            }
                        }
                        // The adapter is attached here on the first successful response and
                        // notified on each later one.
                        if (listView.getRefreshableView().getAdapter() == null) {
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The parameter hides the pageIndex field, and the request uses the argument. The page size is
     * always 10, which matches the pull-up check.
     */
    private void jsonData(int SalemanId, int pageIndex) {
        JSONObject json = new JSONObject();
        try {
            json.put("saleId", SalemanId);
            json.put("pageIndex", pageIndex);
            json.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALESHOP, json, handler, 1);
    }


    /*条目点击事件*/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List indexes are one less than positions, as list.get(position - 1) shows. Position 0
        // has no row and is ignored.
        if (position != 0) {

            Intent intent = new Intent(context, ShopDetailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("productId", (Integer) list.get(position - 1).get("productId"));
            bundle.putInt("tag", 0);
            intent.putExtra("shopDetail", bundle);

            // Request code 7 is the one onActivityResult checks before reloading.
            startActivityForResult(intent, 7);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 7 reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                    refreshPullRefreshAdapter();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onCreateView. In that case mHandle is null and the refresh
        // does nothing.
        if (isVisibleToUser) {//刷新数据

            refreshPullRefreshAdapter();
        }
    }

}
