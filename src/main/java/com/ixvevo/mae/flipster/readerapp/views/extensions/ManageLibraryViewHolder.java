/*
 * Shows one row of the manage-libraries list. render writes the library's name, shows the selected
 * icon only for the selected library, and wires the delete icon to the adapter listener. The
 * listener is reset on every render, because the row is reused for other libraries.
 */
package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.ManageLibrariesAdapterListener;
import com.ixvevo.mae.flipster.readerapp.models.Library;

/**
 * ViewHolder class for item rows in the Manage Libraries Recycler View.
 */
public class ManageLibraryViewHolder extends RecyclerView.ViewHolder {

    public ImageView selectedIcon;
    public TextView libraryName;
    public ImageView deleteButton;

    public ManageLibraryViewHolder(View itemView) {
        super(itemView);

        selectedIcon = itemView.findViewById(R.id.selected_icon);
        libraryName = itemView.findViewById(R.id.library_name);
        deleteButton = itemView.findViewById(R.id.delete_button);
    }

    /**
     * Call this on each bind. Both helpers depend on the library passed in, so skipping it would
     * leave a reused row showing the previous library's selection and delete target.
     */
    public void render(final Library library, final ManageLibrariesAdapterListener listener) {
        libraryName.setText(library.name);

        setSelectedIconVisibility(selectedIcon, library);
        setDeleteButtonClickListener(deleteButton, library, listener);
    }

    private void setSelectedIconVisibility(ImageView selectedIcon, Library library) {
        // INVISIBLE instead of GONE keeps the name aligned whether or not the row is selected.
        int visibility = library.selected ? View.VISIBLE : View.INVISIBLE;
        selectedIcon.setVisibility(visibility);
    }

    private void setDeleteButtonClickListener(ImageView deleteButton,
                                              final Library library,
                                              final ManageLibrariesAdapterListener listener) {
        // A new click listener replaces the old one on each render and captures the library from
        // that call. A delete tap therefore reports the library the row shows now. The listener is
        // only called when the icon is tapped, not during render.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteLibraryIconSelected(library);
            }
        });
    }
}
