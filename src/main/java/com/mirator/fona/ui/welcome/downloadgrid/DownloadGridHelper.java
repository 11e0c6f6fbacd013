/*
 * Starts the download of the grid archive. downloadGrid builds a single-entry DownloadList under
 * the GRID key, with target file GRID.zip, and hands it to the download service. prepareTargetUri
 * takes the tiles URL, staging or not as the feature service says, and adds the query parameter
 * modus=grid.
 */
package com.mirator.fona.ui.welcome.downloadgrid;

import android.content.Context;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.download.DownloadList;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.util.WebServiceHelper;

import de.unitednavigation.fona.R;

import org.springframework.web.util.UriComponentsBuilder;

public class DownloadGridHelper {
	private static final String FILE_EXTENSION = ".zip";
	private static final String MODUS_KEY = "modus";
	private static final String MODUS = "grid";
	/**
	 * Key that DownloadGridScreen and AsyncGridDownloadProgress share to look up this download's
	 * state and progress.
	 */
	public static final String GRID = "GRID";
	
	public static void downloadGrid(Context context) {
		FonaApplication application = FonaApplication.get(context);
		DownloadService downloadService = application.getFonaServices().getDownloadService();
		
		DownloadList downloadList = new DownloadList();
		downloadList.add(prepareTargetUri(context), context.getString(R.string.welcome_download_grid_header), context.getString(R.string.welcome_download_grid_text), GRID, GRID + FILE_EXTENSION, -1.0);

		downloadService.startDownload(downloadList);
	}

	private static String prepareTargetUri(Context context) {
		FonaApplication application = FonaApplication.get(context);
		boolean staging = application.getFonaServices().getFeatureService().hasStagingFeature();

		return UriComponentsBuilder.fromUriString(WebServiceHelper.getMyTilesUrl(staging))
				.queryParam(MODUS_KEY, MODUS)
				.build()
				.toUri()
				.toString();
	}
}
