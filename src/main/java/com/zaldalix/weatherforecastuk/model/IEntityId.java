package com.zaldalix.weatherforecastuk.model;

/**
 * Implement this when an object model Entity has an objectBox ID.
 */
public interface IEntityId {
    /**
     * The id of the Model in an Object Box
     */
    int getEntityId();
}
