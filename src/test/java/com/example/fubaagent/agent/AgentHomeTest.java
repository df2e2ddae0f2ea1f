/*
 * Drives the agent's home screens against the Backend fixture: the tabbed home reached through
 * agentIn, the older HomepageActivity reached through relaunchOffline and the region picker, the
 * group-buy list and the consent dialog. Tests seed or change Backend rows first, then click views
 * with the AgentScreens helpers. started and startedScreen take the requested intent off the
 * queue, so each check sees only what the click just before it asked for. withText finds a dialog
 * button by its label.
 */
package com.example.fubaagent.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.example.agent.agentPage.area.ChangeAreaActivity;
import com.example.agent.agentPage.home.shopping.ShoppingManageActivity;
import com.example.agent.homepage.HomepageActivity;
import com.example.agent.homepage.advertisementrelease.AdvertisementreleaseActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.agent.homepage.bounty.BountyActivity;
import com.example.agent.homepage.business.BusinessanalysisActivity;
import com.example.agent.homepage.gainssystem.GainssystemActivity;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.my.AccoundActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.InformationActivity;
import com.example.agent.homepage.my.MyActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackageglActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.agent.homepage.waitdo.WaitdoActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentHomeTest extends AgentScreens {

	@Test
	public void homeTabShowsTheRegionAndItsFiguresAndTheTabsAndTilesOpenTheirScreens() throws Exception {
		// Row 0 of the region picker signs the agent in on 南山区, whose figures the following
		// asserts expect.
		FragmentActivity a = agentIn(0);
		// The dump is also passed as the assert message, so a failing check prints the whole
		// screen.
		String home = Host.screen(a);
		assertTrue(home, home.contains("广东省深圳市南山区"));
		assertTrue(home, home.contains("1250.50"));
		assertTrue(home, home.contains("20.5"));
		assertTrue(home, home.contains("系统将于今晚维护"));
		// one product of 南山区 waits for review
		assertEquals(View.VISIBLE, a.findViewById(R.id.red).getVisibility());
		ViewGroup banner = (ViewGroup) a.findViewById(R.id.xbanner);
		// The fixture holds one banner for this region, so the banner has exactly one child to
		// click.
		assertEquals(1, banner.getChildCount());
		Host.click(banner.getChildAt(0));
		// started consumes this intent, so the tile loop further down starts with an empty queue.
		assertEquals("http://www.example/agent", started().getDataString());

		// Each tab click must show its own fragment and hide the one shown before it, which the
		// paired isVisible checks confirm.
		click(a, R.id.id_my);
		assertTrue(fragment(a, R.id.frag_my).isVisible());
		assertFalse(fragment(a, R.id.frag_home).isVisible());
		assertEquals("1250.50元", text(a, R.id.my_money));
		click(a, R.id.id_system);
		assertTrue(fragment(a, R.id.frag_income).isVisible());
		click(a, R.id.id_wait);
		assertTrue(fragment(a, R.id.frag_wait).isVisible());
		click(a, R.id.id_home);
		assertTrue(fragment(a, R.id.frag_home).isVisible());
		assertFalse(fragment(a, R.id.frag_wait).isVisible());

		// tiles and screens are parallel arrays: tiles[i] must open screens[i], so adding a tile
		// means adding its screen at the same index.
		int[] tiles = {R.id.account_layout, R.id.merchant_layout, R.id.redbag_layout, R.id.saleman_layout,
				R.id.business_layout, R.id.more_layout, R.id.home_text_money, R.id.home_address};
		Class<?>[] screens = {BountyActivity.class, Merchantadministrate_Activity.class, RedpackageglActivity.class,
				SalesmanmanagementActivity.class, BusinessanalysisActivity.class, ShoppingManageActivity.class,
				AccoundActivity.class, ChangeAreaActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			click(a, tiles[i]);
			// startedScreen consumes the intent, so a tile that opens nothing returns null here
			// instead of the previous tile's screen.
			assertEquals(screens[i].getName(), startedScreen());
		}
		// Position 2 of the inner list of home_list is expected to open the message list.
		row(((PullToRefreshListView) a.findViewById(R.id.home_list)).getRefreshableView(), 2);
		assertEquals(InformationActivity.class.getName(), startedScreen());
	}

	@Test
	public void pickingAnotherRegionOnTheHomeTabSavesItAndReloadsTheFigures() throws Exception {
		FragmentActivity a = agentIn(0);
		click(a, R.id.home_address);
		// startForResult only peeks at the intent, leaving it queued for deliver to consume below.
		Activity areas = startForResult(a);
		assertTrue(Host.screen(areas).contains("1330.75"));
		// Row 1 of the picker is 福田区.
		row((AbsListView) areas.findViewById(R.id.gird_address), 1);
		assertTrue(areas.isFinishing());
		// Hands the finished picker's result code and intent to the home, which then reloads its
		// figures for the new region.
		deliver(a, areas);
		assertEquals("广东省深圳市福田区", text(a, R.id.home_address));
		assertEquals("80.25", text(a, R.id.home_text_money));
		assertEquals("5.25", text(a, R.id.home_text_income));
		// 福田区 has no messages: the row keeps none of 南山区's times
		String home = Host.screen(a);
		assertTrue(home, home.contains("暂无数据") && !home.contains("天前"));
		// 福田区 has nothing waiting for the agent
		assertEquals(View.GONE, a.findViewById(R.id.red).getVisibility());
		// The pick is stored as regionId 102 in the "address" preferences; the default 0 would
		// mean nothing was saved.
		assertEquals(102, a.getSharedPreferences("address", 0).getInt("regionId", 0));
	}

	@Test
	public void anAgentWithSeveralRegionsPicksOneForTheOlderHomeWhoseTilesOpenTheirScreens() throws Exception {
		// Signing in first leaves a remembered agent, so the offline relaunch lands on the
		// identity screen.
		agentIn(0);
		Activity identity = relaunchOffline();
		click(identity, R.id.btn_agent);
		Activity pick = Host.next();
		assertEquals(ChangeAgentActivity.class, pick.getClass());
		// Row 1 picks 福田区, whose total income of 5.25 the older home prints as "累计总收益：5.25元".
		row((AbsListView) pick.findViewById(R.id.gird_address), 1);
		HomepageActivity home = Host.next();
		assertTrue(pick.isFinishing());
		String screen = Host.screen(home);
		assertTrue(screen, screen.contains("广东省深圳市福田区"));
		assertTrue(screen, screen.contains("累计总收益：5.25元"));

		// Ten tiles paired by index with ten screens, in the same way as on the tabbed home.
		int[] tiles = {R.id.mine, R.id.seekredenvelope, R.id.myredenvelope, R.id.merchant_mgr, R.id.phonerecharge,
				R.id.indiana, R.id.discountpay, R.id.head, R.id.anecdote, R.id.waitdo};
		Class<?>[] screens = {MyActivity.class, RedpackageglActivity.class, SalesmanmanagementActivity.class,
				Merchantadministrate_Activity.class, BusinessanalysisActivity.class, BountyActivity.class,
				GainssystemActivity.class,
				EditorinformationActivity.class, AdvertisementreleaseActivity.class, WaitdoActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(screens[i].getName(), startedScreen());
		}
		// tv_change reopens the picker; row 0 switches back to 南山区.
		click(home, R.id.tv_change);
		Activity again = Host.next();
		row((AbsListView) again.findViewById(R.id.gird_address), 0);
		assertTrue(again.isFinishing());
		// The picker finishes without a result reaching the home, so the test restarts and starts
		// the home by hand; the later asserts expect the figures to be reloaded then.
		new Instrumentation().callActivityOnRestart(home);
		new Instrumentation().callActivityOnStart(home);
		Host.settle();
		screen = Host.screen(home);
		assertTrue(screen, screen.contains("广东省深圳市南山区"));
		// The same income shows as "20.5" on the tabbed home but as "20.50元" here.
		assertTrue(screen, screen.contains("累计总收益：20.50元"));
	}

	@Test
	public void aRequiredUpdateOnTheOlderHomeIsShownAndBlocksItsTiles() throws Exception {
		agentIn(0);
		// A version row with forceFlag 1 makes the older home open a blocking update dialog whose
		// message contains appDesc.
		Backend.insert("version", Backend.obj("versionName", "9.0.0", "appType", 6, "appDesc",
				new JSONArray().put("安全修复"), "updateUrl", "http://www.example/app.apk", "forceFlag", 1));
		click(relaunchOffline(), R.id.btn_agent);
		row((AbsListView) Host.next().findViewById(R.id.gird_address), 0);
		HomepageActivity home = Host.next();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertTrue(shadowOf(update).getMessage().toString().contains("安全修复"));
		// The positive button requests the updateUrl as the intent data.
		Host.click(update.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("http://www.example/app.apk", started().getDataString());
		click(home, R.id.mine);
		// While the forced update is pending, a tile click requests no screen and the dialog stays
		// up.
		assertNull(started());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theGroupBuyTileListsTheRegionsProductsAndOneOpensItsDetail() throws Exception {
		FragmentActivity a = agentIn(0);
		click(a, R.id.more_layout);
		Activity list = Host.next();
		String screen = Host.screen(list);
		// Both products must be listed with 拿铁两杯 before 双人套餐; comparing their indexOf positions
		// checks that order.
		assertTrue(screen, screen.indexOf("拿铁两杯") < screen.indexOf("双人套餐"));
		assertTrue(screen, screen.contains("商户名:海岸咖啡"));
		// Row position 2 is 拿铁两杯, whose detail screen is started for a result.
		row(((PullToRefreshListView) list.findViewById(R.id.shopping_list)).getRefreshableView(), 2);
		Activity detail = startForResult(list);
		screen = Host.screen(detail);
		assertTrue(screen, screen.contains("拿铁两杯"));
		assertTrue(screen, screen.contains("￥39"));
		assertTrue(screen, screen.contains("商户名：海岸咖啡"));
		assertTrue(screen, screen.contains("不可外带"));
	}

	@Test
	public void anAgentWhoHasNotAgreedIsAskedOnTheHomeAndAgreesOnce() throws Exception {
		// With isconsent 0 the home opens the consent dialog right after sign-in.
		Backend.row("agents", "agId", 1).put("isconsent", 0);
		agentIn(0);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Host.click(withText(dialog.getWindow().getDecorView(), "同意"));
		assertFalse(dialog.isShowing());
		// Tapping 同意 writes isconsent 1 back to the agent's row.
		assertEquals(1, Backend.row("agents", "agId", 1).getInt("isconsent"));
	}

	/**
	 * Depth-first search of the view tree that returns the first TextView, buttons included, whose
	 * text equals the label, or null if none matches; contentEquals also compares non-String text
	 * such as spans.
	 */
	private static View withText(View view, String text) {
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
