/*
 * The start command's example (see README): starts the stand-in server and then the app from
 * LaunchActivity in Robolectric, its host here, and prints the screen the app opens.
 */
package stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = Host.launch(null);
        Host.waitFor("the first screen", () -> true);
        System.out.println(Host.describe(screen));
    }
}
