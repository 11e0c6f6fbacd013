/*
 * Runs the My Maps area as a state machine that starts in an overview state showing one lazily
 * created MyMapsScreen. Each event from the screen carries a MapDetails payload: the transition
 * stores it in mSelectedMapDetails, then moves to a state whose onEnter starts a sub flow for that
 * map. A Flow.CanceledEvent in a sub flow state returns to the overview. Three events are handled
 * without a sub flow: restarting relaunches InitActivity, an upgrade without siblings or children
 * upgrades the map in place, and ignoring the no-wifi warning starts a download when internet is
 * available. mSelectedMapDetails must be set before moving to a sub flow state, because that
 * state's onEnter reads it.
 */
package com.mirator.fona.ui.mymaps;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.mirator.common.ui.flow.ArgFlowFactory;
import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.IFlowHost;
import com.mirator.common.ui.flow.State;
import com.mirator.common.ui.flow.Transition;
import com.mirator.fona.model.util.ConnectionHelper;
import com.mirator.fona.service.mymaps.entities.MapDetails;
import com.mirator.fona.service.mymaps.state.MapState;
import com.mirator.fona.ui.FonaFlow;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.mymaps.delete.DeleteMapFlow;
import com.mirator.fona.ui.mymaps.downloadflow.DownloadMapsFlow;
import com.mirator.fona.ui.mymaps.events.CancelMapEvent;
import com.mirator.fona.ui.mymaps.events.DeleteMapEvent;
import com.mirator.fona.ui.mymaps.events.DownloadMapEvent;
import com.mirator.fona.ui.mymaps.events.ExternalStorageEvent;
import com.mirator.fona.ui.mymaps.events.IgnoreNoWifiEvent;
import com.mirator.fona.ui.mymaps.events.InternalStorageEvent;
import com.mirator.fona.ui.mymaps.events.NoWifiEvent;
import com.mirator.fona.ui.mymaps.events.RestartNowEvent;
import com.mirator.fona.ui.mymaps.events.SelectStorageLocationEvent;
import com.mirator.fona.ui.mymaps.events.UpgradeMapEvent;
import com.mirator.fona.ui.mymaps.nowifi.NoWifiFlow;
import com.mirator.fona.ui.mymaps.storagelocation.StorageLocationFlow;
import com.mirator.fona.ui.mymaps.upgrade.UpgradeMapsFlow;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

public class MyMapsFlow extends FonaFlow<MyMapsFlow.Config>
{

  /**
   * Start arguments of the flow
   *
   */
  public static class Config
  {
    /**
     * Read only by getMyMapsScreen, which passes it as the first MyMapsScreen constructor
     * argument.
     */
    public final boolean mFurhterMapsTabActive;

    /**
     * Passed as the second MyMapsScreen constructor argument, after the tab flag.
     */
    public final boolean mShowMenuDrawer;

    public Config(boolean showMenuDrawer, boolean furhterMapsTabActive)
    {
      mFurhterMapsTabActive = furhterMapsTabActive;
      mShowMenuDrawer = showMenuDrawer;
    }
  }

  /**
   * Each factory is used by the matching state below, whose onEnter passes it to startSubFlow
   * together with the currently selected map.
   */
  private ArgFlowFactory<DeleteMapFlow, Void, MapDetails> mDeleteMapFlowFactory = new ArgFlowFactory<DeleteMapFlow, Void, MapDetails>(
      DeleteMapFlow.class, null);

  private ArgFlowFactory<NoWifiFlow, Void, MapDetails> mNoWifiFlowFactory = new ArgFlowFactory<NoWifiFlow, Void, MapDetails>(
      NoWifiFlow.class, null);

  private ArgFlowFactory<StorageLocationFlow, Void, MapDetails> mStorageLocationFactory = new ArgFlowFactory<StorageLocationFlow, Void, MapDetails>(
      StorageLocationFlow.class, null);

  private ArgFlowFactory<UpgradeMapsFlow, Void, MapDetails> mUpgradeMapsFlowFactory = new ArgFlowFactory<UpgradeMapsFlow, Void, MapDetails>(
      UpgradeMapsFlow.class, null);

  private ArgFlowFactory<DownloadMapsFlow, Void, MapDetails> mDownloadMapsFlowFactory = new ArgFlowFactory<DownloadMapsFlow, Void, MapDetails>(
      DownloadMapsFlow.class, null);

  /**
   * Every re-entry, whether from cancel, back or a finished sub flow, calls setScreen with the
   * same cached screen rather than building a new one.
   */
  private State mMyMapsOverviewState = new State(this, "MyMapsOverviewState")
  {
    @Override
    public void onEnter()
    {
      setScreen(getMyMapsScreen());
    }
  };


  /**
   * These five states read mSelectedMapDetails when they are entered, not when they are created,
   * so they always open the sub flow for the map chosen by the last transition.
   */
  private State mNoWifiState = new State(this, "NoWifiState")
  {
    @Override
    public void onEnter()
    {
      startSubFlow(mNoWifiFlowFactory, mSelectedMapDetails);
    }
  };
  private State mStorageLocationState = new State(this, "StorageLocationState")
  {
    @Override
    public void onEnter()
    {
      startSubFlow(mStorageLocationFactory, mSelectedMapDetails);
    }
  };
  private State mDeleteMapState = new State(this, "DeleteMapState")
  {
    @Override
    public void onEnter()
    {
      startSubFlow(mDeleteMapFlowFactory, mSelectedMapDetails);
    }
  };
  private State mUpgradeMapState = new State(this, "UpgradeMapState")
  {
    @Override
    public void onEnter()
    {
      startSubFlow(mUpgradeMapsFlowFactory, mSelectedMapDetails);
    }
  };
  private State mDownloadMapState = new State(this, "DownloadMapState")
  {
    @Override
    public void onEnter()
    {
      startSubFlow(mDownloadMapsFlowFactory, mSelectedMapDetails);
    }
  };

  /**
   * Null until the overview state is first entered; after that, getMyMapsScreen returns this same
   * instance.
   */
  private MyMapsScreen mMyMapsScreen;


  /**
   * Overwritten by every transition that receives a payload. It is read by the sub flow states and
   * by the IgnoreNoWifiEvent download branch.
   */
  private MapDetails mSelectedMapDetails;

  public MyMapsFlow(IFlowHost host, EventBus eventBus, int flowState)
  {
    super(host, eventBus, flowState, false, true, true, true);

  }

  @Override
  public State getFonaStartState()
  {
    return mMyMapsOverviewState;
  }


  /**
   * Returns true with no side effect when ConnectionHelper reports internet. Otherwise it shows a
   * short toast and returns false, so callers need not tell the user themselves.
   */
  private boolean checkInternetAvailable()
  {
    boolean isInternetAvailable = true;
    if (ConnectionHelper.isInternetAvailable(getContext()) == false)
    {
      Toast.makeText(getContext(),
          getContext().getResources().getString(R.string.my_maps_no_internet_connection), Toast.LENGTH_SHORT).show();
      isInternetAvailable = false;
    }
    return isInternetAvailable;
  }

  @Override
  public void setUpFonaTransitions()
  {
    mMyMapsOverviewState.addTransition(new Transition<DeleteMapEvent>(DeleteMapEvent.class)
    {
      @Override
      public void onTrigger(DeleteMapEvent event)
      {
        mSelectedMapDetails = event.getPayload();

        nextState(mDeleteMapState);

      }
    });

    // The activity is taken from the current screen's fragment. InitActivity starts with CLEAR_TOP
    // and NEW_TASK, then the current activity finishes; the flow calls no nextState here.
    mMyMapsOverviewState.addTransition(new Transition<RestartNowEvent>(RestartNowEvent.class)
    {
      @Override
      public void onTrigger(RestartNowEvent event)
      {
        FragmentActivity activity = getCurrentScreen().getFragment().getActivity();
        Intent intent = new Intent(activity, InitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
      }
    });

    mMyMapsOverviewState.addTransition(new Transition<CancelMapEvent>(CancelMapEvent.class)
    {
      @Override
      public void onTrigger(CancelMapEvent event)
      {
        // Re-entering the overview from itself runs onEnter again, which sets the cached screen
        // again.
        nextState(mMyMapsOverviewState);

      }
    });

    mMyMapsOverviewState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
    {
      @Override
      public void onTrigger(BackPressedEvent event)
      {
        // Back in the overview ends the whole flow, unlike back in the storage location state,
        // which only returns here.
        terminate(new Flow.CanceledEvent());
      }
    });

    mMyMapsOverviewState.addTransition(new Transition<UpgradeMapEvent>(UpgradeMapEvent.class)
    {
      @Override
      public void onTrigger(UpgradeMapEvent event)
      {
        mSelectedMapDetails = event.getPayload();

        // When the helper reports siblings or children, the upgrade sub flow opens. Otherwise the
        // map upgrades at once and the overview is re-entered, with no sub flow started.
        if (MyMapsHelper.hasSiblingsOrChildrenForUpgrade(mSelectedMapDetails, getContext()))
        {
          nextState(mUpgradeMapState);
        }
        else
        {
          MyMapsHelper.directUpgradeMap(mSelectedMapDetails, getContext());

          nextState(mMyMapsOverviewState);
        }
      }
    });

    mMyMapsOverviewState.addTransition(new Transition<DownloadMapEvent>(DownloadMapEvent.class)
    {
      @Override
      public void onTrigger(DownloadMapEvent event)
      {
        mSelectedMapDetails = event.getPayload();

        nextState(mDownloadMapState);
      }
    });

    mMyMapsOverviewState.addTransition(new Transition<NoWifiEvent>(NoWifiEvent.class)
    {
      @Override
      public void onTrigger(NoWifiEvent event)
      {
        mSelectedMapDetails = event.getPayload();

        nextState(mNoWifiState);
      }
    });

    mNoWifiState.addTransition(new Transition<IgnoreNoWifiEvent>(IgnoreNoWifiEvent.class)
    {
      @Override
      public void onTrigger(IgnoreNoWifiEvent event)
      {
        // The sub flow's payload replaces the selection. With no internet, nothing is downloaded
        // and the toast from checkInternetAvailable is the only feedback; the overview is
        // re-entered in both cases.
        mSelectedMapDetails = event.getPayload();

        if (checkInternetAvailable())
        {
          MyMapsHelper.downloadMap(mSelectedMapDetails, getContext());
          // Only the in-memory MapDetails is marked DOWNLOADING here, after the download request,
          // so the overview shows the new state once it is re-entered.
          mSelectedMapDetails.setMapState(MapState.DOWNLOADING);
        }

        nextState(mMyMapsOverviewState);
      }
    });

    mNoWifiState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
    {
      @Override
      public void onTrigger(Flow.CanceledEvent event)
      {

        nextState(mMyMapsOverviewState);
      }
    });

    mMyMapsOverviewState.addTransition(new Transition<SelectStorageLocationEvent>(SelectStorageLocationEvent.class)
    {
      @Override
      public void onTrigger(SelectStorageLocationEvent event)
      {
        mSelectedMapDetails = event.getPayload();

        nextState(mStorageLocationState);

      }
    });

    mStorageLocationState.addTransition(new Transition<InternalStorageEvent>(InternalStorageEvent.class)
    {
      @Override
      public void onTrigger(InternalStorageEvent event)
      {
        mSelectedMapDetails = event.getPayload();
        // The screen is told about the chosen map before the overview is re-entered. Because the
        // screen is cached, the instance that gets this update is the one that is shown next.
        getMyMapsScreen().afterSelectStorage(mSelectedMapDetails);
        nextState(mMyMapsOverviewState);

      }
    });

    mStorageLocationState.addTransition(new Transition<ExternalStorageEvent>(ExternalStorageEvent.class)
    {
      @Override
      public void onTrigger(ExternalStorageEvent event)
      {
        mSelectedMapDetails = event.getPayload();
        // Handled the same way as the internal storage choice; only the event type differs.
        getMyMapsScreen().afterSelectStorage(mSelectedMapDetails);
        nextState(mMyMapsOverviewState);
      }
    });

    mStorageLocationState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
    {
      @Override
      public void onTrigger(Flow.CanceledEvent event)
      {
        nextState(mMyMapsOverviewState);
      }
    });

    // Back here closes only the storage location step. It does not end MyMapsFlow the way back in
    // the overview does.
    mStorageLocationState.addTransition(new Transition<BackPressedEvent>(BackPressedEvent.class)
    {
      @Override
      public void onTrigger(BackPressedEvent event)
      {
        nextState(mMyMapsOverviewState);
      }
    });

    // The delete, upgrade and download states each register only a Flow.CanceledEvent transition
    // in this class. That event returns to the overview.
    mDeleteMapState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
    {
      @Override
      public void onTrigger(Flow.CanceledEvent event)
      {
        nextState(mMyMapsOverviewState);
      }
    });

    mUpgradeMapState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
    {
      @Override
      public void onTrigger(Flow.CanceledEvent event)
      {
        nextState(mMyMapsOverviewState);
      }
    });

    mDownloadMapState.addTransition(new Transition<Flow.CanceledEvent>(Flow.CanceledEvent.class)
    {
      @Override
      public void onTrigger(Flow.CanceledEvent event)
      {
        nextState(mMyMapsOverviewState);
      }
    });
  }


  /**
   * Reads the config only on the first call: the tab flag first, then the drawer flag. Later calls
   * return the cached instance without reading it again.
   */
  private MyMapsScreen getMyMapsScreen()
  {
    if (mMyMapsScreen == null)
      mMyMapsScreen = new MyMapsScreen(getConfig().mFurhterMapsTabActive, getConfig().mShowMenuDrawer);
    return mMyMapsScreen;
  }

}
