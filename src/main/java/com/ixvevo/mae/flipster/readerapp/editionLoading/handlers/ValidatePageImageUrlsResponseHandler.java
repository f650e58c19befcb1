/*
 * Refreshes the stored image URLs of an edition from a newly downloaded bootstrap. The reply is
 * rejected with a ServerError if it carries an error marker. Otherwise it is mapped, its edition's
 * image URLs are written through the DAO, and success is reported. Unlike
 * EditionBootstrapResponseHandler, it checks neither access rights nor publication, and it runs
 * synchronously in the callback.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.mappings.EditionBootstrapMapper;
import com.ixvevo.mae.flipster.readerapp.models.Bootstrap;

public class ValidatePageImageUrlsResponseHandler implements Response.Listener<String> {

    private final VolleySuccessListener _successListener;
    private final VolleyErrorHandler _errorHandler;
    private final EditionBootstrapMapper _editionBootstrapMapper;
    private final MozaicReaderDAO _mozaicReaderDAO;

    /**
     * Builds a new EditionBootstrapMapper and uses the DAO singleton; the protected constructor
     * accepts other instances.
     */
    public static ValidatePageImageUrlsResponseHandler create(VolleySuccessListener successListener, VolleyErrorHandler errorHandler) {
        return new ValidatePageImageUrlsResponseHandler(
                successListener,
                errorHandler,
                new EditionBootstrapMapper(),
                MozaicReaderDAO.getInstance()
        );
    }

    protected ValidatePageImageUrlsResponseHandler(VolleySuccessListener successListener,
                                 VolleyErrorHandler errorHandler,
                                 EditionBootstrapMapper mapper,
                                 MozaicReaderDAO mozaicReaderDAO){
        _successListener = successListener;
        _errorHandler = errorHandler;
        _editionBootstrapMapper = mapper;
        _mozaicReaderDAO = mozaicReaderDAO;
    }

    @Override
    public void onResponse(String response) {

        if(isErrorResponse(response)){
            _errorHandler.onErrorResponse(new ServerError());
            // Returning here keeps an error reply from also reaching the success listener.
            return;
        }

        Bootstrap bootstrap = _editionBootstrapMapper.map(response);

        // The mapped edition is passed to the DAO as it is, without the null check done by
        // EditionBootstrapResponseHandler.
        _mozaicReaderDAO.updateImageUrls(bootstrap.Edition);

        _successListener.onVolleySuccess();

    }

    /**
     * The same two markers are used by the other bootstrap handlers: an exact "error" reply, or
     * any reply containing an HTML "<h1>Error</h1>" heading.
     */
    private boolean isErrorResponse(String response) {
        return response.contentEquals("error") || response.contains("<h1>Error</h1>");
    }
}
