/*
 * Wraps one shared Volley request queue for the whole process. getInstance lazily builds a single
 * instance from the application context. The constructor stores that context statically, builds
 * and starts the queue, and records the smallest screen width in dp. A stack passed to
 * getInstance(stack) only reaches the queue if it comes before the first instance exists. Requests
 * are added with fixed retry policies and caching off, and can be cancelled by tag, all at once,
 * or by priority. An edition download list is also kept, and entries can be removed from it by id.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.ixvevo.mae.flipster.readerapp.FlipsterApp;
import com.ixvevo.mae.flipster.readerapp.models.DownloadEdition;
import com.ixvevo.mae.flipster.readerapp.utilities.Connectivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class VolleyHelper {
    protected static final String LOGTAG = "VolleyHelper";
    protected static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * This is static, so each new instance overwrites it. getThreadPoolSize reads it, so it must
     * be set before a queue is built.
     */
    protected static Context mContext;
    protected static Integer DEFAULT_TIMEOUT = 30000;
    protected static Integer DEFAULT_RETRY_ATTEMPTS = 3;

    protected static Integer DEFAULT_HOLDINGS_TIMEOUT = 60000;
    protected static Integer DEFAULT_HOLDINGS_RETRY_ATTEMPTS = 1;

    protected static Float DEFAULT_BACKOFF_MULTIPLIER = 1f;
    public int SmallestWidthDP;

    public ArrayList<DownloadEdition> editionQueue;

    /**
     * Orders editions by ascending natural order of sortDate.
     */
    private class DownloadEditionComparator implements Comparator<DownloadEdition> {
        @Override
        public int compare(DownloadEdition first, DownloadEdition second) {
            return first.sortDate.compareTo(second.sortDate);
        }
    }

    private static VolleyHelper mInstance;
    /**
     * Replaces the instance that getInstance returns. Passing null makes the next getInstance
     * build a new one.
     */
    protected static void setInstance(VolleyHelper volleyHelper) {
        mInstance = volleyHelper;
    }
    protected RequestQueue mRequestQueue;
    /**
     * Stack used when the queue is built; null means a HurlStack.
     */
    private static HttpStack mStack;


    public VolleyHelper(Context context) {
        mContext = context;
        // The queue is built and started here, so requests can be added straight after
        // construction.
        mRequestQueue = getRequestQueue();

        // A new instance starts at 0, so this reads the smallest screen width in dp from the
        // current configuration.
        if (SmallestWidthDP == 0) {
            SmallestWidthDP = mContext.getResources().getConfiguration().smallestScreenWidthDp;
        }


    }

    public static synchronized VolleyHelper getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyHelper(FlipsterApp.getContext());
        }
        return  mInstance;
    }

    /**
     * The stack only takes effect when no instance exists yet. An existing instance keeps the
     * queue it already built.
     */
    public static synchronized VolleyHelper getInstance(HttpStack stack) {
        mStack = stack;
        return getInstance();
    }

    /**
     * Reads mInstance directly, so getInstance must run first or this throws a
     * NullPointerException.
     */
    public static synchronized int GetSmallestWidthDP() {
        return  mInstance.SmallestWidthDP;
    }

    /**
     * Creates the queue once, then returns the same queue on later calls.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = newRequestQueue(mContext.getApplicationContext(), mStack);
        }
        return mRequestQueue;
    }

    public void startQueue() {
        getRequestQueue().start();
    }

    public void stopQueue() {
        getRequestQueue().stop();
    }

    public static RequestQueue newRequestQueue(Context ctx, HttpStack stack) {
        // The disk cache lives in a "volley" folder under the app's cache directory.
        File cacheDir = new File(ctx.getCacheDir(), DEFAULT_CACHE_DIR);

        String userAgent = "volley/0";
        try {
            String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, String.format("Package name not found. %s", e.getMessage()));
        }

        HttpStack httpStack;
        if (stack == null) {
            httpStack = new HurlStack();
        } else {
            httpStack = stack;
        }

        Network network = new BasicNetwork(httpStack);
        // The pool size comes from getThreadPoolSize, which reads the static mContext rather than
        // ctx.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, getThreadPoolSize());

        // The queue is already started, so callers only need startQueue after a stopQueue.
        queue.start();
        return queue;
    }

    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // Volley's DefaultRetryPolicy adds the timeout times the multiplier on each retry. With 1
        // the timeout doubles: 30 s, then 60, 120 and 240 s over the three retries.
        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, DEFAULT_RETRY_ATTEMPTS,
                DEFAULT_BACKOFF_MULTIPLIER));
        // Responses are never stored in the queue's disk cache.
        req.setShouldCache(false);
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addGetHoldingsToRequestQueue(Request<T> req, Object tag) {
        // Holdings requests get 60 s and one retry, so at most two attempts: 60 s, then 120 s.
        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_HOLDINGS_TIMEOUT, DEFAULT_HOLDINGS_RETRY_ATTEMPTS,
                DEFAULT_BACKOFF_MULTIPLIER));
        req.setShouldCache(false);
        req.setTag(tag);
        getRequestQueue().add(req);
    }
    public void cancelPendingRequests(final Object tag) {

        // The tag must be non-null. It is compared with equals against each request's tag, so
        // requests with a null tag are never matched.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    public void cancelAllRequests() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return  true;
            }
        });
    }

    public void cancelAllNonHighPriorityRequests() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Only HIGH requests survive; LOW, NORMAL and IMMEDIATE requests are all
                // cancelled.
                return request.getPriority() != Request.Priority.HIGH;
            }
        });
    }

    /**
     * Uses 4 threads on a fast connection and 8 otherwise, decided once when the queue is built.
     */
    protected static Integer getThreadPoolSize() {
        if (Connectivity.isConnectedFast(mContext)) {
            return 4;
        } else {
            return 8;
        }
    }

    public void removeDownloadEditionFromQueue(Long editionId) {
        // With no list yet, there is nothing to remove.
        if (editionQueue == null) {
            return;
        }

        DownloadEdition editionToRemove = null;
        // The editionId must be non-null, since equals is called on it. The loop keeps the last
        // match, so with duplicate ids only that entry is removed.
        for (DownloadEdition de : editionQueue) {
            if (editionId.equals(de.editionID)) {
                editionToRemove = de;
            }
        }
        // With no match this removes null, which leaves a list without null entries unchanged.
        editionQueue.remove(editionToRemove);
    }
}
