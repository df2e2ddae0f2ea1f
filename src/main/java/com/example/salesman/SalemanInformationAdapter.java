/*
 * Turns a list of message maps into rows that can be swiped, and handles tapping and deleting a
 * row over the network. getView fills each row from map keys and records its SwLin in mapView, so
 * showMainLayout can return every recorded row to screen 0. Tapping a row saves its position in
 * posi, shows a loading dialog and posts MESSAGE_SHOW. The reply, under code 2, picks a target
 * activity from the item's send types and starts it. Delete posts MESSAGE_CLEAR; a successful
 * reply under code 1 closes open rows and asks the activity's refresher to reload the list.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.my.SystemInfoActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.R;
import com.example.myremainsum.RecordActivity;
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

public class SalemanInformationAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because setDialog2 casts it to reach the layout inflater and window
     * manager.
     */
    private Context context;

    /**
     * The list is supplied by the caller and only read here; reloads go through
     * refreshPullRefreshAdapter.
     */
    private List<Map<String, Object>> listitems;

    private LayoutInflater inflater;

    /**
     * Reassigned on every getView call, so it always points at the holder of the row being bound.
     */
    private ViewHolder holder;

    /**
     * May be null; the handler checks it before asking for a reload.
     */
    private SalemanInformationActivity.RefreshPullRefreshAdapter refreshPullRefreshAdapter;

    /**
     * Loading dialog from setDialog2, dismissed by the handler when a reply arrives.
     */
    private Dialog dia;

    /**
     * Read again from preferences on each getView and passed to the delete call.
     */
    private int SalamanId;


    public SalemanInformationAdapter(List<Map<String, Object>> listitems,
                                     Context context, SalemanInformationActivity.RefreshPullRefreshAdapter refreshPullRefreshAdapter) {
        super();
        this.listitems = listitems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.refreshPullRefreshAdapter = refreshPullRefreshAdapter;
        // mapView has no initializer, so it must be created here before getView can run.
        mapView = new HashMap<>();
    }

    public int getCount() {
        return listitems.size();
    }

    public Object getItem(int position) {
        return listitems.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids change whenever items are added or removed.
        return position;
    }

    /**
     * Position of the last tapped row, read by handler case 2 when the reply arrives; it indexes
     * listitems as the list stands at that time.
     */
    private int posi;

    class ViewHolder {
        public TextView tv_type, tv_content, tv_time;
        public PercentLinearLayout layout_info;
        public PercentLinearLayout layout2;
        public ImageView info_image;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per new row and reused through the tag on recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.information_item, null);
            holder = new ViewHolder();

            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.layout_info = (PercentLinearLayout) convertView.findViewById(R.id.layout_info);
            holder.layout2 = (PercentLinearLayout) convertView.findViewById(R.id.info_percent);
            holder.info_image = (ImageView) convertView.findViewById(R.id.info_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SharedPreferences setPreferences = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        SalamanId = setPreferences.getInt("SalamanId", 0);

        Map<String, Object> map = listitems.get(position);

        // The unboxing cast requires an Integer value; any other type throws here.
        int SendType = (Integer) map.get("MessageSendType");

        // Only 1 and 2 get their own labels; any other value, including 0, falls to the last
        // label.
        if (SendType == 1) {

            holder.tv_type.setText("个人消息");

        } else if (SendType == 2) {

            holder.tv_type.setText("代办事项");

        } else {
            holder.tv_type.setText("系统消息");

        }

        // Read through toString, so a string or a number both work: 1 selects the c5 icon and any
        // other value selects d5.
        int msgType = Integer.valueOf(map.get("msgStatus").toString());
        Log.d("tag", "msgStatus" + msgType);
        if (msgType == 1) {
            Picasso.with(context).load(R.mipmap.c5).into(holder.info_image);
        } else {
            Picasso.with(context).load(R.mipmap.d5).into(holder.info_image);

        }

        // toString needs both MessageConect and SendTime to be non-null.
        holder.tv_content.setText(map.get("MessageConect").toString());
        holder.tv_time.setText(map.get("SendTime").toString());

        //自定义View
        SwLin swLin = (SwLin) convertView.findViewById(R.id.layout);
        swLin.setTag(position);
        // Keyed by position. A recycled view can sit under several positions, and showMainLayout
        // then resets it more than once.
        mapView.put(position, swLin);
        swLin.setScreenListener(new SwLin.ScreenListener() {
            @Override
            public boolean startTouch(String key) {
                if (mTouch) {
                    if (showMenuTag.equals(key)) {
                        mTouch = false;
                    } else {
                        Integer.parseInt(showMenuTag);
                        showMainLayout();
                    }
                }
                return mTouch;
            }

            @Override
            public void changeScreen(int screen, String key) {
                // Only a switch to screen 1 marks the row as open and records its key; screen 0
                // leaves the state unchanged.
                if (screen == 1) {
                    mTouch = true;
                    showMenuTag = key;
                }
            }

            @Override
            public void canTouch(boolean isTouch) {
                // The isTouch argument is ignored; every call clears mTouch.
                mTouch = false;
            }
        });


        TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
        tv_delete.setTag(position);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The id and send type are read from listitems by position when the click happens,
                // not when the row was bound.
                int msgId = (Integer) listitems.get(position).get("MessageId");
                int sslandord = (Integer) listitems.get(position).get("MessageSendType");

                // Only the message id is put into the request body.
                getMessageClearData(msgId, sslandord, 2, SalamanId);
            }
        });
        holder.layout_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saved before the request so that handler case 2 knows which item to open.
                posi = position;
                int msgId = (Integer) listitems.get(position).get("MessageId");
                // The dialog is shown before the request, and every branch of case 2 dismisses it.
                setDialog2();
                showMessage(msgId);

            }

        });

        return convertView;
    }


    private Map<Integer, SwLin> mapView;
    private String showMenuTag;
    private boolean mTouch = false;//标记是否能滑动布局

    public void showMainLayout() {
        // Resets each SwLin ever recorded; entries are never removed from mapView.
        for (int keys : mapView.keySet()) {
            SwLin swLin = mapView.get(keys);
            //显示第一个布局
            swLin.showScreen(0);
        }
    }

    /**
     * 删除单条消息
     * @param and    消息id
     * @param sslordId   消息发送类型
     * @param type
     * @param saleId
     */
    public void getMessageClearData(int and, int sslordId, int type, int saleId) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("msgid", and);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches handler as what 1.
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAGECLEAR_DATA, obj, handler, 1);
    }


    /**
     * One handler serves three codes: -1 for a failed request, 1 for delete replies and 2 for show
     * replies.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dia != null)
                        dia.dismiss();
                    String data = (String) msg.obj;
                    // For code -1, msg.obj is cast to String and shown as the toast text.
                    CommonUtils.showToast(context, data);
                    break;
                case 1:
                    try {
                        String data2 = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data2);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        // On success, open rows are closed and the list is reloaded; on failure
                        // only the server message is shown.
                        if (result == 1) {
                            if (dia != null)
                                dia.dismiss();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            showMainLayout();
                            if (refreshPullRefreshAdapter != null)
                                refreshPullRefreshAdapter.refreshPullRefreshAdapter();
                        } else {
                            if (dia != null)
                                dia.dismiss();
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    String data3 = (String) msg.obj;
                    try {
                        JSONObject jsonObject1 = new JSONObject(data3);
                        int result = jsonObject1.getInt("result");
                        if (result == 1) {
                            if (dia != null)
                                dia.dismiss();
                            Map<String, Object> map = listitems.get(posi);
                            int SendType = (Integer) map.get("MessageSendType");
                            String context1 = (String) map.get("MessageConect");
                            String sendtime = (String) map.get("SendTime");
                            String msgExtra = (String) map.get("msgExtra");
                            // A separate key from MessageSendType (read above), parsed through
                            // toString; it selects the target inside the SendType 2 branch.
                            int sendType = Integer.valueOf(map.get("msgSendType").toString());

                            Intent intent = new Intent();

                            // Example: MessageSendType 2, msgSendType 8 and msgExtra "15" open
                            // ShopDetailActivity, with productId 15 and tag 2 in a bundle stored
                            // under "shopDetail".
                            if (SendType == 1) {
                                intent.setClass(context, RecordActivity.class);
                            } else if (SendType == 2) {

                                if (sendType == 6) {
                                    intent.setClass(context, RedpackDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    // msgExtra must hold an integer string here. This branch puts
                                    // the bundle's values directly into the extras, while the shop
                                    // branch nests its bundle under "shopDetail".
                                    bundle.putInt("BonusId", Integer.valueOf(msgExtra));
                                    intent.putExtras(bundle);
                                } else if (sendType == 8) {
                                    intent.setClass(context, ShopDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("productId", Integer.valueOf(msgExtra));
                                    bundle.putInt("tag", 2);
                                    intent.putExtra("shopDetail", bundle);
                                }

                            } else {
                                intent.setClass(context, SystemInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("info_time", sendtime);
                                bundle.putString("info_content", context1);
                                intent.putExtra("info", bundle);
                            }

                            // When SendType is 2 and msgSendType is neither 6 nor 8, no class is
                            // set, so nothing is started.
                            if (intent.getComponent() != null)
                                context.startActivity(intent);
                        } else {
                            // Any result other than 1 closes the dialog without a message.
                            if (dia != null)
                                dia.dismiss();

                        }
                    } catch (JSONException e1) {
                        if (dia != null)
                            dia.dismiss();
                        e1.printStackTrace();
                    }
                    break;

            }
        }

    };

    private void showMessage(int id) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("msgid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply reaches handler as what 2, which opens the matching screen.
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAGE_SHOW, obj, handler, 2);
    }

    private void setDialog2() {

        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        LayoutInflater layoutinflater = ((Activity) context).getLayoutInflater();
        View view = layoutinflater.inflate(R.layout.av_loading, null);
        //				  创建对象
        dia = new Dialog(context, R.style.Theme_Light_Dia);

        AVLoadingIndicatorView av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //居中显示
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();  //获取对话框当前的参数值
        // The dialog is made as wide as the display; the height follows the theme.
        p.width = d.getWidth();//宽度设置为全屏
        dia.getWindow().setAttributes(p);
        dia.show();
    }
}
