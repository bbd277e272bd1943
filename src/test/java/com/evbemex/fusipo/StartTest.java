/*
 * Robolectric tests of what the main activity shows when it starts, after preferences are written
 * through Fixtures. The first test stores only the pilot and checks the four page titles and three
 * field values. The second test stores a false "suspendido" flag and expects Fixtures.next to
 * reach Disclaimer.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsOnFourPagesWithTheStoredDefaults() {
		// commit() writes at once, before Fixtures.main() starts the activity that reads the
		// value.
		Fixtures.prefs().edit().putString("pilot", "ANA").commit();
		FusipoMain main = Fixtures.main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		String[] titles = {"NEW", "MAP", "CDI", "WEATHER"};
		for (int i = 0; i < 4; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		// C182 and 12500 are not stored by this test, unlike ANA.
		assertEquals("C182", ((EditText) main.findViewById(R.id.editAirplane)).getText().toString());
		assertEquals("12500", ((EditText) main.findViewById(R.id.editStop1)).getText().toString());
		assertEquals("ANA", ((EditText) main.findViewById(R.id.editPilot)).getText().toString());
	}

	@Test
	public void aStartAfterTheAppWasClosedShowsTheDisclaimer() {
		Fixtures.prefs().edit().putBoolean("suspendido", false).commit();
		FusipoMain main = Fixtures.main();
		Fixtures.next(main, Disclaimer.class);
	}
}
