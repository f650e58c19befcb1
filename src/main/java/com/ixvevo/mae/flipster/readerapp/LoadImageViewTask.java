package com.ixvevo.mae.flipster.readerapp;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.models.PageSet;
import com.ixvevo.mae.flipster.readerapp.views.HotSpotLayout;
import com.ixvevo.mae.flipster.readerapp.views.MozaicTrueSizeImageView;

/**
 * Builds the bitmap for one pager item. In portrait it holds one page; in landscape it holds the
 * page set side by side. Its size is capped by the max texture size.
 */
public class LoadImageViewTask extends AsyncTask<String, Void, Bitmap> {
    private static String LOGTAG = "ViewTask";

    ImageView imageViewReference;
    PageSet pageSet;
    private int orientation;
    HotSpotLayout hotSpotLayout;
    private int mMaxTextureSize;


    public LoadImageViewTask(ImageView imageView, PageSet ps, int orient, HotSpotLayout layout, int maxTS) {
            imageViewReference = imageView;
            this.pageSet = ps;
            this.orientation = orient;
            this.hotSpotLayout = layout;
            this.mMaxTextureSize = maxTS;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(String... params) {
        return createBitmap();
    }

    // Once complete, see if ImageView and bitmap exist.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        final ImageView imageView = imageViewReference;

        if (imageView != null && bitmap != null) {
            // The hotspot layout gets the view only when a bitmap was produced.
            hotSpotLayout.setImageView((MozaicTrueSizeImageView)imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    public Point getAdjustedImageSize(Point minSize, Point origSize, int orientation, int maxTextureSize, int widthFactor) {
        double ratio = origSize.y / (double)origSize.x;
        int bitmapWidth = minSize.x;

        // Keep the given width and derive the height from the aspect ratio
        int x = minSize.x;
        // When minSize equals origSize, as getAdjustedSinglePageSize passes, y is the original
        // height up to rounding.
        int y = (int) Math.round(bitmapWidth * ratio);

        Point origPt = new Point();
        origPt.set(x, y);

        return checkMaxTexture(ratio, origPt, maxTextureSize, orientation, widthFactor);

    }

    /**
     * A landscape set with more than one page is checked at double width. Example: 1500x2000 pages
     * with a 2048 limit are checked as 3000x2000, which is too big. The limit is halved to 1024
     * and x > y, so each page becomes 1024 x round(1024*1.333) = 1024x1365. The combined bitmap is
     * then 2048 wide.
     */
    public static Point checkMaxTexture(double ratio, Point origPt, int maxTextureSize, int orientation, int widthFactor) {
        boolean isDoublePageSpread = (orientation == Configuration.ORIENTATION_LANDSCAPE && widthFactor > 1);

        Point ptToCheck = new Point();
        if (isDoublePageSpread) {
            ptToCheck.set(origPt.x << 1, origPt.y);
        }
        else {
            ptToCheck = origPt;
        }

        boolean tooBig = (ptToCheck.x > maxTextureSize || ptToCheck.y > maxTextureSize);

        // If neither side is over the limit, the given point comes back unchanged.
        if (!tooBig)
            return origPt;

        Point adjPt = new Point();

        // if it is a double page spread, we are interested in checking half of the single-page edition pixel size
        if (isDoublePageSpread) {
            maxTextureSize = maxTextureSize >> 1; // then check the size of the single-page edition, not the full double-page
        }

        // The longer side of the checked size is set to the limit, and the other side comes from
        // ratio (height / width).
        if (ptToCheck.x > ptToCheck.y) {
            adjPt.set(maxTextureSize, (int) Math.round(maxTextureSize * ratio));
        } else {
            adjPt.set((int) Math.round(maxTextureSize / ratio), maxTextureSize);
        }
        return adjPt;
    }

    public Bitmap createBitmap() {
        // Get the first page with all the first page hotspots and the first page image
        Page firstPage = pageSet.pages.get(0);

        // Without a first-page background, or when its file does not decode, no bitmap is made,
        // and onPostExecute leaves the image view as it is.
        if (TextUtils.isEmpty(firstPage.backgroundLocalUri))
            return null;

        Bitmap background = BitmapFactory.decodeFile(firstPage.backgroundLocalUri);
        if (background == null)
            return null;
        int widthFactor = getBitmapWidthMultiplier();

        Point adjSize = getAdjustedSinglePageSize(background, widthFactor);
        // The canvas is widthFactor single pages wide. RGB_565 has no alpha and uses two bytes per
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap( adjSize.x * widthFactor, adjSize.y, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // scale background image
        background = Bitmap.createScaledBitmap(background, adjSize.x, adjSize.y, true);
        canvas.drawBitmap(background, 0, 0, null);
        background.recycle();

        drawPageImage(firstPage.foregroundLocalUri, adjSize, canvas, 0);

        // if we are in landscape mode, then draw the second page image (if there is one), offset by the first page image
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && pageSet.pages.size() > 1) {
            // With two pages, half the combined width is exactly one page width.
            int offset = bitmap.getWidth()>>1;

            Page secondPage = pageSet.pages.get(1);

            // Unlike the first page, an empty second-page background is skipped instead of ending
            // the whole bitmap.
            drawPageImage(secondPage.backgroundLocalUri, adjSize, canvas, offset);
            drawPageImage(secondPage.foregroundLocalUri, adjSize, canvas, offset);

        }

        return bitmap;
    }


    protected Point getAdjustedSinglePageSize(Bitmap ref, int widthFactor) {
        Point minSize = new Point(ref.getWidth(), ref.getHeight());
        Point origSize = new Point(ref.getWidth(), ref.getHeight());

        return getAdjustedImageSize(minSize, origSize, orientation, mMaxTextureSize, widthFactor);
    }

    protected int getBitmapWidthMultiplier() {
        // In landscape the bitmap spans every page in the set; in portrait it is always one page
        // wide.
        return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? pageSet.pages.size() : 1;
    }

    public void drawPageImage(String imageUri, Point iSize, Canvas c, int offset) {
        if (TextUtils.isEmpty(imageUri))
            return;

        Bitmap image = BitmapFactory.decodeFile(imageUri);
        if (image == null)
            return;

        // scale image
        image = Bitmap.createScaledBitmap(image, iSize.x, iSize.y, true);

        c.drawBitmap(image, offset, 0, null);
        image.recycle();

    }

}
