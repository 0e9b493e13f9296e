/*
 * Downloads a city forecast XML document and writes it into the screen's views. The caller runs
 * execute with the province and the region code. doInBackground calls fetchXml on the worker
 * thread, and fetchXml returns the body, or null on failure. onPostExecute then hands the result
 * to showWeather on the UI thread. showWeather cuts the XML into sections, passes each one to a
 * parse method of the loader, fills the views, picks a radar site and animates a sun or moon
 * image. Along the way it writes the loader's radarSite and refreshCount and resizes its weekly
 * and hourly lists.
 */
package com.ixdania.weather;

import android.animation.ValueAnimator;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Represents an asynchronous weather fetch task.
 */
class WeatherFetchTask extends AsyncTask<String, Void, String> {

    /**
     * The forecast loader whose views, settings and parsers this task uses.
     */
    final WeatherFetcher fragment;

    /**
     * Keeps the forecast loader that started this task.
     *
     * @param weatherFetcher The forecast loader
     */
    WeatherFetchTask(WeatherFetcher weatherFetcher) {
        // Every view, preference and parse helper used below is reached through this loader
        // reference.
        fragment = weatherFetcher;
    }

    /**
     * This method fetches the city weather XML information from dd.weather.gc.ca, or from the
     * host that the settings name.
     *
     * @param params The province and the region code.
     * @return Forecast XML file
     */
    protected String fetchXml(String... params) {
        // Expects at least two parameters, the province and then the region code; fewer throw
        // ArrayIndexOutOfBoundsException.
        String province = params[0];
        String regionCode = params[1];
        // This is read on every fetch, so a changed setting applies to the next refresh. When no
        // value is stored, the default host is used. The value is joined straight onto the path
        // with no separator handling.
        String host = fragment.preferences.getString(
                fragment.activity.getString(R.string.pref_forecastHost_key), "http://dd.weather.gc.ca");
        // A new client is built for each call and shut down at the end of this method, so no
        // connection state carries over between fetches.
        HttpClient httpClient = new DefaultHttpClient();
        //Determine the url
        HttpGet httpGet;
        // With province P and code C, the request goes to host + /citypage_weather/xml/P/C_e.xml.
        // The French branch below may replace this request before it is sent.
        httpGet = new HttpGet(host + "/citypage_weather/xml/" + province + "/" +
                regionCode + "_e.xml"); //English part
        // Only the language part of the locale is compared, so any French locale variant also
        // reports fr and gets the _f file. Every other language keeps the _e file.
        if (Locale.getDefault().getLanguage().equals("fr")) { //French part
            httpGet = new HttpGet(host + "/citypage_weather/xml/" + province + "/" +
                    regionCode + "_f.xml");
        }
        // BasicResponseHandler returns the body as a string for a successful status. For a status
        // of 300 or above it throws HttpResponseException, which the general catch turns into a
        // null result.
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String response;
        try {
            response = httpClient.execute(httpGet, responseHandler);
        } catch (UnknownHostException e) { //Download failed, no Internet
            // This catch runs on the worker thread, and a toast must be shown from the UI thread,
            // so it is posted through the activity rather than shown here.
            fragment.activity.runOnUiThread(new NoNetworkToastRunnable(this));
            response = null;
        } catch (Exception e) {
            // Any other failure, such as an error status or an I/O error, is only logged. The null
            // result then makes showWeather skip the view update.
            e.printStackTrace();
            response = null;
        }
        // This line is reached after the try and after either catch, so the client is shut down on
        // success and on failure alike.
        httpClient.getConnectionManager().shutdown();
        // A null result reaches onPostExecute unchanged and means no forecast is shown.
        return response;
    }


    /**
     * This method sets the weather information onto the main activity
     *
     * @param result The forecast XML file string
     */
    protected void showWeather(String result) {
        // Null, or a body without <currentConditions> such as an error page, skips the whole
        // update; the refresh indicator is stopped either way.
        if (result != null && result.contains("<currentConditions>")) {

            //Scroll back to the top
            ((ScrollView)fragment.activity.findViewById(R.id.content)).scrollTo(0, 0);

            //Break the xml string into sections
            String locations, warnings, currentConditions, forecastGroup, hourlyForecastGroup, riseSet;
            // Each section runs from the first opening tag up to the last closing tag, with the
            // closing tag excluded, so repeated inner elements stay in one slice. Only
            // <currentConditions> was checked above. The other five sections must also be present,
            // because a missing tag makes indexOf return -1 and substring throws.
            locations = result.substring(result.indexOf(
                    "<location>"), result.lastIndexOf("</location>"));

            // The presence test looks for the closing tag. The slice starts at "<warnings" without
            // ">", so an opening tag carrying attributes still matches. The slice ends just before
            // the last "warnings>", which leaves a trailing "</" in it.
            if(result.contains("</warnings>")){
                warnings = result.substring(result.indexOf(
                        "<warnings"), result.lastIndexOf("warnings>"));
            } else{ //if there's no warning
                // parseWarnings still receives this null. Its result is dereferenced just below
                // for the url and description, so it must return an object even when no warnings
                // exist.
                warnings = null;
            }

            // This slice always exists here, since the guard above required <currentConditions> in
            // the response.
            currentConditions = result.substring(result.indexOf(
                    "<currentConditions>"), result.lastIndexOf("</currentConditions>"));
            forecastGroup = result.substring(result.indexOf(
                    "<forecastGroup>"), result.lastIndexOf("</forecastGroup>"));
            hourlyForecastGroup = result.substring(result.indexOf(
                    "<hourlyForecastGroup>"), result.lastIndexOf("</hourlyForecastGroup>"));
            riseSet = result.substring(result.indexOf(
                    "<riseSet>"), result.lastIndexOf("</riseSet>"));

            //Parse the xml for the sections
            RegionInfo location = fragment.parseLocations(locations);
            ForecastSummary warning = fragment.parseWarnings(warnings);
            CurrentWeather currentWeather = fragment.parseCurrentConditions(currentConditions);
            HourlyForecastList hourlyForecastList = fragment.parseHourly(hourlyForecastGroup);
            WeatherForecast weatherForecast = fragment.parseForecast(forecastGroup);
            CurrentWeather2 sunTimes = fragment.parseAlmanac(riseSet);

            //Update weatherView
            if (warning.getUrl()==null || warning.getDescription()==null) {
                ((TextView)fragment.activity.findViewById(R.id.warningDisplay)).setVisibility(View.GONE);
            } else {
                TextView warningDisplay = (TextView)fragment.activity.findViewById(R.id.warningDisplay);
                // Both parts are HTML-escaped before going into the anchor so that markup
                // characters in the feed cannot break the tag. Html.fromHtml decodes them again.
                // The url becomes the link target and the description its label.
                String warningText = "<a href=\""+TextUtils.htmlEncode(warning.getUrl())+"\"> "+TextUtils.htmlEncode(warning.getDescription())+"</a>";

                warningDisplay.setText(Html.fromHtml(warningText));
                warningDisplay.setMovementMethod(LinkMovementMethod.getInstance());
                warningDisplay.setVisibility(View.VISIBLE);
            }
            // The same region name view is read again further down, where its width sizes the
            // radar image.
            TextView conditionNameDisplay = (TextView)fragment.activity.findViewById(R.id.conditionNameDisplay);
            conditionNameDisplay.setText(location.getRegionName());
            ImageView conditionsImage = (ImageView)fragment.activity.findViewById(R.id.conditionsImageDisplay);
            // An empty icon code shows a transparent pixel, which also clears an icon left over
            // from an earlier refresh. A code that is not numeric makes Integer.valueOf throw
            // NumberFormatException.
            if(!currentWeather.getConditionIcon().equals("")) {
                conditionsImage.setImageResource(WeatherFetcher.iconForCode(Integer.valueOf(currentWeather.getConditionIcon())));
            } else{
                conditionsImage.setImageResource(R.drawable.transparent_pixel);
            }

            TextView conditionsPressureDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsPressureDisplay);
            // An empty string means not reported and shows the placeholder. The getters used in
            // these checks must not return null, because equals is called on their result.
            if(!currentWeather.getPressure().equals("")) {
                conditionsPressureDisplay.setText(currentWeather.getPressure() + " kPa ");
            } else{
                conditionsPressureDisplay.setText(fragment.activity.getString(R.string.notMeasuredHolder));
            }
            // The tendency arrow is appended after either the value or the placeholder. The
            // English and French words map to the same arrows, and any other word adds nothing.
            if(currentWeather.getPressureTendency().equals("rising")){ //Rising icon
                conditionsPressureDisplay.append("\u2197");
            }
            else if(currentWeather.getPressureTendency().equals("falling")){ //Falling icon
                conditionsPressureDisplay.append("\u2198");
            }
            else if(currentWeather.getPressureTendency().equals("à la hausse")){ //French Rising Icon
                conditionsPressureDisplay.append("\u2197");
            }
            else if(currentWeather.getPressureTendency().equals("à la baisse")){ //French Falling Icon
                conditionsPressureDisplay.append("\u2198");
            }

            TextView conditionsStationDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsStationDisplay);
            if(!currentWeather.getStation().equals("")) {
                conditionsStationDisplay.setText(currentWeather.getStation());
            } else{
                conditionsStationDisplay.setText(fragment.activity.getString(R.string.noStationHolder));
            }

            TextView conditionsTextDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsTextDisplay);
            if(!currentWeather.getCondition().equals("")) {
                conditionsTextDisplay.setText(currentWeather.getCondition());
            } else{
                conditionsTextDisplay.setText(fragment.activity.getString(R.string.conditionsNotReportedHolder));
            }
            TextView conditionsTimeDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsTimeDisplay);
            // Characters 8 to 11 of the observation stamp are read as hour and minute, so a stamp
            // with 0930 in those positions shows 09:30. When either value is null, the view keeps
            // the text it had before.
            if(currentWeather.getObservedAt()!=null && currentWeather.getTimeZone()!=null) {
                String hour = currentWeather.getObservedAt().substring(8, 10);
                String minute = currentWeather.getObservedAt().substring(10, 12);
                String time = hour + ":" + minute;
                conditionsTimeDisplay.setText(time + " " + currentWeather.getTimeZone());
            }

            TextView conditionsTemperatureDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsTemperatureDisplay);
            // Unlike the other fields, an empty temperature blanks the view instead of showing the
            // not-measured placeholder.
            if(!currentWeather.getTemperature().equals("")) {
                conditionsTemperatureDisplay.setText(currentWeather.getTemperature() + "\u2103");
            } else{
                conditionsTemperatureDisplay.setText("");
            }
            TextView conditionsDewpointDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsDewpointDisplay);
            if(!currentWeather.getDewpoint().equals("")) {
                conditionsDewpointDisplay.setText(currentWeather.getDewpoint() + "\u2103");
            } else{
                conditionsDewpointDisplay.setText(fragment.activity.getString(R.string.notMeasuredHolder));
            }
            TextView conditionsWindChillText = (TextView)fragment.activity.findViewById(R.id.conditionsWindChillText);
            TextView conditionsWindChillDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsWindChillDisplay);
            // Wind chill is tested for null rather than empty. Its label and value are shown or
            // hidden together, so no orphan label remains.
            if(currentWeather.getWindChill()!=null) {
                conditionsWindChillDisplay.setText(currentWeather.getWindChill());

                conditionsWindChillText.setVisibility(View.VISIBLE);
                conditionsWindChillDisplay.setVisibility(View.VISIBLE);
            } else{
                conditionsWindChillText.setVisibility(View.GONE);
                conditionsWindChillDisplay.setVisibility(View.GONE);
            }

            TextView conditionsHumidityDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsHumidityDisplay);
            if(!currentWeather.getHumidity().equals("")) {
                conditionsHumidityDisplay.setText(currentWeather.getHumidity() + "%");
            } else{
                conditionsHumidityDisplay.setText(fragment.activity.getString(R.string.notMeasuredHolder));
            }
            TextView conditionsVisibilityDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsVisibilityDisplay);
            if (!currentWeather.getVisibility().equals("")) {
                conditionsVisibilityDisplay.setText(currentWeather.getVisibility() + " km");
            } else{
                conditionsVisibilityDisplay.setText(fragment.activity.getString(R.string.notMeasuredHolder));
            }

            TextView conditionsWindDisplay = (TextView)fragment.activity.findViewById(R.id.conditionsWindDisplay);
            if (!currentWeather.getWindSpeed().equals("")) {
                // The direction is appended as given. For example, speed 20 with direction NW
                // shows "20 km/h NW".
                conditionsWindDisplay.setText(currentWeather.getWindSpeed() + " km/h " + currentWeather.getWindDirection());
            } else{
                conditionsWindDisplay.setText(fragment.activity.getString(R.string.notMeasuredHolder));
            }

            ArrayList<ForecastDay> forecastList = weatherForecast.getDays();
            // A non-empty list is read at indexes 0 to 7 with no size check, so it must hold at
            // least eight days. Fewer than eight throws IndexOutOfBoundsException before any later
            // view is updated.
            if (!forecastList.isEmpty()) {
                TextView forecastDay1 = (TextView)fragment.activity.findViewById(R.id.forecastDay1);
                forecastDay1.setText(forecastList.get(0).getDayName());
                TextView forecastDay2 = (TextView)fragment.activity.findViewById(R.id.forecastDay2);
                forecastDay2.setText(forecastList.get(1).getDayName());
                TextView forecastDay3 = (TextView)fragment.activity.findViewById(R.id.forecastDay3);
                forecastDay3.setText(forecastList.get(2).getDayName());
                TextView forecastDay4 = (TextView)fragment.activity.findViewById(R.id.forecastDay4);
                forecastDay4.setText(forecastList.get(3).getDayName());
                TextView forecastDay5 = (TextView)fragment.activity.findViewById(R.id.forecastDay5);
                forecastDay5.setText(forecastList.get(4).getDayName());
                TextView forecastDay6 = (TextView)fragment.activity.findViewById(R.id.forecastDay6);
                forecastDay6.setText(forecastList.get(5).getDayName());
                TextView forecastDay7 = (TextView)fragment.activity.findViewById(R.id.forecastDay7);
                forecastDay7.setText(forecastList.get(6).getDayName());
                TextView forecastDay8 = (TextView)fragment.activity.findViewById(R.id.forecastDay8);
                forecastDay8.setText(forecastList.get(7).getDayName());

                TextView forecastDesc1 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay1);
                forecastDesc1.setText(forecastList.get(0).getForecastText());
                TextView forecastDesc2 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay2);
                forecastDesc2.setText(forecastList.get(1).getForecastText());
                TextView forecastDesc3 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay3);
                forecastDesc3.setText(forecastList.get(2).getForecastText());
                TextView forecastDesc4 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay4);
                forecastDesc4.setText(forecastList.get(3).getForecastText());
                TextView forecastDesc5 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay5);
                forecastDesc5.setText(forecastList.get(4).getForecastText());
                TextView forecastDesc6 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay6);
                forecastDesc6.setText(forecastList.get(5).getForecastText());
                TextView forecastDesc7 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay7);
                forecastDesc7.setText(forecastList.get(6).getForecastText());
                TextView forecastDesc8 = (TextView)fragment.activity.findViewById(R.id.forecastDisplay8);
                forecastDesc8.setText(forecastList.get(7).getForecastText());

                // The layout is made visible here because the empty-list branch may have hidden it
                // on an earlier refresh.
                RelativeLayout weekForecastLayout = (RelativeLayout)fragment.activity.findViewById(R.id.weekForecastLayout);
                weekForecastLayout.setVisibility(View.VISIBLE);

                //Set the adapter and the height of the weekly forecast view
                fragment.weeklyView.setAdapter(new WeeklyForecastAdapter(fragment.activity, weatherForecast));

                //50dp converted to pixels
                float baseConditionHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
                        fragment.activity.getResources().getDisplayMetrics());

                // The weekly list height is 50dp plus three times the condition text's current
                // pixel height. On a screen with a density of 2 and a 40px text view, that is 100
                // + 120 = 220px. Before the first layout pass, getHeight returns 0 and only the
                // 50dp remains.
                TextView conditionsText = (TextView) fragment.activity.findViewById(R.id.conditionsTextDisplay);
                int conditionNameHeight = conditionsText.getHeight();
                int weatherHeight = (int)(baseConditionHeight+conditionNameHeight*3);
                fragment.weeklyView.getLayoutParams().height = weatherHeight;
            } else {
                RelativeLayout weekForecastLayout = (RelativeLayout)fragment.activity.findViewById(R.id.weekForecastLayout);
                weekForecastLayout.setVisibility(View.GONE);

                // A zero height collapses the weekly list whenever the forecast has no days.
                fragment.weeklyView.getLayoutParams().height = 0;
            }

            //Fill the hourly forecast view
            fragment.hourlyView.setAdapter(new HourlyForecastAdapter(hourlyForecastList));
            TextView conditionsText = (TextView) fragment.activity.findViewById(R.id.conditionsTextDisplay);
            int conditionNameHeight = conditionsText.getHeight();
            // The hourly list is sized to four condition-text heights, so a 40px text gives 160px.
            // It is 0 if the text view has not been laid out yet.
            fragment.hourlyView.getLayoutParams().height = conditionNameHeight*4;

            TextView radarText = (TextView)fragment.activity.findViewById(R.id.contentRadarText);
            //Update radar
            boolean noMatch = true;
            int i = 0;

            // radarSites and forecastRegionCodes are parallel arrays matched by index, so
            // forecastRegionCodes must be at least as long as radarSites. The first code equal to
            // the loader's regionCode wins.
            for(; i< fragment.radarSites.length; i++){ //Match region code to the radar site code
                if(fragment.forecastRegionCodes[i].equals(fragment.regionCode)){
                    noMatch = false;
                    // Only a match rewrites radarSite. On the fallback it keeps its previous value.
                    fragment.radarSite = fragment.radarSites[i];
                    break;
                }
            }
            if (noMatch) { //No match, fall back to the first radar site
                // This reset is needed because a loop with no match leaves i equal to
                // radarSites.length, one past the last valid index.
                i = 0;
            }

            RelativeLayout radarLayout = (RelativeLayout)fragment.activity.findViewById(R.id.radarLayout);
            // The section is shown before the site code is checked. The final else hides it again
            // when the code has no branch.
            radarLayout.setVisibility(View.VISIBLE);
            ImageView radarLoop = (ImageView)fragment.activity.findViewById(R.id.radarLoop);

            radarLoop.setVisibility(View.GONE); //Clears the previous radar image
            if (fragment.radarSites[i].equals("wuj")) {
                // Each branch sets the caption, then stores the site's town overlay drawable id in
                // refreshCount before calling loadRadar. The radar loads only when the auto-load
                // setting is on, and the setting counts as on when it was never stored.
                radarText.setText("Aldergrove Radar");
                fragment.refreshCount = R.drawable.wuj_towns; //Used as the image name to mark cities
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if (fragment.radarSites[i].equals("xpg")) {
                radarText.setText("Prince George Radar");
                fragment.refreshCount = R.drawable.xpg_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xss")) {
                radarText.setText("Mt. Silver Star Radar");
                fragment.refreshCount = R.drawable.xss_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xsi")) {
                // The captions are fixed English strings, not string resources, so they stay the
                // same when the French feed is used.
                radarText.setText("Victoria Radar");
                fragment.refreshCount = R.drawable.xsi_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xbe")) {
                radarText.setText("Bethune Radar");
                fragment.refreshCount = R.drawable.xbe_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("whk")) {
                radarText.setText("Carvel Radar");
                fragment.refreshCount = R.drawable.whk_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xfw")) {
                radarText.setText("Fox Warren Radar");
                fragment.refreshCount = R.drawable.xfw_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("whn")) {
                radarText.setText("Jimmy Lake Radar");
                fragment.refreshCount = R.drawable.whn_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xra")) {
                radarText.setText("Radisson Radar");
                fragment.refreshCount = R.drawable.xra_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xbu")) {
                radarText.setText("Schuler Radar");
                fragment.refreshCount = R.drawable.xbu_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xsm")) {
                radarText.setText("Strathmore Radar");
                fragment.refreshCount = R.drawable.xsm_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xwl")) {
                radarText.setText("Woodlands Radar");
                fragment.refreshCount = R.drawable.xwl_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wbi")) {
                radarText.setText("Britt Radar");
                fragment.refreshCount = R.drawable.wbi_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xdr")) {
                radarText.setText("Dryden Radar");
                fragment.refreshCount = R.drawable.xdr_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wso")) {
                radarText.setText("Exeter Radar");
                fragment.refreshCount = R.drawable.wso_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xft")) {
                radarText.setText("Franktown Radar");
                fragment.refreshCount = R.drawable.xft_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wkr")) {
                radarText.setText("King City Radar");
                fragment.refreshCount = R.drawable.wkr_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wgj")) {
                radarText.setText("Montreal River Radar");
                fragment.refreshCount = R.drawable.wgj_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xti")) {
                radarText.setText("Northeast Ontario Radar");
                fragment.refreshCount = R.drawable.xti_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xni")) {
                radarText.setText("Superior West Radar");
                fragment.refreshCount = R.drawable.xni_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wmb")) {
                radarText.setText("Lac Castor Radar");
                fragment.refreshCount = R.drawable.wmb_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xla")) {
                radarText.setText("Landrienne Radar");
                fragment.refreshCount = R.drawable.xla_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wmn")) {
                radarText.setText("McGill Radar");
                fragment.refreshCount = R.drawable.wmn_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xam")) {
                // This caption keeps its accented character as written. Like the others, it is set
                // directly, without a resource lookup.
                radarText.setText("Val d'Irène Radar");
                fragment.refreshCount = R.drawable.xam_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wvy")) {
                radarText.setText("Villeroy Radar");
                fragment.refreshCount = R.drawable.wvy_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xnc")) {
                radarText.setText("Chipman Radar");
                fragment.refreshCount = R.drawable.xnc_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xgo")) {
                radarText.setText("Halifax Radar");
                fragment.refreshCount = R.drawable.xgo_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("wtp")) {
                radarText.setText("Holyrood Radar");
                fragment.refreshCount = R.drawable.wtp_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xme")) {
                radarText.setText("Marble Mountain Radar");
                fragment.refreshCount = R.drawable.xme_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else if(fragment.radarSites[i].equals("xmb")) {
                // This is the last recognised site code. Any other code falls through to the
                // branch that hides the radar section.
                radarText.setText("Marion Bridge Radar");
                fragment.refreshCount = R.drawable.xmb_towns;
                if(fragment.preferences.getBoolean(fragment.activity.getString(R.string.pref_autoLoadRadar_key), true)) fragment.loadRadar();
            }

            else{ //Hide radar section
                // A site code with no branch hides the whole radar section, though radarSite may
                // already hold that code.
                radarLayout.setVisibility(View.GONE);
            }
            //Size the radar image relative to the screen width
            // The height is 82% of the region name view's width, so 1000px wide gives 820px. It is
            // 0 before layout.
            int radarHeight = (int)(conditionNameDisplay.getWidth()*0.82);
            // The height is applied even when the radar section was just hidden, so a later
            // visible refresh starts from the current width.
            radarLoop.getLayoutParams().height = radarHeight;

            //Set sunrise and sunset animation
            TextView sunriseText = (TextView)fragment.activity.findViewById(R.id.sunriseDisplay);
            TextView sunsetText = (TextView)fragment.activity.findViewById(R.id.sunsetDisplay);
            // Both local stamps must be non-empty, and therefore non-null, for this section to
            // run. Otherwise the previous sunrise and sunset texts and the image stay as they
            // were.
            if(!sunTimes.getSunriseLocal().isEmpty() && !sunTimes.getSunsetLocal().isEmpty()) {
                //Sunrise time
                String sunriseHour = sunTimes.getSunriseLocal().substring(8, 10);
                String sunriseMinute = sunTimes.getSunriseLocal().substring(10, 12);
                // The same character positions as the observation time apply here, so a local
                // stamp with 0712 in positions 8 to 11 shows 07:12.
                String sunriseTime = sunriseHour + ":" + sunriseMinute;
                sunriseText.setText(sunriseTime + " " + sunTimes.getTimeZone());
                //Sunset time
                String sunsetHour = sunTimes.getSunsetLocal().substring(8, 10);
                String sunsetMinute = sunTimes.getSunsetLocal().substring(10, 12);
                String sunsetTime = sunsetHour + ":" + sunsetMinute;
                sunsetText.setText(sunsetTime + " " + sunTimes.getTimeZone());

                //Add sun and moon animation for day and night
                RelativeLayout sunriseLayout = (RelativeLayout) fragment.activity.findViewById(R.id.sunriseLayout);
                ImageView sunAnimation = (ImageView) fragment.activity.findViewById(R.id.sunAnimation);
                sunAnimation.setAlpha(0.85f);
                // calendar captures the current instant when it is created. The other two
                // calendars are overwritten by setTime below. The UTC zone has no effect on
                // getTimeInMillis, which is an absolute instant.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CANADA);
                Calendar calendarSunrise = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CANADA);
                Calendar calendarSunset = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CANADA);
                long time = calendar.getTimeInMillis();
                // The pattern carries no zone, so the formatter is set to UTC to read the UTC
                // stamps as UTC instants. Without that, the device's offset would shift them.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // If parsing throws, any date not yet parsed keeps the moment it was created here,
                // which is not earlier than the current time read above.
                Date dateSunrise = new Date();
                Date dateSunset = new Date();

                try {
                    // The parsed instants are the UTC stamps, not the local ones displayed
                    // above.
                    dateSunrise = dateFormat.parse(sunTimes.getSunriseUtc());
                    dateSunset = dateFormat.parse(sunTimes.getSunsetUtc());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                calendarSunrise.setTime(dateSunrise);
                calendarSunset.setTime(dateSunset);
                // This is one day in milliseconds: 24 × 60 × 60 × 1000.
                final long millisecondPerDay = 86400000;

                float position = 1f;
                // After sunset, the moon's progress is the time since sunset divided by the night
                // length, taken as one day minus the day length. With sunrise at 06:00 and sunset
                // at 18:00 UTC, the night is 12 h, so at 21:00 the position is 3/12 = 0.25.
                if (time > calendarSunset.getTimeInMillis()) { //Night time for the future day
                    sunAnimation.setImageResource(R.drawable.moon);
                    position = ((float) (time - calendarSunset.getTimeInMillis())) / (millisecondPerDay - (calendarSunset.getTimeInMillis() - calendarSunrise.getTimeInMillis()));
                    if (position > 1f) position = 1f;
                } else if (time < calendarSunrise.getTimeInMillis()) {//Night time for the past day
                    sunAnimation.setImageResource(R.drawable.moon);
                    // Before sunrise, the position counts back from the end of the night. With the
                    // same 12 h night, 03:00 is 3 h before sunrise, giving 1 - 3/12 = 0.75.
                    position = 1f - ((float) (calendarSunrise.getTimeInMillis() - time)) / (millisecondPerDay - (calendarSunset.getTimeInMillis() - calendarSunrise.getTimeInMillis()));
                    if (position > 1f) position = 1f;
                } else {
                    sunAnimation.setImageResource(R.drawable.sun);
                    // During the day, the sun's position is elapsed daylight divided by the day
                    // length. For example, 12:00 in a 06:00 to 18:00 day gives 6/12 = 0.5, and the
                    // clamp keeps the result at 1 or below.
                    long diff = time - calendarSunrise.getTimeInMillis();
                    if (diff > 0) {
                        position = ((float) diff) / (calendarSunset.getTimeInMillis() - calendarSunrise.getTimeInMillis());
                    }
                    if (position > 1f) position = 1f; //Limit within one
                }
                // The animator runs from 0 to the computed position over 10 seconds. The image
                // therefore travels the arc from the left end and stops at the current point of
                // the day or night.
                ValueAnimator va = ValueAnimator.ofFloat(0f, position);
                long animationDuration = 10000;
                va.setDuration(animationDuration);
                // A new animator and listener are created on every refresh. The listener is given
                // the sunrise layout, whose width sets the horizontal span of the arc.
                va.addUpdateListener(new SunAnimationListener(this, sunriseLayout, sunAnimation));
                va.start();
            }
            //Display the hidden scroll view
            ((ScrollView)fragment.activity.findViewById(R.id.content)).setVisibility(View.VISIBLE);
        }
        SwipeRefreshLayout pullToRefreshLayout = (SwipeRefreshLayout) fragment.activity.findViewById(R.id.pull_refresh_layout);
        pullToRefreshLayout.setRefreshing(false); //Stop refreshing
    }

    @Override
    protected String doInBackground(String... params) {
        // This runs on AsyncTask's worker thread, so the network call stays off the UI thread.
        // params are the province and region code passed to execute.
        return fetchXml(params);
    }

    @Override
    protected void onPostExecute(String result){
        // AsyncTask calls this on the UI thread, which showWeather requires because it touches
        // views. It is not called for a cancelled task.
        showWeather(result);
    }
}
