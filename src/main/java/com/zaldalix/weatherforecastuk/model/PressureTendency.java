package com.zaldalix.weatherforecastuk.model;

/**
 * Pressure tendency of an observation, from the observations feed's Pt code.
 */
public enum PressureTendency {
    RISING("R"),
    FALLING("F"),
    STEADY("S"),
    UNKNOWN("");

    private final String code;

    PressureTendency(String code) {
        this.code = code;
    }

    /**
     * An unknown or null code gives UNKNOWN.
     */
    public static PressureTendency fromCode(String code) {
        for (PressureTendency tendency : values()) {
            if (tendency.code.equals(code)) return tendency;
        }
        return UNKNOWN;
    }
}
