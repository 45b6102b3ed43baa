/*
 * Pairs a direction label with the adapter that lists its entries; both are stored unchecked and
 * never change.
 */
package com.Telnorex.model;

import android.widget.Adapter;

public class Section {

    private final String direction;
    private final Adapter adapter;

    public Section(String direction, Adapter adapter) {
        this.direction = direction;
        this.adapter = adapter;
    }

    public String getDirection() { return this.direction; }
    public Adapter getAdapter() { return this.adapter; }

}
