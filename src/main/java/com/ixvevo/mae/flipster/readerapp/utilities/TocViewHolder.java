/*
 * Caches the text and image views of one Table of Contents row, so list code looks each view up by
 * id once and then only refills it. The header holder shows a single-line section title. The item
 * holder fills the title, snippet, author, page number and thumbnail, and each text setter fixes
 * the line count and end ellipsis before setting the text.
 */
package com.ixvevo.mae.flipster.readerapp.utilities;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevo.mae.flipster.readerapp.R;

/**
 * TocViewHolder - Holds the views for both headers and items in the document Table of Contents
 * as static nested classes.
 */
public class TocViewHolder {

    public static class TocHeaderViewHolder {
        public TextView _headerDescription;

        /**
         * The view is looked up only here; the update method reuses this reference.
         */
        public TocHeaderViewHolder(View itemView) {
            _headerDescription = (TextView) itemView.findViewById(R.id.tvSectionTitle);
        }

        /**
         * Limits the section name to one line ending in an ellipsis, so a long name doesn't make
         * the header taller.
         */
        public void updateHeaderDescription(String description){
            _headerDescription.setEllipsize(TextUtils.TruncateAt.END);
            _headerDescription.setLines(1);
            _headerDescription.setText(description);
        }
    }

    public static class TocItemViewHolder {

        public TextView _title;
        public TextView _snippet;
        public TextView _author;
        public TextView _page;
        public ImageView _imageView;

        public TocItemViewHolder(View itemView) {
            _title = (TextView) itemView.findViewById(R.id.tvTocTitle);
            _snippet = (TextView) itemView.findViewById(R.id.tvTocSnippet);
            _author = (TextView) itemView.findViewById(R.id.tvTocAuthor);
            _page = (TextView) itemView.findViewById(R.id.tvTocPageNumber);
            _imageView = (ImageView) itemView.findViewById(R.id.toc_thumbnail);
        }

        /**
         * Title and snippet allow two lines and the author one; text past the limit is cut off
         * with an ellipsis at the end.
         */
        public void updateTitle(String title){
            _title.setEllipsize(TextUtils.TruncateAt.END);
            _title.setLines(2);
            _title.setText(title);
        }

        public void updateSnippet(String snippet){
            _snippet.setEllipsize(TextUtils.TruncateAt.END);
            _snippet.setLines(2);
            _snippet.setText(snippet);
        }

        public void updateAuthor(String author){
            _author.setEllipsize(TextUtils.TruncateAt.END);
            _author.setLines(1);

            _author.setText(author);
        }

        /**
         * The spoken description wraps the number, so "12" is read as "Page 12.".
         */
        public void updatePage(String page){
            _page.setText(page);
            _page.setContentDescription("Page " + page + ".");
        }

        /**
         * A null uri leaves whatever image the view already shows unchanged.
         */
        public void updateImage(String imageUri){
            if (imageUri != null) {
                _imageView.setImageURI(Uri.parse(imageUri));
            }
        }
    }

}
