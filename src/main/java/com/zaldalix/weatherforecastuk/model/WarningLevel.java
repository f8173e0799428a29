package com.zaldalix.weatherforecastuk.model;

import androidx.core.app.NotificationCompat;

import com.zaldalix.weatherforecastuk.R;

/**
 * Met Office warning levels. The names are the warningLevel values of the warnings feed and are
 * stored by name in the warnings cache; the entity ids are stored in ObjectBox.
 */
public enum WarningLevel {
    /**
     * Each entry holds its entity id, its severity (higher is more severe), the map fill colour,
     * the headline background and accent colour, the notification channel, title and priority,
     * the large notification icon and the forecast/widget icon.
     */
    YELLOW(1, 1, 0x80FFE000, R.drawable.warning_headline_yellow, 0xFFFFE000, "weather_warnings_yellow", "Yellow",
            NotificationCompat.PRIORITY_DEFAULT, R.drawable.warning_triangle_yellow),
    AMBER(2, 2, 0x80FFBF00, R.drawable.warning_headline_amber, 0xFFFFBF00, "weather_warnings_amber", "Amber",
            NotificationCompat.PRIORITY_HIGH, R.drawable.warning_triangle_amber),
    RED(3, 3, 0x80E0201B, R.drawable.warning_headline_red, 0xFFE0201B, "weather_warnings_red", "Red",
            NotificationCompat.PRIORITY_MAX, R.drawable.warning_triangle_red),
    /**
     * The lowest severity, used when no warning applies. No notification channel is created for
     * it.
     */
    UNKNOWN(Integer.MIN_VALUE, 0, 0x80909090, R.drawable.warning_icon_background, 0xFF909090, "weather_warnings_unknown", "Unknown",
            NotificationCompat.PRIORITY_LOW, R.drawable.warning_triangle);

    private final int entityId;
    private final int levelId;
    private final int polygonColor;
    private final int headlineGradient;
    private final int headlineAccent;
    private final String channelId;
    private final String title;
    private final int priority;
    private final int warningIconId;

    WarningLevel(int entityId, int levelId, int polygonColor, int headlineGradient, int headlineAccent, String channelId,
                 String title, int priority, int warningIconId) {
        this.entityId = entityId;
        this.levelId = levelId;
        this.polygonColor = polygonColor;
        this.headlineGradient = headlineGradient;
        this.headlineAccent = headlineAccent;
        this.channelId = channelId;
        this.title = title;
        this.priority = priority;
        this.warningIconId = warningIconId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * Background drawable of a warning card's headline.
     */
    public int getHeadlineGradient() {
        return headlineGradient;
    }

    /**
     * A colour value, not a resource id.
     */
    public int getHeadlineAccent() {
        return headlineAccent;
    }

    public int getLevelId() {
        return levelId;
    }

    /**
     * A semi-transparent ARGB colour value for the warning polygons.
     */
    public int getPolygonColor() {
        return polygonColor;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A bitmap drawable, decoded for the notification's large icon.
     */
    public int getWarningNotificationTriangle() {
        return warningIconId;
    }

    public int getWarningIconId() {
        return warningIconId;
    }
}
