package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's DebugGeography: where a debug build pretends the device is.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
