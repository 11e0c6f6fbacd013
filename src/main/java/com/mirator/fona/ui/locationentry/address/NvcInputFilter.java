/*
 * Watches an editable field and rejects a typed character when it is not among the valid next
 * characters known for the text before it, restoring the last accepted text. Accepted text is
 * passed on to every registered InputChangedListener. Valid characters arrive through setNvc after
 * each search and are stacked by the length of the last accepted input, so entry i holds the
 * characters allowed after i characters.
 */
package com.mirator.fona.ui.locationentry.address;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NvcInputFilter implements TextWatcher {

    private String mLastSearch = "";
    private List<String> mNvcStack = new ArrayList<>();
    private List<InputChangedListener> mListeners = new ArrayList<>();
    /**
     * Set while the filter rewrites the text itself, so the afterTextChanged call that this
     * rewrite causes is ignored.
     */
    private boolean mPerformingChange;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {

        if(mPerformingChange){
            return;
        }

        String newInput = s.toString();
        if(mLastSearch != null && mLastSearch.equals(newInput)){
            return;
        }

        String nvc = getNvcFor(newInput);

        // True only when the new text extends the last search and its first added character,
        // lowercased, is missing from the stored set. Example: with last search "ber" and entry 3
        // holding "lg", "berl" is accepted and "bera" is reverted to "ber". Deletions, edits
        // inside the text and inputs with no stored set all pass.
        boolean newInputIsMutanted =
                mLastSearch != null
                        && nvc != null
                        && newInput.length() >= mLastSearch.length()
                        && newInput.substring(0, mLastSearch.length()).equals(mLastSearch)
                        && !nvc.contains(Character.toString(newInput.charAt(mLastSearch.length())).toLowerCase(Locale.getDefault() ) );
        if( newInputIsMutanted ){

            mPerformingChange = true;
            s.clear();
            s.append(mLastSearch);
            mPerformingChange = false;

        }else{

            fireInputChanged(newInput);
            mLastSearch = newInput;
        }

    }

    public NvcInputFilter addInputChangedListener(InputChangedListener listener){

        if( listener != null ){
            mListeners.add( listener );
        }

        return this;
    }

    public NvcInputFilter removeInputChangedListener(InputChangedListener listener){

        mListeners.remove(listener);
        return this;
    }

    protected String getNvcFor(String input){

        int ls = input.length();
        // Entry len-1 holds the characters allowed after the first len-1 characters; returns null
        // for empty input or when nothing is stored that deep.
        String result = (ls > 0 && ls <=  mNvcStack.size()) ? mNvcStack.get(ls-1) : null;
        return result;
    }

    public void setNvc(String nvc){

        // Stores nvc at the index equal to the last accepted input length, appending when the
        // stack ends there and overwriting otherwise; a gap means the stack lags behind the input,
        // so the value is dropped.
        final int ls = mLastSearch.length();

        if (ls == mNvcStack.size()){

            mNvcStack.add( ls, nvc );

        }else if( ls > mNvcStack.size() ){

            return; // if the stack is not synchronized with the input just quit

        }else{

            mNvcStack.set(ls, nvc);
        }
    }

    private void fireInputChanged(String newInput){
        for(InputChangedListener listener:mListeners){
            listener.onInputChanged(newInput);
        }
    }

    public interface InputChangedListener{
        void onInputChanged( String newInput );
    }
}
