/*
 * Drives a salesman through upgrading one settled store's package. The path runs from the package
 * detail to a package choice, then to either instalment terms or a delivery address, then to the
 * agreement page, a drawn signature and a last confirmation. The test then checks the toast and
 * the merchant row in the backend. packageDetail seeds the store and walks to the detail screen,
 * and agreeAndSign is the tail that both tests end with. Which branch runs depends only on the
 * dialog button pressed after promote.
 */
package com.example.fubaagent.merchants;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's package: its detail, and the salesman's upgrade with agreement and signature. */
public class PackageUpgradeTest extends MerchantsTest {

	/** The store's package detail, opened from its overview and its details. */
	private Activity packageDetail() throws Exception {
		// Merchant 10 is settled (state 3) and belongs to salesman 1, so
		// SalesmanMerchantsTest.overview finds it on the first tab. The extra pairs override or
		// add fields on the row that addMerchant builds.
		addMerchant(10, "升级小店", 3, 1, "feeId", 1, "sheerFlag", 1, "signatureFlag", 1);
		// Region 101 is the region addMerchant gives by default, so this flag applies to the store
		// added just above.
		Backend.row("regions", "agRegionId", 101).put("marketFlag", 1);
		Activity a = SalesmanMerchantsTest.merchants();
		Activity shop = SalesmanMerchantsTest.overview(a, "升级小店");
		// Each Host.next() takes the activity started by the click before it, so these steps must
		// stay in this order: overview, details, package detail.
		click(shop, R.id.l_information);
		Activity details = Host.next();
		click(details, R.id.lay_detail);
		return Host.next();
	}

	/** The agreement, the signature and the last confirmation. */
	private void agreeAndSign(Activity agreement, String link) throws Exception {
		// The WebView is never rendered; the test reads the last URL Robolectric recorded and
		// fetches that page's text through page() to check the merchant name filled into it.
		String url = shadowOf((WebView) agreement.findViewById(R.id.web_View)).getLastLoadedUrl();
		assertTrue(url, url.contains("/static/" + link + "?"));
		assertTrue(page(url).contains("商户：升级小店"));
		click(agreement, R.id.next_thr);
		Activity signature = Host.next();
		// A stroke is drawn on the sign view before save_sign, so the saved signature has content
		// to upload.
		StoreStepsTest.sign(signature.findViewById(R.id.sign_view));
		click(signature, R.id.save_sign);
		Activity last = Host.next();
		click(last, R.id.next_five);
	}

	@Test
	public void anInstalmentUpgradeIsSignedAndSent() throws Exception {
		// Package 2 gets a fractional price before any screen reads it.
		Backend.row("meals", "feeId", 2).put("payMoney", 3600.5);
		Activity meal = packageDetail();
		assertTrue(Host.screen(meal), Host.screen(meal).contains("收款码一个"));
		click(meal, R.id.promote);
		// The positive button leads to the instalment form; the device test presses the negative
		// one instead.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Activity packages = Host.next();
		// Row 1 of the package list is tapped, and the following ok() confirms that choice.
		row(((PullToRefreshListView) packages.findViewById(R.id.list_promote)).getRefreshableView(), 1);
		ok();
		Activity instalments = Host.next();
		click(instalments, R.id.commit);
		// With both fields empty, commit is refused and the form stays open for the values typed
		// next.
		assertEquals("请输入分期数量和总金额", toast());
		type(instalments, R.id.edit_date, "12");
		type(instalments, R.id.edit_money, "3600");
		click(instalments, R.id.commit);
		agreeAndSign(Host.next(), "agree/instalment.html");
		assertEquals("套餐升级已提交，等待商户付款", toast());
		// The chosen row is stored as upgradeFeeId 2, and periods keeps the typed 12 as a string.
		assertEquals(2, merchant(10).getInt("upgradeFeeId"));
		assertEquals("12", merchant(10).getString("periods"));
		assertTrue(merchant(10).getString("upgradeSignImg").contains("/agent/upload/14/"));
	}

	@Test
	public void aDeviceUpgradeIsSentToTheChosenAddress() throws Exception {
		Activity meal = packageDetail();
		click(meal, R.id.promote);
		// The negative button takes the device path, which asks for a delivery address instead of
		// instalments.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		Activity packages = Host.next();
		row(((PullToRefreshListView) packages.findViewById(R.id.list_promote)).getRefreshableView(), 1);
		ok();
		Activity addresses = Host.next();
		click(addresses, R.id.new_address_layout);
		Activity address = Host.next();
		type(address, R.id.edit_name, "钱七");
		type(address, R.id.edit_tel, "13700000010");
		click(address, R.id.btn_add);
		// A name and phone without an address are refused, so the address is typed and the button
		// pressed again.
		assertEquals("请完善您的地址信息", toast());
		type(address, R.id.edit_address, "深圳市南山区后海路5号");
		click(address, R.id.btn_add);
		agreeAndSign(Host.next(), "agree/device.html");
		assertEquals("套餐升级已提交，等待商户付款", toast());
		assertEquals("3", merchant(10).getString("mealId"));
		assertEquals("深圳市南山区后海路5号", merchant(10).getString("receiveAddress"));
	}
}
