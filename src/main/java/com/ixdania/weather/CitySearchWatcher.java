/*
 * Reacts to each edit of the city search box. The search button's label becomes a fixed prefix
 * plus the trimmed query, the city adapter's filter runs on the same trimmed text, and the dialog
 * hides the nearest-city line and shows the result list instead. Only afterTextChanged does any
 * work; the other two callbacks are empty.
 */
package com.ixdania.weather;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

class CitySearchWatcher implements TextWatcher {

    final MainActivity activity;
    private final EditText searchText;
    private final CitySearchAdapter cityAdapter;

    CitySearchWatcher(MainActivity activity, EditText searchText, CitySearchAdapter cityAdapter) {
        this.activity = activity;
        this.searchText = searchText;
        this.cityAdapter = cityAdapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Button searchButton = (Button) activity.addCityView.findViewById(R.id.searchCityButton);
        searchButton.setText(activity.getString(R.string.search_for_city_button_text ) + searchText.getText().toString().trim());
        // Filter.filter runs asynchronously, so the list contents may change after this method has
        // returned.
        cityAdapter.getFilter().filter(s.toString().trim());

        TextView pendingCity = (TextView) activity.addCityView.findViewById(R.id.nearestCityResult);
        pendingCity.setVisibility(View.GONE);

        ListView results = (ListView) activity.addCityView.findViewById(R.id.cityResultsList);
        results.setVisibility(View.VISIBLE);
    }
}
