/*
 * Pages forward and backward through a remote result list, twelve items at a time, by calling an
 * AccessFunction with inclusive index ranges. mCurrentStart holds the index just past the last
 * item returned. A short page shrinks the list length to that index, so hasNextPage turns false.
 */
package com.mirator.fona.model.geocoder;

import android.annotation.SuppressLint;

import timber.log.Timber;

@SuppressLint("DefaultLocale")
public class PagedList<T> implements IPagedList<T> {

    static final int PAGE_SIZE = 12;

    private int mCurrentStart = 0;
    private int mListLength;
    private int mListHandle;
    private char[] mNextValidChars;
    private IPagedList.AccessFunction<T> mAccess;
    private int mSessionHandle;

    public PagedList(AccessFunction<T> accessFunction, int listHandle, int sessionHandle, int listLength, char[] nextValidChars) {
        this.mListHandle = listHandle;
        this.mListLength = listLength;
        this.mNextValidChars = nextValidChars;
        this.mAccess = accessFunction;
        this.mSessionHandle = sessionHandle;
    }

    public PagedList(AccessFunction<T> accessFunction, int listHandle, int listLength, char[] nextValidChars) {
        this.mListHandle = listHandle;
        this.mListLength = listLength;
        this.mNextValidChars = nextValidChars;
        this.mAccess = accessFunction;
        this.mSessionHandle = -1;
    }

    public boolean hasNextPage() {
        Timber.d(String.format("hasNextPage: currentStart: %d, listLength: %d", mCurrentStart, mListLength));
        return mCurrentStart < mListLength;
    }

    /**
     * True only once more than one page has been consumed; for example, after the first page
     * mCurrentStart is 12, which gives false.
     */
    public boolean hasPreviousPage() {
        return mCurrentStart > getPageSize();
    }

    public T[] nextPage() {
        Timber.d("[nextPage]");
        int listLength = mListLength;
        int start = mCurrentStart;
        // End index is inclusive and clamped to the last item; for example, with length 30 and
        // start 24, end is 29 and at most 6 items come back.
        int end = Math.min(start + PAGE_SIZE - 1, listLength - 1);

        T[] array = mAccess.accessList(mListHandle, start, end);
        mCurrentStart += array.length;

        // A short or empty page (from failure) fixes the length at the items seen; for example, 6
        // items after start 24 sets the length to 30.
        if (array.length < PAGE_SIZE)
            mListLength = mCurrentStart;

        Timber.d(String.format("[nextPage] start: %d len: %d", mCurrentStart, mListLength));

        return array;
    }

    public T[] previousPage() {
        Timber.d("[previousPage]");
        int listLength = mListLength;
        // Steps back from the current page's start by one page, clamped at 0; for example, with
        // mCurrentStart 30, (29/12)*12 is 24, minus 12 gives 12, so items 12 to 23 are fetched.
        int start = Math.max((mCurrentStart - 1) / PAGE_SIZE * PAGE_SIZE - PAGE_SIZE, 0);
        mCurrentStart = start;
        int end = Math.min(start + PAGE_SIZE - 1, listLength - 1);

        T[] array = mAccess.accessList(mListHandle, start, end);
        mCurrentStart += array.length;

        Timber.d(String.format("[previousPage] start: %d len: %d", mCurrentStart, mListLength));

        return array;
    }

    public char[] getNextValidChars() {
        return mNextValidChars;
    }

    public int getListLength() {
        return mListLength;
    }

    public int getListHandle() {
        return mListHandle;
    }

    public int getSessionHandle() {
        return mSessionHandle;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }
}
