/*
 * Welcome-flow screen for the grid download. When its fragment is ready, it hides the download
 * views and posts NoInternetEvent if there is no connection, and shows them otherwise. Then,
 * whatever the connectivity, it shows the next button if the grid is already downloaded or else
 * starts the download. The fragment's tour and next buttons call back here and are posted as
 * StartTourEvent and NextEvent.
 */
package com.mirator.fona.ui.welcome.downloadgrid;

import android.content.Context;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.ui.welcome.events.NextEvent;
import com.mirator.fona.ui.welcome.events.NoInternetEvent;
import com.mirator.fona.ui.welcome.events.StartTourEvent;

import timber.log.Timber;

public class DownloadGridScreen extends BaseScreen<DownloadGridFragment> implements DownloadGridFragment.Callback {
	private DownloadGridFragment mFragment;
	
	public DownloadGridScreen() {
		super(false);
		// The fragment is created once here and returned by createFragment, so mFragment is the
		// instance this screen updates in onFragmentReady.
		mFragment = new DownloadGridFragment();
	}
	
	@Override
	protected void onFragmentReady(DownloadGridFragment fragment) {
		if (!ConnectionHelper.isInternetAvailable(fragment.getActivity())) {
			if (mFragment != null) {
				mFragment.hideElements();
			}
			else {
				Timber.e("Failed to hide elements, because fragment is null");
			}
			post(new NoInternetEvent());
		}
		else {
			if (mFragment != null) {
				mFragment.showElements();
			}
			else {
				Timber.e("Failed to show elements, because fragment is null");
			}
		}

		FonaApplication application = FonaApplication.get(getContext());
		DownloadService downloadService = application.getFonaServices().getDownloadService();
		if (downloadService.alreadyDownloaded(DownloadGridHelper.GRID)) {
			showNextButton();
		}
		else {
			downloadGrid();
		}
		super.onFragmentReady(fragment);
	}

	private void downloadGrid() {
		FonaApplication application = FonaApplication.get(getContext());
		DownloadService downloadService = application.getFonaServices().getDownloadService();
		// Skips starting when the service reports state 2 for the grid key, so a repeated
		// onFragmentReady does not start a second grid download.
		if (downloadService.hasDownloadState(DownloadGridHelper.GRID, 2)) {
			Timber.d("Download grid skipped, because it is already downloading or downloaded");
			return;
		}

		DownloadGridHelper.downloadGrid(getContext());
	}

	private void showNextButton() {
		if (mFragment == null) {
			Timber.e("Failed to show elements, because fragment is null");
			return;
		}

		mFragment.showNextButton();
	}

	@Override
	protected void onLeave(Context context) {
		super.onLeave(context);
	}

	@Override
	protected DownloadGridFragment createFragment() {
		return mFragment;
	}

	@Override
	public void onShowTour() {
		post(new StartTourEvent());
	}

	@Override
	public void onNext() {
		post(new NextEvent());
	}


}
