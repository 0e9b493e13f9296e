/*
 * Handles a tap on a city search row. It finds the region whose name and province match the row
 * label and moves that region's code to the end of the shared selectedRegions list. It then saves
 * the list as a string set in the city preferences, closes the search dialog and refreshes the
 * sidebar.
 */
package com.ixdania.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.LinkedHashSet;

class CityItemClickListener implements View.OnClickListener {
    final CitySearchAdapter adapter;
    private final CityViewHolder holder;

    CityItemClickListener(CitySearchAdapter searchAdapter, CityViewHolder viewHolder) {
        adapter = searchAdapter;
        holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < adapter.regionNames.length; i++) {
            // Labels are built as name + ", " + province, so splitting gives the name first and
            // the province second.
            String segment[] = holder.label.getText().toString().split(", ");

            if (adapter.regionNames[i].equals(segment[0])
                    && adapter.provinces[i].equals(segment[1])) {

                // Update the list and re-store preference set:

                for (int j = 0; j < adapter.selectedRegions.size(); j++) {
                    // Removing any earlier copy of the code before the add below keeps one entry
                    // per region and puts the latest choice last.
                    if (adapter.selectedRegions.get(j).equals(adapter.regionCodes[i])) {
                        adapter.selectedRegions.remove(j);
                    }
                }

                adapter.selectedRegions.add(adapter.regionCodes[i]);

                break;
            }
        }

        SharedPreferences cityPreferences = adapter.context
                .getSharedPreferences("weatherCityPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor cityPreferencesEditor = cityPreferences.edit();
        cityPreferencesEditor.putStringSet("weatherCityPreferencesKey",
                new LinkedHashSet<String>(adapter.selectedRegions));
        // commit writes synchronously, so the set is stored before the dialog closes.
        cityPreferencesEditor.commit();

        adapter.dialog.dismiss();
        adapter.sidebarAdapter.notifyDataSetChanged();
    }
}
