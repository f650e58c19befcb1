package com.ixvevo.mae.flipster.readerapp.utilities;

import android.content.Context;
import android.content.Intent;

import com.ixvevo.mae.flipster.readerapp.services.EditionService;

/**
 * Download parameters for an EditionService intent
 */
public class DownloadParameters {
    public long EditionId;
    /**
     * What pageset to download
     */
    public int PageSet;
    public int Page;
    public String Token;

    /**
     * Every field becomes an extra under a literal key, so any receiver has to read the same key
     * strings.
     */
    public Intent newServiceIntent(Context context) {
        Intent serviceIntent = new Intent(context, EditionService.class);

        serviceIntent.putExtra("editionid", this.EditionId);
        serviceIntent.putExtra("pageset", this.PageSet);
        serviceIntent.putExtra("page", this.Page);
        serviceIntent.putExtra("token", this.Token);

        return serviceIntent;
    }

    /**
     * Equality and the hash code depend only on EditionId; two requests for different pages or
     * tokens of one edition compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        DownloadParameters that = (DownloadParameters) obj;
        if (EditionId != that.EditionId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(EditionId).hashCode();
    }

}
