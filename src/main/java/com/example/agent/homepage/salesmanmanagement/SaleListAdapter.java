/*
 * Turns each partner map built by SaleManListMgr into a list row showing the name, phone,
 * profit-share percentage, merchant count and a round avatar. A tap on a row opens a confirm
 * dialog. Confirming writes the partner's id and name as the result of the hosting
 * SaleListActivity and closes it. The list is shared with the activity and the manager and is
 * never copied, so getCount and getView always see its current contents.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;
import com.view.SwLin;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合伙人列表adapter
 */
public class SaleListAdapter extends BaseAdapter {

    private List<Map<String, Object>> listitems;
    private Map<Integer, SwLin> mapView;
    private LayoutInflater inflater;
    private ViewHolder holder;
    private int w, h;
    private Context context;
    private String AgentsPhone;
    private int tag;


    /**
     * The order is height before width; the activity passes its values in this same order.
     */
    public SaleListAdapter(List<Map<String, Object>> listitems, Context context, int h, int w, int tag) {
        this.listitems = listitems;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mapView = new HashMap<Integer, SwLin>();
        this.w = w;
        this.h = h;
        this.tag = tag;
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
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Views are found only when a row is first inflated; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.sale_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.sale_percent);
            holder.proportion = (TextView) convertView.findViewById(R.id.proportion);
            holder.item_lay = (LinearLayout) convertView.findViewById(R.id.item_lay);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.num = (TextView) convertView.findViewById(R.id.num);



            // Rows are 12.5% of 90% of the screen height. For example, a 1920 px screen gives 1920
            // * 0.9 * 0.125 = 216 px, and each row spans the full width.
            int hei = (int) (h * 0.9 * 0.125);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, hei);
            holder.layout.setLayoutParams(layoutParams);



            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = listitems.get(position);
        holder.name.setText(map.get("SalamanName").toString());
        holder.phone.setText(map.get("SalamanPhone").toString());
        // The ratio is a fraction and is shown as a percentage, for example 0.125 becomes
        // "分润比例：12.50%".
        holder.proportion.setText("分润比例："+name(map.get("SalamanProportion")));
        holder.num.setText("商户数量："+map.get("signCount"));

        // An empty URL loads the bundled s9 image instead. That image is also the fallback when
        // the download fails.
        String str = map.get("headImg").toString();
        if (str != null && (!"".equals(str))) {

            Picasso.with(context).load(str).error(R.mipmap.s9).transform(new CircleTransform()).into(holder.imageView1);

        } else {

            Picasso.with(context).load(R.mipmap.s9).transform(new CircleTransform()).into(holder.imageView1);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        AgentsPhone = sharedPreferences.getString("AgentsPhone", "");

        // The listener is set again every time a row is bound, so a recycled row always refers to
        // the position it currently shows. Only the name, phone and id are passed on to the
        // dialog.
        holder.item_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = listitems.get(position).get("SalamanName").toString();
                final String phone = listitems.get(position).get("SalamanPhone").toString();
                final String card = listitems.get(position).get("SalamanCard").toString();
                final double proportion = (Double) listitems.get(position).get("SalamanProportion");
                final int salamanId = (int) listitems.get(position).get("SalamanId");
                final int signCount = (int) listitems.get(position).get("signCount");
                showBuider2(name, phone, salamanId);
            }
        });

        return convertView;
    }

    /**
     * Formats a number with the pattern "0.00%", which multiplies it by 100 and keeps two
     * decimals.
     */
    private String name(Object obj) {

        DecimalFormat df1 =  (DecimalFormat)NumberFormat.getPercentInstance();
        df1.applyPattern("0.00%");//显示一个百分比，0代表一个数字，小数点后面两位
        String str = df1.format(obj);
        return str;
    }


    class ViewHolder {
        public PercentLinearLayout layout;
        public TextView name, phone, proportion, num;
        public LinearLayout item_lay;
        public ImageView imageView1 ;

    }

    /**
     * Asks the user to confirm the chosen partner. Confirming casts the context to
     * SaleListActivity, so this adapter must be hosted by that activity.
     */
    private void showBuider2(final String saleName, final String phone, final int salamanId) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否选择该合伙人");
        builder.setMessage("合伙人："+saleName+"\n"+"手机号："+phone);
        builder.setPositiveButton("确认选择", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Besides the returned intent, the choice is also stored in the static field of
                // Merchantadministrate_Activity.
                Merchantadministrate_Activity.SalamanId=salamanId;
                Intent intent = new Intent();
                intent.putExtra("salamanId", salamanId);
                intent.putExtra("salemanName", saleName);
                ((SaleListActivity) context).setResult(Activity.RESULT_OK, intent);
                ((SaleListActivity) context).finish();
            }
        });
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        // Back presses and outside taps do not close the dialog, so one of the two buttons must be
        // pressed.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons are looked up only after show(), once the dialog has created them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                Color.BLUE);
    }

}
