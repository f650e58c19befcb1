/*
 * Sends the app's analytics events to the Google Tag Manager data layer. Each push method builds a
 * key/value map with DataLayer.mapOf, using the Dimensions keys. It then pushes that map under one
 * of the Events names. The nested classes hold the string constants used as event names, screen
 * names, actions and labels. The data layer is fetched from the TagManager instance on every push,
 * so the stored Context is the only state.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class FlipsterAnalytics {
    /**
     * Kept for the object's lifetime and used only to look up the TagManager instance.
     */
    private Context _context;
    public FlipsterAnalytics(Context context) {
        _context = context;
    }
    /**
     * Screen-view event with just the screen name, for example Screens.LIBRARY_SCREEN. No edition
     * keys are set.
     */
    public void pushOpenScreenEvent(String screen) {
        getDataLayer().pushEvent(Events.OPEN_SCREEN, DataLayer.mapOf(
                Dimensions.SCREEN_NAME, screen
        ));
    }

    /**
     * editionId is turned into text with String.valueOf, so 42 is sent as "42". All three values
     * go into one map, so they arrive together as a single Screen View event.
     */
    public void pushOpenScreenEvent(String screen, long editionId, String userTitle) {
        getDataLayer().pushEvent(Events.OPEN_SCREEN, DataLayer.mapOf(
                Dimensions.SCREEN_NAME, screen,
                Dimensions.EDITION_ID, String.valueOf(editionId),
                Dimensions.EDITION_DISPLAY_NAME, userTitle
        ));
    }

    /**
     * The action and label go under the eventAction and eventLabel keys, for example
     * EventActions.TRASH_BUTTON with EventLabels.TRASH_BUTTON.
     */
    public void pushButtonPressEvent(String action, String label) {
        getDataLayer().pushEvent(Events.BUTTON_PRESS, DataLayer.mapOf(
           Dimensions.EVENT_ACTION, action,
           Dimensions.EVENT_LABEL, label
        ));
    }

    /**
     * Builds the same map as pushButtonPressEvent. Only the event name differs, which keeps
     * gestures such as swipes apart from button and link presses.
     */
    public void pushGestureEvent(String action, String label) {
        getDataLayer().pushEvent(Events.GESTURE, DataLayer.mapOf(
                Dimensions.EVENT_ACTION, action,
                Dimensions.EVENT_LABEL, label
        ));
    }

    /**
     * Nothing is cached here; each push asks TagManager.getInstance for the data layer again.
     * Because the method is protected, a subclass can override it to supply another data layer.
     */
    protected DataLayer getDataLayer() {
        return TagManager.getInstance(_context).getDataLayer();
    }

    // Analytics Events
    public class Events {
        /**
         * These are the names passed as the first argument of pushEvent. The inner classes are
         * non-static, but their fields are constant strings, so callers can read them without an
         * instance.
         */
        public static final String OPEN_SCREEN = "Screen View";
        public static final String BUTTON_PRESS = "Button/Link";
        public static final String GESTURE = "Gesture";
    }

    // Screen Names
    public class Screens {
        public static final String WELCOME_SCREEN = "Welcome Screen";
        public static final String LIBRARY_SCREEN = "Library Screen";
        public static final String READER_SCREEN = "Reader Screen";
    }

    // Event Actions
    public class EventActions {
        /**
         * Every constant here has a field of the same name in EventLabels that gives its readable
         * description.
         */
        public static final String COVER_BUTTON = "Cover Button";
        public static final String TRASH_BUTTON = "Trash Button";
        public static final String TOC_BUTTON_OPEN = "TOC Button Open";
        public static final String TOC_BUTTON_CLOSED = "TOC Button Closed";
        public static final String PAGE_VIEW_BUTTON = "Page View Button";
        public static final String TEXT_VIEW_BUTTON_MULTIPLE_ITEMS = "Text View Button Multiple Items";
        public static final String TEXT_VIEW_BUTTON_SINGLE_ITEM = "Text View Button Signle Item";
        public static final String SORT_BY_DROPDOWN = "Sort By Dropdown";
        public static final String SORT_BY_RECENTLY_DOWNLOADED = "Sort By Recently Downloaded";
        public static final String SORT_BY_A_TO_Z = "Sort By A-Z";
        public static final String TOC_LINK_TO_PAGES = "TOC Link To Pages";
        public static final String PORTRAIT = "Portrait";
        public static final String LANDSCAPE = "Landscape";
        public static final String INTERNAL_LINK = "Internal Link";
        public static final String EXTERNAL_LINK = "External Link";
        public static final String SWIPE_LEFT = "Swipe Left";
        public static final String SWIPE_RIGHT = "Swipe Right";
        public static final String LIBRARY_LINK = "Library Link";
    }

    // Event Labels
    public class EventLabels {
        public static final String COVER_BUTTON = "Library: Open Issue";
        public static final String TRASH_BUTTON = "Library: Delete Issue";
        public static final String TOC_BUTTON_OPEN = "Reader: Display TOC";
        public static final String TOC_BUTTON_CLOSED = "Reader: Hide TOC";
        public static final String PAGE_VIEW_BUTTON = "Reader: Display as Page View";
        public static final String TEXT_VIEW_BUTTON_MULTIPLE_ITEMS = "Reader: Display as Text View after Select Item";
        public static final String TEXT_VIEW_BUTTON_SINGLE_ITEM = "Reader: Display as Text View Immediately";
        public static final String SORT_BY_DROPDOWN = "Library: Choose a Sort";
        public static final String SORT_BY_RECENTLY_DOWNLOADED = "Library: Recently Downloaded Sort";
        public static final String SORT_BY_A_TO_Z = "Library: Title A-Z Sort";
        public static final String TOC_LINK_TO_PAGES = "Reader: Navigate to Page from TOC";
        public static final String PORTRAIT = "Reader: Vertical Single Page Orientation";
        public static final String LANDSCAPE = "Reader: Horizontal Pageset Orientation";
        public static final String INTERNAL_LINK = "Reader: Navigate Within Issue";
        public static final String EXTERNAL_LINK = "Reader: Navigate Outside of Issue";
        public static final String SWIPE_LEFT = "Reader: Page Forward";
        public static final String SWIPE_RIGHT = "Reader: Page Back";
        public static final String LIBRARY_LINK = "Reader: Back to Library Screen";
    }

    // Dimensions Keys
    public class Dimensions {
        /**
         * Keys under which each push stores its values. Both button and gesture events use
         * eventAction and eventLabel.
         */
        public static final String SCREEN_NAME = "screenName";
        public static final String EDITION_ID = "editionId";
        public static final String EDITION_DISPLAY_NAME = "editionDisplayName";
        public static final String EVENT_ACTION = "eventAction";
        public static final String EVENT_LABEL = "eventLabel";
    }
}
