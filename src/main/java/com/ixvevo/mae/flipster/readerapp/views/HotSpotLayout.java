/*
 * Draws a layer of translucent yellow clickable rectangles over a page image, one for each
 * hotspot, placed by scaling the hotspot's fractional corners to the image's drawn size and
 * offset. Callers supply per-page hotspot lists, the image view and a click listener, and
 * renderHotspots reads the image's draw information to lay the rectangles out. When the image has
 * no size yet, the layer marks itself as waiting and the image's draw listener retries. A tap from
 * the parent zoom layout rebuilds the rectangles and fades the layer in, and unless accessibility
 * is on it fades out again two seconds after the fade-in ends.
 */
package com.ixvevo.mae.flipster.readerapp.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.HotSpot;
import com.ixvevo.mae.flipster.readerapp.utilities.ImageDrawInformation;

import java.util.ArrayList;

public class HotSpotLayout extends RelativeLayout
        implements MozaicPinchZoomDragLayout.TapListener{

    private Context mContext;
    public MozaicTrueSizeImageView mImageView;
    private boolean mIsRendered = false;
    /**
     * Set when a fade-in starts and cleared by the delayed runnable or makeInvisible; while it is
     * true, onTap still rebuilds the rectangles but skips starting another fade-in.
     */
    private boolean mAnimating = false;
    /**
     * A value of 2 means two pages share one image in landscape, so renderHotspots halves the
     * width for each page.
     */
    private int mPageSetSize = 1;
    private String LOGTAG = "HotSpotLayout";
    /**
     * Set when a render could not run because there was no image view or the image had zero size;
     * the draw listener checks it to retry.
     */
    private boolean mWaitingOnImage = false;
    /**
     * Used by the deferred retry and by fixHotspotsAfterResize, whereas onTap reads the current
     * configuration orientation instead.
     */
    private int mOrientation;

    public ViewTreeObserver.OnDrawListener mDrawListener;

    public interface HotspotClickListener{
        void onHotspotClicked(HotSpot hotspot);
    }

    public HotspotClickListener mHotspotClickListener;

    private ArrayList<HotSpot> page0Hotspots;
    private ArrayList<HotSpot> page1Hotspots;

    /**
     * Only stores the lists and page count; nothing is redrawn until the next renderHotspots call.
     */
    public void setHotspots(ArrayList<HotSpot> page0Hotspots, ArrayList<HotSpot> page1Hotspots, int pageSetSize){
        this.page0Hotspots = page0Hotspots;
        this.page1Hotspots = page1Hotspots;
        this.mPageSetSize = pageSetSize;
    }

    public void setHotspotClickListener(HotspotClickListener listener){
        this.mHotspotClickListener = listener;
    }

    public HotSpotLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HotSpotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HotSpotLayout(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context){
        this.mContext = context;
    }

    /**
     * Each draw of the image view tells the grandparent zoom layout that the image loaded, and a
     * deferred render is rebuilt once the image has a size. Both here and in
     * fixHotspotsAfterResize the grandparent is cast to MozaicPinchZoomDragLayout, so the view
     * must sit two levels under one.
     */
    public void setImageView(MozaicTrueSizeImageView imageView){
        this.mImageView = imageView;
        mDrawListener = new ViewTreeObserver.OnDrawListener() {

            @Override
            public void onDraw() {
                ((MozaicPinchZoomDragLayout) HotSpotLayout.this.getParent().getParent()).onImageLoaded();
                if(mWaitingOnImage) {
                    HotSpotLayout.this.removeAllViews();
                    renderHotspots(mOrientation);
                }
            }
        };
        imageView.getViewTreeObserver().addOnDrawListener(mDrawListener);
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }


    public void fixHotspotsAfterResize(){
        ((MozaicPinchZoomDragLayout) this.getParent().getParent()).requestLayout();
        //ensure that the ReMeasure call is made. This is done by renderHotspots
        removeAllViews();
        renderHotspots(mOrientation);
    }

    /**
     * Returns true only when rectangles were added. Example: landscape, page set size 2,
     * actualWidth 1200 and offsetX 40 give each page a width of 600, with the first page at x 40
     * and the second at 640.
     */
    public boolean renderHotspots(int orientation){
        if(mImageView != null) {
            mImageView.ReMeasure();
            ImageDrawInformation info = mImageView.getImageDrawInformation();
            if(info.actualHeight == 0 || info.actualWidth == 0){
                mWaitingOnImage = true;
                mIsRendered = false;
                return false;
            }
            // two-page spreads in landscape split the image width between the pages
            int width = (orientation == Configuration.ORIENTATION_LANDSCAPE
                    && this.mPageSetSize == 2) ?
                    info.actualWidth >> 1
                    : info.actualWidth;
            int firstPageX = info.offsetX;
            int secondPageX = firstPageX + width;
            int offsetY = info.offsetY;

            // The second page's hotspots are drawn only in landscape and only when its list is
            // non-empty; callers must clear existing views before this runs.
            createHotSpotLayouts(page0Hotspots, info.actualHeight, width, firstPageX, offsetY);
            if (page1Hotspots != null &&
                    page1Hotspots.size() > 0 &&
                    orientation == Configuration.ORIENTATION_LANDSCAPE) {
                createHotSpotLayouts(page1Hotspots, info.actualHeight, width, secondPageX, offsetY);
            }
            mIsRendered = true;
            mWaitingOnImage = false;
            invalidate();
            return true;
        } else {
            mWaitingOnImage = true;
            mIsRendered = false;
            return false;
        }
    }

    private void createHotSpotLayouts(final ArrayList<HotSpot> pageHotspots,
                                      int actualHeight,
                                      int width,
                                      int offsetX,
                                      int offsetY){
        int i = 0;
        for(HotSpot hotspot : pageHotspots){

            // Hotspot corners are fractions of the page. For example, topLeftX 0.25 with width 600
            // and offsetX 40 gives a left edge of 190.
            int curLeft = Math.round(hotspot.topLeftX * width + offsetX);
            int curTop = Math.round(hotspot.topLeftY * actualHeight + offsetY);
            int curRight = Math.round(hotspot.bottomRightX * width + offsetX);
            int curBottom = Math.round(hotspot.bottomRightY * actualHeight + offsetY);
            int curWidth = curRight  - curLeft;
            int curHeight = curBottom - curTop;
            RelativeLayout hsRelative = new RelativeLayout(mContext);
			// Rectangles are drawn more opaque when accessibility or touch exploration is on, so
			// they are easier to see.
			AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager.isEnabled() || accessibilityManager.isTouchExplorationEnabled()) {
                hsRelative.setAlpha(.65f);
            }else{
                hsRelative.setAlpha(.25f);
            }
            hsRelative.setBackgroundColor(Color.YELLOW);
            // The tag holds the index into this page's list, which lets the click handler look up
            // the hotspot from the clicked view.
            hsRelative.setTag(i);
            RelativeLayout.LayoutParams hsParams = new RelativeLayout.LayoutParams(curWidth, curHeight);
            hsParams.leftMargin = curLeft;
            hsParams.topMargin = curTop;
            hsRelative.setLayoutParams(hsParams);
            // A page link takes priority over an email link, and anything else is described by its
            // URL.
            if(hotspot.pageLabel != null){
                hsRelative.setContentDescription("Go to Page " + hotspot.pageLabel);
            } else if(hotspot.mailToUserName != null){
                hsRelative.setContentDescription("Email " + hotspot.mailToUserName + " at " + hotspot.mailToDomain);
            } else {
                hsRelative.setContentDescription("Link to " + hotspot.httpUrl);
            }
            // The listener is captured when the rectangle is built, so a listener set later
            // applies only to rectangles built after that.
            final HotspotClickListener listener = mHotspotClickListener;
            hsRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotSpot hotSpot = pageHotspots.get((Integer) v.getTag());
                    v.setEnabled(true);
                    listener.onHotspotClicked(hotSpot);
                }
            });
            addView(hsRelative, hsParams);
            i++;
        }
    }

    /**
     * Visibility is switched to INVISIBLE only once the fade-out animation ends.
     */
    public void fadeOut(){
        Animation hotspotFadeOut = AnimationUtils.loadAnimation(this.getContext(), R.anim.hotspot_fade_out);
        startAnimation(hotspotFadeOut);
        hotspotFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //do nothing now, make invisible at end
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                makeInvisible();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing
            }
        });
    }

    public void makeInvisible(){
        mAnimating = false;
        setVisibility(View.INVISIBLE);
    }

    public void flashHotspots(){
        onTap();
    }

    /**
     * Each tap rebuilds every rectangle using the configuration's current orientation, then fades
     * the layer in if no fade-in is already running.
     */
    @Override
    public void onTap() {
        removeAllViews();
        mIsRendered = false;
        renderHotspots(getResources().getConfiguration().orientation);
        if (!mAnimating){
            //fade in unless an animation is already running
            setAlpha(0);
            setVisibility(View.VISIBLE);
            Animation hotspotFadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.hotspot_fade_in);

            mAnimating = true;
            startAnimation(hotspotFadeIn);
            hotspotFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //do nothing
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // This alpha applies to the whole layer and multiplies with each rectangle's
                    // own alpha.
                    setAlpha(.65f);
                    AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    // The automatic fade-out is skipped when accessibility or touch exploration is
                    // on, so the hotspots stay visible for those users.
                    if (!accessibilityManager.isEnabled() && !accessibilityManager.isTouchExplorationEnabled()){
                        postDelayed(new Runnable() {
                            public void run() {
                                mAnimating = false;
                                fadeOut();
                            }
                        }, 2000);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Do nothing
                }
            });
        }
    }
}
