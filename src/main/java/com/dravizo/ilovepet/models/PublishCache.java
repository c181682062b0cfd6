/*
 * Queue of pending posts, stored as one JSON list under a single key in the app's private
 * SharedPreferences. Each static helper reads the whole list, changes it and writes it back, and
 * the entry at index 0 is the one being worked on. An entry's image is a JSON array that mixes
 * local paths with uploaded URLs, told apart by an http prefix; getNotUploadedImage and
 * setUploadedURL together swap local paths for URLs one at a time.
 */
package com.dravizo.ilovepet.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravizo.ilovepet.Contants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PublishCache {
	private static final String TAG_PUBLISH_CACHE = "tag_publish_cache";

	public int pet_uid;

	public String description;

	public String image;

	public boolean thumbed = false;

	public PublishCache(Context context, String description, String image) {
		this.pet_uid = Contants.getUserID(context);
		this.description = description;
		this.image = image;
		this.thumbed = false;
	}

	/**
	 * Returns an empty string once every entry starts with http, or when image is not valid JSON.
	 */
	public String getNotUploadedImage() {
		try {
			JSONArray jsonArray = new JSONArray(image);
			for (int n = 0; n < jsonArray.length(); n++) {
				String not_uploaded_image = jsonArray.optString(n);
				if (not_uploaded_image.startsWith("http")) {
				} else {
					return not_uploaded_image;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Example: an array of uploaded URL, local b and local c, given new URL u, becomes uploaded
	 * URL, u and local c; on invalid JSON, image is left unchanged.
	 */
	public void setUploadedURL(String url) {
		try {
			JSONArray images_array = new JSONArray();
			boolean added = false;
			JSONArray jsonArray = new JSONArray(image);
			// Replace the first local path with the uploaded URL
			for (int n = 0; n < jsonArray.length(); n++) {
				if (jsonArray.optString(n).startsWith("http")
						|| added) {
					images_array.put(jsonArray.optString(n));
				} else {
					added = true;
					images_array.put(url);
				}
			}
			image = images_array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addToCache(Context context, PublishCache item) {
		List<PublishCache> list = getCaches(context);
		list.add(item);
		updateCache(context, list);
	}

	public static void updateCache(Context context, List<PublishCache> list) {
		SharedPreferences sp_user = context.getSharedPreferences(Contants.APP_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit_user = sp_user.edit();
		Gson gson = new Gson();
		String jsonString = gson.toJson(list);
		edit_user.putString(TAG_PUBLISH_CACHE, jsonString);
		// commit writes synchronously before returning, so a following getCaches sees the new
		// list.
		edit_user.commit();
	}

	public static List<PublishCache> getCaches(Context context) {
		List<PublishCache> list = new ArrayList<PublishCache>();

		Gson gson = new Gson();

		SharedPreferences sp_user = context.getSharedPreferences(Contants.APP_NAME,
				Context.MODE_PRIVATE);
		String json = sp_user.getString(
				TAG_PUBLISH_CACHE, "[]");
		list.addAll(gson.fromJson(json,
				new TypeToken<List<PublishCache>>() {
				}.getType()));
		return list;
	}

	public static void removeFirstCache(Context context) {
		List<PublishCache> list = getCaches(context);
		if (list.size() > 0) {
			list.remove(0);
		}
		updateCache(context, list);
	}

	public static PublishCache getOneCache(Context context) {
		List<PublishCache> list = getCaches(context);
		return list.size() > 0 ? list.get(0) : null;

	}

	/**
	 * The list must be non-empty, since remove(0) throws IndexOutOfBoundsException on an empty
	 * list.
	 */
	public static void updateFirst(Context context, PublishCache publishCache) {
		List<PublishCache> list = getCaches(context);
		list.remove(0);
		list.add(0, publishCache);
		updateCache(context, list);
	}
}
