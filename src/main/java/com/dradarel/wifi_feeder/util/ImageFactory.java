/*
 * Builds a new ImageView that crops its picture to fill its bounds, and hands the url to
 * FDImageLoader to fill it.
 */
package com.dradarel.wifi_feeder.util;

import android.content.Context;
import android.widget.ImageView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;

public class ImageFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FDImageLoader.getInstance(context).displayImage(url, imageView);
        return imageView;
    }
}
