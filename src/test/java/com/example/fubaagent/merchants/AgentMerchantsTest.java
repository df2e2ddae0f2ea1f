/*
 * Tests the agent's merchant manager opened by the merchant_layout tile: four ViewPager tabs, the
 * titlePopup filter menu, search, details, renaming, document replacement, disabling, restoring
 * and deleting. tab reads each page's fragment by reflection from the activity fields named in
 * TABS; list and label read that fragment's rows and count label. seed adds five merchants through
 * addMerchant, one of them under agRegionId 102. Each test seeds, opens the manager, acts, then
 * checks both the screen and the merchant's Backend row.
 */
package com.example.fubaagent.merchants;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The agent's merchants: tabs and filters, search, details, rename, documents, disable, delete, restore. */
public class AgentMerchantsTest extends MerchantsTest {

	/**
	 * Index i is ViewPager page i: settled, waiting, disabled and under review, going by the
	 * labels checked below; reordering this array breaks tab and every page index used in the
	 * tests.
	 */
	private static final String[] TABS = {"meetingfragment", "clinicalfragment", "resetfragment", "auditingFragment"};

	private Activity merchants() throws Exception {
		Activity home = agent("13800000001", "123456", 0);
		click(home, R.id.merchant_layout);
		return Host.next();
	}

	private static Fragment tab(Activity a, int page) throws Exception {
		// getDeclaredField looks only at the activity's own class, so these fields must be
		// declared there.
		Field f = a.getClass().getDeclaredField(TABS[page]);
		f.setAccessible(true);
		return (Fragment) f.get(a);
	}

	private static ListView list(Activity a, int page) throws Exception {
		return ((PullToRefreshListView) tab(a, page).getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	private static String label(Activity a, int page) throws Exception {
		return ((android.widget.TextView) tab(a, page).getView().findViewById(R.id.tv_num)).getText().toString();
	}

	private static void page(Activity a, int page) {
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(page);
		Host.settle();
	}

	private void seed() throws Exception {
		// Trailing key/value pairs set extra fields on the merchant row.
		addMerchant(10, "川味中餐", 3, 1, "storeSort", 1, "storeSortSmall", 101);
		addMerchant(11, "待入驻面馆", 5, 0, "regionId", "440305");
		addMerchant(12, "已禁用酒吧", 4, 2, "remark", "原因：商户已停业,");
		addMerchant(13, "审核中花店", 2, 1);
		addMerchant(14, "福田的店", 5, 0, "regionId", "440304", "agRegionId", 102);
	}

	@Test
	public void tabsShowTheirMerchantsAndFiltersNarrowThem() throws Exception {
		seed();
		Activity a = merchants();
		// The waiting count of 1 leaves out 福田的店, which was seeded under agRegionId 102.
		assertEquals("目前入驻商户数:3", label(a, 0));
		assertEquals("目前待入驻商户数:1", label(a, 1));
		assertEquals("目前禁用商户数:1", label(a, 2));
		assertEquals("目前待审核商户数:1", label(a, 3));
		String rows = rows(list(a, 0));
		assertTrue(rows, rows.contains("合伙人：张伟") && rows.contains("川味中餐") && rows.contains("海岸咖啡"));
		assertTrue(rows(list(a, 1)).contains("待入驻面馆"));
		assertTrue(rows(list(a, 2)).contains("已禁用酒吧"));
		assertTrue(rows(list(a, 3)).contains("审核中花店"));

		popupItem(a, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		// 美食 / 中餐: the seed's 南山小厨 too
		assertEquals(2, count(list(a, 0)));
		assertTrue(rows(list(a, 0)).contains("川味中餐") && rows(list(a, 0)).contains("南山小厨"));

		// Item 4 clears the category filter, then item 2 opens the partner list; choosing 李娜
		// leaves only 海岸咖啡.
		popupItem(a, "titlePopup", 4);
		popupItem(a, "titlePopup", 2);
		Activity partners = Host.next();
		Host.click(rowWith(((PullToRefreshListView) partners.findViewById(R.id.listView1)).getRefreshableView(), "李娜").findViewById(R.id.item_lay));
		ok();
		back(a, partners);
		assertEquals(1, count(list(a, 0)));
		assertTrue(rows(list(a, 0)).contains("海岸咖啡"));
	}

	@Test
	public void allDropsTheDateRangeBeforeACategory() throws Exception {
		Activity a = merchants();
		popupItem(a, "titlePopup", 1);
		Activity dates = Host.next();
		// A 2024-05-10 to 2024-05-15 entry range matches no settled merchant, so the tab empties.
		type(dates, R.id.tv_start_date, "2024-05-10");
		type(dates, R.id.tv_end_date, "2024-05-15");
		click(dates, R.id.btn_ok);
		back(a, dates);
		assertEquals(0, count(list(a, 0)));
		// Item 4 must drop the date range as well as the category; otherwise the category alone
		// would still match nothing.
		popupItem(a, "titlePopup", 4);
		popupItem(a, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		// 美食 / 中餐, whatever its entry date: the seed's 南山小厨
		assertEquals(1, count(list(a, 0)));
		assertTrue(rows(list(a, 0)).contains("南山小厨"));
	}

	@Test
	public void searchingByNameListsTheMatchesAndKeepsTheTerm() throws Exception {
		seed();
		Activity a = merchants();
		click(a, R.id.search_merchant);
		Activity search = Host.next();
		type(search, R.id.edit_search, "咖啡");
		click(search, R.id.button_search);
		// The search result reaches the manager through back; the reopened search screen still
		// shows the term.
		back(a, search);
		assertEquals(1, count(list(a, 0)));
		assertTrue(rows(list(a, 0)).contains("海岸咖啡"));

		click(a, R.id.search_merchant);
		search = Host.next();
		assertTrue(Host.screen(search).contains("咖啡"));
	}

	private Activity details(Activity a, String name) throws Exception {
		row(list(a, 0), 1 + indexOf(list(a, 0), name));
		return Host.next();
	}

	private static int indexOf(ListView list, String name) {
		String[] rows = rows(list).split("\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(name)) {
				return i - list.getHeaderViewsCount();
			}
		}
		// Names the missing merchant so a failing test shows which row was not found.
		throw new AssertionError(name);
	}

	@Test
	public void detailsShowTheStoreAndItsRenameKeepsOnePhotoEach() throws Exception {
		seed();
		merchant(10).put("storeImg1", "/upload/7/1.png").put("storeImg2", "/upload/7/2.png").put("openTime", "09:00-21:00")
				.put("per", 45).put("carPlace", 1).put("feeId", 1).put("salesCharge", 5.0);
		Activity a = merchants();
		Activity d = details(a, "川味中餐");
		String screen = Host.screen(d);
		// The detail prefixes ✎ to the name, 每天 to the hours and ￥ to the per-person price, and
		// adds % after the charge.
		assertTrue(screen, screen.contains("✎川味中餐") && screen.contains("每天09:00-21:00") && screen.contains("￥45")
				&& screen.contains("中餐") && screen.contains("5.0%") && screen.contains("基础"));

		click(d, R.id.layout_name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.update_name)).setText("  ");
		ok();
		assertEquals("商户名不能为空", toast());
		click(d, R.id.layout_name);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.update_name)).setText("川味小馆");
		ok();
		assertEquals("修改成功", toast());
		assertEquals("✎川味小馆", text(d, R.id.tv_name));
		assertEquals("川味小馆", merchant(10).optString("merchantName"));

		click(d, R.id.lay_detail);
		Activity meal = Host.next();
		assertTrue(Host.screen(meal), Host.screen(meal).contains("收款码一个"));
		assertFalse(meal.findViewById(R.id.promote).isShown());

		click(d, R.id.iv_two);
		Activity photos = Host.next();
		ViewPager pager = (ViewPager) ((android.view.ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0);
		// Two store images give the pager two pages, and iv_two opens it on the second (index 1).
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theConfidentialDocumentsAreShownAndReplaced() throws Exception {
		seed();
		merchant(10).put("sheerFlag", 1).put("cpLicense", "/upload/3/1.png").put("cardFace", "/upload/4/2.png").put("cardNoface", "/upload/4/3.png");
		Activity a = merchants();
		Activity d = details(a, "川味中餐");
		click(d, R.id.lay_sing);
		Activity docs = Host.next();
		assertEquals("ConfidentialActivity", docs.getClass().getSimpleName());
		grantPhotos();
		Host.click(docs.findViewById(R.id.image_02));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo));
		pickPhoto(docs);
		assertEquals("修改成功", toast());
		String face = merchant(10).optString("cardFace");
		// Only cardFace is replaced; its new path lies under /agent/upload/4/ and matches the
		// first uploads row, while cpLicense keeps its value.
		assertTrue(face, face.contains("/agent/upload/4/"));
		assertEquals(face, Backend.table("uploads").get(0).optString("imgPath"));
		assertEquals("/upload/3/1.png", merchant(10).optString("cpLicense"));
	}

	@Test
	public void aDisabledMerchantMovesTabAndIsRestored() throws Exception {
		seed();
		Activity a = merchants();
		Activity d = details(a, "川味中餐");
		click(d, R.id.btn_remove);
		ok();
		Activity reasons = Host.next();
		type(reasons, R.id.edit_reason, "装修");
		click(reasons, R.id.commit);
		// Typed text alone is not enough; a reason box must be checked before commit goes on.
		assertEquals("请务必填选原因", toast());
		((CheckBox) reasons.findViewById(R.id.check_1)).setChecked(true);
		click(reasons, R.id.commit);
		ok();
		assertEquals("禁用成功", toast());
		back(d, reasons);
		assertTrue(d.isFinishing());
		back(a, d);
		// Disabling moves the merchant off the settled tab (3 to 2) and sets settledState 4.
		assertEquals("目前入驻商户数:2", label(a, 0));
		assertEquals(4, merchant(10).optInt("settledState"));

		page(a, 2);
		assertTrue(rows(list(a, 2)).contains("川味中餐"));
		row(list(a, 2), 1 + indexOf(list(a, 2), "川味中餐"));
		Activity reset = Host.next();
		assertTrue(Host.screen(reset), Host.screen(reset).contains("商户已停业"));
		click(reset, R.id.btn_remove);
		// Restoring from the disabled tab sets settledState back to 3 and drops the merchant from
		// that tab.
		assertEquals("恢复成功", toast());
		back(a, reset);
		assertFalse(rows(list(a, 2)).contains("川味中餐"));
		assertEquals(3, merchant(10).optInt("settledState"));
	}

	@Test
	public void aDisabledMerchantIsDeletedWithReasons() throws Exception {
		seed();
		Activity a = merchants();
		page(a, 2);
		row(list(a, 2), 1 + indexOf(list(a, 2), "已禁用酒吧"));
		Activity reset = Host.next();
		click(reset, R.id.btn_delete);
		ok();
		Activity reasons = Host.next();
		((CheckBox) reasons.findViewById(R.id.check_4)).setChecked(true);
		click(reasons, R.id.commit);
		ok();
		assertEquals("删除成功", toast());
		back(reset, reasons);
		back(a, reset);
		// Deletion removes merchant 12's row and brings the disabled count to 0.
		assertNull(merchant(12));
		assertEquals("目前禁用商户数:0", label(a, 2));
	}

	@Test
	public void allOnTheWaitingTabDropsTheCategory() throws Exception {
		// Two waiting merchants with different storeSort values, so the category filter keeps only
		// one.
		addMerchant(11, "待入驻面馆", 5, 0, "regionId", "440305", "storeSort", 1, "storeSortSmall", 101);
		addMerchant(15, "待入驻果铺", 5, 0, "regionId", "440305", "storeSort", 3, "storeSortSmall", 301);
		Activity a = merchants();
		page(a, 1);
		assertEquals(2, count(list(a, 1)));
		popupItem(a, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		assertEquals(1, count(list(a, 1)));
		// On the waiting tab, item 2 drops the category and both merchants return.
		popupItem(a, "titlePopup", 2);
		assertEquals(2, count(list(a, 1)));
	}
}
