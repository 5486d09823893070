// Stand-in for Play services' ConnectionResult (not obtainable on a host without the Play services app).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
