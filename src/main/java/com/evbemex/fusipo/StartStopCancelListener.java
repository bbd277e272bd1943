/*
 * Clears retorno_dialog and commits the fragment's editor e; the Start and Stop buttons and
 * in_flight are left as they were.
 */
package com.evbemex.fusipo;

import android.content.DialogInterface;

class StartStopCancelListener implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment fragment;

    StartStopCancelListener(MapPageAdapter.Mifragment mifragment) {
        this.fragment = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.fragment.retorno_dialog = false;
        this.fragment.e.commit();
    }
}
