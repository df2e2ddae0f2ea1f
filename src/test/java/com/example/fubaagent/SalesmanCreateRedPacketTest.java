/*
 * Exercises the salesman's red-packet creation from the red-packet list screen. createFor南山小厨
 * opens CreateRedpackageActivity and chooses the merchant, and back() hands the chooser's result
 * to the create screen. upload feeds a generated PNG through the album pick and the crop screen.
 * pickDate sets a date relative to today and returns it as yyyy-MM-dd for comparison with the
 * stored row. tick and pickDistrict drive the priority-merchant grid and the region wheel dialog.
 * The tests then check validation toasts, the fields of the new redbags row 9, the list refresh
 * and the re-edit screen.
 */
package com.example.fubaagent;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bigkoo.pickerview.view.WheelView;
import com.example.agent.homepage.redpackageadministrate.RedBagSearchActivity;
import com.example.salesman.redpackage.AgainFirstActivity;
import com.example.salesman.redpackage.ChooseMerchantActivity;
import com.example.salesman.redpackage.CreateRedpackageActivity;
import com.example.salesman.redpackage.FirsteMerchantActivity;
import com.example.salesman.redpackage.SalemanAllredpackageFragment;
import com.example.salesman.redpackage.SearchMainActivity;
import com.example.util.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.zw_camera_photo.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman creates a red packet with priority-delivery merchants. */
public class SalesmanCreateRedPacketTest extends RedPacketTests {

	/** Picks a date in the date dialog the view opens, days from today. */
	private static String pickDate(Activity create, int id, int days) {
		// The date is computed before the dialog opens, so the returned string matches exactly
		// what was set; Calendar.add rolls over month and year ends, so days = -1 on the first of
		// a month gives the last day of the previous month.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		click(create, id);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes a zero-based month while the returned string adds 1, so January
		// is set as 0 and returned as 01.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settling lets the dialog's listener fill the field or show its refusal toast before the
		// caller reads it.
		Host.settle();
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Ticks a merchant cell of the priority-delivery grid. */
	private static void tick(Activity first, int position) {
		// populateItems lays out the grid's cells, which getChildAt needs; a position counts
		// laid-out cells, not a merchant id.
		AbsListView grid = ((PullToRefreshGridView) first.findViewById(R.id.listView1)).getRefreshableView();
		shadowOf(grid).populateItems();
		grid.getChildAt(position).findViewById(R.id.checkBox1).performClick();
	}

	/** Opens the create screen and chooses the packet's merchant (南山小厨). */
	private static Activity createFor南山小厨(FragmentActivity screen) throws Exception {
		click(screen, R.id.rl_create);
		Activity create = Host.next();
		assertEquals(CreateRedpackageActivity.class, create.getClass());
		click(create, R.id.lay_choose);
		Activity choose = Host.next();
		assertEquals(ChooseMerchantActivity.class, choose.getClass());
		// Row 0 of the chooser grid is the merchant that the create screen must show as 南山小厨 after
		// the result is returned.
		row(((PullToRefreshGridView) choose.findViewById(R.id.listView1)).getRefreshableView(), 0);
		back(create, choose);
		assertEquals("南山小厨", text(create, R.id.text_shanghu));
		return create;
	}

	/** Uploads the packet's picture: album, crop, upload. */
	private static void upload(Activity create) throws Exception {
		// The write permission, the parent directory of FileUtil.IMG_CACHE1 and the source PNG are
		// all set up before the picture item is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		new File(FileUtil.IMG_CACHE1).getParentFile().mkdirs();
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.png");
		FileOutputStream out = new FileOutputStream(png);
		// A blank 64×64 ARGB bitmap is enough content for the album answer below.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(create, R.id.ima);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		// No album app runs, so the test answers the ACTION_PICK request itself with RESULT_OK and
		// the file's Uri.
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// That answer makes the create screen start the crop screen; returning its result triggers
		// the upload whose toast is checked.
		Activity crop = Host.next();
		back(create, crop);
		assertEquals("上传成功", toast());
	}

	@Test
	public void createCashPacketWithPriorityMerchant() throws Exception {
		FragmentActivity screen = salesmanRedPackets();
		Activity create = createFor南山小厨(screen);
		click(create, R.id.btn_complete);
		// Submitting before any picture is uploaded is refused first, ahead of every other field
		// check.
		assertEquals("请先上传店招图", toast());

		upload(create);

		click(create, R.id.lay_choose1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_02).performClick(); // 现金券
		ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick(); // 无条件
		type(create, R.id.edt_num, "600");
		type(create, R.id.edt_price, "20");
		// The two derived fields split the typed price of 20 into 16.00 and 4.00, which add back
		// up to 20.
		assertEquals("16.00", text(create, R.id.edt_zhekou));
		assertEquals("4.00", text(create, R.id.edt_en));
		// A start one day in the past is refused with a toast, and the later submit shows the
		// field stayed empty.
		pickDate(create, R.id.tv_starttime, -1);
		assertEquals("该时间已过时，请重新选取", toast());
		String end = pickDate(create, R.id.tv_endtime, 30);
		type(create, R.id.edt_summary, "到店消费可用");

		click(create, R.id.lay_first);
		Activity first = Host.next();
		assertEquals(FirsteMerchantActivity.class, first.getClass());
		assertTrue(Host.screen(first).contains("海岸咖啡"));
		// Cell 0 is 海岸咖啡, which then appears on the create screen after FirsteMerchantActivity's
		// result is handed back.
		tick(first, 0);
		click(first, R.id.tv_commit);
		back(create, first);
		assertTrue(Host.screen(create).contains("海岸咖啡"));

		click(create, R.id.btn_complete);
		assertEquals("请选择开始时间", toast()); // the refused date is not kept
		String start = pickDate(create, R.id.tv_starttime, 0); // today passes the app's check and the server's
		click(create, R.id.btn_complete);
		// The positive button of the confirmation dialog sends the packet; settling lets the reply
		// and its toast arrive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("红包创建成功，等待代理商审核", toast());
		// The new packet gets id 9. It must hold merchant 1, 600 packets of 20.0, type 2 for the
		// 现金券 choice, the two picked dates, the one ticked priority merchant as [2], and status 1.
		JSONObject made = bag(9);
		assertEquals(1, made.getInt("merchantId"));
		assertEquals(600, made.getInt("count"));
		assertEquals(20.0, made.getDouble("money"), 0);
		assertEquals(2, made.getInt("type"));
		assertEquals(start, made.getString("startDate"));
		assertEquals(end, made.getString("endDate"));
		assertEquals("[2]", made.getJSONArray("takePutId").toString());
		assertEquals(1, made.getInt("status"));
		// Handing the create screen's result back to the list screen brings the all-packets tab to
		// 6 rows, among them the new 20.0元现金券.
		back(screen, create);
		ListView all = list(fragment(screen, SalemanAllredpackageFragment.class));
		assertEquals(6, rows(all));
		assertTrue(Host.screen(screen).contains("20.0元现金券"));
	}

	@Test
	public void cancelledCashVoucherKeepsTheTypeChosenBefore() throws Exception {
		FragmentActivity screen = salesmanRedPackets();
		Activity create = createFor南山小厨(screen);
		upload(create);
		click(create, R.id.lay_choose1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_01).performClick(); // 实物红包
		click(create, R.id.lay_choose1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_02).performClick(); // 现金券
		// Cancelling the follow-up dialog of 现金券 leaves the previously chosen 实物红包 in place, and
		// that choice is stored as type 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_3).performClick(); // 取消
		assertEquals("实物红包", text(create, R.id.text));
		type(create, R.id.edt_name, "招牌套餐");
		type(create, R.id.edt_num, "600");
		type(create, R.id.edt_price, "20");
		pickDate(create, R.id.tv_starttime, 0);
		pickDate(create, R.id.tv_endtime, 30);
		type(create, R.id.edt_summary, "到店消费可用");
		click(create, R.id.btn_complete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("红包创建成功，等待代理商审核", toast());
		assertEquals(3, bag(9).getInt("type")); // the goods packet chosen before
		assertEquals("招牌套餐", bag(9).getString("name"));
	}

	@Test
	public void priorityMerchantsFilterByCategoryAndKeepTheLimit() throws Exception {
		// Six extra merchants in region 101 are added: the first two with storeSortSmall 102, the
		// other four with 101.
		for (int i = 0; i < 6; i++) {
			Backend.insert("merchants", Backend.obj("merchantId", 10 + i, "merchantName", "街坊店" + i, "cpAccount", "1370000001" + i,
					"agRegionId", 101, "salemanId", 2, "address", "广东省深圳市南山区", "street", "后海大道" + i + "号", "imgUrl", "",
					"settledState", 3, "storeSort", 1, "storeSortSmall", i < 2 ? 102 : 101));
		}
		// A priorityNum of 1 sets the cap that the last commit hits.
		Backend.row("regionRates", "agRegionId", 101).put("priorityNum", 1);
		FragmentActivity screen = salesmanRedPackets();
		Activity create = createFor南山小厨(screen);
		click(create, R.id.lay_first);
		Activity first = Host.next();
		AbsListView grid = ((PullToRefreshGridView) first.findViewById(R.id.listView1)).getRefreshableView();
		// 7 cells: the 6 inserted merchants plus one from the seed data.
		assertEquals(7, grid.getCount());
		// This tick happens before filtering; the first commit after filtering is still refused,
		// so it no longer counts.
		tick(first, 5);

		// 筛选 → 分类 → 餐饮 / 咖啡
		click(first, R.id.title_name2);
		ListView actions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.title_list);
		// Row 0 of the popup's action list opens the category picker, whose wheels are set to the
		// first category and its second subcategory.
		row(actions, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.options1)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.options2)).setCurrentItem(1);
		picker.findViewById(R.id.tv_finish).performClick();
		Host.settle();
		// Three cells remain after the filter, among them 街坊店0 (one of the two with storeSortSmall
		// 102) and 海岸咖啡.
		assertEquals(3, grid.getCount());
		assertTrue(Host.screen(first).contains("街坊店0") && Host.screen(first).contains("海岸咖啡"));

		click(first, R.id.tv_commit);
		assertEquals("最少选择一个商户", toast());
		tick(first, 0);
		tick(first, 1);
		click(first, R.id.tv_commit);
		// Two ticks exceed the priorityNum of 1 set above, so the commit is refused with the limit
		// in the message.
		assertEquals("最多只能添加1个商户", toast());
	}

	/**
	 * Collects the view and all its descendants depth-first, each parent before its children.
	 */
	private static void views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** In the open region picker, turns the district wheel to that row and confirms. */
	private static void pickDistrict(int district) {
		List<View> all = new ArrayList<>();
		// The picker's wheels are found by walking the dialog's decor view; index 2 is the third
		// WheelView in that order, after the province and city wheels.
		views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
		List<WheelView> wheels = new ArrayList<>();
		for (View v : all) {
			if (v instanceof WheelView) {
				wheels.add((WheelView) v);
			}
		}
		wheels.get(2).setCurrentItem(district);
		for (View v : all) {
			// The confirm button is found by its text 确定 rather than by an id.
			if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
		Host.settle();
	}

	@Test
	public void priorityMerchantsByAreaAndSearchThenEditAgain() throws Exception {
		// Twelve merchants in 南山区 of region 101 fill more than one page: 10 on the first page and
		// 12 after one pull-up.
		for (int i = 0; i < 12; i++) {
			Backend.insert("merchants", Backend.obj("merchantId", 10 + i, "merchantName", "街坊店" + i, "cpAccount", "13700000100",
					"agRegionId", 101, "salemanId", 2, "address", "广东省深圳市南山区", "street", "后海大道" + i + "号", "imgUrl", "",
					"settledState", 3));
		}
		FragmentActivity screen = salesmanRedPackets();
		Activity create = createFor南山小厨(screen);
		click(create, R.id.lay_first);
		Activity first = Host.next();
		click(first, R.id.title_name2);
		row((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.title_list), 1); // 区域
		// District row 1 leaves a single cell, 福田鲜果.
		pickDistrict(1); // 广东省 深圳市 福田区
		assertEquals(1, ((PullToRefreshGridView) first.findViewById(R.id.listView1)).getRefreshableView().getCount());
		assertTrue(Host.screen(first).contains("福田鲜果"));

		click(first, R.id.search_frist);
		Activity search = Host.next();
		assertEquals(RedBagSearchActivity.class, search.getClass());
		type(search, R.id.edit_search, "街坊");
		click(search, R.id.button_search);
		Activity found = Host.next();
		assertEquals(SearchMainActivity.class, found.getClass());
		PullToRefreshGridView results = (PullToRefreshGridView) found.findViewById(R.id.search_list);
		// The search keeps the area picked before, and none of the 街坊 merchants lie in 福田区.
		assertEquals(0, results.getRefreshableView().getCount()); // none in 福田区
		click(found, R.id.search_btn);
		pickDistrict(0); // 南山区
		assertEquals(10, results.getRefreshableView().getCount());
		// Pulling up loads the next page, taking the count from 10 to 12.
		pull(results, true);
		assertEquals(12, results.getRefreshableView().getCount());
		shadowOf(results.getRefreshableView()).populateItems();
		// Ticks cell 11, the last of the 12. Picking an area again reloads page one with 10 cells,
		// and the create screen later shows no 街坊店11, so this tick is not kept.
		results.getRefreshableView().getChildAt(11).findViewById(R.id.checkBox1).performClick();
		click(found, R.id.search_btn);
		pickDistrict(0); // a new area starts again at its first page
		assertEquals(10, results.getRefreshableView().getCount());
		shadowOf(results.getRefreshableView()).populateItems();
		results.getRefreshableView().getChildAt(0).findViewById(R.id.checkBox1).performClick();
		click(found, R.id.btn_commit);
		back(search, found);
		// After destruction no receiver may remain registered for
		// SearchMainActivity.FIRST_SHOP_NUM_ACTION.
		new Instrumentation().callActivityOnDestroy(found);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(SearchMainActivity.FIRST_SHOP_NUM_ACTION)));
		// Results are handed down the chain in the order the screens were opened from: the search
		// screen to the priority screen, then the priority screen to the create screen.
		back(first, search);
		back(create, first);
		assertTrue(Host.screen(create).contains("街坊店0"));
		assertFalse(Host.screen(create).contains("街坊店11"));

		HorizontalListView strip = (HorizontalListView) create.findViewById(R.id.hori_list);
		// Clicking item 0 of the chosen-merchant strip opens AgainFirstActivity with the kept
		// selection; committing unchanged returns the same merchant.
		strip.performItemClick(null, 0, 0);
		Activity again = Host.next();
		assertEquals(AgainFirstActivity.class, again.getClass());
		assertTrue(Host.screen(again).contains("街坊店0"));
		click(again, R.id.tv_commit);
		back(create, again);
		assertTrue(Host.screen(create).contains("街坊店0"));
	}
}
