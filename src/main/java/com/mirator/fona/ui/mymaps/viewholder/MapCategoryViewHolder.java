package com.mirator.fona.ui.mymaps.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder Pattern for MapCategories in ListView
 *
 */
public class MapCategoryViewHolder {

    /**
     * One cached row for a map category list item, stored in the row's tag.
     */
    public ImageView ivFlag;
    public TextView tvTitle;
}
