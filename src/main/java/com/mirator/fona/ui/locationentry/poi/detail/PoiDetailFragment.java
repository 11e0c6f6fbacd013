/*
 * Shows a POI's details on two tabs: an info tab and a map tab. onCreateView inflates the layout,
 * sets up the tabs and click handlers, and hides the optional phone, e-mail, URL, description and
 * opening-hours rows. populatePoiDetailsForDisplay then fills in the texts and the icon, reveals
 * only the rows whose POI value is non-null, and points the map at the POI with a destination
 * flag. Taps on phone, e-mail and URL open Android chooser intents. The position button switches
 * the map between framing the POI alone and framing it together with the user's last position.
 */
package com.mirator.fona.ui.locationentry.poi.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.ui.locationentry.poi.layers.PoiLayerInfo;
import com.mirator.fona.ui.map.MapView;
import com.mirator.fona.ui.util.TabModifier;
import com.mirator.userapi.common.AABoundingBox;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.Poi;
import com.mirator.userapi.common.Quantity;

import de.unitednavigation.fona.R;

/**
 * Passed to the MapView as its controller; every map callback below is left empty.
 */
public class PoiDetailFragment extends FonaFragment implements MapView.MapCallback {

    /**
     * Must be implemented by the owning screen, because the MyMaps button casts getScreen() to
     * this interface.
     */
    public interface ICallback {
        void onMyMapsClicked();
    }

    /**
     * Separates the category name from the localized category-type suffix.
     */
    private final static String DOUBLE_BLANK = "  ";
    /**
     * Scheme prefixes that the URL handler compares against a lowercased copy of the link text.
     */
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    // tab tags
    private static final String TAB_INFO = "tab1";
    /**
     * Tag of the map tab. The tab listener compares the selected tag against it to pause rendering
     * whenever the map tab is hidden.
     */
    private static final String TAB_MAP = "tab2";

    private Poi mPoi;
    private PoiLayerInfo mLayerInfo;
    private Context mContext;
    private Button mMyMapsButton;
    private ImageView mPoiIcon;
    private TextView mName;
    private TextView mCategoryName;
    private TextView mAddress;
    private TextView mPhoneLabel;
    private TextView mPhone;
    private TextView mEMailLabel;
    private TextView mEMail;
    private TextView mUrlLabel;
    private TextView mUrl;
    private TextView mSearchCenterDistance;
    private LinearLayout mDescriptionBox;
    private TextView mDescription;
    private TextView mOpeningHoursLabel;
    private TextView mOpeningHours;
    private TextView mPoiNameAddress;

    private TabHost mTabHost;
    private MapView mMapView;
    private ImageButton mCurrentPositionButton;

    /**
     * Tag of the last selected tab. onCreateView restores it, so a recreated view keeps the
     * selection while this fragment instance lives; null selects the info tab.
     */
    private String mCurrentTab;

    /**
     * Only stores the value; populatePoiDetailsForDisplay sets both fields again from its own
     * arguments.
     */
    public void setPoi(Poi poi) {
        mPoi = poi;
    }

    public void setLayerInfo(PoiLayerInfo layerInfo) {
        mLayerInfo = layerInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_details, container, false);

        // Clicking this button throws ClassCastException if the screen does not implement
        // ICallback.
        mMyMapsButton = (Button) view.findViewById(R.id.mapmissing_btn_mymaps);
        mMyMapsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ICallback) getScreen())
                        .onMyMapsClicked();
            }
        });

        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // Android requires setup() before addTab on a TabHost obtained through findViewById.
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec(TAB_INFO)
                                .setIndicator(getResources().getText(R.string.poi_details_tab_info_title))
                                .setContent(R.id.poi_info_tab));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MAP)
                                .setIndicator(getResources().getText(R.string.poi_details_tab_map_title))
                                .setContent(R.id.poi_map_tab));

        // Runs after both tabs exist, so the indicator styling applies to each of them.
        TabModifier.setFonaIndicators(mTabHost);

        mTabHost.setCurrentTabByTag(mCurrentTab != null ? mCurrentTab : TAB_INFO);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tab) {
                mCurrentTab = tab;

                // pause rendering while the map tab is not shown (save power)
                mMapView.setRenderingPaused( mCurrentTab != TAB_MAP);
            }
        });

        // Kept for the drawable lookup in populatePoiDetailsForDisplay, which has no inflater at
        // hand.
        mContext = view.getContext();
        mPoiIcon = (ImageView) view.findViewById(R.id.ivPoiImage);
        mAddress = (TextView) view.findViewById(R.id.tvPoiAddress);
        mName = (TextView) view.findViewById(R.id.tvPoiName);
        mCategoryName = (TextView) view.findViewById(R.id.tvPoiCategoryName);
        mPhoneLabel = (TextView) view.findViewById(R.id.tvPoiPhoneLabel);
        // Each optional row starts hidden and unclickable; populatePoiDetailsForDisplay only ever
        // switches them to visible.
        mPhoneLabel.setVisibility(View.GONE);
        mPhone = (TextView) view.findViewById(R.id.tvPoiPhone);
        mPhone.setClickable(false);
        mPhone.setVisibility(View.GONE);
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPoiPhone(v);
            }
        });
        mEMailLabel = (TextView) view.findViewById(R.id.tvPoiMailLabel);
        mEMailLabel.setVisibility(View.GONE);
        mEMail = (TextView) view.findViewById(R.id.tvPoiMail);
        mEMail.setVisibility(View.GONE);
        mEMail.setClickable(false);
        mEMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPoiEMail(v);
            }
        });
        mUrlLabel = (TextView) view.findViewById(R.id.tvPoiUrlLabel);
        mUrlLabel.setVisibility(View.GONE);
        mUrl = (TextView) view.findViewById(R.id.tvPoiURL);
        mUrl.setVisibility(View.GONE);
        mUrl.setClickable(false);
        mUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPoiUrl(v);
            }
        });

        mDescriptionBox = (LinearLayout) view.findViewById(R.id.llPoiDescription);
        mDescription = (TextView) view.findViewById(R.id.tvPoiDescription);
        mDescriptionBox.setVisibility(View.GONE);

        mOpeningHoursLabel = (TextView) view.findViewById(R.id.tvPoiOpeningHoursLabel);
        mOpeningHoursLabel.setVisibility(View.GONE);
        mOpeningHours = (TextView) view.findViewById(R.id.tvPoiOpeningHours);
        mOpeningHours.setVisibility(View.GONE);

        mSearchCenterDistance = (TextView) view.findViewById(R.id.tvPoiDistance);
        mPoiNameAddress = (TextView) view.findViewById(R.id.tv_poi_detail);

        // The MapView is set up later, in populatePoiDetailsForDisplay, and reframed by
        // toggleCurrentPosition.
        mMapView = (MapView) view.findViewById(R.id.poi_detail_tab_map);
        mCurrentPositionButton = (ImageButton) view.findViewById(R.id.track_map_current_position_btn);
        mCurrentPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCurrentPosition();
            }
        });

        return view;
    }

    /**
     * Must run after onCreateView, since it uses mContext and the view fields. Without layer info,
     * the icon name stays "ic_poi_dummy"; with layer info, the name comes from the POI's category.
     * If that name is null, or getIdentifier finds no drawable and returns 0, the previous icon
     * stays in place.
     */
    public void populatePoiDetailsForDisplay(Poi poi, PoiLayerInfo layerInfo) {

        mPoi = poi;
        mLayerInfo = layerInfo;

        String imageName = "ic_poi_dummy";
        if (mLayerInfo != null)
            imageName = mLayerInfo.getCategoryIcon(poi.getCategoryID());

        if (imageName != null) {
            int imageId = mContext.getResources().getIdentifier(imageName, "drawable", mContext.getPackageName());
            if (imageId > 0)
                mPoiIcon.setImageResource(imageId);
        }

        mSearchCenterDistance.setText(Quantity.Format(poi.getDistanceInMeter(), Quantity.Type.Length));

        // without a POI name the category is shown as name
        boolean hasPoiName = poi.getPoiName() != null && poi.getPoiName().length() != 0;

        // With layer info, poiName first holds the category name, and categoryName becomes that
        // name plus two blanks plus the localized type string; for a category "Hotel", that gives
        // "Hotel  " followed by the type text. If the string resource is missing, categoryName
        // falls back to the bare category name.
        String categoryName = "";
        String poiName = "";
        if (mLayerInfo != null) {
            try {
                poiName = mLayerInfo.getCategoryName(poi.getCategoryID());
                categoryName = poiName + DOUBLE_BLANK + getScreen()
                                                              .getContext()
                                                              .getResources()
                                                              .getString(R.string.poi_category_type);
            }
            catch (Resources.NotFoundException ignored) {
                categoryName = poiName;
            }
        }

        // When the POI has a name, the name row shows it, the category row shows categoryName, and
        // poiName switches to the POI name for the summary line. Otherwise the category text is
        // shown in the name row and the category row is not set here.
        if (hasPoiName) {
            poiName = poi.getPoiName();
            mName.setText(poi.getPoiName());
            mCategoryName.setText(categoryName);
        }
        else
            mName.setText(categoryName);

        mAddress.setText(AddressFormatter.formatMultiline(poi.getAddress()));

        // Each optional row is revealed and made clickable only for a non-null value; an empty
        // string still counts as present.
        if (poi.getPhoneNumber() != null) {
            mPhone.setText(poi.getPhoneNumber());
            mPhone.setVisibility(View.VISIBLE);
            mPhoneLabel.setVisibility(View.VISIBLE);
            mPhone.setClickable(true);
        }

        if (poi.getEmail() != null) {
            mEMail.setText(poi.getEmail());
            mEMail.setVisibility(View.VISIBLE);
            mEMailLabel.setVisibility(View.VISIBLE);
            mEMail.setClickable(true);
        }

        if (poi.getUrl() != null) {
            mUrl.setText(poi.getUrl());
            mUrl.setVisibility(View.VISIBLE);
            mUrlLabel.setVisibility(View.VISIBLE);
            mUrl.setClickable(true);
        }

        if (poi.getDescription() != null) {
            mDescription.setText(poi.getDescription());
            mDescriptionBox.setVisibility(View.VISIBLE);
        }

        if (poi.getOpeningHours() != null) {
            mOpeningHoursLabel.setVisibility(View.VISIBLE);
            mOpeningHours.setText(poi.getOpeningHours());
            mOpeningHours.setVisibility(View.VISIBLE);
        }

        // One-line summary: poiName, a comma, then the address on one line.
        mPoiNameAddress.setText(
                poiName + ", " + AddressFormatter.formatSingleLine(poi.getAddress()));
        mPoiNameAddress.setVisibility(View.VISIBLE);

        // init map view in user mode with POI bounding box
        mMapView.setController(this);
        // The flag and the initial user-mode box both use the POI's own position.
        mMapView.addDestinationFlag(mPoi.getGeoPos());
        // show POI geo position
        mMapView.startUserMode(new AABoundingBox(mPoi.getGeoPos()));
    }

    @Override
    public void onMapChanged() {
        // so far we don't use this callback
    }

    @Override
    public void onMapClicked(GeoPos pos) {
        // so far we don't use this callback
    }

    @Override
    public void onUserModeChanged(boolean inUserMode) {
        // so far we don't use this callback
    }

    @Override
    public void onSwipeDetected(boolean swiped) {
        // so far we don't use this callback
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Trims the shown number into a tel: URI. ACTION_DIAL opens a dialer with the number filled
     * in; it does not place the call.
     */
    private void onClickPoiPhone(View textView) {
        final String text = ((String) ((TextView) textView)
                .getText())
                .trim();
        String uri = "tel:" + text;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.intent_chooser_caption)));
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps, and the address goes into
     * EXTRA_EMAIL as a one-element array. If no app can handle the intent, a short toast is shown
     * instead of a crash.
     */
    private void onClickPoiEMail(View textView) {
        final String text = (String) ((TextView) textView)
                .getText();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {text});

        try{
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.intent_chooser_caption)));
        }
        catch (ActivityNotFoundException exception) {
            Toast.makeText(getActivity(), getResources().getText(R.string.intent_no_email_clients),  Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickPoiUrl(View textView) {
        // The prefix check compares a lowercased copy, so an uppercase scheme still matches and is
        // written in lowercase. The rest of the address keeps its case.
        String text = (String) ((TextView) textView)
                .getText();
        final String lowerText = text.toLowerCase();

        // add HTTP prefix only if not contained
        if (lowerText.startsWith(HTTP))
            text = HTTP + text.substring(HTTP.length());
        else if (lowerText.startsWith(HTTPS))
            text = HTTPS + text.substring(HTTPS.length());
        else
            text = HTTP + text;

        // Opens the resulting address in a viewer chosen by the user.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(text));
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.intent_chooser_caption)));
    }

    /**
     * If the map center exactly equals the POI position, the new box covers both the POI and the
     * user's last known position from the model's motion-state provider. Otherwise the map is
     * reframed to the POI alone.
     */
    private void toggleCurrentPosition() {

        final AABoundingBox poiAABB = new AABoundingBox(mPoi.getGeoPos());

        AABoundingBox aabb;
        if (mMapView.getCenterPos().equals(mPoi.getGeoPos())) {
            // center on user position and POI
            final FonaModel model = FonaApplication.get(getScreen().getContext()).getFonaModel();
            aabb = new AABoundingBox(poiAABB);
            aabb.add(model.getMotionStateProvider().getLastPosition());
        }
        else {
            // center on POI
            aabb = poiAABB;
        }

        mMapView.startUserMode(aabb);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The screen can be null while the fragment is detached from one; in that case the menu is
        // left unchanged.
        final PoiDetailScreen currentScreen = (PoiDetailScreen) getScreen();
        if (currentScreen != null) {
            currentScreen.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.poi_detail_actionbar;
    }
}
