package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.EditorialImage;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.services.EditionThumbnailDownloadTask;
import com.ixvevo.mae.flipster.readerapp.services.EditorialThumbnailCreationTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * ThumbnailImageGenerator - Creates the thumbnail images used in the app: edition covers, pages and
 * editorial segments in the document Table of Contents.  The background layer image is combined with the
 * foreground image into a single scaled thumbnail, which is then stored through FileStore.
 */
public class ThumbnailImageGenerator {
    /**
     * These sizes only steer the power-of-two sample size, so decoded thumbnails are not scaled to
     * exactly these dimensions.
     */
    public static final int DEFAULT_COVER_THUMBNAIL_HEIGHT = 275;
    public static final int DEFAULT_COVER_THUMBNAIL_WIDTH = 210;

    public static final int DEFAULT_EDITORIAL_THUMBNAIL_WIDTH = 105;
    public static final int DEFAULT_EDITORIAL_THUMBNAIL_HEIGHT = 138;

    protected MozaicReaderDAO  dao = null;
    protected FileStore fileStore = null;
    /**
     * Loaded once by getCreationTasks and kept for the life of this generator.
     * createEditorialThumbnailImages reuses it while it is non-null.
     */
    protected ArrayList<EditorialThumbnailCreationTask> _editorialThumbnailsTasks;

    public ThumbnailImageGenerator(Context context){
        dao = MozaicReaderDAO.getInstance();
        fileStore = new FileStore(context);
    }

    /**
     * Failures are printed and swallowed, so the caller is never told that a cover thumbnail is
     * missing.
     */
    public void createCoverPageThumbnailImage(EditionThumbnailDownloadTask item){
        try {
            fileStore.saveImage(generateThumbnailImage(item.getBackgroundImage(), item.getForegroundImage(),
                    DEFAULT_COVER_THUMBNAIL_HEIGHT, DEFAULT_COVER_THUMBNAIL_WIDTH), item);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the saved thumbnail's local URI, or null if reading, decoding or saving throws. With
     * both layer URIs null the result is also null.
     */
    public String createPageThumbnail(long editionId, Page p){
        String localThumbUri = null;

        try{
            byte[] bg = p.backgroundLocalUri != null ? fileStore.getFile(p.backgroundLocalUri) : null;
            byte[] fg = p.foregroundLocalUri != null ? fileStore.getFile(p.foregroundLocalUri) : null;
            byte[] thumb = generateThumbnailImage(bg, fg,
                    DEFAULT_COVER_THUMBNAIL_HEIGHT, DEFAULT_COVER_THUMBNAIL_WIDTH);
            localThumbUri = fileStore.savePageThumbnailImage(thumb, editionId, p.pageID);
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return localThumbUri;
    }

    /*
     * Creates thumbnail images for each defined image in the editorial segment collection associated with the given edition id.
     */
    public void createEditorialThumbnailImages(long editionId){
        try {
            // Tasks are fetched only on the first call, and later calls reuse the cached list. A
            // failing item is printed and the rest are still made.
            if(_editorialThumbnailsTasks == null)
                getCreationTasks(editionId);

            for (EditorialThumbnailCreationTask item : _editorialThumbnailsTasks) {
                try {
                    byte[] backgroundImage = item.localBackgroundUri != null ? fileStore.getFile(item.localBackgroundUri) : null;
                    byte[] foregroundImage = item.localForegroundUri != null ? fileStore.getFile(item.localForegroundUri) : null;

                    fileStore.saveImage(generateThumbnailImage(backgroundImage, foregroundImage,
                            DEFAULT_EDITORIAL_THUMBNAIL_HEIGHT, DEFAULT_EDITORIAL_THUMBNAIL_WIDTH), item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Loads the pending tasks and records their image rows through the DAO before any thumbnail is
     * generated. Calling it again replaces the cached list.
     */
    public void getCreationTasks(long editionId){
        _editorialThumbnailsTasks = dao.getEditorialThumbnailCreationTasks(editionId);
        dao.insertEditorialThumbnailImages(_editorialThumbnailsTasks);
    }

    public ArrayList<EditorialImage> getEditorialThumbnailImages(long editionId){
         return dao.getEditionEditorialThumbnailImages(editionId);
    }

    public EditorialImage getEditorialThumbnailImage(long editionId, long imageId){
        return dao.getEditorialThumbnailImage(editionId, imageId);
    }

    /**
     * Both layers decode with one sample size taken from the background bounds, or the
     * foreground's if there is no background. At least one array must be non-null.
     */
    protected byte[] generateThumbnailImage(byte[] backgroundImage, byte[] foregroundImage,
                                            int height, int width){

        // Get original image dimensions
        BitmapFactory.Options options = getImageBounds(backgroundImage, foregroundImage);

        // Based on view dimensions, get scale size
        int inSampleSize = getInSampleSize(options, height, width);

        // Build options for scaled image
        options = setThumbnailOptions(options, inSampleSize);

        // Build scaled images if possible
        Bitmap backgroundImageDecoded = backgroundImage != null ?
            BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length, options) : null;

        Bitmap foregroundImageDecoded = foregroundImage != null ?
            BitmapFactory.decodeByteArray(foregroundImage, 0, foregroundImage.length, options) : null;

        Bitmap combinedImage = null;
        Bitmap thumbnail = null;

        // The combined bitmap takes the background's size and config. The foreground is drawn over
        // it at the origin, and any part beyond the background's edges is clipped.
        if(backgroundImageDecoded != null && foregroundImageDecoded != null){
            // Generate a Bitmap combining the foreground and background images
            combinedImage = Bitmap.createBitmap(backgroundImageDecoded.getWidth(),
                    backgroundImageDecoded.getHeight(), backgroundImageDecoded.getConfig());

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(combinedImage);
            canvas.drawBitmap(backgroundImageDecoded, new Matrix(), paint);
            canvas.drawBitmap(foregroundImageDecoded, 0, 0, paint);
            thumbnail = combinedImage;

        } else if (backgroundImageDecoded == null){
            thumbnail = foregroundImageDecoded;
        } else {
            thumbnail = backgroundImageDecoded;
        }

        // Recycle bitmaps that are not the thumbnail itself to conserve memory
        if(backgroundImageDecoded != null && backgroundImageDecoded != thumbnail)
            backgroundImageDecoded.recycle();

        if(foregroundImageDecoded != null && foregroundImageDecoded != thumbnail)
            foregroundImageDecoded.recycle();

        // The returned bitmap is recycled inside convertThumbnailToByteArray, so it must not be
        // used after this call.
        return convertThumbnailToByteArray(thumbnail);
    }

    /**
     * Creates options object used to parse the file into bitmap objects and holds the dimensions
     * of the original image
     *
     * @param backgroundImage - byte array of the background image
     * @param foregroundImage - byte array of the foreground image
     * @return - options object
     */
    protected BitmapFactory.Options getImageBounds(byte[] backgroundImage, byte[] foregroundImage){
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only decode the bounds, storing the dimensions of the original image
        options.inJustDecodeBounds = true;
        // The foreground is measured only when there is no background.
        byte[] imagePointer = backgroundImage != null ? backgroundImage : foregroundImage;
        BitmapFactory.decodeByteArray(imagePointer, 0, imagePointer.length, options);
        return options;
    }

    /**
     * Example: an 1100 high by 840 wide source against 275 by 210 has halves of 550 and 420. Both
     * exceed the targets, giving 2. 550/2 = 275 is not above 275, so 2 is returned and the decode
     * is about 550 by 420. Doubling stops before either side would fall below its target. Images
     * already within bounds get 1.
     */
    protected int getInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth){
            final int halfHeight = height >> 1;
            final int halfWidth = width >> 1;

            while(halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth){
                inSampleSize <<= 1;
            }
        }

        return inSampleSize;
    }

    /**
     * With inJustDecodeBounds still set, the following decodes would return no bitmap, so it must
     * be cleared here.
     */
    protected BitmapFactory.Options setThumbnailOptions(BitmapFactory.Options options, int inSampleSize){
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPreferQualityOverSpeed = true;
        return options;
    }

    protected byte[] convertThumbnailToByteArray(Bitmap thumbnail){

        // The capacity is only an initial size hint. PNG is lossless, so the quality value of 100
        // has no effect. The bitmap is recycled after compressing.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(thumbnail.getWidth() * thumbnail.getHeight());
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, stream);
        thumbnail.recycle();
        return stream.toByteArray();
    }

    /**
     * The arguments are foreground first, then background. Requests 125 high by 180 wide and
     * returns a new bitmap decoded from the PNG bytes.
     */
    public Bitmap generateThumbnailImage(String fgImage, String bgImage){
        byte[] bg = bgImage != null ? fileStore.getFile(bgImage) : null;
        byte[] fg = fgImage != null ? fileStore.getFile(fgImage) : null;
        byte[] thumb = generateThumbnailImage(bg, fg, 125, 180);
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

}
