/*
 * Screen that creates the delete confirmation fragment and turns its two button callbacks into
 * flow events. onCancel posts CancelDeleteRecentDestinationEvent and onDelete posts
 * ConfirmDeleteRecentDestinationEvent. DeleteRecentDestinationFlow's transitions consume both
 * events.
 */
package com.mirator.fona.ui.locationentry.recentdestinations.delete;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.ui.locationentry.recentdestinations.events.CancelDeleteRecentDestinationEvent;
import com.mirator.fona.ui.locationentry.recentdestinations.events.ConfirmDeleteRecentDestinationEvent;

public class DeleteRecentDestinationScreen extends BaseScreen<DeleteRecentDestinationFragment>
	implements DeleteRecentDestinationFragment.Callback
{

	public DeleteRecentDestinationScreen(){
		super(false);
	}

	@Override
	public void onCancel() {
		post(new CancelDeleteRecentDestinationEvent());
	}

	@Override
	public void onDelete() {
		post(new ConfirmDeleteRecentDestinationEvent());
	}

	@Override
	public DeleteRecentDestinationFragment createFragment() {
		// A new fragment is built on each call, so no view state is shared between dialog
		// instances.
		return new DeleteRecentDestinationFragment();
	}


}
