/*
 * Serializable article model whose image, big_image and origin_image fields each hold a JSON array
 * of URL strings. The matching getters decode that array with Gson on first use into a private
 * list and return the same list afterwards. created_at is in seconds since the epoch; the text
 * getters turn it into milliseconds and format the year, month name or day in the device's default
 * locale and time zone.
 */
package com.dravizo.ilovepet.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Article implements Serializable {

    public int id;

    public String description;

    public String image;

    public String big_image;

    public String origin_image;

    public int vote;

    public int voted;

    public User user;

    public int comment_number;

    public int created_at;

    /**
     * These lists are filled lazily, and an empty list triggers decoding, so a source array that
     * decodes empty is parsed again on every call.
     */
    private List<String> images = new ArrayList<String>();

    private List<String> big_images = new ArrayList<String>();

    private List<String> origin_images = new ArrayList<String>();

    public List<String> getOriginImages() {
        if (origin_images.size() == 0) {
            Gson gson = new Gson();

            origin_images.addAll(gson.fromJson(origin_image,
                    new TypeToken<List<String>>() {
                    }.getType()));
        }

        return origin_images;
    }

    public List<String> getBigImages() {
        if (big_images.size() == 0) {
            Gson gson = new Gson();

            big_images.addAll(gson.fromJson(big_image,
                    new TypeToken<List<String>>() {
                    }.getType()));
        }

        return big_images;
    }

    /**
     * Copies getBigImages into an array in order; three URLs give a String[3] with the same order.
     */
    public String[] getImageArr() {
        List<String> images = getBigImages();
        String[] result_images = new String[images.size()];
        for (int n = 0; n < images.size(); n++) {
            result_images[n] = images.get(n);
        }

        return result_images;
    }

    public List<String> getImages() {
        if (images.size() == 0) {
            Gson gson = new Gson();

            images.addAll(gson.fromJson(image,
                    new TypeToken<List<String>>() {
                    }.getType()));
        }

        return images;
    }

    public String getYearText() {
        Calendar calendar_then = Calendar.getInstance();
        // The L suffix makes the product long; as an int, any created_at above 2,147,483 seconds
        // would overflow.
        long then_time = created_at * 1000L;
        calendar_then.setTimeInMillis(then_time);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String current_time_str = formatter.format(calendar_then.getTime());

        return current_time_str;
    }

    public String getMonthText() {
        Calendar calendar_then = Calendar.getInstance();
        long then_time = created_at * 1000L;
        calendar_then.setTimeInMillis(then_time);

        // MMMM gives the full month name in the default locale rather than a number.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
        String current_time_str = formatter.format(calendar_then.getTime());

        return current_time_str;
    }

    public String getDayText() {

        Calendar calendar_then = Calendar.getInstance();
        long then_time = created_at * 1000L;
        calendar_then.setTimeInMillis(then_time);

        // dd pads to two digits, so the fifth becomes 05.
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String current_time_str = formatter.format(calendar_then.getTime());

        return current_time_str;
    }

}
