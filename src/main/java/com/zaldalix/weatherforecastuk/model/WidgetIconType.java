/*
 * Widget icon styles, each with an int id.
 */
package com.zaldalix.weatherforecastuk.model;

public enum WidgetIconType {
    SIMPLE(0), REALISTIC(1), UNKNOWN(9999);

    private int id;

    WidgetIconType(int id) {
        this.id = id;
    }

    /**
     * Scans values(); an unmatched id such as 2 falls back to UNKNOWN.
     */
    public static WidgetIconType fromId(int id) {
        for (WidgetIconType value : values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public int getId() {
        return id;
    }
}
