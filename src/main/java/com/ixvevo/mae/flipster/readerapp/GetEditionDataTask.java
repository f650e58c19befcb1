/*
 * Loads an edition with its page sets in the background, builds its page maps from it, and hands
 * both to the listener. doInBackground fills the two private fields, and onPostExecute reads them
 * only after that step has finished, so the listener gets both together.
 */
package com.ixvevo.mae.flipster.readerapp;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.utilities.PageMap;

public class GetEditionDataTask extends AsyncTask<Void, Integer, Void> {
    public interface GetEditionDataTaskListener {
        void setupPager(Edition edition, PageMap[] pageMaps);
    }
    protected Context context;
    protected long _editionId;
    private Edition _edition;
    private PageMap[] _pageMaps;
    private GetEditionDataTaskListener _listener;

    public GetEditionDataTask(Context c, long editionId, GetEditionDataTaskListener listener) {
        context = c;
        _editionId = editionId;
        _listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        _edition = MozaicReaderDAO.getInstance().getEditionWithPageSets(_editionId);
        _pageMaps = Edition.createPageMap(_edition);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread, so the listener can build the pager views directly.
        _listener.setupPager(_edition, _pageMaps);
    }
}
