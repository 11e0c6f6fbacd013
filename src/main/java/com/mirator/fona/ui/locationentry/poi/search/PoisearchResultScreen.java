/*
 * Runs a point-of-interest search around a center position for the categories of the selected
 * layers, shows the results in a list and lets the user narrow them by a typed name filter.
 * startSearch runs searchPois on a background task and stores the paged result in mFoundPois.
 * filterList then filters that list in another background task and keeps the output in
 * mFilteredPois. The typed expression, the scroll position and the adapter window are kept in
 * fields and written to the Bundle in onSaveState, so a returning screen can redraw saved results
 * (mUseSavedSearchResults) instead of searching again. The fragment's views are wired in
 * onFragmentReady, which also picks between redrawing and a new search.
 */
package com.mirator.fona.ui.locationentry.poi.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.model.poisearch.PoisearchModule;
import com.mirator.fona.model.poisearch.PoisearchSession;
import com.mirator.fona.model.poisearch.data.CreatePoiListData;
import com.mirator.fona.model.poisearch.data.FilterPoiListData;
import com.mirator.fona.ui.locationentry.poi.layers.Category;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.GeoCalc;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.NameItem;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.PoiLogicalExpression;
import com.mirator.userapi.common.PoiLogicalItem;
import com.mirator.userapi.common.PoiSearchArea;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class PoisearchResultScreen extends BaseScreen<PoisearchResultFragment> implements
        PoisearchResultFragment.ICallback {

    /**
     * Posted by onPoiItemClicked with the tapped Poi as its payload.
     */
    public static class PoiSelectedEvent extends PayloadFlowEvent<Poi> {
        public PoiSelectedEvent(Poi payload) {
            super(payload);
        }
    }

    private FonaModel mFonaModel = null;
    private PoisearchModule mPoisearchModule = null;

    /**
     * Reused by every search: searchPois clears both lists and refills them, so a new search never
     * carries over areas or categories from the last one.
     */
    private ArrayList<PoiSearchArea> mSearchAreas = new ArrayList<>();
    private ArrayList<Integer> mCategoryIds = new ArrayList<>();
    /**
     * Left empty and passed as-is to every search, so the search itself applies no name filter;
     * name filtering happens only in filterList.
     */
    private PoiLogicalExpression mLogicalExpression = new PoiLogicalExpression();
    /**
     * Overwritten in searchPois with the default locale's three-letter language code, for example
     * "deu" for German.
     */
    private String mFilterLanguageIso3 = new String();
    /**
     * Ground distance, 30 km; searchPois converts it to Mercator meters at the center's latitude
     * before building the search area.
     */
    private int mSearchRadiusMeter = 30000;
    /**
     * Passed to the search as the result limit, so in practice the count is not capped here.
     */
    private int mMaxPoiResults = Integer.MAX_VALUE;

    private PoiListAdapter mDataAdapter;
    private IPagedList<Poi> mFilteredPois;
    private IPagedList<Poi> mFoundPois;
    private ArrayList<PoiLayerInfo> mSelectedPoiLayers;
    private GeoPos mSearchCenter;
    private PoisearchSession mSession;
    private String mLastFilterExpression;
    /**
     * When true, the next afterTextChanged restores mLastFilterExpression instead of taking the
     * typed text; init and onFragmentReady set it when a non-empty filter has to be reapplied.
     */
    private boolean mReturnFromFilteredDetail;

    /**
     * Scroll state of the list, refreshed from the fragment after each search, each filter and
     * each item click, and saved in the Bundle.
     */
    private int mFirstVisibleItemPosition;
    private int mFirstVisibleItemOffset;

    private boolean mUseSavedSearchResults;

    /**
     * Bundle keys shared by onSaveState and onRestoreState; each value written by one is read back
     * by the other under the same key.
     */
    private static final String KEY_SEARCH_CENTER = "keySearchCenter";
    private static final String KEY_SELECTED_POI_LAYERS = "keySelectedPoiLayers";
    private static final String KEY_ADAPTER_START_INDEX = "keyAdapterStartIndex";
    private static final String KEY_ADAPTER_END_INDEX = "keyAdapterEndIndex";
    private static final String KEY_FIRST_VISIBLE_ITEM_POSITION = "keyFirstVisibleItemPosition";
    private static final String KEY_FIRST_VISIBLE_ITEM_OFFSET = "keyFirstVisibleItemOffset";
    private static final String KEY_LAST_FILTER_EXPRESSION = "keyLastFilterExpression";

    @Override
    protected void onSaveState(Bundle state) {
        // Each selected layer becomes its own JSON string in a String array, and the center
        // becomes a single JSON string. The adapter window is saved only when an adapter exists,
        // while the scroll state and filter expression are always saved.
        super.onSaveState(state);

        Gson gson = GsonHelper.gsonInstance();

        if (mSelectedPoiLayers != null) {
            String[] serializedLayers = new String[mSelectedPoiLayers.size()];

            for (int i = 0; i < mSelectedPoiLayers.size(); i++) {
                // serialize layers individually
                PoiLayerInfo layer = mSelectedPoiLayers.get(i);
                String serializedLayer = gson.toJson(layer);
                serializedLayers[i] = serializedLayer;
            }
            state.putStringArray(KEY_SELECTED_POI_LAYERS, serializedLayers);
        }
        if (mSearchCenter != null) {
            state.putString(KEY_SEARCH_CENTER, gson.toJson(mSearchCenter));
        }

        if (mDataAdapter != null) {
            state.putInt(KEY_ADAPTER_START_INDEX, getAdapterStartIndex());
            state.putInt(KEY_ADAPTER_END_INDEX, getAdapterEndIndex());
        }

        state.putInt(KEY_FIRST_VISIBLE_ITEM_POSITION, mFirstVisibleItemPosition);
        state.putInt(KEY_FIRST_VISIBLE_ITEM_OFFSET, mFirstVisibleItemOffset);
        state.putString(KEY_LAST_FILTER_EXPRESSION, mLastFilterExpression);
    }

    @Override
    protected void onRestoreState(Bundle state) {
        super.onRestoreState(state);

        Gson gson = GsonHelper.gsonInstance();

        // The layer list is rebuilt from scratch, and each JSON string becomes one PoiLayerInfo in
        // the same order as when it was saved.
        mSelectedPoiLayers = new ArrayList<>();
        String[] serializedLayers = state.getStringArray(KEY_SELECTED_POI_LAYERS);

        for (String s : serializedLayers) {
            PoiLayerInfo layer = gson.fromJson(s, PoiLayerInfo.class);
            mSelectedPoiLayers.add(layer);
        }

        String serializedSearchCenter = state.getString(KEY_SEARCH_CENTER);
        mSearchCenter = gson.fromJson(serializedSearchCenter, GeoPos.class);

        // The adapter window is restored only into an adapter that already exists; without one the
        // saved indexes are not read.
        if (mDataAdapter != null) {
            setAdapterStartIndex(state.getInt(KEY_ADAPTER_START_INDEX));
            setAdapterEndIndex(state.getInt(KEY_ADAPTER_END_INDEX));
        }

        mFirstVisibleItemPosition = state.getInt(KEY_FIRST_VISIBLE_ITEM_POSITION);
        mFirstVisibleItemOffset = state.getInt(KEY_FIRST_VISIBLE_ITEM_OFFSET);
        mLastFilterExpression = state.getString(KEY_LAST_FILTER_EXPRESSION);

        // A non-empty saved filter turns off reuse of saved results, so onFragmentReady starts a
        // new search and onSearchFinished then filters it with this expression.
        if (mLastFilterExpression != null && !mLastFilterExpression.equals("")) {
            mUseSavedSearchResults = false;  // to force list refresh with his filter expression later
        }
    }

    /**
     * Starts with no layers, a default GeoPos, no session or lists, an empty filter and the list
     * scrolled to the top.
     */
    public PoisearchResultScreen() {
        this(new ArrayList<PoiLayerInfo>(),
                new GeoPos(),
                null,
                null,
                null,
                "",
                0,
                0);

    }

    public PoisearchResultScreen(ArrayList<PoiLayerInfo> selectedPoiLayers,
                                 GeoPos searchCenter,
                                 PoisearchSession session,
                                 IPagedList<Poi> foundPois,
                                 IPagedList<Poi> filteredPois,
                                 String filterText,
                                 int firstVisibleItemPosition,
                                 int firstVisibleItemOffset) {
        // Passes a null adapter with window 0 to 0, so an adapter has to be supplied later through
        // setDataAdapter or init.
        super(false);
        init(selectedPoiLayers, searchCenter, session, foundPois, filteredPois, filterText,
                null, 0, 0, firstVisibleItemPosition, firstVisibleItemOffset);
    }

    /**
     * Replaces all search state at once. filterText must not be null, because it is compared with
     * equals; an empty string means no filter. A non-empty filter arms mReturnFromFilteredDetail
     * so it is reapplied once the input box is wired.
     */
    public void init(ArrayList<PoiLayerInfo> selectedPoiLayers,
                     GeoPos searchCenter,
                     PoisearchSession session,
                     IPagedList<Poi> foundPois,
                     IPagedList<Poi> filteredPois,
                     String filterText,
                     PoiListAdapter dataAdapter,
                     int adapterStartIndex,
                     int adapterEndIndex,
                     int firstVisibleItemPosition,
                     int firstVisibleItemOffset) {

        mSelectedPoiLayers = selectedPoiLayers;
        mSearchCenter = searchCenter;
        mSession = session;
        mFoundPois = foundPois;
        // The old filtered list is handed to destroyListInSdk before the new one replaces it; on
        // the first call from the constructor it is still null, so nothing happens.
        destroyListInSdk(mFilteredPois);
        mFilteredPois = filteredPois;
        mLastFilterExpression = filterText;
        mReturnFromFilteredDetail = !filterText.equals("");
        mDataAdapter = dataAdapter;

        // The adapter, when given, takes the window indexes and the same center the search uses.
        if (mDataAdapter != null) {
            mDataAdapter.setCurrentStartIndex(adapterStartIndex);
            mDataAdapter.setCurrentEndIndex(adapterEndIndex);
            mDataAdapter.setSearchCenter(mSearchCenter);
        }

        mFirstVisibleItemPosition = firstVisibleItemPosition;
        mFirstVisibleItemOffset = firstVisibleItemOffset;
    }

    @Override
    protected PoisearchResultFragment createFragment() {
        return new PoisearchResultFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.poisearch_search_results_actionbartitle;
    }

    @Override
    public boolean onEnter(Context ctx) {
        Timber.i("start");
        super.onEnter(ctx);
        return true;
    }


    @Override
    protected void onFragmentReady(final PoisearchResultFragment fragment) {
        Timber.i("onFragmentReady");
        // Initialize the EditText for receiving filter keywords
        final EditText searchEdit =
                (EditText) fragment.getView().findViewById(R.id.etSearchPois);

        if (searchEdit != null) {
            searchEdit.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable s) {
                                                      Timber.i("afterTextChanged()");
                                                      // Filtering happens only once a search has produced
                                                      // results and the search box is shown; any other
                                                      // text change is ignored.
                                                      if (mFoundPois != null && getFragment().isSearchInputVisible()) {
                                                          // The flag is used up on its first run, so every
                                                          // later edit records the typed text as the new
                                                          // filter expression.
                                                          if (mReturnFromFilteredDetail) {
                                                              mReturnFromFilteredDetail = false;
                                                              // Put the remembered last filter expression back into the input box
                                                              s.clear();
                                                              if (mLastFilterExpression != null) {
                                                                  s.append(mLastFilterExpression);
                                                              }
                                                          } else {
                                                              mLastFilterExpression = s.toString();
                                                          }
                                                          filterList(mFoundPois, mLastFilterExpression);
                                                      }
                                                  }
                                              }
            );

            // Gaining focus empties the box, which again goes through afterTextChanged above.
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((EditText) view).setText(null);
                    }
                }
            });

            if (mLastFilterExpression != null && !mLastFilterExpression.equals("")) {
                mReturnFromFilteredDetail = true;  // trigger reapplication of last filter expression
                getFragment().showSearchInput(mLastFilterExpression);
            }
        }

        // The clear button drops focus and keyboard, releases the filtered list and forgets the
        // expression before emptying the box, so the emptied text is not taken as a remembered
        // filter.
        ImageButton ibClearInput = (ImageButton) fragment.getView().findViewById(R.id.ibClearInput);

        if (ibClearInput != null) {
            ibClearInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdit.clearFocus();
                    getFragment().hideKeyboard();
                    destroyListInSdk(mFilteredPois);
                    mFilteredPois = null;
                    mLastFilterExpression = null;
                    searchEdit.setText("");
                }
            });
        }

        // Redraws saved results without searching again. When a filtered list exists it is shown
        // with the search box open, and the flag makes the next text change reapply the remembered
        // expression. Otherwise the full list is shown with the box hidden.
        if (mUseSavedSearchResults) {
            // Repopulate the list with last search results
            if (mFilteredPois != null) {
                // There was a filter in place, so show the filtered list
                fragment.updateView(mSelectedPoiLayers, mFilteredPois);
                mReturnFromFilteredDetail = true;

                fragment.showSearchInput(true);
            } else {
                fragment.updateView();
                fragment.showSearchInput(false);
            }
        } else {
            // Run a new search
            startSearch();
        }
    }

    @Override
    protected void onResume() {
        Timber.i("onResume");
    }

    @Override
    public void onLeave(Context ctx) {
        Timber.i("stop");
        // Hides the keyboard before the base class leaves the screen, while the fragment is still
        // reachable.
        getFragment().hideKeyboard();
        super.onLeave(ctx);
    }

    @Override
    public void onPoiItemClicked(Poi selectedPoi) {
        // Scroll state is captured before the event is posted, so getFirstVisibleItemPosition and
        // getFirstVisibleItemOffset return where the user was.
        mFirstVisibleItemPosition = getFragment().getFirstVisibleItemPosition();
        mFirstVisibleItemOffset = getFragment().getFirstVisibleItemOffset();
        post(new PoiSelectedEvent(selectedPoi));
    }

    private void startSearch() {
        // Without a center there is nothing to search, and no wait cursor is shown.
        if (mSearchCenter != null) {
            getFragment().showWaitCursor();

            // searchPois runs off the UI thread; everything that touches the fragment runs in
            // onPostExecute on the UI thread. foundPois may be null when searchPois returns null.
            new AsyncTask<Void, Void, IPagedList<Poi>>() {
                @Override
                protected IPagedList<Poi> doInBackground(Void... completionKeys) {
                    return searchPois();
                }

                @Override
                protected void onPostExecute(IPagedList<Poi> foundPois) {
                    getFragment().hideWaitCursor();
                    mFoundPois = foundPois;
                    // A new search drops any earlier filtered list; onSearchFinished then filters
                    // the fresh results again if an expression is remembered.
                    mFilteredPois = null;
                    getFragment().updateView();
                    mFirstVisibleItemPosition = getFragment().getFirstVisibleItemPosition();
                    mFirstVisibleItemOffset = getFragment().getFirstVisibleItemOffset();

                    onSearchFinished();
                }

            }.execute();
        }
    }

    /**
     * Reapplies only a non-empty remembered expression; with null or "" the unfiltered results
     * stay on screen.
     */
    private void onSearchFinished() {
        if (mLastFilterExpression != null && !mLastFilterExpression.equals("")) {
            filterList(mFoundPois, mLastFilterExpression);
        }
    }

    private IPagedList<Poi> searchPois() {
        // The model, module and session are fetched lazily and kept, so later searches reuse the
        // same session.
        if (mFonaModel == null) {
            mFonaModel = FonaApplication.get(getContext()).getFonaModel();
        }

        if (mPoisearchModule == null) {
            mPoisearchModule = mFonaModel.getPoisearchModule();
        }

        if (mSession == null) {
            mSession = mPoisearchModule.createSession();
        }
        // For example, 30000 ground meters at the center's latitude becomes the Mercator radius of
        // a single circular area around the center.
        int radius_merc_meter = GeoCalc.toMercatorMeter(mSearchCenter.getLatitude(),
                mSearchRadiusMeter);
        mSearchAreas.clear();
        mCategoryIds.clear();
        mSearchAreas.add(new PoiSearchArea(mSearchCenter.getLongitude(),
                mSearchCenter.getLatitude(), radius_merc_meter));

        // Only categories flagged as searchable add their id. A layer with no searchable
        // categories adds nothing, and duplicate ids across layers are all added.
        for (PoiLayerInfo p : mSelectedPoiLayers) {
            for (Category c : p.getCategories()) {
                if (c.isSearcheable()) {
                    mCategoryIds.add(c.getCategoryID());
                }
            }
        }

        Locale currentLocale = Locale.getDefault();
        mFilterLanguageIso3 = currentLocale.getISO3Language();

        CreatePoiListData createPoisearchListResult = mSession.searchPois(mMaxPoiResults, mSearchCenter,
                mSearchAreas, mCategoryIds, mLogicalExpression, mFilterLanguageIso3);

        if (createPoisearchListResult != null) {
            // The list is used only when the result names this same session object; any other
            // result, or no result, yields null.
            if (createPoisearchListResult.getSession() == mSession) {
                return createPoisearchListResult.getPoiList();
            }
        }
        return null;
    }

    public void filterList(final IPagedList<Poi> originalList,
                           final String filterExpression) {
        // Resolves the model and module the same lazy way as searchPois, because filterList can be
        // called before any search has run.
        if (mFonaModel == null) {
            mFonaModel = FonaApplication.get(getContext()).getFonaModel();
        }

        if (mPoisearchModule == null) {
            mPoisearchModule = mFonaModel.getPoisearchModule();
        }

        new AsyncTask<Void, Void, FilterPoiListData>() {
            @Override
            protected FilterPoiListData doInBackground(Void... param) {
                // The filter runs in the session that owns the original list, found through the
                // list's session handle, not through mSession.
                PoisearchSession session = mPoisearchModule.getSession(originalList.getSessionHandle());
                PoiLogicalExpression logExp = null;
                ArrayList<PoiLogicalItem> logItems;
                FilterPoiListData filterPoiListData = null;

                PoiLogicalItem logItem;
                ArrayList<Short> fontIds = new ArrayList<Short>();
                // Packs the name type's ordinal into the high byte and the sub-type's ordinal into
                // the low byte; ordinals 1 and 2 would give 0x0102, that is 258.
                short fontId = (short) (((short) NameItem.NameType.NT_NATIVE_NAME.ordinal() << 8) |
                        (short) NameItem.NameSubTypeRealName.NST_RN_GIVEN_LANGUAGE.ordinal());
                fontIds.add(fontId);
                mLastFilterExpression = filterExpression;
                // A single item matching filterExpression against that one name kind; the
                // expression holds only this item.
                logItem = new PoiLogicalItem((short) 4,
                        filterExpression, fontIds);
                logItems = new ArrayList<PoiLogicalItem>();
                logItems.add(logItem);

                logExp = new PoiLogicalExpression();
                logExp.setLogicalItems(logItems);

                // Any exception from the filter is logged and turned into a null result, which
                // onPostExecute then ignores, leaving the previous list on screen.
                try {
                    filterPoiListData = session.filterPoiList(originalList,
                            new ArrayList<>(), logExp);
                } catch (Exception e) {
                    Timber.e("[filterList] logical expression: '" + logExp + "', msg: " + e.getMessage());
                    filterPoiListData = null;
                }

                return filterPoiListData;
            }

            @Override
            protected void onPostExecute(FilterPoiListData filterPoiListData) {
                if (filterPoiListData != null) {
                    // The original list is taken from the result, the old filtered list goes
                    // through destroyListInSdk, and then the new filtered list is shown with the
                    // search box open.
                    mFoundPois = filterPoiListData.getOriginalPoiList();
                    destroyListInSdk(mFilteredPois);
                    mFilteredPois = filterPoiListData.getFilteredPoiList();
                    getFragment().updateView(mSelectedPoiLayers, mFilteredPois);
                    mFirstVisibleItemPosition = getFragment().getFirstVisibleItemPosition();
                    mFirstVisibleItemOffset = getFragment().getFirstVisibleItemOffset();

                    getFragment().showSearchInput(true);
                }
            }
        }.execute();
    }

    public boolean isUseSavedSearchResults() {
        return mUseSavedSearchResults;
    }

    public void setUseSavedSearchResults(boolean useSavedSearchResults) {
        mUseSavedSearchResults = useSavedSearchResults;
    }

    public IPagedList<Poi> getFoundPois() {
        return mFoundPois;
    }

    public IPagedList<Poi> getFilteredPois() {
        return mFilteredPois;
    }

    public ArrayList<PoiLayerInfo> getSelectedPoiLayers() {
        return mSelectedPoiLayers;
    }

    public PoiListAdapter getDataAdapter() {
        return mDataAdapter;
    }

    public void setDataAdapter(PoiListAdapter dataAdapter) {
        // The adapter must not be null; it takes the current search center at once.
        mDataAdapter = dataAdapter;
        mDataAdapter.setSearchCenter(mSearchCenter);
    }

    public PoisearchSession getSession() {
        return mSession;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_search_poi:
                // Toggles the search box; when it ends up hidden, the filtered reference is
                // dropped so a redraw from saved results shows the full list.
                getFragment().showSearchInput(!getFragment().isSearchInputVisible());

                if (!getFragment().isSearchInputVisible()) {
                    mFilteredPois = null;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * These four accessors require mDataAdapter to be set; onSaveState and onRestoreState call
     * them only after checking it.
     */
    public int getAdapterStartIndex() {
        return mDataAdapter.getCurrentStartIndex();
    }

    public void setAdapterStartIndex(int startIndex) {
        mDataAdapter.setCurrentStartIndex(startIndex);
    }

    public int getAdapterEndIndex() {
        return mDataAdapter.getCurrentEndIndex();
    }

    public void setAdapterEndIndex(int endIndex) {
        mDataAdapter.setCurrentEndIndex(endIndex);
    }

    public int getFirstVisibleItemPosition() {
        return mFirstVisibleItemPosition;
    }

    public int getFirstVisibleItemOffset() {
        return mFirstVisibleItemOffset;
    }

    /**
     * Null lists are ignored. Otherwise it resolves the model and module lazily like the other
     * methods and looks up the session named by the list's handle.
     */
    private void destroyListInSdk(IPagedList<Poi> poiList) {
        if (poiList != null) {
            if (mFonaModel == null) {
                mFonaModel = FonaApplication.get(getContext()).getFonaModel();
            }

            if (mPoisearchModule == null) {
                mPoisearchModule = mFonaModel.getPoisearchModule();
            }

            mPoisearchModule.getSession(poiList.getSessionHandle());
        }
    }

    public String getLastFilterExpression() {
        return mLastFilterExpression;
    }
}
