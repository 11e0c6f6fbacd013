package com.mirator.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.android.vending.billing.PlayBillingStandIn;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.installation.InstallationService;
import com.mirator.standin.web.WebStandIn;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not the app's: FonaApplication as it starts on a device that has Google Play's
 * billing service (its stand-in) and reaches the web servers (their stand-in). Named in
 * robolectric.properties, so every test and the start command run the app this way.
 */
public class HostApplication extends FonaApplication {

    public static PlayBillingStandIn sBilling;

    @Override
    public void onCreate() {
        // Each run of the app is a new process: what a process keeps in static state starts afresh.
        ReflectionHelpers.<AtomicBoolean>getStaticField(InstallationService.class, "mInstallationInProgress").set(false);
        // A device has an id of its own; Robolectric's has none until the host gives it one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The platform's own handler, which the app hands each crash on to: it reports the crash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
            }
        });
        WebStandIn.start();
        ComponentName name = new ComponentName(PlayBillingStandIn.PACKAGE, PlayBillingStandIn.class.getName());
        ShadowPackageManager packageManager = shadowOf(getPackageManager());
        packageManager.addServiceIfNotPresent(name);
        packageManager.addIntentFilterForService(name, new IntentFilter(PlayBillingStandIn.ACTION_BIND));
        sBilling = new PlayBillingStandIn(this);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingStandIn.ACTION_BIND).setPackage(PlayBillingStandIn.PACKAGE), name, sBilling);
        super.onCreate();
    }
}
