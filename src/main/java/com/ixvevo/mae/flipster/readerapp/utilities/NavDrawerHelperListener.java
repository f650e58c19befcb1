/*
 * Callbacks that NavDrawerHelper makes when a drawer item is picked, the header is clicked, or the
 * drawer closes.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.view.MenuItem;
import android.view.View;

public interface NavDrawerHelperListener {
    boolean onNavDrawerItemSelected(MenuItem item);
    void onNavDrawerHeaderClicked(View headerView);
    void onNavDrawerClosed(View drawerView);
}
