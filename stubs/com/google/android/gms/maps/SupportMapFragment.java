/*
 * Stand-in for the Google Maps SupportMapFragment (not served by any registry). The renderer is not
 * rebuilt: the fragment shows a plain view, and its GoogleMap stand-in keeps what the app draws.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap();
        View v = new View(inflater.getContext());
        v.setBackgroundColor(0xff2e4d2e);
        return v;
    }

    /** The map, from onCreateView on; null before. */
    public final GoogleMap getMap() {
        return map;
    }
}
