/*
 * Covers the agent's balance screen and what hangs off it: withdrawals with or without an invoice,
 * the withdrawal and recharge records, the bill, and moving rewards into the balance. account
 * opens the balance screen and keeps it in the account field. withdrawal goes on to the withdrawal
 * form. choose types an amount, picks the invoice option and confirms the dialog. The tests then
 * check the shown figures and Backend's rows for region 101.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.example.agent.homepage.my.FaPiaoActivity;
import com.example.agent.homepage.my.NoFaPiaoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's balance, withdrawals, records, bill, rewards, bank cards and passwords. */
public class AgentMoneyTest extends MoneyTest {

	/** 我的 → 我的余额 → 提现 (region 101, balance 1250.50, the seeded card). */
	private Activity account;

	/**
	 * Sets the account field as well as returning the balance screen, so later back calls can
	 * reach it.
	 */
	private Activity account() throws Exception {
		Activity home = agent(AGENT, PASSWORD, 0);
		click(home, R.id.my_layout_money);
		return account = Host.next();
	}

	private Activity withdrawal() throws Exception {
		account();
		click(account, R.id.accound_tixian);
		return nextFrom(account);
	}

	/** Types the amount, picks with or without an invoice and confirms: the invoice screen. */
	private static Activity choose(Activity withdrawal, String amount, int button) throws Exception {
		type(withdrawal, R.id.edt_money, amount);
		click(withdrawal, button);
		// The confirm button lives on the dialog that the invoice choice opens.
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
		return Host.next();
	}

	@Test
	public void withdrawalWithAnInvoiceLowersTheBalanceAndIsListedWithItsFee() throws Exception {
		Activity withdrawal = withdrawal();
		assertEquals("1250.50", text(account, R.id.accound_money));
		// With an invoice, a withdrawal of 200 leaves 1250.50 minus 200, that is 1050.50, in the
		// balance.
		Activity invoice = choose(withdrawal, "200", R.id.btn_tixian_yes);
		assertEquals("带发票提现", text(invoice, R.id.title_name));
		click(invoice, R.id.btn_tijiao_fapiao);
		// The invoice screen keeps its pay dialog in a static field, and the keypad is typed on
		// that dialog.
		payPassword(FaPiaoActivity.dialog, "111111");
		assertEquals("提现申请已提交", toast());
		assertTrue(withdrawal.isFinishing());
		// Returning the withdrawal result to the balance screen makes it show the new figure.
		back(account, withdrawal);
		assertEquals("1050.50", text(account, R.id.accound_money));

		click(account, R.id.accound_record);
		Activity records = Host.next();
		assertTrue(shows(records, "提现金额：¥200.0"));
		// Opens the first record, the new withdrawal, whose detail shows its state and a fee of
		// 2.0.
		Host.click(inRows(list(records, R.id.lv_tx_record), R.id.lay_detail).get(0));
		Activity detail = Host.next();
		assertEquals("提现中", text(detail, R.id.tv_state));
		assertEquals("(带发票)税务费2.0", text(detail, R.id.fw_money));
	}

	@Test
	public void withdrawalRulesRefuseEmptyTooLargeTooSmallAndAWrongPayPassword() throws Exception {
		Activity withdrawal = withdrawal();
		click(withdrawal, R.id.title_name2);
		WebView rules = (WebView) Host.next().findViewById(R.id.tixian_web);
		assertTrue(shadowOf(rules).getLastLoadedUrl().endsWith("/static/template/withdrawAgreement.html"));
		click(withdrawal, R.id.btn_tixian_no);
		assertEquals("提现金额不能为空", toast());
		// 1250.51 is one cent over the balance, and 99 is under the limit; the empty field was
		// checked first.
		type(withdrawal, R.id.edt_money, "1250.51");
		click(withdrawal, R.id.btn_tixian_no);
		assertEquals("提现金额不能大于账户余额", toast());
		type(withdrawal, R.id.edt_money, "99");
		click(withdrawal, R.id.btn_tixian_no);
		assertEquals("提现金额必须大于100", toast());

		Activity noInvoice = choose(withdrawal, "100", R.id.btn_tixian_no);
		assertEquals("不带发票提现", text(noInvoice, R.id.title_name));
		click(noInvoice, R.id.btn_tijiao);
		payPassword(ShadowDialog.getLatestDialog(), "222222");
		assertEquals("支付密码错误", toast());
		// A wrong pay password closes the no-invoice screen but keeps the withdrawal form. Neither
		// the balance nor the withdrawals table changes.
		assertTrue(noInvoice.isFinishing());
		assertFalse(withdrawal.isFinishing());
		assertEquals(1250.5, Backend.row("regions", "agRegionId", 101).getDouble("agMoney"), 0);
		assertTrue(Backend.table("agentWithdrawals").isEmpty());
	}

	@Test
	public void recordsPageAndTheirTabsOpenTheirOwnPageAndARechargeStaysUnpaid() throws Exception {
		// Eleven withdrawals fill the first page and spill one onto the next.
		for (int i = 1; i <= 11; i++) {
			insert("agentWithdrawals", "withdrawId", i, "orderNum", "TX" + i, "agRegionId", 101, "bankName", "招商银行·储蓄卡",
					"bankNum", "6225880123456789", "rawMoney", 100 + i, "piaoType", 1, "serviceMoney", 6, "realMoney", 94 + i,
					"state", 1, "createDate", "2024-05-0" + (i % 9 + 1) + " 10:00:00", "forecastDate", "2024-05-10 10:00:00");
		}
		account();
		click(account, R.id.accound_recharge);
		Activity recharge = Host.next();
		type(recharge, R.id.recharge_money, "50");
		click(recharge, R.id.recharge_pay);
		// The payment is not completed, so the recharge order stays in state 0 and the balance is
		// unchanged.
		assertEquals("支付未完成，订单未支付", toast());
		assertEquals(0, Backend.row("preloadOrders", "agRegionId", 101).getInt("state"));
		assertEquals(1250.5, Backend.row("regions", "agRegionId", 101).getDouble("agMoney"), 0);

		click(account, R.id.accound_record);
		Activity records = Host.next();
		AbsListView withdrawals = list(records, R.id.lv_tx_record);
		int firstPage = withdrawals.getCount();
		// The 111.0 row is withdrawal 11, since rawMoney is 100 + i.
		assertTrue(shows(records, "提现金额：¥111.0"));
		// Pulling up loads the second page, which adds the one spill-over row.
		pull(records, R.id.lv_tx_record, true);
		assertEquals(firstPage + 1, withdrawals.getCount());
		ViewPager pager = (ViewPager) records.findViewById(R.id.vPager);
		// The tab headers switch the pager. The second tab is page 1 and shows the unpaid recharge
		// of 50; the first tab is page 0.
		click(records, R.id.lay_aleadyreceive);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shows(records, "充值金额：50.00元"));
		click(records, R.id.lay_unreceive);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void theBillListsTheBalanceMovements() throws Exception {
		// Two balance movements of 30: money in (type 0, moneyType 12) and money out (type 1,
		// moneyType 1), each with the balance shown after it.
		insert("balanceDetails", "detailId", 1, "agRegionId", 101, "type", 0, "moneyType", 12, "payMoney", 30, "showMoney", 1280.5,
				"remark", "", "createDate", "2024-05-01 10:00:00");
		insert("balanceDetails", "detailId", 2, "agRegionId", 101, "type", 1, "moneyType", 1, "payMoney", 30, "showMoney", 1250.5,
				"remark", "", "createDate", "2024-05-02 10:00:00");
		account();
		click(account, R.id.title_name2);
		Activity bill = Host.next();
		String screen = Host.screen(bill);
		// The withdrawal, the later row, is listed above the reward.
		assertTrue(screen.indexOf("余额提现") < screen.indexOf("签约奖励金"));
		assertTrue(screen.contains("- 30.00000") && screen.contains("+ 30.00000") && screen.contains("余额：1280.50"));
	}

	@Test
	public void aRewardMovesToTheBalanceAndBothFiguresChange() throws Exception {
		// waitWithdraw 30 is what can still move; alreadyWithdraw 10 is what has moved already.
		insert("agentRewards", "rewardId", 3, "agRegionId", 101, "rewardType", 4, "storeName", "海岸咖啡", "rewardMoney", 40.0,
				"alreadyWithdraw", 10.0, "waitWithdraw", 30.0, "orderBackMoney", 0.0, "rechargeMoney", 0.0, "redbagMoney", 200.0);
		Activity home = agent(AGENT, PASSWORD, 0);
		click(home, R.id.account_layout);
		Activity accounts = Host.next();
		assertTrue(shows(accounts, "账户总余额") && shows(accounts, "1250.50") && shows(accounts, "签约奖励金"));
		// Row 3 of the account list opens the signing reward.
		row(list(accounts, R.id.account_listView), 3);
		Activity signing = nextFrom(accounts);
		assertEquals("签约奖励金(元)", text(signing, R.id.title_name));
		assertEquals("30.0", text(signing, R.id.money));
		assertTrue(shows(signing, "南山小厨"));
		// outsideLists picks the tixian_money view that is not inside a list.
		Host.click(outsideLists(signing.getWindow().getDecorView(), R.id.tixian_money));
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("提现成功，已转入账户余额", toast());
		// Moving 30 empties the reward and raises the balance from 1250.50 to 1280.50, with one
		// moneyType 12 movement recorded.
		assertEquals("0.0", text(signing, R.id.money));
		click(signing, R.id.image_back);
		back(accounts, signing);
		assertTrue(shows(accounts, "1280.50"));
		assertEquals(1, Backend.rows("balanceDetails", "agRegionId", 101, "moneyType", 12).size());

		// Row 6 opens the red-packet account, which reads the same reward row: the waiting 30
		// moves to withdrawn, so 10 + 30 = 40.
		row(list(accounts, R.id.account_listView), 6);
		Activity redPackets = nextFrom(accounts);
		assertTrue(shows(redPackets, "待提现:￥30.0") && shows(redPackets, "已提现:￥10.0"));
		Host.click(outsideLists(redPackets.getWindow().getDecorView(), R.id.tixian_money));
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(shows(redPackets, "待提现:￥0.0") && shows(redPackets, "已提现:￥40.0"));
	}

	@Test
	public void anEmptyRewardAccountHasNothingToMove() throws Exception {
		Activity home = agent(AGENT, PASSWORD, 0);
		click(home, R.id.account_layout);
		Activity accounts = Host.next();
		// This test inserts no reward for row 4, so it shows 0.0 and the move button only shows a
		// toast.
		row(list(accounts, R.id.account_listView), 4);
		Activity upkeep = Host.next();
		assertEquals("0.0", text(upkeep, R.id.money));
		Host.click(outsideLists(upkeep.getWindow().getDecorView(), R.id.tixian_money));
		assertEquals("暂无可提现金额", toast());
	}
}
