/*
 * Supplies ViewPager items for an edition: in portrait each item is one page from the page maps,
 * and in landscape each item is a whole page set. Each item inflates a zoomable layout and wires
 * its hotspot layout to the reader fragment for taps and hotspot clicks. It then starts a
 * LoadImageViewTask that composes the page bitmap in the background. destroyItem removes the
 * hotspot layout's draw listener from the image view and detaches the item.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.fragments.ReadFragment;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.HotSpot;
import com.ixvevo.mae.flipster.readerapp.models.PageSet;
import com.ixvevo.mae.flipster.readerapp.utilities.PageMap;
import com.ixvevo.mae.flipster.readerapp.views.HotSpotLayout;
import com.ixvevo.mae.flipster.readerapp.views.MozaicPinchZoomDragLayout;
import com.ixvevo.mae.flipster.readerapp.views.MozaicTrueSizeImageView;

import java.util.ArrayList;

public class ReaderImageAdapter extends PagerAdapter {
    private Context context;
    private final Edition edition;
    private PageMap[] pageMaps;
    private int orientation;
    private ReadFragment readerFragment;
    private int maxTextureSize;

    public static final String ZOOM_LAYOUT = "Zoom";

    public ReaderImageAdapter(Context context, Edition edition, int orientation, PageMap[] pageMaps,
                              ReadFragment readerFragment) {
        this.context = context;
        this.edition = edition;
        this.pageMaps = pageMaps;
        this.orientation = orientation;
        this.readerFragment = readerFragment;

        AppPreferencesHelper appPreferencesHelper = AppPreferencesHelper.getInstance(context);
        // Read once per adapter and passed to every LoadImageViewTask, where checkMaxTexture
        // scales the composed bitmap down when a side exceeds it.
        maxTextureSize = appPreferencesHelper.getOpenGLMaxTextureSize();
    }

    @Override
    public int getCount() {
        // Must match instantiateItem's indexing: position indexes pageMaps in portrait and
        // edition.pageSets in any other orientation.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? pageMaps.length : edition.pageSets.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each item object is the inflated layout itself, because instantiateItem returns the view
        // it added.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MozaicPinchZoomDragLayout zoomable = (MozaicPinchZoomDragLayout) LayoutInflater.from(context).inflate(R.layout.layout_zoomable_reader, container, false);
        // Starts empty; portrait fills it with the single mapped page, while other orientations
        // replace it with the edition's own set.
        PageSet pageSet = new PageSet();

        ImageView view = (ImageView)zoomable.findViewById(R.id.page_display);
        // Tags the layout with ZOOM_LAYOUT plus its position, for example "Zoom3" for position 3.
        zoomable.setTag(ZOOM_LAYOUT + position);

        // portrait shows one page per item, landscape shows a whole page set
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            pageSet.pages.add(pageMaps[position].page);
        else
            pageSet = edition.pageSets.get(position);

        // Requires every set to hold at least one page, since get(0) throws on an empty list.
        ArrayList<HotSpot> firstPageHotspots = pageSet.pages.get(0).hotspots;
        // secondPageHotspots is null for one-page sets, which is always the case in portrait.
        ArrayList<HotSpot> secondPageHotspots = (pageSet.pages.size() > 1) ? pageSet.pages.get(1).hotspots : null;

        HotSpotLayout hotspotLayout = (HotSpotLayout) zoomable.findViewById(R.id.HotspotLayout);

        // The page count tells the hotspot layout whether a second page's hotspots follow the
        // first.
        hotspotLayout.setHotspots(firstPageHotspots, secondPageHotspots,pageSet.pages.size());
        zoomable.setTapListener(hotspotLayout);
        zoomable.setReaderFragment(readerFragment);
        hotspotLayout.setHotspotClickListener(readerFragment);
        hotspotLayout.setOrientation(orientation);

        LoadImageViewTask task = new LoadImageViewTask(view, pageSet, orientation, hotspotLayout, maxTextureSize);
        // The bitmap is decoded and composed off the UI thread. The task attaches the image view
        // to the hotspot layout and sets the bitmap only when composing succeeds.
        task.execute();

        container.addView(zoomable);
        return zoomable;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {


        MozaicPinchZoomDragLayout zoomable = (MozaicPinchZoomDragLayout) object;

        // detach the hotspot draw listener before removing the views
        MozaicTrueSizeImageView view = (MozaicTrueSizeImageView)zoomable.findViewById(R.id.page_display);
        HotSpotLayout hotspotLayout = (HotSpotLayout) zoomable.findViewById(R.id.HotspotLayout);

        // Must run before removeAllViews so that the image view's tree observer stops calling the
        // hotspot layout once the item is discarded.
        view.getViewTreeObserver().removeOnDrawListener(hotspotLayout.mDrawListener);
        zoomable.removeAllViews();
        container.removeView(zoomable);

    }
}
