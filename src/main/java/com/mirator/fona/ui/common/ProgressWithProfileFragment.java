/*
 * Dialog fragment that shows the progress of a route calculation, together with a track name, the
 * formatted destination, and the icon and name of the chosen routing profile. newInstance turns
 * its inputs into fragment arguments and maps the profile to a drawable and a string resource.
 * onCreateView then reads those arguments to fill the layout and to set the progress bar's
 * maximum. Callers push progress through updateProgress, which only works once the view exists.
 */
package com.mirator.fona.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirator.FonaException;
import com.mirator.common.ui.flow.BaseDialogFragment;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.locationentry.poi.layers.LocationFormatter;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

/*   generic dialog-fragment, presenting progress for a route-calculation with profile-specific icon */

public class ProgressWithProfileFragment extends BaseDialogFragment {
    /**
     * All values are kept in the fragment arguments rather than in fields, so they are available
     * again whenever the view is rebuilt.
     */
    private static final String KEY_MAX_PROGRESS = "keyMaxProgress";
    private static final String KEY_MESSAGE_ID = "keyMessageId";
    private static final String KEY_TRACK_NAME = "keyTrackName";
    private static final String KEY_DESTINATION = "keyDestination";
    private static final String KEY_PROFILE_ICON = "keyProfileIcon";
    private static final String KEY_PROFILE_NAME = "keyProfileName";

    private ProgressBar mProgressBar;

    /**
     * topicId is a string resource used as the dialog title, and title may be null or empty, in
     * which case the track-name line is hidden. max becomes the progress bar's maximum.
     */
    public static ProgressWithProfileFragment newInstance(
            Context context,
            int topicId,
            String title,
            ILocation zielStopper,
            RouteOptionsService.UserProfileType profile,
            int max) {
        ProgressWithProfileFragment f = new ProgressWithProfileFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MAX_PROGRESS, max);
        args.putInt(KEY_MESSAGE_ID, topicId);
        args.putString(KEY_TRACK_NAME, title);
        // The destination is formatted to text here, so only a String has to go into the Bundle,
        // not the location object.
        args.putString(KEY_DESTINATION, LocationFormatter.format(context, zielStopper, false, false));

        int icon;
        int name;
        // A null profile makes this switch throw a NullPointerException. Each listed profile maps
        // to a matching icon and name resource; for example, RacingBike uses the road-bike icon
        // and label.
        switch(profile) {
            case CityBike:
                icon = R.drawable.ic_foreground_routingprofile_city_bike;
                name = R.string.routingprofile_city_bike;
                break;
            case TouringBike:
                icon = R.drawable.ic_foreground_routingprofile_touring_bike;
                name = R.string.routingprofile_touring_bike;
                break;
            case MountainBike:
                icon = R.drawable.ic_foreground_routingprofile_mountain_bike;
                name = R.string.routingprofile_mountain_bike;
                break;
            case RacingBike:
                icon = R.drawable.ic_foreground_routingprofile_road_bike;
                name = R.string.routingprofile_road_bike;
                break;
            case SpedelecBike:
                icon = R.drawable.ic_foreground_routingprofile_spedelec_bike;
                name = R.string.routingprofile_spedelec_bike;
                break;
            case PedelecBike:
                icon = R.drawable.ic_foreground_routingprofile_pedelec_bike;
                name = R.string.routingprofile_pedelec_bike;
                break;
            case Pedestrian:
                icon = R.drawable.ic_foreground_routingprofile_pedestrian;
                name = R.string.routingprofile_pedestrian;
                break;
            case Bearing:
                icon = R.drawable.ic_foreground_routingprofile_bearing;
                name = R.string.routingprofile_bearing;
                break;
            case Car:
                icon = R.drawable.ic_foreground_routingprofile_car;
                name = R.string.routingprofile_car;
                break;
            case MotorBike:
                icon = R.drawable.ic_foreground_routingprofile_motorbike;
                name = R.string.routingprofile_motor_bike;
                break;
            // Any profile without a case here makes creation fail, so a new profile value needs
            // its own case in this switch.
            default:
                throw new FonaException("unknown user-profile " + profile);
        }
        args.putInt(KEY_PROFILE_ICON, icon);
        args.putInt(KEY_PROFILE_NAME, name);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_progress_with_profile, container, false);

        TextView labelTopic = (TextView) res.findViewById(R.id.tv_topic);
        TextView labelDestination = (TextView) res.findViewById(R.id.tv_destination_line);
        TextView labelProfile = (TextView) res.findViewById(R.id.tv_profile);

        Bundle arg = getArguments();
        // The stored value is a resource id, so the int overload of setTitle resolves it to text.
        getDialog().setTitle(arg.getInt(KEY_MESSAGE_ID));
        // Returns "" both when the key is absent and when a null title was stored, so the isEmpty
        // check below never sees null.
        String topic = arg.getString(KEY_TRACK_NAME, "");
        labelTopic.setText(topic);
        if( topic.isEmpty())
            labelTopic.setVisibility(View.GONE);
        labelDestination.setText(arg.getString(KEY_DESTINATION, ""));
        // Places the profile icon to the left of the profile name; the zeros leave the other three
        // sides without a drawable.
        labelProfile.setCompoundDrawablesWithIntrinsicBounds(arg.getInt(KEY_PROFILE_ICON), 0 ,0 ,0);
        labelProfile.setText(arg.getInt(KEY_PROFILE_NAME));

        mProgressBar = (ProgressBar) res.findViewById(R.id.progressBar);
        mProgressBar.setMax(arg.getInt(KEY_MAX_PROGRESS));
        return res;
    }

    /**
     * The value is measured against the maximum passed to newInstance, not against 100: with max
     * 200, passing 50 fills a quarter of the bar. Calling this before onCreateView has run
     * dereferences a null mProgressBar.
     */
    public void updateProgress(int percent) {
        mProgressBar.setProgress(percent);
    }
}
