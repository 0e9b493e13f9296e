/*
 * Fetches weather data for one region and turns the XML replies into model objects, and starts the
 * background tasks that load forecasts and radar images. Each parse method walks a pull parser
 * over a whole string, copies matching tags or attributes into a new result object and returns
 * that object, even if it is only partly filled after an exception. The fetch tasks get this
 * instance and can use downloadString and the parse methods. Selected province, region code and
 * radar site are kept as fields, and loadRadar compares the radar site with the one it last saw so
 * the cached frame list is reset when the site changes.
 */
package com.ixdania.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherFetcher {

    /**
     * The activity that owns the views; findViewById calls and resource lookups all go through it.
     */
    Activity activity;
    RecyclerView weeklyView, hourlyView;
    /**
     * Raw lists of radar frames; loadRadar clears radarFrames when the radar site changes, while
     * previousRadarFrames is only created here.
     */
    ArrayList previousRadarFrames, radarFrames;
    /** Resource id of the radar site's town overlay, drawn over the loop. */
    int refreshCount = 0;
    /**
     * province starts empty and is replaced by loadForecast; lastRadarSite stays null until
     * loadRadar first sees a non-null site.
     */
    private String province = "", lastRadarSite;
    String regionCode = null;
    String radarSite, radarFramePath;
    /**
     * String arrays read once from app resources in the constructor.
     */
    String[] radarSites, forecastRegionCodes;
    SharedPreferences preferences;

    /**
     * Must run after the activity's layout is set, or both findViewById lookups return null and
     * the recycler view fields stay null.
     */
    public WeatherFetcher(Activity context) {
        activity = context;
        radarFrames = new ArrayList<>();
        previousRadarFrames = new ArrayList<>();
        radarSites = activity.getResources().getStringArray(R.array.nearest_radar);
        forecastRegionCodes = activity.getResources().getStringArray(R.array.forecast_region_code);
        weeklyView = activity.findViewById(R.id.weeklyForecastRecyclerView);
        hourlyView = activity.findViewById(R.id.hourlyForecastRecyclerView);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Maps a numeric condition icon code to a drawable. Several codes share an image: 2 and 22
     * both give sun_cloud2, 23, 24 and 44 give fog, 25 and 40 give wind_snow, 14 and 28 give
     * clouds_drizzle. Codes with no case, such as 20, 21, 34, 35 or 43, and any negative or large
     * value, fall to the default and get the launcher icon.
     */
    public static int iconForCode(int code) {
        int resource;
        switch (code) {
            case 0:
                resource = R.drawable.sun;
                break;
            case 1:
                resource = R.drawable.sun_cloud;
                break;
            case 3:
                resource = R.drawable.sun_cloud3;
                break;
            case 4:
                resource = R.drawable.sun_cloud_plus;
                break;
            case 5:
                resource = R.drawable.sun_cloud_minus;
                break;
            case 6:
                resource = R.drawable.sun_cloud_rain;
                break;
            case 7:
                resource = R.drawable.sun_cloud_rain_snow;
                break;
            case 8:
                resource = R.drawable.sun_cloud_snow;
                break;
            case 9:
                resource = R.drawable.sun_cloud_rain_lightning;
                break;
            case 10:
                resource = R.drawable.clouds;
                break;
            case 11:
                resource = R.drawable.clouds_rain;
                break;
            case 12:
                resource = R.drawable.clouds_rain2;
                break;
            case 13:
                resource = R.drawable.clouds_rain3;
                break;
            case 14:
                resource = R.drawable.clouds_drizzle;
                break;
            case 15:
                resource = R.drawable.clouds_rain_snow;
                break;
            case 16:
                resource = R.drawable.clouds_snow;
                break;
            case 17:
                resource = R.drawable.clouds_snow2;
                break;
            case 18:
                resource = R.drawable.clouds_snow3;
                break;
            case 19:
                resource = R.drawable.clouds_rain_lightning;
                break;
            case 2:
                resource = R.drawable.sun_cloud2;
                break;
            case 23:
            case 24:
                resource = R.drawable.fog;
                break;
            case 25:
                resource = R.drawable.wind_snow;
                break;
            case 26:
                resource = R.drawable.snowflake;
                break;
            case 27:
                resource = R.drawable.clouds_hail;
                break;
            case 28:
                resource = R.drawable.clouds_drizzle;
                break;
            case 29:
                resource = R.drawable.unknown;
                break;
            case 30:
                resource = R.drawable.moon;
                break;
            case 31:
                resource = R.drawable.moon_cloud;
                break;
            case 32:
                resource = R.drawable.moon_cloud2;
                break;
            case 33:
                resource = R.drawable.moon_cloud3;
                break;
            case 36:
                resource = R.drawable.moon_cloud_rain;
                break;
            case 37:
                resource = R.drawable.moon_cloud_rain_snow;
                break;
            case 38:
                resource = R.drawable.moon_cloud_snow;
                break;
            case 39:
                resource = R.drawable.moon_cloud_rain_lightning;
                break;
            case 40:
                resource = R.drawable.wind_snow;
                break;
            case 41:
                resource = R.drawable.cloud_tornado;
                break;
            case 42:
                resource = R.drawable.tornado;
                break;
            case 22:
                resource = R.drawable.sun_cloud2;
                break;
            case 44:
                resource = R.drawable.fog;
                break;
            case 45:
                resource = R.drawable.dust_wind;
                break;
            case 46:
                resource = R.drawable.clouds_hail_lightning;
                break;
            case 47:
                resource = R.drawable.cloud_lightning_dust_wind;
                break;
            case 48:
                resource = R.drawable.waterspout;
                break;
            default:
                resource = R.drawable.ic_launcher;
        }
        return resource;
    }

    /**
     * Each matching tag overwrites the field it sets, so if a tag name appears more than once the
     * last one wins. For example, a second temperature element later in the document replaces the
     * first value.
     */
    final CurrentWeather parseCurrentConditions(String data) {
        CurrentWeather current = new CurrentWeather();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // A new parser per call, so calls on different threads share no parser state.
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(data));
            // nextText leaves the parser on the element's end tag, and the next call at the bottom
            // of the loop then moves past it, so no tag is visited twice.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("station"))
                        current.setStation(parser.nextText());
                    else if (parser.getName().equals("dateTime"))
                        current.setTimeZone(parser.getAttributeValue(null, "zone"));
                    else if (parser.getName().equals("timeStamp"))
                        current.setObservedAt(parser.nextText());
                    else if (parser.getName().equals("condition"))
                        current.setCondition(parser.nextText());
                    else if (parser.getName().equals("iconCode"))
                        current.setConditionIcon(parser.nextText());
                    else if (parser.getName().equals("temperature"))
                        current.setTemperature(parser.nextText());
                    else if (parser.getName().equals("dewpoint"))
                        current.setDewpoint(parser.nextText());
                    else if (parser.getName().equals("windChill"))
                        current.setWindChill(parser.nextText());
                    else if (parser.getName().equals("pressure")) {
                        // The tendency attribute must be read while the parser is still on the
                        // start tag; nextText moves it to the end tag, after which the attribute
                        // is no longer available.
                        current.setPressureTendency(parser.getAttributeValue(null, "tendency"));
                        current.setPressure(parser.nextText());
                    } else if (parser.getName().equals("visibility"))
                        current.setVisibility(parser.nextText());
                    else if (parser.getName().equals("relativeHumidity"))
                        current.setHumidity(parser.nextText());
                    else if (parser.getName().equals("speed"))
                        current.setWindSpeed(parser.nextText());
                    else if (parser.getName().equals("gust"))
                        current.setWindGust(parser.nextText());
                    else if (parser.getName().equals("direction"))
                        current.setWindDirection(parser.nextText());
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                }
                parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * Builds one ForecastDay per forecast element and adds it to the result when that element's
     * end tag is reached, so days appear in document order. Tags outside a forecast element, like
     * dateTime and timeStamp, set forecast-wide values, with the last occurrence winning.
     */
    final WeatherForecast parseForecast(String data) {
        WeatherForecast forecast = new WeatherForecast();
        ForecastDay day = null;
        // isTextSummary is true only between a forecast start tag and its end tag; textSummary and
        // temperature tags outside that range are skipped.
        boolean isTextSummary = false;
        int summaryCount = 0;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("dateTime"))
                        forecast.setTimeZone(parser.getAttributeValue(null, "zone"));
                    else if (parser.getName().equals("timeStamp"))
                        forecast.setIssueTime(parser.nextText());
                    else if (parser.getName().equals("forecast")) {
                        isTextSummary = true;
                        summaryCount = 0;
                        // A fresh day object for each forecast element, so values never leak from
                        // one day into the next.
                        day = new ForecastDay(forecast);
                    } else if (parser.getName().equals("period"))
                        day.setDayName(parser.getAttributeValue(null, "textForecastName"));
                    else if (parser.getName().equals("textSummary")) {
                        if (isTextSummary) {
                            // Within one forecast, the first textSummary fills the forecast text
                            // and the second fills the summary. A third or later one is ignored.
                            // The count resets at every forecast start tag.
                            summaryCount++;
                            if (summaryCount == 1) {
                                day.setForecastText(parser.nextText());
                            } else if (summaryCount == 2) {
                                day.setSummary(parser.nextText());
                            }
                        }
                    } else if (parser.getName().equals("precipType"))
                        day.setPrecipType(parser.nextText());
                    else if (parser.getName().equals("relativeHumidity"))
                        day.setHumidity(parser.nextText());
                    else if (parser.getName().equals("iconCode"))
                        day.setIconCode(parser.nextText());
                    else if (parser.getName().equals("temperature")) {
                        // The class attribute picks the field: low sets the low temperature, high
                        // sets the high one, and any other value is ignored.
                        if (isTextSummary) {
                            if (parser.getAttributeValue(null, "class").equals("low"))
                                day.setLowTemp(parser.nextText());
                            else if (parser.getAttributeValue(null, "class").equals("high"))
                                day.setHighTemp(parser.nextText());
                        }
                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // The day is added only when the forecast element closes, so a day cut short
                    // by a parse error is not added.
                    if (parser.getName().equals("forecast")) {
                        forecast.addDay(day);
                        isTextSummary = false;
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return forecast;
    }

    /**
     * Reads sunrise and sunset times and the time zone purely by tag order, not by attributes. The
     * counters are local, so every call starts counting from zero.
     */
    final CurrentWeather2 parseAlmanac(String data) {
        CurrentWeather2 current = new CurrentWeather2();
        int timeStamp = 0, dateTime = 0;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Fields are assigned by the order of appearance. The 1st to 4th timeStamp
                    // tags fill sunrise UTC, sunrise local, sunset UTC and sunset local, and the
                    // 5th and later are ignored. Only the second dateTime tag's zone attribute is
                    // used.
                    if (parser.getName().equals("timeStamp")) {
                        timeStamp++;
                        if (timeStamp == 1) {
                            current.setSunriseUtc(parser.nextText());
                        } else if (timeStamp == 2) {
                            current.setSunriseLocal(parser.nextText());
                        } else if (timeStamp == 3) {
                            current.setSunsetUtc(parser.nextText());
                        } else if (timeStamp == 4) {
                            current.setSunsetLocal(parser.nextText());
                        }
                    } else if (parser.getName().equals("dateTime")) {
                        dateTime++;
                        if (dateTime == 2)
                            current.setTimeZone(parser.getAttributeValue(null, "zone"));
                    }
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }

    /**
     * Reads the whole response as UTF-8 and closes the stream. Returns null only for a malformed
     * URL; other IOExceptions reach the caller.
     */
    final String downloadString(String strUrl) throws IOException {
        // Both the stream and the reader are closed by the try block whether the read succeeds or
        // throws.
        try (InputStream stream = new URL(strUrl).openConnection().getInputStream();
             Reader reader = new InputStreamReader(stream, "UTF-8")) {
            Writer writer = new StringWriter();
            char[] buffer = new char[10240];
            int c;
            // Reads in 10240-character chunks until read reports no more data, appending each
            // chunk to the writer.
            while ((c = reader.read(buffer)) > 0)
                writer.write(buffer, 0, c);

            return writer.toString();
        } catch (MalformedURLException exception) {
            Log.e("Error", "httpGetAsString: " + exception.getMessage());
        }
        return null;
    }

    /**
     * A null reply gives back an empty object without parsing. The url comes from the warnings
     * element and the description from event elements; with several events only the last
     * description is kept.
     */
    public ForecastSummary parseWarnings(String data) {
        ForecastSummary warnings = new ForecastSummary();
        if (data != null) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();

                parser.setInput(new StringReader(data));
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        if (parser.getName().equals("warnings"))
                            warnings.setUrl(parser.getAttributeValue(null, "url"));
                        else if (parser.getName().equals("event"))
                            warnings.setDescription(parser.getAttributeValue(null, "description"));
                    } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    }
                    parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return warnings;
    }

    /**
     * Scheme and host of the radar site, from the settings; the real site unless one is stored.
     */
    String radarHost() {
        return preferences.getString(activity.getString(R.string.pref_radarHost_key), "https://weather.gc.ca");
    }

    public String getProvince() {
        return province;
    }

    /**
     * The province and code go to the task as arguments, and the fields are set only after the
     * task is started.
     */
    public void loadForecast(String province, String code) {
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new WeatherFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, province, code);
        this.province = province;
        regionCode = code;
    }

    /**
     * Region code, latitude and longitude are attributes of the name element and are read before
     * nextText, which moves the parser off the start tag. Repeated tags overwrite earlier values.
     */
    public RegionInfo parseLocations(String data) {
        RegionInfo info = new RegionInfo();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("province"))
                        info.setProvince(parser.nextText());
                    else if (parser.getName().equals("name")) {
                        info.setRegionCode(parser.getAttributeValue(null, "code"));
                        info.setLatitude(parser.getAttributeValue(null, "lat"));
                        info.setLongitude(parser.getAttributeValue(null, "lon"));
                        info.setRegionName(parser.nextText());
                    } else if (parser.getName().equals("region"))
                        info.setRegion(parser.nextText());
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /**
     * Produces one HourlyForecast per hourlyForecast element, added to the list at the element's
     * end tag. Times are given in UTC and shifted by the offset from the most recent dateTime tag
     * before each item.
     */
    public HourlyForecastList parseHourly(String data) {
        HourlyForecastList hfList = new HourlyForecastList();
        HourlyForecast hfItem = null;
        // Stays 0 until a dateTime tag supplies an offset, so items before any such tag keep their
        // UTC hour.
        int utcOffset = 0;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("dateTime")) {
                        if (!parser.getAttributeValue(null, "UTCOffset").equals(0))
                            utcOffset = Integer.parseInt(parser.getAttributeValue(null, "UTCOffset"));
                    }
                    if (parser.getName().equals("hourlyForecast")) {
                        hfItem = new HourlyForecast(hfList);
                        String rawDate = parser.getAttributeValue(null, "dateTimeUTC");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                        Calendar evtDate = Calendar.getInstance();
                        try {
                            // If the timestamp can't be parsed, the calendar keeps the current
                            // time, and that time is then shifted and stored.
                            evtDate.setTime(sdf.parse(rawDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Shifts the UTC time by the offset in hours. For example, 18:00 with an
                        // offset of -5 becomes 13:00, and 02:00 with -5 becomes 21:00 on the
                        // previous day, so the date string changes as well.
                        evtDate.add(Calendar.HOUR_OF_DAY, utcOffset);

                        // Date and time are stored as separate strings, as day.month.year and
                        // 24-hour hours:minutes.
                        hfItem.setDate(new SimpleDateFormat("dd.MM.yyyy").format(evtDate.getTime()));
                        hfItem.setTime(new SimpleDateFormat("HH:mm").format(evtDate.getTime()));
                    } else if (parser.getName().equals("condition")) {
                        // These child tags write into the item created at the last hourlyForecast
                        // start tag.
                        hfItem.setSummary(parser.nextText());
                    } else if (parser.getName().equals("iconCode")) {
                        hfItem.setIconCode(parser.nextText());
                    } else if (parser.getName().equals("temperature")) {
                        hfItem.setTemperature(parser.nextText());
                    } else if (parser.getName().equals("lop")) {
                        hfItem.setPop(parser.nextText());
                    } else if (parser.getName().equals("speed")) {
                        hfItem.setWindSpeed(parser.nextText());
                    } else if (parser.getName().equals("direction")) {
                        hfItem.setWindDirection(parser.nextText());
                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // The same item object is added once, when its element closes.
                    if (parser.getName().equals("hourlyForecast"))
                        hfList.addItem(hfItem);
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hfList;
    }

    public String getRadarSite() {
        return radarSite;
    }

    /**
     * The first call only records the radar site. The frame list is cleared only when the site
     * differs from the one last loaded. If the site is still null, nothing is recorded, and the next
     * call records again.
     */
    public void loadRadar() {
        // The first non-null site is only recorded, since there is nothing to compare it with yet.
        if (lastRadarSite == null)
            lastRadarSite = getRadarSite();
        else {
            // If the site has become null while one was recorded, equals returns false, so the
            // frames are cleared and null is recorded. The next call then takes the first branch
            // again. For example, with a recorded site A and a current site B, the frames are
            // cleared and B is recorded.
            if (!lastRadarSite.equals(getRadarSite())) {
                radarFrames.clear();
                lastRadarSite = getRadarSite();
            }
        }

        ((RelativeLayout) activity.findViewById(R.id.radarLayout)).setVisibility(View.GONE);
        // Shows a spinner in the loop image until the radar task replaces it.
        ImageView loop = activity.findViewById(R.id.radarLoop);
        loop.setImageResource(R.drawable.spinner);
        loop.setVisibility(View.VISIBLE);

        // Uses plain execute, not the thread pool executor used by loadForecast.
        new GetLatestRadarTimeTask(this).execute();
    }

}
