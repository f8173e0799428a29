package com.zaldalix.weatherforecastuk.model;

/**
 * Likelihood of a warning on the Met Office impact matrix, 1 (very low) to 4 (high). The id is
 * the feed's warningLikelihood value and the entity id stored in ObjectBox.
 */
public enum WarningLikelihood {
    VERY_LOW(1, "Very low likelihood", 0xFF8BC34A),
    LOW(2, "Low likelihood", 0xFFFFE000),
    MEDIUM(3, "Medium likelihood", 0xFFFFBF00),
    HIGH(4, "High likelihood", 0xFFE0201B),
    UNKNOWN(Integer.MIN_VALUE, "Unknown likelihood", 0xFF909090);

    private final int entityId;
    private final String text;
    private final int color;

    WarningLikelihood(int entityId, String text, int color) {
        this.entityId = entityId;
        this.text = text;
        this.color = color;
    }

    /**
     * An id that matches no level gives UNKNOWN instead of null.
     */
    public static WarningLikelihood fromId(int id) {
        for (WarningLikelihood likelihood : values()) {
            if (likelihood.entityId == id) return likelihood;
        }
        return UNKNOWN;
    }

    public String asText() {
        return text;
    }

    /**
     * A colour value, not a resource id.
     */
    public int color() {
        return color;
    }

    public int getEntityId() {
        return entityId;
    }
}
