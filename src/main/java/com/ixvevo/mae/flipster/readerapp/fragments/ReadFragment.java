/*
 * Shows the last-read edition as a swipeable pager of page images, with a table-of-contents
 * drawer, bookmark menu items, a full-screen toggle and a chooser for full-text editorials.
 * onCreate takes the last-read issue from the DAO, and onCreateView builds the views and a
 * placeholder table of contents. onResume starts a GetEditionDataTask, whose listener stores the
 * edition and page maps, installs a ReaderImageAdapter and jumps to the saved location. In
 * portrait each pager item is one page found through pageMaps; otherwise each item is one page set
 * indexed by its ordinal. Each page change records the last page read and the percent read,
 * refreshes the editorial summaries and rebuilds the options menu.
 */
package com.ixvevo.mae.flipster.readerapp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvevo.mae.flipster.readerapp.GetEditionDataTask;
import com.ixvevo.mae.flipster.readerapp.OnReaderInteractionListener;
import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.ReaderImageAdapter;
import com.ixvevo.mae.flipster.readerapp.activities.MainActivity;
import com.ixvevo.mae.flipster.readerapp.adapters.EditorialChooserAdapter;
import com.ixvevo.mae.flipster.readerapp.adapters.TocSectionsAdapter;
import com.ixvevo.mae.flipster.readerapp.data.MozaicReaderDAO;
import com.ixvevo.mae.flipster.readerapp.data.Repositories.BookmarkRepository;
import com.ixvevo.mae.flipster.readerapp.models.Edition;
import com.ixvevo.mae.flipster.readerapp.models.EditorialSummary;
import com.ixvevo.mae.flipster.readerapp.models.HotSpot;
import com.ixvevo.mae.flipster.readerapp.models.IssueLocationIndex;
import com.ixvevo.mae.flipster.readerapp.models.IssueSummary;
import com.ixvevo.mae.flipster.readerapp.models.Page;
import com.ixvevo.mae.flipster.readerapp.models.TOCSection;
import com.ixvevo.mae.flipster.readerapp.utilities.ActionBarSpinner;
import com.ixvevo.mae.flipster.readerapp.utilities.DepthPageTransformer;
import com.ixvevo.mae.flipster.readerapp.utilities.PageMap;
import com.ixvevo.mae.flipster.readerapp.utilities.PercentReadCalculator;
import com.ixvevo.mae.flipster.readerapp.views.HotSpotLayout;
import com.ixvevo.mae.flipster.readerapp.views.MozaicPinchZoomDragLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as the hotspot click listener and is passed as the last argument of every
 * ReaderImageAdapter this fragment creates.
 */
public class ReadFragment extends Fragment implements HotSpotLayout.HotspotClickListener {

    public static final String EDITION_ID = "editionid";
    /**
     * Hotspot type codes that onHotspotClicked compares against: type 1 opens its htmlLabel as a
     * URI, and type 5 moves the pager within the edition.
     */
    public static final int EXTERNAL_LINK = 1;
    public static final int INTERNAL_LINK = 5;
    private GetEditionDataTask.GetEditionDataTaskListener editionDataTaskListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    protected PagerAdapter adapter;
    protected ViewPager pager;
    private View view;
    /**
     * Read once in onCreate from the current configuration. It chooses between the portrait
     * mapping (one page per item through pageMaps) and the page-set mapping used in every other
     * case. Without a last-read issue it keeps its default of 0, which is not portrait.
     */
    protected int orientation;
    /**
     * Location to show once the edition finishes loading. While null, the DAO's last-read location
     * is used instead. It is reset to null after each load.
     */
    private IssueLocationIndex args = null;
    /**
     * Portrait pager items. Each entry holds a page, its page set and a pageIndexOffset; adding a
     * page ordinal to that offset gives the pager position.
     */
    protected PageMap[] pageMaps;
    protected long editionId;
    /**
     * Both ids are reset and refilled by onPageSelected. In portrait pageSetId stays 0. pageId is
     * the fallback when deleting a bookmark while page is null.
     */
    private long pageSetId;
    private long pageId;
    public Edition edition;
    protected Menu menu;
    /**
     * Page currently shown, used by the bookmark actions. When it is null and pageMaps is loaded,
     * setupBookmarkMenu sets it to the first page map's page.
     */
    private Page page;
    public ActionBarSpinner spinner;
    /**
     * Static, so all instances share it. While it is true, the spinner's next onItemSelected is
     * ignored and then the flag is cleared. prepareOptionsMenu and onPageSelected set it to true
     * again.
     */
    private static boolean swallowFirstClickOnSpinner = true;
    private PercentReadCalculator percentReadCalculator = new PercentReadCalculator();
    protected DrawerLayout tocDrawer;
    private ListView tocListView;
    private ArrayList<TOCSection> tocSections = new ArrayList<>();
    /**
     * Summaries for the current page or page pair, kept unique by editorialId. Their count decides
     * the menu: 1 shows the full-text button, more than 1 shows the spinner, and 0 shows neither.
     */
    public ArrayList<EditorialSummary> editorialSummaries = new ArrayList<>();
    public IssueSummary issueSummary;
    public MozaicReaderDAO dao = MozaicReaderDAO.getInstance();
    public BookmarkRepository bookmarkRepository = new BookmarkRepository();
    public LinearLayout notReadingAnythingViewGroup;
    public ProgressBar progressBar;
    public OnReaderInteractionListener listener;
    /**
     * Set from R.bool.isTablet only when a last-read issue exists. It chooses between the issue
     * title and "Read" as the activity title.
     */
    public boolean _isTablet = false;
    protected FloatingActionButton exitFullScreenButton;
    /**
     * Taken from the DAO when the view is created. If false, the table of contents waits for the
     * processing-complete broadcast.
     */
    public boolean isEditionProcessComplete;

    public static ReadFragment newInstance() {
        return new ReadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.read_tab_title);
        this.setHasOptionsMenu(true);

        this.issueSummary = this.dao.getLastReadEdition();
        if (this.issueSummary != null) {
            this.editionId = this.issueSummary.editionID;
            this.orientation = getResources().getConfiguration().orientation;
            this._isTablet = getResources().getBoolean(R.bool.isTablet);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_read, container, false);
        notReadingAnythingViewGroup = view.findViewById(R.id.not_reading_anything_viewgroup);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.pager = (ViewPager) view.findViewById(R.id.pager);
        tocDrawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        tocListView = (ListView) view.findViewById(R.id.left_drawer);
        exitFullScreenButton = (FloatingActionButton) view.findViewById(R.id.exit_full_screen_button);
        exitFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToRegularReadMode();
            }
        });

        // Check if the issueSummary exists or the user's copy of the issue has expired.
        if (null != this.issueSummary && !(this.issueSummary.isExpired())) {
            tocSections = new ArrayList<TOCSection>();
            notReadingAnythingViewGroup.setVisibility(View.INVISIBLE);
            // The pager's page listener is attached here, before any adapter exists. The adapter
            // is set later by the edition task's listener.
            initializePager(view);

            showProgressSpinner();

            // Header-only placeholder row shown until LoadTocTask replaces the adapter. No item
            // click listener is set yet, so tapping the placeholder does nothing.
            TOCSection waitingTocSection = new TOCSection();
            waitingTocSection.IsHeader = true;
            waitingTocSection.Id = 1;
            waitingTocSection.HeaderDescription = "Still loading Table of Contents. Please wait......";
            waitingTocSection.IncludeInToc = true;

            tocSections.add(waitingTocSection);
            TocSectionsAdapter tocSectionsAdapter = new TocSectionsAdapter(getContext(), tocSections);
            tocListView.setAdapter(tocSectionsAdapter);

            // When processing is not complete, the table of contents is loaded later by
            // broadcastReceiver, once the matching edition id is broadcast.
            isEditionProcessComplete = this.dao.isEditionProcessComplete(editionId);
            if (isEditionProcessComplete) {
                new LoadTocTask(getContext()).execute("");
            }

            if (_isTablet) {
                String title = this.issueSummary.title;
                getActivity().setTitle(title);
            } else {
                getActivity().setTitle("Read");
            }

        } else {
            notReadingAnythingViewGroup.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            // Without a readable issue the fragment offers no menu, so no bookmark,
            // table-of-contents or full-screen items appear.
            this.setHasOptionsMenu(false);
        }
        return view;
    }

    /**
     * Restores the 110 pixel bottom padding that full-screen mode removes, matching the
     * non-full-screen branch of onResume.
     */
    public void changeToRegularReadMode() {
        listener.changeToRegularReadMode();
        pager.setPadding(0, 0, 0, 110);
        exitFullScreenButton.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts a load only while edition is still null or the pager has no adapter, so the
        // edition is fetched once per view rather than on every resume.
        getEditionDataAndUpdatePager();
        // Registered here and unregistered in onPause, so processing-complete broadcasts are
        // handled only while the fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
            new IntentFilter("editionprocesscomplete"));
        // Requires the host to be MainActivity. Its readerIsFullScreen flag reapplies the matching
        // padding and exit button after every resume.
        boolean isFullScreen = ((MainActivity) getActivity()).readerIsFullScreen;
        if (isFullScreen) {
            pager.setPadding(0, 0, 0, 0);
            exitFullScreenButton.setVisibility(View.VISIBLE);

        } else {
            exitFullScreenButton.setVisibility(View.GONE);
            pager.setPadding(0, 0, 0, 110);

        }

    }

    /**
     * Unregisters the edition processing receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Loads the table of contents of the edition in the background.
     */
    protected class LoadTocTask extends AsyncTask<String, Void, ArrayList<TOCSection>> {

        /**
         * Context captured when the task is created and used in onPostExecute to build the
         * adapter.
         */
        Context _context;

        LoadTocTask(Context context) {
            this._context = context;
        }


        @Override
        protected ArrayList<TOCSection> doInBackground(String... strings) {
            // Runs the DAO lookup off the main thread and returns only the Sections list of the
            // edition's table of contents.
            return dao.getTocByEditionId(editionId).Sections;
        }

        @Override
        protected void onPostExecute(ArrayList<TOCSection> result) {
            // Replaces the placeholder list. The click listener is attached only now, so
            // TocSectionClickListener indexes real sections.
            tocSections = result;
            TocSectionsAdapter tocSectionsAdapter = new TocSectionsAdapter(_context, tocSections);
            tocListView.setAdapter(tocSectionsAdapter);
            tocListView.setOnItemClickListener(new TocSectionClickListener());

        }
    }

    /**
     * A click listener for ListView items.
     */
    public class TocSectionClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Header rows carry no target of their own, so a tap on a header uses the row after
            // it. For example, a header at position 3 jumps to the TargetPageSetIndex and
            // TargetPageIndex of row 4.
            TOCSection tocSection = tocSections.get(position);

            if (tocSection.IsHeader) {
                tocSection = tocSections.get(position + 1);
            }

            IssueLocationIndex issueLocationIndex = new IssueLocationIndex();
            issueLocationIndex.pageSetOrdinal = tocSection.TargetPageSetIndex;
            issueLocationIndex.pageOrdinal = tocSection.TargetPageIndex;
            // Pops the fragment manager's back stack before moving the pager. The drawer is then
            // closed and the tapped row stays selected.
            getFragmentManager().popBackStack();
            setCurrentPage(issueLocationIndex);
            closeDrawer();
            tocListView.setSelection(position);
        }
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The "serviceresult" extra carries the id of the processed edition. Only a match with
            // the edition shown reloads the table of contents.
            long processedEditionId = bundle.getLong("serviceresult");
            if (processedEditionId == editionId) {
                new LoadTocTask(getContext()).execute("");
            }
        }
    };

    /**
     * Inflates the reader menu and hides the table of contents button when there is no readable issue.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_reader_fragment, menu);
        // Built from the editorial summaries current at the time, so the menu is refreshed through
        // invalidateOptionsMenu whenever the page changes.
        prepareOptionsMenu(menu, editorialSummaries.size());
        super.onCreateOptionsMenu(menu, menuInflater);
        this.menu = menu;
        // A missing or expired issue hides the table-of-contents button, since the drawer then has
        // no content.
        boolean isExpired = null == this.issueSummary || this.issueSummary.isExpired();
        if (isExpired) {
            MenuItem tocButton = menu.findItem(R.id.toc_button);
            tocButton.setVisible(false);
            getActivity().invalidateOptionsMenu();

        }
    }

    /**
     * Handles the reader menu actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmark_button_add:
                handleBookmarkClick();
                break;
            case R.id.bookmark_button_remove:
                handleDeleteBookmark();
                break;
            case R.id.full_screen_button:
                listener.changeToFullScreenReadMode();
                exitFullScreenButton.setVisibility(View.VISIBLE);
                pager.setPadding(0, 0, 0, 0);
                break;
            case R.id.toc_button:
                toggleDrawer();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then deletes the bookmark of the current page, or of pageId when page
     * is null. Invalidating the menu makes setupBookmarkMenu show the add item again.
     */
    private void handleDeleteBookmark() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setIcon(R.drawable.ic_action_warning).setTitle("Delete Bookmark")
            .setMessage("Are you sure you want to delete this bookmark?")
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    bookmarkRepository.deleteBookmarkByEditionPage(edition.editionID,
                        page != null ? page.pageID : pageId);
                    dialog.cancel();
                    getActivity().invalidateOptionsMenu();
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create();
        builder.show();
    }

    /**
     * Called when the bookmark menu item is selected. Asks the user to name the bookmark
     * before creating it.
     */
    protected void handleBookmarkClick() {
        // Single-line text input that capitalises sentences, used as the bookmark name.
        final EditText edittext = new EditText(getActivity());
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Enter Bookmark Name");
        builder.setPositiveButton("OK", (dialog, which) -> {
            String bookmarkName = edittext.getText().toString();
            // Stores the bookmark for the current edition and page. Invalidating the menu then
            // swaps the add item for the remove item.
            bookmarkRepository.createBookmark(getContext(), bookmarkName, edition, page);
            getActivity().invalidateOptionsMenu();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.cancel();
        });
        builder.setView(edittext);
        final AlertDialog dialog = builder.create();
        // The dialog is shown first because AlertDialog.getButton returns the positive button only
        // after show.
        dialog.show();

        try {
            // Any failure while setting the accessibility description is ignored, so the dialog
            // still works.
            edittext.setContentDescription(getString(R.string.bookmark_name_content_description));
        } catch (Exception ex) { }

        //Disable ok button if bookmark name is empty
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // Keeps OK enabled only while the name is non-empty. Clearing the field disables it again.
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        // Prefills the name with the first editorial's title. The watcher is already attached, so
        // this setText enables OK. With no summaries the field starts empty and OK stays disabled.
        if(null != editorialSummaries && editorialSummaries.size() > 0) {
            edittext.setText(editorialSummaries.get(0).title);
        }
    }

    /**
     * Sets up the full text button, the editorial chooser and the bookmark items of the menu.
     */
    protected void prepareOptionsMenu(Menu menu, int editorialArticleCount) {
        // Stores the menu that setupBookmarkMenu reads. With 0 editorials neither the full-text
        // button nor the spinner is shown, with 1 only the button, and with 2 or more only the
        // spinner.
        this.menu = menu;

        // Resets the flag because rebuilding the menu installs a new spinner adapter, and the
        // first selection event it produces must not open full text.
        swallowFirstClickOnSpinner = true;

        MenuItem menuItemFullTextButton = menu.findItem(R.id.text_view_button);
        setFullTextButtonVisibility(menuItemFullTextButton, editorialArticleCount == 1);

        MenuItem menuItemEditorialChooser = menu.findItem(R.id.text_view_spinner);
        setSpinnerVisibility(menuItemEditorialChooser, editorialArticleCount > 1);

        setupBookmarkMenu();
    }

    /**
     * Shows the add item by default and the remove item only when the current page of the loaded
     * edition already has a bookmark.
     */
    private void setupBookmarkMenu() {
        MenuItem menuItemBookmarkButtonAdd = menu.findItem(R.id.bookmark_button_add);
        MenuItem menuItemBookmarkButtonRemove = menu.findItem(R.id.bookmark_button_remove);
        menuItemBookmarkButtonAdd.setVisible(true);

        menuItemBookmarkButtonRemove.setVisible(false);

        // When no page has been selected yet, the first page map's page stands in for it. pageMaps
        // is used here in every orientation.
        if (edition != null && page == null && pageMaps != null) {
            page = pageMaps[0].page;
        }

        if (edition != null && page != null && this.bookmarkRepository.hasBookmark(edition.editionID, page.pageID)) {
            menuItemBookmarkButtonAdd.setVisible(false);
            menuItemBookmarkButtonRemove.setVisible(true);
        }
    }


    /**
     * Set the visibility of the full text menu item.
     */
    protected void setFullTextButtonVisibility(MenuItem menuItemFullTextButton, boolean editorialArticleCountIsOneOrNotATextEdition) {
        // The click action is installed only when the item will be visible, that is when exactly
        // one editorial exists.
        if (editorialArticleCountIsOneOrNotATextEdition) {
            initializeFullTextButton(menuItemFullTextButton);
        }

        menuItemFullTextButton.setVisible(editorialArticleCountIsOneOrNotATextEdition);
    }

    /**
     * Sets whether the next spinner selection is ignored.
     */
    public void swallowFirstClickOnSpinner(boolean clicked) {
        swallowFirstClickOnSpinner = clicked;
    }

    /**
     * Set the visibility of the text view menu item.
     */
    protected void setSpinnerVisibility(MenuItem menuItemEditorialChooser, boolean editorialArticleCountIsGreaterThanOne) {
        if (editorialArticleCountIsGreaterThanOne) {
            initializeSpinner(menuItemEditorialChooser);
        }

        menuItemEditorialChooser.setVisible(editorialArticleCountIsGreaterThanOne);
    }

    /**
     * Initialize the custom spinner used to choose which text editorial to view.
     */
    public void initializeSpinner(MenuItem menuItemEditorialChooser) {
        // The menu item's action view must be an ActionBarSpinner. A new EditorialChooserAdapter
        // over the current summaries is set each time the menu is prepared.
        ActionBarSpinner spinner = (ActionBarSpinner) menuItemEditorialChooser.getActionView();

        EditorialChooserAdapter spinnerAdapter = new EditorialChooserAdapter
            (getActivity(), editorialSummaries, getActivity());
        spinner.setAdapter(spinnerAdapter);
        spinner.setSpinnerEventsListener(new ActionBarSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened() {
                // Opening the chooser closes the table-of-contents drawer, so the two do not
                // overlap.
                closeDrawer();
            }

            @Override
            public void onSpinnerClosed() {
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switches to full text only when the event is not swallowed, a row view exists
                // and a listener is attached. The position indexes editorialSummaries directly.
                if (!swallowFirstClickOnSpinner) {
                    if (view != null) {
                        if (listener != null) {
                            listener.changeToFullTextMode(editorialSummaries.get(position));
                        }
                    }
                }

                // Clears the flag after every event, so only the first selection after a reset is
                // ignored.
                swallowFirstClickOnSpinner(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Keeps the latest spinner in the public field so other code can reach it.
        this.spinner = spinner;
    }


    /**
     * Initialize the full text button and it's on click action. This is used when the editorial
     * selected has one and only one full text editorial article.
     */
    protected void initializeFullTextButton(MenuItem menuItemFullTextButton) {
        // Used only when exactly one editorial exists, so the button opens the summary at index 0.
        menuItemFullTextButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.changeToFullTextMode(editorialSummaries.get(0));
                }
                return true;
            }
        });
    }

    /**
     * Creates the listener that tracks the current page, records reading progress and
     * resets zoom on the page left behind.
     */
    public ViewPager.OnPageChangeListener createOnPageListener(final ViewPager pager) {
        return new ViewPager.OnPageChangeListener() {
            // Position of the previously selected item, starting at 0. Pages are found by the view
            // tag "Zoom" plus this position.
            int oldPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs repeatedly while the user drags. Each call flashes the hotspots on the page
                // being left, when its zoom layout is found.
                MozaicPinchZoomDragLayout mozaicPinchZoomDragLayout = (MozaicPinchZoomDragLayout)
                    pager.findViewWithTag("Zoom" + oldPosition);
                if (mozaicPinchZoomDragLayout != null) {
                    HotSpotLayout hotSpotLayout = (HotSpotLayout) mozaicPinchZoomDragLayout.findViewById(R.id.HotspotLayout);
                    hotSpotLayout.flashHotspots();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Set before the menu is invalidated, so the new spinner's first selection event
                // is ignored.
                swallowFirstClickOnSpinner(true);
                // Refreshed before the menu rebuild, so prepareOptionsMenu sees the new page's
                // editorial count.
                refreshEditorialSummaries();
                getActivity().invalidateOptionsMenu();
                // Cleared first, so a stale page never survives a selection in either branch.
                pageId = 0;
                pageSetId = 0;
                page = null;

                // In portrait the position indexes pageMaps, and the last-read record stores page
                // set id 0. Otherwise the position is a page-set ordinal and the first page of
                // that set is recorded.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pageId = pageMaps[position].page.pageID;
                    pageSetId = pageMaps[position].page.pageSetID;
                    page = pageMaps[position].page;
                    dao.updateLastPageRead(editionId, pageId, 0);

                    // Tags the root view with "page " plus the page-set ordinal, and gives it the
                    // page label as accessibility text.
                    getView().setTag("page " + pageMaps[position].page.pageSetOrdinal);
                    getView().setContentDescription(pageMaps[position].page.label);

                } else {
                    pageSetId = edition.pageSets.get(position).pageSetID;
                    pageId = edition.pageSets.get(position).pages.get(0).pageID;
                    page = edition.pageSets.get(position).pages.get(0);
                    dao.updateLastPageRead(editionId, pageId, pageSetId);

                    getView().setTag("page " + edition.pageSets.get(position).pages.get(0)
                        .pageSetOrdinal);

                    // For a two-page set the description joins both labels, for example "12 and
                    // 13". A single page uses its own label.
                    String label = edition.pageSets.get(position).pages.get(0).label;
                    String contentDescription = label;
                    if (edition.pageSets.get(position).pages.size() > 1) {
                        contentDescription = label + " and " + edition.pageSets.get(position).pages.get(1).label;
                    }

                    getView().setContentDescription(contentDescription);
                }

                getActivity().invalidateOptionsMenu();
                // The percent comes from PercentReadCalculator, using the DAO's read-page count
                // and the edition's pageCount, and is stored for this edition.
                int pagesReadCount = dao.getPagesReadCount(editionId);
                int pagesCount = edition.pageCount;
                int percentRead = percentReadCalculator.calculate(pagesReadCount, pagesCount);
                dao.updatePercentageRead(editionId, percentRead);

                // Resets zoom on the page just left, so it is unzoomed when the user returns to
                // it.
                MozaicPinchZoomDragLayout mozaicPinchZoomDragLayout = (MozaicPinchZoomDragLayout)
                    pager.findViewWithTag("Zoom" + oldPosition);
                if (mozaicPinchZoomDragLayout != null) {
                    if (mozaicPinchZoomDragLayout.isZoomed()) {
                        mozaicPinchZoomDragLayout.resetScaling();
                    }
                }
                // Must be updated last, because the zoom reset above and the next scroll both look
                // up the page that was being left.
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * Initialize the pager and set up its listener.
     */
    protected void initializePager(View view) {
        // Looks the pager up again from the given view, so the listener is attached to the pager
        // of the view being created.
        this.pager = (ViewPager) view.findViewById(R.id.pager);
        pageChangeListener = createOnPageListener(this.pager);
        this.pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Called when the fragment resumes. Loads while the edition is not loaded yet or the pager,
     * as after its view was created again, has no adapter.
     */
    protected void getEditionDataAndUpdatePager() {
        // Loads only for a real issue with a positive editionId, and only when no edition is held
        // or the pager has no adapter. After the view is recreated, the edition is still held but
        // the new pager has no adapter, so the data is fetched again.
        if (issueSummary != null && (edition == null || pager.getAdapter() == null) && editionId > 0) {
            editionDataTaskListener = createGetEditionDataTaskListener();
            new GetEditionDataTask(getActivity().getApplicationContext(), editionId,
                editionDataTaskListener).execute();
        }
    }

    public void setCurrentPage(IssueLocationIndex args) {
        updatePager(args);
    }

    private void updatePager(IssueLocationIndex args) {
        // In portrait, finds the first page map of the target page set and adds the page ordinal
        // to its offset; an offset of 7 with pageOrdinal 1 gives item 8. If no map matches, the
        // pager goes to item 0. Otherwise the page-set ordinal is the item.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The depth transformer is set on each portrait jump. The landscape branch does not
            // set one.
            pager.setPageTransformer(true, new DepthPageTransformer());
            long pageSetId = edition.pageSets.get(args.pageSetOrdinal).pageSetID;
            int pageIndex = 0;
            for (PageMap pageMap : pageMaps) {
                if (pageMap.pageSet.pageSetID == pageSetId) {
                    pageIndex = args.pageOrdinal + pageMap.pageIndexOffset;
                    break;
                }
            }
            pager.setCurrentItem(pageIndex);

        } else {
            pager.setCurrentItem(args.pageSetOrdinal);
        }
    }

    /**
     * Shows the progress spinner.
     */
    protected void showProgressSpinner() {
        progressBar.setVisibility(View.VISIBLE);
        // Clears the bar's background so only the spinner shows over the reader.
        progressBar.setBackground(null);
    }

    /**
     * Hides the progress spinner.
     */
    private void hideProgressSpinner() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Close the table of contents drawer if it is open.
     */
    public void closeDrawer() {
        // The table-of-contents drawer sits on the END edge, which is why each call here and in
        // toggleDrawer passes Gravity.END.
        int drawerDirection = Gravity.END;
        boolean open = tocDrawer.isDrawerOpen(Gravity.END);
        if (open) {
            tocDrawer.closeDrawer(drawerDirection);
        }
    }

    /**
     * Open the table of contents drawer, or close it if it is open.
     */
    public void toggleDrawer() {
        int direction = Gravity.END;
        boolean open = tocDrawer.isDrawerOpen(direction);
        if (open) {
            tocDrawer.closeDrawer(direction);
        } else {
            tocDrawer.openDrawer(direction);
        }
    }

    /**
     * Internal link hotspots move the pager, external link hotspots open a website.
     */
    @Override
    public void onHotspotClicked(HotSpot hotspot) {
        // The Handler binds to the calling thread's looper, and the action runs 200 ms after the
        // click rather than at once.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (hotspot.type == INTERNAL_LINK) {
                    // Only targets within the edition's page sets move the pager. Portrait uses the
                    // same offset mapping as updatePager.
                    if (hotspot.pageSetIndex < edition.pageSets.size()) {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            long pageSetId = edition.pageSets.get(hotspot.pageSetIndex).pageSetID;
                            int pageIndex = 0;
                            for (PageMap pageMap : pageMaps) {
                                if (pageMap.pageSet.pageSetID == pageSetId) {
                                    pageIndex = hotspot.pageIndex + pageMap.pageIndexOffset;
                                    break;
                                }
                            }

                            pager.setCurrentItem(pageIndex);
                        } else {
                            pager.setCurrentItem(hotspot.pageSetIndex);
                        }
                    }
                } else if (hotspot.type == EXTERNAL_LINK) {
                    // An external hotspot's htmlLabel is parsed as the URI of an ACTION_VIEW
                    // intent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hotspot.htmlLabel));
                    startActivity(intent);
                }
            }
        };
        handler.postDelayed(r, 200L);
    }

    /**
     * When the fragment is created this is called before onCreate
     *
     * @param context The activity for the edition;
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnReaderInteractionListener. Any other host makes
        // attaching throw a RuntimeException.
        if (context instanceof OnReaderInteractionListener) {
            listener = (OnReaderInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Called when the fragment is detached from its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here is why the spinner and full-text callbacks check it for null
        // before use.
        listener = null;
    }

    public void refreshEditorialSummaries() {
        // In portrait the current item indexes pageMaps. Otherwise it is a page-set ordinal, and
        // the summaries of both pages of a two-page set are joined.
        int pageSetIndex = pager.getCurrentItem();
        // Get the editorial summaries for the page.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            editorialSummaries = this.dao.getEditorialSummariesByPageId(pageMaps[pageSetIndex].page.pageID);
        } else {
            editorialSummaries = this.dao.getEditorialSummariesByPageId(edition.pageSets.get
                (pageSetIndex).pages.get(0).pageID);

            if (edition.pageSets.get(pageSetIndex).pages.size() > 1) {
                ArrayList<EditorialSummary> secondPageSummaries = this.dao
                    .getEditorialSummariesByPageId
                        (edition.pageSets.get(pageSetIndex).pages.get(1).pageID);
                for (EditorialSummary secondPageSummary : secondPageSummaries) {
                    editorialSummaries.add(secondPageSummary);
                }
            }
        }
        // Removes duplicates and keeps the first occurrence in order. For example, page A with
        // editorials 4 and 9 and page B with 9 and 12 give 4, 9 and 12.
        ArrayList<EditorialSummary> uniqueEditorialSummaries = new ArrayList<>();
        Set<Long> uniqueEditorialIds = new HashSet<>();
        for (EditorialSummary editorialSummary : editorialSummaries) {
            // Only allow one of each editorialId.
            if (uniqueEditorialIds.add(editorialSummary.editorialId)) {
                uniqueEditorialSummaries.add(editorialSummary);
            }
        }
        // The list is filled again in place, so code holding this list sees the unique entries.
        editorialSummaries.clear();
        editorialSummaries.addAll(uniqueEditorialSummaries);
    }

    public GetEditionDataTask.GetEditionDataTaskListener createGetEditionDataTaskListener() {
        return new GetEditionDataTask.GetEditionDataTaskListener() {
            @Override
            public void setupPager(Edition edition, PageMap[] pageMaps) {
                // The edition and page maps are stored even when the fragment is no longer added.
                // Only the adapter setup needs an attached fragment.
                ReadFragment.this.edition = edition;
                ReadFragment.this.pageMaps = pageMaps;

                if (isAdded()) {
                    adapter = new ReaderImageAdapter(getContext(), ReadFragment.this.edition,
                        orientation,
                        ReadFragment.this.pageMaps, ReadFragment.this);

                    pager.setAdapter(adapter);
                }

                // Without an explicit target, the DAO's last-read page-set and page ordinals are
                // used.
                if (args == null) {
                    args = dao.getLastReadPageSetIndexPageIndexByEditionId(ReadFragment.this.edition.editionID);
                }

                // Records the last page read before moving the pager. args is then cleared, so a
                // later reload starts from the stored position again.
                updateLastRead(args);
                updatePager(args);

                args = null;

                hideProgressSpinner();
                Activity activity = getActivity();

                // getActivity returns null when the fragment is no longer attached.
                if(activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        };
    }

    /**
     * A location with page-set ordinal below 1, that is the cover, records the first page as read
     * with page set id 0. It then recomputes and stores the percent read. Later locations are left
     * as stored.
     */
    private void updateLastRead(IssueLocationIndex args) {
        // If the last page read is the cover, record the first page as the last page read
        // and update the percentage read.
        if (args.pageSetOrdinal < 1) {
            long pageId;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses the first page map's page, and the other orientation uses the
                // first page of the first page set.
                pageId = pageMaps[0].page.pageID;
                dao.updateLastPageRead(edition.editionID, pageId, 0);
            } else {
                pageId = edition.pageSets.get(0).pages.get(0).pageID;
                dao.updateLastPageRead(edition.editionID, pageId, 0);
            }

            int pagesReadCount = dao.getPagesReadCount(editionId);
            int pagesCount = edition.pageCount;
            int percentRead = percentReadCalculator.calculate(pagesReadCount, pagesCount);
            dao.updatePercentageRead(edition.editionID, percentRead);
        }
    }

    public void changeToFullTextMode(EditorialSummary editorialSummary) {
    }
}
