/*
 * Checks the agent's income figures per kind of earning in four places. These are the income tab,
 * the older GainssystemActivity, the one-kind detail split into online and offline lists, and the
 * new-merchant list with its filters. Before each test four region-101 profits are added, one each
 * for moneyType 2, 3, 4 and 9, dated today, yesterday and ten days back. The expected totals add
 * them to the seed's two 买单分润 rows. Ranges are picked on a date screen whose result is handed back
 * before the figures are read.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.GainssystemActivity;
import com.example.agent.homepage.gainssystem.GainssystemDetailActivity;
import com.example.agent.homepage.gainssystem.NewMerchantActivity;
import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收益: the income tab, the legacy income screen, the earnings of one kind and the new merchants. */
public class IncomeTest extends AgentBusinessBase {

	@Before
	public void earnings() {
		// moneyType 2 feeds 买单分润, and this is the only added row with typeId 2 and payType 1; it
		// is the one the offline list shows.
		insert("profits", "profitId", 10, "agRegionId", 101, "money", 2.0, "moneyType", 2, "typeId", 2, "userNo", "13612345678",
				"payType", "1", "createDate", time(0));
		insert("profits", "profitId", 11, "agRegionId", 101, "money", 3.25, "moneyType", 3, "typeId", 1, "userNo", "13600000009",
				"payType", "0", "createDate", time(0));
		insert("profits", "profitId", 12, "agRegionId", 101, "money", 4.0, "moneyType", 4, "typeId", 1, "userNo", "13600000009",
				"payType", "0", "createDate", time(-1));
		insert("profits", "profitId", 13, "agRegionId", 101, "money", 1.75, "moneyType", 9, "typeId", 1, "userNo", "13600000009",
				"payType", "0", "createDate", time(-10));
	}

	/**
	 * Selects the income tab and returns the frag_income fragment's view, whose text fields the
	 * tests read.
	 */
	private static View incomeTab(Activity agent) {
		click(agent, R.id.id_system);
		return fragment(agent, R.id.frag_income);
	}

	private static String shown(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theIncomeTabTotalsEachKindAndAppliesThePickedRange() throws Exception {
		Activity agent = agent();
		View income = incomeTab(agent);
		// All time: the seed's 12.50 and 8.00 of 买单分润 as well.
		assertEquals("22.50", shown(income, R.id.text_profit_money));
		assertEquals("3.25", shown(income, R.id.text_vip_money));
		assertEquals("4.00", shown(income, R.id.text_agent_money));
		assertEquals("1.75", shown(income, R.id.text_shop_money));
		// The 31.50 is 22.50 + 3.25 + 4.00 + 1.75, the four kinds together.
		assertEquals("31.50", shown(income, R.id.income_money_all));
		assertEquals("新增商家2", shown(income, R.id.income_new));

		Host.click(income.findViewById(R.id.income_time));
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, day(-1));
		click(dates, R.id.button_ok);
		result(agent, dates);
		assertEquals(day(-1) + "至" + day(0) + "  共2天", shown(income, R.id.income_time));
		assertEquals("2.00", shown(income, R.id.text_profit_money));
		assertEquals("0.00", shown(income, R.id.text_shop_money));
		// From yesterday on, the seed's 买单分润 rows and the ten-day-old 1.75 drop out, so 2.00 +
		// 3.25 + 4.00 = 9.25.
		assertEquals("9.25", shown(income, R.id.income_money_all));
		assertEquals("新增商家0", shown(income, R.id.income_new));
		String rows = texts(((PullToRefreshListView) income.findViewById(R.id.income_list)).getRefreshableView());
		// Rows are counted by their ￥ signs: the three profits dated yesterday or today.
		assertEquals(3, rows.split("￥").length - 1);
		// The newest row comes first, with the money to five decimals and the phone shown as its
		// first three and last four digits.
		assertTrue(rows, rows.startsWith("￥2.00000\n136****5678\n" + time(0)));
	}

	@Test
	public void theLegacyIncomeScreenShowsTheTotalsForThePickedDaysAndAllAgain() throws Exception {
		Activity home = legacyHome();
		click(home, R.id.discountpay);
		Activity gains = Host.next();
		assertEquals(GainssystemActivity.class, gains.getClass());
		assertEquals("22.50", text(gains, R.id.tv_one));
		assertEquals("31.50", text(gains, R.id.tv_all));

		click(gains, R.id.layout_time);
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, day(0));
		click(dates, R.id.btn_ok);
		result(gains, dates);
		assertEquals(day(0) + "至" + day(0), text(gains, R.id.tv_date));
		assertEquals("2.00", text(gains, R.id.tv_one));
		assertEquals("3.25", text(gains, R.id.tv_two));
		assertEquals("0.00", text(gains, R.id.tv_three));
		// For today only, yesterday's 4.00 and the 1.75 fall outside, so 2.00 + 3.25 = 5.25.
		assertEquals("5.25", text(gains, R.id.tv_all));

		click(gains, R.id.title_name2);
		// title_name2 resets the range to all time, and the list then holds the four added and the
		// two seed profits.
		assertEquals("全部时间", text(gains, R.id.tv_datedetail));
		assertEquals("31.50", text(gains, R.id.tv_all));
		String rows = texts(((PullToRefreshListView) gains.findViewById(R.id.listView1)).getRefreshableView());
		assertEquals(6, rows.split("￥").length - 1);
	}

	@Test
	public void aKindsEarningsSplitIntoOnlineAndOffline() throws Exception {
		// Adds an online 买单分润 of 0.50 from two days back, by a third user.
		insert("profits", "profitId", 14, "agRegionId", 101, "money", 0.5, "moneyType", 2, "typeId", 1, "userNo", "13600000007",
				"payType", "0", "createDate", time(-2));
		Activity agent = agent();
		Host.click(incomeTab(agent).findViewById(R.id.text_profit));
		Activity detail = Host.next();
		assertEquals(GainssystemDetailActivity.class, detail.getClass());
		assertEquals("买单分润", text(detail, R.id.title_name));
		// Offline first: today's 2.00; online: the seed's two and the 0.50.
		String offline = texts(fragment(detail, R.id.fragment2));
		assertEquals(1, offline.split("￥").length - 1);
		assertTrue(offline, offline.contains("￥2.00000"));
		// radio0 shows the online fragment: three rows, the new one shown as 136****0007.
		click(detail, R.id.radio0);
		String online = texts(fragment(detail, R.id.fragment1));
		assertEquals(3, online.split("￥").length - 1);
		assertTrue(online, online.contains("136****0007"));
	}

	/** Taps the row of a filter tab's list that shows this text. */
	private static void pick(View filter, String text) {
		// Only the children populateItems laid out are searched, and a missing text fails with the
		// list's whole text.
		ListView list = (ListView) filter.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
				Host.click(list.getChildAt(i));
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	private static View tabContent() {
		// Filter tabs show their choices in a PopupWindow, taken as the application's latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void newMerchantsFilterByPartnerAndCategory() throws Exception {
		// Merchant 4, in region 101 under salesman 2 and category 3, heads the list, with its
		// street shown before its district.
		insert("merchants", "merchantId", 4, "merchantName", "南山果园", "agRegionId", 101, "salemanId", 2, "settledState", 3,
				"storeSort", 3, "storeSortSmall", 301, "per", "15", "address", "南山区", "street", "桃园路2号", "imgUrl", "",
				"createTime", System.currentTimeMillis());
		Activity agent = agent();
		Host.click(incomeTab(agent).findViewById(R.id.income_new));
		Activity merchants = Host.next();
		assertEquals(NewMerchantActivity.class, merchants.getClass());
		ListView list = ((PullToRefreshListView) merchants.findViewById(R.id.listView1)).getRefreshableView();
		assertTrue(texts(list).startsWith("南山果园\n人均消费：15元\n桃园路2号南山区\n"));
		ViewGroup tabs = (ViewGroup) merchants.findViewById(R.id.expandtab_view);

		Host.click(tabs.getChildAt(1));
		// Tab 1 filters by partner: the chosen name becomes the tab's text, and that partner's
		// stores are 4 and 2 but not 1.
		pick(tabContent(), "李娜");
		assertEquals("李娜", ((TextView) tabs.getChildAt(1)).getText().toString());
		String hers = texts(list);
		assertTrue(hers, hers.contains("南山果园") && hers.contains("海岸咖啡") && !hers.contains("南山小厨"));

		Host.click(tabs.getChildAt(0));
		// Tab 0 filters by category: 生鲜果蔬 leaves only merchant 4, and tapping it passes MerchantId
		// 4.
		pick(tabContent(), "生鲜果蔬");
		assertEquals("南山果园\n人均消费：15元\n桃园路2号南山区\n", texts(list));
		row(list, 1);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MerchantdetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("4", store.getStringExtra("MerchantId"));
	}
}
