/*
 * Builds an agent's home screen, showing the selected region, account balance and income, a banner
 * of images with optional links, and a pull-to-refresh list of recent messages. onCreateView finds
 * the views and reads the region and agent ids from shared preferences. It then sends network
 * requests through netutils, each tagged with its own code. Every reply comes back to the one
 * Handler, which parses the JSON by code and updates the text views and the shared lists behind
 * the list adapter and banner. Picking a new region, pulling down or showing the hidden fragment
 * again clears those lists and sends fresh requests.
 */
package com.example.agent.agentPage.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.agent.agentPage.area.ChangeAreaActivity;
import com.example.agent.agentPage.home.shopping.ShoppingManageActivity;
import com.example.agent.homepage.bounty.BountyActivity;
import com.example.agent.homepage.business.BusinessanalysisActivity;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.my.AccoundActivity;
import com.example.agent.homepage.my.InformationActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackageglActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.fubaagent.MyBaseFragment;
import com.example.fubaagent.R;
import com.example.myremainsum.RechargeActivity;
import com.example.util.AgreeDialog;
import com.example.util.CommAdapter;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stx.xhb.xbanner.XBanner;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends MyBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    private PullToRefreshListView home_list;
    private XBanner xBanner;
    /**
     * Banner image entries, appended in reply order by the code 3 handler case and read by
     * position in adapter1.
     */
    private List<BannerBean> bannerBeanList;
    /**
     * Rows of the message list, each a map with the keys SendTime, MessageConect, MessageConect2
     * and SendTime2. The Handler writes them, the adapter reads them, and lifecycle callbacks
     * clear them.
     */
    private List<Map<String, Object>> lists;
    private CommAdapter<Map<String, Object>> adapter;
    private TextView home_address,home_text_money,home_text_income,home_text_count_money;
    private LinearLayout account_layout,merchant_layout,redbag_layout,saleman_layout,
            business_layout,more_layout;
    private View view;
    private SharedPreferences sp;
    /**
     * Both default to 0 when the preferences hold no value; regionId is re-read after a region
     * change.
     */
    private int regionId,agId;
    private ListView lv;
    /**
     * Click targets for banner images, matched to bannerBeanList by index, with an empty string
     * for a missing link.
     */
    private List<String> LinkList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initView must run first because initData writes to home_address and
        // adds the header to home_list, and initBanner needs the xBanner that setHeadView creates.
        view = inflater.inflate(R.layout.fragment_home,container,false);
        initView();
        initData();
        initBanner();
        setData();
        setListener();
        return view;
    }

    private void setListener() {
        // The adapter is set after setHeadView has already added the banner header, the order
        // ListView requires on older Android versions for headers to show.
        home_list.setAdapter(adapter);
        account_layout.setOnClickListener(this);
        merchant_layout.setOnClickListener(this);
        redbag_layout.setOnClickListener(this);
        saleman_layout.setOnClickListener(this);
        business_layout.setOnClickListener(this);
        more_layout.setOnClickListener(this);
        home_address.setOnClickListener(this);
        home_text_money.setOnClickListener(this);
        home_text_count_money.setOnClickListener(this);

        home_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first makes the reply's single row replace the old one instead of being
                // appended after it.
                lists.clear();
                adapter.notifyDataSetChanged();
                getInformationData(regionId,1,10);

                // The refresh indicator is closed after a fixed 500 ms, whether or not the reply
                // has arrived.
                home_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        home_list.onRefreshComplete();
                    }
                },500);

            }

            // Pulling up does nothing, so only the first page of ten messages is ever requested.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        home_list.setOnItemClickListener(this);

    }

    private void setData() {
        // Sends the balance, banner and agreement requests. The message list is filled only by a
        // pull-down, a region change or the fragment becoming visible again.
        getAgentMoneyData(regionId);
        getSrcData(regionId);
        userAgree(agId);


    }

    private void initData() {

        setHeadView();


        bannerBeanList = new ArrayList<>();

        LinkList = new ArrayList<>();
        lists = new ArrayList<>();
        // The "address" preferences hold the display address and the regionId used by every
        // request; "login" holds the agent id.
        sp=getActivity().getSharedPreferences("address",Context.MODE_PRIVATE);
        SharedPreferences getsp=getActivity().getSharedPreferences("number", Context.MODE_PRIVATE);
        int numbers=getsp.getInt("num",0);
        if (numbers>1){
            home_address.setText(sp.getString("address"," "));
        }else {
            home_address.setText(sp.getString("address"," "));
        }

        regionId=sp.getInt("regionId",0);
        sp = getActivity().getSharedPreferences("login", 0);
        agId=sp.getInt("AgentsId",0);
        /***
         * 获取CheckCode的SharedPreferences
         * */
        sp = getActivity().getSharedPreferences("CheckCode", 0);
        /***
         * 获取sharePreference的编辑器
         * **/
        SharedPreferences.Editor edit = sp.edit();
        /***
         * 将编辑器和要存入的键值对关联起来
         * ***/
        edit = sp.edit();
        // commit writes the flag synchronously, unlike apply.
        edit.putInt("CheckCodes",1);
        edit.commit();

        // Each row is sized here from the screen, so the item layout's own height is replaced.
        adapter = new CommAdapter<Map<String, Object>>(getActivity(), lists, R.layout.item_home) {
                @Override
                public void itemView(Map<String, Object> item, ViewHolder viewHolder, int position) {
                    final String tv_item_data=(String) item.get("MessageConect");
                    final TextView item_home_context=(TextView) viewHolder.getView(R.id.item_home_context);
                    final TextView item_home_time=(TextView) viewHolder.getView(R.id.item_home_time);
                    final TextView item_home_message=(TextView) viewHolder.getView(R.id.item_home_message);

                    final TextView item_msg_type=(TextView) viewHolder.getView(R.id.item_msg_type);
                    final TextView item_home_time2=(TextView) viewHolder.getView(R.id.item_home_time2);

                    final PercentRelativeLayout item_home_layout=(PercentRelativeLayout)viewHolder.getView(R.id.item_home_layout);
                    WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    int height = wm.getDefaultDisplay().getHeight();
                    // Row height is 14% of the screen height, e.g. a 1920 px tall display gives
                    // (int)(1920*0.14) = 268 px.
                    item_home_layout.setLayoutParams(new AbsListView.LayoutParams(width, (int) (height*0.14)));
                    final String tv_item_player=(String) item.get("MessageConect2");
                    final String tv_item_time=(String) item.get("SendTime");
                    final String tv_item_time2=(String) item.get("SendTime2");

                    // The current time is the base against which each message's createTime is
                    // turned into relative text by DateUtil.getTimeExpend.
                    String systemTime = DateUtil.getCurrentDatess();

                // Placeholder rows carry an empty time, and this check clears the relative-time
                // text for them, so a reused row keeps no earlier time.
                if (tv_item_time.length()>1){
                    String now="";
                    now=DateUtil.getTimeExpend(tv_item_time, systemTime);
                    item_home_time.setText(now);
                } else {
                    item_home_time.setText("");
                }
                if (tv_item_time2.length()>1){
                    String now="";
                    now=DateUtil.getTimeExpend(tv_item_time2, systemTime);
                    item_home_time2.setText(now);
                } else {
                    item_home_time2.setText("");
                }

                    // Every row gets the same fixed type label, whatever the message.
                    item_msg_type.setText("个人消息");
                    item_home_context.setText(tv_item_data);
                    item_home_message.setText(tv_item_player);
            }
        };
    }

    private void initView() {
        home_address=(TextView) view.findViewById(R.id.home_address);
        home_text_money=(TextView) view.findViewById(R.id.home_text_money);
        home_text_income=(TextView) view.findViewById(R.id.home_text_income);
        home_text_count_money=(TextView) view.findViewById(R.id.home_text_count_money);
        home_list=(PullToRefreshListView)view.findViewById(R.id.home_list);
        account_layout=(LinearLayout) view.findViewById(R.id.account_layout);
        merchant_layout=(LinearLayout) view.findViewById(R.id.merchant_layout);
        redbag_layout=(LinearLayout) view.findViewById(R.id.redbag_layout);
        saleman_layout=(LinearLayout) view.findViewById(R.id.saleman_layout);
        business_layout=(LinearLayout) view.findViewById(R.id.business_layout);
        more_layout=(LinearLayout) view.findViewById(R.id.more_layout);
    }

    /**
     * Glide loads the URL of the entry at the same position into the banner's ImageView.
     */
    private XBanner.XBannerAdapter adapter1=new XBanner.XBannerAdapter() {
        @Override
        public void loadBanner(XBanner banner, Object model, View view, int position) {
            String url = bannerBeanList.get(position).getUrl();
            Glide.with(getActivity()).load(url).into((ImageView)view);
        }

    };



    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:

                    // For code -1, msg.obj carries the error text itself rather than JSON.
                    String e=(String) msg.obj;
                    CommonUtils.showToast(getActivity(), e);
                    break;

                case 1:
                    String jData=(String) msg.obj;
                    try {
                        JSONObject json=new JSONObject(jData);
                        int result=json.getInt("result");
                        String message=json.getString("message");
                        if (result==1){
                            // One reply always yields exactly one row holding at most the first
                            // two messages. For example, a data array of 3 items uses items 0 and
                            // 1 and drops item 2.
                            JSONArray data=json.getJSONArray("data");
                            if (data!=null&&data.length()>0){
                                final String time1;
                                final String message1;
                                final String time2;
                                final String message2;
                                Map<String, Object> map=new HashMap<>();
                                time1=data.getJSONObject(0).getString("createTime");//消息时间1
                                message1=data.getJSONObject(0).getString("msgContent");//消息内容1
                                // With a single message, the second slot gets an empty time and
                                // the no-data text, so the adapter clears its time field.
                                if (data.length()>1){
                                    time2=data.getJSONObject(1).getString("createTime");//消息时间2
                                    message2=data.getJSONObject(1).getString("msgContent");//消息内容2
                                }else {
                                    time2="";//消息时间2
                                    message2="暂无数据";//消息内容2
                                }
                                map.put("SendTime",time1);
                                map.put("MessageConect",message1);
                                map.put("MessageConect2",message2);
                                map.put("SendTime2",time2);

                                lists.add(map);
                            }else {
                                // An empty or absent data array still adds a row, showing the
                                // no-data text in both slots.
                                final String time1="";
                                final String message1="暂无数据";
                                final String time2="";
                                final String message2="暂无数据";
                                Map<String, Object> map=new HashMap<>();
                                map.put("SendTime",time1);
                                map.put("MessageConect",message1);
                                map.put("MessageConect2",message2);
                                map.put("SendTime2",time2);

                                lists.add(map);
                            }

                            // The adapter is notified only on success; a failure reply just shows
                            // its message.
                            adapter.notifyDataSetChanged();
                        }else {
                            CommonUtils.showToast(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;

                case 2:
                    String jDatas=(String) msg.obj;
                    try {
                        JSONObject json=new JSONObject(jDatas);
                        int result=json.getInt("result");
                        String message=json.getString("message");
                        // data is read only after result is checked, so a failure reply without
                        // a data object still shows its message.
                        if (result==1){
                            JSONObject data=json.getJSONObject("data");
                            String agMoneyStr=data.getString("agMoneyStr");
                            String agentProfit=data.getString("agentProfit");
                            // Both amounts are shown as the server sent them as strings, with no
                            // local formatting.
                            home_text_income.setText(agentProfit);
                            home_text_money.setText(agMoneyStr);
                        }else {
                            CommonUtils.showToast(getActivity(), message);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;

                case 3:
                    String obj=(String) msg.obj;
                    // A null body is skipped silently; any parse failure below is also swallowed,
                    // leaving the banner as it was.
                    if(null!=obj)
                    {
                        try {
                            JSONObject json= new JSONObject(obj);
                            JSONObject data=json.getJSONObject("data");
                            JSONArray ImgList=data.getJSONArray("ImgList");

                            for (int i = 0; i < ImgList.length(); i++) {
                                ImageView view=new ImageView(getActivity());
                                String path=ImgList.getString(i);
                                // Only the path is used from each entry; the other two fields are
                                // empty strings.
                                bannerBeanList.add(new BannerBean(path, "",""));
                            }
                            // Auto-play is turned on only when there are two or more images, so a
                            // single image stays still.
                            xBanner.setAutoPlayAble(bannerBeanList.size()>1);
                            xBanner.setBannerData(bannerBeanList);

                            // getJSONArray throws when LinkList is absent, which ends this case
                            // after the images are already set.
                            JSONArray LinkList1=data.getJSONArray("LinkList");

                            if(null!=LinkList1)
                            {
                                for (int i = 0; i < LinkList1.length(); i++) {
                                    // Null links become empty strings so their index still lines
                                    // up with the image, and the click handler skips them.
                                    LinkList.add(LinkList1.isNull(i) ? "" : LinkList1.get(i).toString());

                                }
                            }
                        } catch (JSONException e1) {

                        }
                    }

                    break;

                case 4:
                    String object=(String) msg.obj;
                    try {
                        JSONObject json=new JSONObject(object);
                        int result=json.getInt("result");
                        if (result==1){
                            //是否签约  1已签约
                            int isSigned= json.getInt("data");
                            // A data value of 1 means the agent has signed; any other value builds
                            // an AgreeDialog for agId.
                            if (isSigned==1){
                            }else{
                                AgreeDialog ad=new AgreeDialog(HomeFragment.this.getActivity(),agId);
                            }
                        }else {
                            String message=json.getString("message");
                            CommonUtils.showToast(getActivity(), message);
                        }
                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /*****
     * 查询代理账户金额和收益
     */
    public void getAgentMoneyData(int regionId) {
        // 创建一个Map
        Map<String, Object> params = new HashMap<String, Object>();

        // The region id is sent as a string in a GET query, while the POST requests below send it
        // as a JSON number.
        params.put("regionId", Integer.toString(regionId));
        // 第一个参数：网络路径 第二个参数：传递Map参数 第三个参数：进行异步消息传递Handler
        // 第四个参数：Handler封装的CMD命令

        netutils.getInstance().getFromServer(HttpUrlConstant.SEARCHAGENTMONEY_DATA, params,
                handler, 2);
    }


    /**
     * POSTs a paged query for messages of status 0 in the region; the reply arrives as Handler
     * code 1.
     */
    public void getInformationData(int regionId,int pageIndex,int pageSize){

        JSONObject params=new JSONObject();

        try {
            // A JSONException cannot come from these constant keys with int values, so the request
            // always goes out.
            params.put("agRegionId",regionId);//区域ID
            params.put("msgStatus",0);//消息状态
            params.put("pageIndex",pageIndex);
            params.put("pageSize", pageSize);//每一页显示行数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAGEINFOS_DATA, params,
                handler, 1);
    }

    /**
     * POSTs the region and userType 0 for the banner images and links; the reply arrives as
     * Handler code 3.
     */
    public void getSrcData(int regionId){
        JSONObject params=new JSONObject();

        try {
            params.put("agRegionId",regionId);//区域ID
            params.put("userType",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.HDP_DATA, params,
                handler, 3);
    }

    /**
     * Builds the banner header, sized to 22% of the screen height, e.g. (int)(1920*0.22) = 422 px,
     * and adds it to the inner ListView.
     */
    private void setHeadView() {
        //添加头部布局
        View view = getLayoutInflater().inflate(R.layout.home_head, home_list, false);

        xBanner = (XBanner) view.findViewById(R.id.xbanner);

        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width1 = wm.getDefaultDisplay().getWidth();
        int height1 = wm.getDefaultDisplay().getHeight();
        view.setLayoutParams(new AbsListView.LayoutParams(width1, (int) (height1*0.22)));

        // Headers must go on the wrapped ListView returned by getRefreshableView, not on the
        // pull-to-refresh container.
        lv=home_list.getRefreshableView();

        lv.setDivider(getResources().getDrawable(R.color.white));
        lv.addHeaderView(view);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_layout:
                startActivity(new Intent(getActivity(), BountyActivity.class));//跳转到账户管理界面
                // Sets a static flag on RechargeActivity after starting the account screen, so
                // state passes through the class rather than the Intent.
                RechargeActivity.recharge=1;
                break;
            case R.id.merchant_layout:
                startActivity(new Intent(getActivity(), Merchantadministrate_Activity.class));//跳转到商家管理的界面
                break;
            case R.id.redbag_layout:
                startActivity(new Intent(getActivity(),RedpackageglActivity.class));//跳转到红包管理的界面
                break;
            case R.id.saleman_layout:
                Intent intent=new Intent(getActivity(),SalesmanmanagementActivity.class);
                Bundle bundle=new Bundle();
                // The tag travels inside a Bundle stored under the extra "tag", so the receiver
                // must read a Bundle and not an int.
                bundle.putInt("tag",1);
                intent.putExtra("tag",bundle);
                startActivity(intent);
                break;
            case R.id.business_layout:
                startActivity(new Intent(getActivity(),BusinessanalysisActivity.class));
                break;
            case R.id.more_layout:
                startActivity(new Intent(getActivity(),ShoppingManageActivity.class));
                break;
            case R.id.home_address:
                Intent intent3=new Intent(getActivity(),ChangeAreaActivity.class);
                intent3.putExtra("tag",1);
                // Request code 1 is the one onActivityResult checks to reload the region.
                startActivityForResult(intent3,1);
                break;
            case R.id.home_text_money:
                startActivity(new Intent(getActivity(),AccoundActivity.class));
                break;
            case R.id.home_text_count_money:
                startActivity(new Intent(getActivity(),AccoundActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner auto-play runs only while the fragment is resumed and stops in onStop.
        xBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        xBanner.stopAutoPlay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the region picker returns RESULT_OK for request 1; a cancel keeps the
        // current region and data.
        if(resultCode==Activity.RESULT_OK&&requestCode==1)

        {
            getLayoutInflater().inflate(R.layout.home_head, home_list, false);
            sp=getActivity().getSharedPreferences("address",Context.MODE_PRIVATE);
            String address=sp.getString("address"," ");
            // The new regionId is read back from the address preferences.
            regionId=sp.getInt("regionId",0);

            home_address.setText(address);
            // Both banner lists are cleared so the new code 3 reply replaces the images and links
            // instead of appending to them.
            LinkList.clear();
            lists.clear();
            adapter.notifyDataSetChanged();
            bannerBeanList.clear();
            getAgentMoneyData(regionId);
            getSrcData(regionId);
            getInformationData(regionId,1,10);

            home_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    home_list.onRefreshComplete();
                }
            },500);

        }

    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, only the balance and messages are reloaded. The banner lists are
        // kept, and since getSrcData is not called they do not fill twice.
        if (!hidden) {
            lists.clear();
            adapter.notifyDataSetChanged();
            getAgentMoneyData(regionId);
            getInformationData(regionId,1,10);

            home_list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    home_list.onRefreshComplete();
                }
            },500);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views too, and only position 2 opens the message details.
        if (position==2){
            startActivity(new Intent(getActivity(),InformationActivity.class));

        }
    }

    private void initBanner(){

        xBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // The link is taken by the banner position. An empty string or a missing entry
                // opens nothing, and a non-empty one is sent to whatever app handles ACTION_VIEW.
                if(LinkList!=null && LinkList.size()>0){
                    if(LinkList.get(position)!=null&& LinkList.get(position)!="" && !"".equals(LinkList.get(position))){
                        Uri uri = Uri.parse(LinkList.get(position));
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                }
            }
        });

        xBanner.loadImage(adapter1);
    }

    /**
     * The agent id is appended to the URL path with no query parameters; the reply arrives as
     * Handler code 4.
     */
    private void userAgree(int agId){
        Map<String, Object> params = new HashMap<String, Object>();
        netutils.getInstance().getFromServer(HttpUrlConstant.ISXIEYI+agId, params,
                handler, 4);
    }
}
