/*
 * Bundles a poisearch session with an int list handle, a start index and a list of random-access
 * items. The constructor sets each value once, with no checks, and the getters only read them
 * back.
 */
package com.mirator.fona.model.poisearch.data;

import com.mirator.fona.model.poisearch.PoisearchSession;
import com.mirator.userapi.RandomAccessListItem;

import java.util.ArrayList;

public class AccessPoiListData {
    private PoisearchSession mSession;
    private int mListHandle;
    private int mStartIndex;
    private ArrayList<RandomAccessListItem> mList;

    public AccessPoiListData(PoisearchSession session, int listHandle, int startIndex, ArrayList<RandomAccessListItem> list) {
        mSession = session;
        mListHandle = listHandle;
        mStartIndex = startIndex;
        mList = list;
    }

    public PoisearchSession getSession() {
        return mSession;
    }

    public int getListHandle() {
        return mListHandle;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    /**
     * Returns the same list reference passed to the constructor, so changes made through it are
     * seen by every holder of this object.
     */
    public ArrayList<RandomAccessListItem> getList() {
        return mList;
    }
}
