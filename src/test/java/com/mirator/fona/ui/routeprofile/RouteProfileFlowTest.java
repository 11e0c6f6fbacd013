/*
 * Robolectric tests of the route profile screens, opened from Settings or from the route result.
 * They check that an edit during a guided loop asks first and deletes the tour on yes, and that a
 * changed optimization or a car that avoids highways and tolls is saved and leads to a new
 * TOUR_CALCULATE. They also check that pedelec values and support levels are validated before
 * RouteCalcPreferences stores them. tapProfileRow finds the Settings row by its header text, and
 * pedelecProfile prepares the last two tests. Results are read back from saved preferences, the
 * tour module or EngineStandIn.received().
 */
package com.mirator.fona.ui.routeprofile;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.preferences.RouteCalcPreferences;
import com.mirator.fona.model.tour.TourModule;
import com.mirator.fona.model.tour.TourSession;
import com.mirator.fona.model.tour.RouteOptionsService;
import com.mirator.fona.ui.circuitplanner.LoopMeScreen;
import com.mirator.fona.ui.common.ErrorMessageScreen;
import com.mirator.fona.ui.main.MainActivity;
import com.mirator.fona.ui.map.MapScreen;
import com.mirator.fona.ui.settings.SettingsScreen;
import com.mirator.fona.ui.routecalculation.RouteCalculatedScreen;
import com.mirator.fona.ui.routecalculation.SelectRoutingProfileScreen;
import com.mirator.host.Host;
import com.mirator.userapi.InMsgID;
import com.mirator.userapi.common.RouteCalcOptions;
import com.mirator.userapi.standin.EngineStandIn;
import com.mirator.userapi.standin.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

import de.unitednavigation.fona.R;

import static com.mirator.fona.ui.routecalculation.RouteCalculationFlowTest.routeTo;
import static com.mirator.fona.ui.routecalculation.RouteCalculationFlowTest.sent;
import static com.mirator.fona.ui.routecalculation.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RouteProfileFlowTest {

    @After
    public void tearDown() {
        noPro();
        // carAvoidsHighwaysAndTolls switches this feature on, so it is reset after every test
        // together with pro.
        EngineStandIn.setHasFeatureFile("Motorized", false);
    }

    /** The route profile row of Settings (pro: the whole profile). */
    private static void tapProfileRow(MainActivity main) {
        waitFor(main, SettingsScreen.class);
        Host.idle();
        // Rows are built through the adapter's getView with no view to reuse, so rows that are not
        // laid out are found too; the click goes to that new view and reaches only click handling
        // set on the row itself.
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.lvSettings);
        String title = main.getString(R.string.settings_route_profile_route_profile);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.settings_header);
            // contentEquals takes any CharSequence, so styled header text still matches; a row
            // without a settings_header view is skipped.
            if (header != null && title.contentEquals(header.getText())) {
                row.performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** While a loop is guided: the edit asks first; no keeps the loop, yes ends it and opens the profile. */
    @Test
    public void confirmsBeforeEditingActiveLoop() throws Exception {
        MainActivity main = toMap(true);
        Host.giveFix(47.42, 10.98);
        // Drawer row 2 leads to LoopMeScreen, and the loop is confirmed there with no further
        // input.
        drawer(main, 2);
        waitFor(main, LoopMeScreen.class);
        menu(main, R.id.action_confirm_circuit);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedestrian);
        Host.giveFix(47.42, 10.98);
        waitFor(main, RouteCalculatedScreen.class);
        menu(main, R.id.action_start_guidance);
        Host.giveFix(47.42, 10.98);
        waitFor(main, MapScreen.class);
        TourModule tours = FonaApplication.instance().getFonaModel().getTourModule();
        // A guided loop is the precondition for the question that the profile row raises below.
        assertTrue(tours.getActiveTour().isLoop());

        // Opens Settings by handing a RoboMenuItem straight to onOptionsItemSelected, without
        // preparing the menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        tapProfileRow(main);
        waitFor(main, ErrorMessageScreen.class);
        Host.shot(main);
        assertEquals(main.getString(R.string.routecalc_circuit_abort_description),
                ((TextView) find(main, R.id.messageText)).getText().toString());
        // No leaves the loop guided, so the same row asks again on the next tap.
        click(main, R.id.negativeButton);
        assertTrue(tours.isActiveTour());

        tapProfileRow(main);
        waitFor(main, ErrorMessageScreen.class);
        // Yes ends the loop: the tour module reports no active tour, TOUR_DELETE has been sent,
        // and the profile screen opens.
        click(main, R.id.positiveButton);
        waitFor(main, RouteProfileScreen.class);
        assertFalse(tours.isActiveTour());
        assertTrue(sent().contains(InMsgID.TOUR_DELETE));
        // Back leads from the profile screen to Settings and then to the map.
        main.onBackPressed();
        waitFor(main, SettingsScreen.class);
        main.onBackPressed();
        waitFor(main, MapScreen.class);
        Host.shot(main);
    }

    /** The route's profile edited from the route result (optimization), kept, the route calculated anew. */
    @Test
    public void editsOptimization() throws Exception {
        MainActivity main = routeTo(false, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        // routeTo has already sent one TOUR_CALCULATE, so the count of 2 below means that the edit
        // sent exactly one more.
        menu(main, R.id.action_edit_navigation_profile);
        waitFor(main, RouteProfileScreen.class);
        click(main, R.id.lLRouteOptimization);
        waitFor(main, RouteOptimizationScreen.class);
        click(main, R.id.btn_route_optimization_hilly);
        waitFor(main, RouteProfileScreen.class);
        Host.shot(main);
        // Back from the profile screen returns to the route result, where the new calculation is
        // expected.
        main.onBackPressed();
        waitFor(main, RouteCalculatedScreen.class);

        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        // The optimization is stored under the actual profile type, which is walking as chosen in
        // routeTo.
        assertEquals(RouteOptionsService.RouteOptimizationEnum.Hilly,
                prefs.getProfile(prefs.getActualProfileType()).getRouteOptimizationSetting());
        assertEquals(2, Collections.frequency(sent(), InMsgID.TOUR_CALCULATE));
    }

    /** A car that avoids highways and tolls, chosen from the route result: the route is calculated anew with both maluses. */
    @Test
    public void carAvoidsHighwaysAndTolls() throws Exception {
        // A map with the motorized feature is installed, so car profiles are offered.
        EngineStandIn.setHasFeatureFile("Motorized", true);
        MainActivity main = routeTo(true, "N", "47", "16", "000", "E", "011", "24", "000");
        waitFor(main, RouteCalculatedScreen.class);
        menu(main, R.id.action_edit_navigation_profile);
        waitFor(main, RouteProfileScreen.class);
        click(main, R.id.lLUserProfile);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_car);
        waitFor(main, RouteProfileScreen.class);
        click(main, R.id.llRouteRestrictionLinearLayout1);
        waitFor(main, RouteRestrictionsScreen.class);
        ListView list = (ListView) find(main, R.id.lvRestrictions);
        // Each row is matched by its Restriction.mType and set to spinner entry 1;
        // list.getChildAt(i) matches item i only while the list starts at position 0 and row i is
        // laid out.
        for (int i = 0; i < list.getCount(); i++) {
            RouteOptionsService.RouteAvoidTypeEnum type = ((Restriction) list.getItemAtPosition(i)).mType;
            if (type == RouteOptionsService.RouteAvoidTypeEnum.Highways || type == RouteOptionsService.RouteAvoidTypeEnum.Toll) {
                ((Spinner) list.getChildAt(i).findViewById(R.id.spinRestriction)).setSelection(1);
                Host.idle();
            }
        }
        Host.shot(main);
        click(main, R.id.btnOk);
        waitFor(main, RouteProfileScreen.class);
        main.onBackPressed();
        // waitFor returns at once while the result screen is shown, so the loop ends only when a
        // second TOUR_CALCULATE has also arrived; after 20 s the assertion fails with the screen
        // name.
        long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(sent(), InMsgID.TOUR_CALCULATE) < 2 || !(main.getScreen() instanceof RouteCalculatedScreen)) {
            assertTrue(Host.screenName(main), System.currentTimeMillis() < end);
            waitFor(main, RouteCalculatedScreen.class);
        }

        // Keeps the last TOUR_CALCULATE among the received requests; the loop above ensures there
        // is one, so calculate is not null here.
        Request calculate = null;
        for (Request r : EngineStandIn.received()) {
            calculate = r.getMsgId() == InMsgID.TOUR_CALCULATE ? r : calculate;
        }
        TourModule tours = FonaApplication.instance().getFonaModel().getTourModule();
        TourSession tour = tours.getTourSession(calculate.getHandle());
        RouteCalcOptions options = tour.getDestination(tour.getLastDestinationHandle()).getRouteCalcOptions();
        // Both maluses are expected at 30 after their spinners were set to entry 1.
        assertEquals(30, options.getMalusAutobahn());
        assertEquals(30, options.getMalusToll());
    }

    /** The route profile opened from Settings (pro), with pedelec chosen. */
    private static MainActivity pedelecProfile() throws Exception {
        // Returns on the profile screen with pedelec chosen, so the motor, battery and support
        // level fields can be found.
        MainActivity main = toMap(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        tapProfileRow(main);
        waitFor(main, RouteProfileScreen.class);
        click(main, R.id.lLUserProfile);
        waitFor(main, SelectRoutingProfileScreen.class);
        click(main, R.id.rb_routingprofile_pedelec_bike);
        waitFor(main, RouteProfileScreen.class);
        return main;
    }

    /** Pedelec values typed: a cleared field and Done, a larger level count and Done in another field, a count of 0 confirmed. */
    @Test
    public void takesPedelecValues() throws Exception {
        MainActivity main = pedelecProfile();
        EditText power = (EditText) find(main, R.id.cus_motor_power);
        EditText voltage = (EditText) find(main, R.id.cus_battery_voltage);
        EditText levels = (EditText) find(main, R.id.cus_support_level);

        power.setText("");
        // Done is pressed on a cleared power field; the power saved afterwards is checked to be
        // 250.
        power.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        levels.setText("5");
        // The count is typed into one field and Done is sent from the voltage field; the table
        // then has 6 children, one more than the count of 5.
        voltage.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle();
        assertEquals(6, ((TableLayout) find(main, R.id.tlSupportLevel)).getChildCount());
        // A count of 0 is confirmed, yet the saved count and level list stay at 5, so 0 is not
        // taken.
        levels.setText("0");
        click(main, R.id.btn_confirm_pedelec_setting);
        Host.shot(main);

        RouteCalcPreferences prefs = RouteCalcPreferences.load();
        assertEquals(250, prefs.getMotorPower());
        assertEquals(5, prefs.getSupportLevelCount());
        assertEquals(5, prefs.getSupportLevelList().size());
    }

    /** Support levels typed in the table: a cleared cell confirmed keeps its level; falling levels confirmed are refused and not saved by a later Done. */
    @Test
    public void keepsSupportLevelsOnClearedOrFallingCells() throws Exception {
        MainActivity main = pedelecProfile();
        TableLayout table = (TableLayout) find(main, R.id.tlSupportLevel);
        // The levels saved before any edit, the baseline that both checks compare against.
        List<Integer> stored = RouteCalcPreferences.load().getSupportLevelList();

        ((EditText) ((TableRow) table.getChildAt(1)).getChildAt(1)).setText("");
        // Row 1's value cell was cleared just above; confirming leaves the saved levels unchanged.
        click(main, R.id.btn_confirm_pedelec_setting);
        assertEquals(stored, RouteCalcPreferences.load().getSupportLevelList());

        ((EditText) ((TableRow) table.getChildAt(2)).getChildAt(1)).setText("10");
        // Row 2's cell now holds 10, so the levels fall; confirming shows an alert instead of
        // saving.
        click(main, R.id.btn_confirm_pedelec_setting);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) find(main, R.id.cus_battery_voltage)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done in the voltage field while the alert shows must not save the falling levels either.
        Host.idle();
        Host.shot(main);
        assertEquals(stored, RouteCalcPreferences.load().getSupportLevelList());
    }
}
