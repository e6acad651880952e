// Stand-in for Google Maps Android API's UiSettings: only the zoom controls flag.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControls = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}
}
