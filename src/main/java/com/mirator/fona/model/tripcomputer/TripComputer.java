/*
 * Gathers live trip statistics from several event sources and republishes every derived value as a
 * sticky event: motion updates (position, speed, altitude, ticks), loop-filter distance, tour
 * guidance distances and durations, Bluetooth heart rate, battery and speed/cadence sensors, and
 * the barometer. The second constructor stores its collaborators and then calls init(), which
 * builds and registers the handlers; the three tour handlers are attached only when a TourSession
 * reports running and are detached when it stops. All handlers share the fields below: running
 * totals, minima and maxima, smoothing windows and timeout counters, with Integer.MIN_VALUE or NaN
 * meaning "no value yet". reset() restores those defaults, and FinishMetaDataRecording copies the
 * totals into a GPXMetaData.
 */
package com.mirator.fona.model.tripcomputer;

import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.ServiceStateListener;
import com.mirator.fona.model.bluetooth.BluetoothService;
import com.mirator.fona.model.bluetooth.PressureService;
import com.mirator.fona.model.positioning.MotionStateProvider;
import com.mirator.fona.model.preferences.HeartRateZonePreferences;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.preferences.UserProfilePreferences;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.model.tour.TourDestination;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.userapi.UNavLocationListener;
import com.mirator.userapi.common.GeoPos;
import com.mirator.userapi.common.GuidanceDistanceUpdate;
import com.mirator.userapi.common.ILocation;
import com.mirator.userapi.common.IMotionState;
import com.mirator.userapi.common.TrackBearingData;
import com.mirator.userapi.outmsg.OutMsgLoopfilterUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * The <code>TripComputer</code> provides information about the data concerning
 * the current whole tour.
 */
public class TripComputer extends FonaService implements ServiceStateListener<TourSession> {



	/**
	 * Only resets the fields. It stores no collaborators, never calls init() and leaves
	 * mMechanicalPowerDamper null, so no handlers are registered.
	 */
	public TripComputer() {
		super(false);
		reset();
	}

	/**
	 * Running energy total built in CalculateMechanicalPower from seconds multiplied by
	 * watt-valued terms. The bike profiles add to it on each window, while the pedestrian profile
	 * overwrites it with the jogging sum plus the climb sum.
	 */
	private double mEnergyConsumption;

	/**
	 * Loaded lazily on first use, by the speed handler or by the power calculation, and then
	 * reused. Later preference changes are not reread.
	 */
	UserProfilePreferences mUpp;
	/**
	 * Read once at construction; it selects the branch taken in CalculateMechanicalPower.
	 */
	RouteOptionsService.UserProfileType mProfileId;

	/**
	 * Per-term accumulators that split the bike energy into rolling, air, climb, resting, jogging
	 * and drivetrain parts. Only mEnergyConsumption is posted.
	 */
	private double mEnergyConsumptionRoll;
	private double mEnergyConsumptionAir;
	private double mEnergyConsumptionHeight;
	private double mEnergyConsumptionResting;
	private double mEnergyConsumptionJogging;
	private double mEnergyConsumptionBike;

	/**
	 * Last barometer value. reset() sets it to 0, and CalculateMechanicalPower replaces only NaN
	 * with standard pressure, so a 0 reading makes the air term 0.
	 */
	private double mPressure;
	/**
	 * Smooths the mechanical power before it is stored. It is reset whenever the computed power
	 * drops to zero.
	 */
	private SignalDamper mMechanicalPowerDamper;

	public TripComputer(MotionStateProvider msp, TourModule tc,
						BluetoothService bts, PressureService barometer) {
		// reset() runs before the collaborators and the damper exist, which is why reset()
		// null-checks the damper.
		super(false);
		reset();
		this.mMsp = msp;
		this.mTourModule = tc;
		this.mBluetoothService = bts;
		this.mPressureService = barometer;
		this.mDaylightCalculator = new DaylightCalculator(msp);

		// The profile is fixed for this instance's lifetime; a profile changed later is not picked
		// up.
		mProfileId = RouteCalcPreferences.load().getActualProfileType();

		int maxRampTime = 3;
		int alivePeriod = 3;
		// If construction throws, the exception is only logged and the damper stays null, so the
		// next line would throw.
		try {
			this.mMechanicalPowerDamper = new SignalDamper(maxRampTime, alivePeriod, 1);
		}catch(Exception e){
			Timber.e("signal damper could not be initialized");
			e.printStackTrace();
		}
		this.mMechanicalPowerDamper.setMaxChange(20.0);

		// Must come last: the handlers dereference mMsp, mDaylightCalculator and mTourModule, and
		// the constructor requires mPressureService to be non-null, while mBluetoothService may be
		// null.
		init();
	}

	/**
	 * Provides a geographical position of the user
	 */
	private MotionStateProvider mMsp;

	/**
	 * Provides the guidance state of the tour
	 */
	private TourModule mTourModule;

	/**
	 * Provides sunrise and sunset times
	 */
	private DaylightCalculator mDaylightCalculator;

	/**
	 * Reads bluetooth information (heartrate and speed/cadence)
	 */
	private BluetoothService mBluetoothService;

	/**
	 * Reads pressure information
	 */
	private PressureService mPressureService;

	/**
	 * Handler instances are kept in fields so the same objects can later be unregistered;
	 * unmapTour depends on this for the three TourSession handlers.
	 */
	private MotionStateProvider.MotionStateUpdateHandler mMspUpdateHandler;
	private MotionStateProvider.MotionStateLoopfilterUpdateHandler mLoopUpdateHandler;
	private TourSession.DistanceUpdateHandler mDistanceUpdateHandler;
	private TourSession.TrackBearingDataUpdateHandler mTrackBearingDataUpdateHandler;
	private TourSession.BearingDataUpdateHandler mBearingDataUpdateHandler;
	private BluetoothService.HeartRateUpdateHandler mHeartRateUpdateHandler;
	private BluetoothService.BatteryLevelDeviceHRMUpdateHandler mBatteryLevelDeviceHRMUpdateHandler;
	private BluetoothService.BatteryLevelDeviceSCUpdateHandler mBatteryLevelDeviceSCUpdateHandler;
	private BluetoothService.SpeedCadenceUpdateHandler mSpeedeCadenceUpdateHandler;
	private PressureService.BarometerUpdateHandler mBarometerUpdateHandler;

	/**
	 * Called each time the session starts running; it re-attaches the tour handlers and recomputes
	 * the future-leg totals.
	 */
	@Override
	public void onServiceRunning(TourSession obj) {
		mapTour(obj);
	}

	/**
	 * Pausing leaves the tour handlers attached, so guidance updates keep flowing while paused.
	 */
	@Override
	public void onServicePaused(TourSession obj) {

	}

	/**
	 * Detaches the tour handlers and clears distance, time and destination so stale guidance
	 * values are not shown.
	 */
	@Override
	public void onServiceStopped(TourSession obj) {
		unmapTour(obj);
	}

	/**
	 * Builds every handler and registers it with its source. Bluetooth handlers are created only
	 * when a BluetoothService was given, and the tour handlers are created here but registered
	 * later, in mapTour.
	 */
	private void init() {

		// Runs on every motion update. It chooses between sensor and GPS speed, accumulates time
		// and altitude, refreshes sunrise and sunset, computes mechanical power at most every 10
		// s, polls sensor batteries and times out the heart rate.
		this.mMspUpdateHandler = new MotionStateProvider.MotionStateUpdateHandler() {

			@Override
			public void onUpdate(MotionStateProvider.MotionStateUpdateEvent event) {
				IMotionState state = event.getPayload();
				setGeoPosition(state.getPosition());

				// The speed handler zeroes mSpeedTimeoutCounterStart on each accepted sample, so
				// this measures whole seconds since the last sensor speed sample.
				if (mSpeedFromSensor) {
					if (mSpeedTimeoutCounterStart == 0)
						mSpeedTimeoutCounterStart = System.currentTimeMillis();
					else
						mSpeedTimeoutCounter = (System.currentTimeMillis() - mSpeedTimeoutCounterStart) / 1000; //in seconds
				}
				// Falls back to GPS speed when no wheel sample was ever stored or when more than 3
				// whole seconds passed, for example 4000 ms without a sensor sample.
				if ((mLastWheelRevCumulated == 0 && mLastWheelRevTime == 0) || mSpeedTimeoutCounter > 3) {
					if (mSpeedFromSensor) {
						mSpeedArray.clear();
						mSpeedTimesArray.clear();
						// Clears the sensor speed published through UNavLocationListener so that
						// its users stop applying it.
						UNavLocationListener.setSpeed(Double.NaN);
						UNavLocationListener.setSpeedFromSensor(false);
					}
					mSpeedFromSensor = false;
				}
				// GPS velocity is used only while the sensor is not supplying speed, so the two
				// sources never overwrite each other within one update.
				if (!mSpeedFromSensor) {
					setCurrentSpeed(state.getVelocity());
				}

				// Only valid updates advance times and altitude. Setting mLastTicks to -1 makes
				// the next setTimes call only re-anchor, so the invalid gap is counted neither as
				// movement nor as standstill.
				if(state.isValid()){
					setTimes(state.getTicks());
					setAltitude((int) state.getAltitude());
				}else{
					mLastTicks = -1;
				}

                setSunRiseTime(mDaylightCalculator.getSunrise());
                setSunSetTime(mDaylightCalculator.getSunset());

				// Ticks are in milliseconds. The first update (anchor 0) only records the anchor.
				// Example: anchor at 5000 ms and an update at 15001 ms gives 10001 > 10000, so one
				// power window of 10.001 s is evaluated; an update at 15000 ms would not qualify.
				double deltaTicksMS = state.getTicks() - mLastMechanicalPowerUpdateTC;
                if(mLastMechanicalPowerUpdateTC == 0) {
                    mLastMechanicalPowerUpdateTC = state.getTicks();
                    mLastElevationForMechanicalPower = mAltitude;
                    deltaTicksMS = 0;
                }
				if (deltaTicksMS > 10000) {
					// Before the first altitude is known the anchor holds no height, so no climb
					// is counted.
					double deltaAltitude = mLastElevationForMechanicalPower == Integer.MIN_VALUE ? 0 : mAltitude - mLastElevationForMechanicalPower;
					if (!Double.isNaN(deltaAltitude)) {
						// Statistics change only when a power value was produced. Example: 150 W
						// over 12000 ms adds 150 × 12000 / 1000 = 1800 J to the work sum and 12000
						// ms to the running time.
						if (CalculateMechanicalPower(deltaAltitude, ((double) deltaTicksMS) / 1000.0)) {
							if (mMaxMechanicalPower < mMechanicalPower)
								mMaxMechanicalPower = mMechanicalPower;
							mMechanicalWorkSum += mMechanicalPower * deltaTicksMS / 1000; // J
							mMechanicalPowerRunningTime += deltaTicksMS;
							// Counts only the time in which the damped power was positive.
							if (mMechanicalPower > 0)
								mMechanicalPowerRunningTimeWithoutNull += deltaTicksMS;
						}
					}
					// The anchor moves even when the calculation failed, so a failed window is
					// dropped rather than merged into the next one.
					mLastElevationForMechanicalPower = mAltitude;
					mLastMechanicalPowerUpdateTC = state.getTicks();
					// Power and energy are posted once per window, not on every update.
					postSticky(new TripComputerEvents.PowerUpdateEvent(mMechanicalPower));
					postSticky(new TripComputerEvents.EnergyConsumptionUpdateEvent(mEnergyConsumption));
				}

				// request the battery level every 30 seconds, alternating between the two sensor devices
				if (mBluetoothService != null && state.getTicks() - mLastBatteryUpdateTC > 30000) {

					// The counter is 1 on the first request, so the heart-rate monitor is asked
					// first and the two devices then alternate. The level is zeroed until the
					// reply's handler stores the new value.
					mBatteryRequestCounter++;
					if (mBatteryRequestCounter % 2 == 0) {
						mBatteryLevelDeviceSC = 0;
						mBluetoothService.RequestBatteryLevelSC();
					} else {
						mBatteryLevelDeviceHRM = 0;
						mBluetoothService.RequestBatteryLevelHRM();
					}

					mLastBatteryUpdateTC = state.getTicks();
				}

				// setHeartRate restarts mHeartRateTimeoutCounterStart on every positive sample, so
				// this counts whole seconds since the last one; more than 8 (HEART_RATE_TIMEOUT)
				// clears the rate.
				if (getHeartRate() > 0) {
					if (mHeartRateTimeoutCounterStart == 0)
						mHeartRateTimeoutCounterStart = System.currentTimeMillis();
					else
						mHeartRateTimeoutCounter = (System.currentTimeMillis() - mHeartRateTimeoutCounterStart) / 1000; //in seconds
					if (mHeartRateTimeoutCounter > HEART_RATE_TIMEOUT) {
						// setHeartRate(0) stores Integer.MIN_VALUE, so getHeartRate() > 0 fails
						// afterwards and this timeout block stops running.
						setHeartRate(0); //to reset to default value
						setBatteryLevelDeviceHRM(Integer.MIN_VALUE);
						// With mLastHeartRateUpdate at 0, the next sample starts a new
						// accumulation in setHeartRate, so the average heart rate restarts after a
						// dropout.
						mLastHeartRateUpdate = 0;
					}
				}
			}

		};
		this.mMsp.registerHandlerSticky(this.mMspUpdateHandler);

		this.mLoopUpdateHandler = new MotionStateProvider.MotionStateLoopfilterUpdateHandler() {

			@Override
			public void onUpdate(
					MotionStateProvider.MotionStateLoopfilterUpdateEvent event) {
				OutMsgLoopfilterUpdate msg = event.getPayload();
				// The travelled distance is the sum of the loop filter's saved and working
				// lengths; getTravelledDistance later subtracts the offset taken in reset().
				setTravelledDistance(msg.getSaveLegth()
						+ msg.getWorkingLength());
			}

		};
		this.mMsp.registerLoopfilterUpdateHandler(this.mLoopUpdateHandler);

		this.mDistanceUpdateHandler = new TourSession.DistanceUpdateHandler() {

			@Override
			public void onUpdate(TourSession.DistanceUpdateEvent event) {

				GuidanceDistanceUpdate o = event.getDistanceUpdate();
				// Both distances get the entire route length. Only setDistanceToDestination adds
				// mFutureRoutesLength; the next-destination distance is stored as is.
				setDistanceToDestination(o.getEntireRouteLength());
				setNextDestinationDistance(o.getEntireRouteLength());

				// Likewise, only setRemainingTime adds mFutureRoutesDuration.
				setNextDestinationRemainingTime(o.getEntireRouteDuration());
				setRemainingTime(o.getEntireRouteDuration());
			}

		};

		this.mTrackBearingDataUpdateHandler = new TourSession.TrackBearingDataUpdateHandler() {

			@Override
			public void onUpdate(
					TourSession.TrackBearingDataUpdateEvent event) {

				TrackBearingData o = event.getTrackBearingData();
				setDistanceToDestination(o.getDistance());
				setNextDestinationDistance(o.getDistance());

				// An ETA of zero or less keeps the previous remaining time and arrival estimates
				// while the distances still update.
				if (o.getETA() > 0) {
					setNextDestinationRemainingTime(o.getETA());
					setRemainingTime(o.getETA());
				}
			}

		};

		this.mBearingDataUpdateHandler = new TourSession.BearingDataUpdateHandler() {

			@Override
			public void onUpdate(TourSession.BearingDataUpdateEvent event) {
				// This event carries no duration, so only the distances change.
				setDistanceToDestination(event.getEntireRouteLength());
				setNextDestinationDistance(event.getEntireRouteLength());
			}

		};

		// The inner null checks repeat this outer one, so inside this block they always pass.
		if (this.mBluetoothService != null) {
			this.mHeartRateUpdateHandler = new BluetoothService.HeartRateUpdateHandler() {

				@Override
				public void onUpdate(BluetoothService.HeartRateUpdateEvent event) {
					setHeartRate(event.getHeartRate());
				}

			};
			if (this.mBluetoothService != null)
				this.mBluetoothService.registerHandlerSticky(this.mHeartRateUpdateHandler);

			this.mBatteryLevelDeviceHRMUpdateHandler = new BluetoothService.BatteryLevelDeviceHRMUpdateHandler() {

				@Override
				public void onUpdate(BluetoothService.BatteryLevelDeviceHRMUpdateEvent event) {
					setBatteryLevelDeviceHRM(event.getBatteryLevelDeviceHRM());
				}

			};
			if (this.mBluetoothService != null)
				this.mBluetoothService.registerHandlerSticky(this.mBatteryLevelDeviceHRMUpdateHandler);

			this.mBatteryLevelDeviceSCUpdateHandler = new BluetoothService.BatteryLevelDeviceSCUpdateHandler() {

				@Override
				public void onUpdate(BluetoothService.BatteryLevelDeviceSCUpdateEvent event) {
					setBatteryLevelDeviceSC(event.getBatteryLevelDeviceSC());
				}

			};
			if (this.mBluetoothService != null)
				this.mBluetoothService.registerHandlerSticky(this.mBatteryLevelDeviceSCUpdateHandler);

			this.mSpeedeCadenceUpdateHandler = new BluetoothService.SpeedCadenceUpdateHandler() {

				@Override
				public void onUpdate(
						BluetoothService.SpeedCadenceUpdateEvent event) {

					// Unwraps the sensor's 16-bit wheel and crank counters, smooths speed and
					// cadence over short windows, and switches each signal off after a timeout.
					int wheelRevCumulated = event.getWheelRevCumulated();
					int wheelRevTime = event.getLastWheelEventTime();
					Timber.d("Bluetooth: tripc: raw sensor data wheelRevCumulated: " + wheelRevCumulated + " wheelRevTime: " + wheelRevTime);

					// remove overflow from CSCC (Cycling Speed and Cadence Characteristics)
					double myWheelRevCumulated;
					double myWheelRevTime;

					// Detects a wrap of the cumulative count. Example: with no wraps yet, a last
					// stored value of 65500 and a raw value of 30, 30 < 65500, so the value
					// becomes 30 + 65535 = 65565 and the wrap count becomes 1. A next raw value of
					// 40 gives 65575, the normal case. A raw 0 is never treated as a wrap.
					if (wheelRevCumulated != 0 && wheelRevCumulated + mCountArithmeticOverflowsWheelCumulated * 65535 < mLastWheelRevCumulated) { // arithmetic overflow occured
						Timber.d("Bluetooth: Overflow wheel rev cumulated!");

						myWheelRevCumulated = wheelRevCumulated + 65535 * mCountArithmeticOverflowsWheelCumulated + 65535;
						mCountArithmeticOverflowsWheelCumulated++;

					} else // normal case
						myWheelRevCumulated = wheelRevCumulated + 65535 * mCountArithmeticOverflowsWheelCumulated;

					// Same unwrapping for the wheel event time, with its own wrap counter.
					if (wheelRevTime != 0 && wheelRevTime + mCountArithmeticOverflowsWheelTime * 65535 < mLastWheelRevTime) { // arithmetic overflow occured
						Timber.d("Bluetooth: Overflow wheel rev time!");

						myWheelRevTime = wheelRevTime + 65535 * mCountArithmeticOverflowsWheelTime + 65535;
						mCountArithmeticOverflowsWheelTime++;

					} else
						// normal case
						myWheelRevTime = wheelRevTime + 65535 * mCountArithmeticOverflowsWheelTime;


					// stop sensor speed signal if no new values arrive for 3 seconds
					if (!((wheelRevCumulated == 0 && wheelRevTime == 0) || (mLastWheelRevCumulated == 0) || (mLastWheelRevTime == 0) || (mLastWheelRevCumulated == myWheelRevCumulated && mLastWheelRevTime ==  myWheelRevTime))) {
						// Reached only when the packet is not all-zero, a previous wheel sample
						// exists, and the count or the time changed since that sample.
						Timber.d("Bluetooth: tripc: myWheelRevCumulated: " + myWheelRevCumulated + " myWheelRevTime: " + myWheelRevTime);
						mSpeedFromSensor = true;

						// mCircumference is set once from the preferences and reset() does not
						// clear it, so a wheel size changed later is not used.
						if (mCircumference == 0) { //get circumference value only the first time
							if(mUpp == null)
								mUpp = UserProfilePreferences.load();
							mCircumference = mUpp.getWheelSize();
						}

						// Removing before adding lets the window reach SPEED_SMOOTH_COUNT + 1 = 4
						// samples.
						if (mSpeedArray.size() > SPEED_SMOOTH_COUNT)
							mSpeedArray.remove(0);
						if (mSpeedTimesArray.size() > SPEED_SMOOTH_COUNT)
							mSpeedTimesArray.remove(0);
						mSpeedArray.add(myWheelRevCumulated);
						mSpeedTimesArray.add(myWheelRevTime);

						// Speed is revolutions times circumference over the time span between the
						// oldest and newest sample. Example: counts 100 to 103, times 2048 to 5120
						// and circumference 2100 give 3 × 2100 / 3072 ≈ 2.05.
						double deltaSpeed = mSpeedArray.get(mSpeedArray.size() - 1) - mSpeedArray.get(0);
						double deltaTime = mSpeedTimesArray.get(mSpeedTimesArray.size() - 1) - mSpeedTimesArray.get(0);
						mCurrentSpeed = deltaSpeed * mCircumference / deltaTime;
						if (mCurrentSpeed > 0 && mSpeedArray.size() > 2) { // only a positive speed averaged over a few points is used
							Timber.d("Bluetooth: tripc: currentSpeed: " + mCurrentSpeed);
							setCurrentSpeed(mCurrentSpeed);
							UNavLocationListener.setSpeed(mCurrentSpeed);
							UNavLocationListener.setSpeedFromSensor(true);

							if (mMaximumSpeed < mCurrentSpeed)
								setMaximumSpeed(mCurrentSpeed);
							// The maximum is updated before the average so that the average's cap
							// uses the new maximum.
							setAverageSpeed();
						}
						// An accepted sample restarts the timeout that the motion handler and the
						// else branch below measure.
						mSpeedTimeoutCounterStart = 0;
						mSpeedTimeoutCounter = 0;
					} else { // no speed -> stop signal after 3 seconds
						// Example: repeated stale packets for 3999 ms give 3 whole seconds, which
						// is not above SPEED_TIMEOUT; at 4000 ms the count is 4 and the signal
						// switches back to GPS.
						if (mSpeedTimeoutCounterStart == 0) {
							mSpeedTimeoutCounterStart = System.currentTimeMillis();
						} else {
							mSpeedTimeoutCounter = (System.currentTimeMillis() - mSpeedTimeoutCounterStart) / 1000; //in seconds
						}

						if ((mLastWheelRevCumulated == 0 && mLastWheelRevTime == 0) || mSpeedTimeoutCounter > SPEED_TIMEOUT) {
							mSpeedFromSensor = false;
							mSpeedArray.clear();
							mSpeedTimesArray.clear();

							// reset speed
							UNavLocationListener.setSpeed(Double.NaN);
							UNavLocationListener.setSpeedFromSensor(false);
						}

					}

					// An all-zero packet empties the windows but keeps the last stored values, so
					// those values still serve for wrap detection when real data resumes.
					if ((wheelRevCumulated == 0 && wheelRevTime == 0)) {
						mSpeedArray.clear();
						mSpeedTimesArray.clear();
					} else {
						mLastWheelRevCumulated = myWheelRevCumulated;
						mLastWheelRevTime = myWheelRevTime;
					}

					// The crank values follow the same pattern as the wheel values, but wraps are
					// unwrapped with a long time and compared against mLastCadenceRunningTime.
					int crankRevCumulated = event.getCrankRevCumulated();
					int crankEventTime = event.getLastCrankEventTime();
					Timber.d("Bluetooth: tripc: raw sensor data crankRevCumulated: " + crankRevCumulated + " crankEventTime: " + crankEventTime);

					// remove overflow from CSCC (Cycling Speed and Cadence Characteristics)
					long myCrankEventTime = 0;
					if (!(crankRevCumulated == 0 && crankEventTime == 0)) {

						// Unlike the wheel case, a zero crank time is not excluded here; only a
						// packet with both values zero skips the unwrapping.
						if (((crankEventTime + mCountArithmeticOverflowsCrank * WINDOW_SIZE < mLastCadenceRunningTime))) { // overflow of the sensor counter

							Timber.d("Bluetooth: Overflow crank time!");

							myCrankEventTime = crankEventTime + (long) (mCountArithmeticOverflowsCrank * WINDOW_SIZE) + WINDOW_SIZE;
							mCountArithmeticOverflowsCrank++;

						}else {
							myCrankEventTime = crankEventTime + mCountArithmeticOverflowsCrank * WINDOW_SIZE;
						}

						Timber.d("Bluetooth: crankRevCumulated: " + crankRevCumulated + " crankEventTime: " + crankEventTime + " myCrankEventTime: " + myCrankEventTime);



						// The first non-zero packet sets the offsets so that turns and time count
						// from zero. If the raw turn count is 0, the offset stays 0 and the next
						// packet sets it again.
						if (mCadenceTurnsOffset == 0) {
							mCadenceTurnsOffset = crankRevCumulated;
							mCadenceTimeOffset = myCrankEventTime;
						}
					}



					// stop sensor cadence signal if no new values arrive for 3 seconds
					if (mCrankTimeoutTimerStart == 0) {
						// This timer runs on every packet and is restarted only after a cadence
						// value is accepted below.
						mCrankTimeoutTimerStart = System.currentTimeMillis();
					} else {
						mCrankTimeoutCounter = (System.currentTimeMillis() - mCrankTimeoutTimerStart) / 1000; //in seconds
					}

					// Cadence is cleared only after more than 3 whole seconds without an accepted
					// value, and only when this packet repeats the last unwrapped time and turn
					// count exactly.
					if (mCrankTimeoutCounter > CADENCE_TIMEOUT && myCrankEventTime != 0 && crankRevCumulated > 0
							&& myCrankEventTime == mLastCadenceRunningTime
							&& crankRevCumulated - mCadenceTurnsOffset == mLastCadenceTurns) { // stop sensor cadence signal if no new values arrive for 3 seconds
						Timber.d("Bluetooth: cadence: timeout " + mCrankTimeoutCounter);

						mCadence = Integer.MIN_VALUE;
						mCadenceTurnsArray.clear();
						mCadenceRunningTimeArray.clear();
						setCadence();

					} else { // normal case; cadence on
						// Turns and time are taken relative to the first packet's offsets; the
						// time is already unwrapped.
						mCadenceTurns = crankRevCumulated - mCadenceTurnsOffset;

						mCadenceRunningTime = myCrankEventTime - mCadenceTimeOffset; // already has arithm. overflow

						// As for speed, the window reaches CADENCE_SMOOTH_COUNT + 1 = 6 samples.
						if (mCadenceTurnsArray.size() > CADENCE_SMOOTH_COUNT)
							mCadenceTurnsArray.remove(0);
						if (mCadenceRunningTimeArray.size() > CADENCE_SMOOTH_COUNT)
							mCadenceRunningTimeArray.remove(0);
						mCadenceTurnsArray.add(mCadenceTurns);
						mCadenceRunningTimeArray.add(mCadenceRunningTime);

						int deltaTurns = mCadenceTurnsArray.get(mCadenceTurnsArray.size() - 1) - mCadenceTurnsArray.get(0);
						long deltaRunningTime = mCadenceRunningTimeArray.get(mCadenceRunningTimeArray.size() - 1) - mCadenceRunningTimeArray.get(0);
						// Example: 6 turns over 3072 time units are 3072 / 61440 = 0.05 min, which
						// gives 120 turns per minute.
						double runningTime = deltaRunningTime / (double) CADENCE_RUNNING_TIME_FACTOR; // min
						mCadence = (double) deltaTurns / runningTime; // turns per min
						// Publishes only with at least two samples, a non-negative value, and both
						// turns and time changed since the last packet. Otherwise the timeout
						// timer keeps running.
						if ((crankRevCumulated != 0 || crankEventTime != 0) && mCadenceTurnsArray.size() > 1 && mCadence != Double.NaN && mCadence >= 0 && mCadenceTurns != mLastCadenceTurns && mCadenceRunningTime != mLastCadenceRunningTime) {

							Timber.d("Bluetooth: cadence: " + mCadence + " cadenceTurns: " + mCadenceTurns + " cadenceRunningTime: " + mCadenceRunningTime);
							if (mMaximumCadence < mCadence) {
								mMaximumCadence = (int) mCadence;
								setCadenceMaximum();
							}
							setCadence();
							// Adds this window's deltas to the running totals; the posted average
							// is their ratio converted to turns per minute.
							setCadenceAverage(deltaTurns, deltaRunningTime);
							mCrankTimeoutTimerStart = 0;
							mCrankTimeoutCounter = 0;
						}
					}

					if (crankRevCumulated == 0 && crankEventTime == 0) {
						mCadenceTurnsArray.clear();
						mCadenceRunningTimeArray.clear();
					} else {
						// Stores the unwrapped crank time, which the wrap check above and the
						// timeout check compare against.
						mLastCadenceTurns = mCadenceTurns;
						mLastCadenceRunningTime = myCrankEventTime;
					}
				}

			};
		}
		if (this.mBluetoothService != null) {
			this.mBluetoothService.registerHandlerSticky(this.mSpeedeCadenceUpdateHandler);
		}

		this.mBarometerUpdateHandler = new PressureService.BarometerUpdateHandler() {

			@Override
			public void onUpdate(PressureService.BarometerUpdateEvent event) {
				setPressure(event.getAtmosphericPressure());
			}

		};
		// mPressureService is dereferenced without a check, so the constructor needs a non-null
		// barometer.
		this.mPressureService.registerHandlerSticky(this.mBarometerUpdateHandler);

		if (this.mBluetoothService != null && this.mBatteryLevelDeviceHRMUpdateHandler == null) {
			this.mBatteryLevelDeviceHRMUpdateHandler = new BluetoothService.BatteryLevelDeviceHRMUpdateHandler() {

				@Override
				public void onUpdate(BluetoothService.BatteryLevelDeviceHRMUpdateEvent event) {
					setBatteryLevelDeviceHRM(event.getBatteryLevelDeviceHRM());
				}

			};
			this.mBluetoothService.registerHandlerSticky(this.mBatteryLevelDeviceHRMUpdateHandler);
		}

		if (this.mBluetoothService != null && this.mBatteryLevelDeviceSCUpdateHandler == null) {
			this.mBatteryLevelDeviceSCUpdateHandler = new BluetoothService.BatteryLevelDeviceSCUpdateHandler() {

				@Override
				public void onUpdate(BluetoothService.BatteryLevelDeviceSCUpdateEvent event) {
					setBatteryLevelDeviceSC(event.getBatteryLevelDeviceSC());
				}

			};
			this.mBluetoothService.registerHandlerSticky(this.mBatteryLevelDeviceSCUpdateHandler);
		}

		// Registered last, so every tour handler exists before onServiceRunning can call mapTour.
		mTourModule.registerGuidanceStateListener(this);

	}

	/**
	 * Restores every statistic to its "no value" state and posts the cleared values through the
	 * setters so listeners update. The loop-filter distance is kept as an offset instead of being
	 * cleared.
	 */
	public void reset() {

		mRecordStart = new Date();

		// Integer.MIN_VALUE passes the guard in setAltitude, so min, max and climb totals are
		// untouched apart from their own resets below.
		setAltitude(Integer.MIN_VALUE);

		mCadence = Integer.MIN_VALUE;
		mCadenceTurns = Integer.MIN_VALUE;
		mCadenceRunningTime = 0;
		mCadenceAverageTurns = 0;
		mCadenceAverageTime = 0;
		mCadenceTurnsOffset = 0;
		mMaximumCadence = Integer.MIN_VALUE;
		setCadenceMaximum();
		mCadenceTurnsArray.clear();
		mCadenceRunningTimeArray.clear();

		mEnergyConsumption = 0;
		mEnergyConsumptionJogging = 0;
		mEnergyConsumptionHeight = 0;
		mMechanicalPower = 0;
		// Null when reset runs from a constructor, because the damper is created afterwards.
		if (mMechanicalPowerDamper != null)
			mMechanicalPowerDamper.Reset();
		mMaxMechanicalPower = 0;
		mMechanicalWorkSum = 0;
		mMechanicalPowerRunningTime = 0;
		// With the anchor tick at 0, the next motion update re-anchors instead of evaluating a
		// window.
		mLastElevationForMechanicalPower = 0;
		mLastMechanicalPowerUpdateTC = 0;

		mBatteryLevelDeviceHRM = Integer.MIN_VALUE; // Battery level of sensor device HRM
		mBatteryLevelDeviceSC = Integer.MIN_VALUE; // Battery level of sensor device SC

		setBatteryLevelDeviceHRM(Integer.MIN_VALUE);
		setBatteryLevelDeviceSC(Integer.MIN_VALUE);

		setCadence();
		setCadenceAverage(0, 0);

		// Called while mMaximumSpeed may still hold NaN, so the comparison there is false and the
		// maximum is set separately further down.
		setCurrentSpeed(0);
		mCurrentSpeed = 0;
		mSpeedFromSensor = false;
		mSpeedTimeoutCounter = 0;
		mSpeedTimeoutCounterStart = 0;

		mCrankTimeoutCounter = 0;
		mCrankTimeoutTimerStart = 0;

		// Integer.MIN_VALUE is stored as is, without the future route length.
		setDistanceToDestination(Integer.MIN_VALUE);

		setGpsAccuracy(50);

		mHeartBeats = 0;
		mHeartRateRunningTime = 0;
		mLastHeartRateUpdate = 0;
		setHeartRate(0);
		mHeartRateTimeoutCounter = 0;
		mHeartRateTimeoutCounterStart = 0;

		setMaximumAltitude(Integer.MIN_VALUE);
		setMaximumHeartRate(Integer.MIN_VALUE);
		setMaximumSpeed(0);

		setMinimumAltitude(Integer.MIN_VALUE);
		setMinimumHeartRate(Integer.MIN_VALUE);

		setNextDestinationDistance(Integer.MIN_VALUE);
		// The posted remaining time is NaN, after which the field itself is zeroed.
		setNextDestinationRemainingTime(Double.NaN);
		mNextDestinationRemainingTime = 0;
		setNextDestinationArrivalTime();
		mNextDestinationArrivalTime.setTime(0);


		setPace(Double.NaN);
		setPaceAverage(Double.NaN);
		mPaceAverage = 0;


		setRemainingTime(Double.NaN);

		setStandStillTime(Double.NaN);
		mStandStillTime = 0;
		setTimeInMovement(Double.NaN);
		mTimeInMovement = 0;

		setTravelledTime();
		setTimeOfArrival();
		mTimeOfArrival.setTime(0);
		setTravelledAltitudeDiff(0);
		setTravelledAltitudeDiffDown(0);
		setTravelledAltitudeDiffUp(0);

		// Keeps the current loop-filter distance as a baseline. Example: a loop filter at 12000 m
		// gives an offset of 12000, so a later update of 12500 posts 500. On the first reset the
		// distance is still Integer.MIN_VALUE and the offset becomes 0.
		mTravelledDistanceOffset = mTravelledDistance != Integer.MIN_VALUE ? mTravelledDistance : 0;
		mTravelledDistance = Integer.MIN_VALUE;

		setAverageSpeed();
		setAverageSpeedInMovement();

		// Pressure returns to 0, not NaN, so the power calculation does not substitute standard
		// pressure until a barometer value arrives.
		setPressure(0);

	}

	/**
	 * Unregistering before registering keeps a session that reports running twice from ending up
	 * with duplicate handlers.
	 */
	private void mapTour(TourSession obj) {

		// Register the tour handlers, removing any previous registration first
		obj.unregisterUpdateHandler(null, this.mDistanceUpdateHandler,
				this.mBearingDataUpdateHandler,
				this.mTrackBearingDataUpdateHandler);
		obj.registerUpdateHandler(null, this.mDistanceUpdateHandler,
				this.mBearingDataUpdateHandler,
				this.mTrackBearingDataUpdateHandler);

		// set the initial values
		TourDestination dest = obj.getDestination(obj.getLastDestinationHandle());
		// Destination values are taken from the session's last destination handle.
		this.setDestinationLocation(dest.getLocation());
		this.setDestinationGeoPosition(dest.getRoutePoint().getGeoPos());
		// Skips the first destination that is to be considered and sums the length and duration of
		// the rest. Example: considered legs of 5000, 3000 and 2000 m give 5000. These totals are
		// added to later distance and remaining-time updates.
		boolean last = true;
		mFutureRoutesLength = 0;
		mFutureRoutesDuration = 0;
		for(TourDestination sub : obj) {
			if (sub.isToConsider()) {
				if(last) {
					last = false;
				} else {
					mFutureRoutesLength += sub.getLength();
					mFutureRoutesDuration += sub.getDuration();
				}
			}
		}
	}

	private void unmapTour(TourSession obj) {
		obj.unregisterUpdateHandler(null,
				this.mDistanceUpdateHandler,
				this.mBearingDataUpdateHandler,
				this.mTrackBearingDataUpdateHandler);
		// The future-route totals are not cleared here, but NaN plus any duration stays NaN and
		// Integer.MIN_VALUE skips the length addition.
		setInitialTourValues(Double.NaN, Integer.MIN_VALUE);
		setDestinationLocation(null);

	}

	/**
	 * Sets both distance values and both remaining-time values together, then clears the
	 * destination position.
	 */
	private void setInitialTourValues(double initialRemainingTime, int initialDistanceToDestination) {

		setDistanceToDestination(initialDistanceToDestination);
		setNextDestinationDistance(initialDistanceToDestination);

		setNextDestinationRemainingTime(initialRemainingTime);
		setRemainingTime(initialRemainingTime);

		setDestinationGeoPosition(null);

	}


	/**
	 * The defaults below match what reset() sets; Integer.MIN_VALUE and NaN mean that no value is
	 * known yet.
	 */
	private Date mRecordStart = new Date();
	private int mAltitude = Integer.MIN_VALUE;
	private double mAverageSpeed = Double.NaN;
	private double mAverageSpeedInMovement = Double.NaN;
	private int mBatteryLevelDeviceHRM = Integer.MIN_VALUE;
	private int mBatteryLevelDeviceSC = Integer.MIN_VALUE;
	private static final int HEART_RATE_TIMEOUT = 8; // 8 seconds to assume sensor device is disconnected
	private static final int SPEED_TIMEOUT = 3; // 3 seconds to assume sensor device is disconnected
	private static final int CADENCE_TIMEOUT = 3; // 3 seconds to assume sensor device is disconnected
	private int mBatteryRequestCounter = 0;
	/**
	 * A tick count in milliseconds, taken from the motion state.
	 */
	private int mLastBatteryUpdateTC; // store last time when battery level update was requested
	private double mCadence = Integer.MIN_VALUE;
	private ArrayList<Integer> mCadenceTurnsArray = new ArrayList<Integer>(); // save the values for smoothing
	private ArrayList<Long> mCadenceRunningTimeArray = new ArrayList<Long>(); // save the values for smoothing
	private static final int CADENCE_SMOOTH_COUNT = 5;  // number of values kept for smoothing
	private int mCadenceTurns = Integer.MIN_VALUE;
	private long mCadenceRunningTime = 0;
	private int mLastCadenceTurns = Integer.MIN_VALUE; // for comparing to current value, if they are different a deltaCadenceTime can be calculated
	private long mLastCadenceRunningTime = 0; // same as mLastCadenceTurns
	/**
	 * Number of wraps seen in the crank event time so far.
	 */
	private int mCountArithmeticOverflowsCrank = 0;
	/**
	 * Unwrapped crank time and raw turn count of the first non-zero packet; 0 means not yet set.
	 */
	private long mCadenceTimeOffset = 0;
	private int mCadenceTurnsOffset = 0;
	/**
	 * Sums of the window deltas, used by getCadenceAverage.
	 */
	private int mCadenceAverageTurns = 0;
	private int mCadenceAverageTime = 0;
	private int mMaximumCadence = Integer.MIN_VALUE;
	private double mCurrentSpeed = Double.NaN;
	private ArrayList<Double> mSpeedArray = new ArrayList<Double>(); // save the values for smoothing
	private ArrayList<Double> mSpeedTimesArray = new ArrayList<Double>(); // save the values for smoothing
	private static final int SPEED_SMOOTH_COUNT = 3; // number of values kept for smoothing
	private static final int SPEED_MIN_VALUES_TO_SHOW = 3;
	private boolean mSpeedFromSensor = false;
	private long mSpeedTimeoutCounterStart = 0; // speed "stop value" timeout counter
	private long mSpeedTimeoutCounter = 0; // speed "stop value" timeout counter
	/**
	 * Number of wraps seen so far in the wheel count and in the wheel time.
	 */
	private long mCountArithmeticOverflowsWheelCumulated = 0;
	private long mCountArithmeticOverflowsWheelTime = 0;
	private long mCrankTimeoutCounter = 0; // crank time timeout counter in seconds
	private long mCrankTimeoutTimerStart = 0; // crank timestamp
	/**
	 * Wheel size from the user profile; 0 means not yet loaded.
	 */
	private int mCircumference = 0;
	private int mDistanceToDestination = Integer.MIN_VALUE;
	private int mGpsAccuracy = 50;
	private int mHeartRate = Integer.MIN_VALUE;
	private int mHeartRateZone = Integer.MIN_VALUE;
	private int mHeartBeats = 0;
	private long mHeartRateRunningTime = 0;
	private long mLastHeartRateUpdate = 0;
	private long mHeartRateTimeoutCounterStart = 0; // heart rate "stop value" timeout counter
	private long mHeartRateTimeoutCounter = 0; // heart rate "stop value" timeout counter
	/**
	 * Last unwrapped wheel count and time; both 0 means no sample yet.
	 */
	private double mLastWheelRevCumulated = 0;
	private double mLastWheelRevTime = 0;
	private int mMaximumAltitude = Integer.MIN_VALUE;
	private int mMaximumHeartRate = Integer.MIN_VALUE;
	private double mMaximumSpeed = Double.NaN;
	private int mMinimumAltitude = Integer.MIN_VALUE;
	private int mMinimumHeartRate = Integer.MIN_VALUE;
	private int mNextDestinationDistance = Integer.MIN_VALUE;
	private double mNextDestinationRemainingTime = Double.NaN;
	private double mPace = Double.NaN;
	private double mPaceAverage = Double.NaN;
	private GeoPos mDestinationGeoPosition;
	private String mDestination;
	private ILocation mDestinationLocation;
	private ILocation mGeoPosition;
	private Date mNextDestinationArrivalTime;
	private Date mTimeOfArrival;
	private double mRemainingTime = Double.NaN;
	private double mStandStillTime = Double.NaN;
	private double mTimeInMovement = Double.NaN;
	private int mTravelledAltitudeDiff = 0;
	private int mTravelledAltitudeDiffDown = 0;
	private int mTravelledAltitudeDiffUp = 0;
	private int mTravelledDistance = Integer.MIN_VALUE;
	/**
	 * Loop-filter distance captured at the last reset.
	 */
	private int mTravelledDistanceOffset = 0;
	private double mTravelledTime = Double.NaN;
	/**
	 * Length and duration of the tour legs after the first considered one, added to the guidance
	 * values.
	 */
	private int mFutureRoutesLength = 0;
	private int mFutureRoutesDuration = 0;
	private static final int CADENCE_MIN_VALUES_TO_SHOW = 2;
	private double mMechanicalPower;

	private static final int WINDOW_SIZE = 65535; // wrap-around value of the sensor counters

	private static final int CADENCE_RUNNING_TIME_FACTOR = 61440; // crank event time units per minute (1/1024 s * 60)

	public Date getRecordStart() {
		return this.mRecordStart;
	}

	public int getAltitude() {
		return mAltitude;
	}

	/**
	 * Example: 100 → 104 → 101 adds 4 up and 3 down, and the total difference becomes 7. The total
	 * counts all vertical movement, not the net change.
	 */
	public void setAltitude(int altitude) {

		if (altitude > Integer.MIN_VALUE) {
			if (this.mMaximumAltitude == Integer.MIN_VALUE
					|| altitude > this.mMaximumAltitude)
				setMaximumAltitude(altitude);

			if (this.mMinimumAltitude == Integer.MIN_VALUE
					|| altitude < this.mMinimumAltitude)
				setMinimumAltitude(altitude);

			if (this.mAltitude != Integer.MIN_VALUE) {
				int diff = this.mAltitude - altitude;
				if (diff < 0)
					setTravelledAltitudeDiffUp(this.mTravelledAltitudeDiffUp - diff); // negative
				else if (diff > 0)
					setTravelledAltitudeDiffDown(this.mTravelledAltitudeDiffDown + diff); // positive
				setTravelledAltitudeDiff(this.mTravelledAltitudeDiffUp + this.mTravelledAltitudeDiffDown);
			}
		}

		this.mAltitude = altitude;
		this.postSticky(new TripComputerEvents.AltitudeUpdateEvent(this.mAltitude));
	}

	/**
	 * Beats are accumulated as bpm times elapsed ms / 1024, and the time is divided by 1024 here
	 * as well. Example: 120 bpm over 10240 ms gives 1200 beats and 10 units, so 120. Under 1024 ms
	 * it returns Integer.MIN_VALUE; the result is clamped into the recorded minimum and maximum.
	 */
	private double getAverageHeartRate() {
		if (mHeartRateRunningTime < 1 || mHeartBeats <= 0) { // no HRM connected or no values yet
			return Double.NaN;
		}

		long timeSeconds = mHeartRateRunningTime / 1024;

		if (timeSeconds == 0)
			return Integer.MIN_VALUE;

		double averageHeartRate = mHeartBeats / timeSeconds;

		if (mMaximumHeartRate > 0 && averageHeartRate > mMaximumHeartRate)
			averageHeartRate = mMaximumHeartRate;

		return mMinimumHeartRate > 0 && averageHeartRate < mMinimumHeartRate ? mMinimumHeartRate : averageHeartRate;
	}

	/**
	 * Distance per second of travelled time, capped at the maximum speed. While the maximum is
	 * NaN, Math.min returns NaN.
	 */
	private void setAverageSpeed() {
		double time = getTravelledTime();

		if (time <= 0 || getTravelledDistance() <= 0)
			this.mAverageSpeed = 0;
		else
			this.mAverageSpeed = Math.min(getTravelledDistance() / time,
					this.mMaximumSpeed);
		this.postSticky(new TripComputerEvents.AverageSpeedUpdateEvent(
				this.mAverageSpeed));
	}

	private double getAverageSpeedInMovement() {
		return mAverageSpeedInMovement;
	}

	/**
	 * mTimeInMovement is in milliseconds; the result is travelled distance per second of moving
	 * time.
	 */
	private void setAverageSpeedInMovement() {
		double totalTime = mTimeInMovement / 1000;

		if (totalTime <= 0 || getTravelledDistance() <= 0)
			this.mAverageSpeedInMovement = 0;
		else
			this.mAverageSpeedInMovement = Math.min(getTravelledDistance() / totalTime,
					this.mMaximumSpeed);
		this.postSticky(new TripComputerEvents.AverageSpeedInMovementUpdateEvent(
				this.mAverageSpeedInMovement));
	}

	private double getCurrentSpeed() {
		return mCurrentSpeed;
	}

	/**
	 * The maximum is raised first so both averages cap against it. Pace is 1 / speed: 4 m/s gives
	 * 0.25 s/m, and 0 gives Infinity.
	 */
	private void setCurrentSpeed(double speed) {
		if (speed > this.mMaximumSpeed)
			setMaximumSpeed(speed);

		setAverageSpeed();
		setAverageSpeedInMovement();
		double pace = 1 / speed; // how long one need for one meter in sec/m
		setPace(pace);
		setPaceAverage(this.mTravelledTime / getTravelledDistance()); // sec/m
		this.mCurrentSpeed = speed;
		this.postSticky(new TripComputerEvents.CurrentSpeedUpdateEvent(this.mCurrentSpeed));
	}

	/**
	 * Casting the Integer.MIN_VALUE sentinel to int keeps Integer.MIN_VALUE.
	 */
	private void setCadence() {
		this.postSticky(new TripComputerEvents.CadenceUpdateEvent((int) mCadence));
	}

	public double getCadence() {
		return mCadence;
	}

	/**
	 * reset() calls this with 0 and 0 only to post the cleared average, which appears as
	 * Integer.MIN_VALUE because the average is NaN.
	 */
	private void setCadenceAverage(int deltaTurns, long deltaTime) {
		mCadenceAverageTurns += deltaTurns;
		mCadenceAverageTime += deltaTime;

		double avg = getCadenceAverage();
		this.postSticky(new TripComputerEvents.AverageCadenceUpdateEvent(Double.isNaN(avg) ? Integer.MIN_VALUE : (int) avg));
	}

	/**
	 * Example: 600 turns over 307200 units are 5 min, which gives 120 turns per minute. With no
	 * time it returns NaN.
	 */
	private double getCadenceAverage() {

		double runningTime = mCadenceAverageTime / (double) CADENCE_RUNNING_TIME_FACTOR; // min
		if (runningTime == 0) // prevent division by zero
			return Double.NaN;
		else
			return mCadenceAverageTurns / runningTime; // turns per min
	}

	private void setCadenceMaximum() {
		this.postSticky(new TripComputerEvents.MaximumCadenceUpdateEvent(this.mMaximumCadence));
	}

	private void setDestinationGeoPosition(GeoPos geoPosition) {
		this.mDestinationGeoPosition = geoPosition;
		this.postSticky(new TripComputerEvents.DestinationGeoPositionUpdateEvent(
				this.mDestinationGeoPosition));
	}

	public int getDistanceToDestination() {
		return mDistanceToDestination;
	}

	/**
	 * Real distances get the future legs added; the Integer.MIN_VALUE sentinel is kept as is.
	 */
	public void setDistanceToDestination(int distanceToDestination) {
		this.mDistanceToDestination = distanceToDestination == Integer.MIN_VALUE ? distanceToDestination : distanceToDestination + mFutureRoutesLength;
		this.postSticky(new TripComputerEvents.DistanceToDestinationUpdateEvent(this.mDistanceToDestination));
	}

	public ILocation getGeoPosition() {
		return mGeoPosition;
	}

	private void setGeoPosition(ILocation geoPosition) {
		this.mGeoPosition = geoPosition;
		this.postSticky(new TripComputerEvents.GeoPositionUpdateEvent(
				this.mGeoPosition));
	}

	public String getDestination() {
		return this.mDestination;
	}

	/**
	 * Stores the name but posts the destination geo position event.
	 */
	public void setDestination(String destination) {
		this.mDestination = destination;
		this.postSticky(new TripComputerEvents.DestinationGeoPositionUpdateEvent(
				this.mDestinationGeoPosition));
	}

	private void setGpsAccuracy(int meters) {
		this.mGpsAccuracy = meters;
		this.postSticky(new TripComputerEvents.GpsAccuracyUpdateEvent(this.mGpsAccuracy));
	}

	public int getHeartRate() {
		return this.mHeartRate;
	}

	/**
	 * Minimum and maximum are updated before the heart-rate sample is accepted. A value of zero or
	 * less stores Integer.MIN_VALUE without touching the accumulated beats.
	 */
	private void setHeartRate(int heartRate) {

		if (heartRate > 0 && (this.mMaximumHeartRate == Integer.MIN_VALUE || heartRate > this.mMaximumHeartRate))
			setMaximumHeartRate(heartRate);

		if (heartRate > 0 && (this.mMinimumHeartRate == Integer.MIN_VALUE || heartRate < this.mMinimumHeartRate))
			setMinimumHeartRate(heartRate);

		this.mHeartRateZone = calcHeartRateZone(heartRate);

		long currentTimeStamp = System.currentTimeMillis();

		if (heartRate <= 0) {
			this.mHeartRate = Integer.MIN_VALUE;
		} else {
			// Example: 120 bpm arriving 2048 ms after the previous sample adds 2048 ms and 240
			// beats.
			if (mLastHeartRateUpdate != 0) {
				mHeartRateRunningTime += currentTimeStamp - mLastHeartRateUpdate;
				mHeartBeats += heartRate * ((currentTimeStamp - mLastHeartRateUpdate) / 1024.0);
			} else {
				mHeartRateRunningTime = 0; //init state
				mHeartBeats = 0;
			}

			mHeartRateTimeoutCounter = 0;
			mHeartRateTimeoutCounterStart = 0;
			this.mHeartRate = heartRate;
			mHeartRateTimeoutCounterStart = System.currentTimeMillis();
			mLastHeartRateUpdate = currentTimeStamp;
		}

		// The average is posted as Integer.MIN_VALUE unless it is positive.
		int avgHeartRate = (int) getAverageHeartRate();
		this.postSticky(new TripComputerEvents.AverageHeartRateUpdateEvent(this.mHeartRate != 0 && avgHeartRate > 0 ? avgHeartRate : Integer.MIN_VALUE));
		this.postSticky(new TripComputerEvents.HeartRateUpdateEvent(this.mHeartRate));
		this.postSticky(new TripComputerEvents.HeartRateZoneUpdateEvent(this.mHeartRateZone));
	}

	/**
	 * The zones are half-open ranges from the preferences, which are reloaded on every call. A
	 * rate below the easy bound or at or above the maximum heart rate leaves the initial zone, and
	 * ordinal 0 is posted as Integer.MIN_VALUE.
	 */
	private int calcHeartRateZone(int heartRate) {

		HeartRateZonePreferences hrp = HeartRateZonePreferences.load();
		HeartRateZonePreferences.HeartRateZoneTraining zone = HeartRateZonePreferences.HeartRateZoneTraining.ZONE_UNDEFINED;

		if (heartRate >= hrp.getZoneEasy() && heartRate < hrp.getZoneFatBurning())
			zone = HeartRateZonePreferences.HeartRateZoneTraining.ZONE_EASY;
		else if (heartRate >= hrp.getZoneFatBurning() && heartRate < hrp.getZoneEndurance())
			zone = HeartRateZonePreferences.HeartRateZoneTraining.ZONE_FATBURNING;
		else if (heartRate >= hrp.getZoneEndurance() && heartRate < hrp.getZoneTempo())
			zone = HeartRateZonePreferences.HeartRateZoneTraining.ZONE_ENDURANCE;
		else if (heartRate >= hrp.getZoneTempo() && heartRate < hrp.getZoneMax())
			zone = HeartRateZonePreferences.HeartRateZoneTraining.ZONE_TEMPO;
		else if (heartRate >= hrp.getZoneMax() && heartRate < hrp.getMaxHeartRate())
			zone = HeartRateZonePreferences.HeartRateZoneTraining.ZONE_MAX;

		return zone.ordinal() == 0 ? Integer.MIN_VALUE : zone.ordinal();
	}

	private void setBatteryLevelDeviceHRM(int batteryLevelDeviceHRM) {
		this.mBatteryLevelDeviceHRM = batteryLevelDeviceHRM;
		this.postSticky(new TripComputerEvents.BatteryLevelDeviceHRMUpdateEvent(this.mBatteryLevelDeviceHRM));
	}

	private void setBatteryLevelDeviceSC(int batteryLevelDeviceSC) {
		this.mBatteryLevelDeviceSC = batteryLevelDeviceSC;
		this.postSticky(new TripComputerEvents.BatteryLevelDeviceSCUpdateEvent(this.mBatteryLevelDeviceSC));
	}

	public void setMaximumAltitude(int maximumAltitude) {
		this.mMaximumAltitude = maximumAltitude;
		this.postSticky(new TripComputerEvents.MaximumAltitudeUpdateEvent(
				maximumAltitude));
	}

	private int getMaximumHeartRate() {
		return mMaximumHeartRate;
	}

	public void setMaximumHeartRate(int maximumHeartRate) {
		this.mMaximumHeartRate = maximumHeartRate;
		this.postSticky(new TripComputerEvents.MaximumHeartRateUpdateEvent(
				maximumHeartRate));
	}

	private double getMaximumSpeed() {
		return mMaximumSpeed;
	}

	private void setMaximumSpeed(double maximumSpeed) {
		this.mMaximumSpeed = maximumSpeed;
		this.postSticky(new TripComputerEvents.MaximumSpeedUpdateEvent(
				maximumSpeed));
	}

	public void setMinimumHeartRate(int minimumHeartRate) {
		this.mMinimumHeartRate = minimumHeartRate;
		this.postSticky(new TripComputerEvents.MinimumHeartRateUpdateEvent(minimumHeartRate));
	}

	private int getMinimumHeartRate() {
		return mMinimumHeartRate;
	}

	public void setMinimumAltitude(int minimumAltitude) {
		this.mMinimumAltitude = minimumAltitude;
		this.postSticky(new TripComputerEvents.MinimumAltitudeUpdateEvent(
				minimumAltitude));
	}

	private void setNextDestinationDistance(int nextDestinationDistance) {
		this.mNextDestinationDistance = nextDestinationDistance;
		this.postSticky(new TripComputerEvents.NextDestinationDistanceUpdateEvent(
				nextDestinationDistance));
	}

	/**
	 * The arrival time is recomputed from the new value before the remaining time is posted.
	 */
	private void setNextDestinationRemainingTime(
			double nextDestinationRemainingTime) {
		this.mNextDestinationRemainingTime = nextDestinationRemainingTime;
		setNextDestinationArrivalTime();
		this.postSticky(new TripComputerEvents.NextDestinationRemainingTimeUpdateEvent(
				nextDestinationRemainingTime));
	}

	/**
	 * Arrival is now plus the remaining seconds. With a NaN remaining time, the cast to long
	 * yields 0, so the Date is the epoch.
	 */
	private void setNextDestinationArrivalTime() {
		long itime = new Date().getTime();
		mNextDestinationArrivalTime = new Date((long) (itime + this.mNextDestinationRemainingTime * 1000));
		this.postSticky(new TripComputerEvents.NextDestinationArrivalTimeUpdateEvent(
				mNextDestinationArrivalTime));
	}

	private void setPace(double pace) {
		this.mPace = pace;
		this.postSticky(new TripComputerEvents.PaceUpdateEvent(pace));
	}

	private void setPaceAverage(double paceAverage) {
		this.mPaceAverage = paceAverage;
		this.postSticky(new TripComputerEvents.PaceAverageUpdateEvent(
				paceAverage));
	}

	public double getRemainingTime() {
		return this.mRemainingTime;
	}

	/**
	 * mFutureRoutesDuration is added, so NaN stays NaN; the arrival time is then derived from the
	 * sum.
	 */
	public void setRemainingTime(double remainingTime) {
		this.mRemainingTime = remainingTime + mFutureRoutesDuration;
		setTimeOfArrival();
		this.postSticky(new TripComputerEvents.RemainingTimeUpdateEvent(
				this.mRemainingTime));
	}

	public void setDestinationLocation(ILocation location) {
		this.mDestinationLocation = location;
	}

	public ILocation getDestinationLocation() {
		return this.mDestinationLocation;
	}

	private double getStandStillTime() {
		return mStandStillTime;
	}

	private void setStandStillTime(double standStillTime) {
		this.mStandStillTime = standStillTime;
		this.postSticky(new TripComputerEvents.StandStillTimeUpdateEvent(this.mStandStillTime / 1000)); // in seconds
	}

	private double getTimeInMovement() {
		return mTimeInMovement;
	}

	private void setTimeInMovement(double timeInMovement) {
		this.mTimeInMovement = timeInMovement;
		this.postSticky(new TripComputerEvents.TimeInMovementUpdateEvent(this.mTimeInMovement / 1000)); // seconds
	}

	/**
	 * Same calculation as the next-destination arrival, but based on mRemainingTime.
	 */
	private void setTimeOfArrival() {
		long itime = new Date().getTime();
		mTimeOfArrival = new Date((long) (itime + this.mRemainingTime * 1000));
		this.postSticky(new TripComputerEvents.TimeOfArrivalUpdateEvent(
				mTimeOfArrival));
	}

	private int mLastTicks = -1;

	/**
	 * Below 0.9 m/s the tick delta counts as standstill, otherwise as movement. Example: ticks
	 * 1000 then 2000 at 0.5 m/s add 1000 ms of standstill. A NaN speed fails the comparison and
	 * counts as movement.
	 */
	private void setTimes(int ticks) {

        int deltaTicks = ticks - mLastTicks;
		if (mLastTicks == -1 || deltaTicks < 0) { // first time or ticks went backwards
			this.mLastTicks = ticks;
			return;
		}

		// Uses the speed from the previous update, because the motion handler sets the speed
		// before it calls setTimes.
		if (getCurrentSpeed() < 0.9)
			setStandStillTime(this.mStandStillTime + deltaTicks);
		else
			setTimeInMovement(this.mTimeInMovement + deltaTicks);

		setTravelledTime();
		this.mLastTicks = ticks;
	}


	public void setTravelledAltitudeDiff(int travelledAltitudeDiff) {
		this.mTravelledAltitudeDiff = travelledAltitudeDiff;
		this.postSticky(new TripComputerEvents.TravelledAltitudeDiffUpdateEvent(this.mTravelledAltitudeDiff));
	}

	private int getTravelledAltitudeDiffDown() {
		return mTravelledAltitudeDiffDown;
	}

	public void setTravelledAltitudeDiffDown(int travelledAltitudeDiffDown) {
		this.mTravelledAltitudeDiffDown = travelledAltitudeDiffDown;
		this.postSticky(new TripComputerEvents.TravelledAltitudeDiffDownUpdateEvent(travelledAltitudeDiffDown));
	}

	private int getTravelledAltitudeDiffUp() {
		return mTravelledAltitudeDiffUp;
	}

	public void setTravelledAltitudeDiffUp(int travelledAltitudeDiffUp) {
		this.mTravelledAltitudeDiffUp = travelledAltitudeDiffUp;
		this.postSticky(new TripComputerEvents.TravelledAltitudeDiffUpUpdateEvent(travelledAltitudeDiffUp));
	}

	/**
	 * Relative to the baseline taken in reset().
	 */
	private int getTravelledDistance() {
		return this.mTravelledDistance - mTravelledDistanceOffset;
	}

	private void setTravelledDistance(int travelledDistance) {
		this.mTravelledDistance = travelledDistance;
		this.postSticky(new TripComputerEvents.TravelledDistanceUpdateEvent(this.mTravelledDistance - mTravelledDistanceOffset));
	}

	private double getTravelledTime() {
		return mTravelledTime;
	}

	/**
	 * Both times are in milliseconds. Example: 60000 ms moving plus 30000 ms standing gives (90000
	 * + 500) / 1000 = 90.5 s.
	 */
	private void setTravelledTime() {
		double cancellationFactor = 1000; // half of it is added before the division by 1000
		mTravelledTime = (this.mTimeInMovement + this.mStandStillTime + cancellationFactor/2) / 1000;  // in seconds
		this.postSticky(new TripComputerEvents.TravelledTimeUpdateEvent(this.mTravelledTime));
	}

	/**
	 * Consumers subscribe here to the sticky trip events posted by the setters.
	 */
	public <T> void registerUpdateHandler(BaseUpdateHandler<T> handler) {
		this.registerHandlerSticky(handler);
	}

	public <T> void unregisterUpdateHandler(BaseUpdateHandler<T> handler) {
		this.unregisterHandler(handler);
	}

	/**
	 * Typed base class for subscribers of a single trip event type.
	 */
	public static abstract class BaseUpdateHandler<T>
			extends UpdateHandler<TripComputerEvents.TripComputerUpdateEvent<T>> {

		public BaseUpdateHandler(Class<TripComputerEvents.TripComputerUpdateEvent<T>> handlerType) {
			super(handlerType);
		}
	}

	private void setSunSetTime(GregorianCalendar time){
		this.postSticky(new TripComputerEvents.TimeOfSunsetUpdateEvent(new Date(time.getTimeInMillis())));
	}

	private void setSunRiseTime(GregorianCalendar time){
		this.postSticky(new TripComputerEvents.TimeOfSunriseUpdateEvent(new Date(time.getTimeInMillis())));
	}

	/**
	 * Estimates power for one window from climb, speed, pressure and the user profile, and adds to
	 * the energy totals. It returns false when speed or power is NaN or the profile is not listed;
	 * motor, car and pedelec profiles return true and leave the power unchanged, so the caller
	 * still adds that power to its work sums.
	 */
	private boolean CalculateMechanicalPower(double deltaAltitude_m, double deltaTime_s) {

		double airPressure = getAtmosphericPressure();
		final double standard = 101325.0; // standard atmospheric pressure
		if (Double.isNaN(airPressure))
			airPressure = standard;

		double mCurrentSpeed = this.getCurrentSpeed();
		if (Double.isNaN(mCurrentSpeed))
			return false;

		if(mUpp == null)
			mUpp = UserProfilePreferences.load();
		final boolean userGender = mUpp.getUserGender();
		double mechanicalPowerHeight;
		double mechanicalPowerAir;
		double mechanicalPowerRoll;
		double powerLossDrivetrainBearings;
		double userWeightBase;
		double powerConsumptionBMR;

		int userSize;

		switch (mProfileId) {
		case RacingBike:
		case MountainBike:
		case TouringBike:
		case CityBike:
			userSize = mUpp.getUserSize();
			userWeightBase = mUpp.getUserWeight();
			// The bike weight is divided by 1000 before it is added to the user weight.
			double bikeWeight = mUpp.getBikeWeight()/1000.0;
			double powerLoss;
			double rollingCoefficient;

			switch (mProfileId) {
			case RacingBike:
				powerLoss = 0.29;
				rollingCoefficient = 0.0055;
				break;
			case MountainBike:
				powerLoss = 0.39;
				rollingCoefficient = 0.008;
				break;
			default:
				powerLoss = 0.42;
				rollingCoefficient = 0.007;
				break;
			}

			// Scales the profile's factor by body size. Example: 175 cm gives 0.95 + 15 / 300 =
			// 1.0; 160 cm or less gives 0.95 and 190 cm or more gives 1.05.
			if(userSize <= 160)
				powerLoss *= 0.95; //linear interpolation between values for 160cm and 190cm
			else if(userSize >= 190)
				powerLoss *= 1.05;
			else
				powerLoss *= 0.95 + ((double)(userSize-160))/300.0;

			// mCadence holds Integer.MIN_VALUE when no cadence is known, which is not 0, so this
			// branch also runs without a cadence sensor.
			if(mCadence != Double.NaN && mCadence != 0 && mCurrentSpeed != 0){ //assume if we have a cadence and a current speed then there is motion (force on pedals)

				double normalForce = (bikeWeight + userWeightBase)*9.81;
				// Example with 80 kg total and speed 10 at standard pressure, factor 0.42,
				// coefficient 0.007, climbing 10 m in 10 s: climb 784.8, air ≈ 254.6, rolling ≈
				// 54.9.
				mechanicalPowerHeight = deltaAltitude_m * normalForce / deltaTime_s;
				mechanicalPowerAir = powerLoss * airPressure * mCurrentSpeed * mCurrentSpeed * mCurrentSpeed / 167153.87339999998;
				mechanicalPowerRoll = normalForce * mCurrentSpeed * rollingCoefficient;

				// A descent can cancel the other terms but never makes the power negative; 3.5 %
				// is added for drivetrain and bearings before damping.
				double mechanicalPower = Math.max(0, mechanicalPowerHeight + mechanicalPowerAir + mechanicalPowerRoll);
				powerLossDrivetrainBearings = 0.035*mechanicalPower;

				mMechanicalPower = mMechanicalPowerDamper.GetValue(mechanicalPower + powerLossDrivetrainBearings);
			}else{

				mechanicalPowerHeight = 0;
				mMechanicalPower = 0;
				mMechanicalPowerDamper.Reset();
				powerLossDrivetrainBearings = 0;
				mechanicalPowerAir = 0;
				mechanicalPowerRoll = 0;
			}



			if(Double.isNaN(mMechanicalPower))
				return false;

			// Per-kilogram base rate chosen by the user's gender flag, later multiplied by the
			// user weight.
			if (userGender)
				powerConsumptionBMR = 4.2 / 3.6;
			else
				powerConsumptionBMR = 3.5 / 3.6;

			// Each mechanical term is multiplied by 4 (divided by 0.25). Example: 200 W over 10 s
			// adds 8000 to the total, plus 10 × rate × weight as base burn.
			mEnergyConsumptionHeight += mechanicalPowerHeight * deltaTime_s / 0.25;
			mEnergyConsumptionAir += mechanicalPowerAir * deltaTime_s / 0.25;
			mEnergyConsumptionRoll += mechanicalPowerRoll * deltaTime_s / 0.25;
			mEnergyConsumptionBike += powerLossDrivetrainBearings * deltaTime_s / 0.25;
			mEnergyConsumptionResting += deltaTime_s * powerConsumptionBMR * userWeightBase;
			double powerBaseBurn = powerConsumptionBMR * userWeightBase;
			mEnergyConsumption += deltaTime_s * (mMechanicalPower / 0.25 + powerBaseBurn);

			break;


		case Pedestrian:

			// Standing still yields zero power and returns true without adding any energy.
			if(mCurrentSpeed == 0){
				mMechanicalPower = 0;
				mMechanicalPowerDamper.Reset();
				return true;
			}

			userWeightBase = mUpp.getUserWeight();
			// Example: 70 kg climbing 5 m in 10 s gives 9.81 × 70 × 5 / 10 ≈ 343.4.
			double mechanicalPowerClimb = 9.81 * userWeightBase * Math.max(0, deltaAltitude_m) / deltaTime_s; // downhill counts as level ground

			if (userGender)
				powerConsumptionBMR = 4.2 / 3.6;
			else
				powerConsumptionBMR = 3.5 / 3.6;

			double energyResting = deltaTime_s * powerConsumptionBMR * userWeightBase;
			mEnergyConsumptionResting += energyResting;

			double speed_kph = mCurrentSpeed * 3.6;
			// The segments join at their bounds. Example: 10 km/h gives 7.8 + 1 × 1.2 = 9.0, and
			// at 9 km/h the segment below also gives 4.3 + 2 × 1.75 = 7.8.
			double caloriesPerHour;
			// piecewise linear factor depending on the speed
			if(speed_kph >= 17.0)
				caloriesPerHour = 14.1 + (speed_kph - 17)*0.25;
			else if(speed_kph >= 15)
				caloriesPerHour = 13.2 + (speed_kph-15)*0.45;
			else if(speed_kph >= 13)
				caloriesPerHour = 11.9 + (speed_kph-13)*0.65;
			else if(speed_kph >= 11)
				caloriesPerHour = 10.2 + (speed_kph-11)*0.85;
			else if(speed_kph >= 9)
				caloriesPerHour = 7.8 + (speed_kph-9)*1.2;
			else if(speed_kph >= 7)
				caloriesPerHour = 4.3 + (speed_kph-7)*1.75;
			else if(speed_kph >= 5)
				caloriesPerHour = 2.2 + (speed_kph-5)*1.05;
			else if(speed_kph >= 3)
				caloriesPerHour = 0.8 + (speed_kph-3)*0.7;
			else
				caloriesPerHour = speed_kph * 0.2666667;

			// Jogging energy is the resting energy scaled by the speed factor, climbing is
			// multiplied by 5 (divided by 0.2), and the total is recomputed from these two sums.
			mEnergyConsumptionJogging += energyResting * caloriesPerHour;
			mEnergyConsumptionHeight += deltaTime_s * mechanicalPowerClimb / 0.2;
			mEnergyConsumption = mEnergyConsumptionJogging + mEnergyConsumptionHeight;

			// The damped power combines climb power with base burn scaled by (factor + 1) × 0.2.
			mMechanicalPower = mMechanicalPowerDamper.GetValue(mechanicalPowerClimb + powerConsumptionBMR * userWeightBase * (caloriesPerHour + 1.0) * 0.2);
			break;

		case MotorBike:
		case Car:
		case PedelecBike:
		case SpedelecBike:
			break;
		default:
			return false;
		}

		return true;
	}

	private void setPressure(double pressure){
		mPressure = pressure;
		postSticky(new TripComputerEvents.AtmosphericPressureUpdateEvent(mPressure));
	}

	private double getAtmosphericPressure(){
		return mPressure;
	}


	private double getEnergyConsumption() {
		return mEnergyConsumption;
	}

	/**
	 * With no pressure service it returns false and never queries a sensor.
	 */
	public boolean isPressureAvailable(){
		if(mPressureService != null){
			return mPressureService.isPressureSensorAvailable();
		}else {
			return false;
		}
	}

	/**
	 * Accumulated by the motion handler only for windows in which a power value was produced.
	 */
	private double mMechanicalWorkSum; //in J
	private double mMaxMechanicalPower;
	private double mMechanicalPowerRunningTime; //in milliseconds
	private double mMechanicalPowerRunningTimeWithoutNull; //in milliseconds

	private double mLastElevationForMechanicalPower = 0;
	private int mLastMechanicalPowerUpdateTC = 0;

	/**
	 * Builds the recording summary from the current totals without resetting them. The time shift
	 * is the default zone's offset in minutes; for example, 7200000 ms gives 120.
	 */
	public GPXMetaData FinishMetaDataRecording(){

		GPXMetaData metaData = new GPXMetaData();

		StopTrackRecordingCalculations(metaData);

		int timeShift = (int)(TimeZone.getDefault().getOffset(new Date().getTime()) / 60000);
		metaData.setTimeShift(timeShift);

		return metaData;
	}


	private void StopTrackRecordingCalculations(GPXMetaData meta){

		if(meta != null)
			WriteMetaData(meta);
	}


	/**
	 * Durations are mixed: duration is in seconds, while moving and standing time are in
	 * milliseconds. Average power is work over running time: 1800 J over 12000 ms gives 150 W.
	 */
	private void WriteMetaData(GPXMetaData meta){

		meta.setAltitudeDifferenceDown(getTravelledAltitudeDiffDown());
		meta.setAltitudeDifferenceUp(getTravelledAltitudeDiffUp());
		meta.setMaxSpeed(getMaximumSpeed()); //maxSpeedInTour
		meta.setAverageSpeed(mAverageSpeed);
		meta.setAverageSpeedInMovement(getAverageSpeedInMovement());
		meta.setDuration(getTravelledTime()); //in seconds
		meta.setLength(getTravelledDistance());
		meta.setTimeMoving(getTimeInMovement());
		meta.setTimeStanding(getStandStillTime());

		meta.setCadenceAverage(getCadenceAverage());
		meta.setCadenceMax(mMaximumCadence);
		meta.setEnergyConsumption(getEnergyConsumption());

		meta.setHeartRateAverage(getAverageHeartRate());
		meta.setHeartRateMax(getMaximumHeartRate());
		meta.setHeartRateMin(getMinimumHeartRate());

		meta.setPowerAverage(mMechanicalPowerRunningTime > 0 ? mMechanicalWorkSum * 1000 / mMechanicalPowerRunningTime : 0);
		meta.setPowerMax(mMaxMechanicalPower);

	}


}
