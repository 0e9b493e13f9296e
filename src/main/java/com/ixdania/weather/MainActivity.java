/*
 * Main forecast screen. onCreate loads the parallel region tables and rebuilds the saved region
 * codes in name order into selectedRegions. It hands that one list to the drawer's SidebarAdapter
 * and later to each CitySearchAdapter, so edits made through either show in the drawer.
 * onPostCreate then does one of three things: connects the Play Services location client, whose
 * onConnected picks the region nearest the fix; reloads the region saved by onPause; or opens the
 * drawer for a manual pick. onRestart reloads after a pause of more than ten minutes.
 */
package com.ixdania.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Registered as both callbacks of its own LocationClient, so connection success and failure arrive
 * in onConnected and onConnectionFailed.
 */
public class MainActivity extends Activity implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private SharedPreferences defaultPreferences;
    private SharedPreferences cityPreferences;

    private RecyclerView weeklyRecyclerView;
    private RecyclerView hourlyRecyclerView;

    /**
     * Wall-clock time in ms of the last onPause; onRestart compares against it.
     */
    private long lastPauseTime;

    /**
     * Region tables read from resources: one index names the same region in every array, and
     * coordinates stay as text that is parsed on each distance check.
     */
    private String[] regionNames;
    private String[] provinces;
    String[] regionCodes;
    private String[] latitudes;
    private String[] longitudes;

    SidebarAdapter sidebarAdapter;
    /**
     * Holds region codes once onCreate finishes; the same list object is shared with
     * SidebarAdapter and each CitySearchAdapter rather than copied.
     */
    ArrayList selectedRegions;
    private boolean isPlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS;
    }

    private boolean isLocationProviderEnabled() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the network provider is checked; GPS being on by itself does not pass this test.
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Loads forecasts and keeps the current province and region code, which onPause saves and
     * onRestart reuses.
     */
    WeatherFetcher forecastLoader;
    AlertDialog addCityDialog;
    View addCityView;

    /**
     * Created in onCreate, connected only from checkLocationAndLoad, and disconnected in
     * onDestroy.
     */
    LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With readAgain false, the defaults from the preferences XML are applied only once,
        // leaving values the user has changed.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        forecastLoader = new WeatherFetcher(this);

        // Load region data

        Resources resources = getResources();
        regionNames = resources.getStringArray(R.array.forecast_regions);
        regionCodes = resources.getStringArray(R.array.forecast_region_code);
        provinces = resources.getStringArray(R.array.forecast_regions_province);
        latitudes = resources.getStringArray(R.array.forecast_lat);
        longitudes = resources.getStringArray(R.array.forecast_lon);

        ListView sidebar = (ListView) findViewById(R.id.left_drawer);
        // Header and footer are added before the adapter is set below, which older ListView
        // versions require.
        sidebar.addHeaderView(getLayoutInflater().inflate(R.layout.sidebar_header, sidebar, false));
        sidebar.addFooterView(getLayoutInflater().inflate(R.layout.sidebar_footer, sidebar, false));

        /* Tricky bit:
         The stored preferences are unique region codes kept in a
         string set, which loses the original order. To compensate,
         we take the region codes, look up the corresponding region
         name, and then re-order the names by alphabetical order. We then
         re-use the converted region codes to display in this
         correct order.
         */

        cityPreferences = getSharedPreferences("weatherCityPreferences", Context.MODE_PRIVATE);
        selectedRegions = new ArrayList<String>();

        Set<String> defaultRegionCodes = new LinkedHashSet<String>();
        // Fallback set, used only when no set has been saved under the key.
        defaultRegionCodes.addAll(Arrays.asList("s0000141",
                "s0000458",
                "s0000635",
                "s0000045",
                "s0000430",
                "s0000620",
                "s0000193",
                "s0000047"));

        ArrayList savedRegionCodes = new ArrayList();
        // The set returned by SharedPreferences is copied into a list rather than kept, because
        // that returned set must not be modified.
        savedRegionCodes.addAll(cityPreferences.getStringSet("weatherCityPreferencesKey", defaultRegionCodes));

        // Each saved code is swapped for its region name; a code not found in regionCodes is
        // dropped.
        for (String s: (ArrayList<String>) savedRegionCodes) {
            for (int i = 0; i < regionCodes.length; i++) {
                if (s.equals(regionCodes[i])) {
                    selectedRegions.add(regionNames[i]);
                    break;
                }
            }
        }

        // Natural String order compares UTF-16 values, so uppercase sorts before lowercase, and a
        // name starting with É lands after every name starting with A to Z.
        Collections.sort(selectedRegions);

        // Re-order the preserved regions alphabetically and keep the codes:

        savedRegionCodes.clear();

        // Each sorted name is mapped back to the first index carrying that name, which gives the
        // codes in name order.
        for (String s: (ArrayList<String>) selectedRegions) {
            for (int i = 0; i < regionNames.length; i++) {
                if (s.equals(regionNames[i])) {
                    savedRegionCodes.add(regionCodes[i]);
                    break;
                }
            }
        }

        // Clearing and refilling keeps this same list object, which now holds codes instead of
        // names.
        selectedRegions.clear();
        selectedRegions.addAll(savedRegionCodes);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The sidebar gets the live list, so later adds and removals through selectedRegions
        // appear after notifyDataSetChanged.
        sidebarAdapter = new SidebarAdapter(this, 0, drawerLayout, forecastLoader, selectedRegions);
        sidebar.setAdapter(sidebarAdapter);

        LinearLayoutManager hourlyLayoutManager = new LinearLayoutManager(this);
        hourlyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hourlyRecyclerView = (RecyclerView) findViewById(R.id.hourlyForecastRecyclerView);
        // setHasFixedSize tells RecyclerView that item changes do not alter the view's own size,
        // so it can skip a relayout.
        hourlyRecyclerView.setHasFixedSize(true);
        hourlyRecyclerView.setLayoutManager(hourlyLayoutManager);

        LinearLayoutManager weeklyLayoutManager = new LinearLayoutManager(this);
        weeklyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        weeklyRecyclerView = (RecyclerView) findViewById(R.id.weeklyForecastRecyclerView);
        weeklyRecyclerView.setHasFixedSize(true);
        weeklyRecyclerView.setLayoutManager(weeklyLayoutManager);

        // The context, the connection callbacks and the failure listener are all this activity.
        locationClient = new LocationClient(this, this, this);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        drawerToggle = new MainActivityDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer,
                R.string.drawer_opened, R.string.drawer_closed);
        // The toggle must be the drawer listener so that its icon follows the drawer as it opens
        // and closes.
        drawerLayout.setDrawerListener(drawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_refresh_layout);
        // Pull-to-refresh gestures go to SwipeRefreshHandler, which gets this activity and the
        // layout.
        refreshLayout.setOnRefreshListener(new SwipeRefreshHandler(this, refreshLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the Play Services connection made by connectLocationClient.
        locationClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home icon to open or close the drawer; other items fall
        // through to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called here, after saved state is restored, so the toggle icon matches whether the
        // drawer is open.
        drawerToggle.syncState();

        // Don't show the activity contents on start:

        ScrollView content = (ScrollView) findViewById(R.id.content);
        content.setVisibility(View.INVISIBLE);

        // Use the location if enabled in the settings:

        if (defaultPreferences.getBoolean(getString(R.string.pref_useLocation_key), true)) {

            // Location is used when the setting is on or was never stored, since the default
            // passed is true.
            checkLocationAndLoad();

        } else {
            String lastSelectedRegion = cityPreferences.getString("lastForecastRegionKey", "");
            String lastSelectedProvince = cityPreferences.getString("lastProvinceKey", "");

            // Unless both values were saved, the user is sent to manual selection rather than
            // loading a partial region.
            if (!lastSelectedRegion.isEmpty() && !lastSelectedProvince.isEmpty()) {
                // Arguments go province first, then region code, matching the keys saved in
                // onPause.
                forecastLoader.loadForecast(lastSelectedProvince, lastSelectedRegion);
            } else {
                // Fallback: open the drawer, hide the spinner and show the prompt to pick a city;
                // checkLocationAndLoad and onConnectionFailed do the same.
                drawerLayout.openDrawer(GravityCompat.START);

                ProgressBar spinner = (ProgressBar) findViewById(R.id.loadingSpinner);
                spinner.setVisibility(View.INVISIBLE);

                TextView title = (TextView) findViewById(R.id.selectToStartText);
                title.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save last loaded region (if it exists) to SharedPreferences:

        if (forecastLoader.getRegionCode() != null && forecastLoader.getProvince() != null) {
            // Written only when both values are non-null, so an earlier saved pair is kept if no
            // forecast has been loaded.
            SharedPreferences.Editor cityPreferencesEditor = cityPreferences.edit();
            cityPreferencesEditor.putString("lastForecastRegionKey", forecastLoader.getRegionCode());
            cityPreferencesEditor.putString("lastProvinceKey", forecastLoader.getProvince());
            cityPreferencesEditor.commit();
        }

        // Taken after saving, for the staleness check in onRestart.
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refresh weather data if out of date:

        if (System.currentTimeMillis() - lastPauseTime > /* 10 m = 600k ms */ 600000
                && !forecastLoader.getProvince().isEmpty()) {
            // Reloads when more than 600000 ms have passed and a province is set. A pause of 11
            // minutes gives 660000 ms and reloads; 9 minutes gives 540000 ms and keeps the data.
            forecastLoader.loadForecast(forecastLoader.getProvince(), forecastLoader.getRegionCode());
        }
    }

    public void addCityButtonClicked(View v) {
        AlertDialog.Builder addCityDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        // A fresh dialog view each time; searchForCityClicked later finds its result views through
        // addCityView.
        addCityView = getLayoutInflater().inflate(R.layout.add_city_dialog, null, false);

        addCityDialogBuilder.setView(addCityView);
        EditText text = (EditText) addCityView.findViewById(R.id.cityTextInput);
        ListView cityResultsList = (ListView) addCityView.findViewById(R.id.cityResultsList);

        addCityDialog = addCityDialogBuilder.create();
        // Builder.show() creates and shows a dialog; this shown instance is the one
        // CitySearchAdapter dismisses after a pick.
        addCityDialog = addCityDialogBuilder.show();

        // A new search adapter per dialog, sharing selectedRegions and the sidebar adapter.
        CitySearchAdapter citySearchAdapter = new CitySearchAdapter(MainActivity.this,
                sidebarAdapter, addCityDialog, selectedRegions);

        cityResultsList.setAdapter(citySearchAdapter);
        // Typed text goes to CitySearchWatcher together with this adapter.
        text.addTextChangedListener(new CitySearchWatcher(this, text, citySearchAdapter));
    }

    public void checkLocationAndLoad() {
        // Both Play Services and the network provider must be present; otherwise the user picks a
        // city by hand.
        if (isPlayServicesAvailable() && isLocationProviderEnabled()) {
            connectLocationClient();
        } else {
            // Forcibly open the drawer

            drawerLayout.openDrawer(GravityCompat.START);

            ProgressBar spinner = (ProgressBar) findViewById(R.id.loadingSpinner);
            spinner.setVisibility(View.INVISIBLE);

            TextView title = (TextView) findViewById(R.id.selectToStartText);
            title.setVisibility(View.VISIBLE);
        }
    }

    public void connectLocationClient() {
        // connect() returns at once; onConnected or onConnectionFailed follows.
        locationClient.connect();
    }

    public void loadNearestRegion(Location loc) {
        // Both coordinates are taken as absolute values before comparing with the tables, so a fix
        // at 45.5, -73.6 is compared as 45.5, 73.6.
        double lat = Math.abs(loc.getLatitude());
        double lon = Math.abs(loc.getLongitude());
        double distance;

        double bestDistance = Double.MAX_VALUE;
        int codePosition = Integer.MAX_VALUE;

        for (int i = 0; i < latitudes.length; i++) {
            // Straight-line distance in degrees, not along the earth's surface: a table entry of
            // 45.4, 73.7 against that fix gives sqrt(0.01 + 0.01) ≈ 0.141.
            distance = Math.sqrt(Math.pow(lat - Double.parseDouble(latitudes[i]), 2.0)
                    + Math.pow(lon - Double.parseDouble(longitudes[i]), 2.0));

            // Strict less-than keeps the earlier index when two entries are equally close.
            if (distance < bestDistance) {
                bestDistance = distance;
                codePosition = i;
            }
        }

        forecastLoader.loadForecast(provinces[codePosition], regionCodes[codePosition]);

        // Add if not already selected:

        boolean contains = false;

        for (int j = 0; j < selectedRegions.size(); j++) {
            if (selectedRegions.get(j).equals(regionCodes[codePosition])) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            // A newly found nearest region goes to the front, ahead of the name-ordered entries,
            // and is not written to preferences here.
            selectedRegions.add(0, regionCodes[codePosition]);
        }

        sidebarAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Location nearestLoc;

        // Get the previous location if it exists, otherwise get a new fix

        nearestLoc = locationClient.getLastLocation();

        // A cached fix is used directly; without one, updates are requested with a
        // OneShotLocationListener.
        if (nearestLoc != null) {
            loadNearestRegion(nearestLoc);
        } else {
            OneShotLocationListener localListener = new OneShotLocationListener(this);
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(104);
            locationRequest.setInterval(1000L);

            locationClient.requestLocationUpdates(locationRequest, localListener);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        drawerLayout.openDrawer(GravityCompat.START);

        ProgressBar spinner = (ProgressBar) findViewById(R.id.loadingSpinner);
        spinner.setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.selectToStartText);
        title.setVisibility(View.VISIBLE);
    }

    public void searchForCityClicked(View v) {
        Button button = (Button) v;

        Geocoder geocoder = new Geocoder(this, Locale.CANADA);

        // The button text is the search prompt followed by the city, so cutting the prompt's
        // length and trimming leaves the query. With a 10-character prompt, the characters from
        // index 10 on are kept.
        String searchText = button.getText().toString().substring(this.getString(R.string.search_for_city_button_text).length()).trim();

        List<Address> addressList = null;

        try {

            // At most one address is requested, so the loop below runs zero or one time.
            addressList = geocoder.getFromLocationName(searchText, 1,
                    /* latitude lower left */ 41, /* longitude lower left */ -141,
                    /* latitude upper right */ 84, /* longitude upper right */ -52);

            // An empty result leaves the dialog unchanged.
            for (Address address : addressList) {
                double lat = Math.abs(address.getLatitude());
                double lon = Math.abs(address.getLongitude());
                double distance;

                double bestDistance = Double.MAX_VALUE;
                int codePosition = Integer.MAX_VALUE;

                // Same absolute-value nearest-region search as in loadNearestRegion.
                for (int i = 0; i < latitudes.length; i++) {
                    distance = Math.sqrt(Math.pow(lat - Double.parseDouble(latitudes[i]), 2.0)
                            + Math.pow(lon - Double.parseDouble(longitudes[i]), 2.0));

                    if (distance < bestDistance) {
                        bestDistance = distance;
                        codePosition = i;
                    }
                }

                // Display and hook into if matched:

                TextView nearestMatch = (TextView) addCityView.findViewById(R.id.nearestCityResult);
                nearestMatch.setVisibility(View.VISIBLE);

                ListView possibleList = (ListView) addCityView.findViewById(R.id.cityResultsList);
                // The single match replaces the search list in the dialog.
                possibleList.setVisibility(View.GONE);

                nearestMatch.setText(regionNames[codePosition] + ", " + provinces[codePosition]);
                // Tapping the match passes its table index to CityPreferenceClickListener.
                nearestMatch.setOnClickListener(new CityPreferenceClickListener(this, codePosition));
            }
        } catch (IOException e) {
            // Geocoder throws IOException when its service or the network cannot be reached; the
            // user only sees a short toast.
            Toast.makeText(this, "Network unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadRadarImagesClicked(View view) {
        forecastLoader.loadRadar();
    }

    public void openAboutActivity(MenuItem item) {
        // A simple dialog for "about" (yes, it's not an actual Activity)

        AlertDialog.Builder aboutDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        aboutDialogBuilder.setTitle(getString(R.string.app_name_long));
        aboutDialogBuilder.setIcon(R.drawable.ic_launcher);

        View aboutView = getLayoutInflater().inflate(R.layout.about_layout, null, false);
        aboutDialogBuilder.setView(aboutView);

        AlertDialog aboutDialog = aboutDialogBuilder.create();
        aboutDialog.show();
    }

    public void openSettingsActivity(MenuItem item) {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Close the drawer if opened, otherwise, pass the event up

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
