/*
 * Base activity that turns connectivity readings and the user's download setting into one reusable
 * banner and two alert dialogs, and keeps them across recreation. onCreate builds the connectivity
 * helper and inflates the subclass layout, then restores the banner type and the turn-away and
 * service-unavailable dialogs from the Bundle that onSaveInstanceState fills. Callers use the
 * check methods before network work, and each check either shows the no-network banner (type 1) or
 * the connect-to-wifi banner (type 2), or dismisses the banner and reports that work may go on. A
 * local broadcast receiver, registered only between onResume and onPause, hides those banners when
 * a valid connection is announced.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.editionLoading.EditionDownloadQueue;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;
import com.ixvevo.mae.flipster.readerapp.utilities.ConnectivityState;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;
import com.ixvevo.mae.flipster.readerapp.views.banner.BannerFactory;
import com.ixvevo.mae.flipster.readerapp.views.banner.BannerView;

import java.lang.ref.WeakReference;

/**
 * This activity class provides the base functionality for all Activities in the app. It handles
 * some UI alerts and banners depending on the users current network state.
 */
public abstract class FlipsterActivity extends AppCompatActivity implements AlertListener {
    /**
     * Bundle keys for the banner type and the dialog flags, written in onSaveInstanceState and
     * read back during onCreate.
     */
    private final String SHOWN_BANNER_TYPE = "SHOWN_BANNER_TYPE";
    private final String IS_TURNAWAY_SHOWING = "IS_TURNAWAY_SHOWING";
    private final String IS_SERVICE_UNAVAILABLE_SHOWING = "IS_SERVICE_UNAVAILABLE_SHOWING";
    /**
     * Nonzero only after a banner was restored from saved state. While it is set, dismissBanner()
     * does nothing, and handleBannerStateSync clears it to 0 as its last step.
     */
    private int shownBannerTypeSavedState;
    /**
     * Held weakly, so getBanner may return null once nothing else holds the banner strongly.
     */
    private WeakReference<BannerView> bannerRef;
    public Connectivity connectivity;
    public EditionDownloadQueue editionDownloadQueue;
    public Dialog serviceUnavailableAlert;
    public Dialog turnAwayAlert;
    String turnawayMessage;
    private String turnawayTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the dialog restore below, because showServiceUnavailableAlert
        // reads the connectivity state.
        connectivity = new Connectivity();
        editionDownloadQueue = EditionDownloadQueue.getInstance();
        setContentView(getView());
        setUpBanner(savedInstanceState);
        setupTurnAwayDialog(savedInstanceState);
        setupServiceUnavailableDialog(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores 0 when no banner is visible, so setUpBanner shows nothing on restore.
        savedInstanceState.putInt(SHOWN_BANNER_TYPE, getShownBannerType());
        savedInstanceState.putBoolean(IS_TURNAWAY_SHOWING, isTurnAwayAlertShowing());
        savedInstanceState.putBoolean(IS_SERVICE_UNAVAILABLE_SHOWING, isServiceUnavailableAlertShowing());
        savedInstanceState.putString(HoldingsUtility.TURNAWAY_TITLE, turnawayTitle);
        savedInstanceState.putString(HoldingsUtility.TURNAWAY_MESSAGE, turnawayMessage);
    }

    /**
     * Layout resource id that each subclass supplies for setContentView in onCreate.
     */
    protected abstract int getView();

    public BannerView getBanner() {
        // Returns null when the weakly held banner is gone; bannerRef itself is only set in
        // setUpBanner during onCreate.
        return bannerRef.get();
    }

    // Banner types: 0 = none, 1 = no network, 2 = connect to wifi
    private int getShownBannerType() {
        int notShowingBanner = 0;
        BannerView banner = getBanner();
        if(banner != null && banner.isShown())
            return banner.bannerType;
        return notShowingBanner;
    }

    private boolean isBannerShown() {
        BannerView banner = getBanner();
        if (banner != null) {
            return banner.isShown();
        }
        return false;
    }

    private void setUpBanner(Bundle savedInstanceState) {
        shownBannerTypeSavedState = 0;
        bannerRef = new WeakReference<>(null);
        // One banner is created per activity with type 1, and showBanner later reconfigures it for
        // whichever type is needed.
        bannerRef = new WeakReference<>(BannerFactory.getBanner(FlipsterActivity.this, 1));

        if(savedInstanceState != null) {
            // Restore the banner that was shown before the state was saved
            shownBannerTypeSavedState = savedInstanceState.getInt(SHOWN_BANNER_TYPE, 0);
            // showBanner ignores type 0, so restoring with no banner shown does nothing. The field
            // stays set, so dismissBanner() leaves a restored banner up until the next
            // handleBannerStateSync.
            showBanner(shownBannerTypeSavedState);
        }
    }

    @Override
    public void showNoNetworkBanner() {
        showBanner(1);
    }

    @Override
    public void showConnectToWifiBanner() {
        showBanner(2);
    }

    @Override
    public void dismissNoNetworkBanner() {
        dismissBanner(1);
    }

    @Override
    public void dismissConnectToWifiBanner() {
        dismissBanner(2);
    }

    public void showBanner(int type) {
        // Type 0 means no banner and is ignored. Any other type reconfigures the single shared
        // banner view through BannerFactory before showing it, so showing type 2 replaces a
        // visible type 1.
        if(type != 0) {
            BannerView banner = getBanner();
            BannerFactory.setupBanner(FlipsterActivity.this, banner, type);
            banner.show();
        }
    }

    public void dismissBanner() {
        // Example: after recreation with the wifi banner restored, shownBannerTypeSavedState is 2,
        // so a call here returns early and the banner stays up until handleBannerStateSync has
        // reset the field.
        if(shownBannerTypeSavedState != 0)
            return;
        dismissBanner(0);
    }

    private void dismissBanner(int type) {
        BannerView banner = getBanner();
        // Type 0 hides whatever is showing. Any other type hides the banner only if it has that
        // exact type, so dismissNoNetworkBanner leaves a connect-to-wifi banner (type 2) visible.
        if(banner != null)
            if(type == 0 || banner.bannerType == type)
                banner.hide();
    }

    /**
     * Creates and updates the appropriate banner for edition loading according to the
     * connectivity and download status.
     */
    @Override
    public void handleBannerStateSync() {
        handleBannerStateSync(false);
    }

    @Override
    public void handleBannerStateSync(boolean fromControlView) {
        boolean downloadOverWifiOnly = AppPreferencesHelper.getInstance(this).getDownloadOverWifiOnly();
        boolean downloadsInProgress = downloadsInProgress();
        ConnectivityState connectivityState = connectivity.getConnectivityState(this);

        // The no-network banner needs no connectivity plus a reason to show it: either the call
        // came from a control view or the queue is non-empty. Example: no network, an empty queue
        // and fromControlView false fall through to the else branch, which dismisses the banner
        // and starts the queue with an empty list.
        if ((fromControlView || downloadsInProgress) && connectivityState.noNetworkConnectivity) {
            showNoNetworkBanner();
        } else if (downloadsInProgress && connectivityState.isConnectedToMobileOnly && downloadOverWifiOnly) {
            showConnectToWifiBanner();
        } else {
            dismissBanner();
            // When nothing blocks downloads, the pending issues read from MozaicReaderDAO are
            // handed to the shared queue again.
            resumeIncompleteDownloads();
        }

        // Cleared last, so the restored-banner guard in dismissBanner() still applies to the
        // dismiss call above and to none after it.
        shownBannerTypeSavedState = 0;
    }

    /**
     * Checks whether downloads are allowed. If this returns false, a banner was shown and the
     * download should not be started.
     */
    @Override
    public boolean checkDownloadsAllowed() {
        // Same connectivity rules as handleBannerStateSync, but applied whether or not anything is
        // queued, and this method never starts downloads itself.
        boolean downloadOverWifiOnly = AppPreferencesHelper.getInstance(this).getDownloadOverWifiOnly();
        ConnectivityState connectivityState = connectivity.getConnectivityState(this);

        if (connectivityState.noNetworkConnectivity) {
            //No internet at all
            showNoNetworkBanner();
            return false;
        } else if (connectivityState.isConnectedToMobileOnly && downloadOverWifiOnly) {
            //Connected to mobile network & download over Wifi is true
            showConnectToWifiBanner();
            return false;
        } else {
            dismissBanner();
            return true;
        }
    }

    @Override
    public boolean checkConnectivityAllowedAndHandleBanner() {
        // Only the presence of any network matters here. The Wi-Fi-only preference is not
        // consulted, so mobile data alone returns true.
        ConnectivityState connectivityState = connectivity.getConnectivityState(this);
        if (connectivityState.noNetworkConnectivity) {
            // No internet at all
            showNoNetworkBanner();
            return false;
        } else {
            dismissBanner();
            return true;
        }
    }

    @Override
    public boolean isNetworkConnected() {
        ConnectivityState connectivityState = connectivity.getConnectivityState(this);
        return !connectivityState.noNetworkConnectivity;
    }

    public boolean downloadsInProgress() {
        // True when the DAO's download-queue list holds at least one issue. The list is fetched
        // again on each call.
        return MozaicReaderDAO.getInstance().getIssuesForDownloadQueue().size() > 0;
    }

    public void resumeIncompleteDownloads() {
        editionDownloadQueue.start(this, MozaicReaderDAO.getInstance().getIssuesForDownloadQueue());
    }

    @Override
    public boolean isNoNetworkBannerShowing() {
        // Reports whether the banner view is visible, whichever banner type it currently shows.
        return isBannerShown();
    }

    /**
     * Shows the service unavailable alert again if it was showing when the state was saved.
     */
    private void setupServiceUnavailableDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean isServiceUnavailableAlertShown = savedInstanceState.getBoolean(IS_SERVICE_UNAVAILABLE_SHOWING, false);
            if (isServiceUnavailableAlertShown) {
                // Rebuilt through showServiceUnavailableAlert, so on restore the alert can become
                // a banner instead if the network has dropped in the meantime.
                showServiceUnavailableAlert();
            }
        }
    }

    @Override
    public void showServiceUnavailableAlert() {
        // This stops a second copy of the alert from being stacked on top of a visible one. A
        // screen already closed, whose answer came late, has no window to show it in.
        if (isServiceUnavailableAlertShowing() || isDestroyed()) {
            return;
        }

        // A missing network, or a blocked mobile-only download, comes first: the matching banner
        // is shown instead of the alert. This Wi-Fi check reads the queue's isDownloading flag,
        // not the DAO list that handleBannerStateSync uses.
        ConnectivityState connectivityState = connectivity.getConnectivityState(getApplicationContext());
        //Checks if there is any internet at all
        if (connectivityState.noNetworkConnectivity) {
            showNoNetworkBanner();
        }
        //Connected to mobile network & download over Wifi is true
        else if (connectivityState.isConnectedToMobileOnly && EditionDownloadQueue.getInstance().isDownloading
                && AppPreferencesHelper.getInstance(this.getApplicationContext()).getDownloadOverWifiOnly()) {
            showConnectToWifiBanner();
        }
        else {
            // A new dialog replaces the stored reference. OK only cancels it, after which
            // isServiceUnavailableAlertShowing reads false.
            serviceUnavailableAlert = new AlertDialog.Builder(FlipsterActivity.this)
                    .setIcon(R.drawable.ic_action_warning)
                    .setTitle(R.string.service_unavailable_title)
                    .setMessage(R.string.service_unavailable_message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .create();
            serviceUnavailableAlert.show();
        }
    }

    @Override
    public boolean isServiceUnavailableAlertShowing() {
        return serviceUnavailableAlert != null && serviceUnavailableAlert.isShowing();
    }

    // Dismisses the network banners once a valid connection is reported.
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The no-network banner is hidden on every valid-connection broadcast. The
            // connect-to-wifi banner is hidden only when the current state reports Wi-Fi, so it
            // stays up on mobile data.
            if (intent.getAction().equals("connection_valid")) {
                dismissNoNetworkBanner();
                if(connectivity.getConnectivityState(context).isConnectedToWifi) {
                    dismissConnectToWifiBanner();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver only reacts while the
        // activity is in the foreground, and each register is paired with an unregister.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("connection_valid"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // A showing dialog is saved in onSaveInstanceState and shown again after recreation.
        if (turnAwayAlert != null) turnAwayAlert.dismiss();
        // Both dialogs are dismissed before super.onDestroy so they do not outlive the activity's
        // window.
        if (serviceUnavailableAlert != null) serviceUnavailableAlert.dismiss();
        super.onDestroy();
    }

    private void setupTurnAwayDialog(Bundle savedInstanceState) {
        // Title and message are read only when the flag shows the dialog was up. Both come from
        // the HoldingsUtility keys that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            boolean isTurnAwayAlertShown = savedInstanceState.getBoolean(IS_TURNAWAY_SHOWING, false);
            if (isTurnAwayAlertShown) {
                turnawayMessage = savedInstanceState.getString(HoldingsUtility.TURNAWAY_MESSAGE);
                turnawayTitle = savedInstanceState.getString(HoldingsUtility.TURNAWAY_TITLE);
                showTurnawayDialog(turnawayTitle, turnawayMessage);
            }
        }
    }

    public void showTurnawayDialog(String title, String message) {
        // A screen already closed, whose answer came late, has no window to show it in.
        if (isDestroyed()) {
            return;
        }
        // Each call builds a new dialog and replaces the stored reference. Unlike the
        // service-unavailable alert, there is no check for one already showing. Title and message
        // are kept for onSaveInstanceState.
        turnawayTitle = title;
        turnawayMessage = message;
        turnAwayAlert = new AlertDialog.Builder(FlipsterActivity.this)
                .setIcon(R.drawable.ic_action_warning)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        turnAwayAlert.show();
    }

    public boolean isTurnAwayAlertShowing() {
        // Null until the first showTurnawayDialog. Once OK cancels the dialog this reads false, so
        // saved state no longer restores it.
        return turnAwayAlert != null && turnAwayAlert.isShowing();
    }
}
