/*
 * Receives the outcome of a handler's fetch: a result or a failure.
 */
package com.zaldalix.weatherforecastuk.data.manager;

public interface IDataManager<T> {

    void onHandlerSuccess(T data);
    void onHandlerFailed();
}
