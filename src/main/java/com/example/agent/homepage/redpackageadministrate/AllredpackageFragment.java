/*
 * Shows a paged, pull-to-refresh list of red packets for the saved region, optionally filtered by
 * a merchant name kept in the "all" SharedPreferences. onCreateView builds the list and an adapter
 * over a list of maps. It then has an AllredpackageMgr fill that same list from the server, page
 * by page. Pull-down reloads page 1, pull-up asks for the next page while the last page came back
 * full, and refreshPullRefreshAdapter restarts the search with a new merchant name. Tapping a row
 * in states 0–4 or 7 opens RedpackDetailActivity, and an OK result from it reloads the list.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describe:有关红包管理界面的碎片
 */
public class AllredpackageFragment extends Fragment {
    /**
     * Bound to the main looper in onCreateView and null before that, so refreshPullRefreshAdapter
     * does nothing if it is called before the view exists.
     */
    public Handler mHandle;
    /**分页请求数据：每次分页请求10个红包数据*/
    private int PageIndex;
    /**
     * Sent as the page size with every request; onPullUpToRefresh compares the last page's count
     * against a literal 10, which equals this value.
     */
    private int pagesize = 10;
    /**
     * Stays null when there is no network at creation; the pull handlers create it lazily, and
     * refreshPullRefreshAdapter replaces it on each search.
     */
    private AllredpackageMgr allredpackageMgr;
    Drainage_Adapter adapter;
    /**下拉刷新*/
    PullToRefreshListView gvw;
    /**
     * Reread from the "all" preferences before each pull, so paging keeps the merchant filter that
     * the last search stored.
     */
    public String MerchantPYName;
    /**商家模糊搜索*/
    public SharedPreferences sp;
    /**获取区域地址ID*/
    private int regionId;
    /**
     * Static, and set in onCreateView before setAdapter, because setDialog and
     * refreshPullRefreshAdapter inflate and read preferences through it.
     */
    public static FragmentActivity context;
	/**获取数据形成的集合*/
    private List<Map<String, Object>> listitems;
    /**Dialog对话框用于用户体验*/
    private View view;
    /**
     * Replaced on every setDialog call; onDestroy dismisses only the latest instance.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allredpackage_main,container, false);
        // Must run first because it assigns gvw, which setEmptyView, setAdapter and the listeners
        // below all use.
        InitView(view);
        View emptyview = inflater.inflate(R.layout.empty_view, container, false);
        gvw.setEmptyView(emptyview);
        mHandle = new Handler(getActivity().getMainLooper());
        /**获取区域地址ID*/
        SharedPreferences sp2 = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
        // Defaults to 0 when no region was saved; this value is sent unchanged with every request
        // this fragment makes.
        regionId = sp2.getInt("regionId", 0);
        context = getActivity();
        // Must be set before setAdapter, whose first request uses it as the page number.
        PageIndex = 1;
        setAdapter();
        /**列表的item监听*/
        gvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**下拉刷新触发事件取消item第一个元素*/
                if (position != 0) {
                    // Rows are offset by one from listitems; for example, tapping the first data
                    // row gives position 1, which reads listitems index 0.
                    int bonusState = (Integer) listitems.get(position - 1).get("BonusState");
                    int bonusId = (Integer) listitems.get(position - 1).get("BonusId");
                    String url = (String) listitems.get(position - 1).get("ImgURL");
                    String rpName = (String) listitems.get(position - 1).get("BounsName");
                    Double rpMoney = (Double) listitems.get(position - 1).get("Account");
                    int putNum = (Integer) listitems.get(position - 1).get("putNum");
                    int receiveNum = (Integer) listitems.get(position - 1).get("ReceiveNum");
                    int UsingNum = (Integer) listitems.get(position - 1).get("UsingNum");
                    String reason = (String) listitems.get(position - 1).get("Reason");

                    /**获取当前红包状态跳转分支*/
                    if (bonusState == 0 || bonusState == 1 || bonusState == 2 || bonusState == 3 || bonusState == 7 || bonusState == 4) {
                            /**判断网络连接状态*/
                            if (CommonUtils.checkNetworkInfo(getActivity())) {
                                Intent intent = new Intent(getActivity(), RedpackDetailActivity.class);
                                Bundle bundle = new Bundle();
                                // Only these fields go to the detail screen; "tag" is always "in"
                                // from this list.
                                bundle.putInt("state", bonusState);
                                bundle.putString("tag", "in");
                                bundle.putInt("BonusId", bonusId);
                                bundle.putString("ImgURL", url);
                                bundle.putString("BounsName", rpName);
                                bundle.putDouble("Account", rpMoney);
                                bundle.putInt("putNum", putNum);
                                bundle.putInt("ReceiveNum", receiveNum);
                                bundle.putInt("UsingNum", UsingNum);
                                intent.putExtras(bundle);
                                // Request code 1 is the one onActivityResult checks before
                                // reloading.
                                startActivityForResult(intent, 1);
								// Sets a static field on OffShelfActivity to 1 on every detail
								// launch from this list.
								OffShelfActivity.offshelf = 1;
                            } else {
                                CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                            }
                    }
                }
            }
        });

        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    sp = getActivity().getSharedPreferences("all",Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // Clears the list object that the manager appends to, so page 1 replaces the
                    // old rows instead of adding to them.
                    listitems.clear();
                    adapter.notifyDataSetChanged();
                    PageIndex = 1;
                    // A manager exists already unless the first load was skipped for lack of
                    // network.
                    if (allredpackageMgr == null) {
                        setDialog();
                        allredpackageMgr = new AllredpackageMgr(getActivity(), adapter, listitems, dialog);
                    }
                    allredpackageMgr.getAllRedPackageData(regionId,PageIndex,pagesize,MerchantPYName,null);
                } else {
                    CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
                }
                // The pull indicator closes after a fixed 500 ms, whether or not the response has
                // arrived.
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no manager yet there is no page 1, so a pull-up is treated as a pull-down.
                if (allredpackageMgr == null) {
                    onPullDownToRefresh(refreshView);
                    return;
                }
                if (CommonUtils.checkNetworkInfo(getActivity())) {
                    sp = getActivity().getSharedPreferences("all", Context.MODE_PRIVATE);
                    MerchantPYName = sp.getString("MerchantPYName", null);
                    // sum is the row count of the last page; for example, 10 rows gives 10/10 = 1
                    // and loads the next page, while 7 rows gives 0 and shows the all-loaded
                    // toast.
                    if(allredpackageMgr.sum/10>0){
                        PageIndex++;
                        allredpackageMgr.getAllRedPackageData(regionId, PageIndex, pagesize, MerchantPYName,null);
                    }else{
                        Toast.makeText(getActivity(),"已加载所有数据了",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtils.showToast(getActivity(),"网络连接异常，请检查网络");
                }
                gvw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gvw.onRefreshComplete();
                    }
                }, 500);
            }
        });
        return view;
    }

    //设置列表的数据适配器
    private void setAdapter() {
        //得到屏幕宽度和高度
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // These sizes go to the adapter in (height, width) order.
        int width = wm.getDefaultDisplay().getWidth();
        int height= wm.getDefaultDisplay().getHeight();
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new Drainage_Adapter(getActivity(), listitems,height,width);
        // The first load passes a null merchant name, so it is unfiltered even if a name is stored
        // in preferences.
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            /**显示自定义对话框*/
            setDialog();
            allredpackageMgr = new AllredpackageMgr(getActivity(), adapter, listitems, dialog);
                /**请求所有的红包的数据*/
             allredpackageMgr.getAllRedPackageData(regionId, PageIndex, pagesize,null,null);
            } else {
                 CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
            }
        // The adapter is attached even without network, so the empty view can show.
        gvw.setAdapter(adapter);
    }


    private void InitView(View v) {
        gvw = (PullToRefreshListView) v.findViewById(R.id.listView1);
        // The (true, false) proxy sets the header labels used for pull-down, and the (false, true)
        // proxy below sets the footer labels used for pull-up.
        ILoadingLayout ild1 = gvw.getLoadingLayoutProxy(true,false);
        ild1.setPullLabel("正在下拉刷新...");
        ild1.setRefreshingLabel("正在玩命加载中...");
        ild1.setReleaseLabel("放开以刷新");
        ILoadingLayout ild2 = gvw.getLoadingLayoutProxy(false,true);
        ild2.setPullLabel("正在上拉刷新...");
        ild2.setRefreshingLabel("正在玩命加载中...");
        ild2.setReleaseLabel("放开以刷新");
    }

    /**模糊搜索重置标记刷新*/
    public void refreshPullRefreshAdapter(final String MerchantPName){
        // Network is checked when this method is called, not when the posted runnable runs.
        if (CommonUtils.checkNetworkInfo(getActivity())) {
            if(mHandle!=null)
            {
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // A new dialog is shown and handed to a new manager below, so that
                        // manager's response handler dismisses this dialog.
                        setDialog();
                        listitems.clear();
                        PageIndex = 1;
                        // Storing the name lets later pull-down and pull-up requests reuse the
                        // same filter.
                        sp = context.getSharedPreferences("all", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("MerchantPYName", MerchantPName);
                        edit.commit();
                        allredpackageMgr = new AllredpackageMgr(context, adapter, listitems, dialog);
                        allredpackageMgr.getAllRedPackageData(regionId,PageIndex,pagesize,MerchantPName,null);
                        adapter.notifyDataSetChanged();
                        gvw.onRefreshComplete();
                    }
                });
            }
        } else {
            CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Builds a full-screen-width loading dialog and shows it at once; it stays up until the
     * manager's handler dismisses it.
     */
    private void setDialog(){
        view = context.getLayoutInflater().inflate(
                R.layout.av_loading, null);
        dialog = new Dialog(context,
                R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //设置Dialog显示的位置
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when setDialog never ran, which happens when there was no network at creation and
        // no pull or search followed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail screen (request code 1) reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            /**从SharedPreferences读取商家搜索名*/
            MerchantPYName = getActivity().getSharedPreferences("all",Context.MODE_PRIVATE).getString("MerchantPYName", null);
            refreshPullRefreshAdapter(MerchantPYName);
        }

    }
}
