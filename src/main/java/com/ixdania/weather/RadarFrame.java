/*
 * Pairs a radar frame's digit-only timestamp with its image; frames sort by timestamp, earliest
 * first.
 */
package com.ixdania.weather;

import android.graphics.drawable.BitmapDrawable;

/**
 * Container class for a radar frame.
 */
public class RadarFrame implements Comparable{

    private String timestamp;
    private BitmapDrawable image;

    public RadarFrame(String t, BitmapDrawable img){
        this.timestamp = t;
        this.image = img;
    }

    /**
     * Parses both timestamps as longs and returns their difference cast to int, so 1210 against
     * 1200 gives 10. Both must be digit strings, or Long.valueOf throws NumberFormatException.
     */
    public int compareTimestamp(RadarFrame radarFrame){
        Long a = Long.valueOf(timestamp);
        Long b = Long.valueOf(radarFrame.getTimestamp());

        return (int)(a - b);
    }

    public String getTimestamp(){
        return timestamp;
    }

    public BitmapDrawable getImage() {
        return image;
    }

    @Override
    public int compareTo(Object o) {
        return compareTimestamp((RadarFrame) o);
    }
}
