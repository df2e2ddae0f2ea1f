/*
 * Walks a salesman through the onboarding form of a settled store whose entryFlag is 0. Each field
 * is filled through its own dialog or child screen, and three credential photos are uploaded. The
 * test then checks the stored entry and bank rows. Tapping onboarding again afterwards must be
 * refused while the store is in progress.
 */
package com.example.fubaagent.merchants;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;

/** The salesman sends a store's payment onboarding (进件). */
public class PaymentOnboardingTest extends MerchantsTest {

	private static ListView list(Activity a) {
		// This screen's list has the id listView inside its pull-to-refresh wrapper.
		return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
	}

	private static void typeInDialog(int id, String text) {
		((EditText) dialogView().findViewById(id)).setText(text);
	}

	@Test
	public void aCompleteOnboardingIsSentAndTheStoreIsThenInProgress() throws Exception {
		addMerchant(10, "收款小店", 3, 1, "feeId", 1, "sheerFlag", 1, "signatureFlag", 1, "entryFlag", 0, "cpName", "赵六");
		Activity a = SalesmanMerchantsTest.merchants();
		Activity shop = SalesmanMerchantsTest.overview(a, "收款小店");
		click(shop, R.id.merchant_jinjian);
		Activity form = Host.next();
		// An empty form is refused first on the payee type.
		click(form, R.id.commit);
		assertEquals("请选择收款人类型", toast());

		click(form, R.id.layout_payee);
		clickText(dialogView(), "法人收款");
		click(form, R.id.layout_type);
		clickText(dialogView(), "个体");
		click(form, R.id.layout_name);
		typeInDialog(R.id.edit_tiaojian, "赵六");
		ok();
		click(form, R.id.layout_bank_card);
		Activity banks = Host.next();
		row(list(banks), 1);
		back(form, banks);
		click(form, R.id.layout_bank_num);
		typeInDialog(R.id.edit_bank_num, "6222020000000000001");
		Host.click(dialogView().findViewById(R.id.btn_sure));
		click(form, R.id.layout_phone);
		// A ten-digit phone is refused; the dialog is opened again for the eleven-digit one.
		typeInDialog(R.id.edit_tiaojian, "1370000001");
		ok();
		assertEquals("请输入正确手机号", toast());
		click(form, R.id.layout_phone);
		typeInDialog(R.id.edit_tiaojian, "13700000010");
		ok();
		click(form, R.id.layout_address);
		// The address picker is confirmed with its default choice, which gives 广东省/深圳市.
		clickText(dialogView(), "确定");
		assertEquals("广东省/深圳市", text(form, R.id.text_address));
		click(form, R.id.layout_bank);
		Activity branches = Host.next();
		row(list(branches), 1);
		back(form, branches);
		click(form, R.id.layout_credentials);
		Activity photos = Host.next();
		// Camera and storage permissions are granted before any photo slot is tapped.
		grantPhotos();
		// For each slot the test taps it, picks the photo item in the dialog, and answers that
		// request with a generated PNG.
		for (int slot : new int[] {R.id.image_01, R.id.image_02, R.id.image_03}) {
			click(photos, slot);
			Host.click(dialogView().findViewById(R.id.item_popupwindows_Photo));
			pickPhoto(photos);
		}
		click(photos, R.id.commit);
		back(form, photos);
		assertEquals("已上传", text(form, R.id.text_credentials));

		click(form, R.id.commit);
		assertEquals("进件资料已提交", toast());
		back(shop, form);
		// Only one onboarding is sent, so its row is the first of the entries table.
		JSONObject entry = Backend.table("entries").get(0);
		assertEquals("中国工商银行深圳南山支行", entry.getString("branchName"));
		assertEquals(1, entry.getInt("legalFlag"));
		assertEquals("6222020000000000001", Backend.row("corpBanks", "phone", "13700000010").getString("bankNumber"));
		click(shop, R.id.merchant_jinjian);
		// A second tap is refused with a toast because the store is now in progress.
		assertEquals("该商铺正在进件中", toast());
	}
}
