/*
 * Holds an inflated weekly forecast item's date, icon and temperature views, looked up once in the
 * constructor, so WeeklyForecastAdapter's binding only sets text and drawables on them.
 */
package com.ixdania.weather;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class WeeklyForecastViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;
    public ImageView iconImage;
    public TextView highTempText;
    public TextView lowTempText;

    public WeeklyForecastViewHolder(View itemView) {
        super(itemView);
        dateText = (TextView) itemView.findViewById(R.id.weeklyForecastItemDate);
        iconImage = (ImageView) itemView.findViewById(R.id.weeklyForecastItemImage);
        highTempText = (TextView) itemView.findViewById(R.id.weeklyForecastItemHighTemp);
        lowTempText = (TextView) itemView.findViewById(R.id.weeklyForecastItemLowTemp);
    }
}
