package com.ixvevo.mae.flipster.readerapp.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvevo.mae.flipster.readerapp.R;

/**
 * TurnawayAlert - This displays an alert dialog that indicates the user lacks sufficient access
 * to open an edition.
 */
public class TurnawayAlert {

    /**
     * Only builds the dialog, and the caller must show it. The button label is a literal, not a
     * resource. The dialog dismisses on OK whether or not handleOK is null.
     */
    public static AlertDialog create(Context context,
            DialogInterface.OnClickListener handleOK) {
        return new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_action_warning)
                .setTitle(R.string.insufficient_access_title)
                .setMessage(R.string.insufficient_access_message)
                .setPositiveButton("OK", handleOK)
                .create();
    }
}
