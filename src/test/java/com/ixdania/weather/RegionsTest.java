/*
 * Checks saved regions and the app's menus. The tests add a region from the add dialog's filter
 * list or from a geocoder search, remove one by long-press, use the settings screen and its
 * checkboxes, open the about dialog, and move the drawer with the home button and back. Saved
 * regions are read straight from the weatherCityPreferences store to check what persists, and a
 * second launch confirms that a removal survives. The Geocoder shadow installed through @Config
 * lets each test fix the geocoder's reply or make it fail.
 */
package com.ixdania.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.support.v4.view.GravityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 14: saved regions, settings, about and the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionsTest.BoundedGeocoder.class)
public class RegionsTest extends AppTestBase {

    /** The host's geocoder, answering the bounded call that MainActivity makes. */
    @Implements(Geocoder.class)
    public static class BoundedGeocoder {
        /**
         * The field is static, so its value carries over between tests in the same JVM; tests that
         * search set it before launching.
         */
        static List<Address> answer;

        /**
         * Only the six-argument bounded overload is replaced; the other Geocoder methods keep
         * Robolectric's own behaviour.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) throws IOException {
            // A null answer makes the call throw, which the test below expects the app to report
            // as "Network unavailable".
            if (answer == null) {
                throw new IOException("no network");
            }
            return answer;
        }
    }

    /**
     * A sorted TreeSet copy of the saved codes, detached from the preferences; it is empty when
     * nothing is saved yet.
     */
    static Set<String> storedRegions() {
        return new TreeSet<>(RuntimeEnvironment.getApplication().getSharedPreferences("weatherCityPreferences",
                Context.MODE_PRIVATE).getStringSet("weatherCityPreferencesKey", Collections.emptySet()));
    }

    /** Opens the add dialog through the drawer footer's button and types into it. */
    static View openAddDialogAndType(MainActivity activity, String typed) {
        ListView drawer = drawerList(activity);
        // drawerList lays out every row, so the last child is the footer that opens the add
        // dialog.
        drawer.getChildAt(drawer.getChildCount() - 1).performClick();
        // The activity keeps the dialog's content view in addCityView, which is where the input
        // and result views are found.
        View dialogView = activity.addCityView;
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) dialogView.findViewById(R.id.cityTextInput)).setText(typed);
        return dialogView;
    }

    static List<String> shownCities(View dialogView) {
        ListView results = dialogView.findViewById(R.id.cityResultsList);
        // Items are read from the adapter rather than from laid-out rows, so the list's size on
        // screen does not matter.
        String[] shown = new String[results.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (String) results.getAdapter().getItem(i);
        }
        return Arrays.asList(shown);
    }

    @Test
    public void addingARegionFromTheDialogSavesItAndTheDrawerListsIt() {
        MainActivity activity = launch(false).get();
        View dialog = openAddDialogAndType(activity, "Halifax");
        // The filtered list updates after the text changes, so the test waits; the search button's
        // label repeats the typed text.
        waitFor(() -> shownCities(dialog).equals(Arrays.asList("Halifax, NS")));
        assertEquals("Search: Halifax", ((TextView) dialog.findViewById(R.id.searchCityButton)).getText().toString());

        ListView results = dialog.findViewById(R.id.cityResultsList);
        // The adapter builds the row, and its text1 view is clicked directly, since the test
        // expects the saving click handler to sit there.
        results.getAdapter().getView(0, null, results).findViewById(android.R.id.text1).performClick();

        assertTrue(storedRegions().contains("s0000318"));
        assertTrue(drawerNames(activity).contains("Halifax"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void filterIgnoresCaseAndAccents() {
        MainActivity activity = launch(false).get();
        // Padded upper-case input matching "Montréal, QC" shows that spaces are trimmed and that
        // case and accents are ignored; "québec" then matches only Québec.
        View dialog = openAddDialogAndType(activity, " MONTREAL ");
        waitFor(() -> shownCities(dialog).equals(Arrays.asList("Montréal, QC")));
        ((EditText) dialog.findViewById(R.id.cityTextInput)).setText("québec");
        waitFor(() -> shownCities(dialog).equals(Arrays.asList("Québec, QC")));
    }

    @Test
    public void searchingAPlaceShowsTheNearestRegionAndSavesItOnTap() {
        Address halifax = new Address(Locale.CANADA);
        // These coordinates are what the fake geocoder returns, and the test expects Halifax, NS
        // to be chosen as the nearest region to them.
        halifax.setLatitude(44.9);
        halifax.setLongitude(-63.9);
        BoundedGeocoder.answer = Collections.singletonList(halifax);
        MainActivity activity = launch(false).get();
        View dialog = openAddDialogAndType(activity, "Bedford");

        // A search swaps the views: the single nearest result appears and the filtered list is
        // hidden.
        dialog.findViewById(R.id.searchCityButton).performClick();
        TextView nearest = dialog.findViewById(R.id.nearestCityResult);
        assertEquals(View.VISIBLE, nearest.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cityResultsList).getVisibility());
        assertEquals("Halifax, NS", nearest.getText().toString());

        nearest.performClick();
        assertTrue(storedRegions().contains("s0000318"));
        assertTrue(drawerNames(activity).contains("Halifax"));
    }

    @Test
    public void geocoderFailureShowsNetworkUnavailable() {
        BoundedGeocoder.answer = null;
        MainActivity activity = launch(false).get();
        View dialog = openAddDialogAndType(activity, "Bedford");

        dialog.findViewById(R.id.searchCityButton).performClick();
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.findViewById(R.id.nearestCityResult).getVisibility());
    }

    /** Presses a drawer row past the long-press timeout, then lifts the finger. */
    static AlertDialog longPress(MainActivity activity, String name) {
        View row = drawerRow(activity, name);
        // Both events share the down time, so they form one gesture. Idling 100 ms past the
        // long-press timeout lets the long-press callback posted on ACTION_DOWN run before the
        // finger lifts.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void removingARegionAsksThenDeletesAndStoresIt() {
        MainActivity activity = launch(false).get();
        AlertDialog dialog = longPress(activity, "Edmonton");
        assertEquals("Remove Edmonton?", shadowOf(dialog).getTitle().toString());
        // The drawer stays open while the removal dialog shows.
        assertTrue(settledDrawer(activity).isDrawerOpen(GravityCompat.START));
        // The negative button cancels, so Edmonton stays in the drawer.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(drawerNames(activity).contains("Edmonton"));

        longPress(activity, "Edmonton").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Seven names remain in drawer order, matching the seven codes left in the store.
        assertEquals("Calgary|Montréal|Ottawa (Kanata - Orléans)|Québec|Toronto|Vancouver|Winnipeg",
                drawerNames(activity));
        assertFalse(storedRegions().contains("s0000045"));
        assertEquals(7, storedRegions().size());

        // A fresh activity reads the regions from the store again, so the removal must have been
        // saved, not only applied in memory.
        MainActivity restarted = launch(false).get();
        assertEquals("Calgary|Montréal|Ottawa (Kanata - Orléans)|Québec|Toronto|Vancouver|Winnipeg",
                drawerNames(restarted));
    }

    static boolean clickMenu(MainActivity activity, int id) {
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu, so performIdentifierAction
        // runs the activity's menu handling.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.content));
        activity.onCreateOptionsMenu(popup.getMenu());
        return popup.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void settingsScreenShowsBothCheckboxesOnAndStoresChanges() {
        // The activity is built without launch, so pref_useLocation is never written first, and
        // the checked boxes show the preference defaults.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(activity, R.id.action_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_useLocation")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_autoLoadRadar")).isChecked());

        // Position 1 is the second entry, auto-load radar. Clicking it stores false, while
        // use-location stays true.
        settings.getListView().performItemClick(null, 1, 1);
        assertFalse(settings().getBoolean("pref_autoLoadRadar", true));
        assertTrue(settings().getBoolean("pref_useLocation", false));
    }

    @Test
    public void aboutOpensItsDialog() {
        MainActivity activity = launch(false).get();
        clickMenu(activity, R.id.action_about);

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("Canadian Weather", shadowOf(about).getTitle().toString());
        // The about dialog's view is a TextView holding the description text.
        assertTrue(((TextView) shadowOf(about).getView()).getText().toString().startsWith("Conditions, forecasts"));
    }

    @Test
    public void homeButtonTogglesTheDrawerAndBackClosesItThenLeaves() {
        MainActivity activity = launch(false).get();
        // The drawer starts open after launch.
        assertTrue(settledDrawer(activity).isDrawerOpen(GravityCompat.START));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(settledDrawer(activity).isDrawerOpen(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settledDrawer(activity).isDrawerOpen(GravityCompat.START));

        // The first back press only closes the open drawer, and the second finishes the activity.
        activity.onBackPressed();
        assertFalse(settledDrawer(activity).isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
