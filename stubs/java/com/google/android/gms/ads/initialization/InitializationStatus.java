package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus: handed to the listener once the
 * (stand-in) SDK has started. It has no mediation adapters to report.
 */
public final class InitializationStatus {
}
