/*
 * Shows a library's web sign-in page in a WebView and turns the page that carries the token into
 * stored credentials. loadWebAuthPage installs a new SSLTolerantWebViewClient and loads
 * library.webAuthUrl. When a finished page's URL contains EncodeEdsApiToken, the client injects
 * JavaScript that passes the page body to WebAuthJavaScriptInterface under the name HTMLOUT. That
 * interface parses the body as JSON, fills in the Library's ids and token, saves and selects it,
 * and starts MainActivity on the Explore tab in a cleared task. Load errors are retried against
 * the shared retryCount, and certificate errors close the screen after a dialog.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends FlipsterActivity {

    /**
     * The caller must put a Parcelable Library under this extra key; onCreate reads it without a
     * null check, so starting this screen without it fails.
     */
    public static final String KEY_LIBRARY = "key_library";

    public WebView webAuthView;
    public SSLTolerantWebViewClient _client;
    public Library library;
    public AppPreferencesHelper preferencesHelper;
    public AlertDialog loginHelpAlert;
    public ProgressBar loadingSpinner;
    /**
     * Limits retries across both error callbacks together; nothing in this class resets
     * retryCount, so at most five retries happen for each activity instance.
     */
    public static final int MAX_RETRIES = 5;
    public boolean initialLoad = true;

    public static final String IS_SHOWING_HELP = "is_showing_help";

    /**
     * The same instance is registered as HTMLOUT in onCreate; its constructor gets HoldingsUtility
     * and builds the LibraryRepository used to save the signed-in library.
     */
    public WebAuthJavaScriptInterface webAuthJavaScriptInterface = new WebAuthJavaScriptInterface();

    @Override
    protected int getView() {
        return R.layout.activity_log_in;
    }

    public int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferencesHelper = AppPreferencesHelper.getInstance(getApplicationContext());

        //Get the library passed to this activity
        library = getIntent().getExtras().getParcelable(KEY_LIBRARY);

        webAuthView = (WebView) findViewById(R.id.web_auth_view);
        // JavaScript is needed both for the sign-in page itself and for the javascript: URL that
        // onPageFinished loads to call back into the app.
        webAuthView.getSettings().setJavaScriptEnabled(true);

        webAuthView.getSettings().setSavePassword(false);

        // Makes processHTML callable from page scripts as window.HTMLOUT; this name must match the
        // script injected in onPageFinished.
        webAuthView.addJavascriptInterface(webAuthJavaScriptInterface, "HTMLOUT");

        webAuthView.getSettings().setDomStorageEnabled(true);

        loadingSpinner = findViewById(R.id.login_loading_spinner);
        // This must come after webAuthView and loadingSpinner are assigned, because
        // loadWebAuthPage shows the spinner and loads into the view.
        loadWebAuthPage();

        setTitle(library.name);

        // Reopens the help dialog if it was showing when the previous instance saved its state;
        // onSaveInstanceState writes this flag.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(IS_SHOWING_HELP)) {
                showLoginHelp();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so connection_lost broadcasts show the banner
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // A showing help dialog is saved in onSaveInstanceState and shown again after recreation.
        if (loginHelpAlert != null) loginHelpAlert.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(FlipsterApp.getContext()).registerReceiver(
                broadcastReceiver, new IntentFilter("connection_lost")
        );

        checkConnectivityAllowedAndHandleBanner();
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("connection_lost")) {
                showNoNetworkBanner();
            }
        }
    };

    /**
     * Each call replaces the client and always loads library.webAuthUrl, so a refresh or an HTTP
     * retry starts again at the sign-in start page, not at the page that failed.
     */
    public void loadWebAuthPage() {
        loadingSpinner.setVisibility(View.VISIBLE);
        _client = new SSLTolerantWebViewClient(this);

        webAuthView.setWebViewClient(_client);
        webAuthView.loadUrl(library.webAuthUrl);
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stores false when no dialog was ever created, so onCreate always finds a defined value.
        if (loginHelpAlert != null) {
            savedInstanceState.putBoolean(IS_SHOWING_HELP, loginHelpAlert.isShowing());
        } else {
            savedInstanceState.putBoolean(IS_SHOWING_HELP, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the log in menu

        getMenuInflater().inflate(R.menu.menu_log_in, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();
        switch (id) {
            case R.id.login_help:
                showLoginHelp();
                return true;
            case R.id.refresh:
                loadWebAuthPage();
                return true;
        }


        // Any item other than help and refresh returns false here, whatever the superclass call
        // above did.
        return false;
    }

    public void showLoginHelp() {
        // Each call builds a new dialog and replaces the reference, so onSaveInstanceState and
        // onDestroy see only the most recent one.
        loginHelpAlert = new AlertDialog.Builder(this)
                .setTitle(R.string.login_help_title)
                .setMessage(R.string.login_help_message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        loginHelpAlert.show();
    }

    public void loadFinished() {
        if (initialLoad) {
            loadingSpinner.setVisibility(View.INVISIBLE); //we still want the spinner to take up space whether it is displayed or not
        }
    }


    public class WebAuthJavaScriptInterface {
        public HoldingsUtility holdingsUtility;

        public LibraryRepository repo;

        public WebAuthJavaScriptInterface() {
            this.holdingsUtility = HoldingsUtility.getInstance();
            this.repo = new LibraryRepository();
        }

        /**
         * WebView calls this on a background thread, not the UI thread. That is why hiding the
         * view is posted through runOnUiThread, while the JSON parsing and saving run here.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            // process the html as needed by the app
            Runnable runnable = new Runnable() {
                public void run() {
                    webAuthView.setVisibility(View.INVISIBLE);
                }
            };

            LogInActivity.this.runOnUiThread(runnable);

            try {
                // The body must be a JSON object with string keys userId, groupId and token. For
                // example, a body with userId u1, groupId g1 and token t1 sets those three fields
                // on the library. A missing key or a non-JSON body throws JSONException; the trace
                // is printed and no navigation happens.
                JSONObject jsonObject = new JSONObject(html);

                library.userId = jsonObject.getString("userId");
                library.groupId = jsonObject.getString("groupId");
                library.authToken = jsonObject.getString("token");

                // save the library and mark as selected
                repo.saveLibrary(library);
                // The library is saved first, so it exists when it is marked selected; the Explore
                // sort and category then return to their defaults.
                repo.updateSelectedLibrary(library.libraryId);
                preferencesHelper.setExploreSortAndCategoryToDefaults();

                Intent intent = new Intent(LogInActivity.this, MainActivity.class);
                intent.putExtra("current_tab", FlipsterTab.EXPLORE);
                // NEW_TASK with CLEAR_TASK removes this screen and everything below it from the
                // back stack, so pressing back in MainActivity does not return to sign-in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                LogInActivity.this.startActivity(intent);
                LogInActivity.this.finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class SSLTolerantWebViewClient extends WebViewClient {
        private Context _context;
        public SSLTolerantWebViewClient(Context context){
            _context= context;
        }

        /**
         * Runs for every page that finishes and hides the spinner through loadFinished; only a URL
         * containing EncodeEdsApiToken starts the hand-off to processHTML.
         */
        public void onPageFinished(WebView view, String url) {

            loadFinished();

            if(url.contains("EncodeEdsApiToken")){
                // A javascript: URL runs in the current page and passes the body's innerHTML text
                // to WebAuthJavaScriptInterface.processHTML.
                webAuthView.loadUrl("javascript:window.HTMLOUT.processHTML(document.body.innerHTML.toString());");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // For example, with retryCount at 4, a failure raises it to 5 and reloads failingUrl;
            // the next failure finds 5, which is not below MAX_RETRIES, and goes to the default
            // handling.
            if (retryCount < MAX_RETRIES) {
                retryCount++;
                webAuthView.loadUrl(failingUrl);
            } else {
                callParentOnError(view, errorCode, description, failingUrl);
            }
        }

        public void callParentOnError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only an error of the page itself counts; a failing image or icon on it does not.
            if (request.isForMainFrame() && retryCount < MAX_RETRIES) {
                // This counter is shared with onReceivedError, so network errors and main-frame
                // HTTP errors together use up the five retries.
                retryCount++;
                loadWebAuthPage();
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {

            // The default WebViewClient handling cancels the load, so the page does not continue;
            // the dialog below only tells the user which certificate problem occurred.
            super.onReceivedSslError(view, sslErrorHandler, error);

            final AlertDialog.Builder builder = new AlertDialog.Builder(_context);

            String message = "SSL Certificate error.";

            // Only the primary error chooses the message; any code not listed keeps the generic
            // text set above.
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    message = "The certificate date is not valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_INVALID:
                    message = "The certificate is not valid.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_MAX_ERROR:
                    message = "The certificate has errors.";
            }

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            // OK closes the sign-in screen; the cast requires that this client was built with a
            // LogInActivity, as loadWebAuthPage does.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((LogInActivity) _context).finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
};
