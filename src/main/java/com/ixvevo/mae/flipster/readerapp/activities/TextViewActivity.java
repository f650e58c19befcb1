package com.ixvevo.mae.flipster.readerapp.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.fragments.TextToSpeechFragment;
import com.ixvevo.mae.flipster.readerapp.fragments.TextViewFragment;

/**
 * Hosts either the text view fragment or the text-to-speech fragment in one container, and
 * restores the one that was showing after recreation.
 */
public class TextViewActivity extends FlipsterActivity {

    public static final String ARG_IS_SPEECH_FRAGMENT = "isSpeechFragment";
    public static final String ARG_SPEECH_INDEX = "speechIndex";

    public Long _editionId, _editorialId;

    public int _speechUtteranceIndex = 0; // the default index is the first index
    public boolean isSpeechFragmentVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Get the intent that started this activity
        Intent intent = getIntent();
        // -1 stands in for a missing extra and is passed unchanged to the fragments.
        _editionId = intent.getLongExtra("edition_id", -1);
        _editorialId = intent.getLongExtra("editorial_id", -1);

        //Restore the saved state, falling back to defaults if there is none.
        try {
            // On first creation savedInstanceState is null, so getBoolean throws. The catch below
            // resets both fields to their defaults.
            isSpeechFragmentVisible = savedInstanceState.getBoolean(ARG_IS_SPEECH_FRAGMENT);
            _speechUtteranceIndex = savedInstanceState.getInt(ARG_SPEECH_INDEX);
        } catch (Exception exception) { // savedInstanceState is null
            //Therefore we set to default State.
            isSpeechFragmentVisible = false;
            _speechUtteranceIndex = 0;
        }
        setupFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getView() {
        return R.layout.activity_text_view;
    }


    /**
     * Determines what fragment we should have when we create the activity.
     * If it was with Text To Speech then bring that back or bring back
     * the textview without audio.
     */
    private void setupFragment() {
        if (isSpeechFragmentVisible) { //If true then add the speech fragment, otherwise add the textView
            setupTextToSpeechFragment();
        } else {
            setupTextViewFragment();
        }
    }

    private void setupTextViewFragment () {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Replaces a fragment restored after recreation, as the speech fragment does.
        fragmentTransaction.replace(R.id.textview_fragment_container,
                TextViewFragment.newInstance(_editionId, _editorialId), "textViewFragment");
        fragmentTransaction.commit();
    }

    public void setupTextToSpeechFragment () {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Uses replace, not add, so the speech fragment swaps out a text fragment already in the
        // container.
        fragmentTransaction.replace(R.id.textview_fragment_container,
                                    TextToSpeechFragment.newInstance(_editionId, _editorialId, _speechUtteranceIndex),
                                        "ttsFragment");
        fragmentTransaction.commit();
    }

    /**
     * Saves the state of the fragments in case something happens and we need to recreate them.
     * This case would happen when the screen is rotated horizontally.
     * @param outState the bundle the state is saved into
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved index is whatever the speech fragment last reported through
        // setSpeechUtteranceIndex, or 0 if it never did.
        outState.putInt(ARG_SPEECH_INDEX, _speechUtteranceIndex);

        //Remember whether the speech fragment is currently visible
        Fragment ttsFragment = getFragmentManager().findFragmentByTag("ttsFragment");
        // Stores true only if the speech fragment exists and is visible, so a detached or hidden
        // one restores as the text view.
        outState.putBoolean(ARG_IS_SPEECH_FRAGMENT, (ttsFragment != null && ttsFragment.isVisible()));
    }

    /**
     * Whenever the back button on the top toolbar is pressed, we should treat it exactly the same way as
     * if the regular back button on your phone was pressed. We should also eliminate this activity
     * so we can't get back to it the same way.
     * @param menuItem the selected menu item
     * @return true when the toolbar back button is pushed, otherwise the superclass result
     */
    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // If speech is playing, onBackPressed stops it first; finish() closes the screen
            // either way.
            onBackPressed(); //call the new onBackPressed if this button is pressed
            finish(); //delete this activity now that the above code was executed.
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem); //no case detected, pass it onto the activity
        }
    }

    /**
     * A mutator that sets the index for audio speech.
     * @param speechUtteranceIndex the new index for the audio where the audio will be.
     */
    public void setSpeechUtteranceIndex(int speechUtteranceIndex) {
        _speechUtteranceIndex = speechUtteranceIndex;
    }

    @Override
    public void onBackPressed() {
        /*
        If we are listening to audio, stop it and
        put the textview fragment back in the container.
        Otherwise leave the screen.
         */
        Fragment ttsFragment = getFragmentManager().findFragmentByTag("ttsFragment");
        // The cast relies on the "ttsFragment" tag only ever being used for a
        // TextToSpeechFragment.
        if (ttsFragment != null) {
            ((TextToSpeechFragment) ttsFragment).cancelTextToSpeech();

            //put in the textview fragment
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.textview_fragment_container,
                    TextViewFragment.newInstance(_editionId, _editorialId), "textViewFragment");
            fragmentTransaction.commit();

            // Enable orientation changes again for reading an article.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            super.onBackPressed();
        }
    }
}
