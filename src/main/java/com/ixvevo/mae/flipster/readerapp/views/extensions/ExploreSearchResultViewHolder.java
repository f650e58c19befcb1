/*
 * Binds one search result summary to a list row. render fills the title, date, snippet and rounded
 * download progress, and builds one spoken description for the whole row. It then shows a single
 * status icon, starts the cover load and wires the clicks. The views are looked up once in the
 * constructor and kept in public fields, so each later render only rewrites their content. Clicks
 * go to the adapter listener with the summary, and a successful cover load marks that same summary
 * object as having its image loaded.
 */
package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.ExploreSearchAdapterListener;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ExploreSearchResultViewHolder extends RecyclerView.ViewHolder {

    public ImageView imgResult;
    public TextView txtTitle;
    public TextView txtDate;
    public TextView txtSnippet;
    public ProgressBar spinner;
    public ImageView imgDownload;
    public ImageView imgRead;
    public DonutProgress donutProgress;

    public ExploreSearchResultViewHolder(View v) {
        super(v);
        imgResult = (ImageView) v.findViewById(R.id.imgSearchResult);
        imgDownload = (ImageView) v.findViewById(R.id.imgDownload);
        imgRead = (ImageView) v.findViewById(R.id.imgRead);
        donutProgress = (DonutProgress) v.findViewById(R.id.arcProgress);
        txtTitle = (TextView) v.findViewById(R.id.txtResultTitle);
        txtDate = (TextView) v.findViewById(R.id.txtResultDate);
        txtSnippet = (TextView) v.findViewById(R.id.txtResultSnippet);
        spinner = (ProgressBar)v.findViewById(R.id.spinner);
    }

    /**
     * Call this on every bind. Each step overwrites what a previous item left in the recycled row:
     * text, descriptions, icon visibility, cover and listeners.
     */
    public void render(HoldingsEditionSummary holdingsEditionSummary, final ExploreSearchAdapterListener adapterListener) {
        txtTitle.setText(holdingsEditionSummary.publicationName);
        txtDate.setText(holdingsEditionSummary.displayChronology);
        txtSnippet.setText(holdingsEditionSummary.publicationDescription);
        // Progress is rounded to the nearest whole number before display, so 42.6 shows as 43 and
        // 42.4 shows as 42.
        this.donutProgress.setProgress(Math.round(holdingsEditionSummary.downloadProgress));

        // Screen readers announce the row as one sentence-like string. It ends with a hint that
        // activating the row opens details, which matches the itemView click set up below.
        itemView.setContentDescription(holdingsEditionSummary.publicationName + ". "
                + holdingsEditionSummary.displayChronology + ". "
                + holdingsEditionSummary.publicationDescription + ". "
                + "Continues to details.");

        renderIcons(holdingsEditionSummary);

        renderThumbnail(holdingsEditionSummary);

        setClickListeners(holdingsEditionSummary, adapterListener);
    }

    private void renderIcons(HoldingsEditionSummary holdingsEditionSummary) {
        //read button content description
        imgRead.setContentDescription("Read");
        //Progress bar content description
        donutProgress.setContentDescription("Downloading");
        //Download button content description
        imgDownload.setContentDescription("Download");
        //Checking out content description
        spinner.setContentDescription("Checking Out");

        // All four indicators are hidden first so a recycled row never keeps the previous item's
        // icon. The branches below then reveal exactly one of them.
        spinner.setVisibility(View.INVISIBLE);
        imgRead.setVisibility(View.INVISIBLE);
        donutProgress.setVisibility(View.INVISIBLE);
        imgDownload.setVisibility(View.INVISIBLE);

        // The order of checks decides which icon wins. NOT_CHECKED_OUT is tested first, so it
        // shows Download even when progress is set. In the next test && binds tighter than ||, so
        // it reads as BOOTSTRAP_COMPLETE or progress strictly between 0 and 100. A
        // CHECKOUT_ATTEMPTED item at progress 50 therefore shows the donut, not the spinner.
        // Progress of exactly 0 or 100 falls through to the later checks.
        if (holdingsEditionSummary.downloadStatus.equals(DownloadStatus.NOT_CHECKED_OUT)){

            imgDownload.setVisibility(View.VISIBLE);

        }else if (holdingsEditionSummary.downloadStatus.equals(DownloadStatus.BOOTSTRAP_COMPLETE)
                || holdingsEditionSummary.downloadProgress > 0 && holdingsEditionSummary.downloadProgress < 100){

            donutProgress.setVisibility(View.VISIBLE);

        }else if (holdingsEditionSummary.downloadStatus.equals(DownloadStatus.CHECKOUT_ATTEMPTED)
                || holdingsEditionSummary.downloadStatus.equals(DownloadStatus.CHECKOUT_COMPLETE) ){

            spinner.setVisibility(View.VISIBLE);

        } else {

            // Any status not matched above, with no partial progress, shows Read.
            imgRead.setVisibility(View.VISIBLE);

        }
    }

    public void renderThumbnail(HoldingsEditionSummary holdingsEditionSummary) {
        try {
            // The same drawable serves as both placeholder and error image, so the row shows it
            // while loading and if the load fails. fit() sizes the request to the ImageView once
            // the view is measured.
            Picasso.with(FlipsterApp.getContext()).load(holdingsEditionSummary.coverPageUrl)
                    .placeholder(R.drawable.ic_no_cover)
                    .error(R.drawable.ic_no_cover)
                    .fit()
                    .noFade()
                    .into(this.imgResult, getPicassoCallback(holdingsEditionSummary));
        }
        catch (Exception e) {
            // Any exception thrown while building or starting the request is only logged. The row
            // keeps its other content and no callback is registered.
            Log.d("HoldingViewHolder", "Probably a nil cover page Url passed to Picasso");
        }
    }

    public Callback getPicassoCallback(final HoldingsEditionSummary holdingsEditionSummary) {
        return new Callback() {
            @Override
            public void onSuccess() {
                // Sets a flag on the shared model object, so anything else holding this summary
                // sees it. A failed load leaves the flag untouched.
                holdingsEditionSummary.hasImageLoaded = true;
            }

            @Override
            public void onError() {}
        };
    }

    private void setClickListeners(final HoldingsEditionSummary holdingsEditionSummary, final ExploreSearchAdapterListener adapterListener) {
        // A View keeps only one click listener, so each render replaces the previous listeners. A
        // recycled row therefore always reports the summary it currently shows.
        this.imgRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListener.onReadButtonClicked(holdingsEditionSummary, ExploreSearchResultViewHolder.this);
            }
        });

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole-row click passes the cover ImageView, while the read and download
                // buttons pass the holder itself.
                adapterListener.onItemClicked(holdingsEditionSummary, ExploreSearchResultViewHolder.this.imgResult);
            }
        });

        this.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListener.onDownloadButtonClicked(holdingsEditionSummary, ExploreSearchResultViewHolder.this);
            }
        });
    }
}
