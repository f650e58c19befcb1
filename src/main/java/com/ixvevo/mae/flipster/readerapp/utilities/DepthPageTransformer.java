package com.ixvevo.mae.flipster.readerapp.utilities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change with depth: the page leaving to the left slides as usual, and the page coming in
 * from the right fades in and grows from MIN_SCALE, as if it lay underneath.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            // This page is way off-screen to the left.
            view.setAlpha(0f);
        } else if (position <= 0) {
            // Moving to the left page: the default slide
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1) {
            // Fade the page out
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
