/*
 * Shows a merchant's business-license image. onCreate reads merchantId from the intent and posts
 * it as storeId. The handler's what 1 branch walks the returned data array, normalises each
 * cplicense path, loads it into the single ImageView and collects the URLs in imageUrls. Tapping
 * the image opens PhotoViewActivity at position 0 with that list, and the back control finishes
 * the screen. imageUrls is created before the request is sent, so the list exists when the
 * response arrives.
 */
package com.example.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.loading.netutils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *签约信息
 */
public class SignActivity extends MyBaseActivity {
    private TextView text1,text2;
    private ImageView image;
    private String merchantId;
    private ArrayList<String> imageUrls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_main);
        findid();
        titleView();
        method();
        imageUrls = new ArrayList<>();
        // The caller must pass extras containing merchantId. Without extras, getExtras() returns
        // null and this line throws.
        merchantId = getIntent().getExtras().getString("merchantId");
        getLicenseData(merchantId);

    }

    private void method() {
    }

    private void findid() {
        image= findViewById(R.id.image);
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String  data = (String)msg.obj;
                    JSONObject  obj=null;
                    try {
                        obj=new JSONObject(data);
                        // A missing "data" array throws JSONException, which is printed, leaving
                        // the image empty.
                        JSONArray   image=obj.getJSONArray("data");
                        if (image!=null){
                            for (int i=0;i<image.length();i++){
                                JSONObject object=image.getJSONObject(i);
                                String  girl=object.getString("cplicense");
                                if (girl!=null&&!"".equals(girl)){
                                    // Backslashes become forward slashes, so "a\b.jpg" turns into
                                    // "a/b.jpg". Every entry targets the same ImageView, so the
                                    // last one loaded is the one left showing.
                                    girl=girl.replace('\\', '/');
                                    imageUrls.add(girl);
                                    Picasso.with(getApplicationContext()).load(girl).error(R.drawable.z12).into(SignActivity.this.image);
                                }else {
                                    // Empty entries show the placeholder and are not added to
                                    // imageUrls, so list positions can differ from array
                                    // positions.
                                    Picasso.with(getApplicationContext()).load(R.drawable.z12).into(SignActivity.this.image);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                // The viewer always opens at the first collected URL.
                statPhotoViewActivity(0);
                break;
            case R.id.image_back:
                finish();
                break;

        }
    }
    public void getLicenseData(String merchantId){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("storeId",merchantId);
            netutils.getInstance().postToServer(HttpUrlConstant.LICENSE_DATA, jsonObject,handler,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void statPhotoViewActivity(int position) {
        Intent i = new Intent(this, PhotoViewActivity.class);
        Bundle b = new Bundle();
        i.putExtras(b);
        i.putExtra("currentPosition",position);
        // The list is passed as it stands at click time, so it is empty if the response has not
        // arrived yet.
        i.putStringArrayListExtra("url",imageUrls);
        startActivity(i);
    }
    private void titleView() {
        View mainView = findViewById(R.id.title_layout);
        text1 = mainView.findViewById(R.id.title_name);
        text2= mainView.findViewById(R.id.title_name2);
        // Only the first title is used, and the second title view is hidden.
        text1.setText("营业执照");
        text2.setVisibility(View.GONE);
    }

}
