/*
 * Builds the upgrade-maps dialog from a title held in the arguments bundle and two buttons. Their
 * clicks are forwarded to the owning screen through Callback.
 */
package com.mirator.fona.ui.mymaps.upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class UpgradeMapsFragment extends BaseDialogFragment {

	private View mView;

	private static final String ARG_TITLE_ID = "titleID";

	public UpgradeMapsFragment() {

		Bundle bundle = new Bundle();

		// Stored in the arguments so onCreateView can read it back when setting the dialog title.
		bundle.putInt(ARG_TITLE_ID, R.string.my_maps_upgrade_all_maps_header);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_upgrade_maps_popup, container, false);

		getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

		initButtons(mView);

		return mView;
	}

	/**
	 * getScreen() is cast at click time, so the screen attached then must implement Callback, as
	 * UpgradeMapsScreen does.
	 */
	private void initButtons(View view) {
		((Button) view.findViewById(R.id.upgradeMapsLaterButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Callback) getScreen()).onUpgradeLater();
			}
		});

		((Button) view.findViewById(R.id.upgradeAllMapsButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Callback) getScreen()).onUpgradeAll();
			}
		});
	}

	/**
	 * The screen decides what each choice actually does.
	 */
	public interface Callback {
		void onUpgradeLater();

		void onUpgradeAll();
	}
}
