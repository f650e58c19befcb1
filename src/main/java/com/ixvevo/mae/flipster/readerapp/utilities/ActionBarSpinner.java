package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A Spinner for use as a menu item's action view. It tells a listener when its list opens and
 * closes, and it reports a choice to its OnItemSelectedListener even when the chosen item is the
 * one already selected: its closed view is a fixed button, so choosing the current item again is
 * a real request.
 */
public class ActionBarSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener _spinnerEventsListener;
    /**
     * Set when the list is opened, so that the window getting its focus back afterwards can be
     * reported as the list closing.
     */
    private boolean _openInitiated = false;

    public ActionBarSpinner(Context context) {
        super(context);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener spinnerEventsListener) {
        _spinnerEventsListener = spinnerEventsListener;
    }

    @Override
    public boolean performClick() {
        _openInitiated = true;
        if (_spinnerEventsListener != null) {
            _spinnerEventsListener.onSpinnerOpened();
        }
        return super.performClick();
    }

    /**
     * The open list takes the window's focus; getting it back means the list was closed, whether
     * by a choice or by a tap outside it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (_openInitiated && hasWindowFocus) {
            _openInitiated = false;
            if (_spinnerEventsListener != null) {
                _spinnerEventsListener.onSpinnerClosed();
            }
        }
    }

    /**
     * The list calls this with the chosen position. A plain Spinner only notifies its listener
     * when the selection changes, so the same position is reported here directly.
     */
    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
