/*
 * Parses a JSON array of editorial resources into a list with Gson, using NetDateTimeAdapter for
 * Date fields. When parsing throws, it logs the message and returns an empty list.
 */
package com.ixvevo.mae.flipster.readerapp.mappings;

import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.models.EditorialBootstrapResource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

public class EditorialBootstrapMapper {
    public static final String LOGTAG = "EditionMapping";

    public ArrayList<EditorialBootstrapResource> map(String json) {
        ArrayList<EditorialBootstrapResource> editorials = new ArrayList<>();
        try {
            Gson gson = createGson();
            editorials = convertToBootstrapResources(json, gson);

        } catch (Exception ex) {
            Log.d(LOGTAG, String.format("Editorial parsing failed: %s.", ex.getMessage()));
        }
        return editorials;
    }

    /**
     * The TypeToken keeps the element type at runtime, so Gson builds EditorialBootstrapResource
     * objects rather than generic maps.
     */
    private static ArrayList<EditorialBootstrapResource> convertToBootstrapResources(String json, Gson gson) {
        return gson.fromJson(
                json, new TypeToken<ArrayList<EditorialBootstrapResource>>() {
                }.getType());
    }

    private static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new NetDateTimeAdapter());
        return gsonBuilder.create();
    }
}
