/*
 * Reads a library search response once, in the constructor. Each object in its "results" array is
 * flattened to a map and copied into a Library, and the resulting list is exposed next to a
 * message field. A missing "results" array leaves the list empty, and a bad entry is skipped
 * without stopping the others.
 */
package com.ixvevo.mae.flipster.readerapp.mappings;

import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.utilities.JsonToMap;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindMyLibraryResponseMapper {
    public String message; // "" success OR message
    public ArrayList<Library> libraries;

    public FindMyLibraryResponseMapper(JSONObject json){

        libraries = new ArrayList<Library>();
        message = "";

        try {
            JSONArray resultsArray = json.getJSONArray("results");
            convertLibrariesJson(resultsArray);
        }
        catch (Exception exception){
            //TODO an exception here means the result cannot be parsed
        }
    }


    private void convertLibrariesJson(JSONArray resultsArray ) {

        for (int i = 0; i < resultsArray.length(); i = i + 1) {
            try {
                JSONObject libraryJson = resultsArray.getJSONObject(i);
                Map<String, Object> libraryMap = JsonToMap.jsonToMap(libraryJson);


                Library library = new Library();
                // Each field is cast to String, so a non-string value throws and the whole entry
                // is dropped.
                library.name = (String) libraryMap.get("libraryName");
                library.city = (String) libraryMap.get("city");
                library.region = (String) libraryMap.get("region");
                library.zip = (String) libraryMap.get("postalCode");
                library.country = (String) libraryMap.get("country");
                library.libraryId = (String) libraryMap.get("netCrmId");
                library.webAuthUrl = (String) libraryMap.get("webAuthUrl");
                // Appending "d" forms a Java double literal, e.g. 0.75 becomes "0.75d", which
                // parseDouble accepts; a missing relevancy gives "nulld", which throws and skips
                // the entry.
                library.relevancy = Double.parseDouble(libraryMap.get("relevancy") + "d");

                libraries.add(library);


            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }
}
