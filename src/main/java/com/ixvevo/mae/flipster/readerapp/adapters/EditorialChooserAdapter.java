/*
 * Backs a spinner-style chooser over editorial summaries. In the open dropdown, each row shows an
 * item's title and snippet, and a DropdownViewHolder is cached in the row's tag so recycled rows
 * skip the view lookups. The closed control always shows the same chooser-button layout, whichever
 * item is selected.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;

import java.util.List;

public class EditorialChooserAdapter extends ArrayAdapter<EditorialSummary>
{
    private List<EditorialSummary> _editorialSummaries;
    /**
     * Used for inflating both layouts in place of the context passed to the superclass.
     */
    private Activity _activity;

    public EditorialChooserAdapter(@NonNull Context context, List<EditorialSummary> editorialSummaries, Activity activity) {
        super(context, 0, editorialSummaries);
        this._editorialSummaries = editorialSummaries;
        this._activity = activity;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        EditorialSummary item = _editorialSummaries.get(position);
        DropdownViewHolder holder = null;

        // New rows are inflated and tagged with their holder; the else branch relies on each
        // recycled view having been created here, so the tag cast holds.
        if (null == convertView) {
            convertView = LayoutInflater.from(this._activity).inflate(R.layout.editorial_summary_item_view, parent, false);
            holder = new DropdownViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (DropdownViewHolder)convertView.getTag();
        }

        holder.updateTitle(item.title);
        holder.updateSnippet(item.snippet);
        return convertView;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Any existing view is returned unchanged because the button content does not depend on
        // position or selection.
        if (null != convertView) {
            return convertView;
        }
        return LayoutInflater.from(this._activity).inflate(R.layout.editorial_chooser_button, parent, false);
    }
}
