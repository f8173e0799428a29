/*
 * Lets a host activity react after the dialog selects a new location.
 */
package com.zaldalix.weatherforecastuk.dialog;

public interface INewLocationSelectedListener {
    void onNewLocationSelected();
}
