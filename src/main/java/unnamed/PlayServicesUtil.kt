package unnamed

import com.google.android.gms.common.GooglePlayServicesUtil

/** Play services' availability check, as MainActivity names it. */
typealias PlayServicesUtil = GooglePlayServicesUtil
