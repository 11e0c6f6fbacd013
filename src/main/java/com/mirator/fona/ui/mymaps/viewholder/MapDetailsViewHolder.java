/*
 * Holds direct references to the widgets of one map-details row, so the owning list code can look
 * them up once and reuse them when the row is rebound. It has no behavior, and every field stays
 * null until that code assigns it.
 */
package com.mirator.fona.ui.mymaps.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ViewHolder Pattern for Map Details
 *
 */
public class MapDetailsViewHolder {
    public TextView tvTitle;
    public TextView tvSubtitle;
    public TextView tvVersion;
    public TextView tvDescription;
    public TextView tvStorageLocation;
    public TextView tvSizeAndPrice;

    public LinearLayout llProgressArea;
    public ProgressBar progressBar;
    public TextView tvProgressText;
    public TextView tvDownloadedText;
    public TextView tvDeletedText;

	public TextView tvNoRights;

    public ImageView ivMapImage;

    public Button btnBuy;
    public Button btnDownload;
    public Button btnCancel;
    public Button btnDelete;
    public Button btnInstall;
    public Button btnUpgrade;
}
