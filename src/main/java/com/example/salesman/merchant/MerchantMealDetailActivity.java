/*
 * Shows one meal package's detail lines and lets the user choose, through a checkbox, whether to
 * enter an installment count and a total amount before continuing. onCreate wires the views, reads
 * the package extras, fills the list and installs the listeners, in that order, because setData
 * and setListener use the views and data prepared before them. On commit the entries are checked
 * and then either forwarded to SignPromoteAgreeActivity (tag 1) or returned to the caller as
 * result data (tag 2). When a started screen reports RESULT_OK, onActivityResult passes RESULT_OK
 * back and closes this screen, so a finished flow unwinds the whole chain.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMealDetailActivity extends MyBaseActivity implements TextWatcher {
    /**
     * Serves as result data for the tag 2 route and for the network handler; it is handed back
     * with setResult rather than started.
     */
    private Intent intent;
    private Dialog dialog;
    /**
     * Raw list of the detail lines shown by adapter; setData fills it with strings.
     */
    private List lists;
    private MyMealAdapter adapter;
    private ListView listView;
    private TextView meal_title;
    private EditText edit_date,edit_money;
    /**
     * tag selects the commit route: 1 forwards to the agreement screen and 2 returns a result. Any
     * other value, including the default 0, makes commit do nothing once validation passes.
     */
    private  int tag,storeId;
    private double payMoney;
    private CheckBox button_of;
    private Button commit;
    private String feeDetails;
    private String feeDetail,totalMoney;
    private String feeName;
    private String periods;
    private int feeId;
    private RadioGroup radio;
    private AVLoadingIndicatorView av;
    private TextView text1,text2;
    /**
     * Mirrors the checkbox and starts true, so the installment route applies until the box reports
     * a change.
     */
    private boolean flag=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_meal_detail);
        initView();
        initData();
        setData();
        setListener();
        titleView();
    }
    private void initView() {
        listView=(ListView)findViewById(R.id.list_meal);
        meal_title=(TextView)findViewById(R.id.meal_title);
        edit_date=(EditText)findViewById(R.id.edit_date);
        edit_money=(EditText)findViewById(R.id.edit_money);
        commit=(Button)findViewById(R.id.commit);
        button_of=(CheckBox)findViewById(R.id.checkBox);
        radio=(RadioGroup)findViewById(R.id.radio);

    }
    private void initData() {
        lists=new ArrayList<>();
        adapter=new MyMealAdapter(lists,this);
        feeName=getIntent().getStringExtra("feeName");
        feeId=getIntent().getIntExtra("feeId",0);
        feeDetail=getIntent().getStringExtra("feeDetail");
        feeDetails=getIntent().getStringExtra("feeDetails");
        tag=getIntent().getIntExtra("tag",0);
        // storeId and payMoney are read only on the tag 1 route, which is also the route that
        // forwards them; otherwise they stay 0.
        if(tag==1){
            storeId=getIntent().getIntExtra("storeId",0);
            payMoney=getIntent().getDoubleExtra("payMoney",0);
        }
    }
    private void setData() {
        if(feeName!=null){
            meal_title.setText(feeName);
        }else{
            meal_title.setText("无");
        }
        // When feeDetail is non-null, the list is filled from the JSON array in the feeDetails
        // extra, with each element turned into its string. A parse failure only logs and leaves
        // the list empty, and a null feeDetail shows a single placeholder line.
        if(feeDetail!=null){
            try {
                JSONArray array=new JSONArray(feeDetails);
                for (int i=0;i<array.length();i++){
                    lists.add(array.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            lists.add("无");
        }
        // The adapter is attached after the list is filled, so no notifyDataSetChanged call is
        // needed.
        listView.setAdapter(adapter);
    }
    private void setListener() {
       button_of.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Storing the state in flag lets onClick and promote choose between the
                // installment payload and the plain payload.
                flag=isChecked;
               if(isChecked){
                   edit_date.setVisibility(View.VISIBLE);
                   edit_money.setVisibility(View.VISIBLE);
               }else{
                   // INVISIBLE rather than GONE keeps the fields' layout space, so the rest of the
                   // screen does not shift when the box is toggled.
                   edit_money.setVisibility(View.INVISIBLE);
                   edit_date.setVisibility(View.INVISIBLE);
               }
           }
       });
       // The activity itself is the watcher; its onTextChanged enforces the money format.
       edit_money.addTextChangedListener(this);
    }
    /**
     * Dispatches by view id: the back image closes the screen, and the commit button validates the
     * input and routes it.
     */
    public void onClick(View view){
      switch (view.getId()){
          case R.id.image_back:
              finish();
              break;
          case R.id.commit:
              totalMoney=edit_money.getText().toString();
              periods=edit_date.getText().toString();
              // Built on every commit before validation and carries the package and the typed
              // values; only the tag 2 branches use it, as result data.
              intent = new Intent(this,MerchantMealActivity.class);
              intent.putExtra("feeName",feeName);
              intent.putExtra("feeId",feeId);
              intent.putExtra("agentLinkUrl",getIntent().getStringExtra("agentLinkUrl"));
              intent.putExtra("feeDate",edit_date.getText().toString());
              intent.putExtra("feeMoney",edit_money.getText().toString());
              // whetherIphone is 1 while the installment state is on and 0 otherwise.
              if(flag){
                  intent.putExtra("whetherIphone",1);
              }else{
                  intent.putExtra("whetherIphone",0);
              }
              if(flag){
                  // Both fields must be non-empty, but only while installments are on.
                  if(edit_money.getText().toString().length()>0&&edit_date.getText().toString().length()>0){
                      int periodCount;
                      try {
                          periodCount=Integer.parseInt(edit_date.getText().toString());
                      } catch (NumberFormatException e) {
                          // Non-numeric text, or text outside the int range, becomes
                          // Integer.MAX_VALUE, so "abc" or "99999999999" falls into the over-100
                          // message.
                          periodCount=Integer.MAX_VALUE;
                      }
                      // Any count up to 100 passes, including zero or negative ones; for example
                      // 100 passes and 101 shows the limit message.
                      if(periodCount<=100){
                          if(tag==1){
                              // This local intent shadows the field, so the field keeps its
                              // result-data contents.
                              Intent intent=new Intent(getApplicationContext(),SignPromoteAgreeActivity.class);
                              intent.putExtra("feeName",feeName);
                              intent.putExtra("feeId",feeId);
                              intent.putExtra("agentLinkUrl",getIntent().getStringExtra("agentLinkUrl"));
                              intent.putExtra("feeDetail",feeDetail);
                              intent.putExtra("whetherIphone",1);
                              intent.putExtra("tag",1);
                              intent.putExtra("storeId",storeId);
                              intent.putExtra("payMoney",payMoney);
                              intent.putExtra("feeDetails",feeDetails);
                              intent.putExtra("iphoneFlag",1);
                              // totalMoney and periods are converted here from the same typed
                              // strings that were validated above.
                              intent.putExtra("totalMoney",Double.valueOf(totalMoney));
                              intent.putExtra("periods",Integer.valueOf(periods));
                              intent.putExtra("flag",flag);
                              // onActivityResult matches request code 1 to close this screen once
                              // the agreement flow succeeds.
                              startActivityForResult(intent,1);
                          }else if(tag==2){
                              setResult(RESULT_OK,intent);
                              finish();
                          }
                      }else{
                          CommonUtils.showToast(this,"最多可以分期100期");
                      }
                  }else{
                      CommonUtils.showToast(this,"请输入分期数量和总金额");
                  }
              }else{
                  // Without installments no field checks run, and the agreement screen gets
                  // iphoneFlag 0 with zero totalMoney and periods.
                  if(tag==1){
                      Intent intent=new Intent(getApplicationContext(),SignPromoteAgreeActivity.class);
                      intent.putExtra("feeName",feeName);
                      intent.putExtra("feeId",feeId);
                      intent.putExtra("agentLinkUrl",getIntent().getStringExtra("agentLinkUrl"));
                      intent.putExtra("feeDetail",feeDetail);
                      intent.putExtra("whetherIphone",1);
                      intent.putExtra("tag",1);
                      intent.putExtra("storeId",storeId);
                      intent.putExtra("payMoney",payMoney);
                      intent.putExtra("feeDetails",feeDetails);
                      intent.putExtra("iphoneFlag",0);
                      intent.putExtra("totalMoney",0);
                      intent.putExtra("periods",0);
                      intent.putExtra("flag",flag);
                      startActivityForResult(intent,1);
                  }else if(tag==2){
                      // Returns the field intent, whose whetherIphone is 0 on this branch.
                      setResult(RESULT_OK,intent);
                      finish();
                  }
              }
              break;
      }
    }
    //titleview
    private void titleView() {
        View title=findViewById(R.id.title_layout);
        text1=(TextView) title.findViewById(R.id.title_name);
        text2=(TextView) title.findViewById(R.id.title_name2);
        text1.setText("套餐详情");
        text2.setVisibility(View.GONE);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field rather than s. Each setText below re-enters this method, and the
        // re-entered call finds text that is already valid and changes nothing.
        String temp= edit_money.getText().toString();
        if(temp.toString().contains(".")) {
            // Keeps at most two digits after the point. For "12.345" the point is at index 2 and
            // 6-1-2=3 digits follow, so the text becomes subSequence(0,5), "12.34", with the
            // cursor at the end.
            if(temp.length()-1-temp.toString().indexOf(".")>2){
                temp=(String) temp.subSequence(0,temp.toString().indexOf(".")+3);
                edit_money.setText(temp);
                edit_money.setSelection(temp.length());
            }
        }
        // A lone point becomes "0." with the cursor placed after it.
        if(temp.toString().trim().substring(0).equals(".")){
            temp="0"+temp;
            edit_money.setText(temp);
            edit_money.setSelection(2);
        }
        // Blocks leading zeros: "05" or "00" becomes "0", while "0.5" is kept because its second
        // character is the point.
        if (temp.toString().startsWith("0")&&temp.toString().trim().length()>1){
            if(!temp.toString().substring(1,2).equals(".")){
                edit_money.setText(temp.subSequence(0,1));
                edit_money.setSelection(1);
                return;
            }
        }
    }
    /**
     * 初始化加载Dialog
     */
    private void setDialog() {
        // Builds and at once shows a non-cancelable, full-width loading dialog. dialog stays null
        // until this runs, and the handler's null checks allow for that.
        View loadView=getLayoutInflater().inflate(R.layout.av_loading,null);
        dialog=new Dialog(this,R.style.Theme_Light_Dia);
        //初始化自定义的dialoading
        av=(AVLoadingIndicatorView)loadView.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //设置窗口的格式
        dialog.getWindow().setGravity(Gravity.CENTER);
        //loading动画资源文件
        dialog.setContentView(loadView);
        /**
         * SetContentView必须放在设置属性上面
         */
        Display display=getWindowManager().getDefaultDisplay();;
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width=display.getWidth();
        dialog.getWindow().setAttributes(lp);
        // Non-cancelable, so the back key cannot dismiss it; handler closes it.
        dialog.setCancelable(false);
        //Dialog显示
        dialog.show();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     *
     * @param money 支付金额
     * @param feeId 套餐ID
     * @param storeId 店铺ID
     */
    private void promote(double money, int feeId, int storeId){
        // Posts the store, package and paid amount to PROMOTE. When flag is on it adds iphoneFlag
        // 1 and the typed total and periods as strings; when off it adds iphoneFlag 0, total 0 and
        // empty periods.
        JSONObject jsonObject=new JSONObject();
        String url=null;
        try {
            jsonObject.put("storeId",storeId);
            jsonObject.put("feeId",feeId);
            jsonObject.put("payMoney",money);
            if(flag){
                jsonObject.put("iphoneFlag",1);
                jsonObject.put("totalMoney",edit_money.getText().toString());
                jsonObject.put("periods",edit_date.getText().toString());
            }else{
                jsonObject.put("iphoneFlag",0);
                jsonObject.put("totalMoney",0);
                jsonObject.put("periods","");
            }
            url=HttpUrlConstant.PROMOTE;
            // postToDialog is given handler, message code 1 and the loading dialog; the replies
            // come back through handleMessage.
            netutils.getInstance().postToDialog(url,jsonObject,handler,1,dialog,this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Receives network replies on the main thread: code -1 carries failure text in obj, and code 1
     * carries the response JSON string.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This local tag holds the message code and shadows the route field.
            int tag=msg.what;
            switch (tag){
                case -1:
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    String fail= (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),fail);
                    break;
                case 1:
                    String result=(String)msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int status=jsonObject.getInt("result");
                        String message=jsonObject.getString("message");
                        // Status 1 returns the field intent as result data and finishes; the
                        // dismissal and the message toast run whatever the status.
                        if(status==1){
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(),message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Propagates success from the agreement screen (request code 1) without result data; any
        // other result keeps this screen open.
        if(resultCode==RESULT_OK&&requestCode==1){
            setResult(RESULT_OK);
            finish();
        }
    }
}
