// Stand-in for the ant.liao GifView library: a View that plays an animated GIF resource
// through android.graphics.Movie.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class GifView extends View {

    private Movie movie;
    private boolean animating;
    private long startTime;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        movie = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            Log.w("GifView", "cannot decode GIF resource " + resId + ": " + e);
        }
        startTime = 0;
        requestLayout();
        invalidate();
    }

    public void showAnimation() {
        animating = true;
        startTime = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (movie != null) {
            w = Math.max(movie.width(), 0) + getPaddingLeft() + getPaddingRight();
            h = Math.max(movie.height(), 0) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        int time = (animating && duration > 0) ? (int) ((now - startTime) % duration) : 0;
        movie.setTime(time);
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (movie.width() > 0 && movie.height() > 0 && availW > 0 && availH > 0) {
            // Fit the movie into the space the layout gave us, keeping its aspect ratio.
            float scale = Math.min(availW / (float) movie.width(), availH / (float) movie.height());
            canvas.scale(scale, scale);
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (animating && duration > 0) {
            invalidate();
        }
    }
}
