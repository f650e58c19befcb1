/*
 * Shows a list of TOCSection records in a ListView as two kinds of row: header rows that show a
 * header description, and item rows that show title, snippet, author, page label and thumbnail.
 * getItemViewType picks the kind from IsHeader. getView inflates a new row and stores its view
 * holder as the view's tag. When a row is reused, getView reads the tag back and refills the
 * existing views.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;
import com.ixvevo.mae.flipster.readerapp.utilities.TocViewHolder;

import java.util.ArrayList;

public class TocSectionsAdapter extends ArrayAdapter<TOCSection>{

	private Context context;
	private ArrayList<TOCSection> items;

	public TocSectionsAdapter(Context context, ArrayList<TOCSection> items) {
		// Resource id 0 is passed because getView inflates its own layouts. ArrayAdapter and this
		// class hold the same list, so changes made through either one are seen by both.
		super(context, 0, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TOCSection item = items.get(position);

		if (convertView == null) {
			if(getItemViewType(position) == 0) {
				convertView = createTocHeaderView(item);
			}
			else {
				convertView = createTocItemView(item);
			}
		} else {
			// Because getViewTypeCount reports 2, ListView only hands back a recycled row of the
			// same type, so the tag's holder class matches the row at this position.
			Object holder = convertView.getTag();
			if(holder instanceof TocViewHolder.TocItemViewHolder){
				updateTocItem((TocViewHolder.TocItemViewHolder)holder, item);
			}
			else if(holder instanceof TocViewHolder.TocHeaderViewHolder) {
				updateTocHeader((TocViewHolder.TocHeaderViewHolder)holder, item);
			}
		}

		return convertView;
	}

	private View createTocItemView(TOCSection section) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is null, so layout params from the XML root are not applied to the row.
		View view = inflater.inflate(R.layout.toc_list_item, null);
		TocViewHolder.TocItemViewHolder holder = new TocViewHolder.TocItemViewHolder(view);
		updateTocItem(holder, section);
		view.setTag(holder);
		return view;
	}

	private View createTocHeaderView(TOCSection section) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toc_list_header, null);
		TocViewHolder.TocHeaderViewHolder holder = new TocViewHolder.TocHeaderViewHolder(view);
		updateTocHeader(holder, section);
		view.setTag(holder);
		return view;
	}

	private void updateTocHeader(TocViewHolder.TocHeaderViewHolder holder, TOCSection section) {
		holder.updateHeaderDescription(section.HeaderDescription);
	}

	private void updateTocItem(TocViewHolder.TocItemViewHolder holder, TOCSection section) {
		holder.updateTitle(section.Title);
		holder.updateSnippet(section.Snippet);
		holder.updateAuthor(section.Author);
		holder.updatePage(section.TargetPageLabel);
		holder.updateImage(section.thumbnailImageUri);
		// Tags the image view with the section id, e.g. Id 42 gives "toc_list_item 42", so each
		// row's image carries the section it was last bound to.
		holder._imageView.setTag("toc_list_item " + section.Id);
	}

	@Override
	public int getItemViewType(int position) {
		// 0 marks a header row and 1 an item row; both values must stay below getViewTypeCount.
		return items.get(position).IsHeader ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
