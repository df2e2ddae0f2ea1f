/*
 * Drop-down list of partners used to filter profit records, loaded from the server ten at a time.
 * init inflates the layout, wraps data in a TextAdapter and requests page 1. The handler appends
 * partner names to data and their ids to vulesList, two lists kept parallel by index. Scrolling to
 * the last row and stopping requests the next page. A tap stores the chosen name and id and
 * reports the 1-based position and the name to the OnSelectListener.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewLeft extends RelativeLayout implements ViewBaseAction,OnScrollListener{

	private ListView mListView;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * Id of the chosen partner, taken from vulesList at the tapped index; 0 means the all-partners
	 * entry.
	 */
	private int vules;
	/**
	 * Last page requested; starts at 1 and grows by one each time the list is scrolled to its end.
	 */
	private int PageIndex = 1;
	private List<String> data = new ArrayList<String>();
	/**
	 * Partner ids, where index i belongs to the name at index i of data.
	 */
	private List<Integer> vulesList = new ArrayList<Integer>(); 
	private Boolean isflag = false;

	public int getVules() {
		return vules;
	}

	private String showText="全部合伙人";

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public String getShowText() {
		return showText;
	}

	/**
	 * Only stores the label; unlike the other constructors it does not run init, so no layout is
	 * inflated and no data is requested.
	 */
	public ViewLeft(Context context, String showText) {
		super(context);
		this.showText = showText;
	}

	private void init(Context context){
		setData(context,1);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));
		mListView = (ListView)findViewById(R.id.listView);
		adapter = new TextAdapter(context, R.string.no_data, data,
				R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// The first entry is preselected only if data already holds items at this point.
		if (data.size() > 0) {
			adapter.setSelectedPositionNoNotify(0);//默认选中第一个
			showText = data.get(0);
			vules = vulesList.get(0);
		}
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(this);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					showText = data.get(position);
					vules = vulesList.get(position);
					// The position is sent 1-based as text, so tapping the third row sends "3";
					// the selection is stored only when a listener is set.
					mOnSelectListener.getValue(position + 1 + "",data.get(position));
				}
			}
		});

	}
	public ViewLeft(Context context) {
		super(context);
		init(context);
	}

	public ViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewLeft(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOnSelectListener(OnSelectListener mOnSelectListener){
		this.mOnSelectListener = mOnSelectListener;
	}
	/**
	 * 填充选中事件要传回的参数
	 */
	public interface OnSelectListener{
		public void getValue(String position , String showText);
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * 所属合伙人信息
	 */
	private void setData(final Context context,int pageIndex){
		// The region id comes from the "address" preferences under "regionId", and is 0 when it
		// was never saved.
		SharedPreferences preferences = context.getSharedPreferences("address", Context.MODE_PRIVATE);
		int id = preferences.getInt("regionId", 0);
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("agentRegionId", id);
			jsonobject.put("pagesize", 10);
			jsonobject.put("pageIndex", pageIndex);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SALEMANLIST_DATA, jsonobject, handler, 1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = 0;
			switch (msg.what) {
			case 1:
				String resultStr = (String) msg.obj;
				// A null reply and a result other than 1 both leave the list unchanged.
				if ( resultStr != null ) {
					try {
						JSONObject jsonObject = new JSONObject(resultStr);
						result = jsonObject.getInt("result");
						String message = jsonObject.getString("message");
						if (result == 1) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							// Each page is collected in local lists first, so names and ids are
							// appended together after the whole page has parsed.
							List<String> data = new ArrayList<String>();
							List<Integer> vulesData = new ArrayList<Integer>();
							// The "all partners" entry, with value 0, is added only while the list is
							// empty, so data and vulesList stay aligned index for index across pages.
							if (ViewLeft.this.data.isEmpty()) {
								data.add("全部合伙人");
								vulesData.add(0);
							}
							for (int i = 0; i < jsonArray.length();i++) {
								String salemanName = jsonArray.getJSONObject(i)
										.getString("salemanName");
								int salemanCode = jsonArray.getJSONObject(i).getInt("salemanId");
								vulesData.add(salemanCode);
								data.add(salemanName);
							}
							// Pages are appended, not replaced: a first page of 10 partners gives
							// 11 rows with the all-partners entry, and a second full page makes
							// 21.
							ViewLeft.this.data.addAll(data);
							ViewLeft.this.vulesList.addAll(vulesData);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

			// getCount covers every row loaded so far, so this fires whenever the last loaded row
			// is visible when scrolling stops.
			if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
				PageIndex += 1;
				setData(getContext(),PageIndex);

			}
		}
	}
}
