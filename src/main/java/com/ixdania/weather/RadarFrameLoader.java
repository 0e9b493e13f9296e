package com.ixdania.weather;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Downloads a single radar frame image from a timestamp.
 */
class RadarFrameLoader extends AsyncTask<String, Void, RadarFrame> {

    final WeatherFetcher owner;

    RadarFrameLoader(WeatherFetcher owner){
        this.owner = owner;
    }

    /**
     * This returns the frame from the previous loop when its timestamp matches, and otherwise
     * downloads it. A failed download still yields a frame, with a null image.
     */
    protected RadarFrame loadFrame(String... filesToLoad) {
        String stationTimestamp = filesToLoad[0];
        BitmapDrawable frameImage = null;

        // Check if we already have this radar frame downloaded and simply return it if it exists.
        Iterator iterator = owner.previousRadarFrames.iterator();
        while (iterator.hasNext()) {
            RadarFrame p = (RadarFrame) iterator.next();
            if(p.getTimestamp().equals(stationTimestamp)){
                return p;
            }
        }

        String frameFile = stationTimestamp + ".GIF";
        // The stamp arrives as yyyy_MM_dd_HH_mm, so prefix, stamp and ".GIF" rebuild the file name
        // that parseRadarTimestamp cut from the src.
        String radarUrl = owner.radarHost() + owner.radarFramePath + frameFile;

        try {
            URL url = new URL(radarUrl);
            URLConnection urlconn = url.openConnection();
            try (InputStream mapInput = urlconn.getInputStream()) {
                frameImage = new BitmapDrawable(owner.activity.getResources(), BitmapFactory.decodeStream(mapInput));
            }
        } catch (Exception e) {
            // Any failure leaves frameImage null instead of aborting, so the frame still
            // counts toward the seven.
            Log.e("Error", String.valueOf(e.getMessage()));
        }

        // Create a new RadarFrame to track the newly downloaded frame.
        return new RadarFrame(stationTimestamp.replaceAll("[^\\d]",  ""), frameImage);
    }

    protected void onFrameLoaded(RadarFrame p) {
        if(p == null){
            return;
        }

        // This is called from onPostExecute on the UI thread, so appends from the parallel loaders
        // never overlap.
        owner.radarFrames.add(p);

        // Once all the frames are downloaded, display them.
        if(owner.radarFrames.size() == 7) {
            // Sort list of radar frames by timestamp
            Collections.sort(owner.radarFrames);

            // Generate an animated overlay to display as the radar loop
            AnimationDrawable animationDrawable = new AnimationDrawable();
            // Frames without an image are skipped. At 800 ms per frame, seven frames make a 5.6 s
            // loop.
            for (RadarFrame radarFrame : (ArrayList<RadarFrame>) owner.radarFrames) {
                if (radarFrame.getImage() != null) {
                    animationDrawable.addFrame(radarFrame.getImage(), 800);
                }
            }

            ImageView radarLoop = (ImageView) owner.activity.findViewById(R.id.radarLoop);

            // Add the generated radar loop and the overlay drawable to the view
            Drawable[] layers = new Drawable[2];

            layers[0] = animationDrawable;
            // The second layer is drawn over the animation. Its resource id is read from
            // refreshCount.
            layers[1] = owner.activity.getResources().getDrawable(owner.refreshCount);

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            radarLoop.setImageDrawable(layerDrawable);
            radarLoop.setVisibility(View.VISIBLE);

            TextView conditionTextView = (TextView) owner.activity.findViewById(R.id.conditionNameDisplay);
            // The height follows the condition text width: a width of 1000 px gives 820 px.
            radarLoop.getLayoutParams().height = (int)(conditionTextView.getWidth() * 0.82);

            // The animation repeats rather than stopping after the last frame.
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
    }

    @Override
    protected RadarFrame doInBackground(String... params) {
        return loadFrame(params);
    }

    @Override
    protected void onPostExecute(RadarFrame radarFrame) {
        onFrameLoaded(radarFrame);
    }
}
