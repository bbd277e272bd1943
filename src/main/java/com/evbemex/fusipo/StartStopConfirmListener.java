/*
 * Applies a confirmed start or stop: invalid_message picks which, the Start and Stop buttons swap
 * enabled state, the shared static MapPageAdapter.in_flight is set and put under "in_flight", and
 * retorno_dialog becomes true before e is committed.
 */
package com.evbemex.fusipo;

import android.content.DialogInterface;

class StartStopConfirmListener implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment fragment;

    StartStopConfirmListener(MapPageAdapter.Mifragment mifragment) {
        this.fragment = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Any value but exactly "Start", even "start", is handled as a stop.
        if (this.fragment.invalid_message.equals("Start")) {
            this.fragment.buttonStop.setEnabled(true);
            this.fragment.buttonStart.setEnabled(false);
            MapPageAdapter.in_flight = true;
            this.fragment.e.putBoolean("in_flight", MapPageAdapter.in_flight);
        } else {
            this.fragment.buttonStop.setEnabled(false);
            this.fragment.buttonStart.setEnabled(true);
            MapPageAdapter.in_flight = false;
            this.fragment.e.putBoolean("in_flight", MapPageAdapter.in_flight);
        }
        this.fragment.retorno_dialog = true;
        this.fragment.e.commit();
    }
}
