/*
 * Drives the advertising screen reached from the legacy home: the free text ad, the paid
 * multimedia ad and the records list. The paid ad involves pickers, a link, an image and the pay
 * password. Helpers find a tab's fragment view, turn picker wheels inside the latest popup, and
 * type a pay password on a dialog's keypad. The tests check toasts, the shown balance and the rows
 * written to Backend's ads table.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.advertisementrelease.AdvertisementreleaseActivity;
import com.example.agent.homepage.advertisementrelease.FreeadvertisementFragment;
import com.example.agent.homepage.advertisementrelease.MediaActivity;
import com.example.agent.homepage.advertisementrelease.MulMediaFragment;
import com.example.agent.homepage.advertisementrelease.WebActivity;
import com.example.agent.homepage.my.FirstActivity;
import com.example.fubaagent.widget.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 广告发布: the free text ad, the paid multimedia ad and the records. */
public class AdTest extends AgentBusinessBase {

	private static Activity adScreen(Activity home) throws Exception {
		// The anecdote tile opens the ad screen only while the ad switch is on; the last test
		// turns the switch off.
		click(home, R.id.anecdote);
		return Host.next();
	}

	/** The form of a tab: the free text ad or the multimedia ad. */
	private static View tab(Activity ad, int tab, Class<?> type) {
		click(ad, tab);
		// Clicking the tab first lets its fragment appear, so the search runs afterwards. The
		// first fragment of the wanted class wins.
		for (Fragment f : ((FragmentActivity) ad).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		// Fails the test when the tab never produced a fragment of that class.
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static View multimedia(Activity ad) {
		return tab(ad, R.id.lay_aleadyreceive, MulMediaFragment.class);
	}

	/** Opens a picker row, turns its wheel to an item (-1: leave it) and confirms. */
	private static void choose(View form, int row, int item) {
		Host.click(form.findViewById(row));
		// The picker is read from the latest popup window, so the row must be clicked first.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		if (item >= 0) {
			((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(item);
		}
		Host.click(picker.findViewById(R.id.btn_confirm));
	}

	private static String shown(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** Types the pay password on the pad of the dialog shown last. */
	private static void payPassword(String digits) {
		GridView pad = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_pwd_keyboard);
		for (char c : digits.toCharArray()) {
			// Keypad positions map '1'..'9' to 0..8 and '0' to 10, skipping 9. For example,
			// "111111" taps position 0 six times.
			row(pad, c == '0' ? 10 : c - '1');
		}
	}

	@Test
	public void aPaidAdIsPaidFromThePreChargedBalanceWithThePayPassword() throws Exception {
		Activity home = legacyHome();
		Activity ad = adScreen(home);
		assertEquals(AdvertisementreleaseActivity.class, ad.getClass());
		// The seeded pre-charged balance; an ad of 200 later brings it down to 100.
		assertEquals("预充值余额：300.0元", text(ad, R.id.text_id));
		View form = multimedia(ad);
		// An item of -1 leaves the area and money wheels where they are and just confirms.
		choose(form, R.id.single_area, -1);
		choose(form, R.id.single_age, 2);
		choose(form, R.id.single_money, -1);
		choose(form, R.id.single_time, 2);
		choose(form, R.id.single_consume1, 3);
		choose(form, R.id.single_consume2, 1);
		assertEquals("15岁~25岁", shown(form, R.id.text_age));
		assertEquals("生鲜果蔬", shown(form, R.id.text_con));
		assertEquals("美食", shown(form, R.id.text_con2));
		((TextView) form.findViewById(R.id.edt_kouling)).setText("恭喜发财");
		((TextView) form.findViewById(R.id.edt_content)).setText("南山果园开业，全场八折");
		((TextView) form.findViewById(R.id.edt_money)).setText("200");
		// Typing 200 as the amount updates the count field to 1000 without any further tap.
		assertEquals("1000", shown(form, R.id.text_num));

		Host.click(form.findViewById(R.id.mul_web));
		Activity web = Host.next();
		assertEquals(WebActivity.class, web.getClass());
		type(web, R.id.web_edit, "http://shop.example/ad");
		click(web, R.id.title_name2);
		// Back on the ad screen, which Android paused while the link screen was open.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(ad);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(ad);
		// settle lets pending work finish before the field is read.
		Host.settle();
		assertEquals("http://shop.example/ad", shown(form, R.id.edt_web));

		Host.click(form.findViewById(R.id.mul_image));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo));
		// The photo item starts a gallery intent. Its result is fed back with a real 64×48 PNG
		// written to the cache, so the upload gets a decodable file.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(ad).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Host.settle();
		assertEquals("上传成功", toast());

		Host.click(form.findViewById(R.id.btn_send));
		payPassword("222222");
		// A wrong pay password only shows a toast; the screen stays open for a second try.
		assertEquals("支付密码错误", toast());
		assertFalse(ad.isFinishing());
		Host.click(form.findViewById(R.id.btn_send));
		payPassword("111111");
		assertEquals("发布成功", toast());
		assertTrue(ad.isFinishing());
		// The ad row is found by region 101, the seeded agent's region. It carries the picker
		// indexes chosen above: consume1 item 3 and consume2 item 1.
		JSONObject sent = Backend.row("ads", "agRegionId", 101);
		assertEquals(3, sent.getInt("habit1"));
		assertEquals(1, sent.getInt("habit2"));
		assertEquals("恭喜发财", sent.getString("pass"));
		assertTrue(sent.getString("adPic").contains("/agent/upload/"));
		Activity again = adScreen(home);
		assertEquals("预充值余额：100.0元", text(again, R.id.text_id));

		click(again, R.id.title_name2);
		ListView records = ((PullToRefreshListView) Host.next().findViewById(R.id.media_list)).getRefreshableView();
		shadowOf(records).populateItems();
		// The first real row sits after the list's headers, so the index skips
		// getHeaderViewsCount.
		Host.click(records.getChildAt(records.getHeaderViewsCount()).findViewById(R.id.lay_detail));
		assertEquals("多媒体广告", text(Host.next(), R.id.fw_money));
	}

	@Test
	public void theKoulingTypedKeyByKeyKeepsTheOrderItWasTypedIn() throws Exception {
		View form = multimedia(adScreen(legacyHome()));
		EditText kouling = (EditText) form.findViewById(R.id.edt_kouling);
		for (char c : "恭喜发财".toCharArray()) {
			// As a keyboard does: at the cursor.
			kouling.getText().insert(kouling.getSelectionStart(), String.valueOf(c));
		}
		assertEquals("恭喜发财", shown(form, R.id.edt_kouling));
	}

	@Test
	public void aFreeAdIsSentAndListedInTheRecords() throws Exception {
		Activity ad = adScreen(legacyHome());
		View form = tab(ad, R.id.lay_unreceive, FreeadvertisementFragment.class);
		((TextView) form.findViewById(R.id.edt_content)).setText("周末到南山小厨，满百减二十");
		Host.click(form.findViewById(R.id.btn_send));
		assertEquals("发布成功", toast());
		// After a successful send the content field is cleared.
		assertEquals("", shown(form, R.id.edt_content));

		click(ad, R.id.title_name2);
		Activity records = Host.next();
		assertEquals(MediaActivity.class, records.getClass());
		String rows = texts(((PullToRefreshListView) records.findViewById(R.id.media_list)).getRefreshableView());
		// A free ad is listed with an amount of 0.0 and sent to the seeded agent's full region
		// name.
		assertTrue(rows, rows.contains("单媒体红包") && rows.contains("发布金额：¥0.0"));
		assertEquals("广东省深圳市南山区", Backend.row("ads", "adType", 0).getString("sendArea"));
	}

	@Test
	public void anIncompleteOrTooSmallPaidAdIsNotSent() throws Exception {
		View form = multimedia(adScreen(legacyHome()));
		// The empty form is refused first. An amount of 50, under the 100 minimum, is then refused
		// too, and no ad row is written.
		Host.click(form.findViewById(R.id.btn_send));
		assertEquals("请完善信息", toast());
		((TextView) form.findViewById(R.id.edt_money)).setText("50");
		Host.click(form.findViewById(R.id.btn_send));
		assertEquals("广告红包最低金额不能低于100", toast());
		assertTrue(Backend.table("ads").isEmpty());
	}

	@Test
	public void withTheAdSwitchOffTheTileOpensTheCooperatingAgents() throws Exception {
		// A value of 1 turns the ad switch off, which relabels the tile and makes it start
		// FirstActivity instead.
		Backend.row("settings", "name", "adSwitch").put("value", 1);
		Activity home = legacyHome();
		assertEquals("合作代理商", text(home, R.id.textView8));
		click(home, R.id.anecdote);
		assertEquals(FirstActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
