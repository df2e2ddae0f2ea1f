/*
 * Drives the salesman side of the app end to end under Robolectric. Each test seeds rows through
 * insert or Backend, signs in with salesman(...), and clicks through tabs and screens. It then
 * checks what is shown and what the Backend tables hold afterwards. The private helpers find a tab
 * fragment by its container id, read the next started activity's short class name and format a day
 * in the past. Two more helpers open the balance and pay-password screens, so several tests share
 * the same navigation. Robolectric's recorded intents, dialogs and popups are read right after the
 * click that produced them.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.example.agent.homepage.my.FaPiaoActivity;
import com.example.salesman.SalesmanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The salesman's tabs, home, my page, messages, rewards, withdrawal, pay password, income and analysis. */
public class SalesmanTest extends MoneyTest {

	/**
	 * Returns the fragment in the given container of the signed-in main screen. The tests compare
	 * isHidden across containers to tell which tab shows, so main must be a FragmentActivity or
	 * the cast fails.
	 */
	private static Fragment tab(Activity main, int id) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(id);
	}

	/**
	 * Takes the next intent Robolectric recorded as started and returns its component's short
	 * class name. Each call consumes one recorded intent, and with nothing started getComponent is
	 * called on null and throws.
	 */
	private static String started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
	}

	/**
	 * Subtracts daysAgo whole days in milliseconds from Backend.now() and keeps the first ten
	 * characters of Backend.time's text. The 24L keeps the product long, because in int arithmetic
	 * 25 days (2,160,000,000 ms) already passes 2,147,483,647 and overflows.
	 */
	private static String day(int daysAgo) {
		return Backend.time(Backend.now() - daysAgo * 24L * 3600 * 1000).substring(0, 10);
	}

	@Test
	public void theShellSwitchesTabsShowsTheToDoBadgeTheUpdatePromptAndTheHomeTiles() throws Exception {
		// A version row for app type 6 with forceFlag 0 makes the sign-in raise the optional
		// update prompt checked below.
		insert("version", "versionName", "1.1.0", "appType", 6, "appDesc", new org.json.JSONArray().put("修复已知问题"),
				"updateUrl", "http://www.example/app.apk", "forceFlag", 0);
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's context wraps an activity, so its base context is compared to prove the
		// prompt belongs to this main screen.
		assertEquals(main, ((ContextWrapper) prompt.getContext()).getBaseContext());
		assertEquals("版本更新", shadowOf(prompt).getTitle());
		assertTrue(shadowOf(prompt).getMessage().toString().contains("修复已知问题"));
		// two red packets and a product of his merchants wait for him
		assertEquals("3", SalesmanActivity.badgeView.getText().toString());
		assertEquals(View.VISIBLE, SalesmanActivity.badgeView.getVisibility());

		// Clicking a bottom tab shows its fragment and hides the others, and returning to home
		// shows the region address again.
		click(main, R.id.id_my);
		assertFalse(tab(main, R.id.fragment4).isHidden());
		assertTrue(tab(main, R.id.fragment1).isHidden());
		click(main, R.id.id_wait);
		assertFalse(tab(main, R.id.fragment3).isHidden());
		click(main, R.id.id_home);
		assertFalse(tab(main, R.id.fragment1).isHidden());
		assertTrue(tab(main, R.id.fragment3).isHidden());
		assertTrue(shows(main, "深圳市南山区"));

		// The home banner has one item, and clicking it starts an intent whose data string is the
		// banner link. Each home tile then starts its own screen, read one intent at a time.
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.xbanner);
		assertEquals(1, banner.getChildCount());
		Host.click(banner.getChildAt(0));
		assertEquals("http://www.example/sale", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		click(main, R.id.discountpay);
		assertEquals("com.example.salesman.SalemanGainssystemActivity", started());
		click(main, R.id.Businessanalysis);
		assertEquals("com.example.salesman.business.SalemanBusinessanalysisActivity", started());
		click(main, R.id.seekredenvelope);
		assertTrue(started().endsWith("SalemanRedpackageglActivity"));
		click(main, R.id.Merchant);
		assertTrue(started().endsWith("SalesmanMerchantActivity"));
	}

	@Test
	public void theMyPageShowsBalanceAndUnreadMarkAndMessagesAreReadDeletedAndCleared() throws Exception {
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		click(main, R.id.id_my);
		View my = tab(main, R.id.fragment4).getView();
		// The balance shows two decimals. iv_dian is the unread mark, visible because the seeded
		// messages include an unread one.
		assertEquals("我的余额：520.00元", text(main, R.id.sale_money));
		assertEquals(View.VISIBLE, my.findViewById(R.id.iv_dian).getVisibility());
		assertEquals("张伟", text(main, R.id.tv_name));

		Host.click(my.findViewById(R.id.information));
		Activity messages = Host.next();
		String screen = Host.screen(messages);
		// The maintenance notice is listed above the withdrawal notice. Opening the first row
		// shows it in full and sets msgStatus of msgid 5 to 1.
		assertTrue(screen.indexOf("系统将于今晚维护") < screen.indexOf("您的提现申请已受理"));
		Host.click(inRows(list(messages, R.id.listView1), R.id.layout_info).get(0));
		Activity message = nextFrom(messages);
		assertTrue(shows(message, "系统将于今晚维护"));
		assertEquals(1, Backend.row("messages", "msgid", 5).getInt("msgStatus"));

		// Deleting the first row leaves one userType 1 message in the table and removes the row
		// from the screen.
		Host.click(inRows(list(messages, R.id.listView1), R.id.tv_delete).get(0));
		assertEquals("删除成功", toast());
		assertEquals(1, Backend.rows("messages", "userType", 1).size());
		assertFalse(shows(messages, "系统将于今晚维护"));

		// title_name2 asks for confirmation. The positive button empties every userType 1 message,
		// the list shows its empty text, and the static unread mark on SalesmanActivity turns
		// INVISIBLE.
		click(messages, R.id.title_name2);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("清空成功", toast());
		assertTrue(Backend.rows("messages", "userType", 1).isEmpty());
		assertTrue(shows(messages, "暂无数据"));
		assertEquals(View.INVISIBLE, SalesmanActivity.iv_dian.getVisibility());
	}

	@Test
	public void messagesPageAndAToDoMessageOpensItsRedPacket() throws Exception {
		// Inserts eleven messages, msgid 10 to 20, for salesman 1. Only msgid 20 is a to-do
		// (msgType 2, msgSendType 6), and its msgExtra "7" names a red packet.
		for (int i = 10; i <= 20; i++) {
			insert("messages", "msgid", i, "userType", 1, "salemanId", 1, "msgType", i == 20 ? 2 : 1, "msgSendType", i == 20 ? 6 : 1,
					"msgContent", "消息" + i, "msgStatus", 0, "msgExtra", i == 20 ? "7" : "", "createDate", "2024-06-01 10:00:00");
		}
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		click(main, R.id.id_my);
		Host.click(tab(main, R.id.fragment4).getView().findViewById(R.id.information));
		Activity messages = Host.next();
		// Pulling up loads the next page, which adds exactly three rows to what the first page
		// showed.
		int firstPage = list(messages, R.id.listView1).getCount();
		pull(messages, R.id.listView1, true);
		assertEquals(firstPage + 3, list(messages, R.id.listView1).getCount());
		// The first row is the to-do, and clicking it starts the red packet detail with the int
		// extra BonusId equal to 7, taken from msgExtra.
		Host.click(inRows(list(messages, R.id.listView1), R.id.layout_info).get(0));
		android.content.Intent redPacket = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(redPacket.getComponent().getClassName().endsWith("SalemanRedpackDetailActivity"));
		assertEquals(7, redPacket.getIntExtra("BonusId", 0));
	}

	@Test
	public void theRewardsTabListsEachStoresRewardAndTheBalance() throws Exception {
		// Adds a second store reward with nothing paid out yet.
		insert("salemanRewards", "rewardId", 2, "salemanId", 1, "storeName", "海岸咖啡", "totalReward", 40, "alreadyReward", 0);
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		click(main, R.id.id_wait);
		View rewards = tab(main, R.id.fragment3).getView();
		// The rewards tab shows the balance with one decimal, unlike the my page's two. Each store
		// row shows total, received and pending: 80 − 50 = 30 for the seeded store and 40 − 0 = 40
		// for the inserted one.
		assertEquals("520.0", ((android.widget.TextView) outsideLists(rewards, R.id.money)).getText().toString());
		String screen = Host.screen(main);
		assertTrue(screen.contains("南山小厨") && screen.contains("总金额:￥80.0") && screen.contains("已到账:￥50.0")
				&& screen.contains("未到账:￥30.0"));
		assertTrue(screen.contains("海岸咖啡") && screen.contains("未到账:￥40.0"));
	}

	/** 账户 → 提现: the balance screen of the salesman. */
	private static Activity balance(Activity main) throws Exception {
		// Opens the rewards tab, clicks the withdraw entry found outside any list, and returns the
		// screen that click started.
		click(main, R.id.id_wait);
		Host.click(outsideLists(tab(main, R.id.fragment3).getView(), R.id.tixian_money));
		return Host.next();
	}

	@Test
	public void theSalesmanWithdrawsToAPickedCardAndSeesTheRecord() throws Exception {
		// Every salesman row with this phone gets pay password 111111 stored as its MD5, so the
		// check passes whichever row the sign-in uses.
		for (org.json.JSONObject s : Backend.rows("salesmen", "salemanPhone", SALESMAN)) {
			s.put("payPwd", Backend.md5("111111"));
		}
		insert("salemanBanks", "bankId", 1, "salemanId", 1, "bankNo", "6222021234567890", "bankName", "工商银行·储蓄卡",
				"bankImg", "", "bankLogo", "", "salemanName", "张伟");
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		Activity account = balance(main);
		assertEquals("520.00", text(account, R.id.accound_money));
		click(account, R.id.accound_tixian);
		Activity withdrawal = nextFrom(account);
		click(withdrawal, R.id.edt_cardnumber);
		Activity cards = nextFrom(withdrawal);
		// Picking row 1 of the card list and going back fills the card field with a masked number.
		// The first six and last four digits stay, in groups of four, so 6222021234567890 becomes
		// "6222 02** **** **** 7890".
		row(list(cards, R.id.add_card_listView), 1);
		back(withdrawal, cards);
		assertEquals("6222 02** **** **** 7890", text(withdrawal, R.id.edt_cardnumber));
		type(withdrawal, R.id.edt_money, "200");
		click(withdrawal, R.id.btn_tixian_yes);
		Activity confirm = Host.next();
		assertEquals("零钱提现", text(confirm, R.id.title_name));
		// Submitting opens the pay-password dialog held statically by FaPiaoActivity, and the
		// right password files the request.
		click(confirm, R.id.btn_tijiao_fapiao);
		payPassword(FaPiaoActivity.dialog, "111111");
		assertEquals("提现申请已提交", toast());
		// Back on the balance screen, 520.00 − 200 gives 320.00.
		back(account, withdrawal);
		assertEquals("320.00", text(account, R.id.accound_money));

		// The record list shows the amount and the card name. title_name2 opens the bill with the
		// new balance and the 200 debit.
		click(account, R.id.accound_record);
		Activity records = Host.next();
		assertTrue(shows(records, "提现金额：¥200.0") && shows(records, "提现方式：工商银行·储蓄卡"));
		click(account, R.id.title_name2);
		Activity bill = Host.next();
		assertTrue(shows(bill, "余额：320.00") && shows(bill, "- 200.00000"));
	}

	@Test
	public void salesmanRulesNoToDosNoUnreadNoCardTooMuchAndAWrongPayPassword() throws Exception {
		// Salesman 2 gets pay password 111111, a balance of 500 and one card, but has no to-dos
		// and no unread messages.
		Backend.row("salesmen", "salemanId", 2).put("payPwd", Backend.md5("111111"));
		Backend.row("salemanAccounts", "salemanId", 2).put("money", 500);
		insert("salemanBanks", "bankId", 1, "salemanId", 2, "bankNo", "6222021234567890", "bankName", "工商银行·储蓄卡",
				"bankImg", "", "bankLogo", "", "salemanName", "李娜");
		Activity main = salesman("13900000002", PASSWORD, 0);
		// With nothing to do the badge is GONE, and the my tab's unread mark is INVISIBLE.
		assertEquals(View.GONE, SalesmanActivity.badgeView.getVisibility());
		click(main, R.id.id_my);
		assertEquals(View.INVISIBLE, tab(main, R.id.fragment4).getView().findViewById(R.id.iv_dian).getVisibility());
		Activity account = balance(main);
		click(account, R.id.accound_tixian);
		Activity withdrawal = nextFrom(account);
		// Without a picked card, an amount alone is refused.
		type(withdrawal, R.id.edt_money, "100");
		click(withdrawal, R.id.btn_tixian_yes);
		assertEquals("银行卡号不能为空", toast());

		click(withdrawal, R.id.edt_cardnumber);
		Activity cards = nextFrom(withdrawal);
		row(list(cards, R.id.add_card_listView), 1);
		back(withdrawal, cards);
		// 500.01 is 0.01 over the 500 balance and is refused. 100 then passes and reaches the
		// confirm screen.
		type(withdrawal, R.id.edt_money, "500.01");
		click(withdrawal, R.id.btn_tixian_yes);
		assertEquals("提现金额不能大于账户余额", toast());
		type(withdrawal, R.id.edt_money, "100");
		click(withdrawal, R.id.btn_tixian_yes);
		Activity confirm = Host.next();
		click(confirm, R.id.btn_tijiao_fapiao);
		// A wrong pay password is refused, leaving no withdrawal row and the balance at 500.
		payPassword(FaPiaoActivity.dialog, "222222");
		assertEquals("支付密码错误", toast());
		assertTrue(Backend.table("salemanWithdrawals").isEmpty());
		assertEquals(500, Backend.row("salemanAccounts", "salemanId", 2).getDouble("money"), 0);
	}

	/** 我的 → 设置 → 支付密码. */
	private static Activity payPassword(Activity main) throws Exception {
		// Opens settings from the my tab and clicks the pay-password entry, then returns settings.
		// When no pay password exists yet the click raises a dialog; otherwise it starts the
		// change screen.
		click(main, R.id.id_my);
		Host.click(tab(main, R.id.fragment4).getView().findViewById(R.id.set));
		Activity settings = Host.next();
		click(settings, R.id.sale_pay);
		return settings;
	}

	@Test
	public void thePayPasswordIsSetWithAnSmsCodeThenChangedWithTheOldOne() throws Exception {
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		payPassword(main);
		// With no pay password yet, the dialog's sure button opens the set screen, and the SMS
		// code is read back from the Backend.
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		Activity set = Host.next();
		assertEquals("设置支付密码", text(set, R.id.title_name));
		click(set, R.id.btn_yzm);
		type(set, R.id.edt_yzm, Backend.lastCode(SALESMAN));
		type(set, R.id.edt_newpass, "123456");
		type(set, R.id.edt_newpass2, "123456");
		click(set, R.id.btn_sure);
		assertEquals("支付密码设置成功", toast());
		assertTrue(set.isFinishing());
		// The new password is stored as MD5 on the salesman row with salemanId 3.
		assertEquals(Backend.md5("123456"), Backend.row("salesmen", "salemanId", 3).getString("payPwd"));

		// Relaunching and waiting one second reaches the signed-in main screen again, and now the
		// same entry opens the change screen.
		Activity launch = Host.launch();
		Host.later(1000);
		Activity again = Host.follow(launch);
		payPassword(again);
		Activity update = Host.next();
		assertEquals("修改支付密码", text(update, R.id.title_name));
		// A wrong old password is refused. The right one stores the MD5 of 222222, checked on
		// salemanId 1's row.
		type(update, R.id.edt_oldpass, "654321");
		type(update, R.id.edt_newpass, "222222");
		type(update, R.id.edt_newpass2, "222222");
		click(update, R.id.btn_sure);
		assertEquals("原支付密码错误", toast());
		type(update, R.id.edt_oldpass, "123456");
		click(update, R.id.btn_sure);
		assertEquals("支付密码修改成功", toast());
		assertEquals(Backend.md5("222222"), Backend.row("salesmen", "salemanId", 1).getString("payPwd"));
	}

	@Test
	public void incomeShowsTotalsAndRowsForARangeAndAllStartsAgainAtPageOne() throws Exception {
		// Inserts twelve profits of 1 for salesman 1. The first two are dated today and the rest
		// ten days ago, at hour "0" + i % 10, with phones 13600001000 to 13600001011.
		for (int i = 0; i < 12; i++) {
			insert("profits", "profitId", 10 + i, "userType", 1, "salemanId", 1, "userNo", "1360000" + (1000 + i), "money", 1,
					"typeId", 1, "createDate", day(i < 2 ? 0 : 10) + " 0" + (i % 10) + ":00:00");
		}
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		click(main, R.id.discountpay);
		Activity income = Host.next();
		// The total is 14.05, so the seeded data adds 2.05 to the twelve inserted.
		assertEquals("14.05", text(income, R.id.tv_money));
		// Phones keep the first three and last four digits, so 13600001001 shows as 136****1001.
		assertTrue(shows(income, "136****1001"));
		pull(income, R.id.listView1, true);

		// title_name2 returns to all dates from page one, so after the pull the total and first
		// rows come back.
		click(income, R.id.title_name2);
		assertTrue(shows(income, "136****1001"));
		assertEquals("14.05", text(income, R.id.tv_money));

		// A range from three days ago to today keeps only the two profits dated today. That gives
		// a total of 2.00, with 1001 shown and 1002, ten days old, not shown.
		click(income, R.id.tv_datedetail);
		Activity dates = nextFrom(income);
		type(dates, R.id.tv_start_date, day(3));
		type(dates, R.id.tv_end_date, day(0));
		click(dates, R.id.btn_ok);
		back(income, dates);
		assertEquals("2.00", text(income, R.id.tv_money));
		assertTrue(shows(income, "136****1001") && !shows(income, "136****1002"));
	}

	@Test
	public void businessAnalysisShowsTheTrendConsumptionRankingAndRedPacketGuide() throws Exception {
		long now = Backend.now();
		// Adds a new merchant 4 for salesman 1 in region 101, created now, with a 120 order, a 3.5
		// profit, an active red packet and one record received today. Merchant 1 gets an order of
		// 20.
		insert("merchants", "merchantId", 4, "merchantName", "蛇口茶馆", "cpAccount", "13700000004", "agRegionId", 101,
				"salemanId", 1, "imgUrl", "", "settledState", 3, "storeSort", 1, "storeSortSmall", 102, "createTime", now);
		String today = Backend.time(now);
		insert("orders", "orderId", 10, "merchantId", 4, "userNo", "13600000009", "payValue", 120, "createDate", today);
		insert("orders", "orderId", 11, "merchantId", 1, "userNo", "13600000001", "payValue", 20, "createDate", today);
		insert("profits", "profitId", 9, "userType", 1, "salemanId", 1, "userNo", "13600000009", "money", 3.5, "typeId", 1,
				"createDate", today);
		insert("redbags", "redbagId", 9, "merchantId", 4, "salemanId", 1, "name", "茶饮券", "money", 5, "count", 500, "status", 2,
				"type", 3);
		insert("redbagRecords", "recordId", 10, "redbagId", 9, "userNo", "13600000009", "receiveDate", today, "useDate", "");
		Activity main = salesman(SALESMAN, PASSWORD, 0);
		click(main, R.id.Businessanalysis);
		Activity analysis = Host.next();
		// the seed's 125.00 and 36.00 at 南山小厨, and today's 120 and 20
		assertEquals("301.0", text(analysis, R.id.merchant_money));
		assertEquals("4", text(analysis, R.id.merchant_num));
		// Row 3 of the period popup sets the period to all.
		click(analysis, R.id.name3);
		PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		row((AbsListView) periods.getContentView().findViewById(R.id.title_list), 3);
		assertEquals("全部", text(analysis, R.id.text_view));

		// The consumption tab counts merchants, new merchants and users for the period.
		click(analysis, R.id.radio1);
		assertEquals("2个", text(analysis, R.id.con_mer_num));
		assertEquals("1个", text(analysis, R.id.con_new_num));
		assertEquals("3个", text(analysis, R.id.con_user_num));

		// The ranking lists the new merchant above the seeded one. Clicking its row starts the
		// store with MerchantId as the string "4".
		click(analysis, R.id.radio2);
		String ranking = Host.screen(analysis);
		assertTrue(ranking.indexOf("蛇口茶馆") < ranking.indexOf("南山小厨"));
		row(list(analysis, R.id.gvw), 1);
		android.content.Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("4", store.getStringExtra("MerchantId"));

		// The red packet guide shows one physical item and zero in text_num1, and lists only the
		// new merchant's packet.
		click(analysis, R.id.radio3);
		assertEquals("实物(个)：1", text(analysis, R.id.text_num5));
		assertEquals("0", text(analysis, R.id.text_num1));
		assertTrue(shows(analysis, "茶饮券") && !shows(analysis, "南山小厨30元现金券"));
	}
}
