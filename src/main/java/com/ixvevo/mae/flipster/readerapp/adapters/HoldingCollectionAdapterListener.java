/*
 * Callbacks raised from holdings cells. The download and read actions receive the edition and its
 * holder, the info action receives the edition and its thumbnail, and the latest-issue download
 * callback carries no edition.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.widget.ImageView;

import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.views.extensions.HoldingViewHolder;

public interface HoldingCollectionAdapterListener {
    void onDownloadButtonClicked(HoldingsEditionSummary edition, HoldingViewHolder holder);
    void onReadButtonClicked(HoldingsEditionSummary edition, HoldingViewHolder holder);
    void onInfoButtonClicked(HoldingsEditionSummary edition, ImageView thumbnail);
    void onLatestIssueDownloadButtonClicked();
}
