// Stand-in for Google Maps Android API's GoogleMap: keeps markers, polylines and the camera in memory.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		show();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		polylines.add(line);
		show();
		return line;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** A listener is called once, posted to the main looper, as when the map first draws. */
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		cameraListener = listener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (cameraListener == listener)
					listener.onCameraChange(camera);
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		int width = 0, height = 0;
		View view = fragment == null ? null : fragment.getView();
		if (view != null) {
			width = view.getWidth();
			height = view.getHeight();
		}
		// A view without a size falls back to 256 by 256 px here, where the real GoogleMap throws
		// IllegalStateException for a bounds update before the map is laid out.
		if (width <= 0 || height <= 0) {
			width = 256;
			height = 256;
		}
		// Moving the camera here never calls the camera change listener, unlike the real map,
		// which reports each camera change to it.
		camera = update.apply(width, height);
		show();
	}

	private void show() {
		String text = "Map at " + camera.target + ", zoom " + Math.round(camera.zoom) + ", " + polylines.size() + " route(s)";
		for (Marker marker : markers)
			text += "\n" + marker.getTitle() + " " + marker.getPosition();
		if (fragment != null)
			fragment.show(text);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** What the map holds, for tests. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(polylines);
	}

	/** Acts as a tap on the marker: the click listener's answer, false when there is none. */
	public boolean clickMarker(Marker marker) {
		return markerListener != null && markerListener.onMarkerClick(marker);
	}
}
