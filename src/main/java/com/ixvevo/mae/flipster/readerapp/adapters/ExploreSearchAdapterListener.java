/*
 * Callbacks from a search result row. The read and download callbacks receive the edition and its
 * view holder, while a row click receives the edition and its thumbnail view.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.widget.ImageView;

import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ExploreSearchResultViewHolder;

public interface ExploreSearchAdapterListener {
    void onReadButtonClicked(HoldingsEditionSummary edition, ExploreSearchResultViewHolder holder);
    void onDownloadButtonClicked(HoldingsEditionSummary edition, ExploreSearchResultViewHolder holder);
    void onItemClicked(HoldingsEditionSummary edition, ImageView thumbnail);
}
