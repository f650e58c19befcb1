package com.ixvevo.mae.flipster.readerapp.utilities;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixvevo.mae.flipster.readerapp.BuildConfig;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.HoldingsEditionSummaryRepository;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.editionLoading.EditionDownloadQueue;
import com.ixvevo.mae.flipster.readerapp.models.ExploreSortType;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.services.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fetches a library's holdings, the back issues of a magazine and checkouts, and reports each
 * result to a HoldingsListener. Responses are delivered on the main thread by Volley.
 */
public class HoldingsUtility {
    public static final String TURNAWAY_TITLE = "turnaway_title";
    public static final String TURNAWAY_MESSAGE = "turnaway_message";

    private static HoldingsUtility mInstance;

    public static synchronized HoldingsUtility getInstance() {
        if (mInstance == null) {
            mInstance = new HoldingsUtility();
        }
        return mInstance;
    }

    public interface HoldingsListener {
        void onGetCheckoutInformation(String libraryId, Long editionId, int status, String accessionNumber);
        void onHoldingsDownloadComplete(String libraryId);
        void onTurnaway(String accessionNumber, String title, String message);
        void onGetBackIssuesForEditionDownloadComplete(String accessionNumber, ArrayList<HoldingsEditionSummary> editions);
        void onExpiredAuth(Library library);
        void onLibraryDoesNotOfferFlipster(Library library);
        void onServiceUnavailable();
        void onCheckoutServiceUnavailable(String accessionNumber);
        void onNoNetworkConnection();
    }

    /**
     * Replaces the stored holdings and categories of the library with its current issues and
     * stamps its refresh date. An empty list means the library does not offer the service.
     */
    public void downloadAndSaveHoldingsForLibrary(final Library library, final HoldingsListener listener) {
        String url = BuildConfig.HOLDINGS_ENDPOINT + Uri.encode(library.libraryId) + "/"
                + Uri.encode(library.userId) + "/" + Uri.encode(library.groupId) + "/"
                + Uri.encode(library.authToken);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            ArrayList<HoldingsEditionSummary> holdings;
            try {
                holdings = parseHoldings(response, library.libraryId);
            } catch (Exception e) {
                listener.onServiceUnavailable();
                return;
            }

            if (holdings.isEmpty()) {
                listener.onLibraryDoesNotOfferFlipster(library);
                return;
            }

            // saveHoldings deletes the library's old holdings and their categories first. The
            // refresh date is only stamped when the new ones were stored, so a failed save is
            // fetched again next time.
            if (new HoldingsEditionSummaryRepository().saveHoldings(holdings)) {
                new LibraryRepository().updateLibraryRefreshDate(library.libraryId);
            }
            listener.onHoldingsDownloadComplete(library.libraryId);
        }, error -> onError(error, library, listener, listener::onServiceUnavailable));

        VolleyHelper.getInstance().addGetHoldingsToRequestQueue(request, library.libraryId);
    }

    /**
     * Checks the issue out. The edition is stored with its token, accession number and expiration
     * date, and the download queue is started so it picks the edition up. A 403 carrying a title
     * and a message is a turnaway.
     */
    public void getCheckoutInformation(final String accessionNumber, final Library library, final HoldingsListener listener) {
        String url = BuildConfig.CHECKOUT_INFORMATION_ENDPOINT + Uri.encode(library.libraryId) + "/"
                + Uri.encode(library.userId) + "/" + Uri.encode(library.groupId) + "/"
                + Uri.encode(library.authToken) + "/" + Uri.encode(accessionNumber);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            long editionId;
            String token;
            int status;
            Date expirationDate;
            try {
                editionId = response.getLong("editionId");
                token = response.getString("token");
                status = response.getInt("status");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                expirationDate = sdf.parse(response.getString("expirationDate"));
            } catch (Exception e) {
                listener.onCheckoutServiceUnavailable(accessionNumber);
                return;
            }

            // A new row gets DownloadStatus CHECKOUT_COMPLETE; an existing one only has its
            // accession number refreshed.
            MozaicReaderDAO dao = MozaicReaderDAO.getInstance();
            dao.saveEditionID(editionId, 0, 0, token, accessionNumber);
            dao.updateExpirationDate(editionId, expirationDate);
            EditionDownloadQueue.getInstance().start(FlipsterApp.getContext(), dao.getIssuesForDownloadQueue());

            listener.onGetCheckoutInformation(library.libraryId, editionId, status, accessionNumber);
        }, error -> {
            if (error.networkResponse != null && error.networkResponse.statusCode == 403) {
                try {
                    JSONObject turnaway = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    listener.onTurnaway(accessionNumber, turnaway.getString("title"), turnaway.getString("message"));
                    return;
                } catch (JSONException e) {
                    // No turnaway body: a refused login, handled below.
                }
            }
            onError(error, library, listener, () -> listener.onCheckoutServiceUnavailable(accessionNumber));
        });

        VolleyHelper.getInstance().addToRequestQueue(request, accessionNumber);
    }

    /**
     * Earlier issues of the magazine, asked with the credentials of the currently selected library.
     */
    public void downloadBackIssuesForEdition(final String accessionNumber, final HoldingsListener listener) {
        final Library library = new LibraryRepository().getCurrentlySelectedLibrary();
        String url = BuildConfig.MORE_ISSUES_ENDPOINT + Uri.encode(library.libraryId) + "/"
                + Uri.encode(library.authToken) + "/" + Uri.encode(accessionNumber);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            ArrayList<HoldingsEditionSummary> backIssues;
            try {
                backIssues = parseHoldings(response, library.libraryId);
            } catch (Exception e) {
                listener.onServiceUnavailable();
                return;
            }
            listener.onGetBackIssuesForEditionDownloadComplete(accessionNumber, backIssues);
        }, error -> onError(error, library, listener, listener::onServiceUnavailable));

        VolleyHelper.getInstance().addToRequestQueue(request, accessionNumber);
    }

    /**
     * Sorts in place and returns the same list. CHRONOLOGY puts the most recently published first.
     */
    public ArrayList<HoldingsEditionSummary> sortHoldings(ArrayList<HoldingsEditionSummary> holdings, ExploreSortType sortType) {
        switch (sortType) {
            case A_TO_Z:
                Collections.sort(holdings, (left, right) -> left.publicationName.compareToIgnoreCase(right.publicationName));
                break;
            case Z_TO_A:
                Collections.sort(holdings, (left, right) -> right.publicationName.compareToIgnoreCase(left.publicationName));
                break;
            case CHRONOLOGY:
            default:
                Collections.sort(holdings, (left, right) -> right.chronology.compareTo(left.chronology));
                break;
        }
        return holdings;
    }

    /**
     * Reads {"holdings":[...]}. accessionNumber and chronology ("yyyy-MM-dd") are required; a
     * missing text field stays empty.
     */
    private ArrayList<HoldingsEditionSummary> parseHoldings(JSONObject response, String libraryId)
            throws JSONException, ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray holdingsJson = response.getJSONArray("holdings");
        ArrayList<HoldingsEditionSummary> holdings = new ArrayList<>();

        for (int i = 0; i < holdingsJson.length(); i++) {
            JSONObject json = holdingsJson.getJSONObject(i);
            HoldingsEditionSummary holding = new HoldingsEditionSummary();
            holding.libraryId = libraryId;
            holding.accessionNumber = json.getString("accessionNumber");
            holding.publicationName = json.optString("publicationName");
            holding.publisherName = json.optString("publisherName");
            holding.chronology = sdf.parse(json.getString("chronology"));
            holding.displayChronology = json.optString("displayChronology");
            holding.coverPageUrl = json.optString("coverPageUrl");
            holding.issnNumber = json.optString("issnNumber");
            holding.publicationDescription = json.optString("publicationDescription");

            JSONArray categories = json.optJSONArray("categories");
            for (int j = 0; categories != null && j < categories.length(); j++) {
                holding.categories.add(categories.getString(j));
            }
            holdings.add(holding);
        }
        return holdings;
    }

    /**
     * No network, a refused login (401/403) or anything else, which counts as the service being
     * unavailable.
     */
    private void onError(VolleyError error, Library library, HoldingsListener listener, Runnable onServiceUnavailable) {
        switch (VolleyErrorHelper.getErrorAction(error, FlipsterApp.getContext())) {
            case VolleyErrorHelper.NO_INTERNET_CONNECTION_ACTION:
                listener.onNoNetworkConnection();
                break;
            case VolleyErrorHelper.EXPIRED_AUTHORIZATION_ACTION:
                listener.onExpiredAuth(library);
                break;
            default:
                onServiceUnavailable.run();
                break;
        }
    }
}
