/*
 * Robolectric tests of how MainActivity starts: the default drawer and prompt, a location start
 * that picks its region from the last known fix or from one fresh network fix, the removal of the
 * location request on leaving, and a manual start that reopens the last region. Each test builds
 * the activity through AppTestBase helpers or through startWithProvider, which sets the preference
 * before create and the provider state between create and start. Tests whose content appears later
 * poll with waitFor until the content view is visible, and only then read the condition name.
 */
package com.ixdania.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Jobs 1 to 3: the start, with and without location. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Checks the state before any region is chosen; the spinner and content are compared exactly
     * with INVISIBLE, so hiding them with GONE would fail here.
     */
    static void assertPrompt(MainActivity activity) {
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectToStartText).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingSpinner).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void startListsDefaultRegionsByNameAndPromptsWithoutLocationProvider() {
        MainActivity activity = launch(true).get();

        // drawerNames joins the drawer entries with |, so this checks both the set of default
        // regions and their alphabetical order.
        assertEquals("Calgary|Edmonton|Montréal|Ottawa (Kanata - Orléans)|Québec|Toronto|Vancouver|Winnipeg",
                drawerNames(activity));
        ActionBar bar = activity.getActionBar();
        assertEquals("Weather", bar.getTitle().toString());
        // DISPLAY_HOME_AS_UP is one bit of the option mask, so only that bit is tested and other
        // display options do not matter.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertPrompt(activity);
    }

    /** Creates the activity, then gives its location manager the provider state before the start. */
    static ActivityController<MainActivity> startWithProvider(Location last) {
        // commit writes synchronously, so the preference is stored before the activity is built.
        settings().edit().putBoolean("pref_useLocation", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ShadowLocationManager manager = shadowOf(
                (LocationManager) controller.get().getSystemService(LocationManager.class));
        // Set after create, which makes the activity and its system service, but before start, so
        // the start sees an enabled network provider and the given last fix, where null means
        // there is none.
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        return controller.start().postCreate(null).resume().visible();
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void locationStartLoadsNearestRegionFromLastLocationFirstInDrawer() throws Exception {
        // The point 44.6, -63.6 is expected to resolve to NS/s0000318, which serveAs sets up under
        // the name Halifax; Halifax is not a default region, so the drawer check below shows it
        // was added ahead of Calgary.
        serveAs("NS/s0000318", "Halifax");
        MainActivity activity = startWithProvider(at(44.6, -63.6)).get();
        waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);

        assertEquals("Halifax", text(activity, R.id.conditionNameDisplay));
        assertTrue(drawerNames(activity).startsWith("Halifax|Calgary|"));
    }

    @Test
    public void locationStartWithoutLastLocationTakesOneFreshFix() {
        MainActivity activity = startWithProvider(null).get();
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // With no last fix the start has to request updates, and simulateLocation delivers this
        // fix to that request.
        shadowOf(manager).simulateLocation(at(43.7, -79.4));
        waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);

        assertEquals("Toronto", text(activity, R.id.conditionNameDisplay));
        // Toronto is saved already, so it keeps its place; the one-shot listener is gone.
        assertTrue(drawerNames(activity).startsWith("Calgary|"));
        // An empty request list shows that the listener was removed after its first fix.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void leavingBeforeAFixDisconnectsTheLocationClient() {
        ActivityController<MainActivity> controller = startWithProvider(null);
        LocationManager manager = controller.get().getSystemService(LocationManager.class);
        // Before any fix the request is still registered, so the empty check after teardown shows
        // a real removal.
        assertFalse(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // Teardown must drop the pending request; LocationClient.disconnect removes every
        // forwarded listener, and that empties this list.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void manualStartReloadsTheRegionShownAtLastPause() {
        ActivityController<MainActivity> first = launch(false);
        assertPrompt(first.get());
        choose(first.get(), "Calgary");
        // Calgary is chosen before the pause, and destroy ends this activity, so the second launch
        // is a fresh start that must restore it.
        first.pause().stop().destroy();

        MainActivity activity = launch(false).get();
        waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Calgary", text(activity, R.id.conditionNameDisplay));
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
