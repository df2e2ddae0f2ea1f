/*
 * Covers the salesman's red-packet management screen opened by salesmanRedPackets. Tests add
 * packets with addBags or with copied rows, read each tab's list through fragment, list and rows,
 * and open a packet's detail by row index. radio0, radio1 and radio2 switch to
 * SalemanAllredpackageFragment, SalemanBridgedingFragment and SalemanPutinFragment. Actions on a
 * detail change the packet's status in Backend, and back() hands the result up so the tab's row
 * count can be checked.
 */
package com.example.fubaagent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.fubaagent.photoView.PhotoViewActivity;
import com.example.salesman.redpackage.CreateRedpackageActivity;
import com.example.salesman.redpackage.OffShelfActivity;
import com.example.salesman.redpackage.RefusedReasonActivity;
import com.example.salesman.redpackage.SalemanAllredpackageFragment;
import com.example.salesman.redpackage.SalemanBridgedingFragment;
import com.example.salesman.redpackage.SalemanPutinFragment;
import com.example.salesman.redpackage.SalemanRedpackDetailActivity;
import com.example.salesman.redpackage.SalemanRedpackageglActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's own red packets: tabs, search, detail, reviews, takedown, delete. */
public class SalesmanRedPacketTest extends RedPacketTests {

	@Test
	public void tabsListOwnPacketsPageAndSearch() throws Exception {
		// Eight extra status-0 packets push the all tab past one page.
		addBags(8, 0);
		Backend.insert("merchants", Backend.obj("merchantId", 9, "merchantName", "蛇口茶餐厅", "cpAccount", "13700000009",
				"agRegionId", 101, "salemanId", 1, "address", "广东省深圳市南山区", "street", "望海路9号", "imgUrl", "",
				"settledState", 3));
		// A copy of packet 1 moved to the new merchant 9 makes the search for 茶餐厅 match exactly
		// one packet.
		JSONObject tea = Backend.copy(bag(1));
		tea.put("redbagId", 30).put("merchantId", 9).put("name", "茶餐厅早茶券");
		Backend.insert("redbags", tea);
		FragmentActivity screen = salesmanRedPackets();
		assertEquals(SalemanRedpackageglActivity.class, screen.getClass());
		SalemanAllredpackageFragment all = fragment(screen, SalemanAllredpackageFragment.class);
		// The first page of the all tab shows 10 rows; pulling up adds the remaining 4, giving 14.
		assertEquals(10, rows(list(all)));
		pull(pull(all), true);
		assertEquals(14, rows(list(all)));
		click(screen, R.id.radio1);
		assertEquals(10, rows(list(fragment(screen, SalemanBridgedingFragment.class))));
		click(screen, R.id.radio2);
		assertEquals(1, rows(list(fragment(screen, SalemanPutinFragment.class))));

		click(screen, R.id.radio0);
		click(screen, R.id.tv_salaman_search);
		Activity search = Host.next();
		assertEquals(RedBagSearchActivity.class, search.getClass());
		type(search, R.id.edit_search, "茶餐厅");
		click(search, R.id.button_search);
		// The search screen's result, handed back to the list screen, narrows the all tab to the
		// single matching packet.
		back(screen, search);
		assertEquals(1, rows(list(all)));
		assertTrue(Host.screen(screen).contains("茶餐厅早茶券"));
	}

	@Test
	public void detailShowsPacketCallMapAndPhoto() throws Exception {
		FragmentActivity screen = salesmanRedPackets();
		row(list(fragment(screen, SalemanAllredpackageFragment.class)), 3); // packet 4, running
		Activity detail = Host.next();
		assertEquals(SalemanRedpackDetailActivity.class, detail.getClass());
		String shown = Host.screen(detail);
		assertTrue(shown, shown.contains("南山小厨30元现金券"));
		assertTrue(shown.contains("红包面额：￥30.00"));
		// Face value 30.00 and 引流金额 6.00 are the source of the 24.00 that the re-create screen
		// derives below, since 30 − 6 = 24.
		assertTrue(shown.contains("引流金额：￥6.00"));
		assertTrue(shown.contains("(注：该红包是无条件现金券)"));
		assertTrue(shown.contains("广东省深圳市南山区科技园路1号"));
		assertTrue(shown.contains("全场通用"));

		click(detail, R.id.iv_call);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The sure button of the call dialog starts ACTION_DIAL with the merchant's number.
		call.findViewById(R.id.sure).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());

		// Without location permission the address only shows a toast. After the permission is
		// granted, the address starts an intent whose data is the market link checked next.
		click(detail, R.id.tv_address);
		assertEquals("定位权限已关闭，请去手机设置中的权限管理中开启", toast());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		click(detail, R.id.tv_address);
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getDataString());

		click(detail, R.id.iv_pic);
		Intent photo = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getStringArrayListExtra("url").size());

		click(detail, R.id.title_name); // 再次创建
		Activity again = Host.next();
		assertEquals(CreateRedpackageActivity.class, again.getClass());
		assertEquals("南山小厨", text(again, R.id.text_shanghu));
		// 再次创建 fills the create screen from this packet: merchant, price 30.0 and the derived
		// 24.00.
		assertEquals("30.0", text(again, R.id.edt_price));
		assertEquals("24.00", text(again, R.id.edt_zhekou));
	}

	@Test
	public void reviewPendingPacketsAndTakedownRequests() throws Exception {
		// One more status-0 packet gives the pending tab two rows.
		addBags(1, 0);
		FragmentActivity screen = salesmanRedPackets();
		click(screen, R.id.radio1);
		ListView pending = list(fragment(screen, SalemanBridgedingFragment.class));
		assertEquals(2, rows(pending));
		row(pending, 1);
		Activity detail = Host.next();
		click(detail, R.id.btn_yes);
		assertEquals("审核通过，等待代理商审核", toast());
		// Approving row 1 (the added packet 9) sets its status to 1 and drops it from the pending
		// tab.
		assertEquals(1, bag(9).getInt("status"));
		back(screen, detail);
		assertEquals(1, rows(pending));

		row(pending, 1);
		detail = Host.next();
		click(detail, R.id.btn_no);
		Activity reason = Host.next();
		assertEquals(RefusedReasonActivity.class, reason.getClass());
		type(reason, R.id.editText1, "面额过大");
		click(reason, R.id.btn_sure);
		// A typed reason alone is not enough: without a radio choice the submit is refused and
		// nothing is stored.
		assertEquals("请选择提交原因", toast());
		click(reason, R.id.radioButton1);
		click(reason, R.id.btn_sure);
		// Refusing packet 1 sets its status to 4, leaving the pending tab empty.
		assertEquals(4, bag(1).getInt("status"));
		back(detail, reason);
		back(screen, detail);
		assertEquals(0, rows(pending));

		click(screen, R.id.radio0);
		row(list(fragment(screen, SalemanAllredpackageFragment.class)), 3); // packet 5: the merchant asks for a takedown
		detail = Host.next();
		click(detail, R.id.btn_yes); // 下架通过
		// Approving the merchant's takedown request sets packet 5's status to 7.
		assertEquals(7, bag(5).getInt("status"));
	}

	@Test
	public void askTakedownFromRunningTabAndDeleteOwnPacket() throws Exception {
		// Packet 40 is a copy of packet 2 with setUserType 1 and creatorId 1; its detail's
		// btn_refused later deletes it.
		JSONObject own = Backend.copy(bag(2));
		own.put("redbagId", 40).put("setUserType", 1).put("creatorId", 1).put("name", "自建体验券");
		Backend.insert("redbags", own);
		FragmentActivity screen = salesmanRedPackets();
		click(screen, R.id.radio2);
		row(list(fragment(screen, SalemanPutinFragment.class)), 1); // packet 4
		Activity detail = Host.next();
		// On a running packet, btn_refused opens OffShelfActivity instead, showing 500 in num1.
		click(detail, R.id.btn_refused);
		Activity off = Host.next();
		assertEquals(OffShelfActivity.class, off.getClass());
		assertEquals("500", text(off, R.id.num1));
		click(off, R.id.tv_reason);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_reason2).performClick();
		type(off, R.id.et_reason, "商户停业");
		click(off, R.id.btn_sure);
		assertEquals(3, bag(4).getInt("status"));
		// The stored outReasion ends with a comma and the typed text, after the reason picked from
		// the popup.
		assertTrue(bag(4).getString("outReasion").endsWith(",商户停业"));
		back(detail, off);
		back(screen, detail);
		// Once packet 4 has status 3, the running tab shows no rows.
		assertEquals(0, rows(list(fragment(screen, SalemanPutinFragment.class))));

		click(screen, R.id.radio0);
		row(list(fragment(screen, SalemanAllredpackageFragment.class)), 1); // own packet 40
		detail = Host.next();
		click(detail, R.id.btn_refused);
		// Confirming the dialog deletes packet 40 from Backend, and it disappears from the all
		// tab.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("删除成功", toast());
		assertNull(bag(40));
		back(screen, detail);
		assertFalse(Host.screen(screen).contains("自建体验券"));
	}
}
