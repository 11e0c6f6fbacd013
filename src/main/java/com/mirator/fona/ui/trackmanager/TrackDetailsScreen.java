/*
 * Shows the details of one GPX track file and fills them in through a chain of background steps
 * that share mTour and mTrackFileData. On the first resume it creates a tour session and appends
 * the file as a track, copies the results into the track data and reads GPX speed and heart-rate
 * metadata. It then runs trackLoaded, trackCalculated and altitudeProfileCreated in order, and
 * each step pushes its results to the fragment. The TripComputer collects length, duration,
 * altitude and heart-rate figures for the route info screen. Saving stores the session handle and
 * the track data as JSON, and restoring drops the old session so the track loads again.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;
import com.mirator.common.ui.flow.events.PayloadFlowEvent;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.integration.util.GsonHelper;
import com.mirator.fona.integration.util.sequence.UserApiError;
import com.mirator.fona.model.FonaModel;
import com.mirator.fona.model.preferences.ApplicationDefaults;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tour.TrackModule;
import com.mirator.fona.model.tripcomputer.GPXMetaData;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.ui.altitudeprofile.AltitudeProfileScreen;
import com.mirator.fona.ui.sharing.ShareProvider;
import com.mirator.userapi.common.AddressFormatter;
import com.mirator.userapi.common.ElevationPointList;
import com.mirator.userapi.common.HeartRatePointList;
import com.mirator.userapi.common.KindOfDestination;
import com.mirator.userapi.common.Quantity;
import com.mirator.userapi.outmsg.OutMsgTourCalculateSuccess;
import com.mirator.userapi.outmsg.OutMsgTourGetElevationProfileSuccess;
import com.mirator.userapi.outmsg.OutMsgTourInsertGpxTrackSuccess;

import de.unitednavigation.fona.R;

import org.xmlpull.v1.XmlPullParserException;

import timber.log.Timber;

/**
 * Implements the fragment's callback so the fragment can pull the track data and trip computer and
 * report route info clicks.
 */
public class TrackDetailsScreen extends BaseScreen<TrackDetailsFragment> implements TrackDetailsFragment.ICallback
{

   /**
    * Bundle key for the Gson JSON of mTrackFileData.
    */
   private static final String KEY_TRACK_FILE_DATA = "keyTrackFileData";
   /**
    * Bundle key for the integer handle of mTour; the session object itself is never put in the
    * bundle.
    */
   private static final String KEY_TOUR_HANDLE     = "keyTourSession";

   /**
    * Stays null until the background insert in onResume creates a session; the later async steps
    * and the menu events use it without a null check.
    */
   private TourSession    mTour              = null;
   /**
    * Set by init or onRestoreState; onResume reads it without a null check, so one of them must
    * run before the screen resumes.
    */
   private TrackFileData  mTrackFileData     = null;
   /**
    * Created only when the share menu item is first selected and then reused; until then
    * initFileShareIntent only logs.
    */
   private ShareProvider  mFileShareProvider;
   /**
    * Collects totals from the calculate, elevation and heart-rate steps; onRouteInfoClicked hands
    * the same instance to the altitude profile screen.
    */
   private TripComputer   mTripComputer      = new TripComputer( );

   public TrackDetailsScreen( )
   {
      super( false );
   }

   /**
    * Must be called before the screen resumes, because onResume dereferences the track data.
    */
   public void init( TrackFileData data )
   {
      mTrackFileData = data;
   }

   /**
    * Called both at the end of the elevation step and from the share menu item, so the intent is
    * built with whatever elevation data exists at that moment; both the provider and the track
    * data must be present.
    */
   private void initFileShareIntent( )
   {
      if( null != mFileShareProvider )
      {
         if( null != mTrackFileData )
         {
            mFileShareProvider.initFileShareIntent( getShareTitle( ), getShareBody( ), mTrackFileData.getFile( ), getContext( ) );
         }
         else
         {
            Timber.e( "failed to init file share intent, because track data is null" );
         }
      }
      else
      {
         Timber.e( "failed to init file share intent, because share provider is null" );
      }
   }

   /**
    * Returns null, after logging, when there is no track data.
    */
   private String getShareTitle( )
   {
      if( mTrackFileData != null )
      {
         return mTrackFileData.getName( );
      }
      else
      {
         Timber.e( "failed to get share title, because track is null" );
         return null;
      }
   }

   /**
    * Builds the plain-text share message in a fixed order: name, length, walking and cycling
    * estimates, climb, descent, max and min elevation, their difference, then the start and
    * destination addresses, with each label followed by its value.
    */
   private String getShareBody( )
   {
      if( null == mTrackFileData )
      {
         Timber.e( "failed to get share body, because track is null" );
         return null;
      }
      Resources r = getContext( ).getResources( );

      StringBuilder messageText = new StringBuilder( );
      // Zero-valued defaults keep the elevation lines filled when no elevation profile has been
      // computed yet.
      String strMaxElevation = Quantity.Format( 0, Quantity.Type.AltitudeShort );
      String strMinElevation = Quantity.Format( 0, Quantity.Type.AltitudeShort );
      String strMaxMinDiff = Quantity.Format( 0, Quantity.Type.AltitudeShort );

      ApplicationDefaults appDefaults = FonaApplication.get( getContext( ) ).getFonaModel( ).getApplicationDefaults( );

      // Both extremes are needed because the difference uses both; for example max 850 and min 320
      // give 530.
      if( ( mTrackFileData.getMaxElevation( ) != null ) && ( mTrackFileData.getMinElevation( ) != null ) )
      {
         strMaxElevation = Quantity.Format( mTrackFileData.getMaxElevation( ).getHeight( ), Quantity.Type.AltitudeShort );
         strMinElevation = Quantity.Format( mTrackFileData.getMinElevation( ).getHeight( ), Quantity.Type.AltitudeShort );
         strMaxMinDiff = Quantity.Format( mTrackFileData.getMaxElevation( ).getHeight( ) - mTrackFileData.getMinElevation( ).getHeight( ), Quantity.Type.AltitudeShort );
      }


      messageText.append( mTrackFileData.getName( ) ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_length ) ).append( '\n' );
      messageText.append( Quantity.Format( mTrackFileData.getLength( ), Quantity.Type.Length ) ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_duration ) ).append( "\n~ " );
      // Duration estimates divide the track length (m) by the pedestrian and bicycle speeds (km/h)
      // the fragment derives from the application defaults, in seconds as the fragment shows them.
      messageText.append( Quantity.Format( mTrackFileData.getLength( ) * 3.6 / getFragment( ).pedSpeed( appDefaults ), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S ) );
      messageText.append( "\n~ " );
      // Worked example: a 12000 m track at 18 km/h gives 12000 × 3.6 / 18 = 2400 s, shown as 40
      // minutes.
      messageText.append( Quantity.Format( mTrackFileData.getLength( ) * 3.6 / getFragment( ).bicycleSpeed( appDefaults ), Quantity.Type.TimeSpan, Quantity.OutputFormat.H_M_or_M_S ) );
      messageText.append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_climb_and_descent ) ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_name_climb ) ).append( '\n' );
      messageText.append( Quantity.Format( mTrackFileData.getClimbCalc( ), Quantity.Type.AltitudeShort ) ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_descent ) ).append( '\n' );
      messageText.append( Quantity.Format( mTrackFileData.getDescentCalc( ), Quantity.Type.AltitudeShort ) ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_max_elevation ) ).append( '\n' );
      messageText.append( strMaxElevation ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_min_elevation ) ).append( '\n' );
      messageText.append( strMinElevation ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_peak_low_diff ) ).append( '\n' );
      messageText.append( strMaxMinDiff ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_start ) ).append( '\n' );
      // The addresses come from the insert result, so they are only filled after the first
      // background load has succeeded.
      messageText.append( AddressFormatter.formatMultiline( mTrackFileData.getStartAddress( ) ) ).append( "\n\n" );
      messageText.append( r.getString( R.string.track_manager_details_tab_info_destination ) ).append( '\n' );
      messageText.append( AddressFormatter.formatMultiline( mTrackFileData.getDestinationAddress( ) ) );

      return messageText.toString( );
   }

   @Override
   protected TrackDetailsFragment createFragment( )
   {
      return new TrackDetailsFragment( );
   }

   @Override
   public boolean onEnter( Context context )
   {
      Timber.d( "onEnter" );
      return super.onEnter( context );
   }

   @Override
   protected void onResume( )
   {
      Timber.d( "onResume" );
      super.onResume( );

      // The loaded flag is set only after a successful insert and is cleared on restore, so a
      // later resume of the same screen instance skips the GPX insert.
      if( mTrackFileData.isTrackLoaded( ) )
      {
         TrackDetailsFragment fragment = getFragment( );

         // When the elevation profile was already built, the cached results are replayed to the
         // fragment without any background work; mTour must still hold the session from the
         // earlier insert.
         if( mTrackFileData.isTrackCalculatedWithEP( ) )
         {
            fragment.trackDataUpdated( getContext( ), mTrackFileData );
            fragment.trackCalculated( mTour.getHandle( ), mTrackFileData.getBoundingBox( ), mTrackFileData.getStartPos( ), mTrackFileData.getDestinationPos( ) );
            fragment.altitudeProfileCreated( mTrackFileData.getElevationPointList( ) );

            HeartRatePointList heartRatePointList = mTrackFileData.getHeartRatePointList( );

            // Gives the heart-rate chart the same left margin as the elevation chart so both plots
            // line up, with no right margin.
            heartRatePointList.setDrawDistanceLeft( mTrackFileData.getElevationPointList( ).getDrawDistanceLeft( ) );
            heartRatePointList.setDrawDistanceRight( 0 );

            fragment.heartRateProfileCreated( heartRatePointList );
         }
         else
         {
            // Removes the previously drawn track from the fragment by its destination handle
            // before trackLoaded recalculates and draws it again.
            fragment.trackRemoved( mTrackFileData.getDestinationHandle( ) );
            trackLoaded( );
         }
      }
      else
      {
         // First load: creates a new session and appends the GPX file off the UI thread, then
         // processes the result in onPostExecute.
         new AsyncTask<Void, Void, OutMsgTourInsertGpxTrackSuccess>( )
         {
            @Override
            protected OutMsgTourInsertGpxTrackSuccess doInBackground( Void... params )
            {
               try
               {
                  FonaModel model = FonaApplication.get( getContext( ) ).getFonaModel( );
                  // Assigned on the background thread; the UI-thread steps read it only after
                  // onPostExecute has run.
                  mTour = model.getTourModule( ).createTourSession( );

                  RouteOptionsService routeOptionsService = model.getRouteOptionsService( );

                  String filename = mTrackFileData.getFile( ).getPath( );

                  // Builds load options from the file path, and track and tour bearing options for
                  // a normal destination; a UserApiError yields null so onPostExecute takes the
                  // failure path.
                  return mTour.appendDestination( routeOptionsService.getLoadGpxTrackOptions( filename, "", 0 ), routeOptionsService.getTrackBearingOptions( false ), routeOptionsService.getTourBearingOptions( KindOfDestination.NORMAL ), 8 );
               }
               catch( UserApiError e )
               {
                  return null;
               }
            }

            @Override
            protected void onPostExecute( OutMsgTourInsertGpxTrackSuccess insertGpxTrackSuccess )
            {
               // On failure the new session is deleted and the flow is told, with the track data
               // as payload, so it can leave this screen.
               if( null == insertGpxTrackSuccess )
               {
                  Timber.e( "inserting the track in the tour failed" );

                  FonaApplication.get( getContext( ) ).getFonaModel( ).getTourModule( ).deleteTourSession( mTour );
                  post( new LoadTrackFailedEvent( mTrackFileData ) );
               }
               else
               {
                  // Marks the track loaded first, so a later onResume takes the replay or
                  // recalculate path instead of inserting again.
                  mTrackFileData.setTrackLoaded( true );

                  mTrackFileData.setStartPos( insertGpxTrackSuccess.getStartPos( ) );
                  mTrackFileData.setStartPoint( insertGpxTrackSuccess.getStartPoint( ) );
                  mTrackFileData.setStartAddress( insertGpxTrackSuccess.getStartAddress( ) );
                  mTrackFileData.setDestinationPos( insertGpxTrackSuccess.getDestinationPos( ) );
                  mTrackFileData.setDestinationPoint( insertGpxTrackSuccess.getDestinationPoint( ) );
                  mTrackFileData.setDestinationAddress( insertGpxTrackSuccess.getDestinationAddress( ) );
                  // Length, duration and bounding box come from this insert; the bounding box is
                  // later passed to the fragment to frame the track.
                  mTrackFileData.setTourCalculatedInfo( insertGpxTrackSuccess.getLength( ), insertGpxTrackSuccess.getDuration( ), insertGpxTrackSuccess.getBoundingBox( ) );
                  mTrackFileData.setDescription( insertGpxTrackSuccess.getTrackDescription( ) );
                  mTrackFileData.setHeartRateList( insertGpxTrackSuccess.getHeartRates( ) );
                  mTrackFileData.setDistanceList( insertGpxTrackSuccess.getDistances( ) );
                  mTrackFileData.setDestinationHandle( insertGpxTrackSuccess.getDestinationHandle( ) );


                  // read max & min & avg speeds and heart rates
                  TrackModule trackModule = new TrackModule( FonaApplication.get( getContext( ) ).getUnavService( ) );

                  String inpath = mTrackFileData.getFile( ).getPath( );
                  String out = mTrackFileData.getName( );

                  // A separate TrackModule loads the same file under the track name just to read
                  // its GPX metadata string; this runs in onPostExecute, so on the UI thread.
                  String metaData = trackModule.readMetaData( trackModule.loadTrack( inpath, out ).getHandle( ) ).getMetaData( );
                  GPXMetaData gpxMetaData = null;

                  // A parse error leaves the speed and heart-rate fields unchanged and only logs,
                  // so loading still continues to trackLoaded.
                  try
                  {
                     gpxMetaData = new GPXMetaData( metaData );

                     mTrackFileData.setMaxSpeed( gpxMetaData.getMaxSpeed( ) );
                     mTrackFileData.setAvgSpeed( gpxMetaData.getAvgSpeed( ) );
                     mTrackFileData.setAvgSpeedInMovement( gpxMetaData.getAverageSpeedInMovement( ) );
                     mTrackFileData.setMaxHeartRate( gpxMetaData.getHeartRateMax( ) );
                     mTrackFileData.setMinHeartRate( gpxMetaData.getHeartRateMin( ) );
                     mTrackFileData.setAvgHeartRate( gpxMetaData.getHeartRateAverage( ) );
                  }
                  catch( XmlPullParserException e )
                  {
                     Timber.e( "GPX: Error during parse of meta data!" );
                  }
                  if( null != gpxMetaData )
                  {
                     gpxMetaData.getName( );
                  }
                  // Starts the calculate, elevation and heart-rate chain.
                  trackLoaded( );
               }
            }
         }.execute( );
      }
   }

   /**
    * Pushes the current data to the fragment, then calculates the tour from the start position in
    * the background; only on success does it store length and duration in the trip computer and go
    * on to trackCalculated, so a failure ends the chain without a profile or share intent.
    */
   public void trackLoaded( )
   {
      getFragment( ).trackDataUpdated( getContext( ), mTrackFileData );

      new AsyncTask<Void, Void, OutMsgTourCalculateSuccess>( )
      {
         @Override
         protected OutMsgTourCalculateSuccess doInBackground( Void... params )
         {
            try
            {
               return mTour.calculateTour( mTrackFileData.getStartPos( ), -1, null );
            }
            catch( UserApiError userApiError )
            {
               return null;
            }
         }

         @Override
         protected void onPostExecute( OutMsgTourCalculateSuccess calcTourSuccess )
         {
            if( null == calcTourSuccess )
            {
               Timber.e( "calculating the bearing track failed, that's weird" );
            }
            else
            {
               mTripComputer.setDistanceToDestination( calcTourSuccess.getLength( ) );
               mTripComputer.setRemainingTime( calcTourSuccess.getDuration( ) );

               trackCalculated( );
            }
         }
      }.execute( );
   }

   /**
    * Has the fragment draw the tour from its handle, bounding box and end points, then builds and
    * fetches the elevation profile in the background.
    */
   public void trackCalculated( )
   {
      getFragment( ).trackCalculated( mTour.getHandle( ), mTrackFileData.getBoundingBox( ), mTrackFileData.getStartPos( ), mTrackFileData.getDestinationPos( ) );

      new AsyncTask<Void, Void, OutMsgTourGetElevationProfileSuccess>( )
      {
         @Override
         protected OutMsgTourGetElevationProfileSuccess doInBackground( Void... params )
         {
            try
            {
               // The profile must be created before it can be fetched; if creation fails the
               // method returns null at once and the fetch is skipped.
               mTour.createElevationProfile( -1 );
            }
            catch( Exception e )
            {
               Timber.e( "failed to create an elevation profile: " + e.getMessage( ) );
               return null;
            }

            try
            {
               return mTour.getElevationProfile( -1 );
            }
            catch( Exception e )
            {
               Timber.e( "failed to get an elevation profile: " + e.getMessage( ) );
            }

            return null;
         }

         @Override
         protected void onPostExecute( OutMsgTourGetElevationProfileSuccess getElevationProfileSuccess )
         {
            // Null means that creating or fetching the profile failed; the flag then stays false,
            // so the next onResume goes through trackLoaded again.
            if( null != getElevationProfileSuccess )
            {
               mTrackFileData.setTrackCalculatedWithEP( true );

               ElevationPointList elevationPointList = getElevationProfileSuccess.getElevationPointList( );

               mTrackFileData.setMinElevation( elevationPointList.getMinHeight( ) );
               mTrackFileData.setMaxElevation( elevationPointList.getMaxHeight( ) );
               mTrackFileData.setClimbCalc( elevationPointList.getDiffUp( ) );
               mTrackFileData.setDescentCalc( elevationPointList.getDiffDown( ) );

               // Trip computer altitude values are set only when a minimum height exists; the
               // maximum is read in the same block without its own check.
               if( null != elevationPointList.getMinHeight( ) )
               {
                  // Total altitude adds climb and descent; for example 420 m up and 380 m down
                  // give 800, while max 850 and min 320 give a 530 difference.
                  mTripComputer.setAltitude( elevationPointList.getDiffDown( ) + elevationPointList.getDiffUp( ) );
                  mTripComputer.setMinimumAltitude( (int)elevationPointList.getMinHeight( ).getHeight( ) );
                  mTripComputer.setMaximumAltitude( (int)elevationPointList.getMaxHeight( ).getHeight( ) );
                  mTripComputer.setTravelledAltitudeDiffDown( elevationPointList.getDiffDown( ) );
                  mTripComputer.setTravelledAltitudeDiffUp( elevationPointList.getDiffUp( ) );

                  mTripComputer.setTravelledAltitudeDiff( (int) ( elevationPointList.getMaxHeight( ).getHeight( ) - elevationPointList.getMinHeight( ).getHeight( ) ) );
               }

               // Cached so onResume can replay the profile and so getShareBody and the heart-rate
               // step can use its values.
               mTrackFileData.setElevationPointList( elevationPointList );

               altitudeProfileCreated( );
            }

            // Runs whether or not the profile succeeded, so the share text falls back to zero
            // elevations when it failed.
            initFileShareIntent( );
         }
      }.execute( );
   }

   /**
    * Refreshes the fragment, draws the altitude profile, and draws the heart-rate chart only when
    * the list is non-empty and has both a maximum and a minimum; otherwise the trip computer
    * heart-rate values stay unset.
    */
   public void altitudeProfileCreated( )
   {
      getFragment( ).trackDataUpdated( getContext( ), mTrackFileData );
      getFragment( ).altitudeProfileCreated( mTrackFileData.getElevationPointList( ) );

      HeartRatePointList heartRatePointList = mTrackFileData.getHeartRatePointList( );

      if( ! heartRatePointList.isEmpty( ) )
      {
         if( ( heartRatePointList.getMaxHeartRate( ) != null ) && ( heartRatePointList.getMinHeartRate( ) != null ) )
         {
            heartRatePointList.setDrawDistanceLeft( mTrackFileData.getElevationPointList( ).getDrawDistanceLeft( ) );
            heartRatePointList.setDrawDistanceRight( 0 );

            mTripComputer.setMaximumHeartRate( heartRatePointList.getMaxHeartRate( ).getHeartRate( ) );
            mTripComputer.setMinimumHeartRate( heartRatePointList.getMinHeartRate( ).getHeartRate( ) );

            getFragment( ).heartRateProfileCreated( heartRatePointList );
         }
      }
   }

   /**
    * Stores only the session handle and the JSON of the track data; a Gson failure is logged and
    * leaves the track data out of the bundle.
    */
   @Override
   protected void onSaveState( Bundle outState )
   {
      Timber.d( "onSaveState" );

      super.onSaveState( outState );

      if( null != mTour )
      {
         outState.putInt( KEY_TOUR_HANDLE, mTour.getHandle( ) );
      }

      Gson gson = GsonHelper.gsonInstance( );
      try
      {
         if( null != mTrackFileData )
         {
            outState.putString( KEY_TRACK_FILE_DATA, gson.toJson( mTrackFileData ) );
         }
      }
      catch( IllegalStateException e )
      {
         Timber.e( "IllegalStateException while saving track" );
      }
      catch( IllegalArgumentException e )
      {
         Timber.e( "IllegalArgumentException while saving track" );
      }

   }

   @Override
   protected void onRestoreState( Bundle savedInstanceState )
   {
      Timber.d("onRestoreState");
      super.onRestoreState( savedInstanceState );

      // The session is looked up again by the saved handle instead of being stored in the bundle.
      // It is released here, because the next onResume builds a fresh session for the track.
      if( savedInstanceState.containsKey( KEY_TOUR_HANDLE ) )
      {
         // Resolving the handle returns null when the session no longer exists, and then nothing
         // is deleted.
         mTour = FonaApplication.get( getContext( ) ).getFonaModel( ).getTourModule( ).getTourSession( savedInstanceState.getInt( KEY_TOUR_HANDLE ) );
         if( null != mTour )
         {
            FonaApplication.get( getContext( ) ).getFonaModel( ).getTourModule( ).deleteTourSession( mTour );
            mTour = null;
         }
      }

      Gson gson = GsonHelper.gsonInstance( );
      try
      {
         // The JSON written by onSaveState becomes a new TrackFileData instance; a syntax error is
         // only logged.
         mTrackFileData = gson.fromJson( savedInstanceState.getString( KEY_TRACK_FILE_DATA ), TrackFileData.class );
      }
      catch( JsonSyntaxException e )
      {
         Timber.e( "JSON error in onRestoreState of TrackDetailsScreen" );
      }
      // Clearing the flag makes the next onResume insert the track into a new session, because the
      // restored session was deleted above.
      mTrackFileData.setTrackLoaded( false );
   }

   @Override
   public TrackFileData getTrackFileData( )
   {
      return mTrackFileData;
   }

   @Override
   public int getTitleId( )
   {
      return R.string.track_manager_details_title;
   }

   public void onPrepareOptionsMenu( Menu menu )
   {
   }

   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      // The tour actions post events that carry the current session, which is still null if the
      // background insert has not finished.
      switch( item.getItemId( ) )
      {
      case R.id.action_calculate_start_track:
         post( new ActionCalculateStartTrackEvent( mTour ) );
         return true;
      case R.id.action_reverse_track:
         post( new ActionReverseTrackEvent( mTour ) );
         return true;
      case R.id.action_edit_name:
         post( new ActionEditNameEvent( ) );
         return true;
      case R.id.action_delete_track:
         post( new ActionDeleteTrackEvent( mTour ) );
         return true;
      case R.id.action_share_track:
         // The provider wraps the share menu item and is built only once, on first selection.
         if( null == mFileShareProvider )
         {
            mFileShareProvider = new ShareProvider( item );
         }
         initFileShareIntent( );

         return true;
      default:
         return super.onOptionsItemSelected( item );
      }
   }

   @Override
   public TripComputer getTripComputer( )
   {
      return mTripComputer;
   }

   @Override
   public void onRouteInfoClicked( Object info )
   {
      // Passes the clicked info along with the shared trip computer, so the altitude profile
      // screen sees the totals gathered here.
      post( new AltitudeProfileScreen.RouteInfoSelectedEvent( info, mTripComputer ) );
   }

    /**
     * Asks the flow to calculate and start the track for the given session.
     */
    public static class ActionCalculateStartTrackEvent extends PayloadFlowEvent<TourSession> {
        public ActionCalculateStartTrackEvent(TourSession payload) {
            super(payload);
        }
    }
    /**
     * Asks the flow to reverse the track of the given session.
     */
    public static class ActionReverseTrackEvent extends PayloadFlowEvent<TourSession> {
        public ActionReverseTrackEvent(TourSession payload) {
            super(payload);
        }
    }
    /**
     * Carries no payload; the flow handles name editing on its own.
     */
    public static class ActionEditNameEvent implements IFlowEvent
    {
    }
    /**
     * Asks the flow to delete the track of the given session.
     */
    public static class ActionDeleteTrackEvent extends PayloadFlowEvent<TourSession> {
        public ActionDeleteTrackEvent(TourSession payload) {
            super(payload);
        }
    }
    /**
     * Posted when the GPX insert fails, carrying the track data that could not be loaded.
     */
    public static class LoadTrackFailedEvent extends PayloadFlowEvent<TrackFileData> {
        public LoadTrackFailedEvent(TrackFileData payload) {
            super(payload);
        }
    }
}
