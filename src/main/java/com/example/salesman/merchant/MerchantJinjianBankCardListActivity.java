/*
 * Shows the bank cards bound to a store in a pull-to-refresh list and hands the card the user
 * picks back to the calling activity. onCreate wires the views, reads the phone and storeId
 * extras, builds an adapter over the shared lists field, shows a loading dialog and posts a
 * request. The reply comes back through handler with what 1, and each object in its JSON data
 * array becomes a map appended to lists before the adapter is notified. Tapping a card either
 * shows a notice, when its enterFlag is 2, or sets RESULT_OK with its number, phone and id and
 * finishes. Pulling down clears the list and repeats the request, while pulling up only ends the
 * refresh.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles row clicks and both pull directions itself, so setListener registers this
 * instance for each.
 */
public class MerchantJinjianBankCardListActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView text1, text2;
    private PullToRefreshListView listView;
    private AVLoadingIndicatorView av;
    private String phone;
    private Dialog dialog;
    /**
     * Backing list shared by the adapter, the reply handler and onItemClick, with one
     * LinkedHashMap per card keyed bankName, bankNumber, enterFlag, bankLogo, bankImg,
     * bankUserPhone and bankId.
     */
    private List<Map<String, Object>> lists;
    private CommAdapter<Map<String, Object>> adapter;
    /**
     * Defaults to 0 when the starting intent carries no storeId extra.
     */
    private int storeId;

    /**
     * 网络请求异步消息
     */
    Handler handler = new Handler() {
        // Created in a field initializer of the activity, so it runs on the main thread. what -1
        // carries an error string shown as a toast, and what 1 carries the raw response body of
        // the card list request.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:// 请求失败
                    if (dialog != null)
                        dialog.dismiss();
                    String error = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), error);
                    break;
                case 1: {// 查询获取银行卡列表
                    String result = (String) msg.obj;
                    try {
                        JSONObject js = new JSONObject(result);
                        // If result or message is missing, getInt or getString throws
                        // JSONException, which jumps to the catch, so no card is added.
                        int resultCode = js.getInt("result");
                        String message = js.getString("message");
                        if (resultCode == 1) {
                            JSONArray ja = js.getJSONArray("data");
                            if (ja != null) {
                                // Cards are appended, never replaced, so a second reply without
                                // clearing would duplicate rows; onPullDownToRefresh clears lists
                                // before asking again.
                                for (int i = 0; i < ja.length(); i++) {
                                    Map<String, Object> map = new LinkedHashMap<>();
                                    String bankNumber = ja.getJSONObject(i).getString("bankNumber");
                                    String bankName = ja.getJSONObject(i).getString("bankName");
                                    // enterFlag and bankId are boxed as Integer; onItemClick
                                    // unboxes them with (int) casts, so they must stay int here.
                                    int enterFlag = ja.getJSONObject(i).getInt("enterFlag");
                                    String bankLogo = ja.getJSONObject(i).getString("bankLogo");
                                    String bankImg = ja.getJSONObject(i).getString("bankImg");
                                    String bankUserPhone = ja.getJSONObject(i).getString("bankUserPhone");
                                    int bankId = ja.getJSONObject(i).getInt("bankId");
                                    map.put("bankName", bankName);
                                    map.put("bankNumber", bankNumber);
                                    map.put("enterFlag", enterFlag);
                                    map.put("bankLogo", bankLogo);
                                    map.put("bankImg", bankImg);
                                    map.put("bankUserPhone", bankUserPhone);
                                    map.put("bankId", bankId);
                                    lists.add(map);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            CommonUtils.showToast(getApplicationContext(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The loading dialog is dismissed whether the result code was 1, another code,
                    // or the JSON failed to parse.
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_jinjian_bank_card_list);

        // initData must run before setData, because it reads the phone and storeId that
        // getBankCard sends and creates the lists and adapter that the reply handler and
        // setListener use.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        //下拉加载
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示
        //上拉加载
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示

        // The empty_view layout is shown while lists has no rows, for example before the first
        // reply arrives or after a pull-down clears it.
        listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
    }

    private void initData() {
        lists = new ArrayList<>();
        storeId = getIntent().getIntExtra("storeId", 0);
        phone = getIntent().getStringExtra("phone");
        // Each row uses the add_item layout and reads its card from lists at the given position.
        adapter = new CommAdapter<Map<String, Object>>(getApplicationContext(), lists, R.layout.add_item) {
            @Override
            public void itemView(Map<String, Object> item, ViewHolder holder, int position) {
                WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width1 = wm1.getDefaultDisplay().getWidth();
                int height1 = wm1.getDefaultDisplay().getHeight();
                TextView text1 = (TextView) holder.getView(R.id.card_name);
                TextView text2 = (TextView) holder.getView(R.id.card_number);
                TextView cardName = (TextView) holder.getView(R.id.card_name2);
                ImageView logo = (ImageView) holder.getView(R.id.card_image);
                ImageView background = (ImageView) holder.getView(R.id.image);
                PercentLinearLayout LL = (PercentLinearLayout) holder.getView(R.id.card_layout);
                PercentLinearLayout ll = (PercentLinearLayout) holder.getView(R.id.add_precent);
                // Each row is forced to full screen width and 20% of screen height; a 1080x1920
                // display gives rows of 1080 by 384 pixels.
                ll.setLayoutParams(new AbsListView.LayoutParams(width1, (int) (height1 * 0.20)));
                Map<String, Object> map = lists.get(position);
                String cardname = map.get("bankName").toString();
                text1.setText(cardname);
                String cardnum = map.get("bankNumber").toString();
                String bankLogo = map.get("bankLogo").toString();
                String bankImg = map.get("bankImg").toString();
                // A JSON null bankImg comes back from getString as the text "null", so that case
                // falls back to the bundled bankcardbg background. bankLogo below works the same
                // way.
                if (bankImg != null && !bankImg.equals("null")) {
                    Picasso.with(getApplicationContext())
                            .load(bankImg)
                            .into(background);
                } else {
                    Picasso.with(getApplicationContext())
                            .load(R.mipmap.bankcardbg)
                            .into(background);
                }
                if (bankLogo != null && !bankLogo.equals("null")) {
                    Picasso.with(getApplicationContext())
                            .load(bankLogo)
                            .into(logo);
                } else {
                    Picasso.with(getApplicationContext())
                            .load(R.mipmap.banklogo)
                            .into(logo);
                }
                // The bank name is split on the first of '.', '·' or '-' that occurs in it, so
                // "Bank·Debit" shows "Bank" in card_name and "Debit" in card_name2. Only the first
                // two pieces are used, so "A-B-C" shows A and B. A name with none of these
                // separators keeps its full text, and 未知卡 is shown as the card type.
                if (cardname.split("[.]").length != 1) {
                    String[] name = cardname.split("[.]");
                    text1.setText(name[0]);
                    cardName.setText(name[1]);
                } else if (cardname.split("[·]").length != 1) {
                    String[] name = cardname.split("[·]");
                    text1.setText(name[0]);
                    cardName.setText(name[1]);
                } else if (cardname.split("[-]").length != 1) {
                    String[] name = cardname.split("[-]");
                    text1.setText(name[0]);
                    cardName.setText(name[1]);
                } else {
                    text1.setText(cardname);
                    cardName.setText("未知卡");
                }
                // Numbers longer than four characters show only their last four digits, so
                // 6222020200001234 becomes "**** **** **** 1234"; shorter numbers are shown
                // unchanged.
                if (cardnum.length() > 4) {
                    text2.setText("**** **** **** " + cardnum.substring(cardnum.length() - 4, cardnum.length()));
                } else {
                    text2.setText(cardnum);
                }
            }
        };
    }

    private void setData() {
        // setDialog must run first because getBankCard passes the dialog field to postToDialog.
        setDialog();//设置进度条
        getBankCard();//获取银行卡
    }

    private void setListener() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
    }

    /**
     * These text1 and text2 fields are the title-bar views; the adapter's row views are separate
     * local variables with the same names.
     */
    private void titleView() {
        View titleView = findViewById(R.id.title_layout);
        text1 = (TextView) titleView.findViewById(R.id.title_name);
        text2 = (TextView) titleView.findViewById(R.id.title_name2);
        text1.setText("银行卡");
        text2.setVisibility(View.GONE);
    }

    /**
     * 进度条
     */
    private void setDialog() {
        final View v = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);

        //加载对话框动画
        av = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(v);
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽度
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Stretches the loading dialog to the full screen width so the centered indicator is not
        // confined to the theme's default width.
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialog.getWindow().setAttributes(p);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 获取银行卡列表
     */
    private void getBankCard() {
        JSONObject js = new JSONObject();
        try {
            // A JSONException from put is only printed, so the request is still posted with
            // whatever fields were set.
            js.put("phone", phone);
            js.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The 1 passed here is the what value that the card-list case in handleMessage matches.
        netutils.getInstance().postToDialog(HttpUrlConstant.GETBANKLIST, js, handler, 1, dialog, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the activity if it closes before
        // a reply arrives.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Only the back button id is handled; any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back://返回
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list counts its header as row 0, so the first card arrives as
        // position 1, hence the minus one.
        Map<String, Object> map = lists.get(position - 1);
        int enterFlag = (int) map.get("enterFlag");
        String bankNumber = (String) map.get("bankNumber");
        String bankUserPhone = (String) map.get("bankUserPhone");
        int bankId = (int) map.get("bankId");
        // A card with enterFlag 2 keeps the activity open with a notice. Any other value returns
        // the card to the caller.
        if (enterFlag == 2) {
            //正在进件
            showMessage();
        } else {
            Intent intent = new Intent();
            intent.putExtra("bankNumber", bankNumber);
            intent.putExtra("bankUserPhone", bankUserPhone);
            intent.putExtra("bankId", bankId);
            // The caller receives bankNumber and bankUserPhone as strings and bankId as an int
            // under these extra keys.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing before the new request keeps cards from being listed twice, since the handler
        // only appends.
        lists.clear();
        adapter.notifyDataSetChanged();
        setDialog();
        getBankCard();
        // The pull indicator is closed after 500 ms whether or not the reply has arrived; the
        // loading dialog shown above covers the rest of the wait.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.onRefreshComplete();
            }

        }, 500);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // There is no paging, so pulling up only stops the indicator and tells the user that all
        // data is already loaded.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.onRefreshComplete();
            }

        }, 500);

        CommonUtils.showToast(getApplicationContext(), "已加载所有数据");
    }

    /**
     * The dialog has a single button that just closes it, leaving the user on the list to choose
     * another card.
     */
    private void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("该银行卡正在进件中....\n如果需要选择该银行卡，请进件成功之后再试\n您也可以选择其他银行卡");

        builder.setPositiveButton("选择其他银行卡", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the buttons only after show, which is why the text color is set after
        // dialog.show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }
}
