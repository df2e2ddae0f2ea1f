/*
 * Adapts a list of maps to item_consumption rows, each showing a name and a count. getView reuses
 * recycled rows through a ListItemView holder stored as the view tag, so findViewById runs only
 * when a row is first inflated.
 */
package com.example.agent.homepage.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

public class ConsumptionAdapter extends BaseAdapter {
    private LayoutInflater listConainer;
    private Context context;
    private List<Map<String, Object>> listitems;

    public ConsumptionAdapter(Context context, List<Map<String, Object>> listitems) {
        super();
        this.context = context;
        this.listConainer = LayoutInflater.from(context);
        this.listitems = listitems;
    }

    @Override
    public int getCount() {
        // The list is kept by reference, so rows follow the caller's changes after
        // notifyDataSetChanged.
        return listitems.size();
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> map;
        ListItemView listItemView;
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = listConainer.inflate(R.layout.item_consumption, null);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        map = listitems.get(position);
        // The name value must be a String or null because it is cast, while num can be any type:
        // Integer 5 shows as "5" and a missing num shows as "null".
        listItemView.name.setText((String) map.get("name"));
        listItemView.num.setText(String.valueOf(map.get("num")));
        return convertView;
    }

    public final class ListItemView {
        public TextView name;
        public TextView num;
    }
}
