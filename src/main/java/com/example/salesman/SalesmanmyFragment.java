/*
 * Builds a salesman's personal page. onCreateView inflates the layout, binds the views and wires
 * their clicks, then shows or hides the identity-switch, address-switch and charitable rows from
 * flags in SharedPreferences. onResume reloads the avatar and nickname from preferences and sends
 * two server requests, one for the account balance (what 1) and one for the message count (what
 * 2). Both responses go to the shared handler, which fills the balance text and sets the red dot.
 * The handler also stores salemanPayPwd, which the set click later forwards to SetActivity, so
 * that value exists only after a successful balance response.
 */
package com.example.salesman;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.agent.agentPage.AgentActivity;
import com.example.agent.homepage.my.AccoundActivity;
import com.example.agent.homepage.my.AddCardMainActivity;
import com.example.agent.homepage.my.AdviseActivity;
import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.SetActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.CircleImageView;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanmyFragment extends Fragment  implements View.OnClickListener{
    public CircleImageView image;
    private LinearLayout charitable,collection,suggest,change,bank_card,set,sale_change;
    private ImageView information,iv_dian;
    private LinearLayout layout_my_money;
    private TextView sale_money,tv_name;
    private RelativeLayout layout_money;
    private SharedPreferences sprefences;
    /**
     * tag comes from the "myTag" file. SalamanId is refreshed in onResume and used by both
     * requests. whetherAgentSale defaults to 3 when it is missing.
     */
    private  int  tag,SalamanId,whetherAgentSale;
    private double  ACount;
    /**
     * Stays null until handler case 1 parses a successful balance response.
     */
    private String  salemanPayPwd;
    View v;
    private String phone;
    private String pass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.salesmanmy_main, container, false);
        // This must run before the visibility checks below, because it assigns change, sale_change
        // and charitable, which would otherwise be null.
        findID();
        sprefences = getActivity().getSharedPreferences("myTag", Context.MODE_PRIVATE);
       tag = sprefences.getInt("myTag",0);
        // A tag of 0, which is also the default when the key is missing, hides the change row. Any
        // other tag leaves both rows at their layout defaults.
        if (tag==0){
            change.setVisibility(View.GONE);
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("saleAddress", Context.MODE_PRIVATE);
            // The address switch is shown only when size is exactly 2, so a missing key (0), 1 or
            // 3 all hide it.
            if (sharedPreferences.getInt("size",0)==2){
                sale_change.setVisibility(View.VISIBLE);
            }else {
                sale_change.setVisibility(View.GONE);
            }
        }
        // The same field is reused for a different preferences file, so it always points at
        // whichever file was loaded last. onResume reassigns it again to "upload".
        sprefences = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        phone = sprefences.getString("SalamanPhone", "");
        pass  = sprefences.getString("SalamanPwd", "");
        whetherAgentSale = sprefences.getInt("whetherAgentSale",3);
        // The default is 3, so only a stored value of exactly 1 hides the charitable row.
        if(whetherAgentSale == 1){
            charitable.setVisibility(View.GONE);
        }
        return v;
    }
    private void findID() {
        image = v.findViewById(R.id.image);
        iv_dian = v.findViewById(R.id.iv_dian);
        charitable= v.findViewById(R.id.charitable);
        collection= v.findViewById(R.id.collection);
        suggest= v.findViewById(R.id.suggest);
        change= v.findViewById(R.id.change);
        information= v.findViewById(R.id.information);
        layout_money= v.findViewById(R.id.layout_money);
        sale_change= v.findViewById(R.id.sale_change);
        set= v.findViewById(R.id.set);
        bank_card= v.findViewById(R.id.bank_card);
        tv_name= v.findViewById(R.id.tv_name);
        sale_money= v.findViewById(R.id.sale_money);
        layout_my_money= v.findViewById(R.id.layout_my_money);
        // An alpha of 60 out of 255 leaves the background mostly transparent.
        layout_my_money.getBackground().setAlpha(60);
        image.setOnClickListener(this);
        sale_money.setOnClickListener(this);
        charitable.setOnClickListener(this);
        suggest.setOnClickListener(this);
        layout_money.setOnClickListener(this);
        change.setOnClickListener(this);
        set.setOnClickListener(this);
        bank_card.setOnClickListener(this);
        information.setOnClickListener(this);
        sale_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sale_change:
                Intent intent=new Intent(getActivity(),SaleAutoActivity.class);
                // The phone and password are re-read from loginSaleman at click time rather than
                // taken from the fields set in onCreateView.
                SharedPreferences sharedPreferences=getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                String tel=sharedPreferences.getString("SalamanPhone", "");
                String pwd=sharedPreferences.getString("SalamanPwd", "");
                intent.putExtra("tel",tel);
                intent.putExtra("pwd",pwd);
                startActivity(intent);
                break;
            case R.id.bank_card:
                Intent i = new Intent(getActivity(), AddCardMainActivity.class);
                Bundle b = new Bundle();
                // tag (as the string "2") and flag (as the int 1) are packed into a Bundle stored
                // under "addCard", so the receiver must unwrap that bundle rather than read
                // top-level extras.
                b.putString("tag", "2" );
                b.putInt("flag",1);
                i.putExtra("addCard",b);
                startActivity(i);
                break;
            case R.id.suggest://意见建议
                Intent intent_advise=new Intent(getActivity(),AdviseActivity.class);
                Bundle b1 = new Bundle();
                // Here tag is an int, 1, wrapped in a Bundle under the key "tag".
                b1.putInt("tag",1);
                intent_advise.putExtra("tag",b1 );
                startActivity(intent_advise);
                break;

            case R.id.sale_money:
                Intent i1=new Intent(getActivity(), AccoundActivity.class);
                // Unlike the bank card case, flag is passed as a top-level extra.
                i1.putExtra("flag",1);
                startActivity(i1);
                break;

            case R.id.charitable:
                Intent i3=new Intent(getActivity(),ChangepasswordActivity.class);
                Bundle b4 = new Bundle();
                // The charitable row opens the password screen, with tag "1" inside a bundle
                // stored under "password".
                b4.putString("tag", "1" );
                i3.putExtra("password",b4);
                startActivity(i3);
                break;
            case R.id.information:
                Intent i2=new Intent(getActivity(),SalemanInformationActivity.class);
                startActivity(i2);
                break;
            case R.id.image:
                // This reuses the intent variable declared in the sale_change case, which is legal
                // because the whole switch shares one scope.
                intent = new Intent(getActivity(), EditorinformationActivity.class);
                intent.putExtra("flag",1);
                startActivity(intent);
                break;
            case R.id.change:
                // The static fields i and j of SelectidentityActivity are set before AgentActivity
                // starts. The activity held in SalesmanActivity.context is then finished, so the
                // salesman screen does not stay behind the agent screen.
                SelectidentityActivity.i=1;
                SelectidentityActivity.j=2;
                Intent intent3=new Intent(getActivity(), AgentActivity.class);
                startActivity(intent3);
                SalesmanActivity.context.finish();
                break;
            case R.id.set:
                 intent=new Intent(getActivity(), SetActivity.class);
                // A null value, an empty value, or the literal text "null" all fall to the else
                // branch, so SetActivity always receives the extra, as a real value or as "".
                if(salemanPayPwd!=null&&!salemanPayPwd.isEmpty()&&!salemanPayPwd.equals("null")&&!salemanPayPwd.equals("") ){
                    intent.putExtra("salemanPayPwd",salemanPayPwd);
                }else {
                    intent.putExtra("salemanPayPwd","");
                }
                intent.putExtra("flag",1);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // An empty saved URL loads the z12 placeholder directly, and a failed remote load also
        // falls back to z12. Both paths apply CircleTransform.
        sprefences=getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE);
        String  SalamanImg=sprefences.getString("SalamanImg","");
        if (!SalamanImg.equals("")){
            Picasso.with(getActivity()).load(SalamanImg).error(R.drawable.z12).transform(new CircleTransform()).into(image);
        }else {
            Picasso.with(getActivity()).load(R.drawable.z12).transform(new CircleTransform()).into(image);
        }
        SharedPreferences  sp=getActivity().getSharedPreferences("loginSaleman",Context.MODE_PRIVATE);
        String  name = sp.getString("SalamanNickname","");
        // When no id is stored it defaults to 0, and 0 is still sent in both requests.
        SalamanId = sp.getInt("SalamanId",0);
        tv_name.setText(name);
        // Both requests run on every resume, so the balance and the dot refresh after returning
        // from any activity started here.
        getAccound();
        getInformationData(SalamanId);
    }

    private  void getAccound(){
        JSONObject data = new JSONObject();
        try {
            // salemanId is sent as a JSON number. If put throws, the exception is only printed and
            // no request is sent.
            data.put("salemanId",SalamanId);
            netutils.getInstance().postStringToServer(HttpUrlConstant.SLESCTSALEMONEY,data.toString(),handler,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Responses are routed by msg.what, which matches the code passed with each request: 1 for the
     * balance, 2 for messages. Both branches read msg.obj as a String.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://我的账户,
                    String data = (String)msg.obj;
                    JSONObject obj;
                    try {
                        obj = new JSONObject(data);
                        int result = obj.getInt("result");
                        // Any result other than 1 leaves the screen unchanged. A missing key
                        // throws JSONException, which is printed, and the balance text and
                        // salemanPayPwd keep their earlier values.
                        if (result == 1){
                            JSONObject jsonObject = obj.getJSONObject("data");
                            if (jsonObject!=null){
                                String salemanMoney = jsonObject.getString("salemanMoney");
                                // For example, a salemanMoney of "12.50" is shown between the
                                // balance label and the yuan unit.
                                sale_money.setText("我的余额："+salemanMoney+"元");
                                salemanPayPwd = jsonObject.getString("salemanPayPwd");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String data1 = (String)msg.obj;
                    JSONObject obj1;
                    try {
                        obj1 = new JSONObject(data1);
                        int result = obj1.getInt("result");
                        if (result == 1){
                            int data2 = obj1.getInt("data");
                            // data is treated as a count: 3 shows the dot, while 0 or a negative
                            // number hides it. INVISIBLE keeps its layout space.
                            if(data2>0){
                                iv_dian.setVisibility(View.VISIBLE);
                            }else {
                                iv_dian.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * 拿消息接口
     * @param agSaleId
     */
    public void getInformationData(int agSaleId){
        JSONObject jsonObject=new JSONObject();
        try {
            // The id is sent as a string, so 42 becomes "42", unlike getAccound, which sends a
            // number. The request below is outside the try block, so it is sent even if put fails.
            jsonObject.put("agSaleId",""+agSaleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALEMESSAG_DATA, jsonObject,handler,2);
    }
}
