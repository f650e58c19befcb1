/*
 * Builds the service request URIs for one edition from an edition id, an access token and fixed
 * base addresses. The base addresses are static fields that only create fills in, so an instance
 * gets usable URIs only after create has run at least once.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class UriBuilder {

    public static final String DEFAULT_ANDROID_ENVIRONMENT_ID = "4";
	
	private final long _editionId;
	private final String _token;

	private final static String LOGTAG = UriBuilder.class.getSimpleName();
	
	protected static String _editionBaseUri;
    protected static String _editorialBaseUri;
    protected static String _noAuthBaseURI;

	/**
	 * Sets the shared base addresses before returning, and every instance's getters depend on
	 * them.
	 */
	public static UriBuilder create(Context context, long editionId, String token)
	{
		UriBuilder builder = new UriBuilder(editionId, token);
		buildBaseUris(context);
		return builder;
	}
	
	public UriBuilder(long editionId, String token) {
		_editionId = editionId;
		_token = token;
	}
	
	protected static void buildBaseUris(Context context) {
		try {
			_editionBaseUri = "https://api.example/api/mobile/v1/MetadataWithTokenAuth/";
			_editorialBaseUri = "https://content.example/NativeApp/FetchEditorialTextUrlsByEdition/";
			_noAuthBaseURI = "https://content.example/NativeApp/metadata/";

		} catch (Exception e) {
			Log.d(LOGTAG, "Failed to retrieve bootstrap and authorization URI from configuration", e);
		}
	}
	
	public static String getFindMyLibraryUrl(Context context) {

		return "https://api.example/api/libraries/search";
	}
	
	/**
	 * Joins base, id, token and environment id with slashes; id 42 and token abc give base +
	 * "42/abc/4".
	 */
	public Uri getEditionBootstrapAction() {
		String uri = String.format("%s%s/%s/%s", _editionBaseUri, 
				_editionId, _token, DEFAULT_ANDROID_ENVIRONMENT_ID);
		return Uri.parse(uri);
	}

    public Uri getEditorialBootstrapAction() {
        String uri = String.format("%s%s/%s/%s", _editorialBaseUri,
                _editionId, _token, DEFAULT_ANDROID_ENVIRONMENT_ID);
        return Uri.parse(uri);
    }

    /**
     * Needs no token; only the edition id is appended to the base.
     */
    public Uri getNoAuthBootstrapAction() {
        String uri = String.format("%s%s", _noAuthBaseURI, _editionId);
        return Uri.parse(uri);
    }
}
