/*
 * Binds each red-packet row map from the shared list to a grid cell showing name, price, status,
 * put/received/used counts and a round image. getView inflates a cell only when no recycled view
 * is offered. It sizes the new cell to the screen width and 16% of screen height and caches its
 * child views in a ListItemView tag, which recycled cells reuse. Each bind sets colours,
 * backgrounds and image afresh, so a recycled cell takes on the new row's look. Expired, rejected
 * and forced-offline states are drawn grey, the rest red.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentLinearLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;

import java.util.List;
import java.util.Map;

public class IntroducedRedAdapter extends BaseAdapter {
	private LayoutInflater listConainer;//视图容器
	/**
	 * Same list instance the manager appends to; the constructor keeps the reference rather than
	 * copying it, so notifyDataSetChanged after an append is enough.
	 */
	private List<Map<String, Object>> listitems;//存放数据
	private Context context;
    public IntroducedRedAdapter(Context context, List<Map<String, Object>> listitem) {
	 	this.context = context;		
	    this.listConainer = LayoutInflater.from(context);  //用于创建布局
	    this.listitems = listitem;
	}
	public int getCount() {
		return listitems.size();
	}
	public Object getItem(int position){    
	return listitems.get(position);
	}
	public long getItemId(int position) {                                           
	    return 0;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// A null convertView means there is no cell to recycle, so the views are inflated, looked
		// up once and cached in the tag.
		if (convertView == null) {         
		       listItemView = new ListItemView();  
		       convertView = listConainer.inflate(R.layout.introducedred_item, null);            
	           listItemView.pic = (ImageView) convertView.findViewById(R .id.ima_icon);// 标题图像  
	           listItemView.name = (TextView)convertView.findViewById(R.id.name);
	           listItemView.price = (TextView)convertView.findViewById(R.id.tv_price);
	           listItemView.state = (TextView)convertView.findViewById(R.id.state);
			   listItemView.num1 = (TextView)convertView.findViewById(R.id.num1);
			   listItemView.num2 = (TextView)convertView.findViewById(R.id.num2);
			   listItemView.num3 = (TextView)convertView.findViewById(R.id.num3);
			   listItemView.lay = (LinearLayout)convertView.findViewById(R.id.lay);
			   listItemView.lay1 = (LinearLayout)convertView.findViewById(R.id.lay1);
			   listItemView.lay_b1 = (LinearLayout)convertView.findViewById(R.id.lay_b1);
			   listItemView.lay_b2 = (LinearLayout)convertView.findViewById(R.id.lay_b2);
			   listItemView.lay_b3 = (LinearLayout)convertView.findViewById(R.id.lay_b3);
			   listItemView.lay_b4 = (LinearLayout)convertView.findViewById(R.id.lay_b4);
			   listItemView.lay_b5 = (LinearLayout)convertView.findViewById(R.id.lay_b5);
			   listItemView.lay_b6 = (LinearLayout)convertView.findViewById(R.id.lay_b6);
			   listItemView.image = (CircleImageView) convertView.findViewById(R.id.ima_icon);
			   listItemView.layout = (PercentLinearLayout) convertView.findViewById(R.id.introduce_percent);
				//动态的设置给定layout的宽高
			   WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			   int width = wm.getDefaultDisplay().getWidth();
			   int height = wm.getDefaultDisplay().getHeight();
			   // Row height is 0.8 × 0.2 = 16% of screen height, and width is the full screen
			   // width. On a 1920-pixel-tall display, (int)(1920*0.16) = 307 pixels.
			   AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(width, (int)(height*0.8*0.2));
			   listItemView.layout.setLayoutParams(layoutParams1);
	           // 设置控件集到convertView  
	           convertView.setTag(listItemView);
		}else {  
	          // For a recycled cell, the holder stored at inflate time supplies the child views
	          // without another findViewById.
	          listItemView = (ListItemView) convertView.getTag();  
		}
			Map<String, Object> item = listitems.get(position);
			String name2 = (String)item.get("BounsName");//得到红包名称
			listItemView.name.setText(name2);//为名称控件赋值
			// Account holds a Double, so concatenation prints it with a decimal point, e.g. 5.0
			// becomes ￥5.0.
			String couponPrice = "￥"+item.get("Account");//发布金额
            listItemView.price.setText(couponPrice);//为金额控件赋值
            // The unboxing cast needs BonusState present in the map and stored as an Integer.
            int BonusState = (int)item.get("BonusState");//红包状态0：待审核，1：待上架，2:投放中，3：强制下架，4：审核未通过,5:已过期，6：申请下架中，7：待下架
            if (BonusState==0) {
            	listItemView.state.setText("待审核");
			}else if (BonusState==2) {
				listItemView.state.setText("投放中");
			}else if (BonusState==5) {
				listItemView.state.setText("已过期");
			}else if (BonusState==1) {
				listItemView.state.setText("待上架");
			}else if (BonusState==3) {
				listItemView.state.setText("强制下架");
			}else if (BonusState==6) {
				listItemView.state.setText("申请下架中");
			}else if (BonusState==7) {
				listItemView.state.setText("待下架");
			}else if (BonusState==4) {
				listItemView.state.setText("审核未通过");
			}
            listItemView.num1.setText(item.get("putNum").toString());//投放量
            listItemView.num2.setText(item.get("ReceiveNum").toString());//领取量
            listItemView.num3.setText(item.get("UsingNum").toString());//核销量
            // Price is set to red on every bind, so a recycled cell that was grey turns red again;
            // the inactive branch below overrides this.
            listItemView.price.setTextColor(Color.parseColor("#eb5e5e"));
            // This branch tests the label just set, so it covers states 5, 4 and 3; codes 0, 1, 2,
            // 6, 7 and any others take the red branch.
            if (listItemView.state.getText().equals("已过期")||listItemView.state.getText().equals("审核未通过")||listItemView.state.getText().equals("强制下架")) {
            	listItemView.state.setTextColor(Color.parseColor("#c7c7c7"));//失效状态显示为灰色
                listItemView.lay_b1.setBackgroundResource(R.drawable.bj1gray);
     	        listItemView.lay_b2.setBackgroundResource(R.drawable.bj2gray);
     	        listItemView.lay_b3.setBackgroundResource(R.drawable.bj1gray);
     	        listItemView.lay_b4.setBackgroundResource(R.drawable.bj2gray);
     	        listItemView.lay_b5.setBackgroundResource(R.drawable.bj1gray);
     	        listItemView.lay_b6.setBackgroundResource(R.drawable.bj2gray);
     	        listItemView.price.setTextColor(Color.parseColor("#c7c7c7"));
			}else {
				listItemView.state.setTextColor(Color.parseColor("#eb5e5e"));//有效状态显示为红色
				// Active cells use six distinct backgrounds, while inactive ones alternate two
				// grey drawables.
				listItemView.lay_b1.setBackgroundResource(R.drawable.bj1);
    	        listItemView.lay_b2.setBackgroundResource(R.drawable.bj2);
    	        listItemView.lay_b3.setBackgroundResource(R.drawable.bj3);
    	        listItemView.lay_b4.setBackgroundResource(R.drawable.bj4);
    	        listItemView.lay_b5.setBackgroundResource(R.drawable.bj5);
    	        listItemView.lay_b6.setBackgroundResource(R.drawable.bj6);
			}
            String ImgURL = (String)item.get("ImgURL");//得到红包图片地址
            if (item!=null) {
            	// A null, empty or one-character URL loads the built-in rotate icon. A longer URL
            	// loads remotely with that icon as the error fallback. Both are cropped round by
            	// CircleTransform.
            	if (null==ImgURL||"".equals(ImgURL)||ImgURL.length()<=1) {
    	   		    Picasso.with(context).load(android.R.drawable.ic_menu_rotate).transform(new CircleTransform()).into(listItemView.image);
    			}else {
    				Picasso.with(context).load(ImgURL).transform(new CircleTransform()).
    				error(android.R.drawable.ic_menu_rotate).into(listItemView.image);
    			}
			}
     return convertView;
	}
	/**
	 * Holder for one cell's child views, stored as that cell's tag.
	 */
	public final class ListItemView{                //自定义控件集合  
        public TextView name,price,state,num1,num2,num3;//定义数据信息
        public PercentLinearLayout layout;
        public ImageView pic;//定义标题签图片  
        public LinearLayout lay,lay1,lay_b1,lay_b2,lay_b3,lay_b4,lay_b5,lay_b6;
        public CircleImageView image;
		
	}  
}
