package com.dravizo.ilovepet.models;

import com.dravizo.ilovepet.publish.PublishActivity;

/**
 * The pictures picked for the post being written.
 */
public class Bimp {

    public static void cleanBimp() {
        PublishActivity.photos.clear();
    }
}
