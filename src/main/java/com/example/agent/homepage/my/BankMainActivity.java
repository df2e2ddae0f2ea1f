/*
 * Shows one bank card handed over in the "bank_card" intent bundle and lets the user delete it
 * after confirming. onCreate binds the views, sets the title and then fills the views from the
 * bundle: the card background and logo load through Picasso with fallback resources, the name is
 * split into bank and card parts, and the number is masked. The delete button opens a confirmation
 * dialog whose positive button posts the card number to one of two endpoints, chosen by the
 * bundle's flag. The reply comes back to the Handler with what 1, or what -1 for a network error
 * text.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class BankMainActivity extends MyBaseActivity {
    private TextView textViewname;
    private TextView name1;
    private TextView textView_number;
    private String bankCardNum, bankImg, bankLogo;
    private TextView text1;
    private TextView text2;
    private Button btn_delete;
    /**
     * Filled only on the flag 1 path, from the "loginSaleman" preferences.
     */
    private int salemanId;
    private ImageView image, bank_card_image;
    /**
     * Taken from the bundle. A value of 1 selects the saleman endpoint and adds salemanId to the
     * request; any other value, including a missing key read as 0, uses the card endpoint.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_main);
        // initView must run before initData, because initData writes into the views it looks up.
        initView();
        titleView();
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("bank_card");
        String name = bundle.getString("name");
        bankCardNum = bundle.getString("number");
        bankImg = bundle.getString("bankImg");
        flag = bundle.getInt("flag");
        bankLogo = bundle.getString("bankLogo");
        // A length above 1 skips null, empty and one-character URLs, so the image the layout
        // already holds stays in place.
        if (bankImg != null && bankImg.length() > 1) {
            Picasso.with(this)
                    .load(bankImg)
                    .error(R.mipmap.bankcardbg)
                    .into(image);
        }
        if (bankLogo != null && bankLogo.length() > 1) {
            Picasso.with(this)
                    .load(bankLogo)
                    .error(R.mipmap.banklogo)
                    .into(bank_card_image);
        }
        // The name is split into bank and card parts, first on a period and then on a middle dot.
        // For example, "ABC.Debit" gives ["ABC", "Debit"], so the first view shows ABC and the
        // second shows Debit. A name with more than two parts shows only the first two. With no
        // separator, or an empty name, both views get the fallback labels.
        if (!name.equals("")) {
            if (name.split("[.]").length != 1) {
                String[] arr = name.split("[.]");
                textViewname.setText(arr[0]);
                name1.setText(arr[1]);
            } else if (name.split("[·]").length != 1) {
                String[] arr = name.split("[·]");
                textViewname.setText(arr[0]);
                name1.setText(arr[1]);
            } else {
                textViewname.setText("未知银行");
                name1.setText("未知卡");
            }
        } else {
            textViewname.setText("未知银行");
            name1.setText("未知卡");
        }
        // Assumes the number has at least four characters. For example, "6222000011112222" is
        // shown as "**** **** **** 2222".
        textView_number.setText("**** **** **** " + bankCardNum.substring(bankCardNum.length() - 4, bankCardNum.length()));

    }

    private void initView() {
        textViewname = (TextView) findViewById(R.id.bank_card_name);
        textView_number = (TextView) findViewById(R.id.bank_card_number);
        name1 = (TextView) findViewById(R.id.bank_card_name2);
        image = (ImageView) findViewById(R.id.image);
        bank_card_image = (ImageView) findViewById(R.id.bank_card_image);

    }

    /**
     * Dispatches by view id. The back arrow closes the screen, and the delete button only opens
     * the confirmation dialog; the request is sent from there.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_delete:
                deleteBank();
                break;

        }
    }

    /**
     * Sends the request with tag 1, so the server reply reaches the Handler as msg.what 1.
     */
    private void getDeleteBank() {
        JSONObject jsonObject = new JSONObject();
        String url;
        try {
            if (flag == 1) {
                SharedPreferences sharedPreferences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
                // Reads the key "SalamanId"; it becomes 0 when the key is absent.
                salemanId = sharedPreferences.getInt("SalamanId", 0);
                jsonObject.put("bankNo", bankCardNum);
                jsonObject.put("salemanId", salemanId);
                url = HttpUrlConstant.DELECTBANKLICT;
            } else {
                jsonObject.put("bankNo", bankCardNum);
                url = HttpUrlConstant.DELETE_CARD;
            }

            netutils.getInstance().postToServer(url, jsonObject, handler, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    String str = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), str);
                    break;
                case 1:
                    String str1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str1);
                        int result = jsonObject.getInt("result");
                        String message = jsonObject.getString("message");
                        // Result 1 means the delete succeeded. RESULT_OK tells the calling screen
                        // to refresh, and the toast still shows afterwards because it uses the
                        // application context.
                        if (result == 1) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that cannot be parsed leaves the outcome unknown, so the user is
                        // asked to refresh and check.
                        CommonUtils.showToast(getApplicationContext(), "删除结果未知，请刷新后确认");
                    }


                    break;
            }
        }
    };

    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        text1.setText("银行卡管理");
        text2.setVisibility(View.GONE);
    }

    /**
     * 删除银行
     */
    private void deleteBank() {
        // The buttons are recolored only after show(), because AlertDialog creates its buttons
        // when it is shown and getButton returns null before that.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要删除该银行卡");
        builder.setTitle("提示");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDeleteBank();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }
}
