// Stand-in for Google Maps (no Play services here): a fragment holding one map that draws nothing.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(requireContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xF5, 0xE9));
        return view;
    }

    /** Answers later on the main thread with this fragment's one map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) map = new GoogleMap(getView());
            callback.onMapReady(map);
        });
    }
}
