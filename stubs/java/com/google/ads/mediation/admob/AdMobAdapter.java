package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMobAdapter: names the AdMob network whose extras
 * (e.g. "npa") an ad request carries.
 */
public final class AdMobAdapter {
}
