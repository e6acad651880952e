// Stand-in for Google Maps Android API's MapFragment: a plain frame that hands out one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new TextView(inflater.getContext());
	}

	/** Writes what the map holds in place of a drawn map. */
	void show(String text) {
		if (getView() != null)
			((TextView) getView()).setText(text);
	}

	/** Hands this fragment's one map to the callback, posted to the main looper. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		if (map == null)
			map = new GoogleMap(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
