package com.zaldalix.weatherforecastuk.util;

/**
 * Helper class to safely parse numbers from strings, returning null on failure.
 */
public class Safe {
    private Safe() {
    }

    /**
     * Null input gives null. Unparsable text is logged and gives null rather than throwing.
     */
    public static Float safeFloat(String val) {
        if (val == null) {
            return null;
        }
        Float value = null;
        try {
            value = new Float(val);
        } catch (NumberFormatException nfe) {
            Log.w("Unparsable Float: " + val);
        }
        return value;
    }

    /**
     * Parsing as a float accepts decimal text, and intValue truncates toward zero, e.g. "16.9"
     * gives 16 and "-2.9" gives -2.
     */
    public static Integer safeInt(String val) {
        if (val == null) {
            return null;
        }
        Integer i = null;
        try {
            //In case someone feeds it an actual float as a string - e.g. "16.0" will fail
            //without going through float first.
            i = new Float(val).intValue();
        } catch (NumberFormatException nfe) {
            Log.w("Unparsable Integer: " + val);
        }
        return i;
    }
}
