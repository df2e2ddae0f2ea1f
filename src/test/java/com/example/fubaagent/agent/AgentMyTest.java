/*
 * Covers the agent's my tab: profile figures, cooperating agents, avatar upload from the gallery
 * behind a storage permission, feedback with a wheel picker, settings (cache size, update check,
 * agreement, about), switching to the salesman account, and the same steps on the older my screen.
 * photo writes a 4x4 red PNG to the cache directory and returns its file URI as a gallery would.
 * The avatar test then reads pixel (0,0) back from the image view, proving the picked bitmap went
 * through the upload and back.
 */
package com.example.fubaagent.agent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.example.agent.agentPage.AgentActivity;
import com.example.agent.homepage.my.AboutFubaActivity;
import com.example.agent.homepage.my.AdviseActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.FirstActivity;
import com.example.agent.homepage.my.PickerView;
import com.example.agent.homepage.my.SetActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.UserAgreeActivity;
import com.example.salesman.SalesmanActivity;
import com.example.util.HttpUrlConstant;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentMyTest extends AgentScreens {

	/** The my tab of the agent signed in on 南山区. */
	private static FragmentActivity myTab() throws Exception {
		FragmentActivity a = agentIn(0);
		click(a, R.id.id_my);
		return a;
	}

	@Test
	public void theMyTabShowsTheAgentAndItsCooperatingAgents() throws Exception {
		// A profit row for region 201 that the cooperating agents screen is expected to reflect.
		Backend.insert("profits", Backend.obj("profitId", 9, "agRegionId", 201, "salemanId", 0, "merchantId", 0, "money", 123.4,
				"typeId", 1, "createDate", "2024-05-08 10:00:00"));
		FragmentActivity a = myTab();
		assertEquals("王建国", text(a, R.id.my_name));
		assertEquals("440305", text(a, R.id.my_code));
		assertEquals("1250.50元", text(a, R.id.my_money));
		click(a, R.id.my_layout_agent);
		Activity agents = Host.next();
		assertEquals(FirstActivity.class, agents.getClass());
		String screen = Host.screen(agents);
		assertTrue(screen, screen.contains("13800000002  (陈海·广州市天河区)"));
		assertTrue(screen, screen.contains("推荐分润金额：12.3400元"));
	}

	/** A small PNG as a gallery would hand it over. */
	private static Uri photo() throws Exception {
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(png);
		// Every pixel is red, so any pixel read back later identifies this picture.
		Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		// PNG is lossless, so the quality argument has no effect and the colour survives
		// unchanged.
		picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(png);
	}

	@Test
	public void aPhotoPickedFromTheGalleryBecomesTheAvatar() throws Exception {
		FragmentActivity a = myTab();
		click(a, R.id.head);
		Activity editor = Host.next();
		assertEquals(EditorinformationActivity.class, editor.getClass());
		click(editor, R.id.image);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo));
		// Without WRITE_EXTERNAL_STORAGE, choosing the photo only toasts and starts no gallery.
		assertEquals("您的相册权限被关闭，请在手机设置的权限管理中开启！", toast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(editor, R.id.image);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo));
		Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// Answers the gallery request with RESULT_OK and the picked file's URI.
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo()));
		Host.settle();
		assertEquals("上传成功", toast());
		String url = Backend.row("agents", "agId", 1).optString("headImg");
		assertTrue(url, url.endsWith(".png"));
		// The new headImg URL is stored both on the agent's row and under ImgPath in the "upload"
		// preferences.
		assertEquals(url, a.getSharedPreferences("upload", 0).getString("ImgPath", ""));
		// Pausing and resuming the tab makes it load the new avatar.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		Host.settle();
		Host.later(250); // the picture loader hands its pictures over in batches
		Drawable avatar = ((ImageView) a.findViewById(R.id.head)).getDrawable();
		assertEquals(Color.RED, ((BitmapDrawable) avatar).getBitmap().getPixel(0, 0));
	}

	@Test
	public void feedbackIsSentWithItsChosenKindAndAnEmptyOneIsRefused() throws Exception {
		FragmentActivity a = myTab();
		click(a, R.id.my_layout_feedback);
		Activity advise = Host.next();
		assertEquals(AdviseActivity.class, advise.getClass());
		click(advise, R.id.commit);
		// Commit checks the kind before the content: with no kind it toasts 请选择分类, and after
		// confirming the picker's default it toasts 内容不能为空.
		assertEquals("请选择分类", toast());
		click(advise, R.id.edtv_type);
		Dialog picker = ShadowDialog.getLatestDialog();
		Host.click(picker.findViewById(R.id.btn_ok));
		click(advise, R.id.commit);
		assertEquals("内容不能为空", toast());

		click(advise, R.id.edtv_type);
		picker = ShadowDialog.getLatestDialog();
		PickerView wheel = (PickerView) picker.findViewById(R.id.pckv_item);
		// One wheel row is 40dp in pixels; at density 1.0 that is 40px, so the drag below runs
		// from y 200 up to y 160.
		float row = 40 * advise.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up events 50ms apart drag the wheel up by exactly one row.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 200 - row, 0));
		Host.click(picker.findViewById(R.id.btn_ok));
		// One row up from the default selects 改进意见.
		assertEquals("改进意见", text(advise, R.id.edtv_type));
		type(advise, R.id.et_content, "希望增加夜间模式");
		click(advise, R.id.commit);
		assertTrue(advise.isFinishing());
		assertEquals("提交成功，感谢您的反馈", toast());
		// The feedback is stored under agentRegionId 101 with title 改进意见 and type 2.
		assertNotNull(Backend.row("questions", "agentRegionId", 101, "title", "改进意见", "type", 2, "content", "希望增加夜间模式"));
	}

	@Test
	public void settingsCheckForAnUpdateClearTheCacheAndOpenTheAgreementAndAbout() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.tmp");
		FileOutputStream out = new FileOutputStream(cached);
		// 2048 bytes is 2048 / 1024 = 2.00 KB, the size the settings screen is expected to show.
		out.write(new byte[2048]);
		out.close();
		FragmentActivity a = myTab();
		click(a, R.id.my_layout_set);
		Activity set = Host.next();
		assertEquals(SetActivity.class, set.getClass());
		assertEquals("2.00KB", text(set, R.id.tv_size));
		click(set, R.id.version);
		// With no newer version row, the check only toasts.
		assertEquals("当前已是最新版本", toast());
		Backend.insert("version", Backend.obj("versionName", "9.0.0", "appType", 6, "appDesc",
				new JSONArray().put("安全修复"), "updateUrl", "http://www.example/app.apk", "forceFlag", 1));
		click(set, R.id.version);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertTrue(shadowOf(update).getMessage().toString().contains("安全修复"));
		// Dismissing the update dialog keeps it from being mistaken for the clear-cache dialog
		// that opens next.
		update.dismiss();

		click(set, R.id.clear);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("0B", text(set, R.id.tv_size));
		// Confirming the clear resets the size to 0B and deletes the cached file.
		assertTrue(!cached.exists());

		click(set, R.id.xieyi);
		Activity agreement = Host.next();
		assertEquals(UserAgreeActivity.class, agreement.getClass());
		// The agreement screen's WebView loads privacyAgreement.html from
		// HttpUrlConstant.URL_STRING.
		assertEquals(HttpUrlConstant.URL_STRING + "/static/template/privacyAgreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.agree_web)).getLastLoadedUrl());
		assertTrue(page(HttpUrlConstant.YINSHIXIEYI).contains("<h3>隐私政策</h3>"));
		click(set, R.id.aboutus);
		Activity about = Host.next();
		assertEquals(AboutFubaActivity.class, about.getClass());
		assertTrue(Host.screen(about).contains("示例代理商 V1.0.0"));
	}

	@Test
	public void theAgentSwitchesToItsSalesmanAccountAndBack() throws Exception {
		FragmentActivity a = myTab();
		click(a, R.id.my_layout_change);
		// Switching signs in as the salesman, opens SalesmanActivity and finishes the agent
		// screen.
		assertEquals("登录成功", toast());
		Activity sales = Host.next();
		assertEquals(SalesmanActivity.class, sales.getClass());
		assertTrue(a.isFinishing());
		// The salesman row for the agent's phone is expected on region 101 with whetherAgentSale
		// 1.
		assertNotNull(Backend.row("salesmen", "salemanPhone", "13800000001", "agRegionId", 101, "whetherAgentSale", 1));
		View change = ((FragmentActivity) sales).getSupportFragmentManager().findFragmentById(R.id.fragment4).getView()
				.findViewById(R.id.change);
		// fragment4's change button is shown for this account and leads back to AgentActivity.
		assertEquals(View.VISIBLE, change.getVisibility());
		Host.click(change);
		assertEquals(AgentActivity.class.getName(), startedScreen());
		assertTrue(sales.isFinishing());
	}

	@Test
	public void theOlderMyScreenUploadsAnAvatarAndSwitchesToTheSalesmanAccount() throws Exception {
		agentIn(0);
		// Offline relaunch, then row 0 of the picker, opens the older home on 南山区.
		click(relaunchOffline(), R.id.btn_agent);
		row((AbsListView) Host.next().findViewById(R.id.gird_address), 0);
		Activity home = Host.next();
		click(home, R.id.mine);
		Activity my = Host.next();
		String screen = Host.screen(my);
		assertTrue(screen, screen.contains("王建国"));
		assertTrue(screen, screen.contains("440305"));
		assertTrue(screen, screen.contains("1250.50元"));
		// three unread messages
		assertEquals(View.VISIBLE, my.findViewById(R.id.iv_dian).getVisibility());

		// The permission is granted first so btn_photo goes straight to the gallery.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(my, R.id.image);
		Activity upload = Host.next();
		click(upload, R.id.btn_photo);
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo()));
		Host.settle();
		// Picking a photo alone leaves headImg empty; the upload happens only when btn is pressed.
		assertEquals("", Backend.row("agents", "agId", 1).optString("headImg"));
		click(upload, R.id.btn);
		assertTrue(upload.isFinishing());
		assertEquals("上传成功", toast());
		String url = Backend.row("agents", "agId", 1).optString("headImg");
		assertEquals(url, my.getSharedPreferences("upload", 0).getString("ImgPath", ""));

		// collection switches to the salesman account and finishes the older my screen.
		click(my, R.id.collection);
		assertEquals(SalesmanActivity.class.getName(), startedScreen());
		assertTrue(my.isFinishing());
	}
}
