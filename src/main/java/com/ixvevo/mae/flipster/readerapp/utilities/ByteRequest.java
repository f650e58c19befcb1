package com.ixvevo.mae.flipster.readerapp.utilities;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Volley GET whose result is the response body as raw bytes, for images and other files that
 * are stored as they arrive.
 */
public class ByteRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> _listener;

    public ByteRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        _listener = listener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        _listener.onResponse(response);
    }
}
