/*
 * Widget grid sizes, each tied to a fixed int id.
 */
package com.zaldalix.weatherforecastuk.model;

public enum WidgetSize {
    ONE_BY_ONE(0), TWO_BY_ONE(1), FOUR_BY_ONE(2), FOUR_BY_TWO(3), UNKNOWN(9999);

    private int id;

    WidgetSize(int id) {
        this.id = id;
    }

    /**
     * Linear scan; ids 0 to 3 give a size, and any other id gives UNKNOWN.
     */
    public static WidgetSize fromId(int id) {
        for (WidgetSize value : values()) {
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
