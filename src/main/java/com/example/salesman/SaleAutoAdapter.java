/*
 * Renders each region entry from the list it shares with the activity as a grid cell. Each cell
 * shows a name, the province, city and region names joined together, and a round head image with a
 * default picture. A check mark appears when the entry's city plus region equals the address saved
 * in the saleAddress preferences, which showMessage updates. Cells are recycled through
 * ViewHodler, which also sizes each cell to the full screen width and 12% of the screen height.
 */
package com.example.salesman;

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
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleAutoAdapter extends BaseAdapter {

    private Context context;
    private List<Object> lists;

    /**
     * Keeps the caller's list reference, so the count follows the activity's addAll and clear
     * calls.
     */
    public SaleAutoAdapter(List<Object> lists,Context context){
        this.lists = lists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lists.size();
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
        ViewHodler holder = null;
        View view = null;

        // New cells are inflated and tagged with a holder, while recycled cells reuse their stored
        // holder.
        if(convertView == null){
            view = LayoutInflater.from(context).inflate(R.layout.sale_auto_item,parent,false);
            holder = new ViewHodler(view);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHodler) view.getTag();
        }
        //加载页面
        try {
            JSONObject jsonObject = (JSONObject) lists.get(position);
            // optString gives an empty string when the name is missing. The three place names use
            // getString instead, so a missing one throws and sends the cell to the catch.
            holder.name.setText(jsonObject.optString("name"));

            String provinceName = jsonObject.getString("provinceName");
            String cityName = jsonObject.getString("cityName");
            String regionName = jsonObject.getString("regionName");
            holder.auto.setText(provinceName+cityName+regionName);

            String headImg = jsonObject.optString("headImg");
            // A blank or single-space URL loads the default picture instead, and a failed download
            // also falls back to it.
            if(headImg != null && !headImg.equals("") && !headImg.equals(" ")){
                Picasso.with(context).load(headImg).error(R.mipmap.s9).transform(new CircleTransform()).into(holder.headImg);
            }else{
                Picasso.with(context).load(R.mipmap.s9).transform(new CircleTransform()).into(holder.headImg);
            }

            //判断本地内存中的地址 与 加载的地址进行匹配
            String address = cityName + regionName;
            SharedPreferences sp = context.getSharedPreferences("saleAddress", Context.MODE_PRIVATE);
            String s = sp.getString("address", "");
            // Example: cityName A and regionName B match a saved address AB, so this cell gets the
            // selected mark.
            if(address != null && s.equals(address)){
                Picasso.with(context).load(R.mipmap.selected).into(holder.choose);
            }else{
                // Pending loads are cancelled before clearing, so an earlier mark request for a
                // recycled cell cannot fill it in afterwards.
                Picasso.with(context).cancelRequest(holder.choose);
                holder.choose.setImageDrawable(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resets the fields a recycled cell might still show. The name keeps whatever was set
            // before the failure.
            holder.auto.setText("");
            Picasso.with(context).load(R.mipmap.s9).transform(new CircleTransform()).into(holder.headImg);
            Picasso.with(context).cancelRequest(holder.choose);
            holder.choose.setImageDrawable(null);
        }
        return view;
    }

    class ViewHodler{
        private TextView name,auto;
        private ImageView headImg,choose;
        private PercentLinearLayout sale_auto_layout;

        public ViewHodler(View itemView) {
            name = (TextView) itemView.findViewById(R.id.name);
            auto = (TextView) itemView.findViewById(R.id.auto);
            headImg = (ImageView) itemView.findViewById(R.id.head_image);
            choose = (ImageView) itemView.findViewById(R.id.choose);
            sale_auto_layout = (PercentLinearLayout) itemView.findViewById(R.id.sale_auto_layout);
            //设置父布局大小
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Example: a display 1920 pixels high gives 1920 * 0.12 = 230.4, truncated to 230.
            int height = (int) (wm.getDefaultDisplay().getHeight() * 0.12);
            sale_auto_layout.setLayoutParams(new AbsListView.LayoutParams(width,height));
        }
    }

}
