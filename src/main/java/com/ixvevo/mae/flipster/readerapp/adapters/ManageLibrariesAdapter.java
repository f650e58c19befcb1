/*
 * Lists libraries in manage cells, and each cell's holder renders its library and wires the delete
 * action to the listener. The list comes only through setData, which also refreshes every row.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.views.extensions.ManageLibraryViewHolder;

import java.util.ArrayList;

public class ManageLibrariesAdapter extends RecyclerView.Adapter<ManageLibraryViewHolder> {
    /**
     * Set only by setData, which must run before the adapter is shown, because getItemCount reads
     * this list directly.
     */
    private ArrayList<Library> data;
    private LayoutInflater layoutInflater;
    private ManageLibrariesAdapterListener listener;

    public ManageLibrariesAdapter(LayoutInflater layoutInflater, ManageLibrariesAdapterListener listener) {
        this.layoutInflater = layoutInflater;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ManageLibraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.cell_manage_library, parent, false);
        return new ManageLibraryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ManageLibraryViewHolder holder, int index) {
        Library library = data.get(index);

        holder.render(library, listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ArrayList<Library> data) {
        this.data = data;
        // A full refresh is used because no diff is computed against the previous list.
        notifyDataSetChanged();
    }
}
