/*
 * Hosts an address-part entry screen: a text field whose input is checked against a list that
 * combines remembered entries with a paged result list, plus optional speech input. The lifecycle
 * wires the pieces in order: onAttach creates the NvcInputFilter, onCreateView finds the views and
 * sets up the recognizer, onStart builds the combined adapter from the screen's Callback and
 * subscribes to it, and onResume attaches the text watcher and runs an empty search. Each accepted
 * text change reaches onInputChanged, which refilters the adapter. Each adapter change feeds the
 * paged list's next valid characters back to the filter, so a following keystroke can be rejected.
 */
package com.mirator.fona.ui.locationentry.address;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.fona.ui.locationentry.BaseLocationEntryFragment;
import com.mirator.fona.ui.locationentry.ClearableEditText;
import com.mirator.userapi.RandomAccessListItem;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Subclasses supply the label, the history line and its flag icon, and handle the chosen item in
 * doCallback; T is the item type shared by both sub-adapters.
 */
public abstract class BaseEnterAddressItemFragment<T extends RandomAccessListItem> extends
        BaseLocationEntryFragment    implements NvcInputFilter.InputChangedListener{

    /**
     * Implemented by the screen returned from getScreen; onStart queries both adapters each time
     * the fragment starts and puts the remembered-entries adapter first.
     */
    public interface Callback<T> {
        AutoMemoryAdapter<T> getAutoMemoryAdapter();

        PagedListAdapter<T> getPagedListAdapter();
    }

    private ClearableEditText mText;
    private ListView mList;
    private ConcatFilterableAdapter<T> mAdapter;
    private PagedListAdapter<T> mPagedListAdapter;

    private NvcInputFilter mInputFilter;
    /**
     * Pushes the paged list's next valid characters into mInputFilter; registered in onStart and
     * unregistered in onStop.
     */
    private ListObserver<T> mListChangedObserver;
    private LinearLayout mEmptyViewLayout;

    //ASR items
    private ProgressBar mpbSpeech;
    private ImageView mIvMicrophone;
    /**
     * Null when the device offers no recognition service; a tap on the field then only runs the
     * permission and mute checks.
     */
    private SpeechRecognizer mSr = null;

    /**
     * Carry the message and context into the Runnable posted by showToast.
     */
    private String mToastText;
    private Context mContext;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the audio
     * permission request.
     */
    private final int MY_PERMISSIONS_RECORD_AUDIO =   1;


    protected abstract int getLabelResource();

    protected abstract CharSequence getHistoryText();

    protected abstract int getHistoryFlagId();

    protected abstract void doCallback(T item);


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_destination_address_item, container, false);

        mText = (ClearableEditText)v.findViewById(R.id.cus_addressitem);
        mList = (ListView) v.findViewById(R.id.lv_addressitem);

        mIvMicrophone = (ImageView) v.findViewById(R.id.iv_microphone);
        mIvMicrophone.setVisibility(View.GONE);

        mpbSpeech = (ProgressBar) v.findViewById(R.id.pbSpeech);
        mpbSpeech.setVisibility(View.GONE);
        // Progress follows the recognizer's RMS level cast to int, so a level of 10 fills the bar;
        // ProgressBar clamps values outside 0 to 10.
        mpbSpeech.setMax(10);

        final TextView tvLabel = (TextView) v.findViewById(R.id.tv_addressitem_label);
        tvLabel.setText(getLabelResource());

        // Releases any recognizer left from an earlier view creation before a new one is made, so
        // only one stays bound to the recognition service.
        if(mSr != null)
        {
            mSr.destroy();
            mSr = null;
        }
        if(SpeechRecognizer.isRecognitionAvailable(getContext()))
        {
            mSr = SpeechRecognizer.createSpeechRecognizer(getContext());
            mSr.setRecognitionListener(new listener());
            // The voice hint appears only when recognition is available.
            mText.setHint(getString(R.string.destination_select_for_voice_recognition));
        }

        return v;
    }

    @Override
    public void onDestroy() {
        // Frees the connection to the recognition service.
        if(mSr != null)
            mSr.destroy();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Created here, before onCreateView and onStart use it, and kept while attached, so its
        // NVC stack and last search survive a stop and start.
        mInputFilter = new NvcInputFilter();
    }

    @Override
    public void onDetach () {

        mText.removeTextChangedListener(mInputFilter);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapters are fetched again on each start; their order matters because remembered
        // entries come first and convertToString formats items with the first adapter.
        mPagedListAdapter = getCallback().getPagedListAdapter();
        mAdapter = new ConcatFilterableAdapter<>( getCallback().getAutoMemoryAdapter(), mPagedListAdapter );
        mListChangedObserver = new ListObserver<T>(mInputFilter, mPagedListAdapter);
        mAdapter.registerDataSetObserver(mListChangedObserver);

        mList.setAdapter(mAdapter);

        // The no-data layout is hidden and the list gets no empty view; subclasses reach the
        // layout through getEmptyViewLayout.
        mEmptyViewLayout = (LinearLayout) getView().findViewById(R.id.llNoDataFound);
        mEmptyViewLayout.setVisibility(View.GONE);
        mList.setEmptyView(null);

        mList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns null for a position beyond the counts known to the combined
                // adapter, so such clicks are ignored.
                T t = (T) mAdapter.getItem(i);
                if(t != null)
                    doCallback(t);
            }
        });

        // Paired with the removal in onStop, so filter notifications reach this fragment only
        // while it is started.
        mInputFilter.addInputChangedListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        final TextView tvHistory = (TextView) getView().findViewById(R.id.tv_addressitem_history);

        tvHistory.setText(" " + getHistoryText());
        tvHistory.setCompoundDrawablesWithIntrinsicBounds(getHistoryFlagId(),0, 0,0);

        mText.requestFocus();

        mText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Without the permission, this requests it and stops; the user must tap again
                // after granting.
                if (!checkRecordingPermission()) {
                    showToast(getString(R.string.destination_audio_permission_not_granted));
                    return;
                }
                AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
                if(audioManager != null && audioManager.isMicrophoneMute()){
                    showToast(getString(R.string.destination_microphone_muted));
                    return;
                }
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Recognition runs in German free-form mode with a single result, which onResults
                // writes into the field.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "de-DE");

                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        "com.mirator.fona.ui.locationentry.address");

                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

                if(mSr != null)
                    mSr.startListening(intent);

            }


        });

        // Opens the soft keyboard for the field that has just requested focus.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);

        // Added here and removed in onPause, so typing is filtered only while resumed; the empty
        // onInputChanged call then refreshes the list with no constraint.
        mText.addTextChangedListener(mInputFilter);
        onInputChanged("");
    }

    @Override
    public void onPause() {
        mText.removeTextChangedListener(mInputFilter);
        super.onPause();
    }

    @Override
    public void onStop() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        // Stops NVC updates while stopped; onStart registers a new observer on a new adapter.
        mAdapter.unregisterDataSetObserver(mListChangedObserver);

        mInputFilter.removeInputChangedListener(this);
        super.onStop();
    }


    @Override
    public void onInputChanged(String newInput){

        // Filtering runs on the Filter's worker thread, and the results are published back on the
        // UI thread.
        mAdapter.getFilter().filter(newInput);
    }

    protected Callback<T> getCallback(){

        // The screen must implement Callback; otherwise the cast throws ClassCastException when
        // onStart calls this.
        return (Callback<T>) getScreen();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        final MenuItem menuAddWaypoint = menu.findItem(R.id.action_add_waypoint);
        // Hides the add-waypoint action of the shared destination action bar menu on this screen.
        menuAddWaypoint.setVisible(false);
    }


    @Override
    public int getMenuResourceId() {
        return R.menu.destination_actionbar;
    }


    public T getUniqueListItem(){

        // Returns the only entry when the combined list holds exactly one item, else null;
        // getCount reports the summed sub-adapter counts.
        return mList.getCount() == 1 ? (T) mList.getItemAtPosition(0) : null;
    }

    protected ConcatFilterableAdapter<T> getAdapter(){
        return mAdapter;

    }
    protected ListView getListView(){
        return mList;
    }

    protected LinearLayout getEmptyViewLayout()
    {
        return  mEmptyViewLayout;
    }

    /**
     * Runs on each change of the combined adapter and stores the paged list's next valid
     * characters for the current input length, which NvcInputFilter uses to reject the next
     * keystroke.
     */
    static class ListObserver<T> extends DataSetObserver {

        private NvcInputFilter mInputFilter;
        private PagedListAdapter<T> mPagedListAdapter;

        public ListObserver(NvcInputFilter inputFilter, PagedListAdapter<T> pagedListAdapter){
            mPagedListAdapter = pagedListAdapter;
            mInputFilter = inputFilter;

        }
        @Override
        public void onChanged(){
            super.onChanged();
            mInputFilter.setNvc(mPagedListAdapter.getNextValidChars());
        }

        @Override
        public void onInvalidated(){
            super.onInvalidated();
        }
    }


    /******************** ASR Listener Class*****************************/

    class listener implements RecognitionListener
    {
        public void onReadyForSpeech(Bundle params)
        {
            mIvMicrophone.setVisibility(View.VISIBLE);
            mpbSpeech.setVisibility(View.VISIBLE);
        }
        public void onBeginningOfSpeech()
        {
            Timber.d("onBeginningOfSpeech");
        }
        public void onRmsChanged(float rmsdB)
        {
            // The cast truncates the level, so levels between -1 and 1 show as 0.
            mpbSpeech.setProgress((int) rmsdB);
        }
        public void onBufferReceived(byte[] buffer)
        {
        }
        public void onEndOfSpeech()
        {
        }
        /**
         * Hides the speech indicators and shows the raw recognizer error code.
         */
        public void onError(int error)
        {
            Timber.d("error " +  error);
            mIvMicrophone.setVisibility(View.GONE);
            mpbSpeech.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Error No.:" + error, Toast.LENGTH_LONG).show();
        }
        public void onResults(Bundle results)
        {
            mIvMicrophone.setVisibility(View.GONE);
            mpbSpeech.setVisibility(View.GONE);
            String str = new String();
            // Only the first hypothesis is used; setting the text triggers the NvcInputFilter just
            // as typing does, so the list updates through the usual path.
            ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (data != null && data.size() > 0)
            {
                str += data.get(0);
                mText.setText(str);
            }
        }
        public void onPartialResults(Bundle partialResults)
        {
        }
        public void onEvent(int eventType, Bundle params)
        {
        }
    }

    public boolean checkRecordingPermission(){

        // Returns true only when RECORD_AUDIO is already granted; otherwise it starts the system
        // request, whose answer arrives in onRequestPermissionsResult.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSIONS_RECORD_AUDIO
            );
            return false;

        }    else{
            return true;

        }
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        switch (requestCode) {
            // A grant takes no action here, so listening starts on the next tap; a denial or a
            // cancelled request shows a toast.
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    showToast(getString(R.string.destination_audio_permission_not_granted));
                }
                return;
            }
        }

    }

    private void showToast(String strcenterMsg)
    {
        // The message and context pass through fields to the Runnable, which runOnUiThread runs on
        // the UI thread, so callers on any thread can use this.
        mToastText = strcenterMsg;
        mContext =getContext();

        getActivity().runOnUiThread(new Thread(new Runnable() {
            public void run() {

                Toast.makeText(mContext, mToastText, Toast.LENGTH_LONG).show();
            }
        }));
    }

}
