/*
 * Starts an AsyncDeletion, with this screen as the receiver of the finish event, each time its
 * freshly created DeletionFragment is ready.
 */
package com.mirator.fona.ui.welcome.deletion;

import com.mirator.common.ui.flow.BaseScreen;

public class DeletionScreen extends BaseScreen<DeletionFragment>{
	public DeletionScreen() {
		super(false);
	}

	@Override
	protected void onFragmentReady(DeletionFragment fragment) {
		AsyncDeletion installationTask = new AsyncDeletion(DeletionScreen.this, fragment.getActivity());
		installationTask.execute();
		super.onFragmentReady(fragment);
	}

	@Override
	protected DeletionFragment createFragment() {
		return new DeletionFragment();
	}

	
}
