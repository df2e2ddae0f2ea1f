/*
 * Binds each authorization entry in the shared list to a swipeable row showing a head image,
 * "phone(name)" and a "province-city-area" path. Every row shares the same open-menu state
 * (mTouch, showMenuTag), so touching one row while another row's menu is open closes all menus
 * through showMainLayout. The delete action posts the entry's three ids to the server, and on
 * result 1 it calls the refresh callback from AuthListActivity, which clears the list and reloads
 * it. Tapping a row opens AuthAddressActivity in view mode with the entry's agentAuthId and
 * address.
 */
package com.example.agent.homepage.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.SquareImageView;
import com.view.SwLin;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAdapter extends BaseAdapter {

    /**
     * Held by reference and filled by AuthListActivity, so getCount reads its current size and
     * notifyDataSetChanged reflects entries that are added or cleared there.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Fixed row width and height in pixels, applied once when a row is inflated.
     */
    private int w, h;
    /**
     * mTouch becomes true once a row reports its menu shown (changeScreen type 1), and showMenuTag
     * then holds that row's tag string.
     */
    private boolean mTouch = false;
    private String showMenuTag;
    /**
     * Maps a position to the SwLin last bound for it; because convertView is reused, one SwLin can
     * sit under several keys, and showMainLayout calls showScreen(0) on each entry.
     */
    private Map<Integer, SwLin> mapView;
    private AuthListActivity.RefreshPullRefreshAdapter refreshPullRefreshAdapter;


    public AuthAdapter(List<Map<String, Object>> list, Context context, int w, int h, AuthListActivity.RefreshPullRefreshAdapter refreshPullRefreshAdapter) {
        this.list = list;
        this.context = context;
        mapView = new HashMap<>();
        this.w = w;
        this.h = h;
        this.refreshPullRefreshAdapter = refreshPullRefreshAdapter;
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map, so row data must be read from list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final viewHodle holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.auth_item, parent, false);
            holder = new viewHodle(convertView);
            // Size is set only on first inflation; recycled rows keep the size they already have.
            AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(w, h);
            holder.layout.setLayoutParams(lp1);
            convertView.setTag(holder);
        } else {
            holder = (viewHodle) convertView.getTag();
        }

        // Every key read below must be present, since toString is called directly on each value.
        final Map<String, Object> map = list.get(position);
        String agentAuthName = map.get("agentAuthName").toString();
        String cityName = map.get("cityName").toString();
        String provinceName = map.get("provinceName").toString();
        String areaName = map.get("areaName").toString();
        String agentAuthphone = map.get("agentAuthPhone").toString();
        String headImg = map.get("headImg").toString();
        // An empty headImg shows the z12 drawable, and a failed load of a non-empty URL falls back
        // to the same drawable.
        if(!headImg.equals("") && headImg != null){
            Picasso.with(context).load(headImg).error(R.drawable.z12).into(holder.imageView);
        }else{
            Picasso.with(context).load(R.drawable.z12).into(holder.imageView);
        }
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // For example, phone 13800000000 and name Wang are shown as "13800000000(Wang)".
        holder.textView_phone.setText(agentAuthphone + "(" + agentAuthName + ")");
        holder.textView_address.setText(provinceName + "-" + cityName + "-" + areaName);


        // The row position becomes the layout's tag, and showMenuTag is later parsed with
        // Integer.parseInt, so tags are expected to be numeric strings.
        SwLin layout = (SwLin) convertView.findViewById(R.id.auth_layout);
        layout.setTag(position);
        mapView.put(position,layout);

        layout.setScreenListener(new SwLin.ScreenListener() {
            @Override
            public boolean startTouch(final String tag) {

                if (mTouch) {
                    if (showMenuTag.equals(tag)) {
                        //关闭菜单
                        mTouch = false;
                    } else {
                        //获取当前显示菜单 的view
                        int i=Integer.parseInt(showMenuTag);
                        //执行
                        showMainLayout();
                    }
                }

                return mTouch;
            }

            @Override
            public void changeScreen(int type, String tag) {
                if (type == 1) {
                    mTouch = true;
                    showMenuTag = tag;
                }
            }

            @Override
            public void canTouch(boolean touch) {
                mTouch = false;
            }
        });

        final TextView mDelete = (TextView) convertView.findViewById(R.id.auth_delete);
        mDelete.setTag(position);
        mDelete.setOnClickListener(new View.OnClickListener() {
            // These ids are parsed once, when the listener is created for this bound position,
            // from the map that position had at bind time.
            int agentAuthId =Integer.parseInt( map.get("agentAuthId").toString());
            int agentRegionId=Integer.parseInt( map.get("agentRegionId").toString());
            int agentId=Integer.parseInt(map.get("agentId").toString());
            @Override
            public void onClick(View v) {
                deleteAuth(agentAuthId,agentRegionId,agentId);
            }
        });

        holder.auth_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the delete listener, this id is parsed at click time from the captured
                // map.
                int agentAuthId=Integer.parseInt( map.get("agentAuthId").toString());
                Intent intent=new Intent(context,AuthAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("authAddress",map.get("provinceName").toString()+"-"+map.get("cityName").toString()+"-"+map.get("areaName").toString());
                bundle.putInt("agentAuthId",agentAuthId);
                // Tag 0 puts AuthAddressActivity in read-only mode, where it fetches the record by
                // agentAuthId.
                bundle.putInt("tag",0);
                intent.putExtra("auth",bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    //用于关闭菜单
    public void showMainLayout() {
        // Resets every remembered row, not only the one whose menu is open.
        Set<Integer> intIdSet=mapView.keySet();
        for (int intId:intIdSet){
            SwLin swLin=mapView.get(intId);
            swLin.showScreen(0);
        }
    }

    /**
     * Sends the three ids as JSON to AUTHDELETE; the reply arrives on a Handler bound to the
     * calling thread's Looper, so handleMessage runs on the UI thread when this is called from a
     * click.
     */
    public  void deleteAuth(int agentAuthId, int agentRegionId, int agentId){

        JSONObject object = new JSONObject();
        try {
            object.put("agentAuthId",agentAuthId);
            object.put("agentRegionId",agentRegionId);
            object.put("agentId",agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.AUTHDELETE, object, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what 1 carries the response JSON; only result 1 triggers the list reload,
                    // and the server message is toasted whenever parsing succeeds.
                    case 1:
                        String response = (String) msg.obj;
                        //正确结果返回
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String message =jsonObject.getString("message");
                           int result =jsonObject.getInt("result");
                            if(result==1){
                           if(refreshPullRefreshAdapter!=null){
                               refreshPullRefreshAdapter.refreshPullRefreshAdapter();
                           }
                            }
                            CommonUtils.showToast(context,message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // what -1 carries an error string that is shown as a toast.
                    case -1:
                        String message = (String) msg.obj;
                        CommonUtils.showToast(context, message);
                        break;

                }
            }

        },1);
    }


    /**
     * Caches view lookups for one inflated row; it is stored as the convertView tag and read back
     * when that view is reused.
     */
    private class viewHodle {
        SquareImageView imageView;
        TextView textView_phone;
        TextView textView_address;
        PercentLinearLayout auth_rela;
        PercentLinearLayout layout;

        public viewHodle(View convertView) {
            imageView = (SquareImageView) convertView.findViewById(R.id.img_head);
            textView_phone = (TextView) convertView.findViewById(R.id.auth_text_phone);
            textView_address = (TextView) convertView.findViewById(R.id.auth_text_address);
            auth_rela = (PercentLinearLayout) convertView.findViewById(R.id.auth_rela);
            layout=(PercentLinearLayout)convertView.findViewById(R.id.auth_percent);
        }
    }



}
