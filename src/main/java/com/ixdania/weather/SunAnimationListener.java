/*
 * Moves an image along an arc across a layout as a float animator advances: progress 0 puts its
 * left edge at the layout's left, 1 puts its right edge at the layout's right, and 0.5 puts it at
 * the top of the arc.
 */
package com.ixdania.weather;

import android.animation.ValueAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class SunAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final WeatherFetchTask weatherFetchTask;
    private final ImageView sunImg;
    private final RelativeLayout sunriseLayout;

    SunAnimationListener(WeatherFetchTask weatherFetchTask, RelativeLayout sunriseLayout, ImageView sunAnimation){
        this.weatherFetchTask = weatherFetchTask;
        this.sunImg = sunAnimation;
        this.sunriseLayout = sunriseLayout;
    }

    /**
     * Move the sun along an arc from edge to edge
     * @param valueAnimator Sun animator
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        final float progress = (Float) valueAnimator.getAnimatedValue();
        final int width = sunriseLayout.getWidth();

        float translationX = width * progress;
        sunImg.setTranslationX(translationX - sunImg.getWidth()*progress);
        // The vertical offset is one image width minus twice that width times sin(progress·π).
        // With a 100px image, progress 0 or 1 gives +100 (lower) and 0.5 gives -100, so the peak
        // is two image widths above the ends.
        float translationY = (float) (-2*sunImg.getWidth()*Math.sin(progress*Math.PI)+sunImg.getWidth());
        sunImg.setTranslationY(translationY);
    }
}
