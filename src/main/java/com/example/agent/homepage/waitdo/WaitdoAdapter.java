/*
 * Binds the row maps built by WaitdoListMgr to grid cells, reusing each cell's child views through
 * a ViewHolder stored as the view tag. Each cell gets a fixed height from the screen size, a
 * circular image loaded with Picasso, the packet name, and a content line chosen by the row's
 * status and type.
 */
package com.example.agent.homepage.waitdo;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class WaitdoAdapter extends BaseAdapter {
    private List<Map<String, Object>> listitems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the cell bound in the latest getView call and is reassigned on every
     * call.
     */
    private ViewHolder holder;

    public WaitdoAdapter(List<Map<String, Object>> listitems, Context context) {
        // The list is kept by reference, so rows the manager appends show up after
        // notifyDataSetChanged.
        this.listitems = listitems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.waitdo_item, null);// 获取布局文件
            holder = new ViewHolder();
            holder.image = (CircleImageView) convertView
                    .findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.layout = (PercentLinearLayout) convertView
                    .findViewById(R.id.waitdo_percent);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // Sizes are computed only when a cell is inflated: full screen width, and 13.5 percent
            // of screen height. For example, a height of 1920 gives 1920 × 0.9 × 0.15 = 259.2,
            // which is truncated to 259.
            int width = wm.getDefaultDisplay().getWidth();
            double height = wm.getDefaultDisplay().getHeight();
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,
                    (int) ((height * 0.9) * 0.15));
            holder.layout.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> item = listitems.get(position);
        String Imageurl = (String) item.get("ImgPath");
        if (item != null) {
            if (Imageurl != null) {
                if (Imageurl.length() > 0) {
                    // Backslashes in the path are turned into forward slashes before loading. A
                    // failed load shows drawable z12, the same image used for an empty or null
                    // path.
                    String url = Imageurl.replace('\\', '/');//反斜杠
                    Picasso.with(context).load(url).error(R.drawable.z12)
                            .transform(new CircleTransform()).into(holder.image);
                } else {
                    Picasso.with(context).load(R.drawable.z12)
                            .transform(new CircleTransform()).into(holder.image);
                }
            } else {
                // A missing path also shows the placeholder drawable.
                Picasso.with(context).load(R.drawable.z12)
                        .transform(new CircleTransform()).into(holder.image);
            }
        }

        // Every row map from WaitdoListMgr carries all eight keys, so these reads and unboxing
        // casts get values; a map without them would throw.
        holder.name.setText(item.get("BounsName").toString());
        int bonusStatus = (int) item.get("bonusStatus");//红包状态Id
        int bonusTypeId = (int) item.get("bonusTypeId");//3为实物红包
        Double account = (Double) item.get("Account");
        DecimalFormat format = new DecimalFormat("0.00");
        // FLOOR with the pattern 0.00 cuts the value rather than rounding it, so 12.349 becomes
        // "12.34" and 3.0 becomes "3.00".
        format.setRoundingMode(RoundingMode.FLOOR);
        String account1 = format.format(account);
        String bonusType;
        // Type id 3 picks the first label, and any other id picks the second.
        if (bonusTypeId == 3) {
            bonusType = "实物红包";
        } else {
            bonusType = "现金红包";
        }
        // Only status 1, which also shows the count, and status 7 show content text; others clear it.
        if (bonusStatus == 1) {
            holder.content.setText(item.get("MerchantName").toString() + " 发放了" + account1 + "元" + bonusType + "," + item.get("Count").toString() + "个");
        } else if (bonusStatus == 7) {
            holder.content.setText(item.get("MerchantName").toString() + " 申请下架" + account1 + "元" + bonusType);
        } else {
            holder.content.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        public CircleImageView image;
        public TextView content;
        public TextView name;
        public PercentLinearLayout layout;
    }
}
