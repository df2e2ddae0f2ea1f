/*
 * Shows a red packet's image, name, amount and three counts taken from the launching intent, and
 * lets the user ask for it to be taken off the shelf. Tapping the reason label opens a full-screen
 * popup, and each of its three options copies its text into that label. The confirm button joins
 * that reason with any text typed in et_reason, shows a loading dialog and posts the request
 * through netutils. The reply arrives on handler as message 1, which toasts the server message and
 * closes the screen. setDialog2 must run before getSure, because getSure hands the dialog held in
 * dia to the network call.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class OffShelfActivity extends MyBaseActivity implements View.OnClickListener{
	Button btn_sure;
	ImageView ima_back;
	EditText et_reason;
	CircleImageView ima_icon;
	TextView name;
	TextView num1;
	TextView num2;
	TextView num3;
	TextView price;
	LinearLayout lay_reason;
	PopupWindow popupWindow;
	TextView tv_reason;
	TextView tv_reason1;
	TextView tv_reason2;
	TextView tv_reason3;
	/**
	 * Text read from tv_reason when confirm is tapped, compared against the placeholder before
	 * anything is sent.
	 */
	String Reason;
	int PutNum,ReceiveNum,UsingNum;
    String BounsName, Imageurl;
    /**
     * Loading dialog built afresh by setDialog2 on each confirm and passed to postToDialog; it is
     * null until the first confirm.
     */
    private Dialog dia;
    private int state;
    Double Account;
    private int bonusId ;
    private String    SalamanId,MerchantId;
    private TextView text1, text2;
	private int AgentsId;
	public static int offshelf=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_off_shelf);
		// Views are looked up and listeners attached before the extras are read, because the
		// extras are written straight into those views.
		findUI();
		titleView();
		setaction();
		// A missing int or double key reads as 0 and a missing string key as null.
		Bundle bundle = getIntent().getExtras();
		state = bundle.getInt("state");
		bonusId = bundle.getInt("BonusId");
        Imageurl = bundle.getString("ImgURL");
        BounsName = bundle.getString("BounsName");
        Account = bundle.getDouble("Account");
        PutNum = bundle.getInt("putNum");
        ReceiveNum = bundle.getInt("ReceiveNum");
        UsingNum = bundle.getInt("UsingNum");
        AgentsId = bundle.getInt("AgentsId");
        MerchantId = bundle.getString("MerchantId");
        SalamanId = bundle.getString("SalamanId");
        name.setText(BounsName);
        // The amount is shown with Java's default number formatting, so 5 appears as ￥5.0.
        price.setText("￥" + Account);
        num1.setText(PutNum+"");
        num2.setText(ReceiveNum+"");
        num3.setText(UsingNum+"");
		// With no URL the icon keeps what the layout gives it; otherwise Picasso loads the URL and
		// shows drawable z12 if loading fails.
		if (Imageurl == null || Imageurl.equals("")) {
				
		} else {

			// Backslashes become forward slashes, so a path such as img\a.png loads as img/a.png.
			String iamge_url1 = Imageurl.replace('\\', '/');

			if (!iamge_url1.equals("")) {

				Picasso.with(getApplicationContext()).load(iamge_url1)
						.error(R.drawable.z12).into(ima_icon);

			} else {
				Picasso.with(getApplicationContext()).load(R.drawable.z12)
						.into(ima_icon);
			}
		}
		// Scales the image to fill the circular view, cropping the overflow instead of leaving
		// empty bands.
		ima_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	void findUI(){
		
		ima_icon = (CircleImageView)findViewById(R.id.ima_icon);
		btn_sure = (Button)findViewById(R.id.btn_sure);
		tv_reason = (TextView)findViewById(R.id.tv_reason);
		name = (TextView)findViewById(R.id.name);
        num1 = (TextView)findViewById(R.id.num1);
        num2 = (TextView)findViewById(R.id.num2);
        num3 = (TextView)findViewById(R.id.num3);
        price = (TextView)findViewById(R.id.price);
        et_reason = (EditText)findViewById(R.id.et_reason);
	}
	void setaction(){
	
		btn_sure.setOnClickListener(this);
		tv_reason.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_sure:
            // tv_reason holds the layout text "请选择下架原因" until a reason is picked in the popup, and
            // the check below relies on that.
            Reason =  tv_reason.getText().toString();
			// The typed text is optional: reason A with text B sends "A,B", and reason A with no
			// text sends just "A".
			String other_reason = et_reason.getText() .toString();
			String outReason = Reason;
			if (!other_reason.isEmpty() && other_reason.length() > 0) {
				outReason=Reason+","+ other_reason;
			}
            if(Reason.equals("请选择下架原因")){
                Toast.makeText(OffShelfActivity.this,"请选择下架原因",Toast.LENGTH_SHORT).show();
            }else{
                // The dialog is built first because getSure passes dia to the network call.
                setDialog2();
                getSure(bonusId,3,outReason);
            }
			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_reason:
			showPopupWindow(v);
			break;
		}
		
	}
    private void showPopupWindow(View view) {
          
        View contentView = LayoutInflater.from(this).inflate(R.layout.reason_offshelf, null);  
        // The popup fills the screen in both directions and is focusable, so it takes input until
        // it is dismissed.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        lay_reason=(LinearLayout) contentView.findViewById(R.id.lay_reason);
        // Alpha 200 out of 255 leaves the popup background partly see-through.
        lay_reason.getBackground().setAlpha(200);
        tv_reason1=(TextView)contentView.findViewById(R.id.tv_reason1);
        tv_reason2=(TextView)contentView.findViewById(R.id.tv_reason2);
        tv_reason3=(TextView)contentView.findViewById(R.id.tv_reason3);
              
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setTouchable(true);  
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return false;  
                // 这里如果返回true的话，touch事件将被拦截  
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss  
            }  
        });
        popupWindow.showAsDropDown(contentView);  

          popupWindow.showAsDropDown(contentView); 

          // Touches that reach the content view itself, rather than one of the clickable reason
          // items, dismiss the popup.
          contentView.setOnTouchListener(new View.OnTouchListener() {  
  
              @Override  
              public boolean onTouch(View v, MotionEvent event) {  
       
                  if (popupWindow != null && popupWindow.isShowing()) {  
                      popupWindow.dismiss();  
                  }  
                  return false;  
              }  
          });  
          // Each option writes its own text into tv_reason, replacing the placeholder that
          // btn_sure checks, then closes the popup.
          tv_reason1.setOnClickListener(new android.view.View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                  tv_reason.setText(tv_reason1.getText().toString());
                  popupWindow.dismiss();
              }
          });
          tv_reason2.setOnClickListener(new android.view.View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                  tv_reason.setText(tv_reason2.getText().toString());
                  popupWindow.dismiss();
              }
          });
          tv_reason3.setOnClickListener(new android.view.View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                  tv_reason.setText(tv_reason3.getText().toString());
                  popupWindow.dismiss();
              }
          });
        
      }

    /**
     * Created while the activity is constructed on the main thread, so replies posted to it are
     * handled on the UI thread.
     */
    Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1) {
                String string = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int a=jsonObject.getInt("result");
                    String b=jsonObject.getString("message");
                    // RESULT_OK is set only when result is 1; the server message is shown whatever
                    // the result.
                    if (a==1){
                        setResult(RESULT_OK);
                    }
                    Toast.makeText(getApplicationContext(),b,Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"提交失败，请重试",Toast.LENGTH_SHORT).show();
                }
				// finish runs after success, after a failure reported by the server and after an
				// unparsable reply alike, so the caller sees RESULT_OK only on success.
				finish();
			}
		}
	};
    /**
     * Builds the JSON body from the store and salesman ids read from the intent; statused is
     * always 2 and status is whatever the caller passes.
     */
    private void getSure(int rbId, int isPass, String outReasion) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId",MerchantId);
            jsonObject.put("status", isPass);
            jsonObject.put("agSaleId",SalamanId);
            jsonObject.put("redbagId", rbId);
            jsonObject.put("statused", 2);
            jsonObject.put("outReasion",outReasion);
            netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEAPPAGENTTODO_DATA, jsonObject, handler, 1,dia,getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setDialog2() {
        LayoutInflater inflater = getLayoutInflater();
        View tv = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi=(AVLoadingIndicatorView)tv.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(tv);
        // The dialog window is widened to the display width, so the spinner's backdrop spans the
        // screen horizontally.
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dia.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        dia.getWindow().setAttributes(p); //设置生效
        dia.show();
    }

    /**
     * Sets the shared title bar's main title and hides its second title view.
     */
    private void titleView() {
        View titleView = findViewById(R.id.title_layout);
        text1 = (TextView) titleView.findViewById(R.id.title_name);
        text2 = (TextView) titleView.findViewById(R.id.title_name2);
        text1.setText("申请下架");
        text2.setVisibility(View.GONE);
    }
}
