/*
 * Shows the last known coordinates, an address line and an emergency-call button whose number
 * comes from the owning screen. The view is inflated in onCreateView. The screen then pushes the
 * address with setDestinationText and calls setEmergencyNumber before initEmergencyButton, because
 * the label and dial URI read the stored number. Menu preparation is handed back to the screen.
 */
package com.mirator.fona.ui.locationentry.myposition;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

import timber.log.Timber;

public class MyPositionFragment extends FonaFragment {
    private static final String PHONE_PREFIX = "tel:";
    private View mView = null;
    /**
     * Null until setEmergencyNumber is called; the dial URI reads it at click time, not when the
     * listener is set.
     */
    private String mEmergencyNumber;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_myposition, container, false);

        // Read once when the view is created and not refreshed afterwards.
        GeoPos geoPos = FonaApplication.get(getActivity()).getFonaModel().getMotionStateProvider()
                .getLastPosition();

        TextView coordinateTextView = mView.findViewById(R.id.myPositionCoordinates);
        coordinateTextView.setText(Quantity.Format(geoPos, Quantity.Type.GeoPosition, "\n"));

        TextView descriptionText = mView.findViewById(R.id.emergencyCallDescription);
        // The resource is parsed as HTML so that markup in it is shown as styled text.
        @SuppressWarnings("deprecation") Spanned styledText =
                Html.fromHtml(getString(R.string.myposition_emergency_descriptions));
        descriptionText.setText(styledText);

        return mView;
    }

    public void initEmergencyButton() {

        try {
            // Called when an asynchronous lookup finishes, so the view may not exist yet or the
            // fragment may be detached; the button is then left unset.
            if (mView == null || getActivity() == null) {
                return;
            }
            Button emergencyButton =
                    mView.findViewById(R.id.emergencyButton);

            String buttonText = getResources().getString(R.string.myposition_emergency_call);
            buttonText += " " + mEmergencyNumber;
            emergencyButton.setText(buttonText);
            emergencyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent callIntent = new Intent();
                    // ACTION_DIAL opens a dialer with the number filled in, for example "tel:112",
                    // and leaves placing the call to the user.
                    callIntent.setAction(Intent.ACTION_DIAL);

                    callIntent.setData(Uri.parse(PHONE_PREFIX + mEmergencyNumber));
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException ex) {

                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.myposition_call_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (IllegalStateException e){
            // getResources throws IllegalStateException when the fragment is not attached to a
            // context, so a late call only logs.
            Timber.e("Illegal state in my position fragment");
        }
    }

    /**
     * Sets the address text of the current position.
     */
    public void setDestinationText(final String text) {
        // Before onCreateView there is no view, so the text is dropped and an error is logged.
        if (mView != null) {
            TextView targetButtonTextView =
                    mView.findViewById(R.id.myPositionAddress);
            targetButtonTextView.setText(text);
        } else {
            Timber.e("setting location address text failed, because view is null");
        }
    }

    public void setEmergencyNumber(String emergencyNumber) {
        mEmergencyNumber = emergencyNumber;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Lets the screen bind its share provider to this menu's share item.
        MyPositionScreen screen = (MyPositionScreen)getScreen();
        if (screen != null) {
            screen.onPrepareOptionsMenu(menu);
        } else {
            Timber.w("no screen");
        }
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.myposition_actionbar;
    }
}
