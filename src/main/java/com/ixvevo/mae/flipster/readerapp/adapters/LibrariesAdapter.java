/*
 * Lists libraries for selection. Each cell shows the name, "city, region" and a login-or-go button
 * chosen by whether the library was already added. Tapping anywhere on a cell passes that library
 * to the listener. Because the constructor is private, instances come only from create.
 */
package com.ixvevo.mae.flipster.readerapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.models.Library;
import com.ixvevo.mae.flipster.readerapp.views.extensions.LibraryViewHolder;

import java.util.ArrayList;

public class LibrariesAdapter extends RecyclerView.Adapter<LibraryViewHolder> {
    private ArrayList<Library> _data;
    private LayoutInflater _layoutInflater;
    private LibrariesAdapterListener _librariesAdapterListener;

    private LibrariesAdapter(LayoutInflater layoutInflater, ArrayList<Library> dataSource, LibrariesAdapterListener librariesAdapterListener) {
        this._layoutInflater = layoutInflater;
        this._data = dataSource;
        this._librariesAdapterListener = librariesAdapterListener;
    }

    public static LibrariesAdapter create(LayoutInflater layoutInflater, ArrayList<Library> dataSource, LibrariesAdapterListener librariesAdapterListener) {
        return new LibrariesAdapter(layoutInflater, dataSource, librariesAdapterListener);
    }

    @NonNull
    @Override
    public LibraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = this._layoutInflater.inflate(R.layout.cell_find_my_library, parent, false);
        return new LibraryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LibraryViewHolder holder, int index) {
        final Library library = _data.get(index);

        holder.libraryName.setText(library.name);
        // For example, city "Springfield" and region "IL" give "Springfield, IL".
        holder.cityState.setText(library.city + ", " + library.region);
        holder.setupLoginOrGoButton(library.alreadyAdded);
        // The spoken description is the same whether or not the library was already added.
        holder.rootlayout.setContentDescription(library.name + ", " + library.city + ", " + library.region + ", Continues to log in.");

        // The click handler captures the library bound at this moment; a later rebind replaces the
        // handler with one for the new library.
        holder.rootlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LibrariesAdapter.this._librariesAdapterListener.onLibrarySelected(library);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this._data.size();
    }

    public Library getItemAtPosition(int position) {
        return this._data.get(position);
    }

    /**
     * This only replaces the reference and makes no notify call; the caller must refresh the
     * adapter.
     */
    public void setData(ArrayList<Library> data) {
        this._data = data;
    }
}
