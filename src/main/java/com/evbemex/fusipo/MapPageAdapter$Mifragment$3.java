package com.evbemex.fusipo;

import android.content.DialogInterface;

/**
 * Does nothing on click; retorno_dialog and in_flight stay unchanged.
 */
class MapPageAdapter$Mifragment$3 implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment this$1;

    MapPageAdapter$Mifragment$3(MapPageAdapter.Mifragment mifragment) {
        this.this$1 = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
