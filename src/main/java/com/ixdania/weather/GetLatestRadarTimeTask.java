package com.ixdania.weather;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Looks up the latest available radar time for the current region and starts loading the radar frames.
 */
class GetLatestRadarTimeTask extends AsyncTask<Void, Void, String> {

    /**
     * The task only reads and writes fields of this owner. No other state is kept here.
     */
    final WeatherFetcher owner;

    GetLatestRadarTimeTask(WeatherFetcher owner){
        this.owner = owner;
    }

    /**
     * Parses out the timestamp of the latest available radar frame from the radar page markup.
     * Also stores the path of the radar frame images in the owner.
     * @param xml markup starting at the radar animation image tag
     * @return timestamp of the radar frame
     */
    private String parseRadarTimestamp(String xml) {
        // This stays null when no img with id animation-image is found, or when parsing throws,
        // because the exception is only printed.
        String radarImageSrc = null;

        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoryObject.newPullParser();

            parser.setInput(new StringReader(xml));
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Only the first matching img tag is used. The loop stops as soon as it is found.
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("img") && parser.getAttributeValue(null, "id").equals("animation-image")) {
                    radarImageSrc = parser.getAttributeValue(null, "src");
                    break;
                }
                parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This cuts the 16 characters before the extension, which is the length of a
        // yyyy_MM_dd_HH_mm stamp. What remains is the path prefix that RadarFrameLoader puts
        // before each frame name.
        owner.radarFramePath = radarImageSrc.substring(0, radarImageSrc.lastIndexOf(".")-16);
        // Every digit in the src is kept, and the result must come out as the 12 digits read by
        // yyyyMMddHHmm.
        return radarImageSrc.replaceAll("[^\\d]",  "");
    }

    @Override
    protected String doInBackground(Void... params) {
        String htmlString;

        try {
            htmlString = owner.downloadString(owner.radarHost() + "/radar/index_e.html?id=" + owner.getRadarSite());
        } catch (IOException ioException) {
            Log.e("Error", "GetLatestRadarTimeAsync ioexception");
            htmlString = null;

            // Toasts must be shown on the UI thread. Returning null then makes onPostExecute skip
            // all work.
            owner.activity.runOnUiThread(new NoNetworkToast(this));
        }

        return htmlString;
    }

    @Override
    protected void onPostExecute(String htmlString) {
        if (htmlString != null) {
            // Keep the previously loaded radar frames for reuse and start a new list for this loop.
            owner.previousRadarFrames.clear();
            owner.previousRadarFrames.addAll(owner.radarFrames);
            owner.radarFrames.clear();

            SimpleDateFormat timestampFormatInput = new SimpleDateFormat("yyyyMMddHHmm");
            SimpleDateFormat timestampFormatOutput = new SimpleDateFormat("yyyy_MM_dd_HH_mm");

            // Seven frames ten minutes apart, counting back from the latest, span one hour.
            // RadarFrameLoader waits for exactly this many frames.
            int numFramesToLoad = 7;
            int frameTimeInterval = 10;

            int radarFrameStart = htmlString.indexOf("<img id=\"animation-image\"");

            // A page without the tag takes the else branch.
            if (radarFrameStart >= 0) {
                String genericFrame = htmlString.substring(radarFrameStart);
                String timestamp = parseRadarTimestamp(genericFrame);

                // Proceed to retrieve details and download images of the frames in the radar loop
                Calendar calendar = Calendar.getInstance();
                try {
                    // If parsing fails, the calendar keeps the current time, and frames are
                    // requested counting back from now.
                    calendar.setTime(timestampFormatInput.parse(timestamp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < numFramesToLoad; i++) {
                    // Loaders run in parallel and may finish in any order. RadarFrameLoader sorts
                    // the frames once all seven arrive.
                    new RadarFrameLoader(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timestampFormatOutput.format(calendar.getTime()));
                    calendar.add(Calendar.MINUTE, -1 * frameTimeInterval);
                }
            } else {
                // radar loop invalid, hide it
                ImageView radarLoop = (ImageView) owner.activity.findViewById(R.id.radarLoop);
                radarLoop.setVisibility(View.GONE);
                return;
            }
        }
    }
}
