package com.ixvevo.mae.flipster.readerapp;

import android.app.Activity;
import android.view.View;

import com.ixvevo.mae.flipster.readerapp.activities.FindMyLibraryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }
}
