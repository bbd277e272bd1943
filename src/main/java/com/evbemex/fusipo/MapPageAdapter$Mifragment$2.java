package com.evbemex.fusipo;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Background fetch of weather XML for the airport code stored under "metar", with "LEZL" as
 * default.
 */
class MapPageAdapter$Mifragment$2 extends Thread {
    final MapPageAdapter.Mifragment this$1;

    MapPageAdapter$Mifragment$2(MapPageAdapter.Mifragment mifragment) {
        super();
        this.this$1 = mifragment;
    }

    @Override
	public void run() {
        AndroidHttpClient client = null;
        try {
            client = AndroidHttpClient.newInstance("myUserAgent");
            String aerop = this.this$1.prefs.getString("metar", "LEZL");
            HttpGet httpGet = new HttpGet("https://avdata.geekpilot.net/weather/" + aerop + ".xml");
            HttpResponse response = client.execute(httpGet);
            // Only status 200 is parsed. Any other status sets meteook to false and keeps the
            // previous last* values.
            if (response.getStatusLine().getStatusCode() == 200) {			
                InputStream instream = response.getEntity().getContent();
                String tmp = this.this$1.convertStreamToString(instream);
                if (tmp != null && !tmp.equals("")) {
                    MapPageAdapter.lastMetar = MapPageAdapter.Algoritmos.getMetar(tmp);
                    MapPageAdapter.lastTafor = MapPageAdapter.Algoritmos.getTafor(tmp);
                    MapPageAdapter.lastAlti = MapPageAdapter.Algoritmos.getAltimeter(MapPageAdapter.lastMetar);
                    MapPageAdapter.lastQNH = MapPageAdapter.Algoritmos.getQNH(MapPageAdapter.lastMetar);
                    MapPageAdapter.lastTemperature = MapPageAdapter.Algoritmos.getTemperature(MapPageAdapter.lastMetar);
                    // Whichever of altimeter or QNH is missing is derived from the other, after
                    // both have been parsed.
                    if (MapPageAdapter.lastAlti.equals("")) {
                        MapPageAdapter.lastAlti = MapPageAdapter.Algoritmos.QNH2Alt(MapPageAdapter.lastQNH);
                    }
                    if (MapPageAdapter.lastQNH.equals("")) {
                        MapPageAdapter.lastQNH = MapPageAdapter.Algoritmos.Alt2QNH(MapPageAdapter.lastAlti);
                    }
                    this.this$1.e.putBoolean("meteook", true);
                    this.this$1.e.commit();
                } else {
                    MapPageAdapter.lastMetar = "";
                    MapPageAdapter.lastTafor = "";
                    this.this$1.e.putBoolean("meteook", false);
                }
            } else {
                this.this$1.e.putBoolean("meteook", false);
            }
            // trafficlight returns to "green" on every path, the exception path included.
            this.this$1.e.putString("trafficlight", "green");
            this.this$1.e.commit();
        } catch (Exception e) {
            Log.d("metar", "Excepci\u00f3n Capturada " + e.toString() + e.getMessage());
            this.this$1.e.putBoolean("meteook", false);
            this.this$1.e.putString("trafficlight", "green");
            this.this$1.e.commit();
        }
        // UI refresh goes through the handler because this runs off the UI thread; it is skipped
        // when "metarupdateui" is false.
        if (this.this$1.prefs.getBoolean("metarupdateui", true)) {
            this.this$1.mHandler.post(this.this$1.mUpdateResults);
        }
        client.close();
    }
}
