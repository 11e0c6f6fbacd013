/*
 * Fragment that shows POI search results in a list, with a search field, a wait indicator and
 * keyboard control. Its data comes from the owning PoisearchResultScreen. updateView passes the
 * selected layers and found POIs to populateFoundPoisForDisplay. That method builds a new
 * PoiListAdapter, copies the page window from the adapter the screen held, and stores the new
 * adapter back on the screen. It then restores the scroll position the screen supplies.
 * getFirstVisibleItemPosition and getFirstVisibleItemOffset report scrolling in the same form
 * setSelectionFromTop takes.
 */
package com.mirator.fona.ui.locationentry.poi.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.userapi.common.Poi;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

public class PoisearchResultFragment extends FonaFragment {

    private PoiListAdapter mDataAdapter;
    /**
     * Set in onCreateView; the wait-cursor and updateView methods log and skip their view work
     * while it is null.
     */
    private View mView;

    public PoisearchResultFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_poisearch_result_list, container, false);
        return mView;
    }

    /**
     * Zeigt Wait-Cursor und versteckt Eingabefeld.
     */
    public void showWaitCursor() {
        if (mView == null) {
            Timber.e("mView has not yet been created.");
        } else {
            // Show Progress Bar
            ProgressBar pb = (ProgressBar) mView.findViewById(R.id.pbSearchPois);
            LinearLayout contentBox = (LinearLayout) mView.findViewById(R.id.contentBox);

            // The content box is hidden even when the layout has no progress bar; only the bar is
            // null-checked.
            contentBox.setVisibility(View.GONE);
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
        }
    }

    /* Versteckt Wait-Cursor und zeigt Eingabefeld */
    public void hideWaitCursor() {
        if (mView == null) {
            Timber.e("mView has not yet been created.");
        } else {
            ProgressBar pb = (ProgressBar) mView.findViewById(R.id.pbSearchPois);
            LinearLayout contentBox = (LinearLayout) mView.findViewById(R.id.contentBox);

            contentBox.setVisibility(View.VISIBLE);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the input for POI list search.
     *
     * @param isVisible if set to 'true' then input will be visible.
     *                  If set to 'false' then the input will be hidden.
     */
    public void showSearchInput(boolean isVisible) {
        EditText etSearchPois = (EditText) mView.findViewById(R.id.etSearchPois);
        ImageButton ibClearInput = (ImageButton) mView.findViewById(R.id.ibClearInput);

        if (etSearchPois != null) {
            etSearchPois.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        if (ibClearInput != null) {
            ibClearInput.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        // requestFocus returns true only when the field takes focus; the keyboard is shown only
        // then and hidden otherwise.
        if (etSearchPois.getVisibility() == View.VISIBLE && etSearchPois.requestFocus()) {
            // Du bist in Textbox, bitte anzeigen
            showKeyboard();
        } else {
            // Du bist nicht in Textbox, bitte verstecken
            hideKeyboard();
        }
    }

    /**
     * Shows the input for POI list search and fills in the query.
     *
     * @param query The query to search for.
     */
    public void showSearchInput(String query) {
        EditText etSearchPois = (EditText) mView.findViewById(R.id.etSearchPois);
        ImageButton ibClearInput = (ImageButton) mView.findViewById(R.id.ibClearInput);

        if (etSearchPois != null) {
            etSearchPois.setVisibility(View.VISIBLE);
        }

        if (ibClearInput != null) {
            ibClearInput.setVisibility(View.VISIBLE);
        }

        if (etSearchPois.getVisibility() == View.VISIBLE && etSearchPois.requestFocus()) {
            // Du bist in Textbox, bitte anzeigen
            showKeyboard();
            // The query is written only when the field got focus; otherwise its text is left as it
            // was.
            etSearchPois.setText(query);
        } else {
            // Du bist nicht in Textbox, bitte verstecken
            hideKeyboard();
        }
    }

    /**
     * Checks, if the search input is currently visible.
     * @return Returns 'true', if search input is visible. Returns 'false' if not.
     */
    public boolean isSearchInputVisible() {
        EditText etSearchPois = (EditText) mView.findViewById(R.id.etSearchPois);
        // A field missing from the layout counts as hidden.
        return etSearchPois != null && etSearchPois.getVisibility() == View.VISIBLE;
    }
	
	/**
	 * Implemented by the screen passed to PoiListAdapter; receives the Poi stored in the tapped
	 * row's name tag.
	 */
	public interface ICallback {
        void onPoiItemClicked(Poi poi);
    }

    /**
     * Pulls layers and results from the screen. Each missing piece is logged on its own, and the
     * list is rebuilt only when the view, layers and results are all present.
     */
    public void updateView() {

        // Guard Clauses
        if (mView == null) {
            Timber.e("[updateView] mView has not yet been created.");
        }
        if (((PoisearchResultScreen)getScreen()).getSelectedPoiLayers() == null) {
            Timber.e("[updateView] mSelectedPoiLayers is null.");
        }
        if (((PoisearchResultScreen)getScreen()).getFoundPois() == null) {
            Timber.e("[updateView] mFoundPois is null.");
        }

        PoisearchResultScreen poisearchResultScreen = (PoisearchResultScreen)getScreen();

        if (mView != null && poisearchResultScreen.getSelectedPoiLayers() != null && poisearchResultScreen.getFoundPois() != null) {
            populateFoundPoisForDisplay(mView, poisearchResultScreen.getSelectedPoiLayers(), poisearchResultScreen.getFoundPois());
        }
    }


    /**
     * Same checks as the screen-based updateView, but with the data passed in.
     */
    public void updateView(ArrayList<PoiLayerInfo> selectedPoiLayers, IPagedList<Poi> foundPois) {

        // Guard-Clause
        if (mView == null) {
            Timber.e("mView has not yet been created.");
        }
        if (selectedPoiLayers == null) {
            Timber.e("Parameter selectedPoiLayers is null.");
        }
        if (foundPois == null) {
            Timber.e("Parameter foundPois is null.");
        }

        if (mView != null && selectedPoiLayers != null && foundPois != null) {
            populateFoundPoisForDisplay(mView, selectedPoiLayers,  foundPois);
        }
    }

    private void populateFoundPoisForDisplay(View view, ArrayList<PoiLayerInfo> selectedPoiLayers, IPagedList<Poi> foundPois) {

        // Guard-Clause (Stop, if foundPois is not set)
        if (foundPois != null)
        {
            // Check, if an adapter exists
            mDataAdapter = ((PoisearchResultScreen) getScreen()).getDataAdapter();

            if (mDataAdapter == null) {
                // On first display a temporary adapter is built from the screen's data and
                // registered, so the lookup below always finds one; a fresh adapter's window is
                // [0,0).
                mDataAdapter = new PoiListAdapter(view.getContext(), R.layout.listitem_poi_item, ((PoisearchResultScreen) getScreen()).getSelectedPoiLayers(),
                        ((PoisearchResultScreen) getScreen()).getFoundPois(), (ICallback) getScreen());
                ((PoisearchResultScreen) getScreen()).setDataAdapter(mDataAdapter);
            }

            // default startIndex
            int startIndex = 0;

            // default endIndex
            int endIndex = foundPois.getPageSize();

            // Sichere aktuellen Listenstand
            PoiListAdapter adapter = ((PoisearchResultScreen) getScreen()).getDataAdapter();

            // The previous adapter's window is copied, e.g. [20,40) stays [20,40) on the
            // replacement.
            if(adapter != null) {
                startIndex = adapter.getCurrentStartIndex();
                endIndex = adapter.getCurrentEndIndex();
            }
            // Create Adapter with data
            mDataAdapter = new PoiListAdapter(view.getContext(), R.layout.listitem_poi_item, selectedPoiLayers, foundPois, (ICallback) getScreen());

            // The PoiListAdapter constructor reset the window through setList, so the saved
            // indices are applied only after it.
            mDataAdapter.setCurrentStartIndex(startIndex);
            mDataAdapter.setCurrentEndIndex(endIndex);

            // Publish results of search.
            ((PoisearchResultScreen) getScreen()).setDataAdapter(mDataAdapter );

            // Get the search result list view and assign the adapter.
            ListView listView = (ListView) view.findViewById(R.id.lvFoundPois);
            listView.setAdapter(mDataAdapter);
            // The empty view takes the list's place while the adapter count is 0.
            listView.setEmptyView(view.findViewById(R.id.tvNoPoisFound));

            // The scroll restore runs only when there are rows; the screen supplies the item
            // position and pixel offset.
            if (mDataAdapter.getCount() > 0) {
                // Lade aktuelle Top-Position der Liste.
                PoisearchResultScreen screen = (PoisearchResultScreen) getScreen();

                listView.setSelectionFromTop(screen.getFirstVisibleItemPosition(), screen.getFirstVisibleItemOffset());
            }
        }
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.poi_list_actionbar;
    }

    public int getFirstVisibleItemPosition() {
        // Adapter position of the first visible row.
        return ((ListView) mView.findViewById(R.id.lvFoundPois)).getFirstVisiblePosition();
    }

    public int getFirstVisibleItemOffset() {
        ListView lv = (ListView) mView.findViewById(R.id.lvFoundPois);

        View v = lv.getChildAt(0);
        // Top of the first child relative to the list's top padding, negative when that row is
        // partly scrolled off; 0 when no row is laid out.
        return (v == null) ? 0 : (v.getTop() - lv.getPaddingTop());
    }

    public void showKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Targets whichever view holds focus; after showSearchInput succeeds, that is the search
        // field.
        im.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so the keyboard closes whichever view has focus.
        im.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
