// Stand-in for Tapjoy's TJPrivacyPolicy: keeps the consent the app gives.
package com.tapjoy;

public final class TJPrivacyPolicy {
    private String userConsent;

    public void setUserConsent(String consent) {
        userConsent = consent;
    }

    public String getUserConsent() {
        return userConsent;
    }
}
