/*
 * Whether a widget follows a chosen location or the current one, each choice with an int id.
 */
package com.zaldalix.weatherforecastuk.model;

public enum WidgetType {
    SPECIFIC_LOCATION(0), CURRENT_LOCATION(1), UNKNOWN(9999);

    private int id;

    WidgetType(int id) {
        this.id = id;
    }

    /**
     * Scans values(); an unmatched id such as -1 gives UNKNOWN.
     */
    public static WidgetType fromId(int id) {
        for (WidgetType value : values()) {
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
