/*
 * Shows a salesman's red-packet list as a pull-to-refresh list and opens a detail screen when an
 * entry is tapped. The fragment builds one shared listitems list and one Drainage_Adapter and
 * passes both to SalemanAllredpackageMgr. The manager fetches one page at a time and appends the
 * parsed rows to that same list, then notifies the adapter. Pulling down clears the list and
 * reloads page 1, and pulling up asks for the next page. A RESULT_OK reply to request code 8
 * reloads from page 1, filtered by the merchant name stored in the "SaleAll" preferences.
 */
package com.example.salesman.redpackage;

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

import com.example.agent.homepage.redpackageadministrate.Drainage_Adapter;
import com.example.fubaagent.R;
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
 * The request that is running still holds the adapter, list and dialog it was built with, and the
 * list is kept current only by mutating it in place.
 */
public class SalemanAllredpackageFragment extends Fragment {
	
    public Handler mHandle;
    static Drainage_Adapter adapter;
    private List<Map<String, Object>> listitems;
    private FragmentActivity context;
    private int SalamanId;
    private int AgentsId;
    PullToRefreshListView listView; //拉动刷新列表
    private int PageIndex;
    private int pagesize = 10;
    private SalemanAllredpackageMgr allredpackageMgr;//红包一览管理对象
    private SharedPreferences sp;
    private String MerchantPYName;//商家名称

    
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// InitView must run before setEmptyView and setAdapter because both use listView, which
		// InitView assigns.
		View view = inflater.inflate(R.layout.allredpackage_main, container, false);
		//初始化Xml组件
		InitView(view);
		//数据为空时显示值
		LayoutInflater infla = (LayoutInflater) inflater;
		View myFooter = infla.inflate(R.layout.empty_view, null, false);
		listView.setEmptyView(myFooter);
		
		// context, SalamanId and PageIndex are set before setAdapter because setAdapter shows the
		// dialog through context and requests the first page with these values.
		context = getActivity();
		mHandle = new Handler(getActivity().getMainLooper());
		SharedPreferences sp1 = getActivity().getSharedPreferences("loginSaleman",  Context.MODE_PRIVATE);
		SalamanId = sp1.getInt("SalamanId", 0);
		// The default is the field's current value, which is 0 on a fresh fragment.
		AgentsId = sp1.getInt("AgentsId", AgentsId);
		PageIndex = 1;
		setAdapter();//关联Adapter
		//点击进入红包详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				// List positions are one ahead of listitems indexes, so position 0 is ignored and,
				// for example, tapping position 3 reads listitems.get(2).
				if (position!=(0)) {
					int  state = (Integer)listitems.get(position-1).get("BonusState");
					int  id = (Integer)listitems.get(position-1).get("BonusId");
					String   imgurl = (String) listitems.get(position-1).get("ImgURL");
					String  bouname= (String) listitems.get(position-1).get("BounsName");
					// The manager stores Account with getDouble and the counts as ints, so these
					// casts match the boxed types in the map.
					Double  account= (Double) listitems.get(position-1).get("Account");
					int  putNum = (Integer) listitems.get(position-1).get("putNum");
					int  receNum = (Integer)listitems.get(position-1).get("ReceiveNum");
					int  usimNum = (Integer)listitems.get(position-1).get("UsingNum");
					// BonusTypeId is stored as an Integer and is passed on as a String.
					String bonusTypeId = String.valueOf(listitems.get(position-1).get("BonusTypeId"));
					int setUserType = (Integer) listitems.get(position-1).get("setUserType");
					// Only states 0 to 4 and 6 open the detail screen; a row in any other state,
					// such as 5, does nothing when tapped.
					if (state==0||state==1||state==2||state==3||state==4||state==6) {
						if (CommonUtils.checkNetworkInfo(getActivity())) {
							Intent intent = new Intent(getActivity(), SalemanRedpackDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("state", state);
							bundle.putInt("BonusId", id);
							bundle.putString("ImgURL", imgurl);
							bundle.putString("BounsName", bouname);
							bundle.putDouble("Account", account);
							bundle.putInt("putNum", putNum);
							bundle.putInt("ReceiveNum", receNum);
							bundle.putInt("UsingNum", usimNum);
							bundle.putInt("AgentsId", AgentsId);
							bundle.putInt("SalamanId", SalamanId);
							bundle.putString("BonusTypeId", bonusTypeId);
							bundle.putInt("setUserType",setUserType);
							intent.putExtras(bundle);
							// 请求码 8：红包详情
							startActivityForResult(intent, 8);
							OffShelfActivity.offshelf=3;
						}else {
							CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
						}
					}
				}
			}
        });
    
        //下拉列表监听事件
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	//下拉刷新
        	if (CommonUtils.checkNetworkInfo(getActivity())) {
        		// The merchant filter is read again on every pull, so a name saved elsewhere under
        		// "SaleAll" applies to the next reload.
        		sp = getActivity().getSharedPreferences("SaleAll", Context.MODE_PRIVATE);
            	MerchantPYName = sp.getString("MerchantPYName", null);
            	listitems.clear();
            	adapter.notifyDataSetChanged();
            	// The manager is still null if setAdapter ran without a network, so it is created
            	// here on the first pull that has one.
            	if (allredpackageMgr == null) {
            		setDialog2();
            		allredpackageMgr = new SalemanAllredpackageMgr(getActivity(), adapter, listitems, loadingDialog);
            	}
                PageIndex = 1;  
                allredpackageMgr.getAllRedPackageData(SalamanId, PageIndex, pagesize, MerchantPYName, null);
			}else {
				CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
			}  
            
		// The refresh indicator is closed after 500 ms whether or not a request was sent, and
		// without waiting for the response.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 500);
			
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	//上拉加载
        	if (allredpackageMgr == null) {
        		// If no manager exists yet, pulling up falls back to a full page-1 reload.
        		onPullDownToRefresh(refreshView);
        		return;
        	}
        	if (CommonUtils.checkNetworkInfo(getActivity())) {
        		sp = getActivity().getSharedPreferences("SaleAll", Context.MODE_PRIVATE);
            	MerchantPYName = sp.getString("MerchantPYName", null);
        		// sum is the row count of the last page that loaded, so this is true only when
        		// that page was full: sum 10 gives 1 and loads the next page, sum 7 gives 0 and
        		// shows the "all loaded" toast.
        		if (allredpackageMgr.sum / pagesize > 0) {
					PageIndex += 1;
					allredpackageMgr.getAllRedPackageData(SalamanId,PageIndex,pagesize,MerchantPYName,null);
				} else {
					CommonUtils.showToast(getActivity(), "已加载所有数据了");
				}
			}else {
				CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
			}
        	listView.postDelayed(new Runnable() {

    			@Override
    			public void run() {
    				listView.onRefreshComplete();
    			}
    		}, 500);
            
        }
});
		return view;
	}
	 /**
     * 关联数据Adapter
     */
    private void setAdapter(){
    	// This one list object is shared by the adapter and every manager; clearing it in place
    	// keeps all of them pointed at the same data.
    	listitems = new ArrayList<Map<String, Object>>();//存入数据的链表
    	WindowManager m = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int ScreenWidth = m.getDefaultDisplay().getWidth();
		int ScreenHeight = m.getDefaultDisplay().getHeight();
    	// The adapter takes the screen height before the width.
    	adapter = new Drainage_Adapter(getActivity(), listitems, ScreenHeight, ScreenWidth);
    	if (CommonUtils.checkNetworkInfo(getActivity())) {
    		setDialog2();
        	allredpackageMgr = new SalemanAllredpackageMgr(getActivity(), adapter, listitems, loadingDialog);
        	// The first load sends no merchant filter, because null makes the manager leave
        	// merchantName out of the request.
        	allredpackageMgr.getAllRedPackageData(SalamanId, PageIndex, pagesize, null, null);
		}else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}
        listView.setAdapter(adapter);
    }
    /**
     * Sets the prompts shown while pulling down (the header) and while pulling up (the footer).
     */
    private void InitView(View view) {
    	
		listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
		// 下拉刷新加载属性设置
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}
    /**
     * 刷新数据添加到listitems里面
     * @param MerchantPYName	商家名称
     */
	public void refreshPullRefreshAdapter(String MerchantPYName) {
		if (CommonUtils.checkNetworkInfo(getActivity())) {
			if (mHandle != null) {
				// Posted to the main-looper handler, so the list, adapter and dialog are touched
				// on the UI thread.
				mHandle.post(new Runnable() {
					@Override
					public void run() {
						listitems.clear();
						PageIndex = 1;
						setDialog2();
						// Each reload creates a new manager with a newly shown dialog; the
						// pagination sum starts again from this request's reply.
						allredpackageMgr = new SalemanAllredpackageMgr(context, adapter, listitems, loadingDialog);
						allredpackageMgr.getAllRedPackageData(SalamanId, PageIndex, pagesize, MerchantPYName, null);
						// The list has just been cleared, so the empty view shows until the
						// manager appends the new page.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
				});
			}
		}else {
			CommonUtils.showToast(getActivity(), "网络连接异常，请检查网络");
		}

	}
	@Override
	public void onResume() {

		super.onResume();
	}

    /**
     * 等待对话框
     */
    private Dialog loadingDialog;
	
	/**
	 * Each call inflates and shows a new dialog and stores it in loadingDialog; a manager created
	 * earlier keeps the dialog it was given.
	 */
	private void setDialog2() {

		View view = context.getLayoutInflater().inflate(R.layout.av_loading,null);
		loadingDialog = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView av = (AVLoadingIndicatorView) view.findViewById(R.id.avi); 
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.setContentView(view);
		
		// 设置等待窗口宽度
		Display defaultDisplay = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
		// The dialog window is stretched to the full display width.
		lp.width = defaultDisplay.getWidth(); // 得到屏幕的宽度
		loadingDialog.getWindow().setAttributes(lp);
		loadingDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			// Only request code 8, the detail screen, triggers a reload.
			switch (requestCode) {
			case 8:
				SharedPreferences sp1 = context.getSharedPreferences("SaleAll", Context.MODE_PRIVATE);
		    	String MerchantPYNames = sp1.getString("MerchantPYName", null);
				refreshPullRefreshAdapter(MerchantPYNames);
				break;
			}
		}
	}
	 @Override
		public void onDestroy() {
			super.onDestroy();
			// loadingDialog is the most recent dialog created by this instance.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Clearing the static field drops the class-level reference to the adapter; managers
			// keep their own reference.
			adapter = null;
		}
}
