/*
 * Turns edition bootstrap JSON into a Bootstrap model in two steps. Gson first parses it into a
 * BootstrapDTO, with NetDateTimeAdapter handling Date fields, and then the DTO's converters fill
 * in the edition, the table of contents and the authorization.
 */
package com.ixvevo.mae.flipster.readerapp.mappings;

import android.util.Log;

import com.ixvevo.mae.flipster.readerapp.mappings.DTOs.BootstrapDTO;
import com.ixvevo.mae.flipster.readerapp.models.Bootstrap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class EditionBootstrapMapper {
    public final static int HI_RES_PAGE_SIZE_ID = 8;
    public final static int LO_RES_PAGE_SIZE_ID = 16;
    public static final String LOGTAG = "EditionMapping";


    /**
     * Never throws: on any parse or conversion failure it logs the message and returns a blank
     * Bootstrap.
     */
    public Bootstrap map(String json){
        Bootstrap bootstrap = new Bootstrap();

        try{
            BootstrapDTO dto =  mapJsonData(json);
            bootstrap = convertToBootstrap(dto);
        }
        catch (Exception ex){
            Log.d(LOGTAG, String.format("Edition parsing failed: %s.", ex.getMessage()));
        }
        return bootstrap;
    }

    private BootstrapDTO mapJsonData(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new NetDateTimeAdapter());
        Gson gson = gsonBuilder.create();

        return gson.fromJson(json, BootstrapDTO.class);
    }

    private Bootstrap convertToBootstrap(BootstrapDTO dto) {
        Bootstrap bootstrap = new Bootstrap();

        bootstrap.Edition = dto.toEdition();
        bootstrap.TableOfContents = dto.toTOC();
        // The authorization may be absent from the payload; then the field stays null rather than
        // failing the whole conversion.
        bootstrap.AuthorizationResponse = (dto.authorizationResponse == null)
                ? null : dto.authorizationResponse.toAuthorization();

        return bootstrap;
    }


}
