package com.mirator.fona.model.geocoder;

/**
 * empty implementation. only functional method is {@link #getNextValidChars()}
 *
 * @param <T>
 */
public class EmptyPagedList<T> implements IPagedList<T> {
	
	/**
	 * Also returned as the session handle.
	 */
	public final int INVALID_LIST_HANDLE_VALUE = -1;		//ListHandle must have this value if it's invalid

	private char [] mNextValidChars;
	private T [] mEmptyPage;
	
	
	/**
	 * The array is kept as given and returned by getNextValidChars. The zero-length array of the
	 * item type is the page returned by nextPage and previousPage.
	 */
	public EmptyPagedList(T [] pEmptyPage, char [] pNextValidChars) {

		mEmptyPage = pEmptyPage;
		mNextValidChars = pNextValidChars;
	}
	
	
	@Override
	public T[] nextPage() {
		// The typed zero-length array given at construction. previousPage returns the same.
		return mEmptyPage;
	}

	@Override
	public T[] previousPage() {
		return nextPage();
	}

	@Override
	public char[] getNextValidChars() {
		
		return mNextValidChars;
	}

	@Override
	public boolean hasNextPage() {

		return false;
	}

	@Override
	public boolean hasPreviousPage() {

		return false;
	}

	@Override
	public int getListHandle() {

		return INVALID_LIST_HANDLE_VALUE;
	}

	@Override
	public int getSessionHandle() {

		return INVALID_LIST_HANDLE_VALUE;
	}

	@Override
	public int getListLength() {
		return 0;
	}

	@Override
	public int getPageSize() {
		return 0;
	}

}
