/*
 * Binds a list of recharge-record maps to rows of a ListView. getView inflates rechargerecord_item
 * only when no recycled row is passed in. It caches the child views in a ViewHolder stored as the
 * row's tag, then fills them from the map at the given position. The list is held by reference, so
 * rows change only after the caller edits that list and calls notifyDataSetChanged. The w and h
 * passed to the constructor fix each row's size.
 */
package com.example.myremainsum;

import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.util.List;
import java.util.Map;

/*
* 我的---记录---充值记录---记录列表adapter
* */

public class RechargerecordAdapter extends BaseAdapter {

    private List<Map<String,Object>> listitems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten on every getView call with the holder of the row being bound, so it is only
     * meaningful during that call.
     */
    private ViewHolder holder ;
    private int w;
    private int h;

    public RechargerecordAdapter(List<Map<String,Object>> listitems,Context context,int w, int h){
        this.listitems=listitems;
        this.context=context;
        inflater=LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.rechargerecord_item,null);
            holder=new ViewHolder();
            holder.tv_number=(TextView)convertView.findViewById(R.id.number);
            holder.tv_date=(TextView)convertView.findViewById(R.id.time);
            holder.tv_type=(TextView)convertView.findViewById(R.id.type);
            holder.tv_money=(TextView)convertView.findViewById(R.id.money);
            holder.rechar_layout=(LinearLayout)convertView.findViewById(R.id.rechar_layout);
            holder.rechar_percent=(PercentLinearLayout)convertView.findViewById(R.id.rechar_percent);
            
            // The height is 0.8 × h × 0.25, which is 20% of h; with h = 1920 this gives 384 px,
            // while the width is the full w.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, (int)(0.8*h*0.25));
            holder.rechar_percent.setLayoutParams(param);
            // The tag lets a recycled convertView skip the findViewById lookups on later calls.
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // The keys read below must be present: toString on a missing value throws, and
        // rechargetype and state must hold Integer values for the int casts to unbox.
        Map<String,Object> map = listitems.get(position);
        holder.rechar_layout.setBackgroundColor(Color.CYAN);
        holder.tv_date.setText("充值时间：" + map.get("rechargetime").toString());
        holder.tv_number.setText("订单号：" + map.get("orderNum").toString());
        System.out.println("order" + map.get("orderNum").toString());
        
        int paytype = (int)map.get("rechargetype");
        int state = (int)map.get("state");
        
        String pra = null;
        // State 0 marks a failed recharge; every other value, negatives included, is shown as
        // successful.
        if(state == 0){
        	pra = "(充值失败)";
        }else{
        	pra = "(充值成功)";
        }
        // Only types 1 and 2 name a payment method. For any other value, tv_type is cleared.
        if(paytype == 2){
        	
            holder.tv_type.setText("充值方式：" +
                    "支付宝" +"    "+ pra);
        }
        else if(paytype == 1){
            holder.tv_type.setText("充值方式：" +
                    "微信" + "    " + pra);
        }
        else{
            holder.tv_type.setText("");
        }
        // The amount is concatenated without toString, so a missing value prints as null instead
        // of throwing.
        holder.tv_money.setText("充值金额：" + map.get("rechargemoney") + "元");
        return convertView;
    }
    class ViewHolder{
        public TextView tv_number;
        public TextView tv_date;
        public TextView tv_type;
        public TextView tv_money;
        private LinearLayout rechar_layout;
        private PercentLinearLayout rechar_percent;
    }
}
