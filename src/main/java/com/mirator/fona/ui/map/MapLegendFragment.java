/*
 * Shows the map legend as a zoomable image. The legend box from the index module is rendered
 * through a map renderer session into a bitmap. The bitmap is PNG-encoded, embedded as Base64 in
 * HTML and loaded into a WebView. setMapLegend, called from onCreateView, creates the session, and
 * onDestroyView deletes it.
 */
package com.mirator.fona.ui.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.maprenderer.MaprendererModule;
import com.mirator.fona.model.maprenderer.MaprendererSession;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.inmsg.InMsgMaprendererCreateMap;
import com.mirator.userapi.inmsg.MapViewParams2DCenterResRot;

import de.unitednavigation.fona.R;

import java.io.ByteArrayOutputStream;

public class MapLegendFragment extends FonaFragment {

	WebView mWebViewLegend;
	float mx,my;

	static public String MAP_LEGEND_ISO2 = "L1";
	static public int MAP_LEGEND_RESOLUTION_HDPI = 14;
	static public int MAP_LEGEND_RESOLUTION_XHDPI = 10;
	static public int MAP_LEGEND_RESOLUTION_XXHDPI = 7;

	MaprendererSession mSession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_map_legend, container, false);
		mWebViewLegend = (WebView) result.findViewById(R.id.map_legend_view);
		mWebViewLegend.setInitialScale(100);
		mWebViewLegend.getSettings().setBuiltInZoomControls(true);
		mWebViewLegend.getSettings().setDisplayZoomControls(false);
		setMapLegend();
		return result;
	}

	public void setMapLegend() {
		MaprendererModule maprenderer = FonaApplication.get(getContext()).getFonaModel().getMaprendererModule();
		AABoundingBox mlBBox = FonaApplication.get(getContext()).getFonaModel().getIndexModule().mapLegendAvailable();
		if (mlBBox == null) return;

		// Denser screens use a smaller resolution value, which yields a larger image in pixels.
		String quality = getResources().getString(R.string.density_bucket);
		int resolution = MAP_LEGEND_RESOLUTION_HDPI;

		if(quality.equals("xhdpi")){
			resolution = MAP_LEGEND_RESOLUTION_XHDPI;
		}
		else if(quality.equals("xxhdpi")){
			resolution = MAP_LEGEND_RESOLUTION_XXHDPI;
		}

		// For example, a box width of 700 at hdpi gives 700 * 256 / 14 = 12800 pixels.
		int len_x = mlBBox.getWidth() * 256 / resolution;
		int len_y = mlBBox.getHeight() * 256 / resolution;

		// width must be even
		len_x = len_x & (~1);

		// Same size and RGB_565 format as the bitmap below. The width was made even by clearing
		// its lowest bit, e.g. 12801 becomes 12800.
		int map = maprenderer.createMap(len_x,len_y,InMsgMaprendererCreateMap.PixelDataFormat.PDF_RGB_565);
		mSession = maprenderer.getSession(map);

		MapViewParams2DCenterResRot viewParams = new	MapViewParams2DCenterResRot(mlBBox.getCenter(),resolution,0,new GeoPos(0,0),0,false);

		// If drawing fails nothing is shown, but mSession stays set, so onDestroyView still
		// deletes the map.
		if (mSession.drawMap(500,2.0f, viewParams) == null) return;

		Bitmap bit = Bitmap.createBitmap(len_x, len_y, Bitmap.Config.RGB_565);
		mSession.requestBitmap(bit);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		bit.compress(Bitmap.CompressFormat.PNG, 100, baos);

		byte[] b = baos.toByteArray();  
		String encodedImage = Base64.encodeToString(b, Base64.DEFAULT); 
		String html = "<html><body><img src='data:image/png;base64," +
		 encodedImage + "' /></body></html>";

		mWebViewLegend.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "utf-8", "");
	}

	@Override 
	public void onDestroyView() 
	{ 
		MaprendererModule maprenderer = FonaApplication.get(getContext()).getFonaModel().getMaprendererModule();

		if (maprenderer != null && mSession != null) 
		{ 
			// A failed delete throws AssertionError. Clearing mSession afterwards stops a later
			// call from deleting the same map again.
			if (!maprenderer.deleteMap(mSession))
			{ 
				throw new AssertionError("map legend not deleted!"); 
			} 
			mSession = null; 
		} 
		super.onDestroyView(); 
	} 
}
