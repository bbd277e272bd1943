package com.evbemex.fusipo;

import android.content.DialogInterface;

class MapPageAdapter$Mifragment$5 implements DialogInterface.OnClickListener {
    final MapPageAdapter.Mifragment this$1;

    MapPageAdapter$Mifragment$5(MapPageAdapter.Mifragment mifragment) {
        this.this$1 = mifragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Marks the dialog as cancelled. The commit also writes any edits still pending on the
        // shared editor.
        this.this$1.retorno_dialog = false;
        this.this$1.e.commit();
    }
}
