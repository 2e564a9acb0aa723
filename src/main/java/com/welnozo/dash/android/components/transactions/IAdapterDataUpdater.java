/*
 * Declares one callback, processListDataUpdate, taking no arguments and returning nothing.
 */
package com.welnozo.dash.android.components.transactions;

public interface IAdapterDataUpdater {
    public void processListDataUpdate();
}
