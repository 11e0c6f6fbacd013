/*
 * Shows the grid download view, made up of a progress bar, a downloading label and tour and next
 * buttons. On view creation it makes these elements visible and routes both button clicks to the
 * owning DownloadGridScreen. It also starts an AsyncGridDownloadProgress that polls the download
 * service, and onDestroyView cancels that task so it stops with the view. The screen later calls
 * hideElements, showElements or showNextButton, each of which only logs while no view exists.
 */
package com.mirator.fona.ui.welcome.downloadgrid;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.utils.DialogHelper;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class DownloadGridFragment extends FonaFragment {
	private View mView;
	/**
	 * Kept so onDestroyView can cancel the task; it is null when no task runs.
	 */
	private AsyncGridDownloadProgress mProgressTask;
	
	/**
	 * Implemented by DownloadGridScreen; the button listeners reach it by casting getScreen to
	 * that type.
	 */
	public interface Callback {
		void onShowTour();

		void onNext();
	}

	public DownloadGridFragment() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_welcome, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		
		// The elements start visible; the screen's onFragmentReady may hide them again when there
		// is no internet.
		showElements();
		initButtons(mView);
		
		ProgressBar progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
		DialogHelper.styleProgressBar(getResources(), progressBar);
		startAsyncProgressRefresh(progressBar);
		
		return mView;
	}
	
	@Override
	public void onDestroyView() {
		if (mProgressTask != null) {
			// cancel(true) also interrupts the polling thread and ends its wait early; the loop
			// then sees isCancelled and stops updating a progress bar that no longer belongs to a
			// live view.
			mProgressTask.cancel(true);
			mProgressTask = null;
		}
		super.onDestroyView();
	}
	
	private void startAsyncProgressRefresh(ProgressBar progressBar) {
		FonaApplication application = FonaApplication.get(getActivity());
		DownloadService downloadService = application.getFonaServices().getDownloadService();
		AsyncGridDownloadProgress gridDownloadProgressTask = new AsyncGridDownloadProgress(progressBar, downloadService);
		// The thread pool executor lets this long polling loop run alongside other AsyncTasks
		// instead of holding them back on the default serial executor.
		gridDownloadProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		mProgressTask = gridDownloadProgressTask;
	}
	
	public void hideElements() {
		if (mView == null) {
			Timber.e("Failed to hide elements, because view is null");
			return;
		}
		// INVISIBLE keeps the space these views take in the layout, unlike the GONE used in
		// showNextButton.
		mView.findViewById(R.id.tourAndNextButtons).setVisibility(View.INVISIBLE);
		mView.findViewById(R.id.downloadingGrid).setVisibility(View.INVISIBLE);
		mView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	}
	
	public void showElements() {
		if (mView == null) {
			Timber.e("Failed to show elements, because view is null");
			return;
		}
		mView.findViewById(R.id.tourAndNextButtons).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.downloadingGrid).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}
	
	public void showNextButton() {
		if (mView == null) {
			Timber.e("Failed to show next butotn, because view is null");
			return;
		}
		// The label and progress bar below are removed from the layout, not just hidden.
		mView.findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.downloadingGrid).setVisibility(View.GONE);
		mView.findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
	
	@Override
	public int getMenuResourceId() {
		return -1;
	}
	
	private void initButtons(View view) {
		Button showTourButton = (Button) view.findViewById(R.id.showTourButton);
		showTourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DownloadGridScreen) getScreen()).onShowTour();
			}
		});
		
		Button nextButton = (Button) view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DownloadGridScreen) getScreen()).onNext();
			}
		});
	}
}
