/*
 * Lists the regions assigned to the logged-in agent and, when one is tapped, saves it into the
 * "address" and "loginSaleman" preferences before returning a result or opening AgentActivity.
 * Startup reads AgentsId from the "login" preferences, shows a loading dialog and sends two
 * requests whose replies arrive in handler: what 1 fills the region list and closes the dialog,
 * and what 2 fills the balance and income totals. The "tag" extra sets the mode. With 2 the back
 * and change-list controls are hidden, with 1 a pick returns RESULT_OK, and any other value starts
 * AgentActivity. When the auth list screen returns OK, the list is cleared and reloaded.
 */
package com.example.agent.agentPage.area;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.agentPage.AgentActivity;
import com.example.agent.homepage.auth.AuthListActivity;
import com.example.agent.homepage.auth.MyChangeAgentAdapter;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.model.ModelZhangdan;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAreaActivity extends MyBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * The adapter is built on this same list, so rows added here appear once notifyDataSetChanged
     * is called.
     */
    private List<JSONObject> datas;
    private ListView gird_address;
    private Dialog dia;
    private TextView count_money, count_income,chang_list;
    private ImageView image_back;
    /**
     * Read from the login preferences and reused when the list is reloaded.
     */
    private int agId;
    /**
     * Number of regions in the last reply, also saved as "num" in the "number" preferences.
     */
    private int num;
    /**
     * Mode taken from the intent extra, 0 when absent.
     */
    private int tag;
    private MyChangeAgentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_area);
        initView();
        initData();
        setData();
        setListener();
    }

    private void initView() {
        count_money = (TextView) findViewById(R.id.count_money);
        count_income = (TextView) findViewById(R.id.count_income);
        gird_address = (ListView) findViewById(R.id.gird_address);
        chang_list=(TextView)findViewById(R.id.change_list);
        image_back=(ImageView)findViewById(R.id.image_back);
        chang_list.setOnClickListener(this);

    }

    private void initData() {
        tag=getIntent().getIntExtra("tag",0);
        datas=new ArrayList<>();
        adapter=new MyChangeAgentAdapter(datas,this,0);
        if (tag==2){
            image_back.setVisibility(View.GONE);
            chang_list.setVisibility(View.GONE);
        }
    }

    private void setData() {
        SharedPreferences ps = getSharedPreferences("login", MODE_PRIVATE);
        agId=ps.getInt("AgentsId", 0);
        // The dialog is shown before the requests go out, and it closes only in the what 1 branch
        // or in onDestroy.
        setDialog2();
        getAgentMoneyData(agId);
         getJSONByVolley(agId);
         gird_address.setAdapter(adapter);

    }

    private void setListener() {
        gird_address.setOnItemClickListener(this);
    }

    /**
     * Runs on the main thread, so both branches can update views directly. obj is the response
     * body string.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    String s = (String) msg.obj;

                    JSONObject object;
                    try {
                        object = new JSONObject(s);
                        JSONArray array = object.getJSONArray("data");
                        // The count is saved before the rows are copied, so it reflects the reply
                        // even if copying a row fails.
                        num=array.length();
                        SharedPreferences ps = getSharedPreferences("number", MODE_PRIVATE);
                        SharedPreferences.Editor spe = ps.edit();// 获取编辑器
                        spe.putInt("num",num);
                        spe.commit();// 提交修改

                        if (array != null && !"".equals(object.getString("data"))) {

                            for (int i = 0; i < array.length(); i++) {
                                new ModelZhangdan.Data();
                                JSONObject j=null;
                                try {
                                    j = (JSONObject)array.get(i);
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                                datas.add(j);
                            }

                        }
                        // Needed for the ListView to show the rows appended to the shared list.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    // Placed outside the try, so the dialog closes even when the region reply
                    // cannot be parsed.
                    if (dia != null) {
                        dia.dismiss();
                    }
                    break;

                case 2:
                    try {
                        String sm = (String) msg.obj;

                        JSONObject js = new JSONObject(sm);
                        // Only result 1 updates the totals. Both values are cut down to two
                        // decimals by FLOOR rounding, so 12.349 shows as 12.34 and 12.999 as
                        // 12.99.
                        if (js.getInt("result") == 1) {
                            JSONObject jss = js.getJSONObject("data");
                            if (jss != null) {
                                Double Allyue = jss.getDouble("allProfit");
                                Double JD = jss.getDouble("allMoney");
                                DecimalFormat df = new DecimalFormat("0.00");// 设置保留位数
                                df.setRoundingMode(RoundingMode.FLOOR);
                                String allyue = df.format(Allyue);
                                String jd = df.format(JD);
                                count_money.setText(jd);
                                count_income.setText(allyue);
                            }

                        }

                    } catch (Exception e) {
                        // Any failure, including a missing key or a body that is not JSON, shows a
                        // toast and leaves the totals unchanged.
                        CommonUtils.showToast(ChangeAreaActivity.this.getApplicationContext(), "出错了");
                        e.printStackTrace();

                    }
                    break;
                default:
                    break;
            }

        };
    };

    /**
     * Sends the agent id as a string under "agId"; the reply is routed to handler as what 1.
     */
    private void getJSONByVolley(int agentId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("agId", Integer.toString(agentId));
        netutils.getInstance().getFromServer(HttpUrlConstant.AREA,map,handler,1);
    }

    /**
     * 账户余额以及总提现
     */
    public void getAgentMoneyData(int agentId) {
        // Same parameters as the region request, but the reply is routed as what 2 to fill the
        // balance and income fields.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("agId", Integer.toString(agentId));
        netutils.getInstance().getFromServer(HttpUrlConstant.CHANGEMONEY_DATA,map,handler,2);
    }

    /**
     * Builds a spinner dialog as wide as the screen and shows it at once.
     */
    private void setDialog2() { // dialog属性设置，可按需求扩充
        View v = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);

        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) v.findViewById(R.id.avi);

        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        Window window = dia.getWindow();
        window.setGravity(Gravity.CENTER);
        dia.setContentView(v);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = d.getWidth();
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (null != dia) {
            dia.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String address=null;
        try {
            // Joins province, city and region with no separator, so "A", "B" and "C" give "ABC".
            // On failure address stays null.
            address = datas.get(position).getString("agProvince")+datas.get(position).getString("agCity")+datas.get(position).getString("agRegion");
        } catch (Exception e) {

            e.printStackTrace();
        }
        SharedPreferences ps = getSharedPreferences("address", MODE_PRIVATE);
        SharedPreferences.Editor spe = ps.edit();// 获取编辑器
        try {
            int agRegionId=datas.get(position).getInt("agRegionId");
            String agProvinceId=datas.get(position).getString("agProvinceId");
            String agProvince=datas.get(position).getString("agProvince");
            String agCityId=datas.get(position).getString("agCityId");
            String agCity=datas.get(position).getString("agCity");
            String regoinId=datas.get(position).getString("regionId");
            String agRegion=datas.get(position).getString("agRegion");

            // AgentActivity reads this int "regionId" for its waiting-count request.
            spe.putInt("regionId", datas.get(position).getInt("agRegionId"));
            spe.putString("regionCode", datas.get(position).getString("regionCode"));
            spe.putString("address", address);
            spe.putString("city", datas.get(position).getString("agCity"));
            spe.putString("area", datas.get(position).getString("agRegion"));

            spe.commit();// 提交修改
            // A second preference set with its own copy of the region. Its "regionId" is the
            // string from the "regionId" key, not the int agRegionId.
            SharedPreferences pss = getSharedPreferences("loginSaleman", MODE_PRIVATE);
            SharedPreferences.Editor speed = pss.edit();
            speed.putString("provinceId",agProvinceId);
            speed.putString("province",agProvince);
            speed.putString("city",agCity);
            speed.putInt("agRegionId",agRegionId);
            speed.putString("area",agRegion);
            speed.putString("cityId",agCityId);
            speed.putString("regionId",regoinId);
            speed.commit();
            // A caller that passed tag 1 gets RESULT_OK. Other modes open AgentActivity instead,
            // and finish follows in both cases. A missing key throws before finish, which leaves
            // this screen open.
            if (tag==1){
                setResult(RESULT_OK);
            }else {
                startActivity(new Intent(this, AgentActivity.class));
            }

            finish();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_list:
                // Request code 1 is the one onActivityResult checks before reloading.
                startActivityForResult(new Intent(this, AuthListActivity.class),1);
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK&&requestCode==1){
            // Clearing first keeps the reload from appending duplicate rows.
            datas.clear();
            getJSONByVolley(agId);
        }
    }
}
