/*
 * Defines the update events for trip computer values, one nested class per quantity, all built on
 * a generic base that holds a single payload. Each subclass only fixes the payload type and passes
 * its constructor argument to the base. Because the base implements IUpdateEvent, an UpdateHandler
 * can be bound to exactly one of these classes by its Class token. Its subscriber then reads the
 * value through getValue without casting. Quantities that share a payload type, such as current,
 * maximum and minimum altitude, are told apart only by event class.
 */
package com.mirator.fona.model.tripcomputer;

import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.userapi.common.ILocation;

import java.util.Date;

/**
 * Serves only as a namespace for the nested event classes; it has no state or members of its own.
 */
public class TripComputerEvents {

    /**
     * Abstract so that only a concrete subclass, whose class names the quantity, can be created.
     * The type parameter fixes what getValue returns, so subscribers need no casts.
     */
    abstract public static class TripComputerUpdateEvent<T> implements IUpdateEvent {
        /**
         * Set once in the constructor and never reassigned, since there is no setter. Reference
         * payloads are not checked, so null is stored as given.
         */
        private T mValue;

        public TripComputerUpdateEvent(T value) {
            mValue = value;
        }

        /**
         * Returns the stored reference itself. For Date or ILocation payloads this is the very
         * object the sender passed, so mutating it changes what every other holder of the event
         * sees.
         */
        public T getValue() {
            return mValue;
        }
    }

    /**
     * The int argument is autoboxed here and in the other Integer events, so getValue never
     * returns null for them.
     */
    public static class AltitudeUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public AltitudeUpdateEvent(int altitude) {
            super(altitude);
        }
    }

    public static class AverageHeartRateUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public AverageHeartRateUpdateEvent(int heartRate) {
            super(heartRate);
        }
    }

    public static class AverageSpeedUpdateEvent extends TripComputerUpdateEvent<Double> {
        public AverageSpeedUpdateEvent(double speed) {
            super(speed);
        }
    }

    /**
     * This is a separate class from AverageSpeedUpdateEvent even though both carry a Double. A
     * handler bound to one of the two classes is not bound to the other.
     */
    public static class AverageSpeedInMovementUpdateEvent extends TripComputerUpdateEvent<Double> {
        public AverageSpeedInMovementUpdateEvent(double speed) {
            super(speed);
        }
    }

    public static class CurrentSpeedUpdateEvent extends TripComputerUpdateEvent<Double> {
        public CurrentSpeedUpdateEvent(double speed) {
            super(speed);
        }
    }

    /**
     * The location is stored by reference and unchanged. Unlike the int and double events, this
     * payload may be null.
     */
    public static class DestinationGeoPositionUpdateEvent extends TripComputerUpdateEvent<ILocation> {
        public DestinationGeoPositionUpdateEvent(ILocation location) {
            super(location);
        }
    }

    public static class DistanceToDestinationUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public DistanceToDestinationUpdateEvent(int distance) {
            super(distance);
        }
    }

    public static class GeoPositionUpdateEvent extends TripComputerUpdateEvent<ILocation> {
        public GeoPositionUpdateEvent(ILocation location) {
            super(location);
        }
    }

    public static class GpsAccuracyUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public GpsAccuracyUpdateEvent(int accuracy) {
            super(accuracy);
        }
    }

    /**
     * Maximum, minimum and current values of the same quantity use distinct classes with the same
     * payload type. Subscribers therefore select among them by class alone.
     */
    public static class MaximumAltitudeUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public MaximumAltitudeUpdateEvent(int altitude) {
            super(altitude);
        }
    }

    public static class MaximumHeartRateUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public MaximumHeartRateUpdateEvent(int heartRate) {
            super(heartRate);
        }
    }

    public static class MaximumSpeedUpdateEvent extends TripComputerUpdateEvent<Double> {
        public MaximumSpeedUpdateEvent(double speed) {
            super(speed);
        }
    }

    public static class MinimumAltitudeUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public MinimumAltitudeUpdateEvent(int altitude) {
            super(altitude);
        }
    }

    public static class MinimumHeartRateUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public MinimumHeartRateUpdateEvent(int heartRate) {
            super(heartRate);
        }
    }

    public static class NextDestinationDistanceUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public NextDestinationDistanceUpdateEvent(int distance) {
            super(distance);
        }
    }

    /**
     * The remaining time to the next destination travels as a Double, whereas
     * NextDestinationArrivalTimeUpdateEvent below carries a Date.
     */
    public static class NextDestinationRemainingTimeUpdateEvent extends TripComputerUpdateEvent<Double> {
        public NextDestinationRemainingTimeUpdateEvent(double time) {
            super(time);
        }
    }

    /**
     * The Date is kept by reference with no null check, and it is passed through to subscribers as
     * is.
     */
    public static class NextDestinationArrivalTimeUpdateEvent extends TripComputerUpdateEvent<Date> {
        public NextDestinationArrivalTimeUpdateEvent(Date time) {
            super(time);
        }
    }

    public static class PaceUpdateEvent extends TripComputerUpdateEvent<Double> {
        public PaceUpdateEvent(double pace) {
            super(pace);
        }
    }

    public static class PaceAverageUpdateEvent extends TripComputerUpdateEvent<Double> {
        public PaceAverageUpdateEvent(double pace) {
            super(pace);
        }
    }

    public static class PowerUpdateEvent extends TripComputerUpdateEvent<Double> {
        public PowerUpdateEvent(double power) {
            super(power);
        }
    }

    public static class RemainingTimeUpdateEvent extends TripComputerUpdateEvent<Double> {
        public RemainingTimeUpdateEvent(double remainingTime) {
            super(remainingTime);
        }
    }

    public static class StandStillTimeUpdateEvent extends TripComputerUpdateEvent<Double> {
        public StandStillTimeUpdateEvent(double standStillTime) {
            super(standStillTime);
        }
    }

    public static class TimeInMovementUpdateEvent extends TripComputerUpdateEvent<Double> {
        public TimeInMovementUpdateEvent(double timeInMovement) {
            super(timeInMovement);
        }
    }

    public static class TimeOfArrivalUpdateEvent extends TripComputerUpdateEvent<Date> {
        public TimeOfArrivalUpdateEvent(Date timeOfArrival) {
            super(timeOfArrival);
        }
    }

    /**
     * Three altitude-difference classes follow. The code applies no sign or range rule to any of
     * them, so the int is delivered exactly as given.
     */
    public static class TravelledAltitudeDiffUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public TravelledAltitudeDiffUpdateEvent(int altitudeDiff) {
            super(altitudeDiff);
        }
    }

    public static class TravelledAltitudeDiffUpUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public TravelledAltitudeDiffUpUpdateEvent(int altitudeDiff) {
            super(altitudeDiff);
        }
    }

    public static class TravelledAltitudeDiffDownUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public TravelledAltitudeDiffDownUpdateEvent(int altitudeDiff) {
            super(altitudeDiff);
        }
    }

    public static class TravelledDistanceUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public TravelledDistanceUpdateEvent(int travelledDistance) {
            super(travelledDistance);
        }
    }

    public static class TravelledTimeUpdateEvent extends TripComputerUpdateEvent<Double> {
        public TravelledTimeUpdateEvent(double travelledTime) {
            super(travelledTime);
        }
    }

    /**
     * Sunset and sunrise use Date payloads, as the arrival-time events do, rather than the Double
     * used for durations.
     */
    public static class TimeOfSunsetUpdateEvent extends TripComputerUpdateEvent<Date> {
        public TimeOfSunsetUpdateEvent(Date timeOfSunset) {
            super(timeOfSunset);
        }
    }

    public static class TimeOfSunriseUpdateEvent extends TripComputerUpdateEvent<Date> {
        public TimeOfSunriseUpdateEvent(Date timeOfSunrise) {
            super(timeOfSunrise);
        }
    }

    public static class HeartRateUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public HeartRateUpdateEvent(int heartRate) {
            super(heartRate);
        }
    }

    public static class HeartRateZoneUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public HeartRateZoneUpdateEvent(int heartRateZone) {
            super(heartRateZone);
        }
    }

    /**
     * The two battery-level events share an Integer payload and differ only in class, one for each
     * device suffix.
     */
    public static class BatteryLevelDeviceHRMUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public BatteryLevelDeviceHRMUpdateEvent(int batteryLevel) {
            super(batteryLevel);
        }
    }

    public static class BatteryLevelDeviceSCUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public BatteryLevelDeviceSCUpdateEvent(int batteryLevel) {
            super(batteryLevel);
        }
    }

    /**
     * Current, maximum and average cadence are Integer values, while the speed counterparts above
     * carry Double.
     */
    public static class CadenceUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public CadenceUpdateEvent(int cadence) {
            super(cadence);
        }
    }

    public static class MaximumCadenceUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public MaximumCadenceUpdateEvent(int cadence) {
            super(cadence);
        }
    }

    public static class AverageCadenceUpdateEvent extends TripComputerUpdateEvent<Integer> {
        public AverageCadenceUpdateEvent(int cadence) {
            super(cadence);
        }
    }

    public static class AtmosphericPressureUpdateEvent extends TripComputerUpdateEvent<Double> {
        public AtmosphericPressureUpdateEvent(double atmosphericPressure) {
            super(atmosphericPressure);
        }
    }

    /**
     * This is the last event type. A new quantity needs its own subclass here, with a constructor
     * that passes its value to super.
     */
    public static class EnergyConsumptionUpdateEvent extends TripComputerUpdateEvent<Double> {
        public EnergyConsumptionUpdateEvent(double energyConsumption) {
            super(energyConsumption);
        }
    }
}
