/*
 * Binds agent maps built by FirstAgentMgr to grid cells: phone with name and area, a floored
 * profit amount, and a round avatar. It reads the same list instance the manager appends to, so
 * the count and items always reflect that list.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;
import com.view.RoundImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 代理商
 */

public class FirstAgentAdapter extends BaseAdapter {
    private List<Map<String, Object>> listitems;
    private FirstAgentAdapter.ViewHolder holder;
    private LayoutInflater inflater;
    private Context context;

    public FirstAgentAdapter(List<Map<String, Object>> listitems, Context context) {
        this.listitems = listitems;
        this.context = context;
        inflater = LayoutInflater.from(context);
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

    /**
     * Reuses convertView through the ViewHolder stored in its tag, so child views are looked up
     * only when a cell is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.first_item, null);
            holder = new ViewHolder();
            // 找控件
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.image = (RoundImageView) convertView.findViewById(org.devio.takephoto.R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (FirstAgentAdapter.ViewHolder) convertView.getTag();
        }
        // 给控件赋值
        Map<String, Object> map = listitems.get(position);
        // The map keys must match those written by FirstAgentMgr. agentAProfits is stored as a
        // Double and unboxed here.
        double money = (double) map.get("agentAProfits");
        String agName = (String) map.get("agName");
        String areaName = (String) map.get("areaName");
        DecimalFormat df = new DecimalFormat("0.0000");//格式化小数
        // Truncates to four decimals instead of rounding: 12.34567 becomes "12.3456", and 5
        // becomes "5.0000".
        df.setRoundingMode(RoundingMode.FLOOR);
        String newstring = df.format(money);
        // Produces text of the form "tel  (agName·areaName)".
        holder.name.setText(map.get("AgentsPhone").toString() + "  (" + agName + "·" + areaName + ")");
        holder.content.setText("推荐分润金额：" + newstring + "元");
        String images = map.get("ImgURL").toString();
        // A non-empty URL is loaded with z12 as the error fallback. Otherwise z12 itself is shown.
        // Both paths apply CircleTransform.
        if (images != null && !images.equals("") && images.length() > 0) {
            Picasso.with(context)
                    .load(images)
                    .error(R.drawable.z12)
                    .transform(new CircleTransform())
                    .into(holder.image);
        } else {
            Picasso.with(context)
                    .load(R.drawable.z12)
                    .transform(new CircleTransform())
                    .into(holder.image);
        }


        return convertView;
    }


    class ViewHolder {
        public TextView name, content;
        public RoundImageView image;
    }
}
