/*
 * Watches the device barometer when one exists and posts every reading as a BarometerUpdateEvent
 * through postSticky. Registration happens in the constructor through Init, so readings start
 * arriving as soon as the service is built. Subscribers subclass BarometerUpdateHandler, which
 * binds the handler to the event class.
 */
package com.mirator.fona.model.bluetooth;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.fona.model.util.UpdateHandler;

public class PressureService extends FonaService implements SensorEventListener, IModelController {

    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;
    private boolean mPressureSensorAvailable;


    public PressureService(IUnavService unavService, IFonaConfig fonaConfig){
        mUnavService = unavService;
        mFonaConfig = fonaConfig;
        Init();
    }

    public void Init() {
        // The sensor service is obtained through the Context supplied by the IUnavService, so that
        // service must already have its context when this constructor runs.
        SensorManager sensorManager = (SensorManager) mUnavService.getContext().getSystemService
                (Context.SENSOR_SERVICE);
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor != null) {
            mPressureSensorAvailable = true;
            // SENSOR_DELAY_UI asks for a moderate update rate; this object receives the callbacks
            // as the listener.
            sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_UI);
        } else {
            // Without a pressure sensor nothing is registered and no events are ever posted.
            mPressureSensorAvailable = false;
        }
    }

    public boolean isPressureSensorAvailable() {
        return mPressureSensorAvailable;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The first value is multiplied by 100 and truncated, for example 1013.256 becomes 101325,
        // and the event stores that integer as a double.
        int accuracyPressure = (int) (sensorEvent.values[0] * 100);
        postSticky(new BarometerUpdateEvent(accuracyPressure));
    }

    /**
     * Passing BarometerUpdateEvent.class to the UpdateHandler constructor ties the handler to this
     * event type.
     */
    public static abstract class BarometerUpdateHandler
            extends UpdateHandler<BarometerUpdateEvent> {

        public BarometerUpdateHandler() {
            super(BarometerUpdateEvent.class);
        }
    }

    public static class BarometerUpdateEvent
            implements IUpdateEvent {

        private double mAtmosphericPressure;

        public BarometerUpdateEvent(double atmosphericPressure) {
            mAtmosphericPressure = atmosphericPressure;
        }

        public double getAtmosphericPressure() {
            return (mAtmosphericPressure);
        }

        public void setAtmosphericPressure(double atmosphericPressure) {
            mAtmosphericPressure = atmosphericPressure;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
