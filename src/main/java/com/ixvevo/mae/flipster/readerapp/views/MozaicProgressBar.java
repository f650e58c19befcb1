package com.ixvevo.mae.flipster.readerapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a line of text centred over itself, e.g. "37% Downloaded".
 * The text is white with a dark shadow so that it reads over both the filled and empty parts.
 */
public class MozaicProgressBar extends ProgressBar {
    private static final float TEXT_SIZE_SP = 12f;

    private String _text = "";
    private final Paint _textPaint;

    public MozaicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setColor(Color.WHITE);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        _textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    public synchronized void setText(String text) {
        _text = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre the text vertically: the baseline sits half the glyph height below the middle.
        float y = (getHeight() / 2f) - ((_textPaint.descent() + _textPaint.ascent()) / 2f);
        canvas.drawText(_text, getWidth() / 2f, y, _textPaint);
    }
}
