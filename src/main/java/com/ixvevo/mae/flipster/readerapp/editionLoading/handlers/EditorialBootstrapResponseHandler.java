/*
 * Handles the editorial bootstrap reply on the callback thread. It rejects the same error markers
 * as the edition handler, reporting a ServerError to the error handler. Otherwise it maps the text
 * into editorial resources, stores their URLs through the DAO and reports success.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.mappings.EditorialBootstrapMapper;
import com.ixvevo.mae.flipster.readerapp.models.EditorialBootstrapResource;

import java.util.ArrayList;

public class EditorialBootstrapResponseHandler implements Response.Listener<String>  {
    private final VolleySuccessListener _successListener;
    private final VolleyErrorHandler _errorHandler;
    private final EditorialBootstrapMapper _editorialBootstrapMapper;
    private MozaicReaderDAO _mozaicReaderDAO;

    public static EditorialBootstrapResponseHandler create(VolleySuccessListener successListener, VolleyErrorHandler errorHandler) {
        return new EditorialBootstrapResponseHandler(
                successListener,
                errorHandler,
                new EditorialBootstrapMapper(),
                MozaicReaderDAO.getInstance()
        );
    }

    protected EditorialBootstrapResponseHandler(VolleySuccessListener successListener,
                                                VolleyErrorHandler errorHandler,
                                                EditorialBootstrapMapper mapper,
                                                MozaicReaderDAO mozaicReaderDAO) {
        _successListener = successListener;
        _errorHandler = errorHandler;
        _editorialBootstrapMapper = mapper;
        _mozaicReaderDAO = mozaicReaderDAO;
    }

    /**
     * Unlike the edition bootstrap handler, mapping and saving happen directly inside this
     * callback rather than on a separate scheduler.
     */
    @Override
    public void onResponse(String response) {
        if(isErrorResponse(response)) {
            _errorHandler.onErrorResponse(new ServerError());
            // Returning here keeps an error reply from also reaching the success listener.
            return;
        }

        saveEditorialData(response);
        _successListener.onVolleySuccess();
    }

    private boolean isErrorResponse(String response) {
        return response.contentEquals("error") || response.contains("<h1>Error</h1>");
    }

    /**
     * The whole mapped list is passed to the DAO in a single call. This method is protected, so a
     * subclass can replace how editorial data is saved.
     */
    protected void saveEditorialData(String response) {
        ArrayList<EditorialBootstrapResource> resources = _editorialBootstrapMapper.map(response);

        _mozaicReaderDAO.updateEditorialUrls(resources);
    }
}
