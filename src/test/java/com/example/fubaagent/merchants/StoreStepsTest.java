package com.example.fubaagent.merchants;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.fubaagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The salesman completes a store: agreement, signature, documents and photos. */
public class StoreStepsTest extends MerchantsTest {

	/** Draws one stroke on a signature view. */
	static void sign(View pad) {
		// All three events share down time t: down at (10,10), a move to (40,30) at t+10, and up
		// at (60,40) at t+20.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
	}

	/** A photo slot of a TakePhoto screen: its picker dialog, the gallery, and the crop when there is one. */
	static void photo(Activity screen, int slot) throws Exception {
		click(screen, slot);
		// On these screens the picker is a dialog, unlike the store form's PopupWindow.
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo));
		pickPhoto(screen);
		Activity crop = Host.next();
		// Host.next gives null when the pick starts no further screen, so slots without a crop
		// step skip it.
		if (crop != null) {
			back(screen, crop);
		}
	}

	@Test
	public void agreementSignatureDocumentsAndPhotosCompleteTheStore() throws Exception {
		// Store 10 is seeded unsigned with signatureFlag 0, which the signature save must turn
		// into 1.
		addMerchant(10, "待完善的店", 3, 1, "feeId", 1, "sheerFlag", 0, "signatureFlag", 0);
		Activity a = SalesmanMerchantsTest.merchants();
		Activity shop = SalesmanMerchantsTest.overview(a, "待完善的店");
		click(shop, R.id.lay_message);
		Activity agreement = Host.next();
		assertEquals("AddMerchantThrActivity", agreement.getClass().getSimpleName());
		click(agreement, R.id.next_thr);
		Activity signature = Host.next();
		// Saving before anything is drawn must be refused with a toast; only after sign() has
		// drawn a stroke does the save store the flag and the image.
		click(signature, R.id.save_sign);
		assertEquals("请进行签名！", toast());
		sign(signature.findViewById(R.id.sign_view));
		click(signature, R.id.save_sign);
		assertEquals(1, merchant(10).getInt("signatureFlag"));
		assertTrue(merchant(10).getString("signImg").contains("/agent/upload/14/"));
		Activity service = Host.next();
		click(service, R.id.next_five);
		Activity four = Host.next();
		grantPhotos();
		// Committing with no photos must be refused, naming the licence first.
		click(four, R.id.btn_commit);
		assertEquals("请上传营业执照", toast());
		// Eight picks: five single slots and three environment photos, so storeImg3 gets filled.
		for (int slot : new int[] {R.id.business, R.id.positive, R.id.reverse, R.id.image_shop, R.id.iv_qianyue,
				R.id.image_AddEnvironment, R.id.image_AddEnvironment, R.id.image_AddEnvironment}) {
			photo(four, slot);
		}
		// The start and end times are expected to be joined as 09:00-21:00 in openTime.
		type(four, R.id.tv_starttime, "09:00");
		type(four, R.id.tv_endtime, "21:00");
		type(four, R.id.edit_phone, "0755-1234567");
		click(four, R.id.btn_commit);
		assertEquals("商铺信息已完善", toast());
		// Screens are closed in the reverse order of opening, after which the agreement must be
		// finishing.
		back(service, four);
		back(signature, service);
		back(agreement, signature);
		back(shop, agreement);
		assertTrue(agreement.isFinishing());
		JSONObject m = merchant(10);
		assertEquals("09:00-21:00", m.getString("openTime"));
		assertTrue(m.getString("cpLicense").contains("/agent/upload/3/"));
		assertTrue(m.getString("signContractImg").contains("/agent/upload/15/"));
		assertTrue(m.getString("storeImg3").contains("/agent/upload/7/"));
		// Opening the store's details again after completion must only show a toast.
		click(shop, R.id.lay_message);
		assertEquals("您的信息已完善", toast());
	}
}
