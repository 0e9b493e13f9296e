/*
 * Gives the Robolectric test classes a shared setup. Before each test it copies the sample site
 * into a fresh temporary folder, serves that copy with WeatherServer on a free port and stores the
 * address as both forecast and radar host. After each test it stops the server. Because every test
 * serves its own copy, edit and serveAs can rewrite files mid-test without touching the sample or
 * other tests. The static helpers launch MainActivity, pump the main looper until background work
 * lands, run the drawer's slide to its end, lay the drawer list out in full and find rows or text,
 * so tests can click the screen and read it back.
 */
package com.ixdania.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import weatherstub.WeatherServer;

/** Serves a copy of the stand-in's sample data and points the app's settings at it. */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Path site;
    HttpServer server;

    @Before
    public void startServer() throws IOException {
        site = folder.getRoot().toPath();
        Path sample = Paths.get("stubs/weather-server/site");
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each entry keeps its place under the sample root. Files.walk yields a directory
                // before its contents, so parent directories exist by the time their files are
                // copied.
                Path copy = site.resolve(sample.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        server = WeatherServer.start(site, 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // commit writes at once, so the activity built later in the test reads these hosts.
        settings().edit().putString("pref_forecastHost", host).putString("pref_radarHost", host).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Rewrites a served file, replacing one text with another. */
    void edit(String path, String from, String to) throws IOException {
        Path file = site.resolve(path);
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Fails when the text is absent, so an edit that would silently change nothing is caught;
        // String.replace changes every occurrence, not only the first.
        assertTrue(text.contains(from));
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves Toronto's English feed as another region's, under that region's name. */
    void serveAs(String provinceAndCode, String name) throws IOException {
        // provinceAndCode is a path fragment such as "NU/s0000394". Its province directory is
        // created if missing, and Files.copy fails if the target already exists, so each region
        // can be served only once per test.
        Path file = site.resolve("citypage_weather/xml/" + provinceAndCode + "_e.xml");
        Files.createDirectories(file.getParent());
        Files.copy(site.resolve("citypage_weather/xml/ON/s0000458_e.xml"), file);
        edit("citypage_weather/xml/" + provinceAndCode + "_e.xml", ">Toronto</name>", ">" + name + "</name>");
    }

    static ActivityController<MainActivity> launch(boolean useLocation) {
        // The flag is stored before setup(), so it is already in place while the activity is
        // created, started and resumed.
        settings().edit().putBoolean("pref_useLocation", useLocation).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lets the app's background tasks finish and runs what they post to the main thread. */
    static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds of a 25 ms sleep plus a looper idle, roughly ten seconds, then a
        // final check that fails with "timed out".
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, which would step it. */
    static DrawerLayout settledDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 100 steps of 20 ms advance the main looper's clock by two seconds, and each
        // computeScroll moves the drawer's slide forward to match.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer;
    }

    /** The drawer's list, laid out tall enough for every row to stand in it. */
    static ListView drawerList(MainActivity activity) {
        ListView list = activity.findViewById(R.id.left_drawer);
        // The width is kept and the height forced to 4000 px, so the ListView creates a child for
        // every row, footer included, and getChildCount covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 4000);
        return list;
    }

    /**
     * Returns null when no row carries that text, so a caller that clicks the result fails with a
     * NullPointerException.
     */
    static View drawerRow(MainActivity activity, String name) {
        ListView list = drawerList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.sidebarLocationNameDisplay);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String drawerNames(MainActivity activity) {
        ListView list = drawerList(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.sidebarLocationNameDisplay);
            if (label != null) {
                // Names are joined with "|" in row order, skipping children without the label view
                // such as the footer, e.g. "Calgary|Montréal".
                names.append(names.length() == 0 ? "" : "|").append(label.getText());
            }
        }
        return names.toString();
    }

    /**
     * Reads from any view tree, such as a dialog's content view; the MainActivity overload below
     * searches the activity's window instead.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Chooses a region in the drawer and waits for its forecast. */
    static void choose(MainActivity activity, String name) {
        drawerRow(activity, name).performClick();
        // Both parts must hold: the content must be visible and the condition name must match, so
        // a forecast still showing from an earlier region does not end the wait.
        waitFor(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && text(activity, R.id.conditionNameDisplay).equals(name));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
