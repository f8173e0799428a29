/*
 * Which forecast span a widget shows, each choice with a fixed int id.
 */
package com.zaldalix.weatherforecastuk.model;

public enum WidgetShowWhat {
    TODAY_AND_NEXT_4_DAYS(0), NOW_AND_NEXT_4_HOURS(1), NOW_AND_NEXT_12_HOURS(2), NOW_ONLY(3), UNKNOWN(9999);

    private int id;

    WidgetShowWhat(int id) {
        this.id = id;
    }

    /**
     * Linear scan of values(); an id with no match, such as 4, returns UNKNOWN.
     */
    public static WidgetShowWhat fromId(int id) {
        for (WidgetShowWhat value : values()) {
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
