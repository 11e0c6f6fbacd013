/*
 * Shows one point of interest with its layer, keeps both across state save and restore as JSON
 * strings, and turns menu actions into flow events. The two-argument constructor or onRestoreState
 * fills mPoi and mPoiLayerInfo. onResume hands them to the fragment for display, and
 * onPrepareOptionsMenu builds a text share from the same POI. Confirming posts a location-selected
 * event. Adding a waypoint looks up the ground height at the POI, copies its name, description and
 * address into waypoint data and posts an AddWaypointEvent.
 */
package com.mirator.fona.ui.locationentry.poi.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.model.dtm.DTMSession;
import com.mirator.fona.model.util.LinkUtil;
import com.mirator.fona.ui.locationentry.LocationEntryFlow;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.sharing.ShareProvider;
import com.mirator.userapi.common.Address;
import com.mirator.userapi.common.ElevationPoint;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Waypoint;
import com.mirator.userapi.common.WaypointData;

import de.unitednavigation.fona.R;

import java.util.ArrayList;

import timber.log.Timber;

public class PoiDetailScreen extends BaseScreen<PoiDetailFragment> implements
        PoiDetailFragment.ICallback
{
    /**
     * Bundle keys under which onSaveState writes the JSON of the POI and its layer and
     * onRestoreState reads them back.
     */
    private static final String KEY_POI = "keyPoi";
    private static final String KEY_POI_LAYER_INFO = "keyPoiLayerInfo";

    /**
     * Both stay null after the no-argument constructor until onRestoreState finds saved JSON; the
     * title, share and display paths check for this null or pass it on.
     */
    private Poi mPoi = null;
    private PoiLayerInfo mPoiLayerInfo = null;
    /**
     * Created anew each time the options menu is prepared, around the share item; while it is
     * null, initShareIntent only logs.
     */
    private ShareProvider mShareProvider;


    public PoiDetailScreen()
    {
        super(false);
    }


    public PoiDetailScreen(Poi poi, PoiLayerInfo layer)
    {
        super(false);
        mPoi = poi;
        mPoiLayerInfo = layer;
    }


    @Override
    protected PoiDetailFragment createFragment()
    {
        return new PoiDetailFragment();
    }


    /**
     * Only non-null fields are written, so a missing key on restore leaves that field unchanged;
     * Gson skips transient fields, so the layer's continuation callback is not saved.
     */
    @Override
    public void onSaveState(Bundle savedInstanceState)
    {
        super.onSaveState(savedInstanceState);
        Gson gson = GsonHelper.gsonInstance();
        if (mPoi != null)
        {
            savedInstanceState.putString(KEY_POI, gson.toJson(mPoi));
        }
        if (mPoiLayerInfo != null)
        {
            savedInstanceState.putString(KEY_POI_LAYER_INFO, gson.toJson(mPoiLayerInfo));
        }
    }


    @Override
    protected void onRestoreState(final Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
        Gson gson = GsonHelper.gsonInstance();
        String poiJson = savedInstanceState.getString(KEY_POI);
        if (poiJson != null)
        {
            mPoi = gson.fromJson(poiJson, Poi.class);
        }
        String poiLayerInfoJson = savedInstanceState.getString(KEY_POI_LAYER_INFO);
        if (poiLayerInfoJson != null)
        {
            mPoiLayerInfo = gson.fromJson(poiLayerInfoJson, PoiLayerInfo.class);
        }
    }


    @Override
    public int getTitleId()
    {
        // The title is the layer's string resource id, which PoiLayerConfig looks up from the
        // layer key; -1 when no layer is known.
        if (mPoiLayerInfo != null)
        {
            return mPoiLayerInfo.getLayerId();
        } else
        {
            return -1;
        }
    }


    /**
     * The share intent is built here, so it carries the POI held at the moment the menu is
     * prepared.
     */
    public void onPrepareOptionsMenu(Menu menu)
    {
        mShareProvider = new ShareProvider(menu.findItem(R.id.action_share_poi));
        initShareIntent();
    }


    private void initShareIntent()
    {
        if (mShareProvider != null)
        {
            if (mPoi != null)
            {
                mShareProvider.initTextShareIntent(getShareTitle(), getShareBody());
            } else
            {
                Timber.e("failed to init file share intent, because poi is null");
            }
        } else
        {
            Timber.e("failed to init file share intent, because share provider is null");
        }
    }


    /**
     * Returns null and logs when there is no POI.
     */
    private String getShareTitle()
    {
        if (mPoi == null)
        {
            Timber.e("failed to get share title, because poi is null");
            return null;
        }
        return mPoi.getPoiName();
    }


    /**
     * Builds the share text as blank-line separated paragraphs: name, address, labelled phone,
     * email and URL, description, labelled opening hours, and a map link for the POI's position.
     * Missing optional fields become empty strings, so their labels still appear.
     */
    private String getShareBody()
    {
        if (mPoi == null)
        {
            Timber.e("failed to get share body, because poi is null");
            return null;
        }
        String phone = "";
        if (mPoi.getPhoneNumber() != null)
        {
            phone = mPoi.getPhoneNumber();
        }
        String mail = "";
        if (mPoi.getEmail() != null)
        {
            mail = mPoi.getEmail();
        }
        String url = "";
        if (mPoi.getUrl() != null)
        {
            url = mPoi.getUrl();
        }
        String description = "";
        if (mPoi.getDescription() != null)
        {
            description = mPoi.getDescription();
        }
        String hours = "";
        if (mPoi.getOpeningHours() != null)
        {
            hours = mPoi.getOpeningHours();
        }
        Resources res = getContext().getResources();
        return mPoi.getPoiName() + "\n\n"
                + mPoi.getAddress() + "\n\n"
                + res.getString(R.string.poi_details_phone) + phone + "\n\n"
                + res.getString(R.string.poi_details_email) + mail + "\n\n"
                + res.getString(R.string.poi_details_url) + url + "\n\n"
                + description + "\n\n"
                + res.getString(R.string.poi_details_opening_hours_label) + hours + "\n\n"
                + LinkUtil.getGMapsLinkForGeoPos(mPoi.getGeoPos());
    }


    @Override
    public boolean onEnter(Context context)
    {
        Timber.i("start");
        super.onEnter(context);
        return true;
    }


    @Override
    public void onLeave(Context context)
    {
        Timber.i("stop");
        super.onLeave(context);
    }


    /**
     * Returns true for the two handled ids; any other item goes to the base class and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean rv = false;
        switch (item.getItemId())
        {
            case R.id.action_confirm_poi:
                // Confirm hands the whole POI to the location entry flow as the chosen location.
                post(new LocationEntryFlow.LocationSelectedEvent(mPoi));
                rv = true;
                break;
            case R.id.action_add_waypoint:
                GeoPos pos = mPoi.getGeoPos();
                // A new DTM session is created to query the elevation of this single position.
                DTMSession session = FonaApplication.get(getContext())
                        .getFonaModel()
                        .getDTMModule()
                        .createSession();
                ArrayList<GeoPos> arrayList = new ArrayList<>();
                arrayList.add(pos);
                ArrayList<ElevationPoint> points = session.requestElevationProfileGeoCoordinates(arrayList);
                // Altitude stays 0 when the query returns no points; otherwise the first point's
                // height is truncated to int, e.g. 312.8 becomes 312.
                int altitude = 0;
                if (!points.isEmpty())
                {
                    altitude = (int) points.get(0).getHeight();
                }
                WaypointData data = new WaypointData(pos, altitude);
                String name = mPoi.getPoiName();
                // A missing or empty POI name falls back to the current date and time from
                // WaypointData, so the waypoint always gets a name.
                if (name == null || name.isEmpty())
                {
                    name = WaypointData.getCurrentDateTime();
                }
                data.setName(name);
                data.setDescription(mPoi.getDescription());
                // A new Address is built from the POI's position and each address field, so the
                // waypoint does not share the POI's address object.
                if (mPoi.getAddress() != null && mPoi.getAddress() instanceof Address)
                {
                    data.setAddress(new Address(mPoi.getGeoPos(),
                            mPoi.getAddress().getCountryCode(),
                            mPoi.getAddress().getZipCode(),
                            mPoi.getAddress().getCity(),
                            mPoi.getAddress().getSuburb(),
                            mPoi.getAddress().getStreet(),
                            mPoi.getAddress().getHouseNumber()));
                }
                post(new AddWaypointEvent(new Waypoint(data)));
                rv = true;
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }
        return rv;
    }


    /**
     * Fragment callback that forwards the My Maps click as a map event.
     */
    @Override
    public void onMyMapsClicked()
    {
        post(new MapScreen.ShowMyMapsEvent());
    }


    @Override
    protected void onResume()
    {
        // Runs on every resume, so the fragment is repopulated with the current POI and layer,
        // including after a restore.
        getFragment().populatePoiDetailsForDisplay(mPoi, mPoiLayerInfo);
    }


    /**
     * Flow event carrying the waypoint built in onOptionsItemSelected.
     */
    public static class AddWaypointEvent extends PayloadFlowEvent<Waypoint>
    {
        public AddWaypointEvent(Waypoint payload)
        {
            super(payload);
        }
    }

}
