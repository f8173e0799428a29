package com.zaldalix.weatherforecastuk.model;

/**
 * The different types of user consent for advertising.
 * Some users will only see non-personalised ads while others will see fully personalised ads
 */
public enum AdConsent {
    /**
     * UNKNOWN covers a user whose consent is not yet known.
     */
    PERSONALISED, NON_PERSONALISED, UNKNOWN
}
