/*
 * Lets the agent write and send a text ad of up to 140 characters. Location parts and the agent id
 * are read from the "login" preferences when the view is created. A TextWatcher keeps a
 * remaining-characters counter up to date and enables the send button only while there is text. A
 * click builds the request JSON on a new thread and posts it. The reply comes back to handler on
 * the UI thread.
 */
package com.example.agent.homepage.advertisementrelease;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  广告发布界面
 */
public class FreeadvertisementFragment extends Fragment {
    View rootView;
    private EditText edt_content;
    private Button btn_send;
    private int AgentsId;
    private String province1,city1,area1,content;
    private TextView tv;
    /**
     * Character limit shown in the counter; Rest_Length starts equal to it and is recomputed on
     * each edit.
     */
    int MAX_LENGTH = 140;
    int Rest_Length = MAX_LENGTH;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            rootView = inflater.inflate(R.layout.freeadvertisement_main,container,false);
            findId();
            // Province, city, area and agent id default to empty strings and 0 when missing, and
            // all of them are sent with each ad.
            SharedPreferences sp=getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
            province1 = sp.getString("province1","");
            city1 = sp.getString("city1","");
            area1 = sp.getString("area1","");
            AgentsId = sp.getInt("AgentsId",0);
            // The counter starts at 140/140 before anything is typed.
            tv.setText(Html.fromHtml("您还可以输入"+":<font color=\"gray\">"+140+"/"+140+"</font>") );
            //EditText和TaxtView的函数监听器
        edt_content.addTextChangedListener(new TextWatcher() {
            //文本控件改变前调用
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv.setText(Html.fromHtml("您还可以输入" + ":<font color=\"gray\">" + Rest_Length + "/" + 140 + "</font>"));
            }

            //在文本控件改变时调用
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count is computed here and drawn in afterTextChanged; typing 5
                // characters shows 135/140, and beforeTextChanged redraws the previous value.
                Rest_Length = MAX_LENGTH - edt_content.getText().length();
                // Send is enabled and red only while the box holds text, so clearing the box
                // disables it again.
                if (edt_content.getText().toString().length()<=0 ){
                    //没有输入文字，则请求不可点击
                    btn_send.setEnabled(false);
                    btn_send.setBackgroundResource(R.drawable.btn_round_an);
                }else{
                    //有输入文字，则请求可点击
                    btn_send.setEnabled(true);
                    btn_send.setBackgroundResource(R.drawable.btn_round_red2);
                }
            }
            //文本控件改变后调用
            public void afterTextChanged(Editable s) {
                tv.setText(Html.fromHtml("您还可以输入" + ":<font color=\"gray\">" + Rest_Length + "/" + 140 + "</font>"));
            }
        });
        //send按钮的点击事件
        btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read on the UI thread, and the background thread only builds and
                    // posts the JSON.
                    content  =  edt_content.getText().toString();
                    if(content.length()!=0) {
                        // The region is read on the UI thread and captured as final for use inside
                        // the thread.
                        final int regionId = getActivity().getSharedPreferences("address", 0).getInt("regionId", 0);
                        new Thread() {
                            @Override
                            public void run() {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("remark", content);
                                    // sendArea is the three location strings joined with no
                                    // separator.
                                    json.put("sendArea", province1 + city1 + area1);
                                    json.put("adType", 0);
                                    json.put("adStatus", 0);
                                    json.put("agentId", AgentsId);
                                    json.put("agRegionId", regionId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The reply is delivered to handler with what 1 on the thread that
                                // created the handler.
                                netutils.getInstance().postToServer(HttpUrlConstant.ADVERTISMENT_DATA, json, handler, 1);
                            }
                        }.start();
                    }else {
                        //Toast当文本控件输入为0时
                        Toast.makeText(getActivity(), "请填写广告内容", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return rootView;
        }
    /** The send reply: the server's message (or the error text) is shown; a sent ad clears the text. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If parsing fails, message still holds the raw reply body, and that text is what the
            // toast shows.
            String message = (String) msg.obj;
            try {
                if (msg.what == 1) {
                    JSONObject json = new JSONObject(message);
                    message = json.getString("message");
                    if (json.getInt("result") == 1) {
                        edt_content.setText("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Once the fragment is detached, getActivity returns null, so the toast is skipped.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void findId() {
        //获得页面的控件
        edt_content=(EditText)rootView.findViewById(R.id.edt_content);
        btn_send=(Button)rootView.findViewById(R.id.btn_send);
        tv=(TextView)rootView.findViewById(R.id.tv_num);
    }
}
