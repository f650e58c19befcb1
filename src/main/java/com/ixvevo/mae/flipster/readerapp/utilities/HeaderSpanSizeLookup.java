package com.ixvevo.mae.flipster.readerapp.utilities;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ixvevo.mae.flipster.readerapp.adapters.DetailsScreenAdapter;

/**
 * The adapter's header row takes the whole width of the grid; every other cell takes one column.
 * The span count is read on each call, so it follows the grid when its column count changes.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private DetailsScreenAdapter _adapter;
    private GridLayoutManager _layoutManager;

    public HeaderSpanSizeLookup(DetailsScreenAdapter adapter, GridLayoutManager layoutManager) {
        _adapter = adapter;
        _layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return _adapter.isHeader(position) ? _layoutManager.getSpanCount() : 1;
    }
}
