/*
 * Shows merchants as rows, each with an image loaded by Picasso and the name taken from
 * "MerchantName1". A ListHodler is built only when a row view is first inflated: it finds the
 * row's views and sizes the row to the screen width and a fifth of the screen height. It is then
 * kept in the view's tag for reuse. Tapping a row opens FirstTenantActivity with the red-packet id
 * the adapter was built with, so every row sends the same id.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 商家适配器
 */

public class ShopRedAdapter extends BaseAdapter {
    private List<Map<String, Object>> listitems;
    private Context context;
    private LayoutInflater mInflater;
    private int redbagId;//红包ID

    public ShopRedAdapter(Context context, List<Map<String, Object>> listitems, int redbagId) {
        this.context = context;
        this.listitems = listitems;
        this.redbagId = redbagId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows.
        return listitems != null ? listitems.size() : 0;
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
        ListHodler hodler;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false lets the layout's params resolve
            // against the list; ListHodler then replaces them with the screen-based size.
            convertView = mInflater.inflate(R.layout.item_layout, parent, false);
            hodler = new ListHodler(convertView);
            convertView.setTag(hodler);
        } else {
            hodler = (ListHodler) convertView.getTag();
        }
        hodler.textView.setText(listitems.get(position).get("MerchantName1").toString());
        String imgPath = listitems.get(position).get("ImgPath").toString();
        // Only a path longer than one character is loaded, and Picasso shows z12 if that load
        // fails; an empty or one-character path shows z12 directly.
        if (!("".equals(imgPath)) && imgPath != null && imgPath.length() > 1) {
            Picasso.with(context)
                    .load(imgPath)
                    .error(R.drawable.z12)
                    .into(hodler.imageView);
        } else {
            Picasso.with(context)
                    .load(R.drawable.z12)
                    .into(hodler.imageView);
        }
        hodler.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        hodler.shop_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(context, FirstTenantActivity.class);
                Bundle bundle = new Bundle();
                // The id goes inside a bundle stored under the "first" extra, so the receiving
                // activity reads redbagId from that bundle, not from the intent's top-level
                // extras.
                bundle.putInt("redbagId", redbagId);
                intent0.putExtra("first", bundle);
                context.startActivity(intent0);

            }
        });

        return convertView;
    }

    public class ListHodler {
        private ImageView imageView;
        private TextView textView;
        private PercentLinearLayout shop_percent;
        public ListHodler(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.image);
            textView = (TextView) convertView.findViewById(R.id.text);
            shop_percent = (PercentLinearLayout) convertView.findViewById(R.id.shop_percent);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // On a 1080x1920 display, for example, each row becomes 1080 wide and (int)(0.2 *
            // 1920) = 384 high; this runs once per inflated view, since reused views keep their
            // holder.
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = (int) (0.2 * windowManager.getDefaultDisplay().getHeight());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            shop_percent.setLayoutParams(params);

        }
    }
}
