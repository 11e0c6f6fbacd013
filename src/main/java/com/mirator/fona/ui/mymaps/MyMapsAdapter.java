/*
 * Feeds an expandable list in which each group is a map category (title and country flag) and each
 * child is one map's row. A child row is bound in a fixed order: its image through Universal Image
 * Loader, then its texts, then which action buttons show, then the progress area, then click
 * listeners and a long-press version toast. Button clicks are forwarded to the fragment's screen,
 * cast to MyMapsFragment.Callback. Buy instead starts an in-app billing flow, and only a verified
 * purchase copies the order data into the row's MapDetails before onPurchase. Installed skeleton
 * versions are looked up through the map service and cached per SKU for text binding.
 */
package com.mirator.fona.ui.mymaps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.billing.BillingService;
import com.mirator.fona.service.billing.util.IabHelper;
import com.mirator.fona.service.billing.util.IabResult;
import com.mirator.fona.service.billing.util.Purchase;
import com.mirator.fona.service.mymaps.MyMapsService;
import com.mirator.fona.service.mymaps.entities.MapCategory;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.mymaps.viewholder.MapCategoryViewHolder;
import com.mirator.fona.ui.mymaps.viewholder.MapDetailsViewHolder;
import com.mirator.fona.util.WebServiceHelper;
import com.mirator.userapi.common.MapSkeletonInfo;
import com.mirator.userapi.common.Quantity;
import com.mirator.utils.DialogHelper;

import de.unitednavigation.fona.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class MyMapsAdapter extends BaseExpandableListAdapter {

    /**
     * Two-space separator placed between the date and the area id in each line of the long-press
     * version toast.
     */
    private final static String COMMA = ",  ";
    private final static String LINE_BREAK = "\n";

    /**
     * Made non-null by the constructor, but setCategories assigns without that check, so callers
     * must pass a non-null list or getGroupCount will throw.
     */
    private List<MapCategory> mCategories;
    private MyMapsFragment mFragment;
    /**
     * One listener serves every row; whether an image has already faded in is tracked in
     * AnimateFirstDisplayListener's static list, not per adapter.
     */
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions mOptions;
    /**
     * Filled lazily by setMapDetailsTexts and kept for the adapter's lifetime. A null lookup
     * result is stored too, but get returns null for it, so such SKUs are queried again on every
     * bind.
     */
    private HashMap<String, MapSkeletonInfo[]> mMapSkeletonInfos = new HashMap<String, MapSkeletonInfo[]>();

    public MyMapsAdapter(List<MapCategory> categories, MyMapsFragment fragment) {
        mCategories = categories;
        mFragment = fragment;

        if (mCategories == null) {
            mCategories = new ArrayList<MapCategory>();
            Timber.w("Map categories are null");
        }

        // Must run after mFragment is assigned, because the loader configuration uses the
        // fragment's activity as its context.
        initImageLoader();
    }

    private void initImageLoader() {
        // The ImageLoader singleton is configured only once per process; a later adapter reuses
        // that configuration and only rebuilds its own display options.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration
                    .Builder(mFragment.getActivity());
            
            // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below the UI thread.
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            builder.denyCacheImageMultipleSizesInMemory();
            builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
            builder.diskCacheSize(50 * 1024 * 1024);
            // LIFO loads the most recently requested images first, so rows the user has just
            // scrolled to are served before rows already scrolled past.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            
            ImageLoaderConfiguration config = builder.build();
            ImageLoader.getInstance().init(config);
        }

        // A loading placeholder shows until the image arrives, and the unknown-map image shows for
        // an empty URI or a failed load; results are cached in memory and on disk and drawn with
        // rounded corners of radius 20.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.map_loading)
                .showImageForEmptyUri(R.drawable.map_unknown)
                .showImageOnFail(R.drawable.map_unknown)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MapCategoryViewHolder viewHolder;

        // The view holder is attached as the tag when the row is inflated, so a recycled
        // convertView always carries one.
        if (convertView == null) {
            convertView = initMapCategoryRow(parent);
        }

        viewHolder = (MapCategoryViewHolder) convertView.getTag();

        // getGroup is not null-checked here; fillMapCategoryFields dereferences the category, so
        // groupPosition must be below getGroupCount.
        fillMapCategoryFields(viewHolder, (MapCategory) getGroup(groupPosition), convertView.getResources());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MapCategory category;

        category = (MapCategory) getGroup(groupPosition);
        
        // An out-of-range group yields 0 children instead of an exception.
        if (category != null) {
            return category.getMapDetails().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        MapCategory category = (MapCategory) getGroup(groupPosition);
        
        // Returns null when either the group or the child index is out of range; getChildView
        // passes that result on unchecked.
        if ((category != null) && (category.getMapDetails().size() > childPosition)) {
            return category.getMapDetails().get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child id is 0, consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MapDetailsViewHolder viewHolder;
        MapDetails details;

        if (convertView == null) {
            convertView = initMapDetailsRow(parent);
        }

        details = (MapDetails) getChild(groupPosition, childPosition);

        viewHolder = (MapDetailsViewHolder) convertView.getTag();

        initMapImage(viewHolder, details);

        setMapDetailsTexts(viewHolder, details);

        // Must run before handleProgressVisibility: hideAllMapDetailsButtons also hides btnCancel,
        // and only the progress step shows it again, so swapping the two would always hide Cancel.
        handleMapDetailsButtonVisibility(viewHolder, details);

        handleProgressVisibility(viewHolder, details);

        // Listeners are re-bound on every call because a recycled row would otherwise act on the
        // MapDetails of the row it last showed.
        addButtonClickListeners(viewHolder, details);

        addHiddenVersionInfo(convertView, details);

        return convertView;
    }

    private void addHiddenVersionInfo(View view, final MapDetails details) {
        final Context context = view.getContext();

        // Long press shows one toast line per installed skeleton file, in the form "date,
        // areaId". Returning false leaves the long click unconsumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Queries the map service on every press instead of reading mMapSkeletonInfos, so
                // the toast reflects the current install state.
                MapSkeletonInfo[] infos = FonaApplication.get(context).getFonaServices().getMapService().getInstalledSkeletonVersions(details.getSKU());

                String message = context.getString(R.string.my_maps_version) + "  Area ID:\n";

                if (infos != null) {

                    for (MapSkeletonInfo info : infos) {

                        long version = info.getVersion();

                        // Skeleton versions are seconds, so they are scaled to milliseconds; for
                        // example, a version of 1,400,000,000 becomes new Date(1,400,000,000,000).
                        String dateWithYear = Quantity.Format(new Date(version * 1000), Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Short);

                        message += dateWithYear + COMMA + info.getAreaId() + LINE_BREAK;
                    }

                } else {
                    // A null result means nothing is installed, and the version header is replaced
                    // entirely by the not-installed text.
                    message = context.getString(R.string.my_maps_not_installed);
                }

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                return false;
            }
        });
    }

    private void initMapImage(MapDetailsViewHolder viewHolder, MapDetails details) {
        // The staging feature flag selects which server the map image URL points to.
        boolean isStaging = FonaApplication.get(mFragment.getActivity()).getFonaServices().getFeatureService().hasStagingFeature();
        ImageLoader.getInstance().displayImage(WebServiceHelper.getMapImageUrl(isStaging, details), viewHolder.ivMapImage, mOptions, mAnimateFirstListener);
    }

    private View initMapCategoryRow(ViewGroup parent) {
        View view;

        view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.listitem_mymaps_category, parent, false);

        initMapCategoryViewHolder(view);

        return view;
    }
    
    private void initMapCategoryViewHolder(View view) {
        MapCategoryViewHolder viewHolder = new MapCategoryViewHolder();

        viewHolder.tvTitle = (TextView) view.findViewById(R.id.categoryTitle);
        viewHolder.ivFlag = (ImageView) view.findViewById(R.id.flag);

        view.setTag(viewHolder);
    }
    
    private void fillMapCategoryFields(MapCategoryViewHolder viewHolder, MapCategory category, Resources resources) {
        viewHolder.tvTitle.setText(category.getTitle());
        // The category's flag code is mapped to a drawable resource by MyMapsCountryFlagHelper and
        // set as the background, not as the image source.
        viewHolder.ivFlag.setBackgroundDrawable(resources.getDrawable(MyMapsCountryFlagHelper.getResourceIDForCountryCode(category.getFlag())));
    }

    private View initMapDetailsRow(ViewGroup parent) {
        View view;

        view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.listitem_mymaps_map, parent, false);

        initMapDetailsViewHolder(view);

        return view;
    }
    
    /**
     * All child views are looked up once per inflated row and kept in the holder, so rebinding a
     * recycled row needs no findViewById calls.
     */
    private void initMapDetailsViewHolder(View view) {
        MapDetailsViewHolder viewHolder = new MapDetailsViewHolder();

        viewHolder.tvTitle = (TextView) view.findViewById(R.id.mapTitle);
        viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.mapSubtitle);
        viewHolder.tvDescription = (TextView) view.findViewById(R.id.mapDescription);
        viewHolder.tvSizeAndPrice = (TextView) view.findViewById(R.id.mapSizeAndPrice);
        viewHolder.tvProgressText = (TextView) view.findViewById(R.id.progressText);
        viewHolder.tvStorageLocation = (TextView) view.findViewById(R.id.storageLocation);
        viewHolder.tvVersion = (TextView) view.findViewById(R.id.mapVersion);

        viewHolder.btnBuy = (Button) view.findViewById(R.id.purchaseButton);
        viewHolder.btnDelete = (Button) view.findViewById(R.id.deleteButton);
        viewHolder.btnDownload = (Button) view.findViewById(R.id.downloadButton);
        viewHolder.btnUpgrade = (Button) view.findViewById(R.id.upgradeButton);
        viewHolder.ivMapImage = (ImageView) view.findViewById(R.id.mapImage);
        viewHolder.llProgressArea = (LinearLayout) view.findViewById(R.id.progessArea);
        viewHolder.tvDownloadedText = (TextView) view.findViewById(R.id.downloadedText);

        viewHolder.btnInstall = (Button) view.findViewById(R.id.installButton);
        viewHolder.tvDeletedText = (TextView) view.findViewById(R.id.deletedText);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        viewHolder.btnCancel = (Button) view.findViewById(R.id.cancelButton);
        viewHolder.tvNoRights = (TextView) view.findViewById(R.id.noRights);

        // The progress bar is styled once at inflation, not on each bind.
        DialogHelper.styleProgressBar(view.getResources(), viewHolder.progressBar);

        view.setTag(viewHolder);
    }
    
    private void handleProgressVisibility(MapDetailsViewHolder holder, MapDetails details) {
        // Outside DOWNLOADING and UPGRADING, both the progress area and Cancel are hidden.
        if (!MapState.DOWNLOADING.equals(details.getMapState()) && !MapState.UPGRADING.equals(details.getMapState())) {
            holder.llProgressArea.setVisibility(View.GONE);
            holder.btnCancel.setVisibility(View.GONE);
        } else {
            holder.llProgressArea.setVisibility(View.VISIBLE);
            holder.btnCancel.setVisibility(View.VISIBLE);

            if (MapState.DOWNLOADING.equals(details.getMapState())) {
                holder.tvProgressText.setText(mFragment.getResources().getString(R.string.my_maps_downloading));
            } else {
                holder.tvProgressText.setText(mFragment.getResources().getString(R.string.my_maps_upgrading));
            }

            // A progress of 0 or 100 hides the bar while Cancel stays visible. For example,
            // DOWNLOADING at 0 shows only Cancel, while DOWNLOADING at 42 shows the downloading
            // text, a bar at 42 and Cancel.
            if ((details.getDownloadProgress() == 0) || (details.getDownloadProgress() == 100)) {
                holder.llProgressArea.setVisibility(View.GONE);
            } else {
                holder.llProgressArea.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(details.getDownloadProgress());
            }
        }
    }

    private String formatSize(MapDetails details) {
        // Bytes are divided by 1,048,576 (one MiB) and truncated toward zero by the int cast:
        // 52,428,800 gives "50", 1,500,000 gives "1", and anything under 1 MiB gives "0".
        double size =  details.getSize() / 1048576d;
        double res;

        res = size;

        return String.valueOf((int) res);
    }

    private void setMapDetailsTexts(MapDetailsViewHolder holder, MapDetails details) {
        String size = formatSize(details);
        String sizeAndPrice;

        // Default text is "size MB / bought"; only NOT_BOUGHT rows replace the second part, with
        // the price or, when no price is known, the not-available text.
        sizeAndPrice = size + " " + mFragment.getActivity().getResources().getString(R.string.my_maps_megabyte) + " / " + mFragment.getActivity().getResources().getString(R.string.my_maps_bought);

        if (MapState.NOT_BOUGHT.equals(details.getMapState())) {
            String price;

            if (details.getPrice() == null) {
                price = mFragment.getActivity().getResources().getString(R.string.my_maps_item_not_available);
            } else {
                price = details.getPrice();
            }

            sizeAndPrice = size + " " + mFragment.getActivity().getResources().getString(R.string.my_maps_megabyte) + " / " + price;
        }

        holder.tvTitle.setText(details.getTitle());
        holder.tvSubtitle.setText(details.getSubtitle());
        holder.tvDescription.setText(details.getDescription());

        String storage = mFragment.getActivity().getResources().getString(R.string.my_maps_storage_location);

        // Cached per SKU, so the service lookup runs only on the first bind of each SKU with an
        // installed skeleton.
        MapSkeletonInfo[] skeletonInfo = mMapSkeletonInfos.get(details.getSKU());

        if (skeletonInfo == null) {
            skeletonInfo = FonaApplication.get(mFragment.getActivity()).getFonaServices().getMapService().getInstalledSkeletonVersions(details.getSKU());
            mMapSkeletonInfos.put(details.getSKU(), skeletonInfo);
        }

        if(skeletonInfo != null) {
            Date currentDate;
            Date newDate;
            // Both start at -1 so any real version replaces them. If no file passes the filters,
            // the row shows the date for -1000 ms, one second before the epoch.
            long newFileVersion = -1;
            long versionTimestamp = -1;

            MyMapsService myMapsService = FonaApplication.get(mFragment.getActivity()).getFonaServices().getMyMapsService();

            // Only files with a positive area id and no "_POI." in the name count. The displayed
            // local version is the newest such file's timestamp, and the new version is the
            // largest server version among those files.
            for (MapSkeletonInfo fileInfo : skeletonInfo) {
                long filesystemTmp = fileInfo.getVersion();
                long serverTmp = myMapsService.getServerVersion(details, fileInfo);

                if (filesystemTmp > versionTimestamp) {
                    if (fileInfo.getAreaId() > 0) {
                        if (!fileInfo.getFilename().contains("_POI.")) {
                            versionTimestamp = filesystemTmp;
                        }
                    }
                }

                if (serverTmp > newFileVersion) {
                    if (fileInfo.getAreaId() > 0) {
                        if (!fileInfo.getFilename().contains("_POI.")) {
                            newFileVersion = serverTmp;
                        }
                    }
                }
            }

            currentDate = new Date(versionTimestamp * 1000);
            String version = mFragment.getActivity().getResources().getString(R.string.my_maps_version) + " " + Quantity.Format(currentDate, Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Short);

            newDate = new Date(newFileVersion * 1000);

            // The new server date is appended only when an upgrade is available, e.g. "Version
            // <local date>/ New <server date>".
            if (details.getMapState().equals(MapState.UPGRADE_AVAILABLE)) {
                version += "/ " + mFragment.getActivity().getResources().getString(R.string.my_maps_new) + " " + Quantity.Format(newDate, Quantity.Type.PointInTime, Quantity.OutputFormat.Date_Short);
            }

            holder.tvVersion.setVisibility(View.VISIBLE);
            holder.tvStorageLocation.setVisibility(View.VISIBLE);
            holder.tvVersion.setText(version);

            // Storage text picks the internal or external label from details.isInternalStorage().
            holder.tvStorageLocation.setText(storage + " " + mFragment.getActivity().getResources().getString((details.isInternalStorage() ? R.string.my_maps_storage_int : R.string.my_maps_storage_ext )));
        } else {
            // Rows without installed skeleton files hide both the version and the storage line.
            holder.tvVersion.setVisibility(View.GONE);
            holder.tvStorageLocation.setVisibility(View.GONE);
        }

        holder.tvSizeAndPrice.setText(sizeAndPrice);
    }

    private void handleMapDetailsButtonVisibility(MapDetailsViewHolder holder, MapDetails details) {
        // Every button and status text is reset first, so only the single branch matched below
        // becomes visible, and a non-downloadable map shows none of them.
        hideAllMapDetailsButtons(holder);

        if (!details.isDownloadable()) {
            return;
        }

        long bytesDownloaded = 0;

        // Checks for <downloadDir>/<SKU>.zip; File.length() returns 0 when the file does not
        // exist.
        File f = new File(FonaApplication.get(mFragment.getActivity()).getFonaConfig().getDownloadDir(), details.getSKU() + ".zip");

        bytesDownloaded = f.length();

        // Branches are tested in order and the first match wins, so, for example, a BOUGHT map
        // whose zip already exists matches no branch and shows nothing.
        if (MapState.BOUGHT.equals(details.getMapState()) && !f.exists()) {
            holder.btnDownload.setVisibility(View.VISIBLE);
        } else if ((details.isDeletable() && MapState.INSTALLED.equals(details.getMapState())) || (MapState.DOWNLOADED.equals(details.getMapState()) && !f.exists())) {
            holder.btnDelete.setVisibility(View.VISIBLE);

            if (MapState.DOWNLOADED.equals(details.getMapState())) {
                holder.btnInstall.setVisibility(View.VISIBLE);
            }
        } else if (MapState.NOT_BOUGHT.equals(details.getMapState())) {
            holder.btnBuy.setVisibility(View.VISIBLE);
        } else if (MapState.DOWNLOADED.equals(details.getMapState()) ||
                (MapState.DOWNLOADING.equals(details.getMapState()) && bytesDownloaded > 0 && details.getSize() == bytesDownloaded)) {
            holder.tvDownloadedText.setVisibility(View.VISIBLE);
        } else if (MapState.MARKED_AS_DELETED.equals(details.getMapState()) || MapState.MARKED_AS_DELETED_AUTO.equals(details.getMapState())) {
            holder.tvDeletedText.setVisibility(View.VISIBLE);
        } else if (MapState.UPGRADE_AVAILABLE.equals(details.getMapState())) {
            // Upgrade and Delete are shown together; the progress step may still add Cancel.
            holder.btnUpgrade.setVisibility(View.VISIBLE);
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
    }

    private void boughtMessage(MapDetails details) {

        // The map title is substituted into the localized congratulation format string, and the
        // dialog's OK button only dismisses it.
        String accordingMessage = String.format(mFragment.getActivity().getResources().getString(R.string.my_maps_congratulation_for_buying_map), details.getTitle());
        new AlertDialog.Builder(mFragment.getActivity())
                .setTitle(details.getTitle())
                .setMessage(accordingMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_info).show();
    }

    private void hideAllMapDetailsButtons(MapDetailsViewHolder holder) {
        holder.btnDownload.setVisibility(View.GONE);
        holder.btnBuy.setVisibility(View.GONE);
        holder.btnDelete.setVisibility(View.GONE);
        holder.btnUpgrade.setVisibility(View.GONE);
        holder.tvDownloadedText.setVisibility(View.GONE);
        holder.btnInstall.setVisibility(View.GONE);
        holder.tvDeletedText.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.tvNoRights.setVisibility(View.GONE);
    }

    private void startPurchaseFlow(MapDetails mapDetails) {
        BillingService billingModule = FonaApplication.get(mFragment.getActivity()).getFonaServices().getBillingService();
        IabHelper iabHelper = billingModule.getHelper();
        String sku;

        // Without a billing helper the purchase silently does nothing beyond a log entry.
        if (iabHelper == null) {
            Timber.e("Failed to start purchase flow, because the iab helper is null");
            return;
        }

        sku = mapDetails.getSKU();

        // The result arrives asynchronously through the listener; the billing service's user id is
        // passed as the payload that purchaseSuccessful later reads back.
        iabHelper.launchPurchaseFlow(mFragment.getActivity(),
                sku,
                10001,
                createPurchaseFinishedListener(mapDetails, billingModule),
                billingModule.getUserId());
    }

    private void purchaseSuccessful(MapDetails mapDetails, Purchase purchase) {
        // The congratulation dialog is shown before the purchase data is copied, and the callback
        // then receives the MapDetails already filled with order id, token, purchased SKU and the
        // user id decoded from the developer payload.
        boughtMessage(mapDetails);

        mapDetails.setOrderId(purchase.getOrderId());
        mapDetails.setPurchaseToken(purchase.getToken());
        mapDetails.setPurchasedSku(purchase.getSku());

        String userId = BillingService.getUserIdFromDeveloperPayload(purchase.getDeveloperPayload());
        mapDetails.setUserId(userId);
        mapDetails.setRealSku(true);

        MyMapsFragment.Callback callback = (MyMapsFragment.Callback) mFragment.getScreen();
        callback.onPurchase(mapDetails);
    }

    private IabHelper.OnIabPurchaseFinishedListener createPurchaseFinishedListener(final MapDetails mapDetails, final BillingService billingModule) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Only a purchase that BillingService.verifyPurchase accepts updates the map; any
                // other result is logged and dropped.
                if (billingModule.verifyPurchase(result, purchase)) {
                    purchaseSuccessful(mapDetails, purchase);
                } else {
                    Timber.w("Purchasing item " + purchase + " failed");
                }
            }
        };
    }

    private void addButtonClickListeners(MapDetailsViewHolder holder, final MapDetails mapDetails) {
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's screen must implement MyMapsFragment.Callback, otherwise every
                // click below throws ClassCastException.
                MyMapsFragment.Callback callback = (MyMapsFragment.Callback) mFragment.getScreen();
                callback.onDownload(mapDetails);
            }
        });

        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchaseFlow(mapDetails);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMapsFragment.Callback callback = (MyMapsFragment.Callback) mFragment.getScreen();
                callback.onDelete(mapDetails);
            }
        });

        holder.btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMapsFragment.Callback callback = (MyMapsFragment.Callback) mFragment.getScreen();
                callback.onUpgrade(mapDetails);
            }
        });

        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMapsFragment.Callback callback = (MyMapsFragment.Callback) mFragment.getScreen();
                callback.onCancel(mapDetails);
            }
        });

        holder.btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMapsFragment.Callback callback = (MyMapsFragment.Callback) mFragment.getScreen();
                callback.onInstall(mapDetails);
            }
        });
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Indexes at or past the end return null instead of throwing.
        if (mCategories.size() > groupPosition) {
            return mCategories.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * False because every group and child id is the constant 0.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Only swaps the list reference. The caller must notify the adapter to redraw, and
     * mMapSkeletonInfos keeps its earlier entries.
     */
    public void setCategories(List<MapCategory> categories) {
        mCategories = categories;
    }
    
    public List<MapCategory> getCategories() {
        return mCategories;
    }
}
