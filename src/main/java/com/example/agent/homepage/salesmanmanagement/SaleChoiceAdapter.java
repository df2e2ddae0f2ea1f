/*
 * Lists candidate partners who can take over a removed partner's shops, inside ChoiceSaleActivity.
 * Tapping a row checks its box and asks for confirmation. Confirming shows a full-width loading
 * overlay and posts the delete with the removed partner's id, the region id and the chosen
 * partner's id. The reply arrives on handler, and a success sets RESULT_OK on the hosting activity
 * and finishes it. isFlag holds each row's checked state and is shared by getView and the cancel
 * button.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleChoiceAdapter extends BaseAdapter {
	/**
	 * Each row map needs non-null "SalamanName", "SalamanPhone" and "SalamanId" values, since
	 * toString is called on them.
	 */
	private List<Map<String, Object>> lists;
	private Context context;
	private int agentRegionId;
	private AVLoadingIndicatorView av;
	private Dialog dialog;
	private View view;
	/**
	 * Id of the partner being removed; it is sent with every delete request from this adapter.
	 */
	private String salemanId;
	
	public SaleChoiceAdapter(List<Map<String, Object>> lists, Context context, int agentRegionId, String salemanId) {
		super();
		this.lists = lists;
		this.context = context;
		this.agentRegionId = agentRegionId;
		this.salemanId = salemanId;
	}

	@Override
	public int getCount() {
		if (lists != null) {
			return lists.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A holder is built only when a new row view is inflated; recycled views reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.choice_item, parent, false);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);

		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.name.setText(lists.get(position).get("SalamanName").toString());
		holder.phone.setText(lists.get(position).get("SalamanPhone").toString());
		// The row's checkbox shows the state saved in isFlag for this position.
		holder.position = position;
		// Positions never tapped have no entry and get null, so a recycled view does not carry
		// over the previous row's check.
		Boolean checked = isFlag.get(position);
		holder.button.setChecked(checked != null && checked);
		holder.choice_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The true flag is stored before the dialog opens, so a row stays checked on
				// rebinding unless cancel clears it.
				isFlag.put(position, true);
				holder.button.setChecked(true);
				showbuider(holder, lists.get(position).get("SalamanId").toString());
			}
		});
        return convertView;
	}

	private Map<Integer, Boolean> isFlag =new HashMap<Integer, Boolean>();
	class ViewHolder {
		PercentLinearLayout choice_layout;
		TextView name;
		TextView phone;
		CheckBox button;//复选框
		int position;
		
		public ViewHolder(View convertView) {
			choice_layout = (PercentLinearLayout) convertView.findViewById(R.id.choice_layout);
			name = (TextView) convertView.findViewById(R.id.name);
			phone = (TextView) convertView.findViewById(R.id.phone);
			button = (CheckBox) convertView.findViewById(R.id.button);
			// Each row takes the full screen width and 0.9*0.125 of the screen height, e.g. 1920
			// px tall gives 216 px.
			WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wManager.getDefaultDisplay().getWidth();
			int height = (int) (0.9 * 0.125 * wManager.getDefaultDisplay().getHeight());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,height);
			choice_layout.setLayoutParams(params);
		}
	}
	
	/**
	 * Confirm shows the loading overlay before posting, so the handler has a dialog to dismiss
	 * when the reply arrives.
	 */
	private void showbuider(final ViewHolder holder, final String salemanReceiverId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("是否选择该合伙人");
		builder.setMessage("1.选择后，商铺全部转移到该合伙人\n"+
				"2.合伙人一旦删除，不可再恢复；商户一旦迁移，不可再恢复；");
		//设置对话框的按钮
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDialog();
				getDeleteSalemanData(salemanId, agentRegionId, salemanReceiverId);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry for the row's position is cleared and the row's box unchecked.
				isFlag.put(holder.position, false);
				holder.button.setChecked(isFlag.get(holder.position));
				builder.create().dismiss();
			}
		});
		// Back presses and outside taps are ignored, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
		
	}
	
	/**
	 * Only code 1 is handled. The context must be a ChoiceSaleActivity, since a success casts it
	 * to set the result and finish.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				String str= (String) msg.obj;
				if(str != null){
					try {
						JSONObject object = new JSONObject(str);
						int result = object.getInt("result");
						String message = object.getString("message");
						if(result == 1){
							((ChoiceSaleActivity) context).setResult(-1);
							((ChoiceSaleActivity) context).finish();
						}
						// The overlay is dismissed on a failed result as well, so the user can
						// pick again. A null reply leaves it showing.
						dialog.dismiss();
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						// A reply that fails to parse also dismisses the overlay and shows a
						// generic error toast.
						dialog.dismiss();
						Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		};
	};
	
	/**
	 * The parameters shadow the fields of the same names; the call at 446 passes those fields.
	 */
	private void getDeleteSalemanData(final String salemanId, final int agentRegionId, final String salemanReceiverId) {
		JSONObject object = new JSONObject();
		try {
			object.put("salemanId", salemanId);
			object.put("agentRegionId", agentRegionId);
			object.put("targetSalemanId", salemanReceiverId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SALEDELE2, object, handler, 1);
	}
	
	/**
	 * Each call builds a new Dialog into the dialog field, and the handler dismisses whichever was
	 * created last.
	 */
	private void setDialog() {
		//填充对话框的布局
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.av_loading, null);
		//创建自定义样式的Dialog
		dialog = new Dialog(context, R.style.Theme_Light_Dia);
		//初始化控件
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		BallSpinFadeLoaderIndicator ballSpinFadeLoaderIndicator = new BallSpinFadeLoaderIndicator();
		av.setIndicator(ballSpinFadeLoaderIndicator);
		int red = Color.parseColor("#eb5e5e");
		av.setIndicatorColor(red);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		
		//获取默认显示屏
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		//获取对话框当前的参数值  
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The overlay's window width is set to the full display width.
		p.width = (int) (d.getWidth() * 1);
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}

}
