/*
 * Checks the four tabs of 经营分析 against rows inserted into Backend before the screen opens. They
 * are the profit trend with order totals, consumption counts with the category pie, the store
 * ranking, and the red-packet guide per store category. Each test opens the screen through
 * business, then picks periods from popups or from date screens whose outcome result hands back.
 * Dates come from day and time offsets from today, so the expected x labels and day counts move
 * with the clock.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.example.agent.homepage.business.BusinessanalysisActivity;
import com.example.agent.homepage.business.GuideActivity;
import com.example.agent.homepage.business.PieChartActivity;
import com.example.agent.homepage.merchantadministrate.MerchantdetailsActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 经营分析: the profit trend, consumption statistics, store ranking and red-packet guide. */
public class AnalysisTest extends AgentBusinessBase {

	/**
	 * Signs in, taps the business tile inside the home fragment's view, and returns the screen it
	 * started.
	 */
	private static Activity business() throws Exception {
		Activity agent = agent();
		Host.click(fragment(agent, R.id.frag_home).findViewById(R.id.business_layout));
		return Host.next();
	}

	@Test
	public void theTrendShowsTheRegionsProfitPerDayForThePeriodPicked() throws Exception {
		// Region 101's profits today, yesterday and ten days back set the chart's x values, while
		// the orders feed the money and count. Merchant 3's 999.0 is not counted.
		insert("profits", "profitId", 10, "agRegionId", 101, "money", 2.0, "moneyType", 2, "typeId", 1, "createDate", time(-1));
		insert("profits", "profitId", 11, "agRegionId", 101, "money", 3.5, "moneyType", 3, "typeId", 1, "createDate", time(0));
		insert("profits", "profitId", 12, "agRegionId", 101, "money", 1.5, "moneyType", 2, "typeId", 2, "createDate", time(0));
		insert("profits", "profitId", 13, "agRegionId", 101, "money", 9.0, "moneyType", 2, "typeId", 1, "createDate", time(-10));
		insert("orders", "orderId", 10, "merchantId", 1, "userNo", "13600000009", "payValue", 100.0, "createDate", time(0));
		insert("orders", "orderId", 11, "merchantId", 2, "userNo", "13600000009", "payValue", 50.0, "createDate", time(-2));
		insert("orders", "orderId", 12, "merchantId", 2, "userNo", "13600000008", "payValue", 200.0, "createDate", time(-10));
		insert("orders", "orderId", 13, "merchantId", 3, "userNo", "13600000008", "payValue", 999.0, "createDate", time(0));
		Activity business = business();
		assertEquals(BusinessanalysisActivity.class, business.getClass());
		// All time: the seed's two days in 2024 and the three added days; region 101's six payments.
		assertEquals("591.0元", text(business, R.id.merchant_money));
		// The inserted orders of merchants 1 and 2 give 100 + 50 + 200 = 350 of the 591.0, leaving
		// 241.0 over three seed payments.
		assertEquals("6笔", text(business, R.id.merchant_num));
		assertEquals("全部", text(business, R.id.text_view));
		LineData all = ((LineChart) business.findViewById(R.id.chart)).getLineData();
		// X labels are the day strings with their first five characters cut, in date order. The
		// day-2 order has no profit that day, so it gets no point.
		assertEquals(Arrays.asList("05-01", "05-03", day(-10).substring(5), day(-1).substring(5), day(0).substring(5)), all.getXVals());

		click(business, R.id.name3);
		popupItem(1);
		assertEquals("最近一周", text(business, R.id.text_view));
		// Over the week only the orders of today and two days back count, 100 + 50 = 150.0 over 2,
		// and the ten-day-old rows drop out.
		assertEquals("150.0元", text(business, R.id.merchant_money));
		assertEquals("2笔", text(business, R.id.merchant_num));
		LineData week = ((LineChart) business.findViewById(R.id.chart)).getLineData();
		assertEquals(Arrays.asList(day(-1).substring(5), day(0).substring(5)), week.getXVals());
		// Today's point sums profits 11 and 12, 3.5 + 1.5 = 5.0, though their moneyType and typeId
		// differ. It sits at x index 1, after yesterday.
		assertEquals(5.0f, week.getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0.001f);
		assertEquals(1, week.getDataSetByIndex(0).getEntryForIndex(1).getXIndex());

		click(business, R.id.name3);
		// Item 3 of the period popup returns to 全部 and the all-time total.
		popupItem(3);
		assertEquals("全部", text(business, R.id.text_view));
		assertEquals("591.0元", text(business, R.id.merchant_money));
	}

	@Test
	public void theConsumptionStatisticsFollowThePickedRangeAndItsPieChartLabelsEachShare() throws Exception {
		// A fourth region-101 store, created now in category 3, counts as the one new store.
		insert("merchants", "merchantId", 4, "merchantName", "南山果园", "agRegionId", 101, "salemanId", 1, "settledState", 3,
				"storeSort", 3, "storeSortSmall", 301, "per", "15", "address", "", "street", "", "imgUrl", "",
				"createTime", System.currentTimeMillis());
		insert("orders", "orderId", 10, "merchantId", 4, "userNo", "13600000009", "payValue", 30.0, "createDate", time(0));
		insert("orders", "orderId", 11, "merchantId", 1, "userNo", "13600000008", "payValue", 90.0, "createDate", time(-20));
		Activity business = business();
		click(business, R.id.radio1);
		assertEquals("3个", text(business, R.id.con_mer_num));
		assertEquals("1个", text(business, R.id.con_new_num));
		// Before a range is picked the order twenty days back still counts, giving two users. From
		// yesterday to today only 13600000009 remains.
		assertEquals("2个", text(business, R.id.con_user_num));

		click(business, R.id.time);
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, day(-1));
		type(dates, R.id.tv_end_date, day(0));
		click(dates, R.id.btn_ok);
		result(business, dates);
		assertEquals(day(-1) + "~" + day(0), text(business, R.id.time));
		assertEquals("1个", text(business, R.id.con_user_num));

		// Stores: 美食 2 of 3, 休闲娱乐 none, 生鲜果蔬 1 of 3, 丽人 none: the zero shares are left out.
		click(business, R.id.merchant_type);
		Activity pie = Host.next();
		assertEquals(PieChartActivity.class, pie.getClass());
		PieData data = ((PieChart) pie.findViewById(R.id.pieChart)).getData();
		List<String> labels = new ArrayList<>();
		for (Entry e : data.getDataSet().getYVals()) {
			// Each label pairs the x label at the entry's index with its share, so an omitted
			// category shows up as a missing label.
			labels.add(data.getXVals().get(e.getXIndex()) + " " + e.getVal());
		}
		assertEquals(Arrays.asList("美食 0.6667", "生鲜果蔬 0.3333"), labels);
	}

	@Test
	public void aRangeEndingBeforeItStartsIsRefused() throws Exception {
		Activity business = business();
		click(business, R.id.radio1);
		click(business, R.id.time);
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, day(0));
		type(dates, R.id.tv_end_date, day(-3));
		click(dates, R.id.btn_ok);
		// An end before the start only toasts, and the date screen stays open.
		assertEquals("结束时间不能小于开始时间", toast());
		assertFalse(dates.isFinishing());
	}

	@Test
	public void theStoreRankingSortsByTheMeasurePickedAndOpensAStore() throws Exception {
		insert("orders", "orderId", 10, "merchantId", 1, "userNo", "13600000009", "payValue", 300.0, "createDate", time(0));
		insert("orders", "orderId", 11, "merchantId", 2, "userNo", "13600000008", "payValue", 40.0, "createDate", time(-1));
		insert("orders", "orderId", 12, "merchantId", 2, "userNo", "13600000007", "payValue", 60.0, "createDate", time(-2));
		Activity business = business();
		click(business, R.id.radio2);
		ListView ranking = ((PullToRefreshListView) business.findViewById(R.id.gvw)).getRefreshableView();
		// The default order is by 流水: merchant 1 has 300.0 from one order, and merchant 2 has 40 +
		// 60 = 100.0 from two orders by two members.
		assertEquals("流水：300.0\n南山小厨\n笔数：1\n会员：1\n流水：100.0\n海岸咖啡\n笔数：2\n会员：2\n", texts(ranking));

		click(business, R.id.search);
		popupItem(2);
		// Item 2 of the measure popup puts 海岸咖啡 first, as only its count or member figure, 2
		// against 1, can do.
		assertTrue(texts(ranking).indexOf("海岸咖啡") < texts(ranking).indexOf("南山小厨"));
		// Position 1 lands on 海岸咖啡, so the started store screen gets MerchantId 2 as a string
		// extra.
		row(ranking, 1);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MerchantdetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("MerchantId"));
	}

	@Test
	public void theGuideCountsTheDaysRedPacketsByStoreCategoryAndOpensACategorysPackets() throws Exception {
		// packet 4 is 南山小厨's cash coupon, packet 6 海岸咖啡's goods
		insert("redbagRecords", "recordId", 10, "redbagId", 4, "userNo", "13600000009", "receiveDate", time(0), "useDate", time(0));
		insert("redbagRecords", "recordId", 11, "redbagId", 6, "userNo", "13600000009", "receiveDate", time(0), "useDate", "");
		insert("redbagRecords", "recordId", 12, "redbagId", 6, "userNo", "13600000008", "receiveDate", time(-3), "useDate", "");
		Activity business = business();
		click(business, R.id.radio3);
		assertEquals("1", text(business, R.id.text_num1));
		assertEquals("实物(个)：0", text(business, R.id.text_num2));
		// text_num4 counts records received in the range: 2 today, and 3 once day -3 is included.
		// The 实物 1 is record 11's goods packet.
		assertEquals("2", text(business, R.id.text_num4));
		assertEquals("实物(个)：1", text(business, R.id.text_num5));
		ExpandableListView groups = (ExpandableListView) business.findViewById(R.id.pinned_listView);
		// Each category lists its packets and then a 点击查看更多 row, and 休闲娱乐 has only that row.
		assertTrue(texts(groups), texts(groups).startsWith("美食  ▼\n南山小厨30元现金券   ￥30\n海岸咖啡饮品券   ￥25\n点击查看更多\n休闲娱乐  ▼\n点击查看更多\n"));

		// Flat position 3 is 美食's 点击查看更多 row, after its header and two packets.
		row(groups, 3);
		Activity guide = Host.next();
		assertEquals(GuideActivity.class, guide.getClass());
		assertEquals("美食", text(guide, R.id.title_name));
		String packets = texts(((PullToRefreshGridView) guide.findViewById(R.id.listView1)).getRefreshableView());
		assertTrue(packets, packets.contains("南山小厨30元现金券") && packets.contains("海岸咖啡饮品券"));

		click(business, R.id.layout_time);
		Activity dates = Host.next();
		type(dates, R.id.tv_start_date, day(-3));
		click(dates, R.id.button_ok);
		result(business, dates);
		// Only the start is typed, so the end stays today, and the count is inclusive: day -3
		// through today is 4 days.
		assertEquals(day(-3) + "至" + day(0) + "  共4天", text(business, R.id.text_time));
		assertEquals("3", text(business, R.id.text_num4));
	}
}
