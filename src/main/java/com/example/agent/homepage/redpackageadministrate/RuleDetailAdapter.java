/*
 * Binds a list of maps to single-text rows showing each map's "BonusRuleName" value. The text
 * colour depends on the tag passed to the constructor. Row views are reused through the
 * ListItemView holder stored in each view's tag.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

/**
 * 红包规则适配器
 */
public class RuleDetailAdapter extends BaseAdapter {
    private LayoutInflater listConainer; // 视图容器
    private Context context;
    private List<Map<String, Object>> listitems; // 列表的集合
    private ImageLoader mImageLoader;
    /**
     * Fixed when the adapter is built: 1 gives white text, any other value gives grey (#7c7c7c).
     */
    private int tag = 0;

    /**
     * The list is kept by reference, so items the caller adds or removes appear once
     * notifyDataSetChanged is called.
     */
    public RuleDetailAdapter(Context context, List<Map<String, Object>> listitems, int tag) {
        this.context = context;
        listConainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.listitems = listitems;
        this.tag = tag;
    }

    @Override
    public int getCount() {
        return listitems.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        View view = null;
        if (convertView == null) {
            listItemView = new ListItemView();
            view = listConainer.inflate(R.layout.item_rule, null);
            listItemView.price_delete = (TextView) view.findViewById(R.id.tv_rules);
            view.setTag(listItemView);
        } else {
            view = convertView;
            listItemView = (ListItemView) convertView.getTag();
        }
        if(tag == 1){
            listItemView.price_delete.setTextColor(Color.parseColor("#ffffff"));
        }else{
            listItemView.price_delete.setTextColor(Color.parseColor("#7c7c7c"));
        }
        Map<String, Object> listItem = listitems.get(position);
        // String.valueOf shows the text "null" when a map has no "BonusRuleName" entry.
        listItemView.price_delete.setText(String.valueOf(listItem.get("BonusRuleName")));
        return view;
    }

    public final class ListItemView { // 自定义控件集合
        public TextView price_delete;
    }
}
