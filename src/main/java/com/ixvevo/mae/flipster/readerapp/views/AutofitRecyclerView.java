package com.ixvevo.mae.flipster.readerapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView laid out by its own GridLayoutManager, with as many columns as android:columnWidth
 * fits in its width (at least one). Without a column width it keeps a single column.
 */
public class AutofitRecyclerView extends RecyclerView {
    private GridLayoutManager _layoutManager;
    private int _columnWidth = -1;

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int[] attrsArray = { android.R.attr.columnWidth };
        TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
        _columnWidth = array.getDimensionPixelSize(0, -1);
        array.recycle();

        _layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(_layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (_columnWidth > 0) {
            // For example 1080 px wide, no padding, 320 px columns: 3 columns.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            _layoutManager.setSpanCount(Math.max(1, width / _columnWidth));
        }
    }
}
