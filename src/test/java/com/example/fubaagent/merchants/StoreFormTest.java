package com.example.fubaagent.merchants;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The salesman adds a store, or settles a waiting one, through the store form. */
public class StoreFormTest extends MerchantsTest {

	/**
	 * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
	 * so the field must be declared there, not in a superclass, or NoSuchFieldException is thrown.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A photo slot of the form: its picker, the gallery, the crop. */
	static void photo(Activity form, int slot) throws Exception {
		click(form, slot);
		// The form keeps its photo picker in a PopupWindow field named pop, so the photo item is
		// looked up in that window's content view and not in a dialog.
		Host.click(((PopupWindow) field(form, "pop")).getContentView().findViewById(R.id.item_popupwindows_Photo));
		pickPhoto(form);
		// Picking a photo is expected to open a crop screen, which is started and then closed back
		// to the form.
		Activity crop = Host.next();
		back(form, crop);
	}

	/** Everything but the name, address and package: code, owner, category, photos, pay code. */
	static void details(Activity form, String phone) throws Exception {
		// The phone is typed before the code is requested, so Backend.lastCode can look up the
		// code sent to that same number.
		type(form, R.id.et_shphone, phone);
		click(form, R.id.btn_validate);
		type(form, R.id.edt_validate, Backend.lastCode(phone));
		type(form, R.id.et_shpass, "123456");
		type(form, R.id.edt_name, "赵六");
		type(form, R.id.et_id_card, "440305199001011111");
		type(form, R.id.et_price, "35");
		// The picker opened by tv_state is confirmed through the form's btn_confirm field without
		// changing its selection.
		click(form, R.id.tv_state);
		Host.click((View) field(form, "btn_confirm"));
		// Permissions are granted before the first slot, because each photo() call goes straight
		// to the gallery.
		grantPhotos();
		for (int slot : new int[] {R.id.image_shop, R.id.iv_pass, R.id.iv_IDA, R.id.iv_IDB}) {
			photo(form, slot);
		}
		// Two dialog buttons lead to the scanner, whose field gets the code text and whose confirm
		// button hands it back; the first test expects P1001 on the form afterwards.
		click(form, R.id.tv_shop_num);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_02));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_2));
		Activity scanner = Host.next();
		// The scanner builds its layout in code: child 0 of its root is the code field and child 1
		// the confirm button.
		ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText("https://pay.example/code?id=P1001");
		Host.click(root.getChildAt(1));
		back(form, scanner);
	}

	/** The details and the first regular package. */
	static void fill(Activity form, String phone) throws Exception {
		details(form, phone);
		click(form, R.id.add_merchant_type);
		Activity meals = Host.next();
		// Row 1 of the package list is picked, the pick is confirmed, and the list is closed back
		// to the form; the first test expects this package stored as feeId 1.
		row(((PullToRefreshListView) meals.findViewById(R.id.listView)).getRefreshableView(), 1);
		ok();
		back(form, meals);
	}

	@Test
	public void anAddedStoreWaitsForAuditWithItsPackageFeeAndPhotos() throws Exception {
		Activity a = SalesmanMerchantsTest.merchants();
		click(a, R.id.btn_addmerchant);
		Activity form = Host.next();
		// The service fee field starts filled, and the same 5.0 is expected back as salesCharge.
		assertEquals("5.0", text(form, R.id.edit_money));
		type(form, R.id.edit_name, "新开小馆");
		type(form, R.id.edit_address, "科技南路8号");
		fill(form, "13700000088");
		assertEquals("P1001", text(form, R.id.tv_shop_num));
		assertEquals("基础套餐", text(form, R.id.tv_shop_type));
		click(form, R.id.button1);
		ok();
		assertEquals("商户创建成功，等待审核", toast());
		back(a, form);
		// Once the form is closed, list 2 of the merchants screen must show the new store.
		assertTrue(rows(SalesmanMerchantsTest.list(a, 2)).contains("新开小馆"));
		JSONObject m = Backend.row("merchants", "merchantName", "新开小馆");
		assertEquals(1, m.getInt("salemanId"));
		assertEquals(1, m.getInt("feeId"));
		assertEquals(101, m.getInt("storeSortSmall"));
		assertEquals(5.0, m.getDouble("salesCharge"), 0.001);
		assertEquals(35.0, m.getDouble("per"), 0.001);
		// The stored licence path must lie under upload type folder 4.
		assertTrue(m.getString("cpLicense").contains("/agent/upload/4/"));
		assertEquals(1, m.getInt("sheerFlag"));
		// The pay code row must now point at the id of the merchant just created.
		assertEquals(m.getInt("merchantId"), Backend.row("payCodes", "payCode", "P1001").getInt("merchantId"));
	}

	@Test
	public void theEnvironmentPhotosLeftAfterADeleteAreAllStored() throws Exception {
		Activity a = SalesmanMerchantsTest.merchants();
		click(a, R.id.btn_addmerchant);
		Activity form = Host.next();
		type(form, R.id.edit_name, "新开小馆");
		type(form, R.id.edit_address, "科技南路8号");
		fill(form, "13700000088");
		// Three environment photos are added, delete_image01 is clicked, and one more is added.
		for (int i = 0; i < 3; i++) {
			photo(form, R.id.image_Addhuanjin);
		}
		click(form, R.id.delete_image01);
		photo(form, R.id.image_Addhuanjin);
		click(form, R.id.button1);
		ok();
		assertEquals("商户创建成功，等待审核", toast());
		JSONObject m = Backend.row("merchants", "merchantName", "新开小馆");
		Set<String> stored = new TreeSet<>();
		// optString is used so that absent storeImg columns read as empty and are skipped.
		for (int i = 1; i <= 5; i++) {
			if (!m.optString("storeImg" + i).isEmpty()) {
				stored.add(m.getString("storeImg" + i));
			}
		}
		Set<String> kept = new TreeSet<>();
		// subList(1, 4) takes the second, third and fourth type-7 uploads. The test passes only if
		// exactly those three paths fill the store image columns, in any order, since both sets
		// are TreeSets.
		for (JSONObject u : Backend.rows("uploads", "type", 7).subList(1, 4)) {
			kept.add(u.getString("imgPath"));
		}
		assertEquals(kept, stored);
	}

	@Test
	public void aDevicePackageIsShippedToTheAddressPickedForTheStore() throws Exception {
		Backend.row("regions", "agRegionId", 101).put("marketFlag", 1);
		Activity a = SalesmanMerchantsTest.merchants();
		click(a, R.id.btn_addmerchant);
		Activity form = Host.next();
		type(form, R.id.edit_name, "设备小馆");
		type(form, R.id.edit_address, "科技南路9号");
		details(form, "13700000001");
		click(form, R.id.add_merchant_type);
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		Activity meals = Host.next();
		row(((PullToRefreshListView) meals.findViewById(R.id.listView)).getRefreshableView(), 1);
		ok();
		Activity addresses = Host.next();
		// Row 2 of the address list is expected to be stored as addressId 1, with feeId 3 for the
		// package.
		row(((PullToRefreshListView) addresses.findViewById(R.id.shipping_address_listView)).getRefreshableView(), 2);
		back(meals, addresses);
		back(form, meals);
		assertEquals("设备套餐", text(form, R.id.tv_shop_type));
		click(form, R.id.button1);
		ok();
		assertEquals("商户创建成功，等待审核", toast());
		JSONObject m = Backend.row("merchants", "merchantName", "设备小馆");
		assertEquals(3, m.getInt("feeId"));
		assertEquals("1", m.getString("addressId"));
	}

	@Test
	public void aWaitingStoreIsSettledFromItsPrefilledForm() throws Exception {
		// Merchant 21 is seeded with a region code and an address, so the form must open prefilled
		// with its name and address.
		addMerchant(21, "待入驻面馆", 5, 0, "regionId", "440305", "details", "后海大道2号");
		Activity a = SalesmanMerchantsTest.merchants();
		// The waiting store sits on page 1 of the merchants screen, not on the list the other
		// tests use.
		SalesmanMerchantsTest.page(a, 1);
		row(SalesmanMerchantsTest.list(a, 1), 1);
		Activity form = Host.next();
		assertEquals("待入驻面馆", text(form, R.id.edit_name));
		assertEquals("后海大道2号", text(form, R.id.edit_address));
		fill(form, "13700000021");
		click(form, R.id.button1);
		ok();
		assertEquals("商户入驻成功，等待审核", toast());
		back(SalesmanMerchantsTest.tab(a, 1).getActivity(), form);
		// Once settled, the store leaves the waiting list, its settledState becomes 2, and
		// salesman 1 is recorded on it.
		assertEquals(0, count(SalesmanMerchantsTest.list(a, 1)));
		assertEquals(2, merchant(21).getInt("settledState"));
		assertEquals(1, merchant(21).getInt("salemanId"));
	}

	@Test
	public void theFormRefusesABadPhoneAWrongCodeAndABoundPayCode() throws Exception {
		Activity a = SalesmanMerchantsTest.merchants();
		click(a, R.id.btn_addmerchant);
		Activity form = Host.next();
		type(form, R.id.edit_name, "新开小馆");
		type(form, R.id.edit_address, "科技南路8号");
		// A ten-digit phone must be refused on submit with a toast.
		type(form, R.id.et_shphone, "1370000008");
		click(form, R.id.button1);
		assertEquals("请正确填写商户电话", toast());
		fill(form, "13700000088");
		// Replaces the code with one sure to differ from the last one sent: 111111 if that code is
		// 000000, otherwise 000000.
		type(form, R.id.edt_validate, "000000".equals(Backend.lastCode("13700000088")) ? "111111" : "000000");
		click(form, R.id.button1);
		ok();
		assertEquals("验证码错误或已失效", toast());
		// A wrong code must leave no merchant row behind.
		assertEquals(null, Backend.row("merchants", "merchantName", "新开小馆"));

		// Scanning P1002 is expected to hit a code bound to another merchant. The form must keep
		// P1001 and show the bound-code message, and the screen dump serves as the failure text.
		click(form, R.id.tv_shop_num);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_02));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.button_2));
		Activity scanner = Host.next();
		ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText("https://pay.example/code?id=P1002");
		Host.click(root.getChildAt(1));
		back(form, scanner);
		assertTrue(Host.screen(form), Host.screen(form).contains("P1001"));
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该二维码已被其他商户绑定"));
	}

	@Test
	public void theDetailAddressIsPickedFromTheSearchOrTypedWhenNoneFits() throws Exception {
		Activity a = SalesmanMerchantsTest.merchants();
		click(a, R.id.btn_addmerchant);
		Activity form = Host.next();
		click(form, R.id.tv_address);
		Activity search = Host.next();
		PullToRefreshListView places = search.findViewById(R.id.list_view);
		// Picking row 2 of the place search writes that place into the address field.
		row(places.getRefreshableView(), 2);
		back(form, search);
		assertEquals("海岸城购物中心", text(form, R.id.edit_address));

		click(form, R.id.tv_address);
		search = Host.next();
		// When no listed place fits, the search leads to a screen where the street is typed and
		// confirmed, and that text becomes the address.
		type(search, R.id.edit_search, "后海");
		click(search, R.id.search_address);
		Activity location = Host.next();
		type(location, R.id.location_street, "后海大道2号");
		click(location, R.id.location_sure);
		back(search, location);
		back(form, search);
		assertEquals("后海大道2号", text(form, R.id.edit_address));
	}
}
