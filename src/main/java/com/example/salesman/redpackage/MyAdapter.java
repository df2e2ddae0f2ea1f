/*
 * Shows parallel arrays of names and image URLs as rows with text and a circular picture. Position
 * i reads both names[i] and images[i], so images needs at least as many entries as names. A null
 * names array gives zero rows.
 */
package com.example.salesman.redpackage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;

public class MyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] names;
    private String[] images;
    private Context context;


    public MyAdapter(String[] names, String[] images,Context context) {
        this.names = names;
        this.images = images;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return names != null ? names.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodle viewHodle = null;
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params without attaching the
            // view; the list attaches it itself.
            convertView = mInflater.inflate(R.layout.item_layout, parent, false);
            viewHodle = new ViewHodle(convertView);
            convertView.setTag(viewHodle);
        } else {

            viewHodle = (ViewHodle) convertView.getTag();
        }
        if (names.length > 0) {
            // A null name leaves whatever text the recycled row already had.
            if (names[position] != null) {
                viewHodle.textView.setText(names[position]);
            }

                // A null or empty URL loads the z12 placeholder directly. z12 is also the fallback
                // when loading fails, and both paths are circle-cropped.
                if (images[position] != null
                        && !images[position].equals("")) {
                    Log.d("tag","images[position]"+images[position]);
                    Picasso.with(context).load(images[position]).
                            error(R.drawable.z12).
                            transform(new CircleTransform()).
                            into(viewHodle.imageView);
                } else {
                    Picasso.with(context).load(R.drawable.z12).
                            transform(new CircleTransform()).into(viewHodle.imageView);
                }


        }
        return convertView;
    }

    /**
     * viewHolder 类
     */
    public class ViewHodle {
        private ImageView imageView;
        private TextView textView;

        public ViewHodle(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.image);
            textView = (TextView) convertView.findViewById(R.id.text);
        }
    }
}
