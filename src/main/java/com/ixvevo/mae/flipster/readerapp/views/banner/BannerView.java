package com.ixvevo.mae.flipster.readerapp.views.banner;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line notice along the bottom of an activity. BannerFactory builds it, sets its type and
 * text, and keeps it in the activity's view tree; isShown() is the View's own, so it is true only
 * while the banner is visible in an attached window.
 */
public class BannerView extends AppCompatTextView {
    /**
     * 1 = no network, 2 = connect to Wi-Fi (see BannerFactory).
     */
    public int bannerType;

    public BannerView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
