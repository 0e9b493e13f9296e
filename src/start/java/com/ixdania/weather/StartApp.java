/*
 * Drives one scripted run of the app inside Robolectric and prints each screen to standard output
 * instead of asserting anything. It serves the sample site with WeatherServer on a free port and
 * points both host settings at it. It then builds MainActivity and prints its view tree and drawer
 * rows, opens settings and about through a PopupMenu that holds the options menu, and clicks the
 * Toronto row. After that it polls until the radar loop appears and prints the tree again. The
 * server is stopped in a finally block, so a failure partway through still frees the port.
 */
package com.ixdania.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import weatherstub.WeatherServer;

/**
 * Starts the app: the weather-server stand-in with its sample data, then MainActivity in
 * Robolectric, its host here. It prints what the screen shows at the start, the settings and
 * about screens from the menu, and the forecast screen once Toronto is chosen in the drawer. Run
 * by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = WeatherServer.start(Paths.get("stubs/weather-server/site"), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both hosts are stored before the activity is built, so its first requests already go to
        // the local server; commit writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_forecastHost", host).putString("pref_radarHost", host).commit();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("== MainActivity started: " + activity.getActionBar().getTitle() + ", drawer open: "
                    + ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            print(activity.findViewById(R.id.drawer_layout), "");
            ListView drawer = activity.findViewById(R.id.left_drawer);
            // Rows are built through the adapter rather than read from the ListView, so regions
            // that fall below the laid-out part of the list still appear.
            StringBuilder regions = new StringBuilder("== Drawer regions (scrolled):");
            for (int i = 0; i < activity.sidebarAdapter.getCount(); i++) {
                View row = activity.sidebarAdapter.getView(i, null, drawer);
                regions.append(' ').append(((TextView) row.findViewById(R.id.sidebarLocationNameDisplay)).getText()).append(';');
            }
            System.out.println(regions);

            // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, so
            // performIdentifierAction reaches the activity's item handling as a tapped action-bar
            // item would.
            PopupMenu menu = new PopupMenu(activity, activity.findViewById(R.id.content));
            activity.onCreateOptionsMenu(menu.getMenu());
            menu.getMenu().performIdentifierAction(R.id.action_settings, 0);
            // Robolectric only records the intent the menu item starts; building SettingsActivity
            // from that intent is what creates the settings screen.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            for (String key : new String[] {"pref_useLocation", "pref_autoLoadRadar"}) {
                CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
                System.out.println("== Settings: " + box.getTitle() + " " + (box.isChecked() ? "[x]" : "[ ]"));
            }
            menu.getMenu().performIdentifierAction(R.id.action_about, 0);
            AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("== About: " + shadowOf(about).getTitle());
            about.dismiss();

            // This walks only the ListView's laid-out children, so Toronto must be among the rows
            // currently shown. If it is not, nothing is clicked and waitFor simply runs out its
            // time.
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View row = drawer.getChildAt(i);
                TextView name = row.findViewById(R.id.sidebarLocationNameDisplay);
                if (name != null && name.getText().toString().equals("Toronto")) {
                    row.performClick();
                }
            }
            // The radar loop, set once the forecast has shown, is the last thing to load.
            waitFor(() -> ((ImageView) activity.findViewById(R.id.radarLoop)).getDrawable() instanceof LayerDrawable);
            System.out.println("== After choosing Toronto in the drawer");
            print(activity.findViewById(R.id.drawer_layout), "");
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about five seconds, idling the main looper after
     * each sleep so that results posted by background work run. On timeout it returns quietly,
     * unlike AppTestBase.waitFor.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints each shown view that carries text or an image, indented by depth. */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // A view with no id is labelled "image"; otherwise the short resource entry name of
            // its id is used.
            String id = view.getId() == View.NO_ID ? "image" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + "[" + id + ": " + ((ImageView) view).getDrawable().getClass().getSimpleName() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent grows only when a group has more than one child, so chains of
                // single-child wrappers print at the same depth.
                print(group.getChildAt(i), indent + (group.getChildCount() > 1 ? "  " : ""));
            }
        }
    }
}
