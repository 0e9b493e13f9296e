/*
 * Caches a row's text view; CityItemClickListener reads its label on tap.
 */
package com.ixdania.weather;

import android.widget.TextView;

class CityViewHolder {
    TextView label;
}
