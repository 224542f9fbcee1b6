// Stand-in for MoPub's MoPubReward: what a completed rewarded video grants.
package com.mopub.common;

public final class MoPubReward {}
