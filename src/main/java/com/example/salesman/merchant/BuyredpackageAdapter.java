/*
 * BaseAdapter that draws each map in the shared list into a buyredpackage_item cell. It reads the
 * keys MerchantName, BounsName, money, buyRedbagCount, createDate and ImgURL, which
 * BuyredpackageMgr writes. Cells are reused through a ViewHolder stored in the view tag.
 */
package com.example.salesman.merchant;

import android.content.Context;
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
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class BuyredpackageAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only refers to the cell being bound at that moment.
	 */
	private  ViewHolder holder;
	private Context context;
	private List<Map<String, Object>> listitems;
	
	public BuyredpackageAdapter(List<Map<String, Object>> data,Context context){
		this.listitems=data;
		this.context=context;
		inflater=LayoutInflater.from(context);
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
	// Views are looked up and sized only when a cell is first inflated; recycled cells keep their
	// holder and size.
	if(convertView==null){
		convertView=inflater.inflate(R.layout.buyredpackage_item, null);
		holder=new ViewHolder();
		holder.image=(ImageView) convertView.findViewById(R.id.image);
		holder.name=(TextView) convertView.findViewById(R.id.name);
		holder.money=(TextView) convertView.findViewById(R.id.money);
		holder.money2=(TextView) convertView.findViewById(R.id.money2);
		holder.textView2=(TextView) convertView.findViewById(R.id.num);
		holder.time=(TextView) convertView.findViewById(R.id.time);
		holder.layout=(PercentLinearLayout) convertView.findViewById(R.id.buy_percent);

		//按屏幕尺寸设置GridView条目大小
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Each cell spans the display width and is 20% of its height, e.g. 1920 px tall gives 384
		// px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,(int) (height*0.20));
		holder.layout.setLayoutParams(params);

		convertView.setTag(holder);
	}else{
		holder=(ViewHolder) convertView.getTag();
	}
     Map<String, Object> data=listitems.get(position);
     //商家名
	 holder.name.setText(data.get("MerchantName").toString());
	 //红包名称
     holder.money.setText(data.get("BounsName").toString());
     //价格
     holder.money2.setText("价值"+data.get("money")+"元");
      //数量
     holder.textView2.setText("数量："+data.get("buyRedbagCount")+"个");
     //时间
     holder.time.setText("购买时间："+data.get("createDate"));
     //图片
     String ImgURL=(String) data.get("ImgURL");
     if(data!=null){
     // With no URL the built-in rotate icon is loaded, and the same icon also replaces any image
     // that fails to load.
     if (ImgURL != null) {
 		//因为服务器返回的是\所以要将改为/
 		ImgURL = ImgURL.replace('\\', '/');
 		Picasso.with(context).load(ImgURL).error(android.R.drawable.ic_menu_rotate).into(holder.image);
 	} else {
 		Picasso.with(context).load(android.R.drawable.ic_menu_rotate).error(android.R.drawable.ic_menu_rotate).into(holder.image);
 	}
 	// FIT_XY stretches the picture to fill the view without keeping its aspect ratio.
 	holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
     }
     return convertView;	
	}
	class ViewHolder{
		public ImageView image;
		public TextView name;
		public TextView money;
		public TextView money2;
		public TextView time;
		public TextView textView2;
		public PercentLinearLayout layout;
	}

}
