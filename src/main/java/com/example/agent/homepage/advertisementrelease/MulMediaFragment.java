/*
 * Provides the form screen for publishing a multimedia red-packet advertisement. The user picks
 * target area, age, spending range, time range and two consumption habits from wheel popups, types
 * a command phrase, a body text, an amount and a web address, and attaches a cropped, compressed
 * photo. At creation the fragment requests the habit categories from the server. Replies for that
 * request, the photo upload and the final publish all return through one Handler, keyed by request
 * code: 1, 3 and 2, with -1 for errors. Each wheel popup stores its choice in the shared ageString
 * field through onChanged, and its confirm button copies that value into a label. Sending requires
 * every field, an uploaded image URL and an amount of at least 100; a payment password sheet
 * follows, then a loading dialog shows while a background thread posts the ad.
 */
package com.example.agent.homepage.advertisementrelease;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.model.CityModel;
import com.example.fubaagent.model.DistrictModel;
import com.example.fubaagent.model.ProvinceModel;
import com.example.fubaagent.service.XmlParserHandler;
import com.example.fubaagent.widget.OnWheelChangedListener;
import com.example.fubaagent.widget.WheelView;
import com.example.fubaagent.widget.adapters.ArrayWheelAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoFragment;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, wheel-change, text-watch and touch listener. Each callback below
 * therefore dispatches by view id or by comparing the wheel reference it receives.
 */
public class MulMediaFragment extends TakePhotoFragment implements
		OnClickListener, OnWheelChangedListener, TextWatcher, OnTouchListener {
	private RelativeLayout mul_web, single_area, single_age, single_money,
			single_consume01, single_consume2, single_time, image_layout;
	private TextView text_address, text_age, text_web, text_money, tv_count,
			tv_money, tv_num, text_time, text_con01, text_con02;
	private EditText edit_content, edt_kouling, edit_money;
	private ImageView imageView;
	private Button btn_confirm, btn_send;
	/**
	 * Maps each province name to its city names. Filled by initProvinceDatas and read by
	 * updateCities and updateAreas.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private String mCurrentProviceName, mCurrentCityName,
			mCurrentDistrictName, mCurrentZipCode;
	/**
	 * Maps a city name to its district names. It is keyed by city name alone, so if a city name
	 * appears under two provinces, only the districts of the last one parsed are kept.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Maps a district name to its zip code, also keyed by name only, so a later duplicate district
	 * name overwrites an earlier one.
	 */
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	private String[] mProvinceDatas;
	/**
	 * These wheel fields are reassigned each time a popup is inflated, and onChanged tells them
	 * apart by reference, so only the wheels of the most recently opened popup of each kind are
	 * matched. The single-column popups also overwrite mViewCity and mViewDistrict with their own
	 * hidden columns.
	 */
	private WheelView mViewProvince, mViewCity, mViewDistrict, viewAge,
			viewMoney, viewConsume, viewTime;
	private PopupWindow pop = null;
	private LinearLayout ll_popup, lin;
	private boolean flag = false;
	/**
	 * Together with st below, holds the command field's length and accepted text between
	 * onTextChanged calls, so the filter can work out which characters were just inserted.
	 */
	private int cou = 0;
	private String[] ageData, consumeData, moneyData, dateData;
	/**
	 * Public and static. It is cleared in initData and copied into text_web on every resume, so a
	 * value stored here while the fragment was paused appears when it returns.
	 */
	public static String webAddress;
	private View v, view;
	private TakePhoto takePhoto;
	/**
	 * tag selects which habit label (1 or 2) the shared consume popup confirms into. agentId and
	 * regionId come from SharedPreferences and are 0 when absent.
	 */
	private int regionId, typeId, tag, agentId;
	private Uri imageUri;
	/**
	 * dia is the loading spinner and dialog is the password sheet. Both are built only when a send
	 * starts, so they are null before that.
	 */
	private Dialog dia,dialog;
	int selectionEnd = 0;
	private PasswordView pwdView;
	/**
	 * Holds the value the currently open wheel popup will write on confirm, whichever popup that
	 * is, not only the age one.
	 */
	private String ageString,smallImgUrl;
	private Boolean isChangs = true;

	/**
	 * Maps each habit category name to the JSON array the server returned for it. Filled by
	 * message 1; read by onChanged and habit.
	 */
	private Map<String, JSONArray> map;
	/**
	 * imgUrl is set only after a successful upload reply, and the send check requires it. photo
	 * holds the Base64 body of the last taken image.
	 */
	private String imgUrl, photo;
	private File tempFile;

	/**
	 * Created by the default Handler constructor on the thread that constructs the fragment, so
	 * its callbacks run there even when a request is posted from the worker thread in
	 * initDialogView. msg.what carries the request code passed to netutils.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Habit categories reply: every key of data except "keys" becomes a category. For
				// data {"keys":…, "A":[…], "B":[…]}, consumeData becomes [不限, A, B] in the JSON
				// iterator's order, and map gets entries A and B.
				String s = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(s);
					JSONObject jsonObject1 = jsonObject.getJSONObject("data");
					Iterator<String> keys = jsonObject1.keys();
					List<String> list = new ArrayList<>();

					while (keys.hasNext()) {
						String next = keys.next();

						if (!next.equals("keys")) {
							list.add(next);
							JSONArray jsonArray = jsonObject1
									.getJSONArray(next);
							map.put(next, jsonArray);
						}

					}
					// Slot 0 is reserved for the no-limit entry, which has no map entry, so
					// categories start at index 1 and the array is one longer than the list.
					consumeData = new String[list.size() + 1];
					consumeData[0] = "不限";

					for (int i = 0; i < list.size(); i++) {
						consumeData[i + 1] = list.get(i);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 2:
				// Publish reply: the password sheet and the spinner are both closed first. A
				// nonzero result closes the hosting activity, and the server message is toasted in
				// either case.
				String data = (String) msg.obj;
				dialog.dismiss();
				dia.dismiss();
				try {

					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.getInt("result");
					if (result != 0) {
						getActivity().finish();
					}
					Toast.makeText(getActivity(),
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 3:
				// Upload reply: only result 1 stores the returned image paths and shows the bitmap
				// decoded in takeSuccess, so the preview appears only once the server accepts the
				// file. The message is toasted whatever the result.
				String d = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(d);
					String message = jsonObject.getString("message");
					int result = jsonObject.getInt("result");

					if (result == 1) {
						JSONObject jsonObject1 = jsonObject
								.getJSONObject("data");
						if (jsonObject1 != null) {
							smallImgUrl = jsonObject1.getString("smallImgPath");
							imgUrl = jsonObject1.getString("imgPath");
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}

					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;


			case -1:
				// Error path: the password sheet may not have been built yet, hence the null
				// check. The message object is the text to show.
				if (dialog != null) {
					dialog.dismiss();
				}
				String s1 = (String) msg.obj;
				CommonUtils.showToast(getActivity(), s1);
				break;

			}
		}
	};
	String st = null;

	private Dialog dialog_phone;
	/**
	 * Last decoded photo, kept so the upload reply can display it.
	 */
	private Bitmap bitmap;

	/**
	 * Order matters here. initView must bind the widgets before setData, init and setListenter use
	 * them, and initData starts the habit request early so consumeData can be filled before the
	 * user opens that popup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.single_media_fragment, container,
				false);
		initView(view);
		initData();
		setData();
		init();
		setListenter();

		return view;
	}

	/**
	 * text_web is bound to the address edit field through its id edt_web. The two consume rows
	 * bind to single_consume1 and single_consume2.
	 */
	private void initView(View view) {
		single_area = view.findViewById(R.id.single_area);
		single_age = view.findViewById(R.id.single_age);
		single_money = view.findViewById(R.id.single_money);
		single_time = view.findViewById(R.id.single_time);
		mul_web = view.findViewById(R.id.mul_web);
		image_layout = view.findViewById(R.id.image_layout);
		single_consume01 = view.findViewById(R.id.single_consume1);
		single_consume2 = view.findViewById(R.id.single_consume2);

		text_address = view.findViewById(R.id.text_address);
		text_age = view.findViewById(R.id.text_age);
		text_money = view.findViewById(R.id.text_money);
		text_time = view.findViewById(R.id.text_time);
		text_con01 = view.findViewById(R.id.text_con);
		text_con02 = view.findViewById(R.id.text_con2);

		edit_content = view.findViewById(R.id.edt_content);

		edt_kouling = view.findViewById(R.id.edt_kouling);

		tv_count = view.findViewById(R.id.tv_count);

		text_web = view.findViewById(R.id.edt_web);
		edit_money = view.findViewById(R.id.edt_money);
		tv_money = view.findViewById(R.id.tv_money);
		tv_num = view.findViewById(R.id.text_num);
		imageView = view.findViewById(R.id.mul_image);
		btn_send = view.findViewById(R.id.btn_send);
	}

	/**
	 * Resets shared state and reads the stored identifiers. consumeData starts as an empty array,
	 * so the habit wheel is empty until message 1 arrives.
	 */
	private void initData() {
		map = new HashMap<>();
		consumeData = new String[] {};
		webAddress = "";
		SharedPreferences login = getActivity().getSharedPreferences("login",
				getActivity().MODE_PRIVATE);
		SharedPreferences address = getActivity().getSharedPreferences(
				"address", getActivity().MODE_PRIVATE);
		agentId = login.getInt("AgentsId", 0);
		regionId = address.getInt("regionId", 0);
		setConsumeData();
	}

	private void setData() {
		mul_web.setVisibility(View.VISIBLE);
		image_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * edit_content and edit_money share this fragment's onTextChanged, which recomputes the
	 * character counter and the total together. The command field gets its own filtering watcher.
	 */
	private void setListenter() {
		single_area.setOnClickListener(this);

		single_age.setOnClickListener(this);

		single_money.setOnClickListener(this);

		single_time.setOnClickListener(this);

		single_consume01.setOnClickListener(this);

		single_consume2.setOnClickListener(this);

		edit_content.addTextChangedListener(this);

		edt_kouling.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			// Filters the command text. Each inserted chunk longer than two characters must
			// contain a CJK ideograph or consist only of ASCII letters, otherwise the chunk is
			// dropped. cou is the length before this edit and st is the accepted text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				String str = edt_kouling.getText().toString();
				// A deletion or replacement only resyncs cou and st to what is in the field,
				// without filtering.
				if (before != 0) {
					cou = edt_kouling.length();
					st = edt_kouling.getText().toString();
				}
				// The field was empty before this edit, so the whole text is filtered. The field
				// is rewritten only if the filter changed it, because setText calls this watcher
				// again.
				if (cou == 0) {
					String str2 = stringFilter(str,
							edt_kouling.getSelectionStart());
					st = str2;
					if (!str.equals(str2)) {
						edt_kouling.setText(str2);
					}
				} else if (cou < edt_kouling.length()) {
					String str3 = str.substring(
							(edt_kouling.getSelectionStart())
									- (edt_kouling.length() - cou),
							edt_kouling.getSelectionStart());
					String str4 = stringFilter(str3,
							edt_kouling.getSelectionStart());
					cou = edt_kouling.length();
					int pos = (edt_kouling.getSelectionStart())
							- (edt_kouling.length() - st.length());
					StringBuffer sb = new StringBuffer(st);
					sb.insert(pos, str4);
					st = sb.toString();
					edt_kouling.setText(sb.toString());
					edt_kouling.setSelection(pos + str4.length());
				}
				// cou ends at the current length, so the next call measures growth from this edit.
				cou = edt_kouling.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		mul_web.setOnClickListener(this);

		edit_content.setOnTouchListener(this);

		edit_money.addTextChangedListener(this);

		imageView.setOnClickListener(this);

		btn_send.setOnClickListener(this);

	}

	/**
	 * Dispatches clicks by view id. The two consume rows share one popup and differ only by the
	 * tag set before it opens.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.single_area:
			showPopupWindowcity();
			break;
		case R.id.single_age:
			showPopuWindowage();
			break;
		case R.id.single_money:
			showPopupWindowmoney();
			break;
		case R.id.single_time:
			showPopupWindowTime();
			break;
		case R.id.single_consume1:
			tag = 1;
			showPopupWindowConSume();
			break;
		case R.id.single_consume2:
			tag = 2;
			showPopupWindowConSume();

			break;
		case R.id.mul_web:
			// Opens WebActivity with the current webAddress in a bundle stored under the extra
			// "webFrag".
			Intent intent = new Intent(getActivity(), WebActivity.class);
			Bundle bdl = new Bundle();
			bdl.putString("web", webAddress);
			intent.putExtra("webFrag", bdl);
			startActivity(intent);
			break;
		case R.id.mul_image:
			dialog_phone.show();

			break;

		case R.id.btn_send:

			// Blocks the send on any empty field, a missing or one-character image URL, or an
			// amount under 100. The || chain stops at the empty-amount test, so Integer.valueOf is
			// reached only for a non-empty amount.
			if (text_address.getText().toString().equals("") ||
					text_age.getText().toString().equals("") ||
					text_money.getText().toString().equals("") ||
					text_time.getText().toString().equals("") ||
					text_con01.getText().toString().equals("") ||
					text_con02.getText().toString().equals("") ||
					edt_kouling.getText().toString().equals("") ||
					edit_money.getText().toString().equals("") ||
					tv_num.getText().toString().equals("") ||
					edit_content.getText().toString().equals("") ||
					text_web.getText().toString().equals("") ||
					imgUrl == null || imgUrl.length() <= 1 ||
					Integer.valueOf(edit_money.getText().toString()) < 100
					) {
				// Chooses the message. A non-empty amount below 100, such as "50", shows the
				// minimum-amount toast even when other fields are also empty; every other gap
				// shows the generic fill-in toast.
				if (!edit_money.getText().toString().equals("")
						&& Integer.valueOf(edit_money.getText().toString()) < 100) {
					Toast.makeText(getActivity(), "广告红包最低金额不能低于100",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请完善信息", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// The form is complete, so the payment password is asked for before anything is
				// posted.
				setDialog();
			}
			break;
		}

	}

	/**
	 * Builds the photo-source sheet once. Its camera and gallery buttons each call initTakePhoto
	 * first, so every pick writes to a fresh temporary file with the current compression settings,
	 * then start the crop flow. Tapping the sheet background or cancel only closes it.
	 */
	private void init() {

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = view.findViewById(R.id.ll_popup);

		dialog_phone = new Dialog(getActivity());
		Window window = dialog_phone.getWindow();
		window.setGravity(0x50);
		window.setWindowAnimations(R.style.Dialog_style);
		dialog_phone.setContentView(view);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog_phone.getWindow()
				.getAttributes();
		// Stretches the sheet to the full display width.
		p.width = d.getWidth();
		dialog_phone.getWindow().setAttributes(p);

		RelativeLayout parent = view.findViewById(R.id.parent);
		Button bt1 = view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = view.findViewById(R.id.item_popupwindows_cancel);

		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_phone.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTakePhoto();
				takePhoto.onPickFromCaptureWithCrop(imageUri,
						getCropOptions());
				dialog_phone.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initTakePhoto();
				takePhoto.onPickFromGalleryWithCrop(imageUri,
						getCropOptions());
				dialog_phone.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_phone.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	/**
	 * Called by TakePhoto after a capture or pick and crop. It decodes the compressed file,
	 * re-encodes it as PNG and sends it Base64-encoded through updateImg. The preview is not set
	 * here; the upload reply (message 3) sets it.
	 */
	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);

		bitmap = BitmapFactory.decodeFile(result.getImage()
				.getCompressPath());
		// 转换成Base64字符串
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Base64.DEFAULT inserts line breaks into the encoded text, and the string is sent with
		// them.
		byte[] encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		photo = new String(encode);
		updateImg();
	}

	/**
	 * Reuses the province/city/district layout with only the first wheel shown, filled from
	 * consumeData. ageString is reset to the no-limit entry because onChanged fires only when the
	 * wheel moves. Confirming without scrolling therefore writes that default into the label
	 * selected by tag.
	 */
	private void showPopupWindowConSume() {

		v = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_provincecityarea, null);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		viewConsume = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_all = (Button) v.findViewById(R.id.btn_all);
		btn_all.setText("取消");
		ageString = "不限";

		mViewDistrict.setVisibility(View.GONE);
		mViewCity.setVisibility(View.GONE);
		viewConsume.addChangingListener(this);
		lin.getBackground().setAlpha(200);

		viewConsume
				.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
						consumeData));
		viewConsume.setVisibleItems(7);

		final PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 使其聚集
		v.setFocusable(true);
		// 设置控件可以获取焦点
		v.setFocusableInTouchMode(true);
		// 设置可以获取集点
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the popup; returning false still lets the key event continue.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// 这一句是为了实现弹出PopupWindow后，当点击屏幕其他部分及Back键时PopupWindow会消失
		popupWindow.setBackgroundDrawable(new PaintDrawable());

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击屏幕其他部分就不能消失
			}
		});

		popupWindow.showAsDropDown(v);

		// Confirm writes the current ageString into the first or second habit label, depending on
		// tag. Cancel discards the choice.
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (tag == 1) {
					text_con01.setText(ageString);
				} else if (tag == 2) {
					text_con02.setText(ageString);
				}

			}
		});
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Same single-wheel popup as the habit one, but the wheel lists dateData and confirm writes
	 * into text_time.
	 */
	private void showPopupWindowTime() {

		v = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_provincecityarea, null);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		viewTime = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_all = (Button) v.findViewById(R.id.btn_all);
		btn_all.setText("取消");
		ageString = "不限";

		mViewDistrict.setVisibility(View.GONE);
		mViewCity.setVisibility(View.GONE);
		viewTime.addChangingListener(this);
		lin.getBackground().setAlpha(200);

		initDate();
		viewTime.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				dateData));
		viewTime.setVisibleItems(7);

		final PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 使其聚集
		v.setFocusable(true);
		// 设置控件可以获取焦点
		v.setFocusableInTouchMode(true);
		// 设置可以获取集点
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// 这一句是为了实现弹出PopupWindow后，当点击屏幕其他部分及Back键时PopupWindow会消失
		popupWindow.setBackgroundDrawable(new PaintDrawable());

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击屏幕其他部分就不能消失
			}
		});

		popupWindow.showAsDropDown(v);

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				text_time.setText(ageString);

			}
		});
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Single-wheel popup for the spending range. initMoney rebuilds moneyData on each open, and
	 * confirm writes to text_money.
	 */
	private void showPopupWindowmoney() {
		v = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_provincecityarea, null);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		viewMoney = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_all = (Button) v.findViewById(R.id.btn_all);
		btn_all.setText("取消");
		ageString = "不限";

		mViewDistrict.setVisibility(View.GONE);
		mViewCity.setVisibility(View.GONE);
		viewMoney.addChangingListener(this);
		lin.getBackground().setAlpha(200);

		initMoney();
		viewMoney.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				moneyData));
		viewMoney.setVisibleItems(7);

		final PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 使其聚集
		v.setFocusable(true);
		// 设置控件可以获取焦点
		v.setFocusableInTouchMode(true);
		// 设置可以获取集点
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(new PaintDrawable());

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击屏幕其他部分就不能消失
			}
		});

		popupWindow.showAsDropDown(v);

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				text_money.setText(ageString);

			}
		});
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Single-wheel popup for the age range, backed by ageData; confirm writes to text_age.
	 */
	private void showPopuWindowage() {
		v = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_provincecityarea, null);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		viewAge = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_all = (Button) v.findViewById(R.id.btn_all);
		btn_all.setText("取消");
		ageString = "不限";

		mViewDistrict.setVisibility(View.GONE);
		mViewCity.setVisibility(View.GONE);
		viewAge.addChangingListener(this);
		lin.getBackground().setAlpha(200);

		initAgeData();
		viewAge.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				ageData));
		viewAge.setVisibleItems(7);

		final PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 使其聚集
		v.setFocusable(true);
		// 设置控件可以获取焦点
		v.setFocusableInTouchMode(true);
		// 设置可以获取集点
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		popupWindow.setBackgroundDrawable(new PaintDrawable());

		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击屏幕其他部分就不能消失
			}
		});

		popupWindow.showAsDropDown(v);

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				text_age.setText(ageString);
			}
		});
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Index 0 of each of these arrays is the no-limit entry, matching the default ageString the
	 * popups start from. onChanged indexes the arrays by wheel position, so their order is the
	 * order shown.
	 */
	private void initAgeData() {
		ageData = new String[] { "不限", "15岁以下", "15岁~25岁", "15岁~25岁",
				"25岁~35岁", "35岁~45岁", "45岁~55岁", "55岁以上" };
	}

	private void initMoney() {
		moneyData = new String[] { "不限", "100元~500元", "500元~1000元",
				"1000元~2000元", "2000元~5000元", "5000元~10000元", "10000元以上" };

	}

	private void initDate() {
		dateData = new String[] { "不限", "三天以内", "一周以内", "半月以内", "一个月以内",
				"半年以内", "一年以内", "一年以上" };
	}

	/**
	 * Requests the habit categories with state 0. The reply arrives as message 1 on handler.
	 */
	private void setConsumeData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("state", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SX, jsonObject,
				handler, 1);
	}

	/**
	 * Three-wheel area picker. initProvinceDatas reparses the XML asset on each open, then
	 * updateCities fills the city wheel for the first province and the district wheel for its
	 * first city. Confirm joins the province, city and district names that onChanged last stored,
	 * separated by dashes.
	 */
	private void showPopupWindowcity() {

		v = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_provincecityarea, null);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		mViewProvince = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) v.findViewById(R.id.id_district);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		Button btn_all = (Button) v.findViewById(R.id.btn_all);
		btn_all.setText("取消");

		mViewDistrict.setVisibility(View.VISIBLE);
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);

		mViewDistrict.addChangingListener(this);
		lin.getBackground().setAlpha(200);

		initProvinceDatas();
		mViewProvince
				.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
						mProvinceDatas));

		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		updateCities();
		updateAreas();

		final PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 使其聚集
		v.setFocusable(true);
		// 设置控件可以获取焦点
		v.setFocusableInTouchMode(true);
		// 设置可以获取集点
		v.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击屏幕其他部分就不能消失
			}
		});

		popupWindow.showAsDropDown(v);

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				text_address.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);

			}
		});
		btn_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Parses province_data.xml from assets with XmlParserHandler and flattens the tree into the
	 * province name array and three name-keyed maps. Running it again overwrites the same keys.
	 * Any failure, including a missing asset, is caught as Throwable and only printed.
	 */
	protected void initProvinceDatas() {
		AssetManager asset = getActivity().getAssets();
		try {
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();

			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinceList = handler.getDataList();
			// 初始化默认选中的省、市、区
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0)
							.getDistrictList();
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentZipCode = districtList.get(0).getZipcode();
				}
			}
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j)
							.getDistrictList();
					String[] distrinctNameArray = new String[districtList
							.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList
							.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// 遍历市下面所有区/县的数据
						DistrictModel districtModel = new DistrictModel(
								districtList.get(k).getName(), districtList
										.get(k).getZipcode());
						// 区/县对于的邮编，保存到mZipcodeDatasMap
						mZipcodeDatasMap.put(districtList.get(k).getName(),
								districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					// 市-区/县的数据，保存到mDistrictDatasMap
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				// 省-市的数据，保存到mCitisDatasMap
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the province wheel index and looks up that province's cities, using a single empty
	 * entry when there are none. It then resets the city wheel to its first entry and cascades to
	 * updateAreas so the district wheel follows.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),
				cities));
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Takes the city at the city wheel's index within the current province's list, shows its
	 * districts and selects the first. A city with no entry in mDistrictDatasMap gets a single
	 * empty district name.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		if (areas.length > 0) {
			mCurrentDistrictName = areas[0];
		} else if (areas.length == 0) {
			mCurrentDistrictName = "";
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(
				getActivity(), areas));
		mViewDistrict.setCurrentItem(0);
	}

	/**
	 * Routes each wheel move. Area wheels cascade to their child wheels, and the other wheels copy
	 * the selected label into ageString for the open popup's confirm.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// The zip code is looked up by district name alone.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}else if(wheel==viewAge){//年龄
			ageString = ageData[newValue];
		}else if(wheel==viewMoney){//消费
			ageString = moneyData[newValue];
		}else if(wheel==viewTime){//投放时间
			ageString = dateData[newValue];
		}else if(wheel==viewConsume){//消费习惯
			// The habit wheel also sets typeId: 0 for the no-limit entry, otherwise the mainId of
			// the element at index newValue in that category's array. Only JSONException is
			// caught.
			ageString = consumeData[newValue];

			JSONArray jsonArray = map.get(ageString);

			try {
				if (ageString.equals("不限")) {
					typeId = 0;
				} else {
					JSONObject jsonObject1 = jsonArray.getJSONObject(newValue);
					typeId = jsonObject1.getInt("mainId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the body text and the amount field, so every keystroke in either refreshes both
	 * counters. The amount is copied to tv_money and multiplied by 5 into tv_num: an amount of 200
	 * shows 1000, and an empty amount shows 0.00 and 0.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
		tv_count.setText(edit_content.getText().length() + "/140");
		if (edit_money.getText().toString().equals("[.]"))
			tv_money.setText("");

		if (edit_money.length() != 0) {
			tv_money.setText("" + edit_money.getText().toString());
			int price = 5 * Integer.valueOf(edit_money.getText().toString());

			tv_num.setText("" + price);
		} else {
			tv_money.setText("0.00");

			tv_num.setText("0  ");
		}

	}

	/**
	 * Returns the chunk unchanged when it has at most two characters, contains a character in the
	 * range isChain checks, or is only ASCII letters; otherwise it returns "". Example: "ab1"
	 * returns "", "a中1" is kept, and "12" is kept because of its length.
	 */
	public String stringFilter(String str, int points)
			throws PatternSyntaxException {
		if (str.length() <= 2) {
			return str;
		}
		if (isChain(str) || isLetter(str)) {
			return str;
		} else if (str.equals("……") || str.equals("“”") || str.equals("『』")
				|| str.equals("（）") || str.equals("《》") || str.equals("‘’")
				|| str.equals("――") || str.equals("〔〕") || str.equals("【】")
				|| str.equals("〖〗") || str.equals("［］")) {
			return str;
		} else {
			return "";
		}

	}

	public boolean isChain(String modelName) {

		// find() means a single ideograph anywhere in the string is enough.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); // 中文
		Matcher m = p.matcher(modelName);
		return m.find();

	}

	public boolean isLetter(String modelName) {
		// matches() requires the whole string to be letters, unlike isChain.
		Pattern pattern = Pattern.compile("[a-zA-Z]+");
		Matcher matcher = pattern.matcher(modelName);
		return matcher.matches();
	}

	@Override
	public void onResume() {
		text_web.setText(webAddress);
		super.onResume();
	}

	/**
	 * While the body text can scroll, this stops the parent from intercepting the touch so the
	 * drag scrolls the text, and on ACTION_UP the parent gets control back. Returning false leaves
	 * normal EditText handling in place.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ((v.getId() == R.id.edt_content)) {
			if (canVerticalScroll(edit_content)) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}

	// 判断EditText上下是否能滑动
	private boolean canVerticalScroll(EditText editText) {
		int sx = editText.getScrollY();
		// scrollHeight is how far the text layout exceeds the visible area between the compound
		// paddings. Example: layout 600, view 400 and paddings of 20 and 20 give 600 - 360 = 240,
		// so at scrollY 0 the test 0 < 239 is true. If the text fits (layout 300), scrollHeight is
		// -60 and both tests fail at scrollY 0.
		int scrollHeight = editText.getLayout().getHeight()
				- (editText.getHeight() - editText.getCompoundPaddingBottom() - editText
						.getCompoundPaddingTop());
		if (scrollHeight == 0) {
			return false;
		} else {
			return ((sx > 0) || (sx < (scrollHeight - 1)));
		}
	}

	/**
	 * Builds the bottom password sheet at full display width. It assigns the shared view field, so
	 * after this call view no longer refers to the fragment's root layout.
	 */
	private void setDialog() {
		view = getActivity().getLayoutInflater().inflate(
				R.layout.password_layout, null);
		dialog = new Dialog(getActivity());
		android.view.Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Dialog_style); // 添加动画
		dialog.setContentView(view);

		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.width = d.getWidth(); // 宽度设置为屏幕

		dialog.getWindow().setAttributes(p);
		dialog.show();

		initDialogView(view);

	}

	/**
	 * When the password is fully entered, the loading dialog is shown on the UI thread and a new
	 * thread then builds and posts the request. The cancel icon only closes the sheet; the forget
	 * link opens the password change screen with tag "3".
	 */
	private void initDialogView(View view) {
		pwdView = (PasswordView) view.findViewById(R.id.pwd_view);

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				setDialog2();
				new Thread() {

					@Override
					public void run() {
						getMulMediaData();
					}
				}.start();

			}
		});
		pwdView.getCancelImageView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		pwdView.getForgetTextView().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								ChangepasswordActivity.class);
						Bundle bb = new Bundle();
						bb.putString("tag", "3");
						it.putExtra("password", bb);
						startActivity(it);
					}
				});
	}

	/**
	 * Collects every form value into the publish request. The habits are sent as mainIds through
	 * habit and the payment password as its MD5 hash, while adType 1, adStatus 0 and corpId 0 are
	 * fixed. postToDialog receives the loading dialog, and its reply arrives as message 2.
	 */
	private void getMulMediaData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sendArea", text_address.getText().toString());
			jsonObject.put("sendAge", text_age.getText().toString());
			jsonObject.put("sendMoney", text_money.getText().toString());
			jsonObject.put("sendTime", text_time.getText().toString());
			jsonObject.put("habit1", habit(text_con01));
			jsonObject.put("habit2", habit(text_con02));
			jsonObject.put("pass", edt_kouling.getText().toString());
			jsonObject.put("money", edit_money.getText().toString());
			jsonObject.put("alluser", tv_num.getText().toString());
			jsonObject.put("remark", edit_content.getText().toString());
			jsonObject.put("adType", 1);
			jsonObject.put("adPic", imgUrl);
			jsonObject.put("adUrl", text_web.getText().toString());
			jsonObject.put("adStatus", 0);
			jsonObject.put("agentId", agentId);
			jsonObject.put("agRegionId", regionId);
			jsonObject.put("payPass",
					MD5Utils.MD5(pwdView.getStrPassword()));
			jsonObject.put("corpId", 0);
			jsonObject.put("adName", "多媒体红包");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.ADVERTISMENT_DATA,
				jsonObject, handler, 2, dia, getContext());

	}

	/** The mainId of the consume habit a label shows; 0 for "不限". */
	private int habit(TextView label) throws JSONException {
		// Looks up the label text in map. The no-limit label, or any text the server did not
		// return, gives 0; otherwise the result is the first element's mainId. An empty array
		// throws JSONException to the caller.
		JSONArray jsonArray = map.get(label.getText().toString());
		return jsonArray == null ? 0 : jsonArray.getJSONObject(0).getInt("mainId");
	}

	/**
	 * Posts the Base64 photo with type 1; the reply arrives as message 3.
	 */
	private void updateImg() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type",1);
			jsonObject.put("img",photo);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, jsonObject,
				handler, 3);
	}

	/**
	 * Builds the full-width, centred spinner dialog stored in dia, which the publish reply later
	 * dismisses.
	 */
	private void setDialog2() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.av_loading, null);
		dia = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		Window window = dia.getWindow();
		window.setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值

		p.width = d.getWidth(); // 宽度设置为屏幕
		dia.getWindow().setAttributes(p);
		dia.show();

	}

	/**
	 * Applies compression and options to the TakePhoto instance, then points imageUri at a new
	 * file under /temp on external storage, named by the current time. The parent folder is
	 * created if needed, and the crop calls write their result to that URI.
	 */
	public void initTakePhoto(){
		takePhoto = getTakePhoto();
		//设置压缩，若不压缩则没有该步骤
		configCompress(takePhoto);
		//设置是否使用自带的图库来选择照片
		configTakePhotoOption(takePhoto);

		File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) file.getParentFile().mkdirs();//文件夹创建
		imageUri = Uri.fromFile(file);
	}

	/**
	 * 配置TakePhoto的属性
	 *
	 * @param takePhoto
	 */
	private void configTakePhotoOption(TakePhoto takePhoto) {
		TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
		builder.setWithOwnGallery(false);//不使用自带相册
		builder.setCorrectImage(false);//不纠正拍照旋转角度
		takePhoto.setTakePhotoOptions(builder.create());
	}

	/**
	 * 配置TakePhoto的压缩
	 *
	 * @param takePhoto
	 */
	private void configCompress(TakePhoto takePhoto) {
		//配置压缩对象CompressConfig 压缩的最大空间，和像素。
		CompressConfig config = new CompressConfig.Builder()
				.setMaxSize(100*1024)//最大空间 100kb
				.setMaxPixel(240)//不超过这个设置的值，压缩就视为成功
				.enableReserveRaw(false)
				.create();
		takePhoto.onEnableCompress(config, true);//配置压缩
	}

	/**
	 * 裁切参数，使用系统裁切
	 *
	 * @return
	 */
	private CropOptions getCropOptions() {
		CropOptions.Builder builder = new CropOptions.Builder();
		builder.setWithOwnCrop(false);//不使用自带裁切
		return builder.create();
	}

	/**
	 * Required by TextWatcher; this fragment only reacts in onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
