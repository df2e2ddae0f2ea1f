/*
 * Drives the agent's red-packet management from the home tile. It covers the three list tabs and
 * their paging, search by merchant name and its history, and a packet's detail page. It also
 * covers approving or rejecting a waiting packet, and answering or forcing a takedown. Every test
 * enters through redPackets and moves on by clicking, taking the screen each click started from
 * Host.next. It then checks both what is drawn and the packet's row in Backend. Row positions and
 * counts depend on the seed packets' order and statuses.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.agent.homepage.redpackageadministrate.AllredpackageFragment;
import com.example.agent.homepage.redpackageadministrate.BridgedingFragment;
import com.example.agent.homepage.redpackageadministrate.PutinFragment;
import com.example.agent.homepage.redpackageadministrate.FirstTenantActivity;
import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackageglActivity;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.util.HorizontalListView;

import org.json.JSONObject;
import org.junit.Test;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's red packets: tabs, search, detail, reviews. */
public class AgentRedPacketTest extends RedPacketTests {

	/**
	 * Signs in as the seeded agent, picks the first region row and taps the red-packet tile,
	 * returning the RedpackageglActivity that tap started.
	 */
	private static FragmentActivity redPackets() throws Exception {
		Activity home = agent("13800000001", "123456", 0);
		click(home, R.id.redbag_layout);
		return Host.next();
	}

	@Test
	public void tabsListTheRegionsPacketsAndPage() throws Exception {
		// Twelve extra waiting packets join the seed's single waiting one, so 待投放 holds 13: its
		// first page shows 10, and the pull with true brings in the remaining 3.
		addBags(12, 1);
		FragmentActivity screen = redPackets();
		assertEquals(RedpackageglActivity.class, screen.getClass());
		ListView all = list(fragment(screen, AllredpackageFragment.class));
		assertEquals(10, rows(all));
		click(screen, R.id.radio1);
		BridgedingFragment waiting = fragment(screen, BridgedingFragment.class);
		assertEquals(10, rows(list(waiting)));
		pull(pull(waiting), true);
		assertEquals(13, rows(list(waiting)));
		click(screen, R.id.radio2);
		ListView running = list(fragment(screen, PutinFragment.class));
		// The running tab still shows only the seed's two packets, since everything added is
		// waiting.
		assertEquals(2, rows(running));
		assertTrue(Host.screen(screen).contains("投放中"));
	}

	@Test
	public void searchByMerchantNameKeepsHistory() throws Exception {
		FragmentActivity screen = redPackets();
		click(screen, R.id.title_name2);
		Activity search = Host.next();
		assertEquals(RedBagSearchActivity.class, search.getClass());
		type(search, R.id.edit_search, "海岸");
		click(search, R.id.button_search);
		// Coming back from the search screen reloads the 全部 tab under the keyword, and only 海岸咖啡's
		// two packets match.
		back(screen, search);
		ListView all = list(fragment(screen, AllredpackageFragment.class));
		assertEquals(2, rows(all));
		assertTrue(Host.screen(screen).contains("海岸咖啡15元现金券"));
		assertFalse(Host.screen(screen).contains("南山小厨"));
		click(screen, R.id.title_name2);
		search = Host.next();
		// The reopened search screen lists the earlier keyword as history.
		assertTrue(Host.screen(search).contains("海岸"));

		// on the 待投放 tab; switching tabs drops the search, and a later pull keeps it dropped
		JSONObject coffee = Backend.copy(bag(2));
		// A copy of packet 2 filed under merchant 2 as packet 20 gives 海岸咖啡 a waiting packet. A 海岸
		// search on 待投放 then finds one row, while the unfiltered tab holds two.
		Backend.insert("redbags", coffee.put("redbagId", 20).put("merchantId", 2));
		click(screen, R.id.radio1);
		BridgedingFragment waiting = fragment(screen, BridgedingFragment.class);
		click(screen, R.id.title_name2);
		search = Host.next();
		type(search, R.id.edit_search, "海岸");
		click(search, R.id.button_search);
		back(screen, search);
		assertEquals(1, rows(list(waiting)));
		click(screen, R.id.radio0);
		click(screen, R.id.radio1);
		// The pull with false reloads from the first page and returns both waiting packets,
		// showing the keyword was dropped when the tab changed.
		pull(pull(waiting), false);
		assertEquals(2, rows(list(waiting)));
	}

	@Test
	public void detailShowsPacketPhotoRulesAndPriorityMerchants() throws Exception {
		FragmentActivity screen = redPackets();
		// newest first: packet 3 (海岸咖啡, running) is the fifth row
		row(list(fragment(screen, AllredpackageFragment.class)), 5);
		Activity detail = Host.next();
		assertEquals(RedpackDetailActivity.class, detail.getClass());
		String shown = Host.screen(detail);
		// The whole screen text is the first assert's message, so a failure shows what was drawn.
		assertTrue(shown, shown.contains("红包面额：￥15.00"));
		assertTrue(shown.contains("抵用金额：￥12.00"));
		assertTrue(shown.contains("(注：该红包是有条件现金券，满50.0元可以使用)"));
		assertTrue(shown.contains("广东省深圳市南山区海德三道8号"));
		assertTrue(shown.contains("2025-05-01至2025-10-31"));
		assertTrue(shown.contains("满50元可用"));
		assertTrue(shown.contains("强制下架"));
		click(detail, R.id.iv_pic);
		Intent photo = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		// The packet has one photo, so the viewer is started with a one-item url list.
		assertEquals(1, photo.getStringArrayListExtra("url").size());
		HorizontalListView strip = (HorizontalListView) detail.findViewById(R.id.hori_list);
		// The priority-merchant strip's first item is built straight from its adapter and its
		// percentage view clicked, which opens that merchant's FirstTenantActivity.
		strip.getAdapter().getView(0, null, strip).findViewById(R.id.shop_percent).performClick();
		Activity first = Host.next();
		assertEquals(FirstTenantActivity.class, first.getClass());
		assertTrue(Host.screen(first).contains("南山小厨"));
	}

	/** Opens the detail of the first row of the 待投放 tab. */
	private static Activity firstWaiting(FragmentActivity screen) throws Exception {
		// radio1 selects the 待投放 tab before its list is read.
		click(screen, R.id.radio1);
		row(list(fragment(screen, BridgedingFragment.class)), 1);
		return Host.next();
	}

	@Test
	public void approveAndRejectWithReason() throws Exception {
		FragmentActivity screen = redPackets();
		Activity detail = firstWaiting(screen);
		click(detail, R.id.btn_yes_agent);
		assertEquals("审核通过，红包开始投放", toast());
		// Approving gives status 2, the running state: the waiting tab empties and the running tab
		// goes from 2 rows to 3.
		assertEquals(2, bag(2).getInt("status"));
		back(screen, detail);
		assertEquals(0, rows(list(fragment(screen, BridgedingFragment.class))));
		click(screen, R.id.radio2);
		assertEquals(3, rows(list(fragment(screen, PutinFragment.class))));

		// One more waiting packet is added, which the later asserts read back as packet 9.
		addBags(1, 1);
		detail = firstWaiting(screen);
		click(detail, R.id.btn_no_agent);
		Activity reason = Host.next();
		assertEquals(RefusedReasonActivity.class, reason.getClass());
		click(reason, R.id.radio0);
		click(reason, R.id.btn_sure);
		// A ticked option with the text box empty is refused with a toast.
		assertEquals("请选择提交原因", toast());
		type(reason, R.id.editText1, "价格有误");
		click(reason, R.id.btn_sure);
		assertTrue(reason.isFinishing());
		assertEquals(4, bag(9).getInt("status"));
		// The typed text is stored after a comma at the end of outReasion.
		assertTrue(bag(9).getString("outReasion").endsWith(",价格有误"));
		back(detail, reason);
		// Returning from a completed rejection also closes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void answerTakedownAndForceTakedown() throws Exception {
		FragmentActivity screen = redPackets();
		ListView all = list(fragment(screen, AllredpackageFragment.class));
		row(all, 2); // packet 6: the merchant's takedown, passed on by the salesman
		Activity detail = Host.next();
		assertTrue(Host.screen(detail).contains("请求下架原因：门店装修暂停营业"));
		// On a takedown request the refuse button turns the request down and puts packet 6 back to
		// status 2, the running state.
		click(detail, R.id.btn_no_agent);
		assertEquals(2, bag(6).getInt("status"));
		back(screen, detail);

		row(all, 4); // packet 4, running
		detail = Host.next();
		click(detail, R.id.btn_refused);
		Activity off = Host.next();
		assertEquals(OffShelfActivity.class, off.getClass());
		assertEquals("500", text(off, R.id.num1));
		click(off, R.id.btn_sure);
		assertEquals("请选择下架原因", toast());
		// Confirming without a reason only toasts, and the screen stays open.
		assertFalse(off.isFinishing());
		click(off, R.id.tv_reason);
		// The reasons appear in a PopupWindow, found as the application's latest one, and its
		// first reason is picked.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_reason1).performClick();
		click(off, R.id.btn_sure);
		// Status 3 is the forced takedown, which the 全部 list shows as 强制下架 once back.
		assertEquals(3, bag(4).getInt("status"));
		assertTrue(bag(4).getString("outReasion").length() > 0);
		back(detail, off);
		back(screen, detail);
		assertTrue(Host.screen(screen).contains("强制下架"));
	}
}
