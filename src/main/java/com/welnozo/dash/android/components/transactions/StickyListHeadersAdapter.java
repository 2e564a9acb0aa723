/*
 * Extends Android's ListAdapter so that each list position can also supply a header view and a
 * long header id.
 */
package com.welnozo.dash.android.components.transactions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

}
