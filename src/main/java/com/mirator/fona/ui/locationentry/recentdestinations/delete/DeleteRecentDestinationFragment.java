/*
 * Dialog fragment for the delete confirmation popup. It inflates a layout with a cancel and a
 * confirm button and sets the dialog title from a resource id kept in its arguments. Button clicks
 * are not handled here: each one is forwarded to the owning screen through the Callback interface.
 */
package com.mirator.fona.ui.locationentry.recentdestinations.delete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mirator.common.ui.flow.BaseDialogFragment;

import de.unitednavigation.fona.R;

public class DeleteRecentDestinationFragment extends BaseDialogFragment
{
	/**
	 * The root view inflated in onCreateView and returned to the framework.
	 */
	private View mView;

	private static final String ARG_TITLE_ID = "titleID";

	/**
	 * The title id goes into the arguments bundle rather than a field, so it is still present when
	 * Android recreates the fragment from its arguments.
	 */
	public DeleteRecentDestinationFragment() {
		Bundle args = new Bundle();
		args.putInt(ARG_TITLE_ID, R.string.recent_destinations_delete);

		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the framework attaches the returned view
		// itself.
		mView = inflater.inflate(R.layout.fragment_delete_recent_destinations_popup, container, false);
		
		// getDialog() is only usable here because the fragment is shown as a dialog; the title is
		// read back from the bundle written in the constructor.
		getDialog().setTitle(getArguments().getInt(ARG_TITLE_ID));

		initButtons(mView);

		return mView;
	}

	/**
	 * The layout must contain cancelButton and confirmButton. A missing id makes findViewById
	 * return null, and setOnClickListener then throws.
	 */
	private void initButtons(View view) {
		Button cancelButton = (Button)view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			// The screen returned by getScreen() must implement Callback, or this cast throws
			// ClassCastException; DeleteRecentDestinationScreen does.
			@Override
			public void onClick(View v) {
				((Callback)getScreen()).onCancel();
			}
		});

		Button confirmButton = (Button)view.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Callback)getScreen()).onDelete();
			}
		});
	}

	/**
	 * Implemented by the owning screen. Each button click calls exactly one of these methods.
	 */
	public interface Callback {

		void onCancel();

		void onDelete();
	}
}
