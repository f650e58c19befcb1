/*
 * Robolectric tests of signing in to a library. pick() uses FindLibraryTest's helpers to search on
 * FindMyLibraryActivity and click the first result, then returns the LogInActivity that Host.next
 * reports as started. Host.loadWebView then loads the sign-in page. The tests check the saved
 * library, the opening of Explore, the help and refresh menu items, and the Up parents.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.app.Activity;
import android.view.View;

import com.ixvevo.mae.flipster.readerapp.activities.FindMyLibraryActivity;
import com.ixvevo.mae.flipster.readerapp.activities.LogInActivity;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.fragments.ExploreFragment;
import com.ixvevo.mae.flipster.readerapp.models.Library;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        StubServer.start();
    }

    @Test
    public void signingInSavesAndSelectsTheLibraryAndOpensExplore() {
        // The first row for "chatham" is expected to be library ns102, whose id the sign-in URL
        // ends with.
        LogInActivity logIn = pick(FindLibraryTest.getStarted(), "chatham");
        assertEquals("https://api.example/EncodeEdsApiToken/ns102", shadowOf(logIn.webAuthView).getLastLoadedUrl());

        // Only after the page loads is the library saved and MainActivity started, so the checks
        // below must follow this call.
        Host.loadWebView(logIn.webAuthView);

        Library saved = new LibraryRepository().getCurrentlySelectedLibrary();
        assertEquals("ns102", saved.libraryId);
        Activity main = Host.next();
        // The holdings check waits because they arrive after Explore is already showing.
        assertTrue(LaunchTest.tab(main) instanceof ExploreFragment);
        // Its holdings come only for the user, group and token the sign-in page gave.
        Host.waitFor("the library's magazines", () -> Host.describe(main).contains("Trail Runner"));
    }

    @Test
    public void helpRefreshAndUpInTheMenu() {
        FindMyLibraryActivity search = FindLibraryTest.getStarted();
        LogInActivity logIn = pick(search, "chatham");
        Host.loadWebView(logIn.webAuthView);

        logIn.onOptionsItemSelected(new RoboMenuItem(R.id.login_help));
        assertEquals("Log In Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Refresh shows the spinner and loads the same sign-in URL again.
        logIn.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(View.VISIBLE, logIn.loadingSpinner.getVisibility());
        assertEquals("https://api.example/EncodeEdsApiToken/ns102", shadowOf(logIn.webAuthView).getLastLoadedUrl());

        // Up, which neither screen handles itself, goes to the parent the manifest names.
        assertEquals(FindMyLibraryActivity.class.getName(), logIn.getSupportParentActivityIntent().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), search.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /** Finds the library by name and picks the first row. */
    static LogInActivity pick(FindMyLibraryActivity screen, String query) {
        // shown() waits for the results, so the first row exists before it is clicked.
        FindLibraryTest.search(screen, query);
        FindLibraryTest.shown(screen);
        screen.recyclerView.getChildAt(0).findViewById(R.id.root_layout).performClick();
        return (LogInActivity) Host.next();
    }
}
