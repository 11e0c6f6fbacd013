/*
 * Re-declares Filter's protected filtering steps as public, so a combining filter can call each
 * sub-filter directly.
 */
package com.mirator.fona.ui.locationentry.address;

import android.widget.Filter;

abstract class ComposableFilter extends Filter {

    public abstract FilterResults performFiltering(CharSequence constraint);
    public abstract void publishResults(CharSequence constraint, FilterResults results);
}
