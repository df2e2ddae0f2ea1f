/*
 * Binds each merchant map from a shared list to an auditing_item row, caching a ViewHolder in the
 * row's tag so recycled rows skip the findViewById lookups. The list is read live on every
 * getCount and getView call, so whoever adds rows must call notifyDataSetChanged afterwards. The
 * salesman nickname comes from SharedPreferences rather than the row map. The image falls back to
 * a bundled picture when the URL is empty or null.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SaleAuditingAdapter extends BaseAdapter {

    private List<Map<String, Object>> listitems;

    private LayoutInflater inflater;
    private Context context;
    private int width;
    private int height;

    ViewHolder holder;

    /**
     * width and height are the screen size; they are used only to size each newly inflated row.
     */
    public SaleAuditingAdapter(List<Map<String, Object>> listitems,
                               Context context, int width, int height) {
        this.listitems = listitems;
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.width = width;
        this.height = height;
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

    class ViewHolder {
        public TextView name, title, date,distance;
        public ImageView image;
        public PercentLinearLayout layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.auditing_item, null);

            holder = new ViewHolder();

            holder.name = (TextView) view.findViewById(R.id.name);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.distance= (TextView) view.findViewById(R.id.distance);

            holder.layout = (PercentLinearLayout) view.findViewById(R.id.auditing_percent);
            // Row height is 18% of three quarters of the screen height: a height of 1920 px gives
            // 1920 × 0.75 × 0.18 = 259.2, cast down to 259.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    width, (int) (height * 0.75 * 0.18));
            holder.layout.setLayoutParams(params);

            view.setTag(holder);


        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each map must hold MerchantName, distance as a boxed double, and time as a decimal
        // string of epoch milliseconds, or the casts and parsing below throw.
        Map maps = listitems.get(position);

        //取登录時存入SharedPreferences中的业务员昵称
        SharedPreferences sp = context.getSharedPreferences("loginSaleman", 0);
        String salamanNickname = sp.getString("SalamanNickname", "");

        holder.name.setText("业务员：" + salamanNickname);
        holder.title.setText(maps.get("MerchantName").toString());
        double distance= (double) maps.get("distance");
        holder.distance.setText(distance+"Km");
        String m = maps.get("time").toString();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Long.valueOf turns the string into milliseconds, which SimpleDateFormat renders as a
        // calendar day in the device's time zone.
        String enterDate = sdf.format(Long.valueOf(m));

        String date = "入驻时间：" + enterDate;
        holder.date.setText(date);

        String imgURL = (String) maps.get("ImgURL");

        if (maps != null) {
            if ("".equals(imgURL) || imgURL == null) {
                // The empty-URL case and the failed-load case both show the same bundled image.
                Picasso.with(context).load(R.mipmap.p01).into(holder.image);
            } else {
                Picasso.with(context).load(imgURL).error(R.mipmap.p01).into(holder.image);
            }
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        return view;
    }
}
