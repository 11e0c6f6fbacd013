/*
 * Contract for a list fetched page by page through an AccessFunction that returns the items
 * between two indices.
 */
package com.mirator.fona.model.geocoder;

public interface IPagedList<T> {

    int getPageSize();

    int getListLength();

    int getSessionHandle();

    int getListHandle();

    boolean hasNextPage();

    boolean hasPreviousPage();

    T[] nextPage();

    T[] previousPage();

    char[] getNextValidChars();

    interface AccessFunction<T> {

        T[] accessList(int sessionHandle, int startIndex, int stopIndex);

    }
}
