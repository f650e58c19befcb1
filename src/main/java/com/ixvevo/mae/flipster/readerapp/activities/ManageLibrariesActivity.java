/*
 * Lists the stored libraries and lets the user delete one after confirming. onResume reloads the
 * list from LibraryRepository into the adapter, so the screen matches storage each time it
 * returns. The adapter reports delete taps back through onDeleteLibraryIconSelected. If the
 * deleted library was the selected one, the first remaining library becomes selected and the
 * Explore preferences are reset.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.adapters.ManageLibrariesAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.ManageLibrariesAdapterListener;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.LibraryRepository;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;
import com.ixvevo.mae.flipster.readerapp.models.Library;

import java.util.ArrayList;

public class ManageLibrariesActivity extends FlipsterActivity implements ManageLibrariesAdapterListener {

    public ArrayList<Library> libraries;
    public LibraryRepository libraryRepository;

    private RecyclerView recyclerView;
    private ManageLibrariesAdapter adapter;
    public AppPreferencesHelper preferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.manage_libraries);

        // Runs before libraryRepository is created; this works because the list is first filled in
        // onResume, which always follows onCreate.
        setupRecyclerView();

        preferencesHelper = AppPreferencesHelper.getInstance(getApplicationContext());
        libraryRepository = new LibraryRepository();

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }

    @Override
    protected int getView() {
        return R.layout.activity_manage_libraries;
    }

    private void setupRecyclerView(){
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new ManageLibrariesAdapter(getLayoutInflater(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getApplicationContext(),
                DividerItemDecoration.VERTICAL));

        try{
            TypedValue tv = new TypedValue(); int actionBarHeight = 0;
            if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
            }
            // Moves the content below an overlaying action bar. For example, a 56dp bar on a
            // screen with density 2 gives 112 px, so a top padding of 0 becomes 112. Turning off
            // clip-to-padding lets rows scroll under the bar. If anything throws, the padding is
            // left unchanged.
            if (actionBarHeight > 0 && recyclerView.getPaddingTop() < actionBarHeight)
            {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), actionBarHeight, recyclerView.getPaddingRight(),
                        recyclerView.getPaddingBottom());
                recyclerView.setClipToPadding(false);
            }
        }catch (Exception e){
            //not worried about rare unsuccessful case.
        }
    }

    private void updateView() {
        // Called from onResume and after each delete, so the adapter always shows the current
        // stored list.
        libraries = libraryRepository.getLibraries();
        adapter.setData(libraries);
    }

    @Override
    public void onDeleteLibraryIconSelected(final Library library) {
        // Nothing is deleted until the positive button is pressed; the negative button only closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_action_warning)
                .setMessage(R.string.delete_library_confirmation_dialog_title)
                .setPositiveButton(R.string.delete_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLibrary(library);
                    }
                })
                .setNegativeButton(R.string.delete_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    private void deleteLibrary(Library library){
        libraryRepository.deleteLibraryByLibraryId(library.libraryId);
        // selected comes from the object loaded with the list, so it reflects the state at the
        // last updateView.
        if (library.selected) {
            setNewSeletedLibrary();
            preferencesHelper.setExploreSortAndCategoryToDefaults();
            preferencesHelper.setShouldResetExploreScroll(true);
        }
        updateView();
    }

    private void setNewSeletedLibrary(){
        ArrayList<Library> libraries = libraryRepository.getLibraries();
        // When no libraries remain, none is selected; otherwise the first one in the repository's
        // order becomes selected.
        if(libraries != null && libraries.size() > 0){
            libraryRepository.updateSelectedLibrary(libraries.get(0).libraryId);
        }
    }
}
