/*
 * Draws each bonus to-do map as a list row with a round image, the bonus name, and a sentence
 * built from the merchant, amount, bonus type and count. Rows come from the shared listitems list,
 * and a ViewHolder kept in each view's tag is reused when that view is recycled. Each row's height
 * is 15% of 90% of the screen height.
 */
package com.example.salesman.waitDo;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class SalesmanwaitdoAdapter extends BaseAdapter{
    private List<Map<String,Object>> listitems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten on every getView call, and each row's own holder is kept in its view tag.
     */
    private ViewHolder holder;
    public SalesmanwaitdoAdapter(List<Map<String,Object>> listitems, Context context) {
        this.listitems=listitems;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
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
        // Views are inflated and sized only when there is no recycled view. A 1920-pixel-high
        // screen gives (int)(1920*0.9*0.15) = 259 pixels per row.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.waitdo_item,null);
            holder=new ViewHolder();
            holder.image= (CircleImageView)convertView.findViewById(org.devio.takephoto.R.id.image);
            holder.name=(TextView)convertView.findViewById(R.id.name);
            holder.content=(TextView)convertView.findViewById(R.id.content);
            holder.layout=(PercentLinearLayout)convertView.findViewById(R.id.waitdo_percent);
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, (int) (height * 0.9 * 0.15));
            holder.layout.setLayoutParams(params);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        Map<String,Object> map=listitems.get(position);
        String imagePath=(String)map.get("ImgPath");
        if (map!=null) {
            if (imagePath !=null){
                // Backslashes are turned into forward slashes before loading. A null path or a
                // failed load shows ic_menu_rotate.
                imagePath = imagePath.replace('\\', '/');
                Picasso.with(context).load(imagePath).error(android.R.drawable.ic_menu_rotate).into(holder.image);
            }else{
                Picasso.with(context).load(android.R.drawable.ic_menu_rotate).into(holder.image);
            }
        }
        // BounsName, bonusStatus, bonusTypeId and Account must all be present. A missing one
        // throws when it is unboxed or when toString is called on it.
        holder.name.setText(map.get("BounsName").toString());
        int bonusStatus=(Integer) map.get("bonusStatus");
        int bonusTypeId=(Integer) map.get("bonusTypeId");
        Double account=(Double) map.get("Account");
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
        // FLOOR truncates instead of rounding, so 12.345 becomes 12.34 and 5 becomes 5.00.
        df.setRoundingMode(RoundingMode.FLOOR);
        String Account=df.format(account);// 返回的是String类型的
        String bonusType="现金红包";
        // The default label is a cash red packet, and type id 3 switches it to a physical-goods
        // red packet.
        if (bonusTypeId==3){
            bonusType="实物红包";
        }
        // Only status 0 (issued, with count) and 6 (delisting request) set content. Other statuses
        // clear the text so a recycled view shows none.
        if (bonusStatus==0){
            // For example, merchant A with Account 5 and Count 3 gives "A 发放了5.00元现金红包,3个".
            holder.content .setText(map.get("MerchantName").toString()+" 发放了"+Account+"元"+bonusType+","+
                    map.get("Count").toString()+"个");
        }else if (bonusStatus==6) {
            holder.content .setText(map.get("MerchantName").toString()+" 申请下架"+Account+"元"+bonusType);
        }else {
            holder.content.setText("");
        }

        return convertView;
    }
    /**
     * Caches the child views of one row, so findViewById runs only once per inflated view.
     */
    class ViewHolder{
        public TextView name;
        public TextView content;
        public CircleImageView image;
        public PercentLinearLayout layout;
    }
}
