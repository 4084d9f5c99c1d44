/*
 * Stand-in for the Google Play services maps SDK: only the members this app calls; a renderer is
 * not rebuilt. A plain support Fragment whose view is an empty FrameLayout; it can be declared in
 * a layout as <fragment android:name="com.google.android.gms.maps.SupportMapFragment" .../>.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(GoogleMap.SNAPSHOT_COLOR);
        return view;
    }

    /** The map of this fragment; never null. */
    public final GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }
}
