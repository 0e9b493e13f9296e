/*
 * Confirm handler for removing a city from the drawer. It deletes the entry at the stored position
 * from the sidebar adapter's savedCities, rewrites the city preference set from what remains, and
 * refreshes the list.
 */
package com.ixdania.weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;

class RemoveCityConfirmListener implements DialogInterface.OnClickListener {
    final RemoveCityLongClickListener parent;
    private final int index;

    RemoveCityConfirmListener(RemoveCityLongClickListener listener, int removeIndex) {
        parent = listener;
        index = removeIndex;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // index is an int, so List.remove(int) drops by position: the position captured when the
        // dialog was built.
        parent.sidebarAdapter.savedCities.remove(index);

        SharedPreferences cityPreferences = parent.sidebarAdapter.context
                .getSharedPreferences("weatherCityPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor cityPreferencesEditor = cityPreferences.edit();
        cityPreferencesEditor.putStringSet("weatherCityPreferencesKey",
                new LinkedHashSet<String>(parent.sidebarAdapter.savedCities));
        cityPreferencesEditor.commit();

        parent.sidebarAdapter.listAdapter.notifyDataSetChanged();
    }
}
