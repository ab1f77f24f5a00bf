package com.dradarel.wifi_feeder.util;

// One page of the ad banner: its picture and the page it links to
public class ImageInfo {
    private final String imgUrl;
    private final String url;

    public ImageInfo(String imgUrl, String url) {
        this.imgUrl = imgUrl;
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
