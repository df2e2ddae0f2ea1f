/*
 * Shows the salesman's home screen: a banner of promotional images, four shortcut tiles, an avatar
 * and a saved address, and it checks for app updates. onCreateView binds the views, reads the
 * salesman id from the "loginSaleman" preferences and posts a data request whose reply reaches the
 * handler as code 1; version() asks for update info, answered as code 2; code -1 carries a failure
 * text. While SalesmanActivity.forceFlag is 1 and the "version" preference versionId is still 0,
 * tile and banner clicks run the version check instead of navigating. onResume reloads the avatar
 * and address and starts banner autoplay, and onStop stops it.
 */
package com.example.salesman;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.agent.agentPage.home.BannerBean;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.salesman.business.SalemanBusinessanalysisActivity;
import com.example.salesman.merchant.SalesmanMerchantActivity;
import com.example.salesman.redpackage.SalemanRedpackageglActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.stx.xhb.xbanner.XBanner;
import com.view.CircleImageView;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员 主界面 展示界面  title+ banner+优惠买单+寻找红包+宣传商户+数据分析
 */
public class SalesmanHomepageFragment extends Fragment implements View.OnClickListener{
    private ImageView image_discountpay, image_seekredenvelope, image_Merchant, image_Businessanalysis;
    private LinearLayout Merchant, discountpay, seekredenvelope, Businessanalysis;
    private CircleImageView head;
    private SharedPreferences sprefences;
    /**
     * Both are filled from the code-2 update reply; updateUrl is the address the update dialog's
     * confirm button opens.
     */
    private String isNewVersion, updateUrl;
    /**
     * Description lines from the update reply, joined into the update dialog's message.
     */
    private String[] appDesc;
    private XBanner xBanner;
    /**
     * Items handed to XBanner; the banner's image loader reads the URL at the same position.
     */
    private List<BannerBean> bannerBeanList;
    /**
     * Link for each banner image, matched by index with the ImgList array, so banner position i
     * opens entry i.
     */
    private List<String> LinkList;
    /**
     * Read from the "loginSaleman" preferences; 0 when nothing is stored, and that 0 is still sent
     * in the request.
     */
    private int salamanId;
    private TextView tv_address;
    /**
     * Copy of the "version" preference, refreshed on every tile click; the banner click reads this
     * field, so before the first tile click it is still 0.
     */
    private int versionId;  //版本更新
    /**
     * 强制更新标识
     * 1强制更新，0,用户自己选择是否更新,2,无需更新
     */
    private int forceFlag;
    /**
     * Root layout; findID looks every view up in it, so it must be inflated first.
     */
    View v;
    //获取服务器数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can arrive after the fragment has left its activity; without this return,
            // the getActivity() calls below would get null.
            if (getActivity() == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case 1:
                    String data = (String) msg.obj;
                    //解析 activity data
                    if (data != null) {
                        try {
                            // Expects {"data":{"ImgList":[...],"LinkList":[...]}}; a missing key
                            // throws JSONException, which is caught, leaving any items already
                            // added in the lists.
                            JSONObject obj = new JSONObject(data);
                            JSONObject objData = obj.getJSONObject("data");
                            JSONArray objImgList = objData.getJSONArray("ImgList");
                            for (int i = 0; i < objImgList.length(); i++) {//在banner中放置图片
                                ImageView imageView = new ImageView(getActivity());
                                String url = objImgList.getString(i);
                                // Each URL is added even when blank, so banner positions stay
                                // aligned with LinkList.
                                bannerBeanList.add(new BannerBean(url, "", ""));//添加到 BANNER中
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);//强制将图片设置为全屏
                                if (url != null && !url.equals("") && url.length() > 1) {
                                    //加载图片
                                    Picasso.with(getActivity()).load(url).error(R.drawable.z12).into(imageView);
                                }

                            }
                            // Autoplay only with two or more items: one image gives false, three
                            // give true.
                            xBanner.setAutoPlayAble(bannerBeanList.size() > 1);//轮播
                            //添加数据
                            xBanner.setBannerData(bannerBeanList);
                            //获取链接地址
                            JSONArray objLinkList = objData.getJSONArray("LinkList");
                            if (objLinkList != null) {//将数据放到 活动链接List中
                                for (int i = 0; i < objLinkList.length(); i++) {
                                    // Null links are stored as "" so indexes still line up; the
                                    // click handler treats "" as no link.
                                    LinkList.add(objLinkList.isNull(i) ? "" : objLinkList.get(i).toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:           //版本更新
                    String appVsion = (String) msg.obj;
                    try {
                        // Expects a top-level "result" plus a "data" object holding appDesc,
                        // updateUrl, forceFlag and isNewVersion.
                        JSONObject json = new JSONObject(appVsion);
                        JSONObject data2 = json.getJSONObject("data");
                        if (data2 != null) {
                            //是否有版本更新   1,表示有更新  ，0，无更新
                            int result = json.getInt("result");
                            if (result == 1) {
                                //appDesc
                                JSONArray appDescInfo = data2.getJSONArray("appDesc");
                                // With an empty appDesc array the reply is treated as needing no
                                // update: forceFlag becomes 2 and no dialog appears.
                                if (appDescInfo.length() > 0) {
                                    appDesc = new String[appDescInfo.length()];
                                    for (int i = 0; i < appDescInfo.length(); i++) {
                                        appDesc[i] = appDescInfo.getString(i);
                                    }
                                    //最新版本的apk地址
                                    updateUrl = data2.getString("updateUrl");
                                    //是否强制更新  1,是  0,否,2 不提示信息
                                    forceFlag = data2.getInt("forceFlag");
                                    //是否有更新，1,有更新，0，无更新',
                                    isNewVersion = data2.getString("isNewVersion");
                                    //版本更新
                                    if (forceFlag == 0 || forceFlag == 1) {
                                        // A dialog appears only for flag 0 (optional, with a
                                        // cancel button) or 1 (forced, no cancel); any other value
                                        // shows nothing.
                                        versionDialog(forceFlag);
                                    }
                                } else {
                                    forceFlag = 2;

                                }

                            } else {
                                //不需要版本更新
                                forceFlag = 2;

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    String failedMsg = (String) msg.obj;
                    // Shows the error text passed in by the network helper.
                    CommonUtils.showToast(getActivity(), failedMsg);
                    break;


            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.salesmanhomepage_main,container,false);
        findID();
        // Both lists are created before the request is sent, since the code-1 reply appends to
        // them; a new view starts with empty lists.
        bannerBeanList = new ArrayList<>();
        LinkList = new ArrayList<>();
        //数据
        salamanId = getActivity().getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).getInt("SalamanId", 0);//获取业务员id
        // Asynchronous; results come back later through the handler as code 1.
        getSrcData(salamanId);
        //初始化banner
        initBanner();
        //获取地理定位信息
        CommonUtils.permissionLocation(getActivity());

        return v;
    }

    /**
     * Image and surrounding layout of each tile share this fragment as listener, so tapping either
     * one leads to the same screen in onClick.
     */
    private void findID() {
        //控件
        image_discountpay = (ImageView) v.findViewById(R.id.image_discountpay);
        image_seekredenvelope = (ImageView) v.findViewById(R.id.image_seekredenvelope);
        image_Merchant = (ImageView) v.findViewById(R.id.image_Merchant);
        image_Businessanalysis = (ImageView) v.findViewById(R.id.image_Businessanalysis);
        discountpay = (LinearLayout) v.findViewById(R.id.discountpay);
        seekredenvelope = (LinearLayout) v.findViewById(R.id.seekredenvelope);
        Merchant = (LinearLayout) v.findViewById(R.id.Merchant);
        Businessanalysis = (LinearLayout) v.findViewById(R.id.Businessanalysis);
        head = (CircleImageView) v.findViewById(R.id.head);
        xBanner = (XBanner) v.findViewById(R.id.xbanner);
        tv_address = (TextView) v.findViewById(R.id.tv_address);

        //添加监听
        image_discountpay.setOnClickListener(this);
        image_seekredenvelope.setOnClickListener(this);
        image_Merchant.setOnClickListener(this);
        image_Businessanalysis.setOnClickListener(this);
        discountpay.setOnClickListener(this);
        seekredenvelope.setOnClickListener(this);
        Merchant.setOnClickListener(this);
        Businessanalysis.setOnClickListener(this);
        head.setOnClickListener(this);
    }

    //初始化活动咨询banner
    private void initBanner() {
        //取得点击的第几张
        xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // Only a non-empty link at the tapped position does anything; a forced update
                // takes priority over opening the link in a browser.
                if (LinkList != null && LinkList.size() > 0) {
                    if (LinkList.get(position) != null && LinkList.get(position) != "" && !"".equals(LinkList.get(position))) {
                        Uri uri = Uri.parse(LinkList.get(position));
                        if (SalesmanActivity.forceFlag == 1) {
                            // Fetches version info instead of opening the link, so the update
                            // dialog reappears until the user updates.
                            if (versionId == 0) {
                                version();
                            }
                        }else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                    }
                }
            }
        });

        xBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Glide loads the image for this banner position from the URL held in
                // bannerBeanList.
                String imagePath = bannerBeanList.get(position).getUrl();
                Glide.with(getActivity()).load(imagePath).into((ImageView) view);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        // Autoplay restarts in onResume, so the banner doesn't scroll while the screen is hidden.
        super.onStop();
        //停止轮播
        xBanner.stopAutoPlay();
    }

    /**
     * Each click first reloads versionId from the "version" preferences; while
     * SalesmanActivity.forceFlag is 1 and versionId is 0, every tile triggers the version request
     * and no screen opens.
     */
    @Override
    public void onClick(View view) {
        //版本更新
        versionId = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE).getInt("versionId", 0);
        //强制升级
        if (SalesmanActivity.forceFlag == 1){
            // When versionId is already 1 under a forced update, the click does nothing at all.
            if (versionId == 0){
                version();
            }
        }else {

            // Image and layout ids fall through in pairs, so both open the same activity.
            switch (view.getId()) {

                case R.id.image_discountpay:
                case R.id.discountpay://优惠买单
                    //进入 优惠买单 界面
                    startActivity(new Intent(getActivity(), SalemanGainssystemActivity.class));
                    break;
                case R.id.image_seekredenvelope://寻找红包
                case R.id.seekredenvelope:
                    //进入  寻找红包 界面
                    startActivity(new Intent(getActivity(), SalemanRedpackageglActivity.class));
                    break;
                case R.id.image_Merchant://宣传商家
                case R.id.Merchant:
                    //进入宣传商家界面
                    startActivity(new Intent(getActivity(), SalesmanMerchantActivity.class));
                    break;
                case R.id.image_Businessanalysis://商家数据分析
                case R.id.Businessanalysis:
                    //进入  商家数据分析 界面
                    startActivity(new Intent(getActivity(), SalemanBusinessanalysisActivity.class));
                    break;
                case R.id.head://业务员头像
                    Intent intent = new Intent(getActivity(), EditorinformationActivity.class);
                    // Extra flag 1 tells the editor screen it was opened from the home page.
                    intent.putExtra("flag", 1);//标识是从  首页进入编辑界面
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String wid = "";
        //显示头像
        sprefences = getActivity().getSharedPreferences("upload", Context.MODE_PRIVATE);
        wid = sprefences.getString("SalamanImg", "");
        // An empty stored URL falls back to the default drawable; a failed load also shows that
        // drawable.
        if (!wid.equals("")) {
            Picasso.with(getActivity()).load(wid).error(R.drawable.z12).transform(new CircleTransform()).into(head);
        } else {
            Picasso.with(getActivity()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
        }

        //地址
        SharedPreferences sp = getActivity().getSharedPreferences("saleAddress", Context.MODE_PRIVATE);
        // An empty string is shown when no address has been saved.
        String address = sp.getString("address", "");
        tv_address.setText(address);

        //开启轮播
        xBanner.startAutoPlay();
    }

    //向服务器获取数据
    public void getSrcData(int id) {
        // Request body: {"salemanId": id, "userType": 1}, where 1 marks a salesman per the comment
        // below.
        JSONObject object = new JSONObject();
        try {
            object.put("salemanId", id);
            object.put("userType", 1);//1,业务员
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.HDP_DATA, object, handler, 1);
    }

    //版本更新
    private void version() {
        // The URL is the VERSION base plus the installed versionName, "/" and 6; e.g. versionName
        // "1.2" yields VERSION + "1.2/6". The reply arrives as code 2.
        netutils.getInstance().getFromServer(HttpUrlConstant.VERSION + getVersionName() + "/" + 6, null, handler, 2);
    }

    /**
     * 版本更新
     */
    private void versionDialog(int forceN) {
        // Builds a non-cancelable dialog listing appDesc; confirm opens updateUrl in an external
        // viewer.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("版本更新");
        String appDescString = "";
        // Each line gets a leading newline: {"A","B"} yields "\nA\nB".
        for (int i = 0; i < appDesc.length; i++) {
            appDescString = appDescString + "\n" + appDesc[i];
        }
        builder.setMessage(appDescString);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //进入应用下载下载
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Only an optional update (0) gets a cancel button; a forced one (1) leaves confirm as the
        // only way out.
        if (forceN == 0) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Records versionId 1 synchronously through commit, so the next tile click
                    // reads it at once.
                    SharedPreferences.Editor edit = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE).edit();
                    edit.putInt("versionId", 1);
                    edit.commit();
                }
            });
        }
        // Back button and outside taps cannot dismiss it, so the user must press a button.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }


    /**
     * 得到设备的版本号
     *
     * @return
     */
    private String getVersionName() {
        // Looks up this app's own package to get the versionName used in the version request URL.
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;

    }
}
