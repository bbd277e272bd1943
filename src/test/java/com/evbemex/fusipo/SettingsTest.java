/*
 * Settings and the screens it opens: Done saving fields and the template choice, that choice
 * shared with the NEW page, Done with no template stored, a bad field stopping the save,
 * Advanced's Done and Restore, the simulator's rate limit, MyDialog's answer, and the extras Start
 * reads from saved settings. Each screen is checked through the app's preferences, read by
 * Fixtures.prefs(). Settings is reached through the main menu, so a main activity is built each
 * time.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static Settings settings() {
		return Fixtures.menu(R.id.menu_settings, Settings.class);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void doneSavesThePreferences() {
		Settings s = settings();
		Fixtures.type(s, R.id.editLocx, "40.1");
		Fixtures.type(s, R.id.editEmail, "pilot@example.com");
		// Besides the typed fields, Done writes the list mode and a template choice that begins
		// with flight 1, then finishes.
		s.findViewById(R.id.buttonDone).performClick();
		SharedPreferences p = Fixtures.prefs();
		assertEquals("40.1", p.getString("locx", null));
		assertEquals("pilot@example.com", p.getString("email", null));
		assertEquals("Choose from list below", p.getString("mode", null));
		assertTrue(p.getString("templateflight", "").startsWith("1//C182//Q1013//"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void aTemplateChosenOnEitherScreenStandsInTheOther() {
		Fixtures.flight(2, "PC6T", "SELF", true, 1500);
		FusipoMain main = Fixtures.main();
		((Spinner) main.findViewById(R.id.spinnerTemplateflight)).setSelection(1);
		// The NEW page's Validate stores row 1, flight 2, as the choice.
		main.findViewById(R.id.buttonValidate).performClick();
		Settings s = settings();
		// Settings opens on that same row.
		assertEquals(1, ((Spinner) s.findViewById(R.id.spinnerTemplateflight)).getSelectedItemPosition());
		s.findViewById(R.id.buttonDone).performClick();
		// Settings' Done keeps flight 2 at the head of the stored choice.
		assertTrue(Fixtures.prefs().getString("templateflight", "").startsWith("2//PC6T//Q1013//"));
		main = Fixtures.main();
		// A new main screen selects row 1 again, and Start takes flight 2 as its guide.
		assertEquals(1, ((Spinner) main.findViewById(R.id.spinnerTemplateflight)).getSelectedItemPosition());
		main.findViewById(R.id.buttonStart).performClick();
		assertEquals("Guide Flight is 2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void doneWithNoTemplateStoredKeepsTheChoice() {
		DBAdapter db = Fixtures.open();
		// With FLIGHTS empty, there is no template to store.
		db.generic_exec("DELETE FROM FLIGHTS");
		db.close();
		Settings s = settings();
		s.findViewById(R.id.buttonDone).performClick();
		// Done then leaves templateflight unset but still finishes.
		assertNull(Fixtures.prefs().getString("templateflight", null));
		assertTrue(s.isFinishing());
	}

	@Test
	public void aBadFieldIsNamedAndNothingSaved() {
		Settings s = settings();
		// A sampling of 45 fails. The valid locx is still not saved, and the screen stays open.
		Fixtures.type(s, R.id.editSampling, "45");
		Fixtures.type(s, R.id.editLocx, "40.1");
		s.findViewById(R.id.buttonDone).performClick();
		assertTrue(dialogMessage().contains("Check SAMPLING interval"));
		assertNull(Fixtures.prefs().getString("locx", null));
		assertFalse(s.isFinishing());
	}

	@Test
	public void advancedDoneAndRestore() {
		Settings s = settings();
		s.findViewById(R.id.buttonAdvanced).performClick();
		Advanced a = Fixtures.next(s, Advanced.class);
		// Sets tolerance 0.08 and spinner row 0, which is stored as Rotating.
		Fixtures.type(a, R.id.editTolerance, "0.08");
		((Spinner) a.findViewById(R.id.spinnerCamerasetting)).setSelection(0);
		a.findViewById(R.id.buttonDone).performClick();
		assertEquals("0.08", Fixtures.prefs().getString("tolerance", null));
		assertEquals("Rotating", Fixtures.prefs().getString("camerasetting", null));
		// After Advanced's Done, version is either unset or limited.
		assertEquals("limited", Fixtures.prefs().getString("version", "limited"));

		// A fresh Advanced, built directly, whose map scroll field takes only Y or N.
		a = Robolectric.buildActivity(Advanced.class).setup().get();
		Fixtures.type(a, R.id.editScroll, "maybe");
		a.findViewById(R.id.buttonDone).performClick();
		assertTrue(dialogMessage().contains("MAP SCROLL must be Y/N"));
		// Restore writes the defaults whatever was typed: tolerance 0.05, Static camera and no map
		// scroll.
		a.findViewById(R.id.buttonRestore).performClick();
		assertEquals("0.05", Fixtures.prefs().getString("tolerance", null));
		assertEquals("Static", Fixtures.prefs().getString("camerasetting", null));
		assertFalse(Fixtures.prefs().getBoolean("scrollmap", true));
	}

	@Test
	public void simulatorDoneAndItsRateLimit() {
		Settings s = settings();
		s.findViewById(R.id.buttonSim).performClick();
		Simulator sim = Fixtures.next(s, Simulator.class);
		// The simulation rate must be 1 to 3, so 4 is refused and nothing is stored.
		Fixtures.type(sim, R.id.editSimrate, "4");
		sim.findViewById(R.id.buttonDone).performClick();
		assertTrue(dialogMessage().contains("SIMULATION RATE must be a valid number between 1 and 3"));
		assertNull(Fixtures.prefs().getString("simsimrate", null));
		Fixtures.type(sim, R.id.editSimrate, "3");
		Fixtures.type(sim, R.id.editSpeed, "120");
		// 3 passes, and speed 120 is saved with it.
		sim.findViewById(R.id.buttonDone).performClick();
		assertEquals("3", Fixtures.prefs().getString("simsimrate", null));
		assertEquals("120", Fixtures.prefs().getString("simspeed", null));
	}

	@Test
	public void myDialogStoresTheAnswer() {
		Intent ask = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyDialog.class)
				.putExtra("tipo", "stop");
		MyDialog d = Robolectric.buildActivity(MyDialog.class, ask).setup().get();
		assertEquals("Are you sure you want to stop current flight?", ((TextView) d.findViewById(R.id.textMessage)).getText().toString());
		// Ok stores true under retorno and closes the dialog.
		d.findViewById(R.id.btnOk).performClick();
		assertTrue(Fixtures.prefs().getBoolean("retorno", false));
		assertTrue(d.isFinishing());
	}

	@Test
	public void savedSettingsAreWhatStartHandsToTheLogger() {
		Settings s = settings();
		Fixtures.type(s, R.id.editLocx, "40.1");
		Fixtures.type(s, R.id.editLocy, "-3.5");
		// Settings' Done saves the coordinates, and the Simulator's Done saves the speed.
		s.findViewById(R.id.buttonDone).performClick();
		s.findViewById(R.id.buttonSim).performClick();
		Simulator sim = Fixtures.next(s, Simulator.class);
		Fixtures.type(sim, R.id.editSpeed, "120");
		sim.findViewById(R.id.buttonDone).performClick();
		FusipoMain main = Fixtures.main();
		// Start copies locx, locy and the simulator speed into the logger intent as coordx, coordy
		// and speed.
		main.findViewById(R.id.buttonStart).performClick();
		Intent logger = shadowOf(main).getNextStartedService();
		assertEquals("40.1", logger.getStringExtra("coordx"));
		assertEquals("-3.5", logger.getStringExtra("coordy"));
		assertEquals("120", logger.getStringExtra("speed"));
	}
}
