/*
 * Collects a recipient name, phone and address, then either forwards them to the signing screen or
 * hands them straight back to the caller, depending on the tag extra. onCreate inflates the layout
 * and sets up the title and input views. It then copies the launching Intent's fee, store, payment
 * and phone-plan extras into fields. onClick validates the three inputs and branches on tag. When
 * the signing screen is started, onActivityResult waits for its RESULT_OK on request code 1 and
 * only then finishes with RESULT_OK, so the caller sees success after signing completes.
 */
package com.example.salesman.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;

public class NewAddressActivity extends MyBaseActivity {
    private TextView text1,text2;//标题、提示文字
    private EditText edit_name,edit_tel,edit_address;//名称、电话、地址
    private Button btn_add;
    /**
     * Every int and double extra defaults to 0 when the launching Intent lacks it, so tag 0 (the
     * lease branch) is taken unless the caller sets it.
     */
    private int feeId,storeId,iphoneFlag,periods,tag;
    private double payMoney,totalMoney;
    private String agentLinkUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        titleView();
        initView();

        //商户服务费ID，商户店铺ID，代扣年正常的都要传过来给签字用
        feeId=getIntent().getIntExtra("feeId",0);
        storeId=getIntent().getIntExtra("storeId",0);
        payMoney=getIntent().getDoubleExtra("payMoney",0);

        //以下是现金部分的,签字用
        iphoneFlag=getIntent().getIntExtra("iphoneFlag",0);//是否上传该笔为购买投资(1是购买 ,0是租赁)
        totalMoney=getIntent().getDoubleExtra("totalMoney",0);//手机总金额
        periods=getIntent().getIntExtra("periods",0);//手机期数
        tag=getIntent().getIntExtra("tag",0);//区别是租赁签字还是现金购买签字(0是租赁,1是现金和购买)

        agentLinkUrl=getIntent().getStringExtra("agentLinkUrl");
    }

    private void initView() {
        edit_name= (EditText) findViewById(R.id.edit_name);
        edit_tel= (EditText) findViewById(R.id.edit_tel);
        edit_address= (EditText) findViewById(R.id.edit_address);
        btn_add= (Button) findViewById(R.id.btn_add);
    }

    private void titleView(){
        View title_layout=findViewById(R.id.title_layout);
        text1=(TextView)title_layout.findViewById(R.id.title_name);
        text2=(TextView)title_layout.findViewById(R.id.title_name2);
        text1.setText("新增地址");
        text2.setVisibility(View.GONE);
    }

    /**
     * Handles clicks on btn_add and image_back; any other view id falls through without effect.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add:
                String name=edit_name.getText().toString();
                String address=edit_address.getText().toString();
                String tel=edit_tel.getText().toString();
                // Only empty strings fail this check; text made only of spaces counts as filled
                // in.
                if(name.length()>0&&address.length()>0&&tel.length()>0){//判断收件人姓名，手机号地址是否填写完整
                    if(tag==0){//租赁签字带过来的
                        // The lease path forwards feeId, storeId and payMoney but fixes the phone
                        // fields at 0 whatever arrived, and waits for a result on request code 1.
                        Intent intent=new Intent(getApplicationContext(), SignPromoteAgreeActivity.class);
                        intent.putExtra("feeId",feeId);
                        intent.putExtra("whetherIphone",1);
                        intent.putExtra("tag",1);
                        intent.putExtra("storeId",storeId);
                        intent.putExtra("payMoney",payMoney);
                        intent.putExtra("iphoneFlag",0);
                        intent.putExtra("totalMoney",0);
                        intent.putExtra("periods",0);
                        intent.putExtra("flag",1);

                        //收货人信息
                        intent.putExtra("name",name);
                        intent.putExtra("tel",tel);
                        intent.putExtra("address",address);
                        intent.putExtra("addressId","");
                        intent.putExtra("agentLinkUrl",agentLinkUrl);

                        startActivityForResult(intent,1);
                    }else{
                        // For any tag other than 0, the entered details go straight back to the
                        // caller in the result Intent and this screen closes.
                        Intent intent=new Intent();
                        //收货人信息
                        intent.putExtra("name",name);
                        intent.putExtra("tel",tel);
                        intent.putExtra("address",address);
                        intent.putExtra("agentLinkUrl",agentLinkUrl);
                        intent.putExtra("addressId","");
                        this.setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }else{
                    CommonUtils.showToast(getApplicationContext(),"请完善您的地址信息");
                }


                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of signing, leaves this screen open so
        // the address can be edited and submitted again.
        if(resultCode==Activity.RESULT_OK&&requestCode==1){
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
