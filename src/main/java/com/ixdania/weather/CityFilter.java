/*
 * Runs the city search for CitySearchAdapter. performFiltering scans the adapter's full cities
 * list off the UI thread and collects the matching labels. publishResults then swaps those labels
 * into filteredCities and redraws the list.
 */
package com.ixdania.weather;

import android.widget.Filter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Matches case-insensitively against accent-stripped labels but returns the original labels. The
 * query is accent-stripped and lowercased the same way.
 */
class CityFilter extends Filter {
    final CitySearchAdapter adapter;

    CityFilter(CitySearchAdapter searchAdapter) {
        adapter = searchAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence query) {
        // NFD splits an accented letter into its base letter plus a combining mark, and dropping
        // non-ASCII removes the mark, so "Québec" becomes "quebec".
        String queryString = Normalizer.normalize(query, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "").toLowerCase(Locale.CANADA);

        FilterResults results = new FilterResults();
        final List list = adapter.cities;

        int count = list.size();
        final ArrayList nlist = new ArrayList(count);

        String filterableString;
        String filterableStringAccentStripped;

        for (int i = 0; i < count; i++) {
            filterableStringAccentStripped = Normalizer.normalize((CharSequence) list.get(i), Normalizer.Form.NFD);
            filterableStringAccentStripped = filterableStringAccentStripped.replaceAll("[^\\p{ASCII}]", "");

            // The stripped copy is only for comparing; this unchanged label is what goes into the
            // result.
            filterableString = (String) list.get(i);

            // Substring test anywhere in the label; an empty query is contained in every string,
            // so it keeps the whole list.
            if (filterableStringAccentStripped.toLowerCase(Locale.CANADA).contains(queryString)) {
                nlist.add(filterableString);
            }
        }

        results.values = nlist;
        results.count = nlist.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence query, FilterResults results) {
        // Filter calls this on the UI thread, so the list that getCount and getItem read is
        // replaced here rather than in performFiltering.
        adapter.filteredCities = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
    }
}
