/*
 * Binds HourlyForecast entries to RecyclerView rows. The constructor keeps the list object's own
 * backing ArrayList rather than a copy, so items added to it later appear once the adapter is
 * notified. Each bind formats the time, rain chance, temperature, wind and icon into a
 * HourlyForecastViewHolder inflated from the hourly item layout.
 */
package com.ixdania.weather;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter {
    //Instance of this class
    private ArrayList items;

    //Adapter
    public HourlyForecastAdapter(HourlyForecastList itemsList) {
        this.items = itemsList.getItems();
    }

    //Returning size of list
    @Override
    public int getItemCount() {
        return items.size();
    }

    //Setting Data in TextViews
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindForecast((HourlyForecastViewHolder) holder, position);
    }

    public void bindForecast(HourlyForecastViewHolder holder, int position) {
        //Filling the populated items into the recycler bind view
        holder.timeText.setText(((HourlyForecast)items.get(position)).getTime());
        holder.popText.setText(" " + ((HourlyForecast)items.get(position)).getPop() + "%");
        holder.temperatureText.setText(((HourlyForecast)items.get(position)).getTemperature()+ "℃");
        // A "Calm" wind speed is shown on its own; any other value gets a unit, so "15" becomes
        // "15 km/h".
        if (((HourlyForecast)items.get(position)).getWindSpeed().equals("Calm"))
        {
            holder.windText.setText(((HourlyForecast)items.get(position)).getWindSpeed());
        }
        else {
            holder.windText.setText(((HourlyForecast) items.get(position)).getWindSpeed() + " km/h");
        }
        // A direction of "VR" is left off; any other direction is appended after a space, giving
        // for example "15 km/h NW".
        if (!(((HourlyForecast)items.get(position)).getWindDirection().equals("VR")))
        {
            holder.windText.append(" " + ((HourlyForecast) items.get(position)).getWindDirection());
        }

        //We need to set an Icon for every forecast
        if(!((HourlyForecast)items.get(position)).getIconCode().equals("")) {
            holder.iconImage.setImageResource(WeatherFetcher.iconForCode(Integer.valueOf(((HourlyForecast)items.get(position)).getIconCode())));


        }
        else {
            holder.iconImage.setImageResource(R.drawable.transparent_pixel);
        }

    }

    //We need to inflate a layout with a ViewHolder
    public HourlyForecastViewHolder createHolder(ViewGroup parent, int viewType) {
        //Getting the item template layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_forecast_item, parent, false);
        return new HourlyForecastViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Forwards to createHolder and ignores the view type, because every row uses the same
        // layout.
        return createHolder(viewGroup, i);
    }
}
