/*
 * Shows one library row in a RecyclerView list: a name, a city/state line and two buttons in the
 * same place. Only one of the buttons is shown, chosen by whether the user is logged in.
 */
package com.ixvevo.mae.flipster.readerapp.views.extensions;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevo.mae.flipster.readerapp.R;

public class LibraryViewHolder extends RecyclerView.ViewHolder {

    public TextView libraryName;
    public TextView cityState;
    public Button logInButton;
    public Button goButton;
    public RelativeLayout rootlayout;

    public LibraryViewHolder(View view) {
        super(view);
        libraryName = view.findViewById(R.id.library_name);
        cityState = view.findViewById(R.id.ic_city_state);
        logInButton = view.findViewById(R.id.log_in);
        goButton = view.findViewById(R.id.go);
        rootlayout = view.findViewById(R.id.root_layout);
    }

    /**
     * Exactly one button ends up visible. Hiding with INVISIBLE keeps the layout the same size
     * whichever button shows.
     */
    public void setupLoginOrGoButton(boolean isUserLoggedIn) {
        if (isUserLoggedIn) {
            logInButton.setVisibility(View.INVISIBLE);
            goButton.setVisibility(View.VISIBLE);
        } else {
            goButton.setVisibility(View.INVISIBLE);
            logInButton.setVisibility(View.VISIBLE);
        }
    }
}
