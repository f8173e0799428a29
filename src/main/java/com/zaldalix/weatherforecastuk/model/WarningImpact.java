package com.zaldalix.weatherforecastuk.model;

/**
 * Impact level of a warning on the Met Office impact matrix, 1 (very low) to 4 (high). The id is
 * the feed's warningImpact value and the entity id stored in ObjectBox.
 */
public enum WarningImpact {
    VERY_LOW(1, "Very low impact", 0xFF8BC34A),
    LOW(2, "Low impact", 0xFFFFE000),
    MEDIUM(3, "Medium impact", 0xFFFFBF00),
    HIGH(4, "High impact", 0xFFE0201B),
    UNKNOWN(Integer.MIN_VALUE, "Unknown impact", 0xFF909090);

    private final int entityId;
    private final String text;
    private final int color;

    WarningImpact(int entityId, String text, int color) {
        this.entityId = entityId;
        this.text = text;
        this.color = color;
    }

    /**
     * An id that matches no level gives UNKNOWN instead of null.
     */
    public static WarningImpact fromId(int id) {
        for (WarningImpact impact : values()) {
            if (impact.entityId == id) return impact;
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
