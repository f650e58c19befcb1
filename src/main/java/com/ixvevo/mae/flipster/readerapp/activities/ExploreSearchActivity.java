/*
 * Hosts ExploreSearchFragment and answers its listener calls by forwarding them to
 * FlipsterActivity helpers for alerts, the turnaway dialog, the network banner, the
 * download-permission check and resuming downloads. It also hands the fragment the shared
 * HoldingsUtility instance.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.os.Bundle;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreSearchFragment;
import com.ixvevo.mae.flipster.readerapp.utilities.HoldingsUtility;

public class ExploreSearchActivity extends FlipsterActivity implements ExploreSearchFragment.OnFragmentInteractionListener {

    public ExploreSearchFragment fragExploreSearch;
    public HoldingsUtility holdingsUtility;


    @Override
    protected int getView() {
        return R.layout.activity_explore_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is declared in the activity's layout and is looked up by id after
        // super.onCreate.
        fragExploreSearch = (ExploreSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragExploreSearch);

        // Singleton returned by getHoldingsUtility; it is null until onCreate has run.
        holdingsUtility = HoldingsUtility.getInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds no state of its own to the saved bundle.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void displayServiceUnavailable() {
        showServiceUnavailableAlert();
    }

    @Override
    public void displayTurnaway(String turnawayTitle, String turnawayMessage) {
        showTurnawayDialog(turnawayTitle, turnawayMessage);
    }

    @Override
    public HoldingsUtility getHoldingsUtility() {
        return holdingsUtility;
    }

    @Override
    public void handleBannerSync() {
        handleBannerStateSync();
    }

    @Override
    public boolean areDownloadsAllowed() {
        return checkDownloadsAllowed();
    }

    @Override
    public void displayNoNetworkBanner() {
        showNoNetworkBanner();
    }

    @Override
    public void resumeDownloads() {
        resumeIncompleteDownloads();
    }

}
