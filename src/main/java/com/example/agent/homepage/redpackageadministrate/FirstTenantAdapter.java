/*
 * Renders each merchant map as a first_tenant_item row showing its name, address, a per-person
 * price line and an image cropped to a circle by CircleTransform. The list is held by reference,
 * so rows that FirstTenantActivity appends appear once notifyDataSetChanged is called. Each row's
 * views are looked up once in a ViewHodle kept in the row's tag. Each new holder sizes its row
 * from the display: the full screen width, and 0.92 × 0.12 of the screen height.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.support.percent.PercentLinearLayout;
import android.util.Log;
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
import java.util.Map;

/*
* 优先投放商户适配器
* */

public class FirstTenantAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String,Object>> listitems;

    public FirstTenantAdapter(Context context,List<Map<String,Object>> listitems){
        this.context = context;
        this.listitems = listitems;
    }

    @Override
    public int getCount() {
        // A null list gives no rows instead of throwing.
        return listitems!=null ? listitems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listitems != null ? listitems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodle mViewHodle;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.first_tenant_item,parent,false);
            mViewHodle = new ViewHodle(convertView);
            convertView.setTag(mViewHodle);
        }else{
            mViewHodle = (ViewHodle)convertView.getTag();
        }

        Map<String,Object> map = listitems.get(position);
        Log.d("tag","map"+map);
        // Concatenating with "" turns a missing name into the text "null" rather than throwing.
        mViewHodle.name.setText(map.get("MerchantName")+"");
        // Address must be present, since toString is called on it directly.
        String address = map.get("Address").toString();
        mViewHodle.address.setText(address);

        mViewHodle.per.setText("人均：￥" + map.get("Per"));

        String imageUrl = (String) map.get("ImgURL");
        if(map != null){
            // A null or empty URL loads the z12 placeholder directly; a non-empty URL falls back
            // to z12 only if loading fails.
            if(null != imageUrl && !"".equals(imageUrl)){
                Picasso.with(context).load(imageUrl).error(R.drawable.z12).transform(new CircleTransform()).into(mViewHodle.image);
            }else{
                Picasso.with(context).load(R.drawable.z12).transform(new CircleTransform()).into(mViewHodle.image);
            }
        }

        return convertView;
    }

    class ViewHodle{
        TextView name;
        TextView address;
        TextView per;
        ImageView image;

        PercentLinearLayout layout;
        public ViewHodle(View view){
            name = (TextView) view.findViewById(R.id.first_name);
            address = (TextView) view.findViewById(R.id.first_address);
            per = (TextView) view.findViewById(R.id.first_per);
            image = (ImageView) view.findViewById(R.id.first_image);
            layout = (PercentLinearLayout) view.findViewById(R.id.first_percent);

            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    width, (int) (height * 0.92 * 0.12));
            layout.setLayoutParams(params);
        }
    }
}
