/*
 * Wraps a paged result list and removes from each next page the entries whose geo position equals
 * that of any entry in the auto-memory adapter's list, so remembered locations are not listed
 * twice. Every other call, including previousPage, goes straight to the wrapped list, so length
 * and page size are the wrapped list's values and do not reflect the removal.
 */
package com.mirator.fona.ui.locationentry.address;

import com.mirator.fona.model.geocoder.IPagedList;
import com.mirator.userapi.common.ILocation;

import java.util.ArrayList;
import java.util.List;

public class FilteredPagedList<T extends ILocation> implements IPagedList<T> {


    private IPagedList<T> mFilteredList;
    /**
     * Type template for toArray: when it is at least as long as the kept entries it is filled and
     * returned, with a null after the last kept entry if it is longer; otherwise a new array of
     * the same type is created.
     */
    private T[] mArr;
    private AutoMemoryAdapter<T> mAutoMemoryAdaptor;

    public FilteredPagedList(T[] arr, IPagedList<T> filteredList, AutoMemoryAdapter<T> autoMemoryAdaptor ){
        mFilteredList = filteredList;
        mAutoMemoryAdaptor = autoMemoryAdaptor;
        mArr = arr;
    }

    /**
     *
     * @return The next page of the wrapped list, without entries already in the auto memory list
     */
    @Override
    public T[] nextPage(){

        // Example: page {A, B, C} with B's position in memory returns {A, C}; with an empty memory
        // list the wrapped page is returned unchanged. Each page entry is compared with every
        // remembered one.
        List<T> amaList = mAutoMemoryAdaptor.getList();
        T[] nextPageArr = mFilteredList.nextPage();

        if(amaList.size() > 0){
            List<T> nlist = new ArrayList<>();
            for( T elm: nextPageArr ){
                boolean inMemory = false;
                for( T ama: amaList) {
                    if (ama.getGeoPos().equals(elm.getGeoPos())) {
                        inMemory = true;
                        break;
                    }
                }
                if (!inMemory) {
                    nlist.add(elm);
                }
            }
            nextPageArr = nlist.toArray(mArr);
        }

        return nextPageArr;
    }

    @Override
    public boolean hasNextPage(){
        return mFilteredList.hasNextPage();
    }

    @Override
    public boolean hasPreviousPage(){
        return mFilteredList.hasPreviousPage();
    }

    /**
     *
     * @return The previous page of the wrapped list
     */
    @Override
    public T[] previousPage(){
        return mFilteredList.previousPage();
    }

    @Override
    public char[] getNextValidChars() {
        return mFilteredList.getNextValidChars();
    }

    @Override
    public int getListLength() {
        return mFilteredList.getListLength();
    }

    @Override
    public int getPageSize() {
        return mFilteredList.getPageSize();
    }

    @Override
    public int getListHandle() {
        return mFilteredList.getListHandle();
    }

    @Override
    public int getSessionHandle() {
        return mFilteredList.getSessionHandle();
    }
}
