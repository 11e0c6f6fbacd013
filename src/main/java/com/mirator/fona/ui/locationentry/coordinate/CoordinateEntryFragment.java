/*
 * Shows a coordinate entry form in which only the input template for the current position format
 * is visible, prefilled from a GeoPos handed in before the view exists. onCreateView inflates the
 * layout, hides every template and shows the selected one, links the format label and its button
 * to the hosting screen's Callback, adds jumping between the edit texts, and fills the fields from
 * the stored GeoPos. convertFields later reads that same template back into a location. setGeoPos
 * has to run before onCreateView, and a null GeoPos leaves the fields empty.
 */
package com.mirator.fona.ui.locationentry.coordinate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.ui.locationentry.coordinate.positionformat.PositionFormatHelper;
import com.mirator.fona.ui.locationentry.coordinate.textwatcher.EntryFieldWatcher;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import java.util.Observable;
import java.util.Observer;

public class CoordinateEntryFragment extends FonaFragment implements Observer {
	public interface Callback {
		void onClickSelectPositionFormat();
	}
	private View mRootView; 
	private LinearLayout mSelectedTemplateLayout; 
	private GeoPos mGeoPos;
	
	/**
	 * hideAllTemplates looks up each id and casts it to LinearLayout, so every id here must exist
	 * as a LinearLayout in the inflated layout.
	 */
	private int[] mPositionFormatTemplateIds = new int[] { R.id.formatCH, R.id.formatDecimals, R.id.formatDegrees, R.id.formatGK, 
			R.id.formatSexagesimal, R.id.formatUTM};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_destination_coordinates, container, false);
		
		Quantity.OutputFormat positionFormat = PositionFormatHelper.getPositionFormat();
		
		// The template layout is fixed once per view creation. Later reads and clears use it even
		// though they fetch the format again, so a format change only takes effect once the view
		// is rebuilt.
		mSelectedTemplateLayout = (LinearLayout) mRootView.findViewById(PositionFormatHelper.getTemplateIdForPositionFormat(positionFormat));
		// showTemplate ignores its argument and shows mSelectedTemplateLayout, so that field must
		// be set first, as it is just above.
		showTemplate(positionFormat);
		prefillPositionFormatText();
		addClickListener();
		
		// Registers jumping only for the edit texts of the visible template, in row order.
		addTextWatcherToTextViews();
		
		// Runs after the template is chosen because it writes into the fields of
		// mSelectedTemplateLayout.
		CoordinateTemplateHelper.prefillCoordinateFields(mGeoPos, positionFormat, mSelectedTemplateLayout);
		mRootView.findViewById(R.id.btnClearCoords).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CoordinateTemplateHelper.clearCoordinateFields(PositionFormatHelper.getPositionFormat(), mSelectedTemplateLayout);
			}
		});
		return mRootView;
	}

	private void addTextWatcherToTextViews() {
		EntryFieldWatcher.addEnterTextJumpingForViewIds(mRootView,
				CoordinateTemplateHelper.getEditTextsForSelectedTemplate(mSelectedTemplateLayout));
		
	}

	public ILocation convertFields() {
		ILocation result = CoordinateInputConverter.convertFields(mSelectedTemplateLayout, mRootView, PositionFormatHelper.getPositionFormat());
		return result;
	}
	
	/**
	 * The cast needs the hosting screen to implement Callback, which CoordinateEntryScreen does.
	 */
	private View.OnClickListener mSelectPositionFormatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((Callback)getScreen()).onClickSelectPositionFormat();
		}
	};

	private void addClickListener() {
		getPositionFormatText().setOnClickListener(mSelectPositionFormatClickListener);
		getPositionFormatEditButton().setOnClickListener(mSelectPositionFormatClickListener);
	}
	
	private void prefillPositionFormatText() {
		getPositionFormatText().setText(PositionFormatHelper.getPositionFormatLabel(getResources()));
	}

	private void showTemplate(Quantity.OutputFormat positionFormat) {
		hideAllTemplates();
		mSelectedTemplateLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideAllTemplates() {
		for(int id: mPositionFormatTemplateIds) {
			LinearLayout  layout = (LinearLayout) mRootView.findViewById(id);
			layout.setVisibility(View.GONE);
		}
	}

	private TextView getPositionFormatText() {
		return (TextView) mRootView.findViewById(R.id.positionFormatText);
	}

	
	private ImageButton getPositionFormatEditButton() {
		return (ImageButton) mRootView.findViewById(R.id.positionFormatButton);
	}

	@Override
   public void onPause() {
      super.onPause();
      // Hides the soft keyboard when the fragment pauses, using the format label's window token to
      // identify the window.
      final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(this.getPositionFormatText().getWindowToken(),0);
   }
	
	@Override
	public void update(Observable observable, Object data) {
	}
	

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
      // The feature manager decides whether the add waypoint action is shown before the base class
      // prepares the rest of the menu.
      FonaApplication.instance().getFonaModel().getFeatureManager()
            .setMenuItemVisibility(menu, R.id.action_add_waypoint);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.destination_coordiantes_actionbar;
	}
	
	/**
	 * Only onCreateView reads this value, so setting it after the view exists does not refill the
	 * fields.
	 */
	public void setGeoPos(final GeoPos geoPos) {
		mGeoPos = geoPos;
	}
	
}
