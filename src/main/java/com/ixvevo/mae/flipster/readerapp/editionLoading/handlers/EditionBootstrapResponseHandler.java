/*
 * Turns a raw edition bootstrap reply into stored data. handleResponse wraps the work in an
 * Observable that rejects error markers, replies with no edition, editions the user has no access
 * rights to, and unpublished editions. For each rejection it throws, and Observable.create
 * delivers the throw as onError. A reply that passes is saved through the DAO, its starting page
 * is set, and "bootstrapcomplete" is broadcast locally. onResponse runs this on the io scheduler
 * and maps the outcome onto the success listener or the error handler on the main thread.
 */
package com.ixvevo.mae.flipster.readerapp.editionLoading.handlers;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.editionLoading.commands.VolleySuccessListener;
import com.ixvevo.mae.flipster.readerapp.mappings.EditionBootstrapMapper;
import com.ixvevo.mae.flipster.readerapp.models.Bootstrap;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.services.AccessRightsVolleyError;
import com.ixvevo.mae.flipster.readerapp.services.BootstrapDownloadTask;
import com.ixvevo.mae.flipster.readerapp.utilities.SetStartingPageCommand;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/*
          This class falls under the Handler pattern. If an error is encountered, it does not perform
          any actual error or edition state related handling, but instead forwards all the error
          information using its errorHandler field.
         */
public class EditionBootstrapResponseHandler implements Response.Listener<String> {
    /**
     * Gives the page set and page ordinals used to set the starting page.
     */
    private final BootstrapDownloadTask _bootstrapDownloadTask;
    private final VolleySuccessListener _successListener;
    private final VolleyErrorHandler _errorHandler;
    private final EditionBootstrapMapper _bootstrapMapper;
    private final MozaicReaderDAO _mozaicReaderDAO;

    public static EditionBootstrapResponseHandler create(BootstrapDownloadTask downloadTask, VolleySuccessListener successListener, VolleyErrorHandler errorHandler) {
        return new EditionBootstrapResponseHandler(
                downloadTask,
                successListener,
                errorHandler,
                new EditionBootstrapMapper(),
                MozaicReaderDAO.getInstance()
        );
    }

    protected EditionBootstrapResponseHandler(BootstrapDownloadTask downloadTask,
                                              VolleySuccessListener successListener,
                                              VolleyErrorHandler errorHandler,
                                              EditionBootstrapMapper mapper,
                                              MozaicReaderDAO mozaicReaderDAO) {
        _bootstrapDownloadTask = downloadTask;
        _successListener = successListener;
        _errorHandler = errorHandler;
        _bootstrapMapper = mapper;
        _mozaicReaderDAO = mozaicReaderDAO;
    }

    @Override
    public void onResponse(String response) {
        // Parsing and saving run on the io scheduler and the callbacks on the main thread. An error
        // that is not a VolleyError is wrapped in one for the error callback.
        handleResponse(response)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((empty) -> _successListener.onVolleySuccess(), (error) -> _errorHandler.onErrorResponse(error instanceof VolleyError ? (VolleyError)error : new VolleyError(error)) );
    }

    /**
     * The checks run in a fixed order, and nothing is saved or broadcast unless every check
     * passes, so a rejected reply leaves stored data untouched. Nothing runs until the Observable
     * is subscribed to.
     */
    public Observable<String> handleResponse(String response) {
        return Observable.create(emitter -> {
            if(isErrorResponse(response)) {
                // Error was returned by server.
                throw new ServerError();
            }

            // The mapper is called only after the error-marker check, so plain error text is never
            // mapped.
            Bootstrap bootstrap = _bootstrapMapper.map(response);

            if(bootstrap.Edition == null) {
                // Response did not encode a valid edition bootstrap.
                throw new ServerError();
            }

            Edition edition = bootstrap.Edition;

            // Access rights are checked before publication, so an unpublished edition the user
            // cannot access is reported as an access-rights error.
            if(!edition.userHasAccessRights()) {
                throw new AccessRightsVolleyError();
            }

            if(!edition.isPublished) {
                throw new ServerError();
            }

            // Saving comes before the broadcast, so a receiver of "bootstrapcomplete" runs only
            // after the bootstrap and edition have been stored.
            _mozaicReaderDAO.saveBootstrapAndEdition(bootstrap);

            new SetStartingPageCommand(edition, this._bootstrapDownloadTask.pageSetOrdinal, this._bootstrapDownloadTask.pageOrdinal).execute();

            Intent intent = new Intent("bootstrapcomplete");
            // The broadcast is sent from the io thread; LocalBroadcastManager delivers it to
            // receivers asynchronously on the main thread.
            LocalBroadcastManager.getInstance(FlipsterApp.getContext()).sendBroadcast(intent);

            // The emitted value is ignored by the subscriber; its only purpose is to trigger the
            // success callback.
            emitter.onNext("");

        });
    }

    /**
     * An exact match on "error" or any reply containing an HTML "<h1>Error</h1>" heading counts as
     * a server error. For example, "errors" is not an exact match and passes unless it contains
     * that heading.
     */
    private boolean isErrorResponse(String response) {
        return response.contentEquals("error") || response.contains("<h1>Error</h1>");
    }
}
