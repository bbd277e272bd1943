package com.evbemex.fusipo;

import android.content.DialogInterface;

/**
 * Does nothing on click; no fragment state is changed, so retorno_dialog and in_flight stay
 * unchanged.
 */
class IgnoreClickListener implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment fragment;

    IgnoreClickListener(MapPageAdapter.Mifragment mifragment) {
        this.fragment = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
