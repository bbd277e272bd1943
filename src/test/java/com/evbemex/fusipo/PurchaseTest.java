/*
 * The purchase screen, opened from the main menu: its status and product list on a new install,
 * Purchase with nothing marked, a purchase the store refuses, an owned 200-flight pack consumed
 * into sessions, and the About and Legal items. IabHelper.OWNED holds the purchases the screen
 * finds owned when it opens.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private static InappPurchase purchase(String sessions) {
		// Stores the session count before the screen opens and reads it.
		Fixtures.prefs().edit().putString("sessions", sessions).commit();
		return Fixtures.menu(R.id.menu_purchase, InappPurchase.class);
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aNewInstallsStatusAndProducts() {
		InappPurchase p = Fixtures.menu(R.id.menu_purchase, InappPurchase.class);
		// With no sessions stored, a new install shows 60.
		assertEquals("Limited version. 60 remaining flights", ((TextView) p.findViewById(R.id.textStatus)).getText().toString());
		ListView list = (ListView) p.findViewById(R.id.listViewProducts);
		assertEquals(3, list.getCount());
		assertTrue(list.getItemAtPosition(0).toString().startsWith("00.fsp.premium   "));
		assertTrue(list.getItemAtPosition(2).toString().startsWith("21.fsp.200flights   "));
	}

	@Test
	public void purchaseWithNothingMarked() {
		purchase("42").findViewById(R.id.buttonPurchase).performClick();
		assertEquals("Mark a Product first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPurchaseEndsUnpaid() {
		InappPurchase p = purchase("42");
		// Marks row 0, the premium product.
		Fixtures.tap((ListView) p.findViewById(R.id.listViewProducts), 0);
		p.findViewById(R.id.buttonPurchase).performClick();
		assertTrue(alert(), alert().startsWith("Error: Error purchasing: "));
		// A failed purchase leaves version unset and the 42 sessions as they were.
		assertNull(Fixtures.prefs().getString("version", null));
		assertEquals("42", Fixtures.prefs().getString("sessions", null));
	}

	@Test
	public void anOwnedPackIsConsumedIntoSessions() {
		IabHelper.OWNED.addPurchase(new Purchase("21.fsp.200flights", "snppayload"));
		InappPurchase p = purchase("10");
		// The pack is consumed as the screen opens: 10 + 200 = 210.
		assertEquals("210", Fixtures.prefs().getString("sessions", null));
		assertEquals("You filled your flights tank. Available 210", alert());
		String status = ((TextView) p.findViewById(R.id.textStatus)).getText().toString();
		assertTrue(status, status.startsWith("Limited version. 210 remaining flights"));
		// Once consumed, the pack no longer appears in OWNED.
		assertNull(IabHelper.OWNED.getPurchase("21.fsp.200flights"));
	}

	@Test
	public void aboutAndLegalOpenFromTheMenu() {
		// Each call starts a new main activity and checks which class the menu item opened.
		Fixtures.menu(R.id.menu_about, About.class);
		Fixtures.menu(R.id.legal, LegalNoticesActivity.class);
	}
}
