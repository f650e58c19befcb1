/*
 * Holds one dropdown row's title and snippet views, so they are looked up once per inflated view
 * and reused on each bind. Each update ellipsizes at the end, limiting the title to one line and
 * the snippet to two, and settings are applied again on every bind.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.R;

class DropdownViewHolder {
    public TextView _title;
    public TextView _snippet;

    public DropdownViewHolder(View view) {
        this._title = (TextView)view.findViewById(R.id.textView);
        this._snippet = (TextView)view.findViewById(R.id.textViewSnippet);
    }

    public void updateTitle(String value) {
        this._title.setEllipsize(TextUtils.TruncateAt.END);
        this._title.setLines(1);
        this._title.setText(value);
    }

    public void updateSnippet(String value) {
        this._snippet.setEllipsize(TextUtils.TruncateAt.END);
        this._snippet.setLines(2);
        this._snippet.setText(value);
    }
}
