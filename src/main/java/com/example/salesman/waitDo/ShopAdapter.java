/*
 * Binds product row maps to shop_item views for a list, keeping each row's view lookups in a
 * ViewHolder stored as the view's tag so recycled rows skip findViewById. The tag given at
 * construction chooses the second text line: store name for 0 or 2, list price for other values.
 * Each row loads its small image with Picasso, picks a status badge from status values 0 to 5, and
 * is sized from the screen dimensions.
 */
package com.example.salesman.waitDo;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ShopAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * 0 or 2 shows the store name; any other value shows the list price.
     */
    private int tag;

    public ShopAdapter(List<Map<String, Object>> list, Context context,int tag) {
        this.list = list;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map, so callers must read rows from
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a view and its holder only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.shop_real_money.setText("￥" + list.get(position).get("realMoney"));

        if (tag ==0||tag==2) {
            holder.text_money.setText("  商户名:" + list.get(position).get("storeName"));
        }else
        {
            holder.text_money.setText("  门市价:￥" + list.get(position).get("money"));
        }

        holder.text_time.setText("" + list.get(position).get("createDate"));
        holder.text_name.setText("" + list.get(position).get("proName"));
        // Backslashes become forward slashes, so "a\b.jpg" turns into "a/b.jpg". A path of length
        // 0 or 1 uses the placeholder icon directly, and a failed load shows the same icon.
        String path = list.get(position).get("proPicSmall").toString().replace('\\', '/');
        if (path != null && path.length() > 1) {
            Picasso.with(context).load(path).error(android.R.drawable.ic_menu_rotate)
                    .into(holder.shop_image);
        } else {
            Picasso.with(context).load(android.R.drawable.ic_menu_rotate).into(holder.shop_image);
        }
        // status must be an Integer for this cast; values outside 0 to 5 set no background here.
        int pos = (int) list.get(position).get("status");
        if (pos ==0) {
            holder.image_status.setBackgroundResource(R.mipmap.daishenhe);
        } else if (pos ==1) {
            holder.image_status.setBackgroundResource(R.mipmap.daishangjia);
        } else if (pos ==2) {
            holder.image_status.setBackgroundResource(R.mipmap.shangjiazhong);
        } else if (pos ==3) {
            holder.image_status.setBackgroundResource(R.mipmap.weitongguo);
        } else if (pos ==4) {
            holder.image_status.setBackgroundResource(R.mipmap.yixiajia);
        } else if (pos ==5) {
            holder.image_status.setBackgroundResource(R.mipmap.yiguoqi);
        }
        holder.shop_image.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    /**
     * An inner class, so it can use the adapter's context to reach the window service.
     */
    class ViewHolder {
        private ImageView shop_image;
        private TextView text_name;
        private TextView text_time;
        private TextView text_money;
        private TextView shop_real_money;
        private PercentLinearLayout layout;
        private ImageView image_status;


        public ViewHolder(View convertView) {
            shop_image = (ImageView) convertView.findViewById(R.id.shop_image);
            text_name = (TextView) convertView.findViewById(R.id.shop_name);
            text_time = (TextView) convertView.findViewById(R.id.shop_time);
            text_money = (TextView) convertView.findViewById(R.id.shop_money);
            layout = (PercentLinearLayout) convertView.findViewById(R.id.shop_layout_percent);
            shop_real_money = (TextView) convertView.findViewById(R.id.shop_real_money);
            image_status = (ImageView) convertView.findViewById(R.id.image_status);

            // The row spans the full screen width and 0.9 × 0.17 of the screen height; a 1920 px
            // screen gives (int)(1920 × 0.153) = 293 px.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            layout.setLayoutParams(new AbsListView.LayoutParams(width, (int) (height * 0.9 * 0.17)));
        }


    }
}
