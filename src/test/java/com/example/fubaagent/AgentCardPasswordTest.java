/*
 * Covers the agent's bank card screens and the login and pay password screens, using AGENT,
 * PASSWORD and the screen helpers from MoneyTest. Adding a card takes two steps. addCard opens the
 * card list and its first add step, keeping the list in the cards field. next fills the holder and
 * number to reach the second step, where an SMS code confirms the card. The password tests go
 * through the safety screen and check toasts, the stored MD5 hashes and the screen that follows.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's bank cards and passwords. */
public class AgentCardPasswordTest extends MoneyTest {

	/**
	 * Set by addCard and read afterwards, so any test using it must call addCard first.
	 */
	private Activity cards;

	/** 我的 → 我的银行卡 → 添加: the first step. */
	private Activity addCard() throws Exception {
		Activity home = agent(AGENT, PASSWORD, 0);
		click(home, R.id.my_layout_bank);
		cards = Host.next();
		click(cards, R.id.title_name2);
		// nextFrom reads the screen started from the card list.
		return nextFrom(cards);
	}

	/** Types the holder and number and goes on: the second step. */
	private static Activity next(Activity first, String number) throws Exception {
		type(first, R.id.card_name, "王建国");
		type(first, R.id.card_number, number);
		click(first, R.id.card_next);
		return nextFrom(first);
	}

	@Test
	public void aCardIsAddedWithAnSmsCodeThenListedAndDeleted() throws Exception {
		Activity first = addCard();
		// The list already shows the seeded card, masked to its last four digits.
		assertTrue(shows(cards, "**** **** **** 6789"));
		Activity second = next(first, "6217 0012 3456 7890");
		// The bank name is recognised from the number typed in the first step.
		assertEquals("建设银行·储蓄卡", text(second, R.id.second_name));
		click(second, R.id.agent_text);
		WebView agreement = (WebView) Host.next().findViewById(R.id.web_agree);
		assertTrue(shadowOf(agreement).getLastLoadedUrl().endsWith("/static/template/bankAgreement.html"));
		type(second, R.id.edt_bank_phone, AGENT);
		click(second, R.id.btn_bank_yzm);
		type(second, R.id.edt_bank_yzm, Backend.lastCode(AGENT));
		click(second, R.id.add_card_second_btn);
		assertEquals("银行卡添加成功", toast());
		// back hands each finished child to its parent, so the list reloads and shows the new
		// card.
		back(first, second);
		back(cards, first);
		assertTrue(shows(cards, "**** **** **** 7890"));

		// A second agent's card with the same number as the seeded one, used to check that
		// deleting works per agent.
		insert("agentBanks", "bankId", 9, "agentId", 2, "bankNo", "6225880123456789", "bankName", "招商银行·储蓄卡");
		// Row 1 is the seeded card, which the list shows after the new one.
		row(list(cards, R.id.add_card_listView), 1);
		Activity card = nextFrom(cards);
		assertEquals("**** **** **** 6789", text(card, R.id.bank_card_number));
		click(card, R.id.btn_delete);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("解绑成功", toast());
		back(cards, card);
		assertFalse(shows(cards, "6789"));
		// Agent 1 keeps only the added card; the other agent's card with the same number is
		// untouched.
		assertEquals(1, Backend.rows("agentBanks", "agentId", 1).size());
		assertEquals(1, Backend.rows("agentBanks", "agentId", 2).size()); // another agent's card of that number stays
	}

	@Test
	public void anUnknownNumberABadPhoneAndAWrongCodeAreRefused() throws Exception {
		Activity first = addCard();
		// An unrecognised number only shows a toast and stays on the first step, so the same first
		// screen is reused.
		next(first, "9999888877776666");
		assertEquals("无法识别该银行卡，请核对卡号", toast());
		Activity second = next(first, "6222021234567890");
		type(second, R.id.edt_bank_phone, "1380000");
		click(second, R.id.btn_bank_yzm);
		assertEquals("请输入正确的手机号", toast());
		type(second, R.id.edt_bank_phone, AGENT);
		click(second, R.id.btn_bank_yzm);
		// Picks a code that surely differs from the one just sent, so the check must fail.
		type(second, R.id.edt_bank_yzm, "000000".equals(Backend.lastCode(AGENT)) ? "111111" : "000000");
		click(second, R.id.add_card_second_btn);
		assertEquals("验证码错误或已失效", toast());
		assertFalse(second.isFinishing());
		// Only the seeded card remains.
		assertEquals(1, Backend.table("agentBanks").size());
	}

	@Test
	public void theCardListPagesReloadsFromPageOneAndEmptiesWhenTheLastCardGoes() throws Exception {
		// Ten extra cards plus the seeded one need more than one page.
		for (int i = 10; i < 20; i++) {
			insert("agentBanks", "bankId", i, "agentId", 1, "bankNo", "62220212345678" + i, "bankName", "工商银行·储蓄卡",
					"bankImg", "", "bankLogo", "");
		}
		// Closing the add step leaves the card list, kept in cards, as the screen under test.
		addCard().finish();
		int firstPage = list(cards, R.id.add_card_listView).getCount();
		// Pulling up loads the next page, which adds one row here.
		pull(cards, R.id.add_card_listView, true);
		assertEquals(firstPage + 1, list(cards, R.id.add_card_listView).getCount());

		row(list(cards, R.id.add_card_listView), 2);
		Activity second = nextFrom(cards);
		click(second, R.id.btn_delete);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		back(cards, second);
		// After the delete the list reloads from page one, so the count drops back to the first
		// page's size and the seeded card is still shown.
		assertEquals(firstPage, list(cards, R.id.add_card_listView).getCount());
		assertTrue(shows(cards, "**** **** **** 6789"));

		// With the table emptied, pulling down reloads and the list shows only the empty-data
		// text.
		Backend.table("agentBanks").clear();
		pull(cards, R.id.add_card_listView, false);
		assertFalse(shows(cards, "****"));
		assertTrue(shows(cards, "暂无数据"));
	}

	/** 我的 → 修改密码 → the login or pay password screen. */
	private Activity password(int which) throws Exception {
		Activity home = agent(AGENT, PASSWORD, 0);
		click(home, R.id.my_layout_safely);
		Activity passwords = Host.next();
		// which is the row id on the safety screen: loginPassword or payPassword.
		click(passwords, which);
		return Host.next();
	}

	private static void passwords(Activity screen, String old, String pass, String again) {
		type(screen, R.id.edt_oldpass, old);
		type(screen, R.id.edt_newpass, pass);
		type(screen, R.id.edt_newpass2, again);
		click(screen, R.id.btn_sure);
	}

	@Test
	public void theLoginPasswordChangesAndANewSignInIsNeeded() throws Exception {
		Activity change = password(R.id.loginPassword);
		assertEquals(AGENT, text(change, R.id.edt_phone));
		passwords(change, PASSWORD, "654321", "654321");
		// The new login password is stored as MD5, CheckCodes is reset to 0 and identity selection
		// opens. Signing in with the new password then reaches AgentActivity.
		assertEquals("密码修改成功，请重新登录", toast());
		assertEquals(Backend.md5("654321"), Backend.row("agents", "agId", 1).getString("agPass"));
		assertEquals(0, change.getSharedPreferences("CheckCode", Context.MODE_PRIVATE).getInt("CheckCodes", -1));
		assertEquals("com.example.fubaagent.login.SelectidentityActivity", Host.next().getClass().getName());
		assertEquals("com.example.agent.agentPage.AgentActivity", agent(AGENT, "654321", 0).getClass().getName());
	}

	@Test
	public void thePayPasswordChangesAndAForgottenOneIsResetWithAnSmsCode() throws Exception {
		Activity change = password(R.id.payPassword);
		// The seeded pay password is 111111.
		passwords(change, "111111", "222222", "222222");
		assertEquals("支付密码修改成功", toast());
		assertEquals(Backend.md5("222222"), Backend.row("agents", "agId", 1).getString("payPass"));

		// Reopens the pay-password screen from a copy of its starting intent to reach the forget
		// link.
		Activity again = Host.start(new Intent(change.getIntent()));
		click(again, R.id.forget_text);
		Activity forgot = Host.next();
		click(forgot, R.id.btn_yzm);
		type(forgot, R.id.edt_yzm, Backend.lastCode(AGENT));
		// The reset form asks for no old password, so an empty string goes into that field.
		passwords(forgot, "", "333333", "333333");
		assertEquals("支付密码设置成功", toast());
		assertTrue(forgot.isFinishing());
		assertEquals(Backend.md5("333333"), Backend.row("agents", "agId", 1).getString("payPass"));
	}

	@Test
	public void passwordRulesOnTheScreenAndAtTheStandIn() throws Exception {
		Activity pay = password(R.id.payPassword);
		// Each wrong entry gets its own toast in turn: new equal to old, five digits, wrong old,
		// mismatched repeat. None of them changes the stored hash.
		passwords(pay, "111111", "111111", "111111");
		assertEquals("旧密码与新密码不能相同", toast());
		passwords(pay, "111111", "22222", "22222");
		assertEquals("请输入6位数密码", toast());
		passwords(pay, "123123", "222222", "222222");
		assertEquals("原支付密码错误", toast());
		passwords(pay, "111111", "222222", "333333");
		assertEquals("两次输入的密码不一致", toast());
		assertEquals(Backend.md5("111111"), Backend.row("agents", "agId", 1).getString("payPass"));
		click(pay, R.id.forget_text);
		Activity forgot = Host.next();
		click(forgot, R.id.btn_yzm);
		type(forgot, R.id.edt_yzm, "000000".equals(Backend.lastCode(AGENT)) ? "111111" : "000000");
		passwords(forgot, "", "333333", "333333");
		assertEquals("验证码错误或已失效", toast());
		assertFalse(forgot.isFinishing());
	}
}
