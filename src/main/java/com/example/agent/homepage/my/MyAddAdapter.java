/*
 * Lists bank cards in a list view. Each JSONObject supplies bankName, bankImg, bankLogo and
 * bankNo. Each row gets a background image, bank logo, a two-part name split on "." or "·", and a
 * number masked down to its last four digits. Row height is fixed to 20% of the height passed to
 * the constructor.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is held by reference, so changes to it appear after the adapter is notified.
 */
public class MyAddAdapter extends BaseAdapter {
    private List<JSONObject> datas;
    private Context context;
    /**
     * w and h size each row in ViewHodle; they are pixel values supplied by the caller.
     */
    private int w;
    private int h;
    public MyAddAdapter(List<JSONObject> datas, Context context,int w,int h) {
        this.datas = datas;      this.context =context;
        this.w = w;           this.h = h;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Returns the boxed position, not the card's JSONObject.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHodle viewHolder = null;
        // A new row is inflated only when no view is recycled; the holder is cached in the view's
        // tag.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_item, parent,false);
            viewHolder = new ViewHodle(convertView);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHodle)convertView.getTag();

        // Defaults are set first because rows are recycled; without this, a row whose data lacks a
        // field would show the previous card's text or images.
        viewHolder.textViewname.setText("未知银行");
        viewHolder.textViewname2.setText("未知卡");
        viewHolder.textViewCard.setText("");
        // Cancels any pending image load on the recycled view so an earlier card's image cannot
        // land after this one is bound.
        Picasso.with(context).cancelRequest(viewHolder.image);
        viewHolder.image.setImageResource(R.mipmap.bankcardbg);
        Picasso.with(context).cancelRequest(viewHolder.card_image);
        viewHolder.card_image.setImageResource(R.mipmap.banklogo);
        try {
            // getString throws on a missing key. The catch then skips the rest of the binding, and
            // the row keeps the defaults.
            if(!datas.get(position).getString("bankName").toString().equals("")){
                String bankName = datas.get(position).getString("bankName").toString();
                String bankImg = datas.get(position).getString("bankImg");
                // Images load only for strings longer than one character; shorter values keep the
                // default drawables.
                if(bankImg!=null&&bankImg.length()>1){
                    Picasso.with(context).load(bankImg).error(R.mipmap.bankcardbg).into(viewHolder.image);
                }
                String bankLogo = datas.get(position).getString("bankLogo");
                if(bankLogo!=null&&bankLogo.length()>1){
                    Picasso.with(context).load(bankLogo).error(R.mipmap.banklogo).into(viewHolder.card_image);
                }
                // "ICBC.Debit" splits into "ICBC" and "Debit". A name without a dot, or one like
                // "ICBC." whose split drops the trailing empty part, yields length 1 and falls
                // through.
                if(bankName.split("[.]").length!= 1){
                    String[] list = bankName.split("[.]");
                    viewHolder.textViewname.setText(list[0]);
                    viewHolder.textViewname2.setText(list[1]);
                }else if(bankName.split("[·]").length!= 1){
                    String[] list = bankName.split("[·]");
                    viewHolder.textViewname.setText(list[0]);
                    viewHolder.textViewname2.setText(list[1]);
                }else {
                    viewHolder.textViewname.setText("未知银行");
                    viewHolder.textViewname2.setText("未知卡");
                }
            }else {
                viewHolder.textViewname.setText("未知银行");
                viewHolder.textViewname2.setText("未知卡");
            }
            // bankNo "6222001234567890" shows as "**** **** **** 7890". A bankNo shorter than four
            // characters throws StringIndexOutOfBoundsException, which the JSONException catch
            // does not handle.
            viewHolder.textViewCard.setText("**** **** **** "+datas.get(position).getString("bankNo").toString()
                    .substring(datas.get(position).getString("bankNo").length()-4,datas.get(position).getString("bankNo").length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Inner (non-static) class so the constructor can read the adapter's w and h.
     */
    class ViewHodle
    {
        private ImageView image,card_image;
        private TextView textViewname,textViewCard,textViewname2;
        private PercentLinearLayout card_layout,layout;

        // 构造器对控件进行初始化
        public ViewHodle(View VIEW) {

            textViewname = (TextView) VIEW.findViewById(R.id.card_name);
            textViewCard = (TextView) VIEW.findViewById(R.id.card_number);
            textViewname2 = (TextView) VIEW.findViewById(R.id.card_name2);
            card_image = (ImageView) VIEW.findViewById(R.id.card_image);
            image = (ImageView) VIEW.findViewById(R.id.image);
            card_layout = (PercentLinearLayout) VIEW.findViewById(R.id.card_layout);
            layout = (PercentLinearLayout) VIEW.findViewById(R.id.add_precent);
            // Forces each row to width w and height 0.2*h truncated to int. For example, h=1920
            // gives 384.
            layout.setLayoutParams(new AbsListView.LayoutParams((int)w,(int)(0.2*h)));
        }

    }
}
