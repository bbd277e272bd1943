package com.evbemex.fusipo;

/**
 * Posted to the fragment's handler so updateResultsInUi runs on that handler's thread.
 */
class MapPageAdapter$Mifragment$1 implements Runnable {
    final MapPageAdapter.Mifragment this$1;

    MapPageAdapter$Mifragment$1(MapPageAdapter.Mifragment mifragment) {
        this.this$1 = mifragment;
    }

    @Override
    public void run() {
        this.this$1.updateResultsInUi();
    }
}
