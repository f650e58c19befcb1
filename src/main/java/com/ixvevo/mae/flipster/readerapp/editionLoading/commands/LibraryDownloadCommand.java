/*
 * Posts a library search to the server as JSON through the shared Volley queue. This class stands
 * outside the edition loading chain. The caller must call setupUrlAndHandlers and setParameters
 * before start. Responses and errors go straight to the caller's Volley listeners, with no step of
 * their own here.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.commands;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

import org.json.JSONObject;

public class LibraryDownloadCommand {

    protected final VolleyHelper _volleyHelper;
    private String url;
    /**
     * Holds the sanitised search text. If setParameters was never called it stays null, and the
     * JSON body then carries the text "null".
     */
    public String query;
    private Response.Listener<JSONObject> successListener;
    private Response.ErrorListener errorHandler;

    public LibraryDownloadCommand() {
        this._volleyHelper = VolleyHelper.getInstance();
    }

    /**
     * Must be called before start, since the request is built from these three fields.
     */
    public void setupUrlAndHandlers(Response.Listener<JSONObject> successListener, Response.ErrorListener errorHandler, String url)
    {
        this.url = url;
        this.successListener = successListener;
        this.errorHandler = errorHandler;
    }

    public void setParameters(String queryToSet){
        // remove all symbols but numbers, letters, spaces and hyphens
        queryToSet = queryToSet.replaceAll("[^a-zA-Z0-9 -]","");
        this.query = queryToSet;
    }

    public void start(){

        try {
            // The query is spliced into a JSON literal by hand. Because setParameters keeps only
            // letters, digits, spaces and hyphens, no quote or backslash can break the string; for
            // example the input a"b becomes ab.
            JSONObject json = new JSONObject("{" +
                    "\"SearchText\":" + "\"" + query + "\"" +
                    "}");

            // Adding to the Volley Request Queue
            JsonObjectRequest webPageReq = new JsonObjectRequest(Request.Method.POST, url, json,
                    successListener, errorHandler);

            // The sanitised query doubles as the key under which the request is queued.
            this._volleyHelper.addToRequestQueue(webPageReq, this.query);
        }
        catch (Exception e) {}
    }
}
