/*
 * Stand-in for Google Play Services (stubs/): only what the app calls. The real library needs
 * Google's services app on a device.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
