/*
 * Handles a tap on a saved city in the drawer: it collapses the hourly forecast list to zero
 * height, closes the drawer, loads the forecast for that region's province and code, and asks the
 * sidebar to redraw.
 */
package com.ixdania.weather;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

class SidebarItemClickListener implements View.OnClickListener {

    final SidebarAdapter sidebar;
    private final int regionIndex;

    SidebarItemClickListener(SidebarAdapter sidebar, int regionIndex){
        this.sidebar = sidebar;
        this.regionIndex = regionIndex;
    }

    @Override
    public void onClick(View v) {
        RecyclerView rv = (RecyclerView) ((Activity)sidebar.context).findViewById(R.id.hourlyForecastRecyclerView);
        rv.getLayoutParams().height = 0;

        sidebar.drawer.closeDrawer(Gravity.START);
        sidebar.forecastLoader.loadForecast(sidebar.provinces[regionIndex], sidebar.regionCodes[regionIndex]);
        sidebar.listAdapter.notifyDataSetChanged();
    }
}
