package com.ixvevo.mae.flipster.readerapp.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixvevo.mae.flipster.readerapp.utilities.ImageDrawInformation;

/**
 * Reports the size of the drawable as drawn through the image matrix, which can be smaller than
 * the view.
 */
public class MozaicTrueSizeImageView extends AppCompatImageView {

    public int actualWidth = 0;
    public int actualHeight = 0;

    public MozaicTrueSizeImageView(Context context) {
        super(context);
    }

    public MozaicTrueSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MozaicTrueSizeImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public Point getActualDimensions() {
        return new Point(actualWidth, actualHeight);
    }

    public int getActualWidth() {
        return actualWidth;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public int getOffsetX() {
        int offset = 0;
        int currentWidth = getMeasuredWidth();
        if(currentWidth > actualWidth) {
            // This is half the spare space, centring the image. For example, a measured width of
            // 1080 with an actual width of 900 gives 90. The offset is 0 when the image fills the
            // view.
            offset = (currentWidth-actualWidth) >> 1;
        }
        return offset;
    }

    public int getOffsetY() {
        int offset = 0;
        int currentHeight = getMeasuredHeight();
        if(currentHeight > actualHeight) {
            offset = (currentHeight-actualHeight) >> 1;
        }
        return offset;
    }

    public ImageDrawInformation getImageDrawInformation() {
        ImageDrawInformation imageDrawInformation = new ImageDrawInformation();
        imageDrawInformation.actualHeight = getActualHeight();
        imageDrawInformation.actualWidth = getActualWidth();
        imageDrawInformation.offsetX = getOffsetX();
        imageDrawInformation.offsetY = getOffsetY();
        return imageDrawInformation;
    }

    /**
     * Same calculation as onMeasure, for when the matrix changed without a new measure pass.
     */
    public void ReMeasure(){
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        final Drawable d = getDrawable();
        int origW = 0;
        int origH = 0;

        // With no drawable both sizes are 0. A drawable without an intrinsic size reports -1,
        // giving a negative result.
        if (d != null)
        {
            origW = d.getIntrinsicWidth();
            origH = d.getIntrinsicHeight();
        }

        //Calculate the actual dimensions
        actualWidth = Math.round(origW * scaleX);
        actualHeight = Math.round(origH * scaleY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reads the image matrix as it stands at measure time.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float[] values = new float[9];
        getImageMatrix().getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        final Drawable d = getDrawable();
        int origW = 0;
        int origH = 0;

        if (d != null)
        {
            origW = d.getIntrinsicWidth();
            origH = d.getIntrinsicHeight();
        }

        //Calculate the actual dimensions
        actualWidth = Math.round(origW * scaleX);
        actualHeight = Math.round(origH * scaleY);
    }

}
