// Stand-in for Google Maps Android API's CameraUpdate: works out the camera when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MAX_ZOOM = 21;
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The camera for a map view of width x height px. */
	CameraPosition apply(int width, int height) {
		if (bounds == null)
			return new CameraPosition(target, zoom);
		// Web Mercator: the world is 256 * 2^zoom px wide, x and y below are fractions of it.
		double dx = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
		if (dx < 0)
			dx += 1;
		double dy = Math.abs(y(bounds.southwest.latitude) - y(bounds.northeast.latitude));
		double w = width - 2.0 * padding, h = height - 2.0 * padding;
		double z = MAX_ZOOM;
		if (dx > 0)
			z = Math.min(z, log2(w / (256 * dx)));
		if (dy > 0)
			z = Math.min(z, log2(h / (256 * dy)));
		if (w <= 0 || h <= 0 || Double.isNaN(z) || z < 0)
			z = 0;
		return new CameraPosition(bounds.getCenter(), (float) z);
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
