/*
 * Checks that a barometer reading reaches the default trip computer converted from hPa to Pa. The
 * sensor is added to the shadow SensorManager before the app starts. The app is then run to
 * MainActivity and a sticky handler is registered for pressure updates. One sensor event follows,
 * and the looper is pumped until the handler has stored a value or the time limit runs out.
 */
package com.mirator.fona.model.bluetooth;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.tripcomputer.TripComputer;
import com.mirator.fona.model.tripcomputer.TripComputerEvents;
import com.mirator.fona.model.util.UpdateHandler;
import com.mirator.fona.ui.init.InitActivity;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PressureServiceTest {

    @Test
    public void barometerReadingReachesTheTripComputerInPascal() throws Exception {
        // The device has a barometer (the host's part).
        SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager device = shadowOf(sensors);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // Added before the launch so the pressure service can find it; the assertion after the
        // start depends on this.
        device.addSensor(barometer);
        Host.installMap("AT_TIROL", 101, "10.10,46.65,12.97,47.75");
        ActivityController<InitActivity> init = Host.launch();
        Host.answerPermissions(init, true);
        Host.follow(MainActivity.class, 60000);
        assertTrue(FonaApplication.instance().getFonaModel().getPressureService().isPressureSensorAvailable());

        // The anonymous handler cannot assign a local variable, so it writes into this holder.
        final AtomicReference<Double> shown = new AtomicReference<>();
        TripComputer tripComputer = FonaApplication.instance().getFonaModel().getDefaultTripComputer();
        tripComputer.registerHandlerSticky(new UpdateHandler<TripComputerEvents.AtmosphericPressureUpdateEvent>(
                TripComputerEvents.AtmosphericPressureUpdateEvent.class) {
            @Override
            public void onUpdate(TripComputerEvents.AtmosphericPressureUpdateEvent event) {
                shown.set(event.getValue());
            }
        });
        // Android reports pressure in hPa, so 1013.25 is one standard atmosphere.
        device.sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, new float[] {1013.25f}).build());
        // Polls for at most 10000 ms, letting Host run pending work between 20 ms sleeps, and
        // stops once a value has arrived.
        long end = System.currentTimeMillis() + 10000;
        while (shown.get() == null && System.currentTimeMillis() < end) {
            Host.idle();
            Host.sleep(20);
        }
        // 1013.25 hPa times 100 gives 101325 Pa. If no value arrived, the null is unboxed here and
        // the test fails.
        assertEquals(101325.0, shown.get(), 0.5);
    }
}
