/*
 * Displays downloaded issues as cover cells and routes taps on them to a listener. Each bind fills
 * the edition id, chronology and percent-read labels along with spoken descriptions. It then lets
 * the holder refresh the progress bar, thumbnail, read state and expiry notice, and attaches three
 * click handlers. A cover tap opens the reader only when the page images are fully downloaded and
 * the issue has not expired. The delete button asks the listener to confirm, and the expired
 * button plays a delete animation, then removes the edition after a short delay.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.views.extensions.IssueViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class IssueCollectionAdapter extends RecyclerView.Adapter<IssueViewHolder> {

    private Context _context;
    private ArrayList<IssueSummary> _data;
    private IssueCollectionListener _listener;

    /**
     * This is the public way to build the adapter, since the constructor is protected.
     */
    public static IssueCollectionAdapter create(Context context, ArrayList<IssueSummary> data, IssueCollectionListener listener) {
        return new IssueCollectionAdapter(context, data, listener);
    }

    protected IssueCollectionAdapter(Context context, ArrayList<IssueSummary> data, IssueCollectionListener listener) {
        _context = context;
        _data = data;
        _listener = listener;
    }

    @NonNull
    @Override
    public IssueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(_context).inflate(R.layout.cell_edition, parent, false);
        return new IssueViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final IssueViewHolder holder, int index) {
        final IssueSummary issueSummary = _data.get(index);
        // This is the spoken description for the whole cell. For screen readers it names the
        // publication and chronology and says that the cell opens the edition.
        holder.rootLayout.setContentDescription("Cover image. " + issueSummary.publicationName + ". " + issueSummary.displayChronology + " button. Read this edition");
        // The id's decimal text is used as the format pattern; it contains no format specifiers,
        // so it passes through unchanged.
        holder.layoutEditionId.setText(String.format(Locale.getDefault(), issueSummary.editionID.toString()));
        // For example, percentRead 42 shows "42%".
        holder.percentageReadLabel.setText(issueSummary.percentRead + "%");
        holder.percentageReadLabel.setContentDescription("Percent read label. " + issueSummary.percentRead + " percent");
        holder.thumbnailChronology.setContentDescription("Chronology label. " + issueSummary.displayChronology);
        holder.thumbnailChronology.setText(issueSummary.displayChronology);

        holder.updateProgressBar(issueSummary);
        holder.updateThumbnail(issueSummary);
        holder.updatePercentRead(issueSummary);
        holder.updateExpirationNotice(issueSummary);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on covers that are still downloading or have expired are silently ignored.
                if (issueSummary.isImageDownloadComplete() && !issueSummary.isExpired())
                    IssueCollectionAdapter.this._listener.gotoReader(issueSummary.editionID);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IssueCollectionAdapter.this._listener.showConfirmDeleteDialog(issueSummary.editionID);
            }
        });

        holder.expiredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(IssueCollectionAdapter.this._context, R.anim.delete_animation);
                holder.rootLayout.startAnimation(animation);
                // Delete once the animation has had time to play
                new Handler(Looper.getMainLooper()).postDelayed(() -> IssueCollectionAdapter.this._listener.deleteEdition(issueSummary.editionID), 250);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The edition id doubles as the stable item id.
        return _data.get(position).editionID;
    }

    @Override
    public int getItemCount() {
        return _data.size();
    }

    public IssueSummary getItemAtPosition(int position) {
        return _data.get(position);
    }

    /**
     * This only replaces the reference and makes no notify call; the caller must refresh the
     * adapter.
     */
    public void setData(ArrayList<IssueSummary> data) {
        _data = data;
    }
}
