/*
 * Base for adapters that ConcatFilterableAdapter can combine: each exposes a composable filter,
 * typed items and a text form for an item.
 */
package com.mirator.fona.ui.locationentry.address;

import android.widget.BaseAdapter;
import android.widget.Filterable;

public abstract class ComposableFilterAdapter<T> extends BaseAdapter implements Filterable {

    public abstract ComposableFilter getFilter();
    public abstract T getItem(int position);
    public abstract CharSequence itemToText(T item);
}
