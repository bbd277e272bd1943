/*
 * Tests the weather fetch against a local JDK HttpServer on a free port, whose address is written
 * to the "weatherurl" preference before the activity is built. The server answers each airport
 * code in the path with a fixed METAR and TAF, or with 404 for every request. The tests tap the
 * WEATHER page's button, read the message, the report text and the NEW page's fields, and poll the
 * main looper for the results of background fetches. The last test calls the
 * MapPageAdapter.Algoritmos parsers and converters directly.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	/**
	 * Null until serve() runs, which is why stop() checks it.
	 */
	HttpServer server;
	FusipoMain main;

	/** Serves each airport's report, or 404 for every request when status is 404. */
	private void serve(final int status) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is stored
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Takes the four characters after the leading slash: a request for "/LEMD" gives LEMD.
			String icao = exchange.getRequestURI().getPath().substring(1, 5);
			// LEZL gets 15/08 Q1020 and every other airport gets 09/01 Q1030, so the tests can
			// tell which report filled the NEW page.
			byte[] body = ("<response><metar>" + icao + " 161200Z 27010KT CAVOK " + (icao.equals("LEZL") ? "15/08 Q1020" : "09/01 Q1030")
					+ "</metar><taf>TAF " + icao + " 161100Z 1612/1712 27012KT CAVOK</taf></response>").getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that no body follows, matching the 404 case that
			// writes none.
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			if (status == 200) exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Written before buildActivity, so the activity's start already uses this server and LEZL.
		Fixtures.prefs().edit().putString("weatherurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
				.putString("metar", "LEZL").commit();
		main = Robolectric.buildActivity(FusipoMain.class).setup().get();
		// Runs what the start posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	private String meteo(ViewPager pager) throws Exception {
		// Index 3 is the WEATHER page.
		pager.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		((EditText) main.findViewById(R.id.editSecond)).setText("LEMD");
		main.findViewById(R.id.buttonMeteo).performClick();
		// what the last fetch posts runs before the next tap, as on the device
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		return ((TextView) main.findViewById(R.id.txtMessage)).getText().toString();
	}

	/** Runs what the fetches post until the NEW page's QNH reads LEZL's, 1020. */
	private String qnhOnTheNewPage() throws Exception {
		EditText qnh = null;
		// Polls up to 50 times at 100 ms, about five seconds, and returns whatever the field holds
		// last, so a failing test shows the real value.
		for (int i = 0; i < 50 && (qnh == null || !qnh.getText().toString().equals("1020")); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			qnh = (EditText) main.findViewById(R.id.editQNH);
		}
		return qnh.getText().toString();
	}

	@Test
	public void meteoShowsTheReportsAndFillsTheNewPage() throws Exception {
		serve(200);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("Weather Report successfully retrieved", meteo(pager));
		String result = ((EditText) main.findViewById(R.id.editResult)).getText().toString();
		assertTrue(result, result.startsWith("LEZL 161200Z 27010KT CAVOK 15/08 Q1020\nTAF LEZL"));
		assertTrue(result, result.contains("LEMD 161200Z 27010KT CAVOK 09/01 Q1030\nTAF LEMD"));
		pager.setCurrentItem(0, false);
		assertEquals("1020", qnhOnTheNewPage());
		// 1020 hPa is about 30.12 inHg, written without the point.
		assertEquals("3012", ((EditText) main.findViewById(R.id.editAltimeter)).getText().toString());
		assertEquals("15", ((EditText) main.findViewById(R.id.editTemperature)).getText().toString());
	}

	@Test
	public void aNewInstallsNewPageIsFilledByTheStartsOwnFetch() throws Exception {
		serve(200);
		assertEquals("1020", qnhOnTheNewPage());
		assertEquals("15", ((EditText) main.findViewById(R.id.editTemperature)).getText().toString());
	}

	@Test
	public void aFailedFetchIsANetworkError() throws Exception {
		serve(404);
		assertEquals("Network Error", meteo((ViewPager) main.findViewById(R.id.pager)));
	}

	@Test
	public void reportParsingRules() {
		String xml = "<metar>LEZL 161200Z 27010KT CAVOK 15/08 A2992</metar><taf>TAF LEZL</taf>";
		String metar = MapPageAdapter.Algoritmos.getMetar(xml);
		assertEquals("LEZL 161200Z 27010KT CAVOK 15/08 A2992", metar);
		assertEquals("TAF LEZL", MapPageAdapter.Algoritmos.getTafor(xml));
		assertEquals("2992", MapPageAdapter.Algoritmos.getAltimeter(metar));
		// This METAR has only an A group, so there is no QNH to read.
		assertEquals("", MapPageAdapter.Algoritmos.getQNH(metar));
		assertEquals("15", MapPageAdapter.Algoritmos.getTemperature(metar));
		assertEquals("1013", MapPageAdapter.Algoritmos.getQNH("LEZL 27010KT 15/08 Q1013"));
		// An M before the temperature becomes a minus sign: M05 gives -05.
		assertEquals("-05", MapPageAdapter.Algoritmos.getTemperature("LEZL 27010KT M05/M08 Q1013"));
		assertEquals("1013", MapPageAdapter.Algoritmos.Alt2QNH("2992"));
		// 1013 hPa is about 29.914 inHg, so 1013 gives 2991 while 2992 gives 1013: the two
		// conversions do not round-trip.
		assertEquals("2991", MapPageAdapter.Algoritmos.QNH2Alt("1013"));
	}
}
