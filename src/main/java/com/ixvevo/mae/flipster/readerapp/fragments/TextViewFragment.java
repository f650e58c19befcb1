/*
 * Shows one editorial's full text as styled HTML in a WebView, next to an end-side drawer that
 * lists the edition's table of contents. onCreate reads the edition and editorial ids from the
 * arguments and looks up the editorial. onCreateView fills the drawer with a placeholder row, then
 * loads the real TOC at once on a background task or leaves that to the "editionprocesscomplete"
 * local broadcast, which is only listened for between onResume and onPause. Tapping a TOC row
 * saves that page as the last one read and restarts the main activity on its read tab, and menu
 * items toggle the drawer or start text-to-speech in the host.
 */
package com.ixvevo.mae.flipster.readerapp.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.activities.TextViewActivity;
import com.ixvevo.mae.flipster.readerapp.adapters.TocSectionsAdapter;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.models.Editorial;
import com.ixvevo.mae.flipster.readerapp.models.IssueLocationIndex;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;
import com.ixvevo.mae.flipster.readerapp.utilities.FileStore;
import com.ixvevo.mae.flipster.readerapp.utilities.FlipsterTab;

import java.util.ArrayList;

public class TextViewFragment extends Fragment {


    /**
     * Argument keys written by newInstance and read back in onCreate; both values are longs, so a
     * missing key reads as 0.
     */
    public static final String ARG_EDITORIAL_ID = "editorialid";
    public static final String ARG_EDITION_ID = "editionid";

    public static final String LOGTAG = "textviewfragment";
    /**
     * Editorial shown now; null when there were no arguments or the lookup found nothing, in which
     * case onCreateView loads no text.
     */
    private Editorial _editorial;

    public MozaicReaderDAO mozaicReaderDAO;
    private WebView _webView;

    private ListView _tocListView;

    protected DrawerLayout _tocDrawer;

    /**
     * Rows behind the drawer's current adapter; TocSectionClickListener indexes into this list, so
     * LoadTocTask.onPostExecute swaps it together with the adapter.
     */
    private ArrayList<TOCSection> _tocSections = new ArrayList<>();

    /**
     * Whether the edition had finished processing when the view was created; when false, the
     * broadcast receiver loads the TOC later.
     */
    public boolean _isEditionProcessComplete;
    private long _editionId;

    public static TextViewFragment newInstance(long editionId, long editorialId){

        TextViewFragment fragment = new TextViewFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_EDITORIAL_ID, editorialId);
        args.putLong(ARG_EDITION_ID, editionId);
        fragment.setArguments(args);

        return fragment;
    }

    public TextViewFragment(){

    }

    
    /**
     * Enables this fragment's options menu and resolves the editorial; onCreateView relies on
     * _editorial and _editionId being set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mozaicReaderDAO = MozaicReaderDAO.getInstance();


        if (getArguments() != null) {
            long editorialId = getArguments().getLong(ARG_EDITORIAL_ID);
            _editionId = getArguments().getLong(ARG_EDITION_ID);
            _editorial = mozaicReaderDAO.getEditorialByEditorialId(editorialId);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_text_view, container, false);

        //  Find the TOC drawer and its ListView
        _tocDrawer = (DrawerLayout)v.findViewById(R.id.text_drawer_layout);
        _tocListView = (ListView)v.findViewById(R.id.text_left_drawer);

        _tocSections = new ArrayList<>();

        //  1.  While loading TOC, display placeholder message
        TOCSection waitingTocSection = new TOCSection();
        // The placeholder is a header row, so it is drawn as a heading, and no click listener is
        // attached until the real TOC arrives.
        waitingTocSection.IsHeader = true;
        waitingTocSection.Id = 1L;
        waitingTocSection.HeaderDescription = "Still loading Table of Contents. Please wait......";
        waitingTocSection.IncludeInToc = true;
        _tocSections.add(waitingTocSection);

        TocSectionsAdapter adapter = new TocSectionsAdapter(getActivity(), _tocSections);
        _tocListView.setAdapter(adapter);


        // Chooses when the TOC loads: now if processing is already done, otherwise when the
        // broadcast receiver gets the completion message for this edition.
        _isEditionProcessComplete = mozaicReaderDAO.isEditionProcessComplete(_editionId);

        if (_isEditionProcessComplete) {

            //  Load TOC
            LoadTocTask loadTocTask = new LoadTocTask(getActivity());
            loadTocTask.execute("");
        }

        _webView = (WebView)v.findViewById(R.id.web_view);

        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setDisplayZoomControls(false);

        // _webView is assigned above because setNewEditorial loads the page into it.
        if (_editorial != null) {

            setNewEditorial(_editorial);

            // Tags the root view with text such as "editorial 42" for editorial id 42.
            v.setTag("editorial " + _editorial.editorialId);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; onPause unregisters the same receiver instance, so each
        // registration is paired with one removal.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("editionprocesscomplete"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by other menus, so only this fragment's items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_textview_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Inner Classes
    //------------------------------------------------
    protected class LoadTocTask extends AsyncTask<String, Void, ArrayList<TOCSection>> {

        /**
         * Context for the new adapter, taken from getActivity() when the task is created.
         */
        Context _context;

        LoadTocTask(Context context) {
            _context = context;
        }

        @Override
        protected  ArrayList<TOCSection> doInBackground(String... params) {

            // Runs off the UI thread and uses the edition id stored on the editorial, so
            // _editorial must be non-null here.
            return mozaicReaderDAO.getTocByEditionId(_editorial.editionId).Sections;
        }

        @Override
        protected void onPostExecute(final ArrayList<TOCSection> tocSectionList) {
            // Runs on the UI thread; replacing the list and the adapter together keeps click
            // positions matched to the rows shown, and the click listener is attached only now, so
            // taps on the placeholder lead nowhere.
            _tocSections = tocSectionList;

            _tocListView.setAdapter(new TocSectionsAdapter(_context, tocSectionList));
            _tocListView.setOnItemClickListener(new TocSectionClickListener());

        }
    }

    public String getEditorialFromFileStore(String localUri){

        // Reads the editorial body from local storage by its URI, using the application context.
        FileStore fileStore = new FileStore(getActivity().getApplicationContext());

        return fileStore.getEditorialFileAsString(localUri);
    }

    /**
     * Wraps the editorial body in a full page: a stylesheet link, a header with the title and an
     * optional author line, then the body. For title "Spring" with a null or empty author, the
     * header is just <header><h1>Spring</h1></header>.
     */
    public String htmlBuilder(String editorialText){

        StringBuilder sb = new StringBuilder();

        // The stylesheet href is relative; the base URL set in setNewEditorial makes it resolve
        // inside the app's assets.
        sb.append("<html><head><link href=\"style_textview_bluegray.css\" type=\"text/css\" rel=\"stylesheet\">");
        sb.append("</head><body>");

        // Header with title and, if present, author
        sb.append(String.format("<header><h1>%s</h1>",_editorial.Title));
        if (_editorial.Author != null && !_editorial.Author.isEmpty()) {
            sb.append(String.format("<address class=\"author\">by %s</address>",_editorial.Author));
        }
        sb.append("</header>");

        // Editorial page content
        sb.append(editorialText);

        sb.append("</body></html>");


        return sb.toString();

    }

    /**
     * Replaces the shown editorial: reads its text file, wraps it with htmlBuilder and loads the
     * page into the WebView. It needs _webView, so it works only after onCreateView.
     */
    public void setNewEditorial(Editorial editorial){

        _editorial = editorial;

        String editorialText = getEditorialFromFileStore(_editorial.FullTextLocalUri);

        String html = htmlBuilder(editorialText);
        // load data with base path to style from local
        _webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);

    }

    /**
     * Opens the read tab at the given page location.
     * @param issueLocationIndex
     */
    public void setCurrentPage(IssueLocationIndex issueLocationIndex) {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Converts the pageset and page ordinals into a page id and saves it as the edition's last
        // page read; the read tab is then asked for through the intent extra.
        long pageId = mozaicReaderDAO.getPageId(_editionId, issueLocationIndex.pageSetOrdinal, issueLocationIndex.pageOrdinal);
        mozaicReaderDAO.updateLastPageRead(_editionId, pageId, -1L);

        intent.putExtra("current_tab", FlipsterTab.READ);
        // NEW_TASK with CLEAR_TASK finishes the activities in the current task, this fragment's
        // host among them, and starts MainActivity fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // Instance broadcast listener (related to specific instance of this class).
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only when the broadcast names this editorial's edition and ignores other
            // editions; it reads extras directly, so the intent must carry them and _editorial
            // must be set.
            if (intent.getExtras().getLong("serviceresult") == _editorial.editionId) {
                //  Load TOC
                LoadTocTask loadTocTask = new LoadTocTask(getActivity());
                loadTocTask.execute("");
            }
        }
    };

    /**
     * Maps a tapped TOC row to a page location and opens it through setCurrentPage.
     */
    public class TocSectionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TOCSection tocSection = _tocSections.get(position);

            // A header row has no target of its own, so the row after it is used; for example,
            // tapping a header at position 3 opens the entry at position 4.
            if (tocSection.IsHeader){

                tocSection = _tocSections.get(position+1);

            }

            IssueLocationIndex issueLocationIndex = new IssueLocationIndex();
            issueLocationIndex.pageSetOrdinal = tocSection.TargetPageSetIndex;
            issueLocationIndex.pageOrdinal = tocSection.TargetPageIndex;

            setCurrentPage(issueLocationIndex);
        }
    };


    /**
     * The drawer sits at the end edge, so every drawer call here uses Gravity.END.
     */
    public void closeDrawer() {

        if (_tocDrawer.isDrawerOpen(Gravity.END)) {
            _tocDrawer.closeDrawer(Gravity.END);
        }

    }

    public void toggleDrawer() {

        if (_tocDrawer.isDrawerOpen(Gravity.END)) {
            _tocDrawer.closeDrawer(Gravity.END);
        } else {
            _tocDrawer.openDrawer(Gravity.END);
        }

    }


    /**
     * This code handles ItemSelect event for TextViewActivity (Menu options).
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is consumed with no further action, while the TOC and text-to-speech items act and
        // then fall through to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                return true;
            case R.id.toc_button:
                toggleDrawer();
                break;
            // This item casts the host activity, so it works only when the fragment sits inside
            // TextViewActivity.
            case R.id.tts_button:
                ((TextViewActivity)getActivity()).setupTextToSpeechFragment();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
