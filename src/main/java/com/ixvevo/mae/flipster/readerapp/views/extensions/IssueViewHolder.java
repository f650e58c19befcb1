/*
 * Shows one issue card in a RecyclerView list. The constructor looks up the card's child views
 * once and keeps them in public fields. The update methods then show or hide overlays and text
 * from an IssueSummary: read state, cover thumbnail, download progress and expiry notice. One
 * progress overload takes a bare percentage instead of an IssueSummary. Every hide in this class
 * uses INVISIBLE, never GONE, so hidden overlays keep their space in the layout.
 */
package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.utilities.ExpirationString;
import com.ixvevo.mae.flipster.readerapp.views.MozaicProgressBar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class IssueViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each field is filled once by the constructor from the item layout. The fields are public, so
     * callers can read or change the views directly.
     */
    public CardView rootLayout;
    public FrameLayout percentageRead;
    public ProgressBar bootstrapSpinner;
    public RelativeLayout waitingLayout;
    public RelativeLayout downloadingLayout;
    public ImageView thumbnail;
    public MozaicProgressBar progressBar;
    public TextView displayName;
    public TextView thumbnailChronology;
    public TextView layoutEditionId;
    public TextView percentageReadLabel;
    public TextView newIssue;
    public RelativeLayout expired;
    public RelativeLayout expiring;
    public TextView expiryTextView;
    public RelativeLayout expiredButton;
    public ImageView deleteButton;

    public IssueViewHolder(View view) {
        super(view);

        rootLayout = view.findViewById(R.id.root_layout);
        percentageRead = view.findViewById(R.id.percentage_read);
        newIssue = view.findViewById(R.id.new_badge);
        // Any exception while setting the badge's description is swallowed, for example when the
        // new_badge view is absent and newIssue is null. The holder is still built; the badge just
        // has no spoken description.
        try {
            newIssue.setContentDescription(view.getContext().getString(R.string.new_issue_content_description));
            newIssue.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } catch (Exception ignore) {
        }
        bootstrapSpinner = view.findViewById(R.id.wait_spinner);
        waitingLayout = view.findViewById(R.id.waiting_layout);
        downloadingLayout = view.findViewById(R.id.downloading_layout);
        thumbnail = view.findViewById(R.id.thumbnail_image);
        // Marks the thumbnail as important for accessibility so screen readers announce the
        // description that updateThumbnail gives it.
        thumbnail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        progressBar = view.findViewById(R.id.progress_bar);
        expired = view.findViewById(R.id.expired_layout);
        expiring = view.findViewById(R.id.expiring_layout);
        expiryTextView = view.findViewById(R.id.expiration_notice);
        expiredButton = view.findViewById(R.id.expired_button);
        deleteButton = view.findViewById(R.id.delete);
        percentageReadLabel = view.findViewById(R.id.percentage_read_label);
        thumbnailChronology = view.findViewById(R.id.thumbnail_chronology);
        layoutEditionId = view.findViewById(R.id.layout_edition_id);
        displayName = view.findViewById(R.id.my_shelf_display_name);
    }

    public void updatePercentRead(IssueSummary editionItem) {
        // Any reading above zero shows the percentage overlay. Zero or less shows the new badge
        // instead, so exactly one of the two is visible, e.g. percentRead 0 shows the badge.
        if (editionItem.percentRead > 0) {
            // Display Percent Read element
            percentageRead.setVisibility(View.VISIBLE);
            newIssue.setVisibility(View.INVISIBLE);
        } else {
            // Hide Percent Read element but keep the space in
            // the layout to improve the UI
            percentageRead.setVisibility(View.INVISIBLE);
            newIssue.setVisibility(View.VISIBLE);
        }
    }

    public void updateThumbnail(IssueSummary editionItem) {
        // There are three cases. No local image but pageCount above 0 (say 12) shows the
        // placeholder cover with the publication name printed on it. A local image shows the cover
        // and clears the name. Anything else, such as a null URI with pageCount 0, shows the
        // waiting spinner.
        if (editionItem.thumbnailLocalUri == null && editionItem.pageCount > 0) {
            // If thumbnail is null but downloaded. Means to only update
            // teh name to make it visible.
            thumbnail.setImageResource(R.drawable.ic_no_cover);
            thumbnail.setVisibility(View.VISIBLE);
            // The screen-reader label joins publication name and chronology with a comma, e.g.
            // "name, chronology".
            thumbnail.setContentDescription(editionItem.publicationName + ", " + editionItem.displayChronology);

            displayName.setVisibility(View.VISIBLE);
            displayName.setText(editionItem.publicationName);
            thumbnailChronology.setVisibility(View.VISIBLE);

            // Hide Downloading screen
            bootstrapSpinner.setVisibility(View.INVISIBLE);
            waitingLayout.setVisibility(View.INVISIBLE);
        } else if (editionItem.thumbnailLocalUri != null) {
            // Set defaults (because of recycler view)
            thumbnail.setImageURI(editionItem.thumbnailLocalUri);
            thumbnail.setVisibility(View.VISIBLE);
            thumbnail.setContentDescription(editionItem.publicationName + ", " + editionItem.displayChronology);
            // Tags the view with this edition's id. The waiting branch resets the tag to null.
            thumbnail.setTag("thumbnail_image " + editionItem.editionID);

            displayName.setVisibility(View.INVISIBLE);
            // The cover image already carries the title, so the overlaid name is emptied as well
            // as hidden.
            displayName.setText("");
            thumbnailChronology.setVisibility(View.VISIBLE);

            // Hide Downloading screen
            bootstrapSpinner.setVisibility(View.INVISIBLE);
            waitingLayout.setVisibility(View.INVISIBLE);
        } else {
            // Set defaults (because of recycler view)
            thumbnail.setImageURI(null);
            thumbnail.setVisibility(View.INVISIBLE);
            thumbnail.setTag(null);

            displayName.setVisibility(View.INVISIBLE);
            displayName.setText("");
            thumbnailChronology.setVisibility(View.INVISIBLE);

            // Display Downloading screen
            bootstrapSpinner.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateProgressBar(IssueSummary editionItem) {
        // Update the progress bar if image download was not completed
        if (!editionItem.isImageDownloadComplete() && editionItem.pageCount > 0) {
            int percent = editionItem.getPercentDownloaded();
            // Set progress bar visibility
            downloadingLayout.setVisibility(View.VISIBLE);
            // With the max fixed at 100, the percentage maps straight onto the bar, e.g. 42 gives
            // progress 42 and the label "42% Downloaded".
            progressBar.setMax(100);
            progressBar.setProgress(percent);
            progressBar.setText(percent + "% Downloaded");
        } else {
            // Set to invisible instead of "gone" so that it still takes up space in layout.
            downloadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any value below 100, negatives included, shows the overlay with that value. A value of 100
     * or more, e.g. 120, sets the bar to a full 100 before hiding it, so the bar holds a full
     * value if it is shown again later.
     */
    public void updateProgressBar(int percentage) {
        // Update the progress bar if image download was not completed
        if (percentage < 100) {
            // Set progress bar visibility
            downloadingLayout.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            progressBar.setProgress(percentage);
            progressBar.setText(percentage + "% Downloaded");
        } else {
            progressBar.setMax(100);
            progressBar.setProgress(100);
            progressBar.setText("100% Downloaded");
            // Set to invisible instead of "gone" so that it still takes up space in layout.
            downloadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void updateExpirationNotice(IssueSummary editionItem) {
        // Both notices are hidden first, so a recycled card never keeps the previous issue's
        // notice. Only fully downloaded issues with pages get one.
        expired.setVisibility(View.INVISIBLE);
        expiring.setVisibility(View.INVISIBLE);

        if (editionItem.isImageDownloadComplete() && editionItem.pageCount > 0) {
            // An expired issue takes priority. Otherwise the notice text is built from the current
            // UTC time and the expiration date, and a null or empty result leaves both notices
            // hidden.
            if (editionItem.isExpired()) {
                expired.setVisibility(View.VISIBLE);
            } else {
                ExpirationString expStrBuilder = ExpirationString.create(new DateTime(DateTimeZone.UTC), editionItem.expirationDate);
                String expStr = expStrBuilder.getString();
                if (!TextUtils.isEmpty(expStr)) {
                    expiring.setVisibility(View.VISIBLE);
                    expiryTextView.setText(expStr);
                }
            }
        }
    }
}
