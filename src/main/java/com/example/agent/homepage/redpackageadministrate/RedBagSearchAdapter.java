/*
 * Supplies the search-history terms to the grid, one row per term with a delete icon, and shows at
 * most five rows. Deleting a row removes the term from the list shared with RedBagSearchActivity.
 * It then rewrites the whole list as a JSON array under the type-specific key in the "history"
 * preferences. Once the list is empty, it hides the activity's static clear-history row.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.List;

import org.json.JSONArray;

public class RedBagSearchAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * type selects the key prefix. id is the regionId or salamanId chosen by the activity and
     * forms the key suffix.
     */
    private int type, id;

    public RedBagSearchAdapter(Context context, List<String> list, int type, int id) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.id = id;
    }

    @Override
    public int getCount() {
        if (list != null) {
            // Caps the visible rows at five, even if the list holds more.
            if (list.size() > 5) {
                return 5;
            } else {
                return list.size();
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index, not the term; callers read the term from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        viewHodler.textView.setText(list.get(position));
        // A new listener is set on every bind, because a recycled row may now show a different
        // position.
        viewHodler.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private void deleteData(int position) {
        // Removes by index, then saves the remaining list in its current order.
        list.remove(position);
        SharedPreferences history = context.getSharedPreferences("history", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String g : list) {
            jsonArray.put(g);
        }
        SharedPreferences.Editor edit = history.edit();
        if (type == 1) {
            edit.putString("history" + id, jsonArray.toString());
        } else if (type == 2) {
            edit.putString("sale_history" + id, jsonArray.toString());
        } else if (type == 3) {
            edit.putString("first_history" + id, jsonArray.toString());
        } else if (type == 4) {
            edit.putString("merchant_history" + id, jsonArray.toString());
        } else if (type == 5) {
            edit.putString("saleMerchant_history" + id, jsonArray.toString());
        }
        edit.commit();
        // The adapter has no other handle on the activity's clear-history row, so it reaches it
        // through the static field.
        if (list.size() <= 0) {
            RedBagSearchActivity.clear_history_layout.setVisibility(View.GONE);
        }
    }

    class ViewHodler {
        private TextView textView;
        private ImageView imageView;
        private PercentLinearLayout regbag_search_layout;

        public ViewHodler(View convertView) {
            textView = convertView.findViewById(R.id.his_text);
            imageView = convertView.findViewById(R.id.his_delete);
            regbag_search_layout = convertView.findViewById(R.id.regbag_search_layout);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width=windowManager.getDefaultDisplay().getWidth();
            int height=windowManager.getDefaultDisplay().getHeight();
            // Each row spans the full display width and is 8% of the display height tall. For
            // example, a display 1920 px tall gives 1920 × 0.08 = 153.6, truncated to 153 px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, (int) (height*0.08));
            regbag_search_layout.setLayoutParams(layoutParams);
        }
    }
}
