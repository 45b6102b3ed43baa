// Stands in for Google Play services' Api: a token naming a service a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
