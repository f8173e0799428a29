/*
 * Sixteen compass directions plus UNKNOWN, each with an int index, a bearing in degrees and a
 * drawable id. Directions are found by index or by constant name, and both lookups return UNKNOWN
 * for an unmatched value.
 */
package com.zaldalix.weatherforecastuk.model;

import com.zaldalix.weatherforecastuk.R;

public enum WindDirection {
    N(1, 0f, R.drawable.arrorw_0_0),
    NNE(2, 22.5f, R.drawable.arrorw_22_5),
    NE(3, 45.0f, R.drawable.arrorw_45_0),
    ENE(4, 67.5f, R.drawable.arrorw_67_5),
    E(5, 90.0f, R.drawable.arrorw_90_0),
    ESE(6, 112.5f, R.drawable.arrorw_112_5),
    SE(16, 135.0f, R.drawable.arrorw_135_0), // 16, the free index: the others keep what the cache stored
    SSE(7, 157.5f, R.drawable.arrorw_157_5),
    S(8, 180f, R.drawable.arrorw_180_0),
    SSW(9, 202.5f, R.drawable.arrorw_202_5),
    SW(10, 225f, R.drawable.arrorw_225_0),
    WSW(11, 247.5f, R.drawable.arrorw_247_5),
    W(12, 270f, R.drawable.arrorw_270_0),
    WNW(13, 292.5f, R.drawable.arrorw_292_5),
    NW(14, 315f, R.drawable.arrorw_315_0),
    NNW(15, 337.5f, R.drawable.arrorw_337_5),
    UNKNOWN(999, 0f, R.drawable.arrorw_0_0);

    private final int index;
    private final float rotation;
    private final int widgetArrowId;

    WindDirection(int index, float rotation, int widgetArrowId) {
        this.index = index;
        this.rotation = rotation;
        this.widgetArrowId = widgetArrowId;
    }

    /**
     * Matches on index, not declaration order: index 7 is SSE and index 16 is SE, while an
     * unmatched index such as 0 returns UNKNOWN.
     */
    public static WindDirection fromIndex(int index) {
        for (WindDirection value : values()) {
            if (value.index == index) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * valueOf needs the exact constant name, so "ne" returns UNKNOWN; a null name makes valueOf
     * throw NullPointerException, which is not caught.
     */
    public static WindDirection from(String windDirection) {
        try {
            return WindDirection.valueOf(windDirection);
        } catch (IllegalArgumentException e) {
            // Unrecognised direction names map to UNKNOWN
            return WindDirection.UNKNOWN;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Gives the opposite bearing, kept under 360: E at 90 gives 270, W at 270 gives 90, and N and
     * UNKNOWN give 180.
     */
    public float getRotation() {
        if (rotation + 180f < 360f) {
            return rotation + 180f;
        } else {
            return rotation - 180f;
        }
    }

    public int getWidgetArrowId() {
        return widgetArrowId;
    }
}
