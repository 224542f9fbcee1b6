// Stand-in for Play services' availability check (play-services-base, GooglePlayServicesUtil).
package com.google.android.gms.common;

public final class GooglePlayServicesUtil {
    /** Play services missing (1), out of date (2), disabled (3) or invalid (9): the user can fix these. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
