/*
 * Binds a list of message maps to swipeable rows and handles two per-row network actions: deleting
 * a message and opening it. Each row shows a type label, a status icon, the content and the send
 * time. The delete button and the info area each post a request through netutils. Replies arrive
 * on the shared handler, keyed by what codes 1 (delete) and 2 (read), and -1 on failure. Row menus
 * share the state mTouch and showMenuTag, so touching a different row first closes every open
 * menu.
 */
package com.example.salesman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.my.SystemInfoActivity;
import com.example.fubaagent.R;
import com.example.salesman.redpackage.SalemanRedpackDetailActivity;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.SwLin;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanmessageAdapter extends BaseAdapter{

	private Context context;
	private List<Map<String, Object>> listitems;
	/**
	 * Called after a successful delete so the owning screen can reload; may be null, which the
	 * handler checks.
	 */
	public SalemanInformationActivity.RefreshPullRefreshAdapter refreshAdapter;
	private LayoutInflater inflater;
	/**
	 * A single shared holder that each getView call overwrites; it is only meaningful within that
	 * call.
	 */
	private ViewHolder holder;
	/**
	 * The loading dialog most recently shown by setDialog2; the handler dismisses it once the read
	 * reply or a failure arrives.
	 */
	private Dialog dia;
	private int SalamanId ;
	/**
	 * Position of the last tapped row; the read callback looks up its entry here, so it reflects
	 * whichever row was tapped last.
	 */
	private int posi;

	public SalesmanmessageAdapter(List<Map<String, Object>> listitems,
			Context context,SalemanInformationActivity.RefreshPullRefreshAdapter refreshAdapter) {
		this.listitems = listitems;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.refreshAdapter = refreshAdapter;
		mapView = new HashMap<Integer, SwLin>();
	}

	@Override
	public int getCount() {
		return listitems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listitems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Maps each position to the swipe layout last bound for it, so showMainLayout can reset every
	 * row that may have an open menu.
	 */
	private Map<Integer,SwLin> mapView;
	/**
	 * Tag (the position as a string) of the row whose menu was swiped open; mTouch is true while
	 * that menu is open.
	 */
	private String showMenuTag;
	private boolean mTouch = false;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.information_item, null);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.layout_info=(PercentLinearLayout)convertView.findViewById(R.id.layout_info);
			holder.layout = (SwLin)convertView.findViewById(R.id.layout);
			holder.layout2 = (PercentLinearLayout)convertView.findViewById(R.id.info_percent);
			holder.info_image=(ImageView)convertView.findViewById(R.id.info_image);
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			// The row height is 0.9 × 0.12 of the screen height at full screen width; for example,
			// 1920 px tall gives (int)(207.36) = 207. It is applied only when a view is inflated.
			int width = wm.getDefaultDisplay().getWidth();//屏幕宽度
			double height = wm.getDefaultDisplay().getHeight();//屏幕高度
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					width,(int) (height*0.9*0.12));
			holder.layout2.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SharedPreferences sp=context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		// Re-read from preferences on every bind, with 0 when the key is absent.
		SalamanId=sp.getInt("SalamanId", 0);
		Map<String,Object> map = listitems.get(position);
		// msgType must be stored as an Integer or the cast throws; 1 gives "personal message", 2
		// gives "to-do item", and any other value gives "system message".
		int type = (Integer)map.get("msgType");
		if(type==1)
			holder.tv_type.setText("个人消息");
		else if(type==2)
			holder.tv_type.setText("代办事项");
		else
			holder.tv_type.setText("系统消息");
		// Parsed through toString, so msgStatus may be stored as a number or a numeric string; 1
		// picks one icon and any other value picks the other.
		if(Integer.valueOf(map.get("msgStatus").toString()).intValue()==1)
			Picasso.with(context)
			.load(R.mipmap.c5)
			.into(holder.info_image);
		else
			Picasso.with(context)
			.load(R.mipmap.d5)
			.into(holder.info_image);
			
		holder.tv_content.setText(map.get("MessageConect").toString());
		holder.tv_time.setText(map.get("SendTime").toString());
		//左右移动view
		final SwLin layout=(SwLin) convertView.findViewById(R.id.layout);
		// The position tag identifies this row to the swipe listener, which compares it against
		// showMenuTag.
		layout.setTag(position);
		mapView.put(position, layout);
		layout.setScreenListener(new SwLin.ScreenListener() {
            /**
             *返回true 以下操作将被取消
             * @param tag
             * @return
             */
            public boolean startTouch(String tag) {
                // With a menu open, a touch on that same row clears the flag and returns false so
                // the gesture continues; a touch on another row closes all menus and returns true,
                // cancelling that gesture.
                if (mTouch) {// 在菜单已经打开的情况下
                    if (showMenuTag.equals(tag)) {
                        mTouch = false;
                    } else {
                        Integer.parseInt(showMenuTag);
                        showMainLayout();
                    }
                    return mTouch;
                } else {
                    return false;
                }
            }

            public void changeScreen(int screen, String tag) {
                // Screen 1 means the row slid left to expose its menu, so this row is recorded as
                // the open one.
                if (screen == 1) {// 向左滑动， 显示菜单

                    mTouch = true;
                    showMenuTag = tag;
                }
            }

            @Override
            public void canTouch(boolean bl) {
                // Resets the open flag whatever the value of bl.
                mTouch = false;
            }
		});
		
		TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
		tv_delete.setTag(position);
		tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message id is read from the list at click time, using the position
					// captured when the row was bound.
					int id=(Integer)listitems.get(position).get("MessageId");
					getMessageClearData(id);
				}
		});
		// Tapping the row body closes any open menus instead of opening the message.
		holder.layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainLayout();
			}
		});
		holder.layout_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before the request so the reply handler knows which entry to open.
				posi=position;
				int id=(Integer)listitems.get(position).get("MessageId");
				//弹出动画
				setDialog2();
				//发送请求，更改用户状态
				showMessage(id);
			}
		});
		return convertView;
	}

	/**
	 * 移除布局
	 *
	 */
	
	public void showMainLayout() {
        // Every bound row is reset to screen 0, so recycled views stored under several positions
        // are all closed.
        for (int position : mapView.keySet()) {
             SwLin sc =mapView.get(position);
             sc.showScreen(0);
        }
    }
	/**
	 * 删除消息
	 * @param id
	 */
	public void getMessageClearData(int id) {
		JSONObject ob=new JSONObject();
      try {
          // The request body is {"msgid": id}; the reply comes back as handler message 1.
          ob.put("msgid",id);
      } catch (JSONException e) {
          e.printStackTrace();
      }
      netutils.getInstance().postToServer(HttpUrlConstant.MESSAGECLEAR_DATA,ob, handler, 1);
	}
	
	/**
	 * 更改用户读取状态
	 * @param id
	 */
	private void showMessage(int id) {
		JSONObject ob=new JSONObject();
      try {
          ob.put("msgid",id);
      } catch (JSONException e) {
          e.printStackTrace();
      }
      // Same body as a delete, but the reply is routed to handler message 2.
      netutils.getInstance().postToServer(HttpUrlConstant.MESSAGE_SHOW,ob, handler, 2);
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the adapter. msg.obj carries the response text, or the error text for -1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//删除请求回调
			case 1:
				String str = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					// Menus close and the server message is toasted whatever the result; only
					// result 1 triggers a refresh.
					showMainLayout();
					if(result==1){
						if(refreshAdapter!=null){
							refreshAdapter.refreshPullRefreshAdapter();
						}
					}
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			
			// 用户点击后读取请求回调
				case 2:
				String str2 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str2);
					int result = jsonObject.getInt("result");
					if(result==1){
						if(dia!=null)
							dia.dismiss();
						// Uses posi, not the id sent, to choose the entry to open.
						Map<String,Object> map=listitems.get(posi);
						int msgType=(Integer) map.get("msgType");
						String conect=(String) map.get("MessageConect");
						String time=(String) map.get("SendTime");
						String msgExtra=(String) map.get("msgExtra");
						int msgSendType=Integer.valueOf(map.get("msgSendType").toString());
						Intent intent=new Intent();
						// Types 1 and any type other than 2 open SystemInfoActivity with a bundle
						// under "info". Type 2 opens a detail screen only for send types 6 and 8.
						// Every launch casts context to SalemanInformationActivity and uses
						// request code 1.
						if(msgType==1){
							intent.setClass(context, SystemInfoActivity.class);
							Bundle bundle=new Bundle();
							bundle.putInt("type", msgType);
							bundle.putString("info_time", time);
							bundle.putString("info_content", conect);
							intent.putExtra("info", bundle);
							((SalemanInformationActivity) context).startActivityForResult(intent, 1);
						}else if(msgType==2){
							if(msgSendType==6){
								// msgExtra must hold a decimal integer here, since it becomes the
								// BonusId.
								if(msgExtra!=null&&!msgExtra.equals("")){
									intent.setClass(context, SalemanRedpackDetailActivity.class);
									Bundle bundle=new Bundle();
									bundle.putInt("BonusId", Integer.valueOf(msgExtra));
									bundle.putInt("message", 1);
									bundle.putInt("info", 1);
									// This screen receives its values as flat extras, whereas the
									// shop screen below gets a nested bundle under "shopDetail".
									intent.putExtras(bundle);
									((SalemanInformationActivity) context).startActivityForResult(intent, 1);
								}
							}else if(msgSendType==8){
								if(msgExtra!=null&&!msgExtra.equals("")){
									intent.setClass(context, ShopDetailActivity.class);
									Bundle bundle=new Bundle();
									// msgExtra is read as the product id for send type 8.
									bundle.putInt("productId", Integer.valueOf(msgExtra));
									bundle.putInt("tag", 0);
									bundle.putInt("info", 2);
									intent.putExtra("shopDetail", bundle);
									((SalemanInformationActivity) context).startActivityForResult(intent, 1);
								}
							}
						}else{
							intent.setClass(context, SystemInfoActivity.class);
							Bundle bundle=new Bundle();
							bundle.putInt("type", msgType);
							bundle.putString("info_time", time);
							bundle.putString("info_content", conect);
							intent.putExtra("info", bundle);
							((SalemanInformationActivity) context).startActivityForResult(intent, 1);
						}
					}else{
						// A result other than 1 only closes the dialog and opens nothing.
						if(dia!=null)
							dia.dismiss();
					}
				} catch (JSONException e) {
					if(dia!=null)
						dia.dismiss();
					e.printStackTrace();
				}
				break;
			// Failure path: the dialog closes and the error text in msg.obj is toasted.
			case -1:
				if(dia!=null)
					dia.dismiss();
				String ar = (String) msg.obj;
				CommonUtils.showToast(context, ar);
				break;
			}
		}

	};
	
	 //模拟对话框
    private void setDialog2() {
   	 // context must be an Activity here, or this cast throws.
   	 Activity activity=(Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(context, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        avi.setIndicator(indicator);
        // Spinner tint for the loading indicator.
        int color=Color.parseColor("#eb5e5e");
        avi.setIndicatorColor(color);
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        // Stretches the dialog window to the full display width; gravity keeps it vertically
        // centred.
        params.width = display.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }
	/**
	 * Caches row views on the convertView tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tv_type;
		public TextView tv_content;
		public TextView tv_time;
		public PercentLinearLayout layout_info;
		public SwLin layout;
		public PercentLinearLayout layout2;
		public ImageView info_image;
		
	}
}
