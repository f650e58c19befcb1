/*
 * Tests bookmarks through the reader's toolbar menu and the Bookmarks screen. Each run starts a
 * fresh host process and the stub server, signs in, downloads one edition and opens it from My
 * Shelf in the Read tab. The test adds bookmarks on pager items 1 and 2, removes the second, and
 * adds one on item 3. It then checks that the list puts the newest first, that a row can be
 * deleted and opened, and that a row is marked expired and no longer opens once the loan has
 * ended.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.graphics.BitmapFactory;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.ixvevo.mae.flipster.readerapp.activities.BookmarksActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.fragments.ReadFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import stubs.Host;
import stubs.StubServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private long editionId;
    private MainActivity main;
    private ReadFragment read;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
        // The edition id is kept so the test can later end the loan by moving this edition's
        // expiration date into the past.
        editionId = Given.downloaded(Given.signedIn("ns101"), "GM-2024-03");
        main = Reader.start();
        read = Reader.openFromMyShelf(main);
    }

    @Test
    public void theMenuAddsAndRemovesThemAndBookmarksListsThemNewestFirstDeletesOpensAndMarksExpiredOnes() throws Exception {
        bookmark(1, "Tomatoes");
        Thread.sleep(1100); // the time a bookmark is added is kept to the second
        bookmark(2, "Seeds");
        // The pager is still on item 2, so this removes "Seeds", the bookmark just added, after
        // the confirmation dialog is accepted.
        Reader.menu(main, R.id.bookmark_button_remove);
        ok();
        assertTrue(menu().findItem(R.id.bookmark_button_add).isVisible() && !menu().findItem(R.id.bookmark_button_remove).isVisible());
        // With no name typed, the dialog's default is kept, and the list shows the article of that
        // page.
        bookmark(3, null); // named as the page's article
        assertTrue(menu().findItem(R.id.bookmark_button_remove).isVisible() && !menu().findItem(R.id.bookmark_button_add).isVisible());

        BookmarksActivity bookmarks = openBookmarks();
        ListView list = bookmarks.findViewById(R.id.bookmark_list);
        // Two rows, not three: the "Seeds" bookmark was removed above.
        assertEquals(2, list.getChildCount());
        assertEquals("A Pond in a Weekend", text(list, 0, R.id.txtBookmarkTitle));
        // The row for pager item 3 ends its details in "(4)", after the issue's title and date.
        assertEquals("Garden Monthly - March 2024 (4)", text(list, 0, R.id.txtBookmarkDetails));
        assertTrue(text(list, 0, R.id.txtBookmarkDateAdded).startsWith("Date Added: "));
        assertEquals("Tomatoes", text(list, 1, R.id.txtBookmarkTitle));
        // Picasso draws the page image on a device; Robolectric's BitmapFactory reads more of the file than Picasso
        // allows to find its size, so here the row keeps its placeholder and the image itself is checked.
        assertNotNull(BitmapFactory.decodeFile(bookmarks.bookmarkList.get(0).thumbnailUri));

        // Deleting row 0, the newest, leaves only "Tomatoes", the bookmark on pager item 1.
        list.getChildAt(0).findViewById(R.id.delete_bookmark).performClick();
        ok();
        assertEquals(1, list.getChildCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        main = (MainActivity) Host.next();
        // Opening the bookmark brings back the reader on the pager item it was added on.
        assertEquals(1, Reader.pager(Reader.shown(main)).getCurrentItem());

        MozaicReaderDAO.getInstance().updateExpirationDate(editionId, new Date(System.currentTimeMillis() - 1000)); // the loan ends
        list = openBookmarks().findViewById(R.id.bookmark_list);
        // The expiration date is read again when the screen is reopened, so the remaining row now
        // shows its expired layout.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.bookmark_expired_layout).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap on an expired row starts no activity.
        assertNull(Host.next());
    }

    /**
     * Moves the pager, lets the reader settle, and taps "add". If a name is given, it is typed
     * into the first child of the dialog's custom view; then the dialog is confirmed.
     */
    private void bookmark(int item, String name) {
        Reader.pager(read).setCurrentItem(item);
        Reader.idle(main, 100);
        Reader.menu(main, R.id.bookmark_button_add);
        if (name != null) {
            ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
        }
        ok();
    }

    /** OK on the dialog the app asks with. */
    private void ok() {
        // The test fails if the app did not show a dialog to confirm.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        asked.getButton(BUTTON_POSITIVE).performClick();
        Reader.idle(main, 100);
    }

    private Menu menu() {
        // Holds the add and remove bookmark items, whose visibility shows whether the current page
        // is bookmarked.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** The drawer's "Bookmarks", from My Shelf. */
    private BookmarksActivity openBookmarks() {
        // The drawer item is found by its title, not its id. The next activity started must be the
        // Bookmarks screen, and it gets time to fill its list before it is returned.
        Reader.tab(main, R.id.my_shelf_tab);
        Menu drawer = main.navDrawerHelper.mDrawerNavigationView.getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            if ("Bookmarks".contentEquals(drawer.getItem(i).getTitle())) {
                ((MenuBuilder) drawer).performItemAction(drawer.getItem(i), 0);
            }
        }
        BookmarksActivity bookmarks = (BookmarksActivity) Host.next();
        Reader.idle(bookmarks, 300);
        return bookmarks;
    }

    private static String text(ListView list, int row, int id) {
        // Reads the text of that view in a laid-out row; a row that is not on screen gives null
        // and throws.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
