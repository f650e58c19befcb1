package com.ixvevo.mae.flipster.readerapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.fragments.ReadFragment;

import java.time.Duration;

import stubs.Host;

import static org.robolectric.Shadows.shadowOf;

/** What a reader does with the Read tab: opens an issue from My Shelf, touches pages, picks menu items, lets time pass. */
final class Reader {

    private Reader() {
    }

    static MainActivity start() {
        return (MainActivity) Host.launch(null);
    }

    /** Taps the first issue on My Shelf; returns the Read tab once its page shows. */
    static ReadFragment openFromMyShelf(MainActivity main) {
        tab(main, R.id.my_shelf_tab);
        RecyclerView shelf = main.findViewById(R.id.recycler_view);
        Host.waitFor("My Shelf", () -> shelf.getChildCount() > 0);
        shelf.getChildAt(0).findViewById(R.id.thumbnail_image).performClick();
        return shown(main);
    }

    static ReadFragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        ReadFragment read = (ReadFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Host.waitFor("the page", () -> read.edition != null && image(read, pager(read).getCurrentItem()) != null);
        idle(main, 100);
        return read;
    }

    static void tab(MainActivity main, int tabId) {
        ((BottomNavigationView) main.findViewById(R.id.tab_menu)).setSelectedItemId(tabId);
        main.getSupportFragmentManager().executePendingTransactions();
    }

    static ViewPager pager(ReadFragment read) {
        return read.getView().findViewById(R.id.pager);
    }

    /** The page (a page set in landscape) of a pager item, while the pager holds it. */
    static ViewGroup page(ReadFragment read, int item) {
        return pager(read).findViewWithTag("Zoom" + item);
    }

    static Bitmap image(ReadFragment read, int item) {
        View page = page(read, item);
        Object drawable = page == null ? null : ((ImageView) page.findViewById(R.id.page_display)).getDrawable();
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    static void menu(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle(activity, 100);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets time pass, the device drawing a frame every 16 ms (Robolectric has no screen to draw on). */
    static void idle(Activity activity, long ms) {
        View window = activity.getWindow().getDecorView();
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.getViewTreeObserver().dispatchOnPreDraw();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.RGB_565)));
            window.getViewTreeObserver().dispatchOnDraw();
        }
    }
}
