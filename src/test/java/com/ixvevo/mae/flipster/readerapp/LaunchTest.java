package com.ixvevo.mae.flipster.readerapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.activities.FindMyLibraryActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreFragment;
import com.ixvevo.mae.flipster.readerapp.fragments.MyShelfFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @Test
    public void firstStartOpensFindMyLibraryWithWelcome() {
        Activity screen = Host.launch(null);

        assertTrue(screen instanceof FindMyLibraryActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.welcome_message_viewgroup).getVisibility());
        String copyright = ((TextView) screen.findViewById(R.id.copyright_link)).getText().toString();
        assertTrue(copyright, copyright.startsWith("© " + Calendar.getInstance().get(Calendar.YEAR) + " "));

        FindMyLibraryActivity find = (FindMyLibraryActivity) screen;
        find.getStartedButton.performClick();
        // The search menu item becomes visible only after Get Started, so the state is checked
        // once it appears.
        Host.waitFor("the menu", () -> find.searchMenuItem.isVisible());

        assertEquals(View.GONE, find.welcomeScreen.getVisibility());
        assertEquals(View.VISIBLE, find.emptySearchMessage.getVisibility());
        assertTrue(find.searchMenuItem.isActionViewExpanded());
    }

    @Test
    public void startWithALibraryChosenOpensExplore() {
        Given.signedIn("ns101");

        assertTrue(tab(Host.launch(null)) instanceof ExploreFragment);
    }

    @Test
    public void loadByIdSavesTheIssueAndOpensMyShelf() {
        // All extras are passed as strings, and the edition id 1003 is the one checked in the
        // database below.
        Intent request = new Intent("com.ixvevo.mae.mozaic.LOAD_BY_ID").putExtra("editionID", "1003")
                .putExtra("token", "t1").putExtra("pageSet", "0").putExtra("page", "0");

        Activity screen = Host.launch(request);

        assertTrue(MozaicReaderDAO.getInstance().isEditionInDatabase(1003));
        assertTrue(tab(screen) instanceof MyShelfFragment);
    }

    @Test
    public void viewLinkIsResolvedSavedAndOpened() {
        Given.signedIn("ns101");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://reader.example/magazines/GM-2024-02?token=t1"));

        // The routing and the resolver's answer each start MainActivity, in either order.
        assertTrue(Host.launch(link) instanceof MainActivity);
        // Both conditions are needed because the two starts come in either order; peek leaves the
        // second start queued for Host.next().
        Host.waitFor("the resolved issue", () -> MozaicReaderDAO.getInstance().isEditionInDatabase(1002)
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        assertTrue(Host.next() instanceof MainActivity);
    }

    static Object tab(Activity screen) {
        // The cast fails if the screen is not a MainActivity.
        return ((MainActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
