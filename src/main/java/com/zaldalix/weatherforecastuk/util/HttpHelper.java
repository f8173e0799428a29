package com.zaldalix.weatherforecastuk.util;

import java.security.SecureRandom;
import java.util.Date;

public class HttpHelper {

    private static final SecureRandom RANDOM = new SecureRandom();

    // This method generates an auth token from the current time in milliseconds.
    // The digits of the time are reversed, and each digit is followed by a random digit between 0 and 9
    // e.g.  1698861086869 would reverse to 9686801688961 and therefore could produce
    // 93666887806411638582893611 for the auth token
    public static String generateAuthToken() {
        // Epoch milliseconds in decimal. A 13-digit time gives a 26-character token, with each
        // added digit drawn from SecureRandom in 0 to 9.
        String timeStampBackwards = "" + new Date().getTime();
        String authToken = "";

        timeStampBackwards = new StringBuilder(timeStampBackwards).reverse().toString();

        for (int i=0; i < timeStampBackwards.length(); i++) {
            authToken+=timeStampBackwards.charAt(i);
            authToken+=RANDOM.nextInt(10);
        }

        return authToken;
    }
}
