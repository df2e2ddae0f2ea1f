/*
 * Binds merchant maps to rows of the stayin_item layout. Each row shows the salesman, merchant
 * name, distance in km, entry date and an image loaded with Picasso. The row height is a fixed
 * fraction of the height passed in, and row views are reused through a ViewHolder kept in each
 * row's tag.
 */
package com.example.agent.homepage.merchantadministrate;

import android.content.Context;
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

public class StayinAdapter extends BaseAdapter {
    private List<Map<String, Object>> listitems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds only the holder of the row being bound and is replaced on every getView call.
     */
    private ViewHolder holder;
    /**
     * Supplied by the caller: w becomes the row width and h sets the row height.
     */
    private int w,h;
    public StayinAdapter(List<Map<String, Object>> listitems, Context context,int w,int h) {
        this.listitems = listitems;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.w=w;
        this.h=h;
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
        // Uses the position as the id, so ids shift whenever the list is cleared or its order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Layout params are set only when a row is first inflated; recycled rows keep the
            // params they already have.
            convertView = inflater.inflate(R.layout.stayin_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.distance=(TextView) convertView.findViewById(R.id.distance);
            holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.stayin_percent);
            // Row height is h * 0.75 * 0.18 = h * 0.135, truncated to an int: with h = 1920 it is
            // 259 pixels.
            AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(w, (int) (h*0.75*0.18));
            holder.layout.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map;
        map = listitems.get(position);
        holder.name.setText("合伙人："+map.get("SalamanName"));
        holder.title.setText(map.get("MerchantName").toString());
        // The cast needs the "distance" value to be a Double; a value of any other type throws
        // ClassCastException.
        double distance = (double) map.get("distance");
        // Printed as Java's default text for a double, so 2.5 shows as "2.5Km".
        holder.distance.setText(distance+"Km");
        String s_time = map.get("time").toString();
        String format = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // time must be a string of epoch milliseconds, or Long.valueOf throws
        // NumberFormatException. The date is formatted as yyyy-MM-dd in the device's default time
        // zone.
        String time = simpleDateFormat.format(Long.valueOf(s_time));
        holder.date.setText("入驻时间：" + time);
        String ImgURL = (String) map.get("ImgURL");
        if (map != null) {
            // An empty or null URL loads the placeholder directly; a URL that fails to load falls
            // back to the same placeholder through error().
            if (!"".equals(ImgURL) && null != ImgURL) {
                Picasso.with(context)
                        .load(ImgURL)
                        .error(R.mipmap.p01)
                        .into(holder.image);

            } else {
                Picasso.with(context)
                        .load(R.mipmap.p01)
                        .into(holder.image);
            }
            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return convertView;
    }



    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView name;
        public TextView title;
        public TextView date;
        public ImageView image;
        public PercentLinearLayout layout;
        private TextView distance;
    }

}
