/*
 * Volley error subtype, built with or without the network response, that callers can recognise by
 * its class.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class AccessRightsVolleyError extends VolleyError {
    public AccessRightsVolleyError(NetworkResponse response) {
        super(response);
    }
    public AccessRightsVolleyError() { super();  }
}
