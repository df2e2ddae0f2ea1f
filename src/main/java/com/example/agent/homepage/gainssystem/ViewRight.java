/*
 * Drop-down list of profit categories used to filter profit records, loaded once when the view is
 * built. init inflates the layout, wraps data in a TextAdapter and posts a request with state 0.
 * The handler builds an "all categories" entry with value 0, then one entry per key of the reply's
 * data object, paired with the mainId of that key's first array element. A tap stores the chosen
 * name and id and reports the 1-based position and the name to the OnSelectListener.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRight extends RelativeLayout implements ViewBaseAction{

	private ListView mListView;
	private TextAdapter adapter;
	private OnSelectListener mOnSelectListener;
	private List<String> data = new ArrayList<String>();
	/**
	 * Category ids, where index i belongs to the name at index i of data.
	 */
	private List<Integer> vulesData = new ArrayList<Integer>();
	/**
	 * mainId of the chosen category; 0 means the all-categories entry.
	 */
	private int vules;
	public int getVules() {
		return vules;
	}
	private String showText="全部分类";

	public String getShowText() {
		return showText;
	}
	/**
	 * 设定要显示的内容
	 * @param context
	 */
	private void init(Context context){
		setData();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);

		adapter = new TextAdapter(context, R.string.no_data, data,
				R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		if (data.size() > 0) {
			adapter.setSelectedPositionNoNotify(0);//默认选中第一个
			showText = data.get(0);
			vules = vulesData.get(0);
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					showText = data.get(position);
					vules = vulesData.get(position);
					// The position is sent 1-based as text, e.g. the first category after "全部分类"
					// sends "2".
					mOnSelectListener.getValue(position + 1 + "",data.get(position));
				}
			}
		});

	}
	public ViewRight(Context context) {
		super(context);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewRight(Context context, AttributeSet attrs, int defStyle){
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
	 * 设定右侧listView数据
	 */
	private void setData(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("state", 0);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SX, jsonObject, handler, 1);
	}

	//设定要填充的数据
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				String resultStr = (String) msg.obj;
				// Fresh local lists are used for each reply, so the all-categories entry heads
				// each batch that gets appended.
				List<String> data = new ArrayList<String>();
				List<Integer> vulesData = new ArrayList<Integer>();
				data.add("全部分类");
				vulesData.add(0);
				try {
					JSONObject jsonObject = new JSONObject(resultStr);

					JSONObject jsonObject2 = jsonObject.getJSONObject("data");


					// Categories appear in the order keys() yields them, not in any sorted order.
					Iterator<String> iterator = jsonObject2.keys();

					while(iterator.hasNext()) {
						String key = iterator.next();
						// The entry named "keys" is not a category, so it is skipped.
						if(!key.equals("keys")){

							data.add(key);
							JSONArray jsonArray  = jsonObject2.getJSONArray(key);

							// Only the first element's mainId is used; an empty array throws a
							// JSONException, which skips the whole reply.
							int  mainId = jsonArray.getJSONObject(0).getInt("mainId");

							vulesData.add(mainId);
						}
					}
					// The fields are appended only after every key has parsed, so a failure
					// part-way adds nothing.
					ViewRight.this.vulesData.addAll(vulesData);
					ViewRight.this.data.addAll(data); 
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
