// Stand-in for Tapjoy's TJPrivacyPolicy: the consent the app gives goes nowhere.
package com.tapjoy;

public final class TJPrivacyPolicy {
    public void setUserConsent(String consent) {}
}
