/*
 * Controls the waypoint details screen. It holds the waypoint, hands it to WaypointDetailsFragment
 * through ICallback, and turns menu choices into flow events posted for the surrounding flow. init
 * must run before createFragment, because the fragment is built with the onlyDetails flag. When
 * the fragment prepares its menu, onPrepareOptionsMenu wraps the share item in a ShareProvider and
 * fills a text intent built from the waypoint. Saved state holds only the flag and the waypoint's
 * UUID; on restore the waypoint is looked up again in the waypoint module.
 */
package com.mirator.fona.ui.waypointmanager;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.util.LinkUtil;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.sharing.ShareProvider;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.common.Waypoint;

import de.unitednavigation.fona.R;

import java.util.UUID;

import timber.log.Timber;

public class WaypointDetailsScreen extends BaseScreen<WaypointDetailsFragment> implements WaypointDetailsFragment.ICallback {

    private static final String KEY_WAYPOINT_ID = "keyDetailsScreenWaypointId";
    private static final String KEY_ONLY_DETAILS = "keyDetailsScreenOnlyDetails";

    /**
     * The three action events carry the waypoint as payload and are posted from
     * onOptionsItemSelected; the flow listening on the bus decides what each one does.
     */
    public static class ActionDeleteWaypointEvent extends PayloadFlowEvent<Waypoint> {
        public ActionDeleteWaypointEvent(Waypoint payload) {
            super(payload);
        }
    }

    public static class ActionEditWaypointEvent extends PayloadFlowEvent<Waypoint> {
        public ActionEditWaypointEvent(Waypoint payload) {
            super(payload);
        }
    }

    public static class ActionSelectWaypointEvent extends PayloadFlowEvent<Waypoint> {
        public ActionSelectWaypointEvent(Waypoint payload) {
            super(payload);
        }
    }

    private ShareProvider mShareProvider;
    /**
     * Null until init or onRestoreState sets it; the share helpers check for null and log instead
     * of failing.
     */
    private Waypoint mWaypoint = null;
    private boolean mOnlyDetails = false;

    public WaypointDetailsScreen() {
        super(false);
    }

    /**
     * Must be called before the fragment is created, since createFragment reads mOnlyDetails.
     */
    public void init(boolean onlyDetails, Waypoint waypoint) {
        mOnlyDetails = onlyDetails;
        mWaypoint = waypoint;
    }


    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_share_waypoint);
        // A new ShareProvider is made on each menu preparation and replaces the last one. The
        // share text is therefore rebuilt from the waypoint's current data every time.
        mShareProvider = new ShareProvider(item);
        initShareIntent();
    }

    /**
     * If either the provider or the waypoint is missing, it logs through Timber and the share item
     * gets no intent.
     */
    private void initShareIntent() {
        if (mShareProvider == null) {
            Timber.e("failed to init file share intent, because share provider is null");
            return;
        }
        if (mWaypoint == null) {
            Timber.e("failed to init file share intent, because waypoint is null");
            return;
        }

        mShareProvider.initTextShareIntent(getShareTitle(), getShareBody());
    }

    private String getShareTitle() {
        if (mWaypoint == null) {
            Timber.e("failed to get share title, because waypoint is null");
            return null;
        }

        // The title is the name, a spaced dash, and the formatted distance.
        return mWaypoint.getData().getName() + " - " + Quantity.Format(mWaypoint.getDistance(), Quantity.Type.Length);
    }

    private String getShareBody() {
        if (mWaypoint == null) {
            Timber.e("failed to get share body, because waypoint is null");
            return null;
        }

        Resources res = getContext().getResources();

        // The body is the name and distance, then blank-line separated blocks, each a label line
        // followed by its formatted value, and finally a map link for the position. The address
        // and description labels are joined straight to their values.
        return mWaypoint.getData().getName() + "\n" +
            Quantity.Format(mWaypoint.getDistance(), Quantity.Type.Length) + "\n\n" +
            res.getString(R.string.waypoint_manager_details_tab_info_created) + "\n" +
            Quantity.Format(mWaypoint.getData().getCreationDate(), Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Time) + "\n\n" +
            res.getString(R.string.waypoint_manager_details_tab_info_position) + "\n" +
            Quantity.Format(mWaypoint.getData().getPosition(), Quantity.Type.GeoPosition, "\n") + "\n\n" +
            res.getString(R.string.waypoint_manager_details_tab_info_elevation) + "\n" +
            Quantity.Format(mWaypoint.getData().getElevation(), Quantity.Type.Altitude) + "\n\n" +
            res.getString(R.string.waypoint_manager_details_tab_info_address) + AddressFormatter.formatMultiline(mWaypoint.getData().getAddress()) + "\n\n" +
            res.getString(R.string.waypoint_manager_details_tab_info_description) + mWaypoint.getData().getDescription() + "\n\n" +
            LinkUtil.getGMapsLinkForGeoPos(mWaypoint.getData().getPosition());
    }

    @Override
    public int getTitleId() {
        return R.string.waypoint_manager_details_title;
    }

    @Override
    protected WaypointDetailsFragment createFragment() {
        return WaypointDetailsFragment.createInstance(mOnlyDetails);
    }

    @Override
    protected void onSaveState(Bundle inState) {
        super.onSaveState(inState);
        inState.putBoolean(KEY_ONLY_DETAILS, mOnlyDetails);
        // Bundle has no UUID type, so the id is stored as its two 64-bit halves; onRestoreState
        // rebuilds it with new UUID(msb, lsb).
        inState.putLongArray(KEY_WAYPOINT_ID, new long[] { mWaypoint.getData().getId().getMostSignificantBits(), mWaypoint.getData().getId().getLeastSignificantBits() });
    }

    @Override
    protected void onRestoreState(Bundle inState) {
        super.onRestoreState(inState);

        mOnlyDetails = inState.getBoolean(KEY_ONLY_DETAILS);

        // When the key is absent mWaypoint keeps its value. When it is present, the result is
        // whatever the waypoint module returns for that UUID.
        long[] waypointId = inState.getLongArray(KEY_WAYPOINT_ID);
        if (waypointId != null) {
            UUID waypointUUID = new UUID(waypointId[0], waypointId[1]);
            mWaypoint = FonaApplication.get(getContext()).getFonaModel().getWaypointModule().getWaypoint(waypointUUID);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Select is handled in both modes. In details-only mode, edit and delete fall through to
        // the base class.
        if (item.getItemId() == R.id.action_select_waypoint) {
            post(new ActionSelectWaypointEvent(mWaypoint));
            return true;
        }

        if (mOnlyDetails) return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_edit_waypoint:
                post(new ActionEditWaypointEvent(mWaypoint));
                return true;

            case R.id.action_delete_waypoint:
                post(new ActionDeleteWaypointEvent(mWaypoint));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Waypoint getWaypoint() {
        return mWaypoint;
    }

    @Override
    public void onWaypointInfoClicked(Object extra) {
    }

    @Override
    public void onMyMapsClicked() {
        // Turns the fragment's My Maps click into the map screen's flow event.
        post(new MapScreen.ShowMyMapsEvent());
    }
}
