/*
 * Links the route-planner fragment to its flow. It holds the FromToLocation given by the flow and
 * turns the fragment's row taps into EnterStartingPointEvent or EnterDestinationEvent. It turns
 * the confirm menu item into a RouteSelectedEvent. Each of these events carries that same object.
 */
package com.mirator.fona.ui.routeplanner;

import android.view.MenuItem;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.userapi.common.ILocation;

import de.unitednavigation.fona.R;

public class RoutePlannerScreen extends BaseScreen<RoutePlannerFragment>
    implements RoutePlannerFragment.Callback {

    public static class EnterStartingPointEvent extends PayloadFlowEvent<FromToLocation> {

        public EnterStartingPointEvent(FromToLocation fromToLocation) {
            super(fromToLocation);
        }
    }

    public static class EnterDestinationEvent extends PayloadFlowEvent<FromToLocation> {
        public EnterDestinationEvent(FromToLocation fromToLocation) {
            super(fromToLocation);
        }
    }

    private FromToLocation mFromToLocation;

    public RoutePlannerScreen() {
        // This constructor creates its own empty FromToLocation, which is not shared with any
        // flow.
        this(new FromToLocation());
    }

    public RoutePlannerScreen(FromToLocation startToFroTo) {
        super(true);
        mFromToLocation = startToFroTo;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.action_confirm_route) {
            // Posted without checking completeness; the fragment shows this item only when
            // isFromToComplete returns true.
            post(new RouteSelectedEvent(mFromToLocation));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected RoutePlannerFragment createFragment() {
        // The fragment receives formatted strings taken at this moment, not the live object.
        return RoutePlannerFragment.newInstance(getContext(), mFromToLocation);
    }

    @Override
    public void onClickEnterStartingPointAddress() {
        post(new EnterStartingPointEvent(mFromToLocation));
    }

    @Override
    public void onClickEnterDestinationAddress() {
        post(new EnterDestinationEvent(mFromToLocation));
    }

    @Override
    public void setStart(ILocation start) {
        // Writes straight into the shared object, so the flow sees the auto-filled start.
        mFromToLocation.setStart(start);
    }

    @Override
    public boolean isFromToComplete() {
        return mFromToLocation.isComplete();
    }

    @Override
    public int getTitleId() {
        return R.string.route_planner_title;
    }
}
