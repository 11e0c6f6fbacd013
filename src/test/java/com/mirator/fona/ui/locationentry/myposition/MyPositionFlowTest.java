/*
 * Checks the my-position flow from a fixed starting position. The test opens the screen from the
 * map's overflow menu and waits for the address text to fill in. It then fires the share action
 * and the emergency button. Each launched intent is read from Robolectric's started-activity queue
 * and asserted on.
 */
package com.mirator.fona.ui.locationentry.myposition;

import android.content.Intent;
import android.widget.TextView;

import com.mirator.fona.ui.locationentry.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import de.unitednavigation.fona.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPositionFlowTest {

    @Test
    public void myPositionShowsAddressSharesItAndDialsEmergencyNumber() throws Exception {
        final Person p = new Person(47.26862, 11.39332);
        p.menu(R.menu.map_overflow, R.id.action_my_position);
        p.waitFor("MyPositionScreen");
        final TextView address = (TextView) p.mMain.findViewById(R.id.myPositionAddress);
        // The address is polled, not read once, because the text can fill in after the screen
        // itself appears.
        p.waitUntil("address shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.getText().toString().startsWith("Herzog-Friedrich-Straße 15, 6020 Innsbruck");
            }
        });
        // performIdentifierAction fires the share item straight from the options menu, with no
        // visible tap on the action bar.
        shadowOf(p.mMain).getOptionsMenu().performIdentifierAction(R.id.action_share_position, 0);
        Intent share = shadowOf(p.mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Herzog-Friedrich-Straße 15, 6020 Innsbruck"));
        p.click(R.id.emergencyButton);
        Intent dial = shadowOf(p.mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }
}
