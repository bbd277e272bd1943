package com.evbemex.fusipo;

import android.content.DialogInterface;

/**
 * Does nothing on click; no fragment state is changed.
 */
class MapPageAdapter$Mifragment$6 implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment this$1;

    MapPageAdapter$Mifragment$6(MapPageAdapter.Mifragment mifragment) {
        this.this$1 = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
