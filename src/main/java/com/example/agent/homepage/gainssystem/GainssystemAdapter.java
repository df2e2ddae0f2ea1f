/*
 * Binds the earnings rows in the caller-owned listitems to gainssystem_item views for
 * GainssystemActivity's list. Each row shows a masked or plain phone value, the days text, a
 * payment-type icon and the profit amount. The list is read live in getCount and getView, so the
 * caller must call notifyDataSetChanged after changing it. Row height is 9% of the screen height
 * passed in.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class GainssystemAdapter extends BaseAdapter {
    private List<Map<String, Object>> listitems;
    private Context context;
    private LayoutInflater inflater;
    private ViewHolder holder;
    private int width;
    private int height;

    /**
     * width and height are screen pixels used for every row's layout params.
     */
    public GainssystemAdapter(List<Map<String, Object>> listitems, Context context, int width, int height) {
        this.listitems = listitems;
        this.context = context;
        this.width = width;
        this.height = height;
        inflater = LayoutInflater.from(this.context);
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
        // The position doubles as the id, so ids shift whenever rows are inserted or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and sizes a row only when there is no recycled view; recycled views carry their
        // holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gainssystem_item, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.item_income_img = (ImageView) convertView.findViewById(R.id.item_income_img);
            holder.layout = (PercentRelativeLayout) convertView.findViewById(R.id.gainss_percent);
            // Example: a height of 1920 gives (int)(1920 × 0.09) = 172 px per row, with the row as
            // wide as the screen.
            android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, (int) (height * 0.09));
            holder.layout.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = listitems.get(position);
        // Every map must contain days, UserPhone and userAProfits, because toString is called on
        // each of them directly.
        String s = map.get("days").toString();

        String[] split = s.split(" ");
        String name = map.get("UserPhone").toString();

        // An 11-character value is masked: "13812345678" becomes "138****5678". Other values that
        // are not empty and not "null" are shown as is, and the rest are left blank.
        if (name.length() == 11) {
            String phone = name.substring(7);
            String fanhuiphone = name.substring(0, 3);
            holder.name.setText(fanhuiphone + "****" + phone);
        } else if (name!=null&&!"".equals(name)&&!"null".equals(name)) {
            holder.name.setText(name);
        } else {
            holder.name.setText("");
        }
        String payType;
        // "0" shows zfb, "1" shows wx, and any other or missing value shows fb; a present payType
        // must be a String because of the cast.
        if (map.get("payType") != null) {
            payType = (String) map.get("payType");
            if (payType.equals("0")) {
                holder.item_income_img.setImageResource(R.mipmap.zfb);
            } else if (payType.equals("1")) {
                holder.item_income_img.setImageResource(R.mipmap.wx);
            } else {
                holder.item_income_img.setImageResource(R.mipmap.fb);
            }

        } else {
            holder.item_income_img.setImageResource(R.mipmap.fb);
        }

        // The phone view shows the days text.
        holder.phone.setText(s);
        holder.money.setText("\uffe5" + map.get("userAProfits").toString());

        return convertView;
    }

    class ViewHolder {
        public TextView name, phone, money;
        private ImageView item_income_img;
        public PercentRelativeLayout layout;
    }

}
