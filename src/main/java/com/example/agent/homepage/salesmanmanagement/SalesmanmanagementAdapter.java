/*
 * Binds a list of salesperson maps to swipeable rows, each showing name, phone, percent share,
 * signed-merchant count and a circular avatar. The int tag given at construction decides what a
 * row tap does: 1 opens DeletesalesmanActivity for a result, and 2 asks the user to confirm the
 * pick and then returns the id to the caller. Every row's SwLin is kept in mapView by position so
 * that showMainLayout can close all swipe menus. The listeners of every row share mTouch and
 * showMenuTag, which track whether a menu is open and which one. A delete tap is refused for the
 * agent's own phone or for roleFlag 2; otherwise a dialog leads on to ChoiceSaleActivity.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Set;

public class SalesmanmanagementAdapter extends BaseAdapter {
    /**
     * Each map must hold the keys read in getView and the click handlers; the handlers cast values
     * to double or int, so a value of the wrong type throws ClassCastException on tap.
     */
    private List<Map<String, Object>> listitems;
    private LayoutInflater inflater;
    /**
     * Holder of the row currently being bound; it is reassigned on every getView call.
     */
    private ViewHolder holder;
    /**
     * The width and height passed in; the row height is derived from h in getView.
     */
    private int w,h;
    private int proportion;
    private Context context;
    /**
     * salamanId and SalamanPhone are filled by the last delete tap; AgentsPhone is read again from
     * preferences on each getView.
     */
    private String salamanId,AgentsPhone,SalamanPhone;
    /**
     * Swipe layouts keyed by list position; a recycled view is stored again under its new
     * position, so one SwLin may sit under several keys.
     */
    private Map<Integer, SwLin> mapView;
    /**
     * 1 or 2 selects the row-tap behaviour; any other value makes a row tap only read the item's
     * values.
     */
    private int tag;
    /**
     * menuTag of the row whose menu changeScreen last reported as open.
     */
    private String showMenuTag;
    /**
     * True while a swipe menu is reported open, and also set by delete and dialog actions just
     * before they close all menus.
     */
    private boolean mTouch = false;
    public SalesmanmanagementAdapter(List<Map<String, Object>> listitems, Context context, int h, int w,int tag) {
        this.listitems = listitems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mapView=new HashMap<Integer, SwLin>();
        this.w =w;
        this.h =h;
        this.tag= tag;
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
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows are inflated and their views are looked up once; the holder then rides on the
        // view's tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.salesmanmanagement_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.layout = (PercentLinearLayout) convertView.findViewById(R.id.sale_percent);
            holder.proportion = (TextView) convertView.findViewById(R.id.proportion);
            holder.item_lay = (LinearLayout) convertView.findViewById(R.id.item_lay);
            holder.imageView1=(ImageView)convertView.findViewById(R.id.imageView1) ;
            holder.num=(TextView)convertView.findViewById(R.id.num);
            // Row height is 12.5% of 90% of h, e.g. h = 1600 gives 1600 * 0.9 * 0.125 = 180
            // pixels; the width is w.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, (int) (((h * 0.90) * 0.125)));
            holder.layout.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs again for recycled rows, so every field is set on each call.
        Map<String, Object> map = listitems.get(position);
        holder.name.setText(map.get("SalamanName").toString());
        holder.phone.setText(map.get("SalamanPhone").toString());
        // A share of 0.125, for example, is shown as 12.50% by name().
        holder.proportion.setText("分润比例：" + name(map.get("SalamanProportion")));
        holder.num.setText("商户数量："+map.get("signCount"));
        String headImg=map.get("headImg").toString();
        // An empty avatar URL loads the default mipmap image instead; a failed load also falls
        // back to it.
        if(headImg!=null&&!"".equals(headImg)){
            Picasso.with(context).load(headImg).error(R.mipmap.s9).transform(new CircleTransform()).into(holder.imageView1);}
            else {
            Picasso.with(context).load(R.mipmap.s9).transform(new CircleTransform()).into(holder.imageView1);
            }
        // AgentsPhone is compared with the row's phone in the delete handler to block deleting the
        // agent's own entry.
        SharedPreferences sharepreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        AgentsPhone = sharepreferences.getString("AgentsPhone", "");
        holder.item_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads listitems at tap time by the captured position rather than
                // reusing the values bound above.
                String name = listitems.get(position).get("SalamanName").toString();//合伙人名称
                String phone = listitems.get(position).get("SalamanPhone").toString();
                String card = listitems.get(position).get("SalamanCard").toString();
                // These casts need SalamanProportion to be a Double, and SalamanId and signCount
                // to be Integers, in the map.
                double proportion = (double) listitems.get(position).get("SalamanProportion");//合伙人分润比例
                int SalamanId= (int) listitems.get(position).get("SalamanId");
                int signCount= (int) listitems.get(position).get("signCount");//签约商户数量

                if(tag==1) {
                    // The result comes back to SalesmanmanagementActivity with request code 1, so
                    // context must be that activity.
                    Intent intent = new Intent(context, DeletesalesmanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("phone", phone);
                    bundle.putString("card", card);
                    bundle.putDouble("proportion", proportion);
                    bundle.putInt("SalamanId", SalamanId);
                    bundle.putInt("signCount", signCount);
                    intent.putExtras(bundle);
                    ((SalesmanmanagementActivity) context).startActivityForResult(intent, 1);
                }else if(tag==2){
                    showBuider2(name,phone,SalamanId);
                }
            }
        });
        // Tagging the layout with its position and storing it in mapView lets showMainLayout reach
        // this row's menu later.
        SwLin layout=(SwLin)convertView.findViewById(R.id.layout);
        layout.setTag(position);
        mapView.put(position,layout);
        layout.setScreenListener(new SwLin.ScreenListener() {
            @Override
            public boolean startTouch(String menuTag) {
                // If a menu is open and the touch is on the same row, the flag clears; on another
                // row all menus close and the returned flag stays true.
                if(mTouch){
                    if(showMenuTag.equals(menuTag)){
                        mTouch = false;
                    }else{
                        Integer.parseInt(showMenuTag);
                        showMainLayout();
                    }
                }
                return mTouch;
            }
            @Override
            public void changeScreen(int status, String menuTag) {
                // Only status 1 records an open menu; other statuses leave the shared state
                // unchanged.
                if(status== 1){
                    mTouch = true;
                    showMenuTag = menuTag;
                }
                }

            @Override
            public void canTouch(boolean bool) {
                // The bool argument is ignored; any call clears the flag.
                mTouch = false;
            }
        });
        TextView tv_delete=(TextView)convertView.findViewById(R.id.tv_delete);
        tv_delete.setTag(position);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from listitems at tap time through the captured position.
                salamanId = listitems.get(position).get("SalamanId").toString();
                SalamanPhone= listitems.get(position).get("SalamanPhone").toString();
                int roleFlag = (int) listitems.get(position).get("roleFlag");
                // The agent's own entry and entries with roleFlag 2 cannot be deleted; a toast is
                // shown and all menus close.
                if(SalamanPhone.equals(AgentsPhone)){
                    mTouch = true;
                    Toast.makeText(context, "该合伙人为代理商本人，不能删除！", Toast.LENGTH_LONG).show();
                    showMainLayout();
                }else if(roleFlag==2){
                    mTouch = true;
                    Toast.makeText(context, "该合伙人是市场合伙人，不能删除！", Toast.LENGTH_LONG).show();
                    showMainLayout();
                }else{
                    showbuider(salamanId);
                }
            }
        });
        return convertView;
    }
    /**
     * 隐藏DeleteMenu
     */
    public void showMainLayout(){
        // Calls showScreen(0) on every stored SwLin, including views that are now reused by other
        // positions.
        Set<Integer> keys=mapView.keySet();
        for(int key:keys){
            mapView.get(key).showScreen(0);
        }
    }
    class ViewHolder {
        public PercentLinearLayout layout;
        public TextView name;
        public TextView phone;
        public TextView proportion,num;
        public LinearLayout item_lay;
        public ImageView imageView1;

    }

    private String name(Object proport) {
        // The percent formatter with the 0.00% pattern multiplies by 100 and keeps two decimals,
        // e.g. 0.3 becomes 30.00%; format throws IllegalArgumentException for an argument that is
        // not a number.
        DecimalFormat df1 = (DecimalFormat) NumberFormat.getPercentInstance();
        df1.applyPattern("0.00%");
        String format = df1.format(proport);
        return format;
    }

    /**
     * The message says stores must be moved before deleting; the positive button closes all menus
     * and starts ChoiceSaleActivity with the id, using request code 1.
     */
    private void showbuider(final String salemanId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择迁移合伙人");
        builder.setMessage("1.删除合伙人需把其签署商铺转移给其他合伙人才能删除；\n" +
                "2.合伙人一旦删除，不能再恢复，商户一旦迁移，不可再恢复；\n" +
                "3.如果确认删除，请选择需要迁移给的合伙人；");
        builder.setPositiveButton("选择合伙人", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTouch = true;
                showMainLayout();
                Intent intent = new Intent(context, ChoiceSaleActivity.class);
                intent.putExtra("salemanId", salemanId);
                ((SalesmanmanagementActivity) context).startActivityForResult(intent,1);
            }
        });
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTouch = true;
                showMainLayout();
                builder.create().dismiss();
            }
        });
        // The back key and touches outside the dialog cannot dismiss it, so the user must pick a
        // button.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only after show, so their colour is set afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }
    private void showBuider2(String name,String phone,int salamanId) {
        final int salamanId2= salamanId;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("是否选择该合伙人");
        builder.setMessage("合伙人："+name+
                "\n手机号："+phone);
        builder.setPositiveButton("确认选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen id goes into a static field on Merchantadministrate_Activity and into
                // the result intent with RESULT_OK (-1) before the activity finishes.
                Merchantadministrate_Activity.SalamanId=salamanId2;
                Intent intent=new Intent();
                intent.putExtra("salamanId",salamanId2);
                ((SalesmanmanagementActivity) context).setResult(-1,intent);
                ((SalesmanmanagementActivity) context).finish();
            }
        });
        builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }
}
