/*
 * Maps notification states to the int codes stored for them and back; fromEntityId scans values()
 * and returns UNKNOWN for any code without a match, for example 7.
 */
package com.zaldalix.weatherforecastuk.model;

public enum NotificationStatus {
    PRESENTED(0),
    DISMISSED(1),
    VIEWED(2),
    UNKNOWN(Integer.MIN_VALUE);

    private final int entityId;

    NotificationStatus(int entityId) {
        this.entityId = entityId;
    }

    public static NotificationStatus fromEntityId(int id) {
        for (NotificationStatus ns : values()) {
            if (ns.getEntityId() == id) return ns;
        }
        return UNKNOWN;
    }

    public int getEntityId() {
        return entityId;
    }

}
