/*
 * Renders saved bookmarks as list rows, one per Bookmark in the list given to the constructor. For
 * each row, getView reuses or inflates the row layout, shows an expired overlay when the
 * bookmark's edition has expired, loads the page thumbnail from a local file with Picasso, and
 * fills in the title, the edition-and-page details and a localized date-added line. The delete
 * icon and the expired overlay's trash area both get their click listener from the hosting
 * BookmarksActivity. The context passed in must therefore be that activity, or the casts fail when
 * a row is bound.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.BookmarksActivity;
import com.ixvevo.mae.flipster.readerapp.models.Bookmark;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookmarkCollectionAdapter extends ArrayAdapter<Bookmark> {
    /**
     * Backing list read by position in getView; it is the same list handed to the superclass.
     */
    private ArrayList<Bookmark> items;
    /**
     * Used to inflate rows and cast to BookmarksActivity to obtain delete listeners.
     */
    private Context context;

    public BookmarkCollectionAdapter(Context context, ArrayList<Bookmark> arrBookmarks) {
        super(context, 0, arrBookmarks);
        this.context = context;
        items = arrBookmarks;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Bookmark bookmark = items.get(position);

        // A recycled row keeps whatever it showed before, so each view below is set again on every
        // bind.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.bookmark_list_item, null);
        }

        RelativeLayout bookmarkItemExpired = (RelativeLayout)view.findViewById(R.id.bookmark_expired_layout);
        TextView bookmarkTitle = (TextView) view.findViewById(R.id.txtBookmarkTitle);
        TextView bookmarkDetails = (TextView) view.findViewById(R.id.txtBookmarkDetails);
        TextView bookmarkDateAdded = (TextView) view.findViewById(R.id.txtBookmarkDateAdded);
        ImageView bookmarkCoverImage = (ImageView) view.findViewById(R.id.imgBookmarkPage);

        // Both branches are needed so a recycled row from an expired bookmark does not keep its
        // overlay; INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        if (bookmark.isEditionExpired()) {
            bookmarkItemExpired.setVisibility(View.VISIBLE);
        } else {
            bookmarkItemExpired.setVisibility(View.INVISIBLE);
        }

        // thumbnailUri is treated as a filesystem path; a missing or unreadable file shows the
        // no-cover drawable through error(), while the catch handles exceptions thrown while
        // building the request.
        try {
            Picasso.with(getContext())
                    .load(new File(bookmark.thumbnailUri))
                    .placeholder(R.drawable.ic_no_cover)
                    .error(R.drawable.ic_no_cover)
                    .fit()
                    .noFade()
                    .into(bookmarkCoverImage);
        } catch (Exception e) {
            Log.d("BookmarkAdapter", "Error rendering bookmark page thumbnail");
        }

        bookmarkTitle.setText(bookmark.description);

        // For example, editionDescription "Spring Issue" and pageLabel "12" give "Spring Issue
        // (12)".
        String editionDetails = bookmark.editionDescription + " (" + bookmark.pageLabel + ")";
        bookmarkDetails.setText(editionDetails);

        // Stays empty when parsing fails, so the row shows no date rather than text left over from
        // a recycled view.
        String dateAddedText = "";
        try {
            // The stored value must be year-month-day, a space, then 24-hour time with seconds;
            // the result is reformatted in the device's default locale date-time style.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(bookmark.dateAdded);
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            dateAddedText = "Date Added: " + dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bookmarkDateAdded.setText(dateAddedText);

        // The add-tag view may be absent from this layout; when present it is always hidden for
        // bookmark rows.
        View addTag = view.findViewById(R.id.add_tag);
        if (addTag != null) {
            addTag.setVisibility(View.GONE);
        }
        // The listener is built for this bookmark on each bind, so a recycled row never deletes
        // the bookmark it showed before.
        ImageView deleteBookmark = (ImageView)view.findViewById(R.id.delete_bookmark);
        // Attach logic for deleting specific bookmark
        deleteBookmark.setOnClickListener(((BookmarksActivity) context).getDeleteBookmarkClickListener(bookmark));

        // Attach logic to Trash can in overlay affordance
        RelativeLayout trashCan = (RelativeLayout)view.findViewById(R.id.expired_action_affordance);
        trashCan.setOnClickListener(((BookmarksActivity) context).getDeleteBookmarkClickListener(bookmark));


        return view;
    }

    /**
     * There is only one row layout, so every position reports type 0 and any recycled view fits
     * any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
