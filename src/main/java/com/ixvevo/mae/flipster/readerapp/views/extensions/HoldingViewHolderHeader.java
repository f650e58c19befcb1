/*
 * Fills the header row above a publication's issue list with the latest issue's details and one
 * action button. render stores the accent colour first, because the download-button step may
 * switch the button to Read and paint it with that colour. It then fills the metadata fields, sets
 * the publication name and shows or removes the section heading. Each metadata field is hidden
 * together with its label when empty. The cover load's callback hides the plain-text name when the
 * image arrives and shows it when the load fails. The single button reports clicks to the listener
 * with no arguments, whether it currently says Download or Read.
 */
package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.HoldingCollectionAdapterListener;
import com.ixvevo.mae.flipster.readerapp.models.DownloadStatus;
import com.ixvevo.mae.flipster.readerapp.models.HoldingsEditionSummary;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HoldingViewHolderHeader extends RecyclerView.ViewHolder {

    public TextView publicationName;
    public TextView displayName;
    public TextView displayChronology;
    public TextView publicationDescription;
    public TextView publisherName;
    public TextView issn;
    public TextView categories;
    public ImageView coverThumbnail;
    public Button downloadButton;
    public ProgressBar latestIssueProgressBar;
    public TextView downloadMoreIssuesHeader;

    public TextView publisherNameLabel;
    public TextView issnNameLabel;
    public TextView categoriesLabel;

    /**
     * Background colour for the Read state. It only holds this row's value after render has stored
     * it.
     */
    public int accentColor;

    public HoldingViewHolderHeader(View view) {
        super(view);
        this.publicationName = (TextView) view.findViewById(R.id.publication_name);
        this.displayChronology = (TextView) view.findViewById(R.id.displayChronology);
        this.publicationDescription = (TextView) view.findViewById(R.id.publication_description);
        this.publisherName = (TextView) view.findViewById(R.id.publisher_name);
        this.issn = (TextView) view.findViewById(R.id.issn);
        this.categories = (TextView) view.findViewById(R.id.categories);
        this.coverThumbnail = (ImageView) view.findViewById(R.id.cover_thumbnail);
        this.downloadButton = (Button) view.findViewById(R.id.latest_issue_download_button);
        this.latestIssueProgressBar = (ProgressBar) view.findViewById(R.id.latest_issue_progress_bar);
        this.downloadMoreIssuesHeader = (TextView) view.findViewById(R.id.download_more_issues_header);

        this.publisherNameLabel = (TextView) view.findViewById(R.id.publisher_name_label);
        this.issnNameLabel = (TextView) view.findViewById(R.id.issn_label);
        this.categoriesLabel = (TextView) view.findViewById(R.id.categories_label);

        this.displayName = (TextView) view.findViewById(R.id.display_name);
    }

    public void render(HoldingsEditionSummary holdingsEditionSummary, int accentColor, final HoldingCollectionAdapterListener adapterListener, boolean showDownloadMoreIssues) {
        // Stored before setupDownloadButton so that setupReadButton uses this row's colour rather
        // than a value from an earlier render.
        this.accentColor = accentColor;
        setupDownloadButton(holdingsEditionSummary);
        showLatestIssueMetaData(holdingsEditionSummary);
        // displayName gets its text here, but its visibility is left to the cover callback. Until
        // that callback runs, the name keeps its previous visibility.
        this.displayName.setText(holdingsEditionSummary.publicationName);
        setupDownloadMoreIssuesHeader(showDownloadMoreIssues);
        setClickListeners(adapterListener);
    }

    public void setupDownloadMoreIssuesHeader(boolean show) {
        if (show) {
            this.downloadMoreIssuesHeader.setVisibility(View.VISIBLE);
        } else {
            // GONE is used rather than INVISIBLE, so the hidden heading gives up its space in the
            // layout.
            this.downloadMoreIssuesHeader.setVisibility(View.GONE);
        }
    }

    /**
     * NOT_CHECKED_OUT shows the Download button again. Other statuses outside the groups change
     * nothing, so the button and progress bar keep whatever they had before.
     */
    public void setupDownloadButton(HoldingsEditionSummary holdingsEditionSummary) {
        // While checkout or bootstrap is in progress, the progress bar replaces the button, which
        // is removed from the layout with GONE.
        if (holdingsEditionSummary.downloadStatus == DownloadStatus.CHECKOUT_ATTEMPTED || holdingsEditionSummary.downloadStatus == DownloadStatus.CHECKOUT_COMPLETE || holdingsEditionSummary.downloadStatus == DownloadStatus.BOOTSTRAP_COMPLETE) {
            this.latestIssueProgressBar.setVisibility(View.VISIBLE);
            this.downloadButton.setVisibility(View.GONE);
        } else if (holdingsEditionSummary.downloadStatus == DownloadStatus.DOWNLOAD_COMPLETE || holdingsEditionSummary.downloadStatus == DownloadStatus.PAGE_IMAGE_DOWNLOAD_COMPLETE) {
            // Both completion states turn the button into Read.
            setupReadButton();
        } else if (holdingsEditionSummary.downloadStatus == DownloadStatus.NOT_CHECKED_OUT) {
            this.downloadButton.setText("Download");
            this.latestIssueProgressBar.setVisibility(View.GONE);
            this.downloadButton.setVisibility(View.VISIBLE);
        }
    }

    public void setupReadButton() {
        this.downloadButton.setText("Read");
        // Relies on accentColor having already been set by render.
        this.downloadButton.setBackgroundColor(accentColor);
        this.latestIssueProgressBar.setVisibility(View.GONE);
        this.downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * categories must not be null, because size() is called on it both here and by the caller. An
     * empty list gives null, which showMetaDataField treats as no value.
     */
    public String getCategoryLabel(ArrayList<String> categories) {
        if (categories.size() == 0) {
            return null;
        }
        if (categories.size() == 1) {
            return categories.get(0);
        }

        // Joins the names with a comma and a space: the first name plus a separator, each middle
        // name plus a separator, then the last name alone. For A, B, C this builds "A, ", then "A,
        // B, ", then "A, B, C". For two names the loop does not run and the result is "A, B".
        String categoryNames = categories.get(0) + ", ";
        for (int i = 1; i < categories.size() - 1; i++) {
            categoryNames += categories.get(i) + ", ";
        }
        categoryNames += categories.get(categories.size() - 1);
        return categoryNames;
    }

    public void showLatestIssueMetaData(final HoldingsEditionSummary holdingsEditionSummary) {
        // The first three fields pass no label, so only the text view is hidden or shown. The last
        // three hide or show their label along with the field.
        showMetaDataField(this.publicationName, holdingsEditionSummary.publicationName, null);
        showMetaDataField(this.displayChronology, holdingsEditionSummary.displayChronology, null);
        showMetaDataField(this.publicationDescription, holdingsEditionSummary.publicationDescription, null);
        showMetaDataField(this.publisherName, holdingsEditionSummary.publisherName, this.publisherNameLabel);
        showMetaDataField(this.issn, holdingsEditionSummary.issnNumber, this.issnNameLabel);
        // The size check turns an empty list into null before getCategoryLabel is called, so the
        // categories field and its label are hidden.
        showMetaDataField(this.categories, holdingsEditionSummary.categories.size() > 0 ? getCategoryLabel(holdingsEditionSummary.categories) : null, this.categoriesLabel);

        try {
            // Placeholder and error both use the no-cover drawable. The callback decides whether
            // the text name is shown.
            Picasso.with(FlipsterApp.getContext()).load(holdingsEditionSummary.coverPageUrl)
                    .placeholder(R.drawable.ic_no_cover)
                    .error(R.drawable.ic_no_cover)
                    .fit()
                    .noFade()
                    .into(this.coverThumbnail, getPicassoCallback(holdingsEditionSummary));
        } catch (Exception e) {
            // If building or starting the request throws, the exception is only logged and no
            // callback runs, so displayName keeps its prior visibility.
            Log.d("Details", "Probably a null cover page Url passed to Picasso");
        }
    }

    public Callback getPicassoCallback(final HoldingsEditionSummary holdingsEditionSummary) {
        return new Callback() {
            @Override
            public void onSuccess() {
                // Once the real cover is shown, the text name is hidden and the shared summary
                // records that its image has loaded.
                HoldingViewHolderHeader.this.displayName.setVisibility(View.INVISIBLE);
                holdingsEditionSummary.hasImageLoaded = true;
            }

            @Override
            public void onError() {
                // On failure the name is made visible alongside the no-cover image, and
                // hasImageLoaded is left as it was.
                HoldingViewHolderHeader.this.displayName.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Null or empty text hides both the field and its label with GONE, removing their space. Other
     * text shows both again.
     */
    private void showMetaDataField(TextView textView, String dataString, TextView label) {
        // Only null and the exact empty string count as empty, so whitespace-only text is still
        // shown.
        if (dataString == null || dataString.equals("")) {
            // Clearing the text as well leaves no value from a previous render in the hidden view.
            textView.setText("");
            textView.setVisibility(View.GONE);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        } else {
            textView.setText(dataString);
            textView.setVisibility(View.VISIBLE);
            if (label != null) {
                label.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setClickListeners(final HoldingCollectionAdapterListener adapterListener) {
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives no summary or state, so it has to tell a Download click
                // from a Read click itself.
                adapterListener.onLatestIssueDownloadButtonClicked();
            }
        });
    }
}
