package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid: each cell gets the top offset above it and half the horizontal
 * spacing on either side, so neighbouring cells are one full spacing apart.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int _topOffset;
    private final int _horizontalSpacing;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int topOffsetId, @DimenRes int horizontalSpacingId) {
        _topOffset = context.getResources().getDimensionPixelSize(topOffsetId);
        _horizontalSpacing = context.getResources().getDimensionPixelSize(horizontalSpacingId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(_horizontalSpacing / 2, _topOffset, _horizontalSpacing / 2, 0);
    }
}
