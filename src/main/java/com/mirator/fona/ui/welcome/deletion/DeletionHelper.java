/*
 * Deletes the files of maps whose saved state marks them as deleted and then undoes those marks.
 * startDeletion reads the marked maps from MyMapsPrefs and turns each SKU into a file name. It
 * deletes the matching Poseidon files directly and hands the full name list to the map service's
 * sdkRemoveMapTiles. It does this first for the external path when readable external storage
 * exists, and then for the internal path. resetMarkedAsDeletedMaps must run afterwards, since it
 * clears the marks that startDeletion depends on.
 */
package com.mirator.fona.ui.welcome.deletion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.mymaps.MyMapsPrefs;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

@SuppressLint("DefaultLocale")
public class DeletionHelper {
	private static final String DATA_EXTENSION = ".UCV";
	private static final String TILE_AUTH_EXTENSION = ".uav";


	/**
	 * Takes the class-level lock that isDeletionNecessary also uses; resetMarkedAsDeletedMaps does
	 * not take it.
	 */
	public static synchronized void startDeletion(Context context){
		// This is only a warning: the deletion still runs, and with nothing marked the name list
		// is null.
		if(!isDeletionNecessary()){
			Timber.w("Deletion started although it is not necessary");
		}
		boolean externalStorageAvailable = false;
		
		File[] externalStrogePaths = ContextCompat.getExternalFilesDirs(context, null);
		
		// A readable second entry from getExternalFilesDirs counts as external storage being
		// present; index 0 is the primary storage.
		if(externalStrogePaths != null && externalStrogePaths.length > 1 && externalStrogePaths[1] != null){
			if(externalStrogePaths[1].canRead()){
				externalStorageAvailable = true;
			}
		}
		
		List<String> pathsList = FonaApplication.get(context).getFonaConfig().getMapDataPaths();
		String[] paths = pathsList.toArray(new String[pathsList.size()]);
		
		// Deleting from external storage (if present)
		if (externalStorageAvailable) {
			paths = new String[1];
			// Uses the second configured map data path, so the config must list at least two paths
			// whenever external storage is readable.
			paths[0] = pathsList.get(1);
			
			String[] filenames = getFileNamesForMapDetails(getMarkedAsDeletedMapDetails());
			
			if (filenames != null && filenames.length > 0) {
				for (String filename : filenames) {
					// Only names beginning with Poseidon are deleted here; for example, SKU
					// Poseidon gives Poseidon.UCV. Every other name is left to sdkRemoveMapTiles.
					if (filename.startsWith("Poseidon")) {
						File file = new File(paths[0] + File.separator + filename);
						if (file.exists()) {
							try {
								if (!file.delete()) {
									Timber.d("Could not delete file: " + file.getName());
								}
							} catch (Exception e) {
								Timber.d("delete file caught exception: " + e.getCause() + "File: " + file.getName());
							}
						}
					}
				}
			}
			FonaApplication.get(context).getUnavService().sdkRemoveMapTiles(paths, filenames,true);
		}
		
		// Deleting from internal storage
		paths = new String[1];
		paths[0] = pathsList.get(0);
		
		// Reloads the marked maps from preferences rather than reusing the list from the external
		// pass.
		String[] filenames = getFileNamesForMapDetails(getMarkedAsDeletedMapDetails());
		
		if (filenames != null && filenames.length > 0) {
			for (String filename : filenames) {
				if (filename.startsWith("Poseidon")) {
					// The internal pass targets the matched name, as the external pass does.
					File file = new File(paths[0] + File.separator + filename);
					if (file.exists()) {
						try {
							if (!file.delete()) {
								Timber.d("Could not delete file: " + file.getName());
							}
						} catch (Exception e) {
							Timber.d("delete file caught exception: " + e.getCause() + "File: " + file.getName());
						}
					}
				}
			}
		}
		FonaApplication.get(context).getUnavService().sdkRemoveMapTiles(paths, filenames,false);
	}
	
	/**
	 * Puts every map marked as deleted, whether manually or automatically, back into its earlier
	 * state and saves all categories, so no map stays marked.
	 */
	public static void resetMarkedAsDeletedMaps() {
		List<MapCategory> categories = MyMapsPrefs.loadMapCategories();

		for (MapCategory category : categories) {
			for (MapDetails details : category.getMapDetails()) {
				if (MapState.MARKED_AS_DELETED.equals(details.getMapState())
						|| MapState.MARKED_AS_DELETED_AUTO.equals(details.getMapState())) {
					details.restoreOldState();
				}
			}
		}
		
		MyMapsPrefs.saveMapCategories(categories);
	}
	
	public static synchronized boolean isDeletionNecessary(){
		List<MapDetails> mapDetailsList = getMarkedAsDeletedMapDetails();
		return !mapDetailsList.isEmpty();
	}
	
	/**
	 * Names follow list order: SKU Poseidon gets .UCV and any other SKU gets .uav, so [Poseidon,
	 * X1] gives [Poseidon.UCV, X1.uav]. An empty or null list gives null.
	 */
	private static String[] getFileNamesForMapDetails(List<MapDetails> mapDetails) {
		if(mapDetails != null && mapDetails.size() > 0){
			String[] names = new String[mapDetails.size()];
			for (int i=0; i<mapDetails.size(); i++) {
				if(mapDetails.get(i).getSKU().equals("Poseidon")){
					names[i] = mapDetails.get(i).getSKU() + DATA_EXTENSION;
				}
				else{
					names[i] = mapDetails.get(i).getSKU() + TILE_AUTH_EXTENSION;
				}
			}
			
			return names;
		}
		return null;
	}
	
	/**
	 * Never returns null: missing or empty categories give an empty list, which
	 * isDeletionNecessary reads as nothing to delete.
	 */
	private static List<MapDetails> getMarkedAsDeletedMapDetails() {
		List<MapDetails> markedAsDeleted = new ArrayList<>();

		List<MapCategory> categories = MyMapsPrefs.loadMapCategories();
		if (categories == null || categories.size() == 0) {
			return markedAsDeleted;
		}
		
		for (MapCategory category : categories) {
			for (MapDetails details : category.getMapDetails()) {
				if (MapState.MARKED_AS_DELETED.equals(details.getMapState())
						|| MapState.MARKED_AS_DELETED_AUTO.equals(details.getMapState())) {
					markedAsDeleted.add(details);
				}
			}
		}
		
		return markedAsDeleted;
	}
}
