/*
 * Backs the add-city dialog's list. The constructor builds "name, province" labels from three
 * parallel resource arrays into both the full cities list and the shown filteredCities list.
 * CityFilter narrows filteredCities as the query changes, and getView binds each label to a
 * CityItemClickListener. The region arrays, the shared selectedRegions list, the dialog and the
 * sidebar adapter are kept as package fields so that listener can update the selection and close
 * the dialog.
 */
package com.ixdania.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;

    /**
     * The three arrays are read by the same index, so entry i in each describes one region.
     */
    String[] regionCodes;
    String[] regionNames;
    String[] provinces;

    /**
     * The same list object the caller passed in, not a copy, so changes made through it are seen
     * by the caller.
     */
    ArrayList selectedRegions;
    Context context;
    SidebarAdapter sidebarAdapter;
    AlertDialog dialog;

    List cities = new ArrayList();
    List filteredCities = new ArrayList();
    private CityFilter cityFilter = new CityFilter(this);

    public CitySearchAdapter(Context c, SidebarAdapter sidebar, AlertDialog alertDialog, ArrayList selectedRegions) {
        this.selectedRegions = selectedRegions;
        context = c;
        dialog = alertDialog;
        sidebarAdapter = sidebar;

        Resources resources = context.getResources();
        regionCodes = resources.getStringArray(R.array.forecast_region_code);
        regionNames = resources.getStringArray(R.array.forecast_regions);
        provinces = resources.getStringArray(R.array.forecast_regions_province);

        for (int i = 0; i < regionNames.length; i++) {
            filteredCities.add(regionNames[i] + ", " + provinces[i]);
            cities.add(regionNames[i] + ", " + provinces[i]);
        }

        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return filteredCities.size();
    }

    @Override
    public Filter getFilter() {
        return cityFilter;
    }

    @Override
    public Object getItem(int i) {
        return filteredCities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position in the filtered list, so ids shift whenever the filter changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CityViewHolder viewHolder;

        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
            viewHolder = new CityViewHolder();
            viewHolder.label = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CityViewHolder) view.getTag();
        }

        viewHolder.label.setText((CharSequence) filteredCities.get(i));
        // A new listener is attached on every bind because a recycled row may now show a different
        // label.
        viewHolder.label.setOnClickListener(new CityItemClickListener(this, viewHolder));

        return view;
    }
}
