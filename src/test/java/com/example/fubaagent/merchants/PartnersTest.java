/*
 * Covers the agent's partner screens: the list with its shop counts and ratios, reordering and a
 * join-date filter from the title popup, adding and editing a partner, removing one whose shops
 * are handed to another, and one partner's shops. Every test signs in as the agent and opens the
 * list from home. Child screens return their results through back(), and the list is read only
 * after that. Assertions check both the row texts and the backend tables.
 */
package com.example.fubaagent.merchants;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.ListView;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's partners: list, add, edit, remove with hand-over, and a partner's shops. */
public class PartnersTest extends MerchantsTest {

	private Activity partners() throws Exception {
		// Signs in as the agent account; saleman_layout on its home opens the partner list.
		Activity home = agent("13800000001", "123456", 0);
		click(home, R.id.saleman_layout);
		return Host.next();
	}

	private static ListView list(Activity a) {
		// The partners sit in a pull-to-refresh wrapper, so rows are read from its inner ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.listView1)).getRefreshableView();
	}

	@Test
	public void partnersAreListedSortedByShopsAndFilteredByJoinDate() throws Exception {
		// Giving salesman 2 (李娜) one more settled shop puts her ahead of 张伟 in the default order,
		// and this ordering is checked first.
		addMerchant(10, "李娜的店", 3, 2);
		Activity a = partners();
		String rows = rows(list(a));
		assertTrue(rows, rows.indexOf("李娜") < rows.indexOf("张伟"));
		assertTrue(rows, rows.contains("分润比例：30.00%") && rows.contains("商户数量：2"));

		// Popup entry 1 turns the order around, so 张伟 must now come before 李娜.
		popupItem(a, "titlePopup", 1);
		rows = rows(list(a));
		assertTrue(rows, rows.indexOf("张伟") < rows.indexOf("李娜"));

		popupItem(a, "titlePopup", 2);
		// Entry 2 opens a date-range screen; the list changes only after back() hands its result
		// to the partner list.
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, "2024-02-05");
		type(dates, R.id.tv_end_date, "2024-02-29");
		click(dates, R.id.btn_ok);
		back(a, dates);
		assertEquals(1, count(list(a)));
		assertTrue(rows(list(a)).contains("李娜"));
	}

	@Test
	public void anAddedPartnerIsListedAndSignsInAsSalesman() throws Exception {
		Activity a = partners();
		click(a, R.id.add_sale);
		Activity form = Host.next();
		type(form, R.id.et_name, "王芳");
		type(form, R.id.et_phone, "1390000009");
		type(form, R.id.et_fenrun, "12.5");
		click(form, R.id.add);
		// A ten-digit phone is refused; the same form accepts the eleven-digit one typed next.
		assertEquals("请正确填写手机号", toast());
		type(form, R.id.et_phone, "13900000009");
		click(form, R.id.add);
		assertEquals("添加成功", toast());
		back(a, form);
		// The typed ratio 12.5 is shown with two decimals as 12.50%.
		assertTrue(rows(list(a)).contains("王芳 13900000009 分润比例：12.50%"));

		// Resets the CheckCodes value in the CheckCode preferences to 0 and drops activities
		// started so far, so the second sign-in starts from a clear state.
		RuntimeEnvironment.getApplication().getSharedPreferences("CheckCode", 0).edit().putInt("CheckCodes", 0).commit();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity salesman = salesman("13900000009", "123456", 0);
		assertEquals("SalesmanActivity", salesman.getClass().getSimpleName());
	}

	@Test
	public void addingAnEmptyNameOrAnExistingPhoneIsRefused() throws Exception {
		Activity a = partners();
		click(a, R.id.add_sale);
		Activity form = Host.next();
		type(form, R.id.et_phone, "13900000002");
		type(form, R.id.et_fenrun, "10");
		click(form, R.id.add);
		// The name is checked before the phone, so this toast comes even though the phone is
		// already taken.
		assertEquals("请填写姓名", toast());
		type(form, R.id.et_name, "李娜");
		click(form, R.id.add);
		assertEquals("该手机号已是本区域合伙人", toast());
		assertFalse(form.isFinishing());
		// The refused phone leaves the form open and the salesmen table at its three rows.
		assertEquals(3, Backend.table("salesmen").size());
	}

	@Test
	public void editModeChangesNameAndRatioAndCanBeLeft() throws Exception {
		Activity a = partners();
		Host.click(rowWith(list(a), "张伟").findViewById(R.id.item_lay));
		Activity edit = Host.next();
		assertEquals("编辑", text(edit, R.id.title_name2));
		// The title toggles edit mode: the button reads 完成 while editing and 移除 otherwise; the
		// third click leaves editing on for the typed changes.
		click(edit, R.id.title_name2);
		assertEquals("完成", text(edit, R.id.button));
		click(edit, R.id.title_name2);
		assertEquals("移除", text(edit, R.id.button));
		click(edit, R.id.title_name2);
		type(edit, R.id.edt_name, "张伟伟");
		type(edit, R.id.edt_bili, "45");
		click(edit, R.id.button);
		assertEquals("修改成功", toast());
		back(a, edit);
		assertTrue(rows(list(a)), rows(list(a)).contains("张伟伟 13900000001 分润比例：45.00%"));
	}

	@Test
	public void aRemovedPartnersShopsGoToTheChosenPartner() throws Exception {
		Activity a = partners();
		Host.click(rowWith(list(a), "张伟").findViewById(R.id.item_lay));
		Activity edit = Host.next();
		// Outside edit mode the button removes the partner; confirming opens a screen listing the
		// partners who can take over the shops.
		click(edit, R.id.button);
		ok();
		Activity choice = Host.next();
		ListView others = ((PullToRefreshListView) choice.findViewById(R.id.list_choice)).getRefreshableView();
		// Only one other partner remains to choose from.
		assertEquals(1, count(others));
		Host.click(rowWith(others, "李娜").findViewById(R.id.choice_layout));
		ok();
		assertTrue(toast(), toast().startsWith("删除成功"));
		// Results go back one level at a time, from the choice screen to the edit screen and then
		// to the list.
		back(edit, choice);
		back(a, edit);
		// Merchant 1 now belongs to salesman 2, who then has two shops.
		assertEquals(2, merchant(1).optInt("salemanId"));
		assertEquals(2, Backend.rows("merchants", "salemanId", 2).size());
		String rows = rows(list(a));
		assertFalse(rows, rows.contains("张伟"));
		assertTrue(rows, rows.contains("商户数量：2"));
	}

	@Test
	public void aPartnersSignedShopsAreListed() throws Exception {
		addMerchant(10, "张伟的新店", 3, 1);
		// A state-4 shop is added, and the final assertion expects it to be left out of the
		// partner's list.
		addMerchant(11, "张伟的禁用店", 4, 1);
		// a category (美食 / 中餐) left on 商户管理 filters it no more once that screen has closed
		Activity home = agent("13800000001", "123456", 0);
		click(home, R.id.merchant_layout);
		Activity merchants = Host.next();
		popupItem(merchants, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		click(merchants, R.id.image_back);
		// The merchants screen is destroyed by hand after its back click, so it is gone before the
		// partner list opens.
		new Instrumentation().callActivityOnDestroy(merchants);
		click(home, R.id.saleman_layout);
		Activity a = Host.next();
		Host.click(rowWith(list(a), "张伟").findViewById(R.id.item_lay));
		Activity edit = Host.next();
		click(edit, R.id.num_layout);
		Activity shops = Host.next();
		// The two shops are the new one and the seeded 南山小厨; the state-4 shop is not counted.
		assertEquals("目前入驻商户数:2", text(shops, R.id.tv_num));
		String rows = rows(((com.handmark.pulltorefresh.library.PullToRefreshGridView) shops.findViewById(R.id.listView1)).getRefreshableView());
		assertTrue(rows, rows.contains("张伟的新店") && rows.contains("南山小厨") && !rows.contains("禁用"));
	}
}
