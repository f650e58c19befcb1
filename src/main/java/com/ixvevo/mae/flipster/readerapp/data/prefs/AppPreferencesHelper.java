/*
 * Keeps the reader's lasting settings in the app's default shared preferences: the shelf and
 * explore sort orders, the explore category, the Wi-Fi-only download switch, a stored maximum
 * OpenGL texture size and a flag for resetting the explore scroll position. One lazily created
 * instance is shared by all callers. Each getter supplies its own fallback when its key has never
 * been written. Each setter writes with apply(), so the value is visible in memory at once and
 * saved to disk in the background.
 */
package com.ixvevo.mae.flipster.readerapp.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvevo.mae.flipster.readerapp.models.ExploreSortType;
import com.ixvevo.mae.flipster.readerapp.models.MyShelfSortType;

public class AppPreferencesHelper {
    private static final String PREF_KEY_MY_SHELF_SORT_TYPE = "pref_key_my_shelf_sort_type";
    private static final String PREF_KEY_EXPLORE_SORT_TYPE = "pref_key_explore_sort_type";
    private static final String PREF_KEY_EXPLORE_CATEGORY = "pref_key_explore_category";
    private static final String PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY = "download_over_wifi_only";
    private static final String PREF_KEY_MAX_TEXTURE_SIZE = "MAX_TEXTURE_SIZE";
    private static final String SHOULD_RESET_EXPLORE_SCROLL = "should_reset_explore_scroll";

    /**
     * Public, so callers can read or write keys directly without going through the typed accessors
     * below.
     */
    public SharedPreferences preferences;

    private static AppPreferencesHelper instance;

    /**
     * Synchronized so that concurrent first calls still create one instance; the application
     * context is stored instead of the caller's context, so a short-lived activity passed here is
     * not kept alive by the singleton.
     */
    public static synchronized AppPreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferencesHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AppPreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public MyShelfSortType getMyShelfSortType() {
        // An unset key falls back to RECENTLY_DOWNLOADED; the value is stored as the enum's
        // toString(), so fromString must accept that form for the round trip with
        // setMyShelfSortType to work.
        String myShelfSortTypeString = preferences.getString(PREF_KEY_MY_SHELF_SORT_TYPE, MyShelfSortType.RECENTLY_DOWNLOADED.toString());
        return MyShelfSortType.fromString(myShelfSortTypeString);
    }

    public void setMyShelfSortType(MyShelfSortType sort) {
        preferences.edit()
                .putString(PREF_KEY_MY_SHELF_SORT_TYPE, sort.toString())
                .apply();
    }

    public ExploreSortType getExploreSortType() {
        String exploreSortTypeString = preferences.getString(PREF_KEY_EXPLORE_SORT_TYPE, ExploreSortType.CHRONOLOGY.toString());
        return ExploreSortType.fromString(exploreSortTypeString);
    }

    public void setExploreSortType(ExploreSortType sort) {
        preferences.edit()
                .putString(PREF_KEY_EXPLORE_SORT_TYPE, sort.toString())
                .apply();
    }

    public String getExploreCategory() {
        // This fallback uses the same literal that setExploreSortAndCategoryToDefaults writes, so
        // a reset and a fresh install read the same category.
        return preferences.getString(PREF_KEY_EXPLORE_CATEGORY, "All Magazines");
    }

    public void setExploreCategory(String category) {
        preferences.edit()
                .putString(PREF_KEY_EXPLORE_CATEGORY, category)
                .apply();
    }

    /**
     * Two separate apply() edits; each one is visible in memory as soon as it is made, so a read
     * right after this call sees both defaults.
     */
    public void setExploreSortAndCategoryToDefaults() {
        setExploreCategory("All Magazines");
        setExploreSortType(ExploreSortType.CHRONOLOGY);
    }

    public boolean getDownloadOverWifiOnly() {
        return preferences.getBoolean(PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY, false);
    }

    public void setDownloadOverWifiOnly(boolean downloadOverWifiOnly) {
        preferences.edit()
                .putBoolean(PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY, downloadOverWifiOnly)
                .apply();
    }

    public int getOpenGLMaxTextureSize() {
        // 2048 is returned until setOpenGLMaxTextureSize has stored a value.
        return preferences.getInt(PREF_KEY_MAX_TEXTURE_SIZE, 2048);
    }

    public void setOpenGLMaxTextureSize(int size) {
        preferences.edit()
                .putInt(PREF_KEY_MAX_TEXTURE_SIZE, size)
                .apply();
    }

    public boolean getShouldResetExploreScroll() {
        // Reads false until the flag has been written.
        return preferences.getBoolean(SHOULD_RESET_EXPLORE_SCROLL, false);
    }

    public void setShouldResetExploreScroll(boolean reset) {
        preferences.edit()
                .putBoolean(SHOULD_RESET_EXPLORE_SCROLL, reset)
                .apply();
    }

}
