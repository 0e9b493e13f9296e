package com.ixdania.weather;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HourlyForecastViewHolder extends RecyclerView.ViewHolder {

    //The View Holder needs to hold the views for only 1 item, which would look like this
    public TextView timeText;
    public ImageView iconImage;
    public TextView temperatureText;
    public TextView popText;
    public TextView windText;

    //Constructor - find the views of the item
    public HourlyForecastViewHolder(View v) {
        // Views are looked up once per inflated row, so binding does not search the layout again.
        super(v);

        // These ids must exist in hourly_forecast_item, or the fields stay null.
        timeText = (TextView) v.findViewById(R.id.hourlyForecastItemTime);
        popText = (TextView) v.findViewById(R.id.hourlyForecastItemLOP);
        temperatureText = (TextView) v.findViewById(R.id.hourlyForecastItemTemp);
        windText = (TextView) v.findViewById(R.id.hourlyForecastItemWind);
        iconImage = (ImageView) v.findViewById(R.id.hourlyForecastItemImage);
    }

}
