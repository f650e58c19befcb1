/*
 * Stand-in for the device that hosts the app, used by the start command (StartApp) and the tests.
 * Robolectric runs the app; this plays the parts of the device that Robolectric leaves out: the GL
 * driver answering LaunchActivity's texture-size query, the system starting the activities the app
 * asks for, JobScheduler running the work EditionService was given, a WebView loading a page
 * and running the page's script, and the SearchManager reading an activity's searchable
 * configuration from the manifest; a new process for each test, and the system's handler for an
 * exception that no thread of the app catches (it records the crash, and the test fails with it).
 */
package stubs;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.activities.LaunchActivity;
import com.ixvevo.mae.flipster.readerapp.services.EditionService;
import com.ixvevo.mae.flipster.readerapp.views.OpenGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** The texture size a device's GL driver reports. */
    public static final int MAX_TEXTURE_SIZE = 4096;

    private static final List<Intent> work = new ArrayList<>();

    /** The exception that no thread of the app caught in this process, or null. */
    private static volatile Throwable crash;

    private Host() {
    }

    /**
     * A new process of the app, as a device starts for each run: Robolectric gives each test a new
     * application but keeps the app's static state, so the singletons made for the last one go.
     */
    public static void newProcess() {
        String app = "com.ixvevo.mae.flipster.readerapp.";
        for (String singleton : new String[]{"utilities.HoldingsUtility.mInstance", "services.VolleyHelper.mInstance",
                "editionLoading.EditionDownloadQueue._instance", "data.MozaicSQLiteHelper._instance",
                "data.MozaicReaderDAO._instance", "data.prefs.AppPreferencesHelper.instance"}) {
            int dot = singleton.lastIndexOf('.');
            setStatic(app + singleton.substring(0, dot), singleton.substring(dot + 1), null);
        }
        setStatic(app + "utilities.NetworkChangeReceiver", "lastBroadcastSent", "");
        // A new process has no local broadcast receivers of the last one's screens and loaders.
        setStatic("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        setStatic(app + "editionLoading.EditionLoader", "lastEditionIdWithNetworkError", 0L);
        synchronized (work) {
            work.clear();
        }
        // A device's system handler ends the app's process; here the crash is kept for the test to fail with.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> {
            System.err.println("The app crashed on thread " + thread.getName() + ":");
            exception.printStackTrace();
            crash = exception;
        });
        // One that the last test's app left running crashed after that test's end.
        rethrowCrash();
    }

    /** Fails the test with the exception that no thread of the app caught, if there was one, once. */
    private static void rethrowCrash() {
        Throwable last = crash;
        crash = null;
        if (last != null) {
            throw new AssertionError("The app crashed", last);
        }
    }

    /** Starts the app from LaunchActivity with the given intent (null: the launcher's) and returns the screen it opens. */
    public static Activity launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        View content = ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
        if (content instanceof OpenGLSurfaceView) {
            Object listener = field(content, "listener");
            ((OpenGLSurfaceView.SurfaceCreatedListener) listener).onSurfaceCreated(MAX_TEXTURE_SIZE);
        }
        return next();
    }

    /** Starts the activity the app asked for last, as the system would; null if it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        rethrowCrash();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, as time passes on a device. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            rethrowCrash();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the work given to EditionService so far, each item as the system's job would, off the main thread. */
    public static int runEditionWork() {
        List<Intent> items;
        synchronized (work) {
            items = new ArrayList<>(work);
            work.clear();
        }
        EditionService service = Robolectric.setupService(EditionService.class);
        for (Intent item : items) {
            Thread job = new Thread(() -> call(service, "onHandleWork", item));
            job.start();
            try {
                job.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        rethrowCrash();
        return items.size();
    }

    /** How many items of work EditionService was given that have not run yet. */
    public static int pendingEditionWork() {
        synchronized (work) {
            return work.size();
        }
    }

    /** Loads the page the WebView was last asked for and, when it has finished, runs the script the app asked for. */
    public static void loadWebView(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        String body = fetch(url);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        String script = shadowOf(view).getLastLoadedUrl();
        // The app's scripts hand document.body.innerHTML to one of its JavaScript interfaces.
        if (script.startsWith("javascript:window.")) {
            String name = script.substring("javascript:window.".length(), script.indexOf('.', "javascript:window.".length()));
            String method = script.substring(script.indexOf('.', "javascript:window.".length()) + 1, script.indexOf('('));
            Object bridge = shadowOf(view).getJavascriptInterface(name);
            call(bridge, method, body);
        }
    }

    /** What the screen shows: the activity, its title and the text of its visible views. */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName())
                .append(" \"").append(activity.getTitle()).append("\"\n");
        describe(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(String type, String name, Object value) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, String name, Object argument) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == 1) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, argument);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("No method " + name);
    }

    /** JobScheduler as Robolectric has it, but keeping the work enqueued for a job, which the system would run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerThatKeepsWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.add(item.getIntent());
            }
            return super.enqueue(job, item);
        }
    }

    /** SearchManager as the system has it: the searchable configuration the manifest names for an activity (Robolectric's has none). */
    @Implements(SearchManager.class)
    public static class SearchManagerThatReadsTheManifest extends ShadowSearchManager {
        @Override
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
            try {
                XmlPullParser xml = packages.getActivityInfo(component, PackageManager.GET_META_DATA)
                        .loadXmlMetaData(packages, "android.app.searchable");
                return xml == null ? null : ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                        ClassParameter.from(XmlPullParser.class, xml), ClassParameter.from(ComponentName.class, component));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }
}
