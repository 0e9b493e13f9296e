/*
 * Builds the navigation drawer's saved-city rows. Each saved region code is looked up in the
 * region-code resource array, and the name at the same index in the parallel name array is shown;
 * the row of the currently loaded region is painted white. Tapping a row loads that region's
 * forecast, and a long press goes to a removal listener. The three string arrays are read once in
 * the constructor and are indexed in step.
 */
package com.ixdania.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SidebarAdapter extends ArrayAdapter {
    Context context;
    WeatherFetcher forecastLoader;
    ArrayList savedCities;
    DrawerLayout drawer;
    /**
     * Points at this adapter so the click listeners can call notifyDataSetChanged through it.
     */
    ArrayAdapter listAdapter;
    private Resources resources;

    String[] regionCodes;
    String[] provinces;
    String[] regionNames;

    public SidebarAdapter(Context context, int textViewResourceId, DrawerLayout drawerLayout, WeatherFetcher forecastLoader, ArrayList savedCities) {
        super(context, textViewResourceId, savedCities);
        this.context = context;
        this.forecastLoader = forecastLoader;
        this.savedCities = savedCities;
        this.drawer = drawerLayout;
        this.listAdapter = this;

        this.resources = context.getResources();
        this.regionCodes = this.resources.getStringArray(R.array.forecast_region_code);
        this.provinces = this.resources.getStringArray(R.array.forecast_regions_province);
        this.regionNames = this.resources.getStringArray(R.array.forecast_regions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Set up each item in the sidebar listview
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated for every position and convertView is not reused, so no white
        // background carries over from an earlier row.
        View rowView = inflater.inflate(R.layout.sidebar_list_item, null);

        // Display city names
        TextView cityName = (TextView) rowView.findViewById(R.id.sidebarLocationNameDisplay);
        // If the saved code is not in the array, the index stays 0, and the row shows the first
        // region's name and acts on that region.
        int regionIndex = 0;
        for(int i = 0; i < regionCodes.length; i++){
            if(regionCodes[i].equals(savedCities.get(position))){
                regionIndex = i;
                break;
            }
        }

        // The row turns white when the loaded region's code equals this saved code. Other rows keep
        // the default background.
        if (forecastLoader.getRegionCode() != null)
        {
            if (forecastLoader.getRegionCode().equals(savedCities.get(position)))
            {
                rowView.setBackgroundColor(Color.WHITE);
            }
        }

        cityName.setText(regionNames[regionIndex]);

        final int finalRegionIndex = regionIndex;
        rowView.setOnClickListener(new SidebarItemClickListener(this, finalRegionIndex));

        // On long click prompt to delete entry
        rowView.setOnLongClickListener(new RemoveCityLongClickListener(this, finalRegionIndex, position));

        return rowView;
    }
}
