// Stand-in for Google Play services Maps' OnMapReadyCallback (not served in a support-library form); only what this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
