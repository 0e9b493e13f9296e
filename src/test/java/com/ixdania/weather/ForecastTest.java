/*
 * Checks the forecast side of MainActivity against the locally served feeds. Each test launches
 * with location off, picks a region from the drawer and reads back the views the activity fills.
 * The tests cover the drawer closing and highlighting, every field of Toronto's feed including the
 * weekly and hourly lists, the hidden warning and wind-chill rows for Calgary, the French feed
 * under a Canada-French locale, and the radar loop with and without auto-load. They also cover
 * pull-to-refresh, the reload on return after ten minutes and unreachable hosts. Several tests
 * rewrite or delete served files through AppTestBase to see whether the screen takes up the new
 * data or keeps the old.
 */
package com.ixdania.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 to 8: choosing a region, its forecast screen, the radar, refreshing and no network. */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest extends AppTestBase {

    @Test
    public void choosingARegionClosesTheDrawerLoadsItAndHighlightsItsRow() {
        // Location is off, so the drawer click alone decides which region loads.
        MainActivity activity = launch(false).get();
        choose(activity, "Toronto");

        assertFalse(settledDrawer(activity).isDrawerOpen(GravityCompat.START));
        // The chosen row is marked with a white ColorDrawable background, while other rows have no
        // background at all.
        Drawable toronto = drawerRow(activity, "Toronto").getBackground();
        assertEquals(Color.WHITE, ((ColorDrawable) toronto).getColor());
        assertEquals(null, drawerRow(activity, "Calgary").getBackground());
    }

    @Test
    public void forecastScreenShowsTheFeed() {
        MainActivity activity = launch(false).get();
        choose(activity, "Toronto");

        assertEquals("SNOW SQUALL WARNING IN EFFECT", text(activity, R.id.warningDisplay).trim());
        // getCreatedFromResId gives the drawable resource the image was loaded from.
        assertEquals(R.drawable.clouds_snow, shadowOf(((ImageView) activity.findViewById(R.id.conditionsImageDisplay))
                .getDrawable()).getCreatedFromResId());
        assertEquals("101.2 kPa \u2198", text(activity, R.id.conditionsPressureDisplay));
        assertEquals("Toronto Pearson Int'l Airport", text(activity, R.id.conditionsStationDisplay));
        assertEquals("Light Snow", text(activity, R.id.conditionsTextDisplay));
        assertEquals("13:00 EST", text(activity, R.id.conditionsTimeDisplay));
        assertEquals("-3.2\u2103", text(activity, R.id.conditionsTemperatureDisplay));
        assertEquals("-6.1\u2103", text(activity, R.id.conditionsDewpointDisplay));
        // Wind chill is shown as a bare number without a unit, and its label row is visible only
        // when a value exists.
        assertEquals("-9", text(activity, R.id.conditionsWindChillDisplay));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.conditionsWindChillText).getVisibility());
        assertEquals("80%", text(activity, R.id.conditionsHumidityDisplay));
        assertEquals("8 km", text(activity, R.id.conditionsVisibilityDisplay));
        assertEquals("20 km/h NW", text(activity, R.id.conditionsWindDisplay));
        assertEquals("Today", text(activity, R.id.forecastDay1));
        assertEquals("Periods of snow. High minus 2.", text(activity, R.id.forecastDisplay1));
        assertEquals("Friday night", text(activity, R.id.forecastDay8));
        assertEquals("Cloudy. Low minus 7.", text(activity, R.id.forecastDisplay8));
        assertEquals("07:36 EST", text(activity, R.id.sunriseDisplay));
        assertEquals("16:43 EST", text(activity, R.id.sunsetDisplay));
        assertTrue(((ImageView) activity.findViewById(R.id.sunAnimation)).getDrawable() != null);

        // Weekly: "Today" has no low and is dropped; each night's low joins the next day's high.
        RecyclerView weekly = activity.findViewById(R.id.weeklyForecastRecyclerView);
        assertEquals(4, weekly.getAdapter().getItemCount());
        WeeklyForecastViewHolder day = (WeeklyForecastViewHolder) weekly.findViewHolderForAdapterPosition(0);
        assertEquals("Wed", day.dateText.getText().toString());
        assertEquals("-8\u2103", day.lowTempText.getText().toString());
        assertEquals("-4\u2103", day.highTempText.getText().toString());

        RecyclerView hourly = activity.findViewById(R.id.hourlyForecastRecyclerView);
        assertEquals(6, hourly.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns only holders already bound, so position 3 must
        // be laid out; the leading space in " 10%" is part of the expected text.
        HourlyForecastViewHolder hour = (HourlyForecastViewHolder) hourly.findViewHolderForAdapterPosition(3);
        assertEquals(" 10%", hour.popText.getText().toString());
        assertEquals("-5\u2103", hour.temperatureText.getText().toString());
        assertEquals("Calm", hour.windText.getText().toString());
    }

    @Test
    public void regionWithoutWarningOrWindChillHidesThem() {
        MainActivity activity = launch(false).get();
        choose(activity, "Calgary");

        assertEquals(View.GONE, activity.findViewById(R.id.warningDisplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.conditionsWindChillDisplay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.conditionsWindChillText).getVisibility());
        assertEquals("101.8 kPa \u2197", text(activity, R.id.conditionsPressureDisplay));
        assertEquals("Strathmore Radar", text(activity, R.id.contentRadarText));
    }

    @Test
    public void frenchLocaleReadsTheFrenchFeed() {
        // The JVM default locale is saved and restored in finally, so later tests in the same run
        // keep their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            MainActivity activity = launch(false).get();
            // A plain click is used, and the wait covers only the content becoming visible, not
            // the condition name that choose compares.
            drawerRow(activity, "Toronto").performClick();
            waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);

            assertEquals("Faible neige", text(activity, R.id.conditionsTextDisplay));
            assertEquals("13:00 HNE", text(activity, R.id.conditionsTimeDisplay));
            assertEquals("101.2 kPa \u2198", text(activity, R.id.conditionsPressureDisplay));
            assertEquals("Aujourd'hui", text(activity, R.id.forecastDay1));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A LayerDrawable in the radar ImageView means the loop has been built, so this is the signal
     * that radar loading has finished.
     */
    static void waitForRadarLoop(MainActivity activity) {
        waitFor(() -> ((ImageView) activity.findViewById(R.id.radarLoop)).getDrawable() instanceof LayerDrawable);
    }

    static void assertRadarLoop(MainActivity activity) {
        ImageView loop = activity.findViewById(R.id.radarLoop);
        assertEquals(View.VISIBLE, loop.getVisibility());
        LayerDrawable layers = (LayerDrawable) loop.getDrawable();
        // Layer 0 holds the frame animation and layer 1 the town overlay, which must come from
        // R.drawable.wkr_towns.
        AnimationDrawable frames = (AnimationDrawable) layers.getDrawable(0);
        assertEquals(7, frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        assertEquals(R.drawable.wkr_towns, shadowOf(layers.getDrawable(1)).getCreatedFromResId());
    }

    @Test
    public void radarAutoLoadsSevenFramesUnderTheTownOverlay() {
        MainActivity activity = launch(false).get();
        choose(activity, "Toronto");
        waitForRadarLoop(activity);

        assertEquals("King City Radar", text(activity, R.id.contentRadarText));
        assertRadarLoop(activity);
    }

    @Test
    public void radarWaitsForTheLoadButtonWhenAutoLoadIsOff() {
        // Auto-load is turned off before launch, so the first region load leaves the radar
        // waiting.
        settings().edit().putBoolean("pref_autoLoadRadar", false).commit();
        MainActivity activity = launch(false).get();
        choose(activity, "Toronto");
        // One idle runs whatever the load posted. The radar section is then visible, but the loop
        // stays GONE until the button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RelativeLayout radar = activity.findViewById(R.id.radarLayout);
        assertEquals(View.VISIBLE, radar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radarLoop).getVisibility());

        // Every Button child of the radar layout is clicked, so the test does not depend on the
        // button's id.
        for (int i = 0; i < radar.getChildCount(); i++) {
            if (radar.getChildAt(i) instanceof Button) {
                radar.getChildAt(i).performClick();
            }
        }
        waitForRadarLoop(activity);
        assertRadarLoop(activity);
    }

    @Test
    public void regionWhoseRadarHasNoEntryHidesTheRadarSection() throws Exception {
        // serveAs builds this region's feed from Toronto's with only the name changed. The test
        // expects no radar for this code, so both radar views must end up GONE.
        serveAs("NU/s0000394", "Iqaluit");
        MainActivity activity = launch(false).get();
        // The code is added straight to the activity's selectedRegions, skipping the add dialog,
        // and choose then looks for an Iqaluit row in the drawer.
        activity.selectedRegions.add("s0000394");
        choose(activity, "Iqaluit");

        assertEquals(View.GONE, activity.findViewById(R.id.radarLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.radarLoop).getVisibility());
    }

    /**
     * The listener the activity registered is read from the support library's private field
     * mListener by reflection, and onRefresh is called directly, as a finished pull gesture would.
     */
    static void pullToRefresh(MainActivity activity) {
        SwipeRefreshLayout layout = activity.findViewById(R.id.pull_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    @Test
    public void pullToRefreshReloadsTheShownRegion() throws Exception {
        MainActivity activity = launch(false).get();
        choose(activity, "Toronto");
        // The served current temperature changes from -3.2 to -4.5, so a reload becomes visible on
        // screen.
        edit("citypage_weather/xml/ON/s0000458_e.xml", ">-3.2<", ">-4.5<");

        pullToRefresh(activity);
        SwipeRefreshLayout layout = activity.findViewById(R.id.pull_refresh_layout);
        // The spinner must turn on at once and turn off only after the new value shows.
        assertTrue(layout.isRefreshing());
        waitFor(() -> text(activity, R.id.conditionsTemperatureDisplay).equals("-4.5\u2103"));
        assertFalse(layout.isRefreshing());

        // With the feed file gone the refresh fails: the spinner must still stop, and the screen
        // keeps the last good value of -4.5.
        Files.delete(site.resolve("citypage_weather/xml/ON/s0000458_e.xml"));
        pullToRefresh(activity);
        waitFor(() -> !layout.isRefreshing());
        assertEquals("-4.5\u2103", text(activity, R.id.conditionsTemperatureDisplay));
    }

    @Test
    public void pullToRefreshWithNothingLoadedOnlyStopsTheSpinner() {
        MainActivity activity = launch(false).get();
        SwipeRefreshLayout layout = activity.findViewById(R.id.pull_refresh_layout);
        // The spinner is set by hand while no region is loaded. onRefresh must just clear it, and
        // the content stays INVISIBLE.
        layout.setRefreshing(true);

        pullToRefresh(activity);
        assertFalse(layout.isRefreshing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void comingBackReloadsOnlyAfterMoreThanTenMinutes() throws Exception {
        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = controller.get();
        choose(activity, "Toronto");
        edit("citypage_weather/xml/ON/s0000458_e.xml", ">-3.2<", ">-4.5<");

        controller.pause().stop();
        // 590 000 ms is 9 min 50 s, under ten minutes, so resuming must not reload. The 500 ms
        // sleep and idle give a wrongful reload time to show before the old -3.2 is checked.
        ReflectionHelpers.setField(activity, "lastPauseTime", System.currentTimeMillis() - 590_000);
        controller.restart().start().resume();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("-3.2\u2103", text(activity, R.id.conditionsTemperatureDisplay));

        controller.pause().stop();
        // 601 000 ms is 10 min 1 s, just over ten minutes, so resuming reloads and the edited -4.5
        // appears.
        ReflectionHelpers.setField(activity, "lastPauseTime", System.currentTimeMillis() - 601_000);
        controller.restart().start().resume();
        waitFor(() -> text(activity, R.id.conditionsTemperatureDisplay).equals("-4.5\u2103"));
    }

    @Test
    public void forecastHostOutOfReachShowsTheNoNetworkToast() {
        // The .invalid top-level domain is reserved and never resolves, so every forecast request
        // fails.
        settings().edit().putString("pref_forecastHost", "http://weather.invalid").commit();
        MainActivity activity = launch(false).get();
        drawerRow(activity, "Toronto").performClick();

        // The latest toast text is null until a toast is shown, so the wait ends at the first
        // toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void radarHostOutOfReachShowsTheNoNetworkToast() {
        settings().edit().putString("pref_radarHost", "http://radar.invalid").commit();
        MainActivity activity = launch(false).get();
        // Only the radar host is broken, so choose still succeeds from the forecast feed, and the
        // forecast stays on screen after the toast.
        choose(activity, "Toronto");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Toronto", text(activity, R.id.conditionNameDisplay));
    }
}
