/*
 * Tests the salesman's merchant screen. It covers three tabs (settled, waiting, auditing), their
 * count labels, paging on pull-up, the category, all and date filters from the title popup, and
 * search. It also covers one store's overview: red packets, products, licence and edits to its
 * details. The static helpers, from merchants to overview, are also used by the onboarding and
 * upgrade tests. Fragments are read by reflection from activity fields, and rows are located by
 * their text.
 */
package com.example.fubaagent.merchants;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The salesman's merchants: tabs, filters and search, one store's overview, its packets, products and licence. */
public class SalesmanMerchantsTest extends MerchantsTest {

	/**
	 * Activity field names of the tab fragments by page index: 0 settled, 1 waiting, 2 auditing,
	 * matching the labels checked below.
	 */
	static final String[] TABS = {"meetingfragment", "clinicalfragment", "saleAuditingFragment"};

	static Activity merchants() throws Exception {
		// Signs in as salesman 13900000001, whose shops the settled tab lists.
		Activity home = salesman("13900000001", "123456", 0);
		click(home, R.id.Merchant);
		return Host.next();
	}

	static Fragment tab(Activity a, int page) throws Exception {
		// page indexes TABS, and the fragment must have created its view before pullList or label
		// use it.
		Field f = a.getClass().getDeclaredField(TABS[page]);
		f.setAccessible(true);
		return (Fragment) f.get(a);
	}

	static PullToRefreshListView pullList(Activity a, int page) throws Exception {
		return (PullToRefreshListView) tab(a, page).getView().findViewById(R.id.listView1);
	}

	static ListView list(Activity a, int page) throws Exception {
		return pullList(a, page).getRefreshableView();
	}

	static String label(Activity a, int page) throws Exception {
		return ((android.widget.TextView) tab(a, page).getView().findViewById(R.id.tv_num)).getText().toString();
	}

	static void page(Activity a, int page) {
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(page);
		// Settling after the page switch lets the newly shown tab finish loading before its list
		// is read.
		Host.settle();
	}

	/**
	 * Turns a row's place in the laid-out children into an adapter position by adding the first
	 * visible position. For example, a name on the third laid-out row with first visible 4 gives
	 * 6. Each row must render as one line of rows().
	 */
	static int indexOf(ListView list, String name) {
		String[] rows = rows(list).split("\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(name)) {
				return i + list.getFirstVisiblePosition();
			}
		}
		throw new AssertionError(name + " not in\n" + rows(list));
	}

	/** Opens the overview of one of the salesman's settled stores. */
	static Activity overview(Activity a, String name) throws Exception {
		// Taps the row found by name on the settled tab; the overview is the activity that tap
		// starts.
		row(list(a, 0), indexOf(list(a, 0), name));
		return Host.next();
	}

	@Test
	public void tabsCountAndPageTheSalesmansMerchantsAndFilterThem() throws Exception {
		// Ten settled shops of salesman 1: 店10 and 店11 get category 3/301, and 店12 to 店19 get
		// 1/101.
		for (int i = 10; i < 20; i++) {
			addMerchant(i, "店" + i, 3, 1, "storeSort", i < 12 ? 3 : 1, "storeSortSmall", i < 12 ? 301 : 101);
		}
		// One store of another salesman, one waiting store (state 5, no salesman) and one in
		// auditing (state 2); only the last two are counted on this salesman's tabs.
		addMerchant(20, "别人的店", 3, 2);
		addMerchant(21, "待入驻面馆", 5, 0, "regionId", "440305");
		addMerchant(22, "审核中花店", 2, 1);
		Activity a = merchants();
		// 11 is the ten added shops plus the seeded 南山小厨.
		assertEquals("目前入驻商户数:11", label(a, 0));
		assertEquals("等待入驻商户数:1", label(a, 1));
		assertEquals("目前待审核商户数:1", label(a, 2));
		// The first page holds 10 rows; a pull-up loads the eleventh.
		assertEquals(10, count(list(a, 0)));
		assertTrue(rows(list(a, 0)), rows(list(a, 0)).contains("业务员："));
		pull(pullList(a, 0), false);
		assertEquals(11, count(list(a, 0)));
		assertTrue(rows(list(a, 1)).contains("待入驻面馆"));
		assertTrue(rows(list(a, 2)).contains("审核中花店"));

		popupItem(a, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		// 美食 / 中餐: 店12 to 店19 and the seed's 南山小厨
		assertEquals(9, count(list(a, 0)));
		assertFalse(rows(list(a, 0)).contains("店10"));

		// Entry 3 clears the category, so the search that follows covers all settled shops and
		// only 南山小厨 matches.
		popupItem(a, "titlePopup", 3);
		click(a, R.id.search_merchant);
		Activity search = Host.next();
		type(search, R.id.edit_search, "南山");
		click(search, R.id.button_search);
		back(a, search);
		assertEquals(1, count(list(a, 0)));
		assertTrue(rows(list(a, 0)).contains("南山小厨"));
	}

	@Test
	public void allClearsTheCategoryBeforeADateRange() throws Exception {
		for (int i = 10; i < 14; i++) {
			addMerchant(i, "店" + i, 3, 1, "storeSort", i < 12 ? 3 : 1, "storeSortSmall", i < 12 ? 301 : 101);
		}
		Activity a = merchants();
		popupItem(a, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		// The category keeps 店12, 店13 and the seeded 南山小厨.
		assertEquals(3, count(list(a, 0)));
		// Entry 3 clears the category before entry 1 opens the date screen. addMerchant spaces
		// createTime one day per id, so the range picks 店10 to 店13 by their ids.
		popupItem(a, "titlePopup", 3);
		popupItem(a, "titlePopup", 1);
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, "2024-05-10");
		type(dates, R.id.tv_end_date, "2024-05-15");
		click(dates, R.id.btn_ok);
		back(a, dates);
		// 店10 to 店13, whatever their category
		assertEquals(4, count(list(a, 0)));
	}

	@Test
	public void refreshingTheWaitingTabStartsAgainAtPageOne() throws Exception {
		// Twelve waiting stores: the first page shows 10, a pull-up shows all 12, and a search
		// starts again from page one, showing 10.
		for (int i = 10; i < 22; i++) {
			addMerchant(i, "待入驻" + i, 5, 0, "regionId", "440305");
		}
		Activity a = merchants();
		page(a, 1);
		assertEquals(10, count(list(a, 1)));
		pull(pullList(a, 1), false);
		assertEquals(12, count(list(a, 1)));
		click(a, R.id.search_merchant);
		Activity search = Host.next();
		type(search, R.id.edit_search, "待入驻");
		click(search, R.id.button_search);
		back(a, search);
		assertEquals(10, count(list(a, 1)));
	}

	@Test
	public void theOverviewCountsAndListsTheStoresRedPackets() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// The day cycles as i % 9 + 1, so i = 1 gives day 2 and i = 9 gives day 1, which keeps
			// every day a single digit.
			Backend.insert("redbagPurchases", Backend.obj("merchantId", 1, "redBagName", "满减" + i, "redBagPic", i == 1 ? "" : "/upload/8/1.png", "money", 5.5,
					"buyRedbagCount", 10, "createDate", "2024-05-0" + (i % 9 + 1)));
		}
		// One published packet for store 1, delivered to store 2 on the next line.
		Backend.insert("redbags", Backend.obj("redbagId", 9, "merchantId", 1, "salemanId", 1, "name", "开业红包", "pic", "", "money", 200.0,
				"count", 50, "receiveNum", 20, "usingNum", 5, "status", 2, "type", 2));
		Backend.insert("redbagDeliveries", Backend.obj("redbagId", 9, "merchantId", 2, "count", 30, "getCount", 12, "yinCount", 4));
		Activity a = merchants();
		Activity shop = overview(a, "南山小厨");
		assertEquals("南山小厨", text(shop, R.id.tv_shopname));
		// its five seeded packets and this one
		assertEquals("6", text(shop, R.id.tv_num));
		// tv_num2 counts the twelve purchases inserted above.
		assertEquals("12", text(shop, R.id.tv_num2));

		click(shop, R.id.l_get);
		Activity bought = Host.next();
		PullToRefreshGridView grid = (PullToRefreshGridView) bought.findViewById(R.id.listView1);
		// The first page shows 10 of the 12 purchases.
		assertEquals(10, grid.getRefreshableView().getAdapter().getCount());
		assertTrue(rows(grid.getRefreshableView()).contains("价值5.5元"));
		JSONObject store = merchant(1);
		// The store row is taken out between pages, so the next page request is refused with a
		// toast.
		Backend.table("merchants").remove(store);
		pull(grid, false);
		assertEquals("商户不存在", toast());
		Backend.table("merchants").add(store);
		pull(grid, false); // the refused page is asked for again
		assertEquals(12, grid.getRefreshableView().getAdapter().getCount());

		click(shop, R.id.l_out);
		Activity published = Host.next();
		GridView packets = ((PullToRefreshGridView) published.findViewById(R.id.listView1)).getRefreshableView();
		assertTrue(rows(packets), rows(packets).contains("开业红包"));
		// Tapping the first packet opens the stores it was delivered to.
		row(packets, 0);
		Activity delivery = Host.next();
		GridView stores = ((PullToRefreshGridView) delivery.findViewById(R.id.listView1)).getRefreshableView();
		assertTrue(rows(stores), rows(stores).contains("海岸咖啡"));
	}

	@Test
	public void theOverviewOpensTheProductsAndTheLicence() throws Exception {
		Backend.insert("products", Backend.obj("productId", 10, "merchantId", 1, "proName", "招牌套餐", "createDate", "2024-05-01",
				"realMoney", "38", "money", "58", "proPicSmall", "", "status", 1));
		// sheerFlag and a licence path are set on store 1, after which l_sign opens SignActivity.
		merchant(1).put("sheerFlag", 1).put("cpLicense", "/upload/3/9.png");
		Activity a = merchants();
		Activity shop = overview(a, "南山小厨");
		click(shop, R.id.lay_shop);
		Activity products = Host.next();
		assertTrue(Host.screen(products), Host.screen(products).contains("招牌套餐"));
		click(shop, R.id.l_sign);
		Activity licence = Host.next();
		assertEquals("SignActivity", licence.getClass().getSimpleName());
		assertTrue(Backend.table("uploads").isEmpty());
	}

	@Test
	public void theSalesmanChangesTheStoresLicenceCodeAndAddress() throws Exception {
		Activity a = merchants();
		Activity shop = overview(a, "南山小厨");
		click(shop, R.id.l_information);
		Activity details = Host.next();
		// The licence code is edited through a dialog and shown back with a ✎ prefix.
		click(details, R.id.layout_yinye);
		((android.widget.EditText) dialogView().findViewById(R.id.edit_tiaojian)).setText("91440300MA5F");
		ok();
		assertEquals("修改成功", toast());
		assertEquals("✎91440300MA5F", text(details, R.id.tv_num));

		// Confirming the address dialog opens a location screen, where an empty street is refused
		// before the new one is saved.
		click(details, R.id.layout_details);
		((android.widget.EditText) dialogView().findViewById(R.id.update_name)).setText("学府路9号");
		ok();
		Activity location = Host.next();
		type(location, R.id.location_street, "");
		click(location, R.id.location_sure);
		assertEquals("地址不能为空", toast());
		type(location, R.id.location_street, "学府路9号");
		click(location, R.id.location_sure);
		assertEquals("地址修改成功", toast());
		back(details, location);
		assertEquals("学府路9号", text(details, R.id.tv_address));
		assertEquals("学府路9号", merchant(1).getString("street"));
	}

	@Test
	public void allOnTheWaitingTabDropsTheCategory() throws Exception {
		// Two waiting stores in different categories: the category filter keeps one, and popup
		// entry 1 on this tab brings both back.
		addMerchant(11, "待入驻面馆", 5, 0, "regionId", "440305", "storeSort", 1, "storeSortSmall", 101);
		addMerchant(15, "待入驻果铺", 5, 0, "regionId", "440305", "storeSort", 3, "storeSortSmall", 301);
		Activity a = merchants();
		page(a, 1);
		assertEquals(2, count(list(a, 1)));
		popupItem(a, "titlePopup", 0);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish));
		assertEquals(1, count(list(a, 1)));
		popupItem(a, "titlePopup", 1);
		assertEquals(2, count(list(a, 1)));
	}
}
