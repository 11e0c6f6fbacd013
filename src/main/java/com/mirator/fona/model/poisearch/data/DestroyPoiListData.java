/*
 * Pairs a poisearch session and an int list handle with a success flag. All three are fixed by the
 * constructor, so isSuccess reports exactly what the creator passed.
 */
package com.mirator.fona.model.poisearch.data;

import com.mirator.fona.model.poisearch.PoisearchSession;

public class DestroyPoiListData {
    private PoisearchSession mSession;
    private int mListHandle;
    private boolean mSuccess;

    public DestroyPoiListData(PoisearchSession session, int listHandle, boolean success) {
        mSession = session;
        mListHandle = listHandle;
        mSuccess = success;
    }

    public PoisearchSession getSession() {
        return mSession;
    }

    public int getListHandle() {
        return mListHandle;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
