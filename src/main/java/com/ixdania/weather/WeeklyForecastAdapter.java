/*
 * Adapts a WeatherForecast's days to a horizontal RecyclerView. The constructor copies the days
 * into its own list, keeping complete ones and patching or dropping incomplete ones.
 * bindWeeklyView shows each kept day's short name, its low and high in degrees Celsius, and an
 * icon.
 */
package com.ixdania.weather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WeeklyForecastAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList days;

    public WeeklyForecastAdapter(Context c, WeatherForecast forecast) {
        super();

        context = c;
        days = new ArrayList<ForecastDay>();

        // Fill in missing day data

        String previousLowTemp = null;

        // Trace: a day with only a low of 5 is skipped and remembers 5, then the next day with
        // only a high of 12 is added with a low of 5. An incomplete day named Today or Aujourd'hui
        // is dropped.
        for (ForecastDay day : (ArrayList<ForecastDay>) forecast.getDays()) {
            if (day.getHighTemp() != null && day.getLowTemp() != null) {
                days.add(day);
            } else {

                /* If incomplete and not the current day: a cell that has
                   a low temp is skipped and its temp is kept, the next
                   cell without a low temp takes that temp.
                 */

                if (!day.getDayName().equals("Today") && !day.getDayName().equals("Aujourd'hui")) {

                    if (day.getLowTemp() != null) {
                        previousLowTemp = day.getLowTemp();
                    } else {
                        // If no earlier low has been seen, previousLowTemp is still null and the
                        // day is added with a null low.
                        day.setLowTemp(previousLowTemp);
                        days.add(day);
                    }

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createWeeklyViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindWeeklyView((WeeklyForecastViewHolder)viewHolder, i);
    }

    public void bindWeeklyView(WeeklyForecastViewHolder viewHolder, int i) {
        // The first three characters of the day name, so Monday becomes Mon.
        viewHolder.dateText.setText(((ForecastDay)days.get(i)).getDayName().substring(0,3));
        viewHolder.lowTempText.setText(((ForecastDay)days.get(i)).getLowTemp() + "℃");
        viewHolder.highTempText.setText(((ForecastDay)days.get(i)).getHighTemp() + "℃");

        // An empty icon code shows a transparent pixel; any other code is parsed as an integer and
        // mapped to a drawable by WeatherFetcher.iconForCode.
        if (!((ForecastDay)days.get(i)).getIconCode().equals("")) {
            viewHolder.iconImage.setImageDrawable(context.getResources().
                    getDrawable(WeatherFetcher.iconForCode(Integer.valueOf(((ForecastDay)days.get(i)).getIconCode()))));
        } else {
            viewHolder.iconImage.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent_pixel));
        }
    }

    public WeeklyForecastViewHolder createWeeklyViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weekly_forecast_item, parent, false);
        return new WeeklyForecastViewHolder(itemView);
    }
}
