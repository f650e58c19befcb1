/*
 * Hands results posted to this ResultReceiver to one registered listener, on the handler given at
 * construction.
 */
package com.ixvevo.mae.flipster.readerapp.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class EditionResultReceiver extends ResultReceiver {
    private Receiver _receiver;

    public EditionResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        _receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive before setReceiver, or after the receiver is set to null, are
        // dropped.
        if (_receiver != null) {
            _receiver.onEditionReceiveResults(resultCode, resultData);
        }
    }

    /**
     * Package-private callback that receives each result code and bundle.
     */
    interface Receiver {
        void onEditionReceiveResults(int resultCode, Bundle resultData);
    }
}
