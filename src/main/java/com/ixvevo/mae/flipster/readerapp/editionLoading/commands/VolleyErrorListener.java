/*
 * Callback through which a failed Volley request hands its error back.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.VolleyError;

public interface VolleyErrorListener {
    void onVolleyError(VolleyError error);
}
