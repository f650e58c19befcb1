/*
 * Startup screen that decides where the app opens. It first needs the device's maximum OpenGL
 * texture size: a stored value lets routing run at once, and otherwise an OpenGL surface measures
 * the size, saves it to preferences and routes from its callback. Routing reads the launch intent.
 * A LOAD_BY_ID action carries the edition, page set, page and token as extras, while a data URI
 * goes to a server in a background task that opens MainActivity itself if an edition ID comes
 * back. A positive edition ID leads to MainActivity's My Shelf tab, and with none, a missing
 * library selection leads to FindMyLibraryActivity; handleRouting finishes this activity in each
 * case.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.OpenInAppIntentInfo;
import com.ixvevo.mae.flipster.readerapp.views.OpenGLSurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class LaunchActivity extends FragmentActivity {

    //Url intent variables
    public static final String EXTRA_EDITION_ID = "editionID";
    /**
     * Extras keys for the LOAD_BY_ID action. Every value is read as a string and parsed in
     * parseRequestInfo.
     */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_PAGESET = "pageSet";
    public static final String EXTRA_PAGE = "page";
    /**
     * Page set and page passed when a URL resolves to an edition, since the resolve response
     * carries only the ID.
     */
    public static final Integer PAGESET_DEFAULT = 0;
    public static final Integer PAGE_DEFAULT = 0;

    private static final String LOGTAG = "SplashScreenActivity";

    private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000;


    // Max OpenGL texture size; 0 until it is known
    private int mMaxTextureSize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routing starts from inside setMaxTextureSize rather than here, so it can wait for the
        // texture size when that is still unknown.
        setMaxTextureSize();
    }


    private void setMaxTextureSize() {
        mMaxTextureSize = AppPreferencesHelper.getInstance(this.getApplicationContext()).getOpenGLMaxTextureSize();
        if(mMaxTextureSize == 0) { // i.e. we haven't got it yet
            // The surface becomes the content view only to obtain the size. Its callback stores
            // the value, so later launches take the splash-layout branch and route at once.
            OpenGLSurfaceView surfaceView = new OpenGLSurfaceView(this);
            surfaceView.setSurfaceCreatedListener(new OpenGLSurfaceView.SurfaceCreatedListener() {
                @Override
                public void onSurfaceCreated(int maxTextureSize) {
                    mMaxTextureSize = maxTextureSize;
                    AppPreferencesHelper.getInstance(getApplicationContext()).setOpenGLMaxTextureSize(maxTextureSize);
                    // Routing runs only after the surface reports the size, so the launch intent
                    // is parsed at that point.
                    handleRouting(parseRequestInfo());
                }
            });
            setContentView(surfaceView);
        }
        else{ //We have it already
            setContentView(R.layout.fragment_splash_screen);
            handleRouting(parseRequestInfo());
        }
    }

    public void handleRouting(OpenInAppIntentInfo openInAppIntentInfo) {
        Intent intent = new Intent(this, MainActivity.class);
        // Example: an editionID of 42 not yet stored is saved with its page set, page and token,
        // and MainActivity opens on My Shelf. A 42 that is already stored opens the same tab
        // without saving. IDs of 0 or below fall through to the library check.
        if(!MozaicReaderDAO.getInstance().isEditionInDatabase(openInAppIntentInfo.editionID) && openInAppIntentInfo.editionID > 0) {
            MozaicReaderDAO.getInstance().saveEditionID(openInAppIntentInfo.editionID, openInAppIntentInfo.pageSet, openInAppIntentInfo.page, openInAppIntentInfo.token, "");
            intent.putExtra("current_tab", FlipsterTab.MY_SHELF);
        }
        else if(MozaicReaderDAO.getInstance().isEditionInDatabase(openInAppIntentInfo.editionID) && openInAppIntentInfo.editionID > 0) {
            intent.putExtra("current_tab", FlipsterTab.MY_SHELF);
        }
        else{
            LibraryRepository libraryRepo = new LibraryRepository();
            // With no library chosen, the welcome flow replaces MainActivity and the return skips
            // the start call below. With a library chosen, MainActivity opens without a tab extra.
            if(libraryRepo.getCurrentlySelectedLibrary() == null) {
                // Show welcome message and have user pick a library
                Intent findLibraryIntent = new Intent(getApplicationContext(), FindMyLibraryActivity.class);
                findLibraryIntent.putExtra("show_welcome", true);
                startActivity(findLibraryIntent);
                finish();
                return;
            }
        }
        startActivity(intent);
        finish();
    }

    private OpenInAppIntentInfo parseRequestInfo() {
        OpenInAppIntentInfo openInAppIntentInfo = new OpenInAppIntentInfo();
        Intent intent = LaunchActivity.this.getIntent();
        //First check if the app was launched through recents.
        int launchedFromHistory = intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        // A relaunch from recents carries the original intent, so its extras and data are ignored
        // and the default info is returned. This keeps an old link from being acted on again.
        if(launchedFromHistory == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY){
            return openInAppIntentInfo;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("com.ixvevo.mae.mozaic.LOAD_BY_ID")) {
            String editionIdStr = intent.getStringExtra(EXTRA_EDITION_ID);
            String launchPageSet = intent.getStringExtra(EXTRA_PAGESET);
            String launchPage = intent.getStringExtra(EXTRA_PAGE);
            openInAppIntentInfo.token = intent.getStringExtra(EXTRA_TOKEN);
            if(!TextUtils.isEmpty(editionIdStr)){
                try {
                    // Fields are parsed in order, so a failure stops partway. For example, with
                    // edition ID "42" and no page set extra, Integer.parseInt(null) throws,
                    // editionID stays 42, and page set and page keep their defaults.
                    openInAppIntentInfo.editionID = Long.parseLong(editionIdStr);
                    openInAppIntentInfo.pageSet = Integer.parseInt(launchPageSet);
                    openInAppIntentInfo.page = Integer.parseInt(launchPage);

                } catch (Exception e) {
                    Log.d(LOGTAG, String.format(
                            "Edition ID '%s', or PageSet '%s', or Page '%s' was not parsable.", editionIdStr, launchPageSet, launchPage));
                }
            }
        }
        else if(intent.getData() != null) {
             // The task runs in the background while this method returns the unfilled info at
             // once, so handleRouting routes on the defaults while the URL is still being
             // resolved.
             new ResolveEditionIDTask(intent.getData()).execute();
        }
        return openInAppIntentInfo;
    }

    public void goToMainActivityAndBeginDownloadingEdition(long editionID, String token, int pageSet, int page) {

        // Saves the edition only if it is absent. Unlike handleRouting, the intent here has no tab
        // extra and this activity is not finished.
        if(!MozaicReaderDAO.getInstance().isEditionInDatabase(editionID)) {
            MozaicReaderDAO.getInstance().saveEditionID(editionID, pageSet, page, token, "");
        }

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    /**
     * This class is used to resolve an original article URL to an editionId. The results are handled
     * in the 'doInBackground()' method, and are dependent upon the server's response.
     */
    private class ResolveEditionIDTask extends AsyncTask<Void, Void, Void> {
        private String requestedUrl = null;
        private URL fullResolutionUrl = null;
        private String userToken = null;

        ResolveEditionIDTask(Uri buildOpenArticleUri) {
            // The token is read before the query is cut off below, because it travels as a query
            // parameter.
            userToken = buildOpenArticleUri.getQueryParameter("token");
            //Get entire URL string
            requestedUrl = buildOpenArticleUri.toString();
            //Removing the first 7 characters
            requestedUrl = requestedUrl.substring(7, requestedUrl.length());
            //Checks if there are any queries and removes them. Queries get handled differently.
            int queryStartIndex = requestedUrl.lastIndexOf("?");
            // After the first seven characters are dropped, everything from the last '?' on is
            // cut. For a remainder of "a/b?token=t" this leaves "a/b", which is appended to the
            // resolve endpoint.
            if(queryStartIndex != -1) {
                requestedUrl = requestedUrl.substring(0, queryStartIndex);
            }

            try {
                fullResolutionUrl = new URL("https://qa.reader.example/nativeapp/resolveurl/" + requestedUrl);
            } catch (MalformedURLException e) {
                // On a malformed URL the field stays null, and doInBackground then fails inside
                // its try and logs the unresolved URL.
                Log.d(LOGTAG, e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String response = null;
            long currentEditionID = 0;
            // Only the first response line is read, and it must parse as a long. A null URL, a
            // network error, an empty body or non-numeric text all land in the catch and leave the
            // ID at 0.
            try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(fullResolutionUrl.openStream()))) {
                response = reader.readLine();
                currentEditionID = Long.parseLong(response);
            } catch (Exception e) {
                Log.d(LOGTAG, String.format(
                        "EditionID could not be resolved for URL '%s'", requestedUrl));
            }

            // 0 means unresolved, and nothing is opened. Any other value is saved if new, and
            // MainActivity is started from this background method.
            if(currentEditionID != 0) {
                goToMainActivityAndBeginDownloadingEdition(currentEditionID, userToken, PAGESET_DEFAULT, PAGE_DEFAULT);
            }
            return null;
        }

    }
}
