// Stand-in for Google Maps Android API's OnMapReadyCallback (Play services are not on Maven Central).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
