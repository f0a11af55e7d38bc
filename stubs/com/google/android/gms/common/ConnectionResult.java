// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the type
// only, since no Google sign-in is rebuilt and no connection is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
