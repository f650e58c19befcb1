package com.ixvevo.mae.flipster.readerapp.activities;

/**
*   Synchronize Banner State Alerts and dialogs
*/
public interface AlertListener {

    /**
     * Re-synchronizes banner and alert state.
     */
    public void handleBannerStateSync();

    /**
     * Same sync, but the caller also says whether a download is in progress, so the implementer
     * can take that into account.
     */
    public void handleBannerStateSync(boolean isDownloading);

    /**
     * Show no network banner.
     */
    public void showNoNetworkBanner();

    /**
     * Dismiss no network banner.
     */
    public void dismissNoNetworkBanner();

    /**
     * Show connect to wifi banner.
     */
    public void showConnectToWifiBanner();

    /**
     * Dismiss connect to wifi banner.
     */
    public void dismissConnectToWifiBanner();

    /**
     * Show service unavailable alert dialog.
     */
    public void showServiceUnavailableAlert();

    /**
     * Check if user allowed to download.
     *
     * @return true if download is allowed
     */
    public boolean checkDownloadsAllowed();

    /**
     * Check if connectivity is allowed, and handle banner
     * display accordingly.
     *
     * @return true, if connectivity is allowed, false if not.
     */
    public boolean checkConnectivityAllowedAndHandleBanner();

    /**
     * Check if no network banner is showing.
     *
     * @return true, if no network banner is showing.
     */
    public boolean isNoNetworkBannerShowing();

    /**
     * Check if service unavailable alert is showing.
     *
     * @return true, if service unavailable alert is showing.
     */
    public boolean isServiceUnavailableAlertShowing();

    /**
     * Check if network is connected to the internet.
     *
     * @return true, if network is connected to internet (e.g. wifi or cellular)
     */
    public boolean isNetworkConnected();

}
