/*
 * Shows a salesman's withdrawal records in a pull-to-refresh grid, ten rows per page. It reads the
 * salesman id from the "loginSaleman" preferences, hands one shared row list and its adapter to
 * SalemanTxRecordMgr, and asks it for page 1. Each pull then asks for the next page, and the
 * manager appends the new rows to that same list and notifies the adapter.
 */
package com.example.myremainsum.saleman;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.myremainsum.TxRecordAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalemanTxRecordFragment extends Fragment {
	private TxRecordAdapter adapter;
	View rootView;
	private PullToRefreshGridView gridView;
	private List<Map<String, Object>> listitems;
	private SalemanTxRecordMgr txRecordMgr;
	/**
	 * Page last requested. It is incremented before each follow-up request, so the first pull asks
	 * for page 2.
	 */
	private int PageIndex=1;
	private SharedPreferences sprefences;
	private int SalamanId;
	private int pagesize=10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {   
    	super.onCreate(savedInstanceState);    	
		rootView = inflater.inflate(R.layout.tixianrecord_main , container,false);
		findId();
		doNothing();
		
		sprefences=getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		// Falls back to 0 when no id has been stored, and that 0 is then sent as the salesman id.
		SalamanId=sprefences.getInt("SalamanId", 0);
		System.out.println("SalamanId------->"+SalamanId);
		
		listitems=new ArrayList<Map<String,Object>>();
		// The list object is shared: the manager appends to it and the adapter renders it, so both
		// must hold this same instance.
		adapter=new TxRecordAdapter(listitems, getActivity(), 1);
		txRecordMgr=new SalemanTxRecordMgr(getActivity(), adapter,listitems);
		txRecordMgr.getTxRecordData(SalamanId,PageIndex,pagesize, null);		
		
		gridView.setAdapter(adapter); 
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {  
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// sum holds only the row count of the most recent reply, so pages describes that
				// reply alone: 10 rows give 10/10 = 1, and 7 rows give 7/10 + 1 = 1.
				int count=txRecordMgr.sum;
				System.out.println("count="+count);
				int pages=0;
				if(count%pagesize==0){
					pages=count/pagesize;
				}else{
					pages=count/pagesize+1;
				}
				System.out.println("pages=="+pages);
				// The next page is requested as long as the last reply carried any rows. After a
				// reply with zero rows, or before the first reply lands while sum is still 0, the
				// toast shows and PageIndex stays put.
				if(count>0){
					PageIndex+=1;
					System.out.println("当前页=="+PageIndex);
					txRecordMgr.getTxRecordData(SalamanId,PageIndex,pagesize, null);
				}else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				// The manager is given null for the grid, so the refresh indicator is cleared here
				// at once rather than when the reply arrives.
				gridView.onRefreshComplete();   
			} });
		return rootView;
	}

	private void findId() {
		gridView=(PullToRefreshGridView) rootView.findViewById(R.id.lv_tx_record);		
	}

	private void doNothing() {
	}
}
