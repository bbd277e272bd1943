package com.evbemex.fusipo;

import android.content.DialogInterface;

class MapPageAdapter$Mifragment$4 implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment this$1;

    MapPageAdapter$Mifragment$4(MapPageAdapter.Mifragment mifragment) {
        this.this$1 = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // invalid_message "Start" begins a flight: Stop is enabled, Start disabled, and in_flight
        // is set to true in both the static field and prefs. Any other value ends the flight.
        if (this.this$1.invalid_message.equals("Start")) {
            this.this$1.buttonStop.setEnabled(true);
            this.this$1.buttonStart.setEnabled(false);
            MapPageAdapter.in_flight = true;
            this.this$1.e.putBoolean("in_flight", MapPageAdapter.in_flight);
        } else {
            this.this$1.buttonStop.setEnabled(false);
            this.this$1.buttonStart.setEnabled(true);
            MapPageAdapter.in_flight = false;
            this.this$1.e.putBoolean("in_flight", MapPageAdapter.in_flight);
        }
        // Marks the dialog as confirmed; the commit persists it together with in_flight.
        this.this$1.retorno_dialog = true;
        this.this$1.e.commit();
    }
}
