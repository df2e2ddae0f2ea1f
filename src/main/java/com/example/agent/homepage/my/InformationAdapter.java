/*
 * Binds message rows to swipeable grid items and handles two actions per row: deleting a message
 * and opening it. Each row shows a type label from MessageSendType, a read-state icon from
 * msgStatus, and the content and send time. Tapping delete or the row body shows a loading dialog
 * and posts the message id; one handler receives what 1 for delete, what 2 for open and -1 for
 * errors. A successful delete asks InformationActivity to reload through
 * RefreshPullRefreshAdapter. A successful open starts a detail screen chosen by the row's two type
 * fields, with request code 1.
 */
package com.example.agent.homepage.my;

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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.ScheduleActivity;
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

/**
 * 消息列表适配器
 */
public class InformationAdapter extends BaseAdapter {
    /**
     * Cast to Activity and to InformationActivity in this class, so it must be the hosting
     * InformationActivity.
     */
    private Context context;
    /**
     * The same list instance that the activity and its loader fill; positions index straight into
     * it.
     */
    private List<Map<String, Object>> listitems;
    private LayoutInflater inflater;
    private ViewHolder holder;
    private Dialog dia;
    private InformationActivity.RefreshPullRefreshAdapter refreshAdapter;
    /**
     * Read on each getView from the "login" preferences key "AgentsId" (0 when missing) and passed
     * to delete requests.
     */
    private int AgentsId;
    /**
     * One swipe view per position seen so far. A recycled row bound to the same position
     * overwrites its entry, and entries are never removed, so showMainLayout reaches every view
     * ever recorded.
     */
    private Map<Integer, SwLin> mapView;

    public InformationAdapter(List<Map<String, Object>> listitems, Context context,
                              InformationActivity.RefreshPullRefreshAdapter refreshAdapter) {
        this.listitems = listitems;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.refreshAdapter = refreshAdapter;
        mapView = new HashMap<>();
    }

    @Override
    public int getCount() {
        return listitems.size();
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On a row's first use, inflate it, cache its child views in a ViewHolder on the tag, and
        // size it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.information_item, null);
            holder = new ViewHolder();
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.layout_info = (PercentLinearLayout) convertView.findViewById(R.id.layout_info);
            holder.layout2 = (PercentLinearLayout) convertView.findViewById(R.id.info_percent);
            holder.info_image = (ImageView) convertView.findViewById(R.id.info_image);
            WindowManager windowManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            // 屏幕宽度
            int wii = windowManager
                    .getDefaultDisplay().getWidth();
            // 屏幕高度
            int hii = windowManager.getDefaultDisplay()
                    .getHeight();
            // Row height is 12% of 90% of the screen height. For a 1920-pixel-tall screen that is
            // 1920 × 0.9 × 0.12 = 207.36, truncated to 207; the width is the full screen width.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams
                    (wii, (int) (hii * 0.9 * 0.12));
            holder.layout2.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SharedPreferences preferences = context.getSharedPreferences("login",
                Context.MODE_PRIVATE);
        AgentsId = preferences.getInt("AgentsId", 0);
        Map<String, Object> map = listitems.get(position);
        // MessageSendType must be stored as a boxed Integer. 1 shows personal message, 2 shows
        // to-do, and any other value shows system message.
        int msgType = (int) map.get("MessageSendType");
        if (msgType == 1) {
            holder.tv_type.setText("个人消息");
        } else if (msgType == 2) {
            holder.tv_type.setText("代办事项");
        } else {
            holder.tv_type.setText("系统消息");
        }
        // msgStatus is parsed from its string form, so a number or a numeric string both work; 1
        // picks the c5 icon and anything else picks d5.
        int status = Integer.valueOf(map.get("msgStatus").toString());
        Log.d("tag", "msgStatus" + status);
        if (status == 1) {
            Picasso.with(context).load(R.mipmap.c5).into(holder.info_image);
        } else {
            Picasso.with(context).load(R.mipmap.d5).into(holder.info_image);
        }
        holder.tv_content.setText(map.get("MessageConect").toString());
        holder.tv_time.setText(map.get("SendTime").toString());
        // The swipe container is looked up on every bind, tagged with its position and recorded
        // for showMainLayout.
        SwLin swLin = (SwLin) convertView.findViewById(R.id.layout);
        swLin.setTag(position);
        mapView.put(position, swLin);
        swLin.setScreenListener(new SwLin.ScreenListener() {
            @Override
            public boolean startTouch(String tag) {
                // If a row is recorded as open (mTouch) and the touch is on that same row, the
                // flag is cleared and false is returned. If the touch is on a different row,
                // showMainLayout runs on all rows and true is returned. When no row is open, false
                // is returned.
                if (mTouch) {
                    // 判断展开的是否为自身
                    if (showMenuTag.equals(tag)) {
                        mTouch = false;
                    } else {
                        int i = Integer.parseInt(showMenuTag);
                        showMainLayout();
                    }
                }
                return mTouch;
            }

            @Override
            public void changeScreen(int move, String tag) {
                // A move value of 1 records this row's tag as the open one.
                if (move == 1) {
                    mTouch = true;
                    showMenuTag = tag;
                }
            }

            @Override
            public void canTouch(boolean mTouch) {
                // Resets the adapter-level mTouch to false whatever argument is passed; the
                // parameter shadows the field name.
                InformationAdapter.this.mTouch = false;
            }
        });
        TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
        tv_delete.setTag(position);
        // On click, the id and type are read from the row at the bound position, a dialog is
        // shown, and a request is posted with operateType 1; the reply comes back as what 1.
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int msgId = (int) listitems.get(position).get("MessageId");
                int msgSendType = (int) listitems.get(position).get("MessageSendType");
                setDialog2();
                getMessageClearData(msgId, msgSendType, 1, AgentsId);
            }
        });
        holder.layout_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The what 2 reply carries no position, so the tapped row is remembered here and
                // the handler reads it back from posi.
                posi = position;
                int msgId = (int) listitems.get(position).get("MessageId");
                setDialog2();
                showMessage(msgId);
            }
        });
        return convertView;
    }

    /**
     * Calls showScreen(0) on every swipe view in mapView, including views no longer on screen.
     */
    public void showMainLayout() {

        for (Integer i : mapView.keySet()) {
            mapView.get(i).showScreen(0);
        }
    }

    class ViewHolder {
        public TextView tv_type, tv_content, tv_time;
        public PercentLinearLayout layout_info;
        public PercentLinearLayout layout2;
        public ImageView info_image;

    }

    /**
     * Only msgid goes into the request body; the reply is handled as what 1.
     */
    public void getMessageClearData(int msgId, int msgSendType,
                                    int operateType, int agRegionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("msgid", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAGECLEAR_DATA, data, handler, 1);

    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * adapter. It dismisses dia on success, on a failed result, on a parse error and on -1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String jsonString = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(jsonString);
                        int res = jo.getInt("result");
                        String message = jo.getString("message");
                        // Swipe views are reset before the result is checked, so they go back to
                        // showScreen(0) whether or not the delete succeeded.
                        showMainLayout();
                        if (res == 1) {
                            if (dia != null) {
                                dia.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            // On success, the activity reloads from page 1, which also shows a new
                            // dialog on that side.
                            if (refreshAdapter != null) {
                                refreshAdapter.refreshPullRefreshAdapter();
                            }

                        } else {
                            if (dia != null) {
                                dia.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                    }
                    break;
                case 2:
                    String res = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(res);
                        int res_two = jo.getInt("result");
                        if (res_two == 1) {
                            if (dia != null) {
                                dia.dismiss();
                            }
                            // Reads the row at posi from the current list, so the result depends
                            // on the list not having been reloaded between the tap and the reply.
                            Map<String, Object> map = listitems.get(posi);
                            int MessageSendType = (int) map.get("MessageSendType");
                            String MessageConect = (String) map.get("MessageConect");
                            String SendTime = (String) map.get("SendTime");
                            String msgExtra = (String) map.get("msgExtra");
                            // msgSendType is a separate field from MessageSendType and selects the
                            // screen within each group; it is parsed from its string form.
                            int msgSendType = Integer.valueOf(map.get("msgSendType").toString());
                            Intent intent = new Intent();
                            // For MessageSendType 1, msgSendType 1 opens RecordActivity and 10
                            // opens ScheduleActivity; any other value opens nothing.
                            if (MessageSendType == 1) {
                                if (msgSendType == 1) {
                                    //入账
                                    intent.setClass(context, RecordActivity.class);
                                    ((InformationActivity) context).startActivityForResult(intent,
                                            1);
                                } else if (msgSendType == 10) {
                                    //作息时间
                                    intent.setClass(context, ScheduleActivity.class);
                                    ((InformationActivity) context).startActivityForResult(intent,
                                            1);
                                }
                            } else if (MessageSendType == 2) {
                                // For MessageSendType 2, 6 opens the red-packet detail and 8 opens
                                // the product detail, each only when msgExtra is non-empty.
                                // msgExtra is parsed as the integer id, so "42" becomes BonusId
                                // 42.
                                if (msgSendType == 6) {
                                    //红包
                                    if (msgExtra != null && !msgExtra.equals("")) {
                                        intent.setClass(context, RedpackDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("BonusId", Integer.valueOf(msgExtra));
                                        bundle.putString("tag", "info");
                                        intent.putExtras(bundle);
                                        ((InformationActivity) context).startActivityForResult(intent,
                                                1);
                                    }
                                } else if (msgSendType == 8) {
                                    //商品详情
                                    if (msgExtra != null && !msgExtra.equals("")) {
                                        // The product detail receives its extras as a nested
                                        // bundle under "shopDetail", while the red-packet screen
                                        // receives them as top-level extras.
                                        intent.setClass(context, ShopDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("productId", Integer.valueOf(msgExtra));
                                        bundle.putInt("tag", 2);
                                        bundle.putInt("info", 1);
                                        intent.putExtra("shopDetail", bundle);
                                        ((InformationActivity) context).startActivityForResult(intent,
                                                1);
                                    }
                                }
                            } else {
                                //系统消息
                                intent.setClass(context, SystemInfoActivity.class);
                                // All other send types go to SystemInfoActivity, with type, time
                                // and content in a bundle under "info".
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", MessageSendType);
                                bundle.putString("info_time", SendTime);
                                bundle.putString("info_content", MessageConect);
                                intent.putExtra("info", bundle);
                                ((InformationActivity) context).startActivityForResult(intent, 1);
                            }

                        } else {
                            // Any result other than 1 only closes the dialog; nothing is opened
                            // and no message is shown.
                            if (dia != null) {
                                dia.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dia != null) {
                            dia.dismiss();
                        }
                    }
                    break;
                // what -1 carries error text from netutils; dismiss the dialog and show that text.
                case -1:
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String event = (String) msg.obj;
                    CommonUtils.showToast(context, event);
                    break;
            }
        }
    };
    /**
     * Tag of the swipe row that changeScreen last reported as moved; it is only read while mTouch
     * is true.
     */
    private String showMenuTag;
    /**
     * True while a row is recorded as swiped open.
     */
    private boolean mTouch = false;
    /**
     * Position of the row whose detail request is in flight.
     */
    private int posi;

    /**
     * Posts the id to the show endpoint; the reply arrives as what 2.
     */
    private void showMessage(int msgId) {
        JSONObject data = new JSONObject();
        try {
            data.put("msgid", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAGE_SHOW, data, handler, 2);

    }

    /**
     * Builds a full-width, centred spinner dialog, replaces dia with it and shows it at once.
     */
    private void setDialog2() {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(context, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView av = (AVLoadingIndicatorView) view
                .findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(view);
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow()
                .getAttributes();
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

}
