/*
 * Binds one held edition to a card in a collection list. The constructor looks up the views and
 * gives the read, info, download and thumbnail views their accessibility settings once. render
 * then sets the card's spoken description and text, shows one of three status indicators based on
 * download status alone, loads the cover and routes clicks to the adapter listener. The info
 * button and the thumbnail lead to the same listener call, and each passes the thumbnail view.
 */
package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.HoldingCollectionAdapterListener;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.squareup.picasso.Picasso;

public class HoldingViewHolder extends RecyclerView.ViewHolder {

    public CardView rootLayout;
    public ImageView readButton;
    public ImageView infoButton;
    public ImageView downloadButton;
    public TextView displayChronology;
    public ImageView thumbnail;
    public ProgressBar progressBar;
    public TextView editionId;
    public ProgressBar downloadSpinner;
    public TextView displayName;

    public HoldingViewHolder(View view) {
        super(view);

        this.rootLayout = (CardView) view.findViewById(R.id.root_layout);
        this.readButton = (ImageView) view.findViewById(R.id.read_button);
        this.infoButton = (ImageView) view.findViewById(R.id.info_button);
        this.downloadButton = (ImageView) view.findViewById(R.id.download_button);
        this.displayChronology = (TextView) view.findViewById(R.id.thumbnail_chronology);
        this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail_image_cover);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.downloadSpinner = (ProgressBar) view.findViewById(R.id.download_spinner);
        this.displayName = (TextView) view.findViewById(R.id.display_name);
        this.editionId = (TextView) view.findViewById(R.id.layout_edition_id);



        // Setting accessibility for each row
        try {
            // Setting accessibility to read button
            this.readButton.setEnabled(true);
            // These steps share one try with an empty catch. If any step throws, the remaining
            // steps are skipped without a log entry and the holder is still built.
            this.readButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            this.readButton.setContentDescription(view.getContext().getString(R.string.read_button_content_description));

            // Setting accessibility to info button
            this.infoButton.setEnabled(true);
            this.infoButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // A description that is already set, such as one from the layout, is kept; only a
            // missing or empty one is replaced with the string resource. The read and download
            // buttons get theirs unconditionally.
            if(this.infoButton.getContentDescription() == null || this.infoButton.getContentDescription().length() == 0) {
                this.infoButton.setContentDescription(view.getContext().getString(R.string.info_button_content_description));
            }

            // Setting accessibility to download button
            this.downloadButton.setEnabled(true);
            this.downloadButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            this.downloadButton.setContentDescription(view.getContext().getString(R.string.download_button_content_description));

            // Setting accessibility to thumbnail
            this.thumbnail.setEnabled(true);
            // The thumbnail is marked important for accessibility because it is clickable too and
            // opens the same info action as the info button.
            this.thumbnail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } catch (Exception e) {

        }


    }

    public void render(HoldingsEditionSummary holdingsEditionSummary, final HoldingCollectionAdapterListener adapterListener) {
        // The card as a whole is announced as the name, then the chronology, separated by a comma.
        this.rootLayout.setContentDescription(holdingsEditionSummary.publicationName + ", " + holdingsEditionSummary.displayChronology);
        this.displayChronology.setText(holdingsEditionSummary.displayChronology);
        this.displayName.setText(holdingsEditionSummary.publicationName);
        // The resource prefix is joined directly to the name with no added separator, so any
        // spacing has to come from the string itself.
        this.thumbnail.setContentDescription(
        		itemView.getContext().getString(R.string.thumbnail_image_of_page) + holdingsEditionSummary.publicationName + ", " + holdingsEditionSummary.displayChronology);

        renderIcons(holdingsEditionSummary);
        renderThumbnail(holdingsEditionSummary);

        setClickListeners(holdingsEditionSummary, adapterListener);
    }

    private void renderIcons(HoldingsEditionSummary holdingsEditionSummary) {

        // All three indicators are hidden first so a recycled card shows only the one chosen
        // below.
        readButton.setVisibility(View.INVISIBLE);
        downloadButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // The indicator is chosen from downloadStatus alone, without looking at downloadProgress.
        // NOT_CHECKED_OUT shows Download; CHECKOUT_COMPLETE, CHECKOUT_ATTEMPTED and
        // BOOTSTRAP_COMPLETE show the progress bar; any other status shows Read.
        if (holdingsEditionSummary.downloadStatus.equals(DownloadStatus.NOT_CHECKED_OUT)) {

            this.downloadButton.setVisibility(View.VISIBLE);

        } else if (holdingsEditionSummary.downloadStatus.equals(DownloadStatus.CHECKOUT_COMPLETE)
                || holdingsEditionSummary.downloadStatus.equals(DownloadStatus.CHECKOUT_ATTEMPTED)
                || holdingsEditionSummary.downloadStatus.equals(DownloadStatus.BOOTSTRAP_COMPLETE)) {

            this.progressBar.setVisibility(View.VISIBLE);

        } else {

            this.readButton.setVisibility(View.VISIBLE);

        }
    }

    public void renderThumbnail(HoldingsEditionSummary holdingsEditionSummary) {
        try {
            // No placeholder, error image or callback is set here, so this load never changes
            // hasImageLoaded. Exceptions while building or starting the request are only logged.
            Picasso.with(FlipsterApp.getContext()).load(holdingsEditionSummary.coverPageUrl)
                    .noFade()
                    .fit()
                    .into(this.thumbnail);
        }
        catch (Exception e) {
            Log.d("HoldingViewHolder", "Probably a nil cover page Url passed to Picasso");
        }
    }

    private void setClickListeners(final HoldingsEditionSummary holdingsEditionSummary, final HoldingCollectionAdapterListener adapterListener) {
        // Each render replaces the previous listeners, so a reused card reports the summary it
        // currently shows.
        this.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListener.onReadButtonClicked(holdingsEditionSummary, HoldingViewHolder.this);
            }
        });

        this.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the thumbnail view rather than the holder. The thumbnail listener below
                // makes the identical call.
                adapterListener.onInfoButtonClicked(holdingsEditionSummary, HoldingViewHolder.this.thumbnail);
            }
        });

        this.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListener.onInfoButtonClicked(holdingsEditionSummary, HoldingViewHolder.this.thumbnail);
            }
        });

        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListener.onDownloadButtonClicked(holdingsEditionSummary, HoldingViewHolder.this);
            }
        });
    }
}
