package com.ixvevo.mae.flipster.readerapp.utilities;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvevo.mae.flipster.readerapp.R;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * Wires a DrawerLayout, its NavigationView and the toolbar's drawer toggle, and forwards drawer
 * events to one NavDrawerHelperListener.
 */
public class NavDrawerHelper {

    private Toolbar mToolbar;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavDrawerHelperListener mListener;

    public NavigationView mDrawerNavigationView;

    /**
     * The order matters. initView fills the fields that the other two steps read. The layout must
     * contain R.id.drawer and R.id.navigation_view, or initDrawer throws NullPointerException.
     */
    public void init(AppCompatActivity activity) {
        initView(activity);
        initToolbar(activity);
        initDrawer(activity);
    }

    private void initView(Activity activity) {

        mToolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Both titles start as the activity title.
        mTitle = mDrawerTitle = activity.getTitle();
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer);
        mDrawerNavigationView = (NavigationView) activity.findViewById(R.id.navigation_view);
    }

    private void initToolbar(AppCompatActivity activity) {

        // A layout without R.id.toolbar leaves the action bar and status bar padding untouched.
        if (mToolbar != null) {

            activity.setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.ic_hamburger_menu);
            setupToolbarAppearance(activity);
        }
    }

    /**
     * The toggle registers as a drawer listener so that it animates the indicator and receives
     * open and close events.
     */
    private void initDrawer(final Activity activity) {
        mDrawerToggle = new ActionBarDrawerToggle(
                activity,
                mDrawerLayout,
                mToolbar,
                R.string.openDrawer,
                R.string.closeDrawer
        ) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // The listener is told before the options menu is rebuilt.
                if (mListener != null) {
                    mListener.onNavDrawerClosed(view);
                }
                ((AppCompatActivity) view.getContext()).invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                ((AppCompatActivity) view.getContext()).invalidateOptionsMenu();
                // Reapplied on every open when there is a toolbar. The padding is set rather than
                // added, so repeated calls never stack up.
                if (mToolbar != null)
                    setupToolbarAppearance((AppCompatActivity) view.getContext());
            }

        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Returning true lets NavigationView show the tapped item as selected.
        mDrawerNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                }
        );
    }

    /**
     * With a translucent status bar the toolbar would draw under it, so its top padding is set to
     * the platform's status bar height.
     */
    private void setupToolbarAppearance(Activity activity) {
        // Translucent status bar
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        );

        // Add padding for translucent status bar to toolbar
        int androidStatusBarHeight = 0;
        // The height is looked up by name in the "android" package. An id of 0 means it was not
        // found, and the padding stays 0.
        int resourceId = activity.getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        );
        if (resourceId > 0) {
            androidStatusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        mToolbar.setPadding(0, androidStatusBarHeight, 0, 0);
    }

    public void setNavDrawerItemSelectedListener(NavDrawerHelperListener listener) {
        mListener = listener;
    }

    /**
     * The listener's boolean result is ignored. The drawer always closes afterwards, with or
     * without a listener.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        if (mListener != null) {
            mListener.onNavDrawerItemSelected(menuItem);
        }
        mDrawerLayout.closeDrawers();
    }

    public MenuItem getMenuItem(int itemId) {
        return mDrawerNavigationView.getMenu().findItem(itemId);
    }

    /**
     * Only the header at index 0 is removed. The replacement is appended, so this assumes at most
     * one header.
     */
    public void setNavHeader(int layoutResId) {

        // Remove the old header
        View headerView = mDrawerNavigationView.getHeaderView(0);
        if (headerView != null) mDrawerNavigationView.removeHeaderView(headerView);

        // Set the new header
        mDrawerNavigationView.inflateHeaderView(layoutResId);
    }

    public void setClickableNavHeader(int layoutResId) {
        setNavHeader(layoutResId);
        // Assumes the new header is the only one, so that index 0 is the header just inflated.
        mDrawerNavigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onNavDrawerHeaderClicked(view);
                }
            }
        });
    }

    /**
     * Throws NullPointerException when there is no header.
     */
    public View getViewInHeader(int resId) {
        return mDrawerNavigationView.getHeaderView(0).findViewById(resId);
    }

    public void setGroupVisible(int menuGroupId, boolean visible) {
        mDrawerNavigationView.getMenu().setGroupVisible(menuGroupId, visible);
    }

    /**
     * Returns "" when there is no header or the header has no R.id.drawer_header_title view.
     */
    public String getTitle() {

        String title = "";

        View headerView = mDrawerNavigationView.getHeaderView(0);

        if (headerView == null) return title;

        TextView headerTextView = (TextView) headerView.findViewById(R.id.drawer_header_title);

        if (headerTextView == null) return title;

        return headerTextView.getText().toString();
    }

    /**
     * Does nothing without a header. A header that lacks R.id.drawer_header_title throws
     * NullPointerException here.
     */
    public void setTitle(String value) {
        View headerView = mDrawerNavigationView.getHeaderView(0);
        if (headerView == null) return;

        TextView headerTextView = (TextView) headerView.findViewById(R.id.drawer_header_title);
        headerTextView.setText(value);
    }

    /**
     * Clears first, so the new menu replaces the old items instead of being appended to them.
     */
    public void setNavMenu(int menuResId) {

        // Remove old menu if there is one
        Menu menu = mDrawerNavigationView.getMenu();
        if (menu != null) menu.clear();

        mDrawerNavigationView.inflateMenu(menuResId);
    }

    public void populateSubMenu(int superItemId, int groupId, ArrayList<String> itemNames) {
        populateSubMenu(superItemId, groupId, itemNames, 0);
    }

    /**
     * Replaces all existing children of the submenu. An empty list leaves the submenu empty. An
     * icon id of 0 means no icon.
     */
    public void populateSubMenu(int superItemId, int groupId, ArrayList<String> itemNames, int itemIconResId) {

        // Returns null if there is no matching item found so this is safe
        MenuItem superItem = mDrawerNavigationView.getMenu().findItem(superItemId);
        // Items without a submenu are ignored, just like missing items.
        if (superItem == null || superItem.getSubMenu() == null) return;

        SubMenu subMenu = superItem.getSubMenu();

        subMenu.clear();

        MenuItem newMenuItem;

        for (String itemName : itemNames) {
            // Every added item gets id 0, so these items can only be told apart by title. Use the
            // name overload of setSelectedSubMenuItem for them.
            newMenuItem = subMenu.add(
                    groupId, // Group id
                    0, // Unique item id (if item will not be referenced later, this can be 0)
                    0, // Order - currently orders in the order they are added
                    itemName // Name of the item
            );

            if (itemIconResId != 0) {
                newMenuItem.setIcon(itemIconResId);
            }
        }
    }

    /**
     * Unchecks only top-level items. Checks inside submenus are left as they are.
     */
    public void resetTopLevelMenuItems() {
        Menu menu = mDrawerNavigationView.getMenu();

        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setChecked(false);
            }
        }
    }

    /**
     * Checks every child whose id matches and unchecks the rest. Passing 0 after populateSubMenu
     * checks every added item.
     */
    public void setSelectedSubMenuItem(int superItemId, int subItemId) {
        // Returns null if there is no matching item found so this is safe
        MenuItem superItem = mDrawerNavigationView.getMenu().findItem(superItemId);
        if (superItem == null || superItem.getSubMenu() == null) return;

        SubMenu subMenu = superItem.getSubMenu();

        for (int i = 0; i < subMenu.size(); i++) {
            if (subMenu.getItem(i).getItemId() == subItemId) {
                subMenu.getItem(i).setChecked(true);
            } else {
                subMenu.getItem(i).setChecked(false);
            }
        }
    }

    // Assumes that menu item title is unique amongst sub items
    public void setSelectedSubMenuItem(int superItemId, String subItemName) {
        // Don't need to do a null check here b/c of the hasSubMenu() call
        // Returns null if there is no matching item found so this is safe
        MenuItem superItem = mDrawerNavigationView.getMenu().findItem(superItemId);
        if (superItem == null || !superItem.hasSubMenu()) return;

        SubMenu subMenu = superItem.getSubMenu();

        for (int i = 0; i < subMenu.size(); i++) {
            if (subItemName.equals(subMenu.getItem(i).getTitle().toString())) {
                subMenu.getItem(i).setChecked(true);
            } else {
                subMenu.getItem(i).setChecked(false);
            }
        }
    }

    public void setNavMenuVisibility(int menuItemResId, boolean isVisible) {

        // Returns null if there is no matching item found so this is safe
        MenuItem item = mDrawerNavigationView.getMenu().findItem(menuItemResId);
        if (item == null) return;

        item.setVisible(isVisible);
    }

    /**
     * Locking closed also stops the drawer from being opened by swiping, not just by the icon.
     */
    public void hideNavDrawerIcon() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(null);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showNavDrawerIcon() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_hamburger_menu);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Synchronizes the state of the drawer indicator/affordance with the linked DrawerLayout.
     * <p/>
     * This should be called from your <code>Activity</code>'s
     * {@link android.app.Activity#onPostCreate(android.os.Bundle) onPostCreate} method to synchronize after
     * the DrawerLayout's instance state has been restored, and any other time when the state
     * may have diverged in such a way that the ActionBarDrawerToggle was not notified.
     * (For example, if you stop forwarding appropriate drawer events for a period of time.)
     */
    public void syncState() {
        mDrawerToggle.syncState();
    }

    /**
     * This method should always be called by your <code>Activity</code>'s
     * {@link android.app.Activity#onPrepareOptionsMenu(Menu) onPrepareOptionsMenu} method.
     *
     * @param menu The options menu as needed by
     *             {@link android.app.Activity#onPrepareOptionsMenu(android.view.Menu) onPrepareOptionsMenu}.
     */
    public void handleOnPrepareOptionsMenu(Menu menu) {
    }

    /**
     * This method should always be called by your <code>Activity</code>'s
     * {@link android.app.Activity#onOptionsItemSelected(MenuItem) onOptionsItemSelected} method.
     *
     * @param item The menu item as needed by
     *             {@link android.app.Activity#onOptionsItemSelected(android.view.MenuItem) onOptionsItemSelected}.
     * @return boolean Return true to halt menu item processing.
     */
    public boolean handleOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    /**
     * This method should always be called by your <code>Activity</code>'s
     * {@link android.app.Activity#onConfigurationChanged(android.content.res.Configuration) onConfigurationChanged} method.
     *
     * @param newConfig The new configuration as needed by
     *                  {@link android.app.Activity#onConfigurationChanged(android.content.res.Configuration) onConfigurationChanged}.
     */
    public void handleOnConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Inflated without a parent so that the caller can pass the returned DrawerLayout to
     * setContentView. The content is attached inside R.id.content_frame.
     */
    public static DrawerLayout addNavDrawerToContentView(Activity activity, int contentViewLayoutResId) {
        DrawerLayout activityContainer = (DrawerLayout) activity.getLayoutInflater().inflate(R.layout.activity_base_nav_drawer, null);

        // This is the frame where the content of the activity will live
        RelativeLayout contentFrame = (RelativeLayout) activityContainer.findViewById(R.id.content_frame);

        // Add the custom view to the activity
        activity.getLayoutInflater().inflate(contentViewLayoutResId, contentFrame, true);

        // Give the activity this layout to display
        return activityContainer;
    }

    /**
     * customView must not already have a parent, or addView throws IllegalStateException.
     */
    public static DrawerLayout addNavDrawerToContentView(Activity activity, View customView) {
        DrawerLayout activityContainer = (DrawerLayout) activity.getLayoutInflater().inflate(R.layout.activity_base_nav_drawer, null);

        // This is the frame where the content of the activity will live
        RelativeLayout contentFrame = (RelativeLayout) activityContainer.findViewById(R.id.content_frame);

        // Add the custom view to the activity
        contentFrame.addView(customView);

        // Give the activity this layout to display
        return activityContainer;
    }
}
