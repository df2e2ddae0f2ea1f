/*
 * Binds a list of map records to rows of item_drainage_system, each showing a name, a price
 * floored to two decimals, a status label with a matching colour scheme, three counts and an image
 * loaded by Picasso. setListitems swaps the backing list and redraws. getView inflates a row only
 * when no recycled view is offered and caches its views in a ListItemView holder kept as the row's
 * tag. It then rebinds every field on each call, so a recycled row never shows another record's
 * values. Row height comes from the h passed to the constructor, and row width is the given w.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class Drainage_Adapter extends BaseAdapter {

    /**
     * Each map must hold the keys read in getView: BounsName, Account, BonusState, BonusTypeId,
     * putNum, ReceiveNum, UsingNum and ImgURL. The list must not be null, since getCount and
     * getItem read it directly.
     */
    private List<Map<String, Object>> listitems;// 列表数据

    private LayoutInflater listConainer; // 视图容器

    private Context context;

    /**
     * Size in pixels taken from the constructor: w becomes the row width and h is scaled down to
     * give the row height.
     */
    private int w,h;

    /**
     * Replaces the whole backing list rather than merging into it, then calls notifyDataSetChanged
     * so the list view asks for its rows again.
     */
    public void setListitems(List<Map<String, Object>> listitems) {
        this.listitems = listitems;
        notifyDataSetChanged();
    }

    /**
     * Height comes before width in the arguments, the reverse of the field order, so callers must
     * pass (context, list, h, w).
     */
    public Drainage_Adapter(Context context, List<Map<String, Object>> listitems, int h, int w) {
        this.context = context;
        listConainer = LayoutInflater.from(context);
        this.listitems = listitems;
        // Called only for its side effect; the instance it returns is not kept.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        this.w = w;
        this.h = h;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Drainage_Adapter.ListItemView holder;
        // A null convertView means the list has no row to recycle, so the layout is inflated and
        // its views looked up once here; otherwise the holder saved in the tag is reused and no
        // findViewById calls run.
        if (convertView == null) {
            holder = new Drainage_Adapter.ListItemView();
            // 获取需要显示的item布局
            convertView = listConainer.inflate(R.layout.item_drainage_system, null);
            // 绑定控件
            holder.pic = (ImageView) convertView.findViewById(R.id.ima_icon);
            holder.ima_type = (ImageView) convertView.findViewById(R.id.ima_type);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.num1 = (TextView) convertView.findViewById(R.id.num1);
            holder.num2 = (TextView) convertView.findViewById(R.id.num2);
            holder.num3 = (TextView) convertView.findViewById(R.id.num3);

            holder.lay = (LinearLayout) convertView.findViewById(R.id.lay);
            holder.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
            holder.lay_b1 = (LinearLayout) convertView.findViewById(R.id.lay_b1);
            holder.lay_b2 = (LinearLayout) convertView.findViewById(R.id.lay_b2);
            holder.lay_b3 = (LinearLayout) convertView.findViewById(R.id.lay_b3);
            holder.lay_b4 = (LinearLayout) convertView.findViewById(R.id.lay_b4);
            holder.lay_b5 = (LinearLayout) convertView.findViewById(R.id.lay_b5);
            holder.lay_b6 = (LinearLayout) convertView.findViewById(R.id.lay_b6);

            // Looks up the same id as pic, so image and pic refer to one view, seen as a
            // CircleImageView.
            holder.image = (CircleImageView) convertView.findViewById(R.id.ima_icon);

            holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.drain_percent);
            // Sets the row to width w and 16% of h, truncated: with h = 1920 the height is 1920 ×
            // 0.8 × 0.2 = 307.2, stored as 307 pixels.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    this.w, (int) (h * 0.8 * 0.2));
            holder.layout.setLayoutParams(params);

            // Stores the holder on the row so the else branch below can get it back when this view
            // is recycled.
            convertView.setTag(holder);
        } else {
            holder = (Drainage_Adapter.ListItemView) convertView.getTag();
        }

        final Map<String, Object> bean = listitems.get(position);
        holder.name.setText((String) bean.get("BounsName"));
        // Account must be stored as a Double, since this cast fails for an Integer or any other
        // boxed type.
        Double num = (Double) bean.get("Account");
        DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
        // FLOOR always cuts toward negative infinity instead of rounding, so 12.349 shows as
        // "12.34" and 9.999 as "9.99".
        df.setRoundingMode(RoundingMode.FLOOR);
        String num_s = df.format(num);
        holder.tv_price.setText("￥" + num_s);
        // Both state values must be stored as Integer; the cast unboxes them and fails on null or
        // on another number type.
        int typeId = (int) bean.get("BonusState");
        int typeTid = (int)bean.get("BonusTypeId");
        // 0.待审核
        // 1.待上架
        // 2.投放中
        // 3.强制下架
        // 4.审核未通过
        // 6.申请下架中
        // 7.待下架
        // 其他.已过期
        if(typeTid == 3){
            // BonusTypeId 3 picks the w6 badge and any other type id picks w7.
            holder.ima_type.setBackgroundResource(R.mipmap.w6);
        }else{
            holder.ima_type.setBackgroundResource(R.mipmap.w7);
        }
        // States 0, 6, 7, 1 and 2 all use the red #eb5e5e text and the bj1 to bj6 backgrounds, and
        // differ only in the label. Every branch sets all eight views, so a recycled row loses the
        // colours of its earlier state.
        if (typeId == 0) {
            holder.state.setText("待审核");
            holder.state.setTextColor(Color.parseColor("#eb5e5e"));
            holder.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2);
            holder.lay_b3.setBackgroundResource(R.drawable.bj3);
            holder.lay_b4.setBackgroundResource(R.drawable.bj4);
            holder.lay_b5.setBackgroundResource(R.drawable.bj5);
            holder.lay_b6.setBackgroundResource(R.drawable.bj6);
        } else if (typeId == 6) {
            holder.state.setText("申请下架中");
            holder.state.setTextColor(Color.parseColor("#eb5e5e"));
            holder.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2);
            holder.lay_b3.setBackgroundResource(R.drawable.bj3);
            holder.lay_b4.setBackgroundResource(R.drawable.bj4);
            holder.lay_b5.setBackgroundResource(R.drawable.bj5);
            holder.lay_b6.setBackgroundResource(R.drawable.bj6);
        } else if (typeId == 7) {
            holder.state.setText("待下架");
            holder.state.setTextColor(Color.parseColor("#eb5e5e"));
            holder.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2);
            holder.lay_b3.setBackgroundResource(R.drawable.bj3);
            holder.lay_b4.setBackgroundResource(R.drawable.bj4);
            holder.lay_b5.setBackgroundResource(R.drawable.bj5);
            holder.lay_b6.setBackgroundResource(R.drawable.bj6);
        } else if (typeId == 1) {
            holder.state.setText("待上架");
            holder.state.setTextColor(Color.parseColor("#eb5e5e"));
            holder.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2);
            holder.lay_b3.setBackgroundResource(R.drawable.bj3);
            holder.lay_b4.setBackgroundResource(R.drawable.bj4);
            holder.lay_b5.setBackgroundResource(R.drawable.bj5);
            holder.lay_b6.setBackgroundResource(R.drawable.bj6);
        } else if (typeId == 2) {
            holder.state.setText("投放中");
            holder.state.setTextColor(Color.parseColor("#eb5e5e"));
            holder.tv_price.setTextColor(Color.parseColor("#eb5e5e"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2);
            holder.lay_b3.setBackgroundResource(R.drawable.bj3);
            holder.lay_b4.setBackgroundResource(R.drawable.bj4);
            holder.lay_b5.setBackgroundResource(R.drawable.bj5);
            holder.lay_b6.setBackgroundResource(R.drawable.bj6);
        } else if (typeId == 3) {
            // States 3 and 4 and the fallback use gray #c7c7c7 text and alternate bj1gray and
            // bj2gray across the six blocks.
            holder.state.setText("强制下架");
            holder.state.setTextColor(Color.parseColor("#c7c7c7"));
            holder.tv_price.setTextColor(Color.parseColor("#c7c7c7"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2gray);
            holder.lay_b3.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b4.setBackgroundResource(R.drawable.bj2gray);
            holder.lay_b5.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b6.setBackgroundResource(R.drawable.bj2gray);
        } else if (typeId == 4) {
            holder.state.setText("审核未通过");
            holder.state.setTextColor(Color.parseColor("#c7c7c7"));
            holder.tv_price.setTextColor(Color.parseColor("#c7c7c7"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2gray);
            holder.lay_b3.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b4.setBackgroundResource(R.drawable.bj2gray);
            holder.lay_b5.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b6.setBackgroundResource(R.drawable.bj2gray);
        } else {
            // Reached for state 5 and for any value not tested above, so an unknown state shows as
            // expired.
            holder.state.setText("已过期");
            holder.state.setTextColor(Color.parseColor("#c7c7c7"));
            holder.tv_price.setTextColor(Color.parseColor("#c7c7c7"));
            holder.lay_b1.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b2.setBackgroundResource(R.drawable.bj2gray);
            holder.lay_b3.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b4.setBackgroundResource(R.drawable.bj2gray);
            holder.lay_b5.setBackgroundResource(R.drawable.bj1gray);
            holder.lay_b6.setBackgroundResource(R.drawable.bj2gray);
        }
        // All three counts must be present, because toString is called on each value without a
        // null check; any stored type works since only its text is used.
        holder.num1.setText(bean.get("putNum").toString());
        holder.num2.setText(bean.get("ReceiveNum").toString());
        holder.num3.setText(bean.get("UsingNum").toString());

        //加载图片
        String imageUrl = (String) bean.get("ImgURL");
        if (bean != null) {
            // ImgURL must be a non-null String because length() is called on it. An empty string
            // loads the z12 placeholder directly, and a non-empty URL falls back to z12 if loading
            // fails.
            if (imageUrl.length() > 0) {
                Picasso.with(context).load(imageUrl).error(R.drawable.z12).into(holder.pic);
            } else {
                Picasso.with(context).load(R.drawable.z12).into(holder.pic);
            }
        }

        return convertView;
    }

    /**
     * Holds every view looked up for one row so that rebinding a recycled row needs no more
     * lookups.
     */
    public final class ListItemView { // 自定义控件集合
        public ImageView pic;//商品图片
        public ImageView ima_type;
        public TextView name;//名称
        public TextView tv_price;//价格
        public TextView state;//状态：待上架，投放中
        public TextView num1;//投放量
        public TextView num2;//已领量
        public TextView num3;//使用量

        public LinearLayout lay;
        public LinearLayout lay1;
        public LinearLayout lay_b1;
        public LinearLayout lay_b2;
        public LinearLayout lay_b3;
        public LinearLayout lay_b4;
        public LinearLayout lay_b5;
        public LinearLayout lay_b6;

        public CircleImageView image;
        public PercentLinearLayout layout;
    }

}
