// Stand-in for MoPub's MoPubErrorCode: the error every load reports here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
