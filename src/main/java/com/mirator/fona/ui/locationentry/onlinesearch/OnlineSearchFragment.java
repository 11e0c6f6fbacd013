package com.mirator.fona.ui.locationentry.onlinesearch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.fona.FonaFragment;
import com.mirator.fona.ui.locationentry.address.NvcInputFilter;
import com.mirator.userapi.common.AddressWithName;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Online search screen for fetching poi's and addresses.
 */
public class OnlineSearchFragment extends FonaFragment implements RecognitionListener, NvcInputFilter.InputChangedListener {

    public final static int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    /**
     * Callback interface for handling item click in the displayed search result address list.
     */
    public interface CallbackOnlineSearch {
        /**
         * Must be called when an address item in the search result list has been clicked.
         * @param address Selected address.
         */
        void onAddressItemClicked(AddressWithName address);
    }

    /**
     * Local variable holding the view reference.
     */
    private View mView;

    /**
     * EditText view for search text input.
     */
    private EditText mEditSearchText;

    /**
     * ListView for displying address search results.
     */
    private ListView mListView;

    /**
     * ImageView to show Microphone symbol
     */
    private ImageView mIvMicrophone;

    /**
     * Speech recognizer instances.
     */
    private SpeechRecognizer mSr = null;
    private SpeechRecognizer mSpeech = null;

    private Intent recognitionIntent;

    /**
     * ProgressBar for showing the record volume
     */
    private ProgressBar mpbSpeech;

    private String mToastText;

    private Context mContext;

    @Override
    public int getMenuResourceId() {
        return R.menu.online_search_actionbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //
        // Inflate the view.
        //
        mView = inflater.inflate(R.layout.fragment_online_search_result_list, container, false);

        //
        // Obtain the view references for further usage.
        //
        mEditSearchText = (EditText) mView.findViewById(R.id.etOnlineSearch);

        mEditSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //
                // Cause to call onPrepareOptionsMenu to update the menu items visibility, since the
                // search text has changed.
                //
                getActivity().invalidateOptionsMenu();

                //
                // A search text ending with an "ok" or "okay" tag triggers the search as if it has
                // been started from the keyboard.
                //
                String txt = mEditSearchText.getText().toString();
                // The tags need a leading space and are case-sensitive. "Berlin ok" triggers the
                // search, but "ok" alone or "Berlin OK" does not. Text written by speech
                // recognition or by setText also passes through here.
                if (txt.endsWith(" ok") || txt.endsWith(" okay")) {
                    hideKeyboard();
                    ((OnlineSearchScreen)getScreen()).startSearch();
                }
                //
                // A search text ending with a "start" tag also starts the search.
                //
                else if (txt.endsWith(" start") || txt.endsWith(" Start")) {
                    hideKeyboard();
                    ((OnlineSearchScreen)getScreen()).startSearch();
                }
            }
        });

        //
        // Attach an editor action listener to the search text field in order to start the search
        // from the keyboard.
        //
        mEditSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the default editor handling.
                boolean handled = false;

                //
                // Realize that pressing the done key also starts the search
                //
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    ((OnlineSearchScreen)getScreen()).startSearch();
                    handled = true;
                }

                return handled;
            }
        });

        mIvMicrophone = (ImageView) mView.findViewById(R.id.iv_microphone);
        mIvMicrophone.setVisibility(View.GONE);

        mpbSpeech = (ProgressBar) mView.findViewById(R.id.pbSpeech);
        mpbSpeech.setVisibility(View.GONE);
        // onRmsChanged truncates the level to int and ProgressBar clamps it to 0..10. For example,
        // 7.8 shows 7 and -2.1 shows 0.
        mpbSpeech.setMax(10);

            // Without an available recognition service mSr stays null. In that case the hint is
            // not changed, and a tap runs the permission and microphone checks but starts nothing.
            if (mSr != null) {
                mSr.destroy();
                mSr = null;
            }
            if (SpeechRecognizer.isRecognitionAvailable(this.getContext())) {
                mSr = SpeechRecognizer.createSpeechRecognizer(this.getContext());
                // Recognizer callbacks go to the inner listener class, not to this fragment's own
                // RecognitionListener methods.
                mSr.setRecognitionListener(new listener());

                // Set hint for the search field that touch selects for voice recognition now
                String speechCommand = getString(R.string.destination_select_for_voice_recognition);
                mEditSearchText.setHint(speechCommand);
            }

            mEditSearchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When permission is missing this only requests it. Listening does not start
                    // after the grant, so the user has to tap again.
                    if (!checkRecordingPermission()) {
                        showToast(getString(R.string.destination_audio_permission_not_granted));
                        return;
                    }

                    // Check if microphone is available
                    AudioManager manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    // A null audio manager skips the mute check instead of blocking recognition.
                    if (manager != null && manager.isMicrophoneMute()) {
                        showToast(getString(R.string.destination_microphone_muted));
                        return;
                    }

                    //
                    // Restrict voice recognition to the German language.
                    //
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "de-DE");
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.mirator.fona.ui.locationentry.address");

                    // Only one result is requested
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

                    if(mSr != null) {
                        mSr.startListening(intent);
                    }
                }
            });

        //
        // Create the array adapter and attach it to the list view in order to cause display of
        // such addresses and POI's which have been found via online search and stored in list view
        // adapter before destroying of the fragment due to a screen rotation.
        //
        mListView = (ListView) mView.findViewById(R.id.lvSearchResults);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                                 AddressWithName address = (AddressWithName) mListView.getItemAtPosition(position);
                                                 // Compared by reference. Tapping the entry that is
                                                 // already selected starts route calculation; any
                                                 // other tap selects that entry and checks its row.
                                                 if (address == ((OnlineSearchScreen) getScreen()).getSelectedAddress()) {
                                                     ((OnlineSearchScreen) getScreen()).startRouteCalculation();
                                                 } else {
                                                     ((CallbackOnlineSearch) getScreen()).onAddressItemClicked(address);
                                                     mListView.setItemChecked(position, true);
                                                     //
                                                     // Cause to call onPrepareOptionsMenu to update the menu items visibility, since the
                                                     // address item in the list has been clicked.
                                                     //
                                                     getActivity().invalidateOptionsMenu();
                                                 }
                                             }
                                         }
        );

        // After the view is recreated, e.g. on rotation, the adapter kept by the screen is
        // reattached only when it holds results. Otherwise the list gets neither adapter nor empty
        // view here.
        OnlineSearchListAdapter adapter = ((OnlineSearchScreen) getScreen()).getDataAdapter();
        if ((adapter != null) && (!adapter.isEmpty())) {
            mListView.setAdapter(adapter);
            mListView.setEmptyView(mView.findViewById(R.id.tvNothingFound));
        }

        //
        // Show keyboard once the search text field has the focus
        //
        if (mEditSearchText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        //
        // Destroy speech recognition object
        //
        if(mSr != null)
        mSr.destroy();
        super.onDestroy();
    }

    public void showWaitCursor() {

        // Does nothing before onCreateView has set mView. Hides the result content while the
        // spinner shows; hideWaitCursor reverses both.
        if(mView!=null) {

            ProgressBar pbar = (ProgressBar) mView.findViewById(R.id.pbOnlineSearch);

            LinearLayout llist = (LinearLayout) mView.findViewById(R.id.contentBox);

            llist.setVisibility(View.GONE);

            if(pbar!=null) {
                pbar.setVisibility(View.VISIBLE);
            }
        }

    }

    public void hideWaitCursor() {

        if(mView!=null) {

            ProgressBar pbar = (ProgressBar) mView.findViewById(R.id.pbOnlineSearch);

            LinearLayout llist = (LinearLayout) mView.findViewById(R.id.contentBox);

            llist.setVisibility(View.VISIBLE);

            if(pbar!=null) {
                pbar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the visibility status of the wait cursor.
     *
     * @return Visibility.
     */
    public int getVisibilityWaitCursor() {
        int visibility = View.GONE;
        // Stays GONE when there is no view yet or the layout has no pbOnlineSearch bar. This reads
        // the pbOnlineSearch bar that showWaitCursor and hideWaitCursor toggle.
        if(mView!=null) {

            ProgressBar pbar = (ProgressBar) mView.findViewById(R.id.pbOnlineSearch);

            if(pbar!=null) {
                visibility = pbar.getVisibility();
            }
        }

        return visibility;
    }

    /**
     * Gets the search text.
     * @return Search text.
     */
    public String getSearchText() {
        // At most one tag is stripped per call, e.g. "Berlin ok" becomes "Berlin". Writing the
        // stripped text back fires the text watcher again, so "Berlin ok ok" leaves "Berlin ok";
        // the search that this starts is refused while the wait cursor of the running one shows.
        // Both " start" and " Start" are stripped, as the watcher reacts to both.
        String txt = mEditSearchText.getText().toString();

        // Only the trailing tag is stripped, not occurrences inside the search text
        if (txt.endsWith(" ok")) {
            txt = txt.substring(0, txt.length() - " ok".length());
            mEditSearchText.setText(txt);
        }
        else if (txt.endsWith(" okay")) {
            txt = txt.substring(0, txt.length() - " okay".length());
            mEditSearchText.setText(txt);
        }
        else if (txt.endsWith(" start") || txt.endsWith(" Start")) {
            txt = txt.substring(0, txt.length() - " start".length());
            mEditSearchText.setText(txt);
        }

        return txt;
    }

    public void updateView(ArrayList<AddressWithName> foundAddresses) {

        // Null or empty results only set the "nothing found" empty view. An adapter attached
        // earlier stays, so the previous results remain listed.
        if ((mView != null) && (foundAddresses != null) && (foundAddresses.size() > 0)) {
            populateFoundAddressesForDisplay(mView, foundAddresses);
        }
        else {
            mListView.setEmptyView(mView.findViewById(R.id.tvNothingFound));
        }
    }

    /**
     * Populates the online searched addresses within the prepared layout.
     * @param view The current view used to access all children views for this page.
     * @param addresses List of searched addresses, which shall be displayed.
     */
    public void populateFoundAddressesForDisplay(View view, ArrayList<AddressWithName> addresses ) {
        //
        // Hide wait cursor.
        //
        hideWaitCursor();

        //
        // Prepare the organized data within the prepared layout
        //
        if ((addresses != null) && (!addresses.isEmpty())) {
            //
            // Close the keyboard.
            //
            hideKeyboard();

            //
            // Create the array adapter and attach it to the list view.
            //
            OnlineSearchListAdapter adapter =
                    new OnlineSearchListAdapter(view.getContext(), R.layout.listitem_online_search, addresses, (CallbackOnlineSearch)getScreen());
            //
            // Store the list adapter instance at this point because this contains all last found
            // addresses and POI's.
            //
            ((OnlineSearchScreen)getScreen()).setDataAdapter(adapter);

            mListView.setAdapter(adapter);
            mListView.setEmptyView(view.findViewById(R.id.tvNothingFound));
            // The first result is checked and reported to the screen as selected right away, so
            // the destination menu items appear without a tap.
            mListView.setItemChecked(0, true);
            AddressWithName address = (AddressWithName) mListView.getItemAtPosition(0);
            ((CallbackOnlineSearch)getScreen()).onAddressItemClicked(address);
            //
            // Cause to call onPrepareOptionsMenu to update the menu items visibility, since the
            // list of addresses and/or POI's has been obtained and shown.
            //
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Closes the keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getView();

        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // getCheckedItemPosition returns INVALID_POSITION (-1) when no row is checked, which hides
        // the three destination actions below.
        int position = mListView.getCheckedItemPosition();

        //
        // Only enable the online search button if a search text has been entered.
        //
        MenuItem mnuOnlineSearch = menu.findItem(R.id.action_online_search);
        // Any non-empty text counts, including text made only of spaces.
        mnuOnlineSearch.setVisible(mEditSearchText.getText().toString().length() > 0);

        //
        // Only enable the destination map button if a destination in the address list is in the state checked.
        //
        MenuItem mnudest = menu.findItem(R.id.action_destination_map);
        mnudest.setVisible(position >= 0);

        //
        // Only enable the add way point button if a destination in the address list is in the state checked.
        //
        MenuItem mnuAddDest = menu.findItem(R.id.action_add_waypoint);
        mnuAddDest.setVisible(position >= 0);

        //
        // Only enable the confirm route button if a destination in the address list is in the state checked.
        //
        MenuItem mnuConfirmRoute = menu.findItem(R.id.action_confirm_route);
        mnuConfirmRoute.setVisible(position >= 0);
    }

    @Override
    public void onInputChanged(String input) {}

    //functions for implementing RecognitionListener

    @Override
    public void onReadyForSpeech(Bundle params) {

        mIvMicrophone.setVisibility(View.VISIBLE);
        mpbSpeech.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float rmsdB) {

        mpbSpeech.setProgress((int) rmsdB);

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int error) {
        Timber.d("error " +  error);
        showToast("Error No.:" + error);
    }

    @Override
    public void onResults(Bundle bundle) {
        mIvMicrophone.setVisibility(View.GONE);
        mpbSpeech.setVisibility(View.GONE);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {

    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }

    /**
     * Each match overwrites the previous one, so the field ends with the last entry. An empty list
     * leaves the text unchanged. Every setText also runs the text watcher.
     */
    public void setSearchText(ArrayList<String> matches) {
        for (String match : matches) {
            mEditSearchText.setText(match);
        }
    }

    /**
     * Has a side effect: when the permission is missing, this issues the runtime request and
     * returns false at once, before the user answers.
     */
    public boolean checkRecordingPermission() {
        // Check if Recording permission is set
        if(getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }

        // Permission missing -> request permission
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_RECORD_AUDIO);
        return false;
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the audio permission
     * answer.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO = 1;


    // Callback for permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // An empty result array, as delivered when the request is interrupted, counts as a
                // denial. Only a denial gets feedback; a grant shows nothing.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(getString(R.string.destination_audio_permission_not_granted));
                }
            }
        }
    }

    private void showToast(String s)  {
        mToastText = s;
        mContext = getContext();
        // runOnUiThread uses the Thread object only as a Runnable, so no separate thread is
        // started and the toast is shown on the UI thread.
        getActivity().runOnUiThread(new Thread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, mToastText, Toast.LENGTH_LONG).show();
            }
        })
        );
    }

    //functions for implementing RecognitionListener
    class listener implements RecognitionListener
    {
        public void onReadyForSpeech(Bundle params)
        {
            Timber.d("onReadyForSpeech");
            mIvMicrophone.setVisibility(View.VISIBLE);
            mpbSpeech.setVisibility(View.VISIBLE);
        }
        public void onBeginningOfSpeech()
        {
            Timber.d("onBeginningOfSpeech");
        }
        public void onRmsChanged(float rmsdB)
        {
            mpbSpeech.setProgress((int) rmsdB);
            Timber.d("onRmsChanged: " + rmsdB);
        }
        public void onBufferReceived(byte[] buffer)
        {
            Timber.d("onBufferReceived");
        }
        public void onEndOfSpeech()
        {
            Timber.d("onEndofSpeech");
        }
        public void onError(int error)
        {
            Timber.d("error " +  error);
            // Unlike the fragment's own onError, this shows the toast directly rather than through
            // showToast.
            mIvMicrophone.setVisibility(View.GONE);
            mpbSpeech.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Error No.:" +error, Toast.LENGTH_LONG).show();
        }
        public void onResults(Bundle results)
        {
            mIvMicrophone.setVisibility(View.GONE);
            mpbSpeech.setVisibility(View.GONE);

            String str = new String();
            Timber.d("onResults " + results);
            // Only the first entry, the one with the highest confidence, is used. Setting it into
            // the field runs the text watcher, so a spoken phrase ending in " ok" or " start"
            // starts the search at once.
            ArrayList data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (data != null && data.size() > 0) {
                str += data.get(0);
                mEditSearchText.setText(str);
            }
        }
        public void onPartialResults(Bundle partialResults)
        {
            Timber.d("onPartialResults");
        }
        public void onEvent(int eventType, Bundle params)
        {
            Timber.d("onEvent " + eventType);
        }
    }

}
