// Stand-in for Google Play services Maps' CameraUpdate (not served in a support-library form); only what this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both (null = keep the current one). */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
