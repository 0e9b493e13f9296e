/*
 * Handles a tap on a city in the add-city dialog: the tapped region code is moved to the end of
 * the activity's selected list, the dialog closes, the list is saved to shared preferences as a
 * string set, and the sidebar adapter is told to redraw.
 */
package com.ixdania.weather;

import android.content.SharedPreferences;
import android.view.View;

import java.util.LinkedHashSet;

class CityPreferenceClickListener implements View.OnClickListener{

    final MainActivity activity;
    private final int cityIndex;

    CityPreferenceClickListener(MainActivity activity, int cityIndex) {
        this.activity = activity;
        this.cityIndex = cityIndex;
    }

    @Override
    public void onClick(View v) {
        // First remove any previous entries of this city
        for(int i = 0; i < activity.selectedRegions.size(); i++){
            if(activity.selectedRegions.get(i).equals(activity.regionCodes[cityIndex])){
                activity.selectedRegions.remove(i);
            }
        }

        // Adding after the removal loop puts this city last in the list.
        activity.selectedRegions.add(activity.regionCodes[cityIndex]);
        activity.addCityDialog.dismiss();

        // Save the selected city in the list of cities to track
        SharedPreferences pref = activity.getSharedPreferences("weatherCityPreferences", 0);
        SharedPreferences.Editor editor = pref.edit();
        // putStringSet needs a Set, so the list is copied into a LinkedHashSet; any repeated codes
        // collapse to one entry.
        editor.putStringSet("weatherCityPreferencesKey", new LinkedHashSet<>(activity.selectedRegions));
        editor.commit();
        activity.sidebarAdapter.notifyDataSetChanged();
    }
}
