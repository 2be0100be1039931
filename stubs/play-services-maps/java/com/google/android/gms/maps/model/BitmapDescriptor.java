// Stand-in for Google Play services Maps' BitmapDescriptor (not served in a support-library form); only what this app calls.
package com.google.android.gms.maps.model;

/** The image of a marker: here the drawable resource it was made from. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
