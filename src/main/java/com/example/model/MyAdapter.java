/*
 * Feeds a list with one row per ModelZhangdan.Data entry showing a money-type label, a
 * floor-rounded balance, the date and a signed change amount. getView inflates zhangdan_item only
 * when no row is recycled, caches its views in a ViewHodel kept as the view's tag, then fills
 * them, with flag choosing the label set.
 */
package com.example.model;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fubaagent.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class MyAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; it must not be null for getCount.
     */
    private List<ModelZhangdan.Data> datas;
    private Context context;
    private int flag;//1代表余额

    public MyAdapter(List<ModelZhangdan.Data> datas , Context context,int flag) {
        this.datas = datas;
        this.context = context;
        this.flag = flag;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodel hodel = null;
        // A new row is inflated and tagged with its holder once; recycled rows get the holder back
        // from the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.zhangdan_item,parent,false);
            hodel = new ViewHodel(convertView);
            convertView.setTag(hodel);
        }else{
            hodel =(ViewHodel)convertView.getTag();
        }
        if (datas.get(position) != null){
            // Cleared first because rows are recycled, so an unmatched money type shows no label
            // instead of an earlier row's.
            hodel.textView_remake.setText("");
            // With flag 1 only types 1 and 2 get labels, commission income and balance withdrawal;
            // the other branch labels type 1 as withdrawal and type 2 differently.
            if (flag == 1){
                if (datas.get(position).getMoneyType() == 1){
                    hodel.textView_remake.setText("提成收益");
                }else if(datas.get(position).getMoneyType() == 2){
                    hodel.textView_remake.setText("余额提现");
                }
            }else{
                if (datas.get(position).getMoneyType() == 4){
                    hodel.textView_remake.setText("一级代理商收益");
                }else  if (datas.get(position).getMoneyType() == 3){
                    hodel.textView_remake.setText("会员收益");
                }else  if (datas.get(position).getMoneyType() == 9){
                    hodel.textView_remake.setText("商品分润");
                }else  if (datas.get(position).getMoneyType() == 2){
                    hodel.textView_remake.setText("买单分润");
                }else  if (datas.get(position).getMoneyType() == 15){
                    hodel.textView_remake.setText("红包奖励金");
                }else  if (datas.get(position).getMoneyType() == 12){
                    hodel.textView_remake.setText("签约奖励金");
                }else  if (datas.get(position).getMoneyType() == 13){
                    hodel.textView_remake.setText("运维奖励金");
                }else  if (datas.get(position).getMoneyType() == 14){
                    hodel.textView_remake.setText("入驻奖励金");
                }else if (datas.get(position).getMoneyType() == 1){
                    hodel.textView_remake.setText("余额提现");
                }else if (datas.get(position).getMoneyType()== 24){
                    hodel.textView_remake.setText("设备奖励金");
                }else if (datas.get(position).getMoneyType()== 30){
                    // Types 24 and 30 share one label.
                    hodel.textView_remake.setText("设备奖励金");
                }
            }

            String money = datas.get(position).getMoney();
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.FLOOR);
            // FLOOR rounds toward negative infinity, so 12.349 becomes 12.34 and -1.231 becomes
            // -1.24; Double.valueOf throws on a null or non-numeric money string.
            String s2 = df.format(Double.valueOf(money));
            hodel.textView_yue.setText("余额："+s2);
            hodel.textView_time.setText(datas.get(position).getDate().toString());
            DecimalFormat df1 = new DecimalFormat("0.00000");
            df1.setRoundingMode(RoundingMode.FLOOR);
            // Five decimals with the same floor rounding, e.g. 0.123459 becomes 0.12345; the sign
            // comes from the type check below.
            String moneys = df1.format(Double.valueOf(datas.get(position).getVariableamount()));
            // Type 0 shows a plus prefix; every other type value shows a minus.
            if (datas.get(position).getType() == 0){
                hodel.textView_money.setText("+ "+moneys);
            }else{
                hodel.textView_money.setText("- "+moneys);
            }
        }


        return convertView;
    }

    class ViewHodel{
        private TextView  textView_yue,textView_time,textView_money,textView_remake;
        private PercentRelativeLayout layout;

        public ViewHodel(View view) {
            textView_yue = view.findViewById(R.id.text_02);
            textView_time = view.findViewById(R.id.text_03);
            textView_money = view.findViewById(R.id.text_04);
            textView_remake = view.findViewById(R.id.text_01);
            layout = view.findViewById(R.id.zhangdan_percent);
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int width = manager.getDefaultDisplay().getWidth();
            // Each new row gets 12% of 90% of the display height: on a 1920-pixel screen, 1920 ×
            // 0.9 × 0.12 = 207.36, cast down to 207; the width is the full display width.
            int height = (int)(manager.getDefaultDisplay().getHeight()*0.9*0.12);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,height);
            layout.setLayoutParams(params);
        }
    }
}
