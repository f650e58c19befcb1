package com.ixvevo.mae.flipster.readerapp.views.banner;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvevo.mae.flipster.readerapp.R;

/**
 * Builds the network banners of an activity and keeps each one in that activity's view tree, the
 * only place that holds on to it (activities keep a weak reference). Type 1 is the no-network
 * banner (white on red), type 2 the connect-to-Wi-Fi banner (black on amber).
 */
public class BannerFactory {
    private static final int TYPE_NO_NETWORK = 1;
    private static final int TYPE_CONNECT_TO_WIFI = 2;

    private static final int NO_NETWORK_BACKGROUND = Color.rgb(0xC6, 0x28, 0x28);
    private static final int CONNECT_TO_WIFI_BACKGROUND = Color.rgb(0xFF, 0xC1, 0x07);
    private static final int PADDING_DP = 12;

    /**
     * Returns a hidden banner of the given type, already attached to the activity's content.
     */
    public static BannerView getBanner(Activity activity, int type) {
        BannerView banner = new BannerView(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                activity.getResources().getDisplayMetrics());
        banner.setPadding(padding, padding, padding, padding);
        banner.setGravity(Gravity.CENTER);
        banner.setVisibility(View.GONE);
        setupBanner(activity, banner, type);
        return banner;
    }

    /**
     * Gives the banner the text and colours of the type. A banner that an activity's later
     * setContentView took out of the view tree is put back at the bottom of its content.
     */
    public static void setupBanner(Activity activity, BannerView banner, int type) {
        banner.bannerType = type;
        switch (type) {
            case TYPE_NO_NETWORK:
                banner.setText(R.string.banner_no_network);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(NO_NETWORK_BACKGROUND);
                break;
            case TYPE_CONNECT_TO_WIFI:
                banner.setText(R.string.banner_connect_to_wifi);
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(CONNECT_TO_WIFI_BACKGROUND);
                break;
        }

        if (banner.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }
}
