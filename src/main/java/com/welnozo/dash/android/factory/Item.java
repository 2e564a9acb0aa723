/*
 * Contract for list entries that report whether they are a section, whether they are empty, and
 * their integer type.
 */
package com.welnozo.dash.android.factory;

public interface Item {

    public boolean isSection();

    public boolean isEmpty();

    public int getType();
}
