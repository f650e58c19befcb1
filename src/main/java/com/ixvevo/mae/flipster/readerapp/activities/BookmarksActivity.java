package com.ixvevo.mae.flipster.readerapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.BookmarkCollectionAdapter;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.BookmarkRepository;
import com.ixvevo.mae.flipster.readerapp.models.Bookmark;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;

import java.util.ArrayList;
import java.util.Collections;

/**
 * BookmarksActivity responsible for displaying all the bookmarks of the
 * user and allowing the user to open or delete them.
 */
public class BookmarksActivity extends FlipsterActivity {
    /**
     * Backing list shared with the adapter. updateData refills it in place, so the adapter always
     * sees this same instance.
     */
    public ArrayList<Bookmark> bookmarkList = new ArrayList<>();

    /**
     * View for the fragment container.
     */
    public View fragmentContainer;

    /**
     * Adapter for the bookmark collection ListView.
     */
    BookmarkCollectionAdapter bookmarkCollectionAdapter;

    /**
     * ListView which displays bookmark collection.
     */
    ListView bookmarkListView;

    /**
     * AlertDialog instance for delete bookmark dialog box.
     */
    public AlertDialog alertDialog;

    public BookmarkRepository bookmarkRepository;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_activity_bookmarks);

        fragmentContainer = findViewById(R.id.fragment_container_bookmarks);

        bookmarkRepository = new BookmarkRepository();

        // setup main ListView for bookmarks
        setupBookmarkList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so bookmarks changed while this screen was hidden show up.
        updateData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Setup bookmark collection ListView.
     */
    private void setupBookmarkList() {
        bookmarkListView = (ListView) findViewById(R.id.bookmark_list);

        bookmarkCollectionAdapter = new BookmarkCollectionAdapter(this, bookmarkList);
        bookmarkListView.setAdapter(bookmarkCollectionAdapter);

        try {
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }
            // Padding is only ever raised to the action bar height, never lowered. For example,
            // 56dp at density 2.0 gives 112px. If the attribute doesn't resolve, the height stays
            // 0 and the padding is left as is.
            if(bookmarkListView.getPaddingTop() < actionBarHeight) {
                bookmarkListView.setPadding(bookmarkListView.getPaddingLeft(), actionBarHeight, bookmarkListView.getPaddingRight(), bookmarkListView.getPaddingBottom());
            }
            // Lets rows scroll through the top padding instead of being clipped at it.
            bookmarkListView.setClipToPadding(false);
        } catch(Exception e) {
        }

        // view bookmarked page
        bookmarkListView.setOnItemClickListener((parent, clickedView, position, id) -> {
            // The position indexes bookmarkList directly, which matches the adapter's order
            // because both use the same list.
            Bookmark bookmark = bookmarkList.get(position);

            // Bookmarks in expired editions don't open.
            if (bookmark.isEditionExpired()) {
                return;
            }

            // set lastRead Edition and Page information
            long editionID = bookmark.editionID;
            // The last-read edition and page are stored before MainActivity starts, so the read
            // tab can open at this bookmark.
            MozaicReaderDAO.getInstance().setLastReadEdition(editionID);
            MozaicReaderDAO.getInstance().updateLastPageRead(editionID, bookmark.pageId,
                                                                bookmark.pageSetId);

            // switch to read tab
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("current_tab", FlipsterTab.READ);
            startActivity(intent);
            // Removes this screen from the back stack once the reader opens.
            finish();
        });
    }


    /**
     * Handle showing positive and negative alert dialogs
     * when user deletes an bookmark.
     *
     * @param bookmark the bookmark to delete
     */
    public void handleDeleteBookmark(Bookmark bookmark) {
        final Bookmark bookmarkToDelete = bookmark;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        alertDialog = builder
                .setIcon(R.drawable.ic_action_warning)
                .setTitle(R.string.delete_bookmarks_title)
                .setMessage(R.string.delete_bookmarks_message)
                .setPositiveButton(R.string.delete_positive_button_text,
                        (dialog, which) -> {
                    bookmarkRepository.deleteBookmarkById(bookmarkToDelete.bookmarkId);
                    // The list is refreshed right after the delete, so the removed row disappears
                    // before the dialog closes.
                    updateData();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.delete_negative_button_text,
                        (dialog, which) -> dialog.cancel()).create();

        builder.show();
    }

    /**
     * Returns onClick listener for bookmark delete icon.
     */
    public View.OnClickListener getDeleteBookmarkClickListener(Bookmark bookmark) {
        return (view) -> handleDeleteBookmark(bookmark);
    }


    /**
     * Filter bookmarks by selected bookmark tag.
     */
    private void filterBookmarksByTag(ArrayList<Bookmark> bookmarksToFilter, ArrayList<Bookmark> originalBookmarkCollection, long bookmarkTagId) {
        // No filters applied, just use original collection.
        bookmarksToFilter.clear();
        // bookmarkTagId is ignored, so the result is always a full copy of the original
        // collection.
        bookmarksToFilter.addAll(originalBookmarkCollection);
    }


    /**
     * Sorts bookmarks by most recently added first. Here the
     * most recently added bookmark will have a lower index in
     * the ArrayList (i.e. closer to the start).
     */
    private void sortBookmarksByMostRecentlyAdded(ArrayList<Bookmark> bookmarks) {
        // Newest first, comparing dateAdded as text, ignoring case. This only matches time order
        // if the stored format sorts lexically, such as year-first and fixed-width. A null
        // dateAdded throws.
        Collections.sort(bookmarks, (bookmark1, bookmark2) -> bookmark2.dateAdded.compareToIgnoreCase(bookmark1.dateAdded));
    }

    public void updateData() {
        // Get up to date list of bookmarks
        ArrayList<Bookmark> allBookmarks = bookmarkRepository.getAllBookmarks();
        long currentTagId = 0;

        filterBookmarksByTag(bookmarkList, allBookmarks, currentTagId);

        sortBookmarksByMostRecentlyAdded(bookmarkList);
        // Make sure we have the latest bookmarks rendered correctly
        bookmarkCollectionAdapter.notifyDataSetChanged();

        View emptyBookmarksMessage = findViewById(R.id.bookmarks_empty_message);
        // The empty-state view is optional in the layout. It is shown only when no bookmarks
        // remain.
        if (emptyBookmarksMessage != null) {
            emptyBookmarksMessage.setVisibility(bookmarkList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getView() {
        return R.layout.activity_bookmarks;
    }
}
