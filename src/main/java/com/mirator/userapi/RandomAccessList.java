package com.mirator.userapi;

import android.util.SparseArray;

import com.mirator.userapi.inmsg.InMsgAccessRandomListData;
import com.mirator.userapi.outmsg.RandomAccessListAccessFailure;

/** Spool and index tool for random access results. */
public class RandomAccessList implements IMsgObserver {
     
     private static final int DEFAULT_PAGE_SIZE = 10;
     
     /**
     * Holds pages of SDK response items. The key represents the page scope,
     * starting with zero. The data are copied from chunks. The size of a page
     * is defined as mPageSize.
     */
     private final SparseArray<RandomAccessListItem[]> mPages;
     private final SDKComm mSDKComm;
     private final IRandomAccessListOwner mOwner;
     private int mSessionHandle;
     
     // Synchronized data.
     private int mCount;
     private int mHandle;
     private int mScrollNext;
     private int mPageSize;
     
     private final InMsgID mAccessEvent;
     private final OutMsgID mResultEvent;
     private final OutMsgID mFailureEvent;
     private final boolean mImplicitIndexerRequest;
     

	 /**
	 * @param owner
	 *            The owner implementing the {@link IRandomAccessListOwner}
	 *            protocol.
	 * @param accessEvent
	 *            The message sent to access an item. This message must have the
	 *            special structure as defined in
	 *            {@link InMsgAccessRandomListData}.
	 * @param resultEvent
	 *            The associated result containing the data for the access
	 *            request.
	 * @param failureEvent
	 *            The associated failure message for unsuccessful operation of
	 *            at least one item.
	 * @param pageSize
	 *            The amount of data to fetch at once from the SDK.
	 * @param implicitIndexerRequest
	 *            Whether merely a {@link #getItemAt(int)} request will initiate
	 *            the access of the resp. page.
	 * @param sdkComm
	 *            The {@link SDKComm} instance.
	 */
    public RandomAccessList(final IRandomAccessListOwner owner,
	    final InMsgID accessEvent, final OutMsgID resultEvent,
	    final OutMsgID failureEvent, final int pageSize,
	    final boolean implicitIndexerRequest, final SDKComm sdkComm) {

	mAccessEvent = accessEvent;
	mResultEvent = resultEvent;
	mFailureEvent = failureEvent;
	mOwner = owner;
	mSessionHandle = -1;
	// Clamping to at least one keeps the page-number divisions from dividing by zero.
	mPageSize = Math.max(pageSize, 1);
        mImplicitIndexerRequest = implicitIndexerRequest;

	mCount = 0;

	mPages = new SparseArray<RandomAccessListItem[]>();

	mSDKComm = sdkComm;
	mSDKComm.registerObserver(mResultEvent, this);
	mSDKComm.registerObserver(mFailureEvent, this);
    }
     
    public RandomAccessList(final IRandomAccessListOwner owner,
	    final InMsgID accessEvent, final OutMsgID resultEvent,
	    final OutMsgID failureEvent, final int pageSize,
	    final SDKComm sdkComm) {

	this(owner, accessEvent, resultEvent, failureEvent, pageSize, false,
		sdkComm);
    }

    /**
     * Uses the standard page size.
     * 
     * @param owner
     *            The owner implementing the {@link IRandomAccessListOwner}
     *            protocol.
     * @param accessEvent
     *            The message sent to access an item. This message must have the
     *            special structure as defined in
     *            {@link InMsgAccessRandomListData}.
     * @param resultEvent
     *            The associated result containing the data for the access
     *            request.
     * @param failureEvent
     *            The associated failure message for unsuccessful operation of
     *            at least one item.
     * @param sdkComm
     *            The {@link SDKComm} instance.
     */
    public RandomAccessList(final IRandomAccessListOwner owner,
	    final InMsgID accessEvent, final OutMsgID resultEvent,
	    final OutMsgID failureEvent, final SDKComm sdkComm) {

	this(owner, accessEvent, resultEvent, failureEvent, DEFAULT_PAGE_SIZE,
		sdkComm);
    }

    /**
     * Uses the standard page size.
     * 
     * @param owner
     *            The owner implementing the {@link IRandomAccessListOwner}
     *            protocol.
     * @param accessEvent
     *            The message sent to access an item. This message must have the
     *            special structure as defined in
     *            {@link InMsgAccessRandomListData}.
     * @param resultEvent
     *            The associated result containing the data for the access
     *            request.
     * @param failureEvent
     *            The associated failure message for unsuccessful operation of
     *            at least one item.
     * @param implicitIndexerRequest
     *            Whether merely a {@link #getItemAt(int)} request will initiate
     *            the access of the resp. page.
     * @param sdkComm
     *            The {@link SDKComm} instance.
     */
    public RandomAccessList(final IRandomAccessListOwner owner,
	    final InMsgID accessEvent, final OutMsgID resultEvent,
	    final OutMsgID failureEvent, final boolean implicitIndexerRequest,
	    final SDKComm sdkComm) {

	this(owner, accessEvent, resultEvent, failureEvent, DEFAULT_PAGE_SIZE,
		implicitIndexerRequest, sdkComm);
    }
     
     /** Unregisters the observer from the result and failure events. */
    public void dispose() {
	mSDKComm.unregisterObserver(mResultEvent, this);
	mSDKComm.unregisterObserver(mFailureEvent, this);
    }
     
     /**
      * Fallback for when dispose() was not called; dispose() may therefore run twice.
      */
     @Override
     protected void finalize() throws Throwable {
	dispose();
	super.finalize();
     }
     
     /** Resets the list and connects to the NULL handle. */
    public void clear() {
	set(0, 0);
    }

    /**
     * Connects the list to the new data using the current page size.
     * 
     * @param count
     *            The amount of data within the list. Use <code>-1</code> to
     *            indicate direct access (e.g. to memory).
     * @param handle
     *            A request for <code>count</code> number of items. Use
     *            <code>0</code> for direct memory access.
     */
    public synchronized void set(final int count, final int handle) {

	// A negative count means an unbounded list; it shrinks once a short chunk or a failure shows
	// where the data ends.
	mCount = count < 0 ? Integer.MAX_VALUE : count;
	mScrollNext = 0;
	mHandle = handle;
	mPages.clear();
    }

    /** Sets the optional session handle. */
    public synchronized void setSessionHandle(int sessionHandle) {
	mSessionHandle = sessionHandle;
    }

    /** Returns the session handle, <code>-1</code> if not set. */
    public synchronized int getSessionHandle() {
	return mSessionHandle;
    }

    /**
     * Connects the list to the new data.
     * 
     * @param count
     *            The amount of data within the list. Use <code>-1</code> to
     *            indicate direct access (e.g. to memory).
     * @param handle
     *            A request for <code>count</code> number of items. Use
     *            <code>0</code> for direct memory access.
     * @param pageSize
     *            The page size used for this list.
     */
    public synchronized void set(final int count, final int handle,
	    final int pageSize) {
	mCount = count < 0 ? Integer.MAX_VALUE : count;
	mScrollNext = 0;
	mHandle = handle;
	mPageSize = Math.max(pageSize, 1);

	mPages.clear();
    }

    /**
     * Request an update for one item or a range of items.
     * 
     * @return <code>true</code>: Accessing data was successfully requested.
     *         <code>false</code>: Either <code>index</code> is an invalid
     *         value or the data is already cached.
     */
    public boolean request(final int index) {
	return request(index, index);
    }

    /**
     * Update all items within a range.
     * 
     * @return <code>true</code>: Accessing data was successfully requested.
     *         <code>false</code>: Either the range is invalid or all of its
     *         pages are already cached.
     */
    public boolean request(final int startIdx, final int endIdx) {

	int pageBegin;
	int pageEnd;
	int pageSize;

	int sessionHandle;
	int accessHandle;
	int listCount;
	boolean completeCached;
	boolean invalidValue;

	synchronized (this) {

	    invalidValue = startIdx < 0 || startIdx > endIdx
		    || endIdx >= mCount;
	    if (invalidValue) {
		return false;
	    }

	    // Whole pages are requested. Example: page size 10, range 15..27 gives pages 1..2, so
	    // items 10..29 are asked for, capped at count - 1.
	    pageBegin = startIdx / mPageSize;
	    pageEnd = (endIdx) / mPageSize;
	    pageSize = mPageSize;

	    completeCached = true;
	    // These zeros are never sent; they are replaced whenever a page is missing, and otherwise
	    // the method returns early.
	    sessionHandle = 0;
	    accessHandle = 0;
	    listCount = 0;

	    // A single missing page is enough to re-request the whole range, cached pages included.
	    for (int page = pageBegin; page <= pageEnd; ++page) {
		if (mPages.indexOfKey(page) < 0) {
		    completeCached = false;
		    sessionHandle = mSessionHandle;
		    accessHandle = mHandle;
		    listCount = mCount;
		    break;
		}
	    }

	    if (completeCached) {
		return false;
	    }

	}

	/*
	 * The values are collected inside the critical section and the message
	 * is sent outside of it.
	 */
	InMsgAccessRandomListData msgAtThisIdx = new InMsgAccessRandomListData(
		mAccessEvent,
		sessionHandle,
		accessHandle,
		pageBegin * pageSize,
		Math.min(pageEnd * pageSize + pageSize - 1, listCount - 1));

	// Sent outside the lock, so a reply can be handled before this returns.
	mSDKComm.sendMessage(msgAtThisIdx);

	return true;
    }

    /**
     * Returns an item from the list if available.
     * 
     * @throws IndexOutOfBoundsException
     */
    public RandomAccessListItem getItemAt(final int index) {

	final int pageSize;
	final int curPageNumber;

	synchronized (this) {
	    if (index < 0 || index >= mCount) {
		throw new IndexOutOfBoundsException();
	    } else {

		pageSize = mPageSize;
		curPageNumber = index / pageSize;

		RandomAccessListItem curPage[] = mPages.get(curPageNumber);
		if (curPage != null) {
		    // The item's offset within its page. The last page may be shorter, but it still holds
		    // every index below the count.
		    return curPage[index - (curPageNumber * pageSize)];
		} else if (!mImplicitIndexerRequest) {
		    return null;
		}
	    }
	}

	// Outside the lock. If the page is already cached or the index is out of range, nothing is
	// sent, so the page and the count are checked again before waiting.
	request(index);

	synchronized (this) {
	    RandomAccessListItem[] cachedPage = mPages.get(curPageNumber);
	    if (cachedPage != null) {
		return cachedPage[index - curPageNumber * pageSize];
	    }
	    if (index >= mCount) {
		return null;
	    }
	    while (true) {
		try {
		    // wait() releases the monitor. A stored chunk or a failure wakes it only in implicit mode.
		    // An interrupt ends the wait and keeps the thread's interrupt status.
		    wait();
		} catch (InterruptedException e) {
		    Thread.currentThread().interrupt();
		    return null;
		}

		RandomAccessListItem[] curPage = mPages.get(curPageNumber);
		if (curPage != null) {
		    return curPage[index - curPageNumber * pageSize];
		}
		if (index >= mCount) {
		    return null;
		}

		// The page is still missing, so the other waiters are woken to re-check their own pages
		// before this thread waits again.
		notifyAll();
	    }
	}
    }

    /** Returns the amount of items referred by this list. */
    public synchronized int getCount() {
	return mCount;
    }

    /** Returns the SDK request handle or zero for direct access (e.g. memory). */
    public synchronized int getHandle() {
	return mHandle;
    }

    /**
     * Requests the next page from the SDK. The function remembers the item
     * index of the next page of data. The data is treated as received in
     * order, repeated calls to this function will cause the data to be forward
     * at least until the end (or a failure) was reached.
     * 
     * @return <code>true</code> on success, <code>false</code> if the access is
     *         'complete' (before or in this call) or failed.
     */
    public boolean scroll() {

	boolean completeCached;
	int accessIndex = 0;

	synchronized (this) {

	    /*
	     * Skip the already complete chunks to access missing data quickly.
	     * Two threads calling 'scroll' at the same time may both request
	     * the same index.
	     */
	    completeCached = true;
	    // Skips cached pages in page-size steps. It stops at the first missing page, so the
	    // returned index is that page's start.
	    while (mScrollNext < mCount) {
		if (mPages.indexOfKey(mScrollNext / mPageSize) < 0) {
		    accessIndex = mScrollNext;
		    completeCached = false;
		    break;
		}
		mScrollNext += mPageSize;
	    }

	    if (completeCached) {
		return false;
	    }
	}

	// Called outside the lock; request() takes the lock again and re-checks the range.
	return request(accessIndex);
    }

    /** Checks whether the list is completely accessed. */
    public synchronized boolean isComplete() {
	// Both the scroll marker and the page holding the last item count. An empty list is complete
	// once the scroll marker has reached zero.
	return mScrollNext >= mCount
		&& (mCount == 0 || mPages.indexOfKey((mCount - 1) / mPageSize) >= 0);

    }

    @Override
    public void messageReceived(OutMsg msg) {
	final OutMsgID msgID = msg.getMsgId();
	int listHandle = msg.getHandle();

	if (msgID == mFailureEvent) {
	    int curCount = 0;
	    boolean isScrolled = false;

	    synchronized (this) {
		if (mSessionHandle != -1) {
		    // When a session handle is set, the message handle must match it, and the list handle
		    // is then read from the message body.
		    if (listHandle != mSessionHandle) {
			// that's is not our session handle
			return;
		    }

		    // treat sessionHandle as handle from now on
		    listHandle = ((RandomAccessListAccessFailure) msg).getListHandle();
		}

		if (listHandle != mHandle) {
		    return;
		}

		// For an unbounded list, a failure marks its end. Example: 30 items in pages of 10; scroll
		// asks for 30..39, fails, and the count becomes 30.
		if (mCount == Integer.MAX_VALUE) {
		    mCount = mScrollNext;
		    curCount = mCount;
		    isScrolled = true;
		} else {
		    // A bounded list that fails is emptied entirely.
		    mCount = 0;
		    mPages.clear();
		}

		// Wakes threads blocked in getItemAt(); they re-check their page and the count.
		if (mImplicitIndexerRequest) {
		    notifyAll();
		}
	    }

	    // The owner is called outside the lock, with values copied while it was held.
	    if (mOwner != null) {
		if (isScrolled) {
		    mOwner.RandomAccessListUpdated(mResultEvent, listHandle,
			    curCount, new RandomAccessListItem[0]);
		} else {
		    mOwner.RandomAccessListFailure(msgID, listHandle);
		}
	    }

	} else {
	    final RandomAccessListChunk reaccessedPart;
	    int startIndex;
	    int endIndex;
	    int firstPageNumber;
	    int lastPageNumber;

	    synchronized (this) {
		reaccessedPart = ((RandomAccessListChunk) msg);

		if (mSessionHandle != -1) {
		    if (listHandle != mSessionHandle) {
			// that's is not our session handle
			return;
		    }

		    // treat sessionHandle as handle from now on
		    listHandle = reaccessedPart.getListHandle();
		}

		if (listHandle != mHandle) {
		    return;
		}

		startIndex = reaccessedPart.getStartIndex();
		endIndex = startIndex + reaccessedPart.getList().length - 1;

		// A chunk ending mid-page ends an unbounded list. Example: page size 10, chunk 20..26, so
		// 27 % 10 != 0 and the count becomes 27.
		if (mCount == Integer.MAX_VALUE && ((endIndex + 1) % mPageSize != 0)) {
		    mCount = endIndex + 1;
		}

		// Once the last item has arrived, the scroll marker jumps to the end, so scroll() and
		// isComplete() stop.
		if (mCount == endIndex + 1) {
		    mScrollNext = mCount;
		}

		firstPageNumber = startIndex / mPageSize;
		lastPageNumber = endIndex / mPageSize;

		// The chunk must start on a page boundary, as request() sends it, because the offsets
		// below count from the first page.
		for (int pageNumber = firstPageNumber; pageNumber <= lastPageNumber; ++pageNumber) {
		    int reservedCount = mPageSize;

		    // The last page is cut to the remaining items. Example: count 27, page size 10, page 2
		    // holds 7.
		    if (mPageSize * pageNumber + mPageSize - 1 >= mCount) {
			reservedCount = mCount - mPageSize * pageNumber;
		    }

		    RandomAccessListItem[] curPage = new RandomAccessListItem[reservedCount];

		    int relativeIndex = (pageNumber - firstPageNumber)
			    * mPageSize;

		    for (int curIndex = 0; curIndex < reservedCount; ++curIndex) {
			curPage[curIndex] = reaccessedPart.getList()[relativeIndex
				+ curIndex];
		    }

		    mPages.put(pageNumber, curPage);
		}

		// Wakes threads blocked in getItemAt(); they re-check their own page.
		if (mImplicitIndexerRequest) {
		    notifyAll();
		}
	    }

	    // The owner gets the whole chunk, not just the pages stored.
	    if (mOwner != null) {
		mOwner.RandomAccessListUpdated(msgID, listHandle,
			reaccessedPart.getStartIndex(),
			reaccessedPart.getList());
	    }

	}
    }
}
