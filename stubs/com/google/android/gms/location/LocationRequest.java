// Stands in for Google Play services' LocationRequest (its default interval only).
package com.google.android.gms.location;

public final class LocationRequest {

    final long intervalMillis = 60 * 60 * 1000;
}
