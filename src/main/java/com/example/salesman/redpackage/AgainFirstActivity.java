/*
 * Shows the merchants chosen for first placement as a pull-to-refresh list and hands the edited
 * choice back to the caller. Six comma-joined strings arrive in the launch extras. setData splits
 * them into an AgainFirstAdapter, and the adapter rebuilds the joined strings as rows are drawn or
 * deleted. After a delete, the adapter's broadcast updates the count label; the receiver is
 * registered in onCreate and unregistered in onDestroy. Choosing again asks the server for a count
 * and opens FirsteMerchantActivity with the current strings. When that screen returns RESULT_OK,
 * its strings are passed straight back as this activity's own result.
 */
package com.example.salesman.redpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class AgainFirstActivity extends MyBaseActivity {

	public PullToRefreshListView listView;
	public Context content;
	public AgainFirstAdapter adapter;
	public Handler mHandle;
	private TextView text1, text2;
    private int merchantId;
    private  int num;
    private TextView first_num;
    //携带
	private String FirstPutMerchantId;
	private String imagePath;
	private String name;
    private String per;
    private String address;
    private String distance;

	public static final String FIRST_SHOP_NUM_ACTION = "com.lgd.first_num_action";
	/**
	 * Takes the count the adapter broadcasts after each delete, using 0 when the extra is missing.
	 * It writes first_num, which initView fills during onCreate. Receivers run on the main thread,
	 * so this cannot fire before onCreate has finished.
	 */
	private BroadcastReceiver broadCastReceive=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int number=intent.getIntExtra("number",0);
			String action=intent.getAction();
			if(action.equals(FIRST_SHOP_NUM_ACTION)){
				first_num.setText("已选数："+number);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_again_frist);
		// The order matters: setData writes first_num, which initView fills, and splits the fields
		// that initData reads from the extras, so both must run before it.
		IntentFilter intentFilter=new IntentFilter(FIRST_SHOP_NUM_ACTION);
		registerReceiver(broadCastReceive,intentFilter);
		initView();
		titleView();
		initData();
		setData();
		setListener();
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.again_first_list);
		first_num=(TextView)findViewById(R.id.first_num);
	}

	private void initData() {
		content = getApplication();
		mHandle = new Handler(getMainLooper());
		// The extras must exist and name must be non-null, because setData calls name.equals. When
		// name is nonempty, the other five strings must be present too, since they are split
		// without null checks. A missing merchantId reads as 0.
		Bundle bundle=getIntent().getExtras();
		merchantId=bundle.getInt("merchantId");
		FirstPutMerchantId = bundle.getString("FirstPutMerchantId");
		per = bundle.getString("PER");
		address = bundle.getString("ADDRESS");
		distance = bundle.getString("distance");
		name = bundle.getString("name");
		imagePath = bundle.getString("imagePath");

	}

	private void setListener() {

	}

	/**
	 * Posts to the main-looper handler so the list is rebuilt on the UI thread. setData replaces
	 * the adapter from the activity fields, so adapter must already be non-null here, meaning an
	 * earlier setData saw a nonempty name.
	 */
	public void refreshPullRefreshAdapter() {
		if(mHandle != null ){
			mHandle.post(new Runnable(){
				@Override
				public void run() {
					setData();
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
			});
		}
	}


	/**
	 * The six strings are parallel lists: row i takes element i of each. Example: name "A,B" gives
	 * two rows and the label "已选数:2". An empty name leaves adapter null, so commit does nothing.
	 * Images, prices, addresses and distances are split with a limit of -1, so a trailing empty
	 * entry is kept and those arrays stay as long as the rows.
	 */
	public void setData() {
		if (!name.equals("")) {
			String names[] = name.split(",");
			String images[] = imagePath.split(",", -1);
			// The adapter takes its row count from merchantIds, so each of the other arrays must
			// be at least as long for getView to index them.
			String merchantIds[]=FirstPutMerchantId.split(",");
			String pers[] = per.split(",", -1);
			String address[] = this.address.split(",", -1);
			String distance[] = this.distance.split(",", -1);
			first_num.setText("已选数:"+names.length);
			adapter = new AgainFirstAdapter(names, images,merchantIds ,pers , address, distance,content);
			listView.setAdapter(adapter);
		}
	}
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.image_back:
			// Returns result code 1 with no data intent, unlike commit, which returns RESULT_OK
			// with the strings.
			setResult(1);//结果码
			finish();
			break;
			case R.id.title_name2:
				// Skips the request entirely when offline; only the toast is shown.
				if (CommonUtils.checkNetworkInfo(this.getApplicationContext())) {
					chooseMerchantNum(merchantId);
				} else {
					CommonUtils.showToast(this, "网络连接异常，请检查网络");
				}
			break;
			case R.id.tv_commit:
				// The adapter's joined strings include any rows deleted on this screen. With no
				// adapter, nothing was listed and the tap does nothing.
				if (adapter != null) {
					Intent i = new Intent();
					i.putExtra("FirstPutMerchantId",adapter.getFirstPutMerchantId());
					i.putExtra("name", adapter.getName());
					i.putExtra("imagePath", adapter.getImagePath());
					i.putExtra("PER", adapter.getPER());
					i.putExtra("ADDRESS", adapter.getADDRESS());
					i.putExtra("distance", adapter.getDistance());
					setResult(RESULT_OK, i);
					finish();
				}
			break;
		default:
			break;
		}

	}

	private void titleView(){
		View title_layout = findViewById(R.id.title_layout);
		text1 = (TextView) title_layout.findViewById(R.id.title_name);
		text2 = (TextView)title_layout.findViewById(R.id.title_name2);
		text1.setText("优先投放商户");
		text2.setText("再次选择");
	}

	private void chooseMerchantNum(int merchantId){
		JSONObject params=new JSONObject();
		try {
			params.put("storeId",merchantId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The what value 1 passed here matches the case in handler that parses the reply body from
		// msg.obj.
		netutils.getInstance().postToServer(HttpUrlConstant.FIRSRNUM,params,handler, 1);
	}
    //接收handler返回的数据
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					String str = (String) msg.obj;
					try {
						JSONObject jObj = new JSONObject(str);
						int result=jObj.getInt("result");
						// Only result 1 opens the next screen; any other result shows the busy
						// toast.
						if(result==1){
							// The integer in data is passed on to FirsteMerchantActivity as num.
							num =jObj.getInt("data");
							Intent intent=new Intent(getApplicationContext(), FirsteMerchantActivity.class);
							Bundle bundle=new Bundle();
							bundle.putInt("merchantId",merchantId);
							bundle.putInt("merchantId",merchantId);
							bundle.putInt("num",num);
							// Without an adapter, the next screen receives only merchantId and
							// num, with no current selection.
							if(adapter !=null){
								FirstPutMerchantId= adapter.getFirstPutMerchantId();
								bundle.putString("FirstPutMerchantId",adapter.getFirstPutMerchantId());
								bundle.putString("imagePath", adapter.getImagePath());
								bundle.putString("name", adapter.getName());
								bundle.putString("PER", adapter.getPER());
								bundle.putString("ADDRESS", adapter.getADDRESS());
								bundle.putString("distance", adapter.getDistance());
							}
							intent.putExtras(bundle);
							// Request code 1 is the one onActivityResult checks before relaying
							// the chosen strings.
							startActivityForResult(intent,1);
						}else{
							CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
						}
					}catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
					}
				break;
				case -1:
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relays the child's selection unchanged. For example, if it returns FirstPutMerchantId
		// "7,12", this activity finishes with RESULT_OK and the same "7,12", and its own list is
		// never redrawn.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			FirstPutMerchantId = data.getStringExtra("FirstPutMerchantId");
			imagePath = data.getStringExtra("imagePath");
			name=data.getStringExtra("name");
			per=data.getStringExtra("PER");
			address = data.getStringExtra("ADDRESS");
			distance = data.getStringExtra("distance");
			Intent i = new Intent();
			i.putExtra("FirstPutMerchantId",FirstPutMerchantId);
			i.putExtra("name",name);
			i.putExtra("imagePath",imagePath);
			i.putExtra("PER",per);
			i.putExtra("ADDRESS",address);
			i.putExtra("distance",distance);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(broadCastReceive);
	}
}
