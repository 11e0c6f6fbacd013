/*
 * Builds the dialog in which the user chooses internal or external storage for a map download,
 * showing the map's size and the free space of two candidate paths. It reads the map from its
 * StorageLocationScreen and measures free space with StatFs on the first and second configured map
 * data paths. It then enables or disables each button by comparing sizes in whole mebibytes.
 * Clicks go back to the screen through the Callback interface, which the screen implements.
 */
package com.mirator.fona.ui.mymaps.storagelocation;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.FonaApplication;

import de.unitednavigation.fona.R;

public class StorageLocationFragment extends BaseDialogFragment {

	private View mView;

	private static final String ARG_TITLE_ID = "titleID";

	public StorageLocationFragment() {

		Bundle bundle = new Bundle();

		// The title resource id travels in the arguments bundle and is applied to the dialog in
		// onCreateView.
		bundle.putInt(ARG_TITLE_ID, R.string.storage_location_title);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_select_storage_popup, container, false);

		Resources r = getContext().getResources();

		// Stays 0 when no screen is attached, so no size line is shown and neither space check
		// below can fail on the map's account.
		long size1 = 0;
		if (getScreen() != null) {
			size1 = (long) ((StorageLocationScreen) getScreen()).getMapDetails().getSize();
			String txt;
			txt = ((StorageLocationScreen) getScreen()).getMapDetails().getTitle() + ": " + String.format(
					getString(R.string.storage_location_needed_memory), formatSize(size1));
			TextView memory = (TextView) mView.findViewById(R.id.tv_needed_memory);
			memory.setText(txt);
		}

		StatFs stat = new StatFs(FonaApplication.get(getContext()).getFonaConfig().getPossibleMapDataPaths().get(0));
		long total;
		// API 18 added the long getters; on older versions the int values are widened to long
		// before multiplying, so large volumes don't overflow int arithmetic.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			total = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		} else {
			total = ((long)stat.getBlockSize()) * stat.getAvailableBlocks();
		}
		String txt = String.format(getString(R.string.storage_location_free_mem), formatSize(total));

		// Both values are truncated to whole MiB. Example: a 300 MiB map with 500 MiB free gives 2
		// × 300 = 600 > 500, so the internal button is disabled, because internal storage needs
		// room for twice the map.
		long needed = size1 / 1048576L ;
		long freeInternal = total / 1048576L;
		if (2L * needed > freeInternal) {
			((Button) mView.findViewById(R.id.btn_internal)).setEnabled(false);
			((Button) mView.findViewById(R.id.btn_internal)).setText(getString(R.string.storage_location_not_enough_space) + " " + txt);
		} else {
			((Button) mView.findViewById(R.id.btn_internal)).setText(r.getString(R.string.storage_location_internal) + " " + txt);
		}

		// The second configured path is measured for the external button, reusing the same StatFs
		// variable and total.
		stat = new StatFs(FonaApplication.get(getContext()).getFonaConfig().getPossibleMapDataPaths().get(1));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			total = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		} else {
			total = ((long)stat.getBlockSize()) * stat.getAvailableBlocks();
		}
		txt = String.format(getString(R.string.storage_location_free_mem), formatSize(total));

		// external storage also requires the map to fit into internal storage
		if (needed > freeInternal || needed > total / 1048576L) {
			((Button) mView.findViewById(R.id.btn_external)).setEnabled(false);
			((Button) mView.findViewById(R.id.btn_external)).setText(getString(R.string.storage_location_not_enough_space) + " " + txt);
		} else {
		((Button) mView.findViewById(R.id.btn_external)).setText(r.getString(R.string.storage_location_external) + " " + txt);
		}

		getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

		initButtons(mView);

		return mView;
	}
	/**
	 * Returns whole mebibytes as plain digits with no unit, dropping any remainder; 1,572,864
	 * bytes gives "1".
	 */
	private String formatSize(long size) {
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size/1048576L));
		return resultBuffer.toString();

	}

	/**
	 * Each click casts getScreen() to Callback at that moment, so the attached screen must
	 * implement it or a ClassCastException is thrown.
	 */
	private void initButtons(View view) {
		((Button) view.findViewById(R.id.btn_internal)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Callback) getScreen()).onInternal();
			}
		});

		((Button) view.findViewById(R.id.btn_external)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Callback) getScreen()).onExternal();
			}
		});

		((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Callback) getScreen()).onCancel();
			}
		});
	}

	/**
	 * Implemented by the screen that owns this dialog; the screen decides what each choice posts.
	 */
	public interface Callback {
		void onInternal();

		void onExternal();

		void onCancel();
	}
}
