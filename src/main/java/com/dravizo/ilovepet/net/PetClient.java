/*
 * Offers one static method per server endpoint, pairing a URL from UrlUtils with either
 * NetUtils.get or NetUtils.postJSON and passing the caller's handler straight through. Reads and
 * small updates use GET with their arguments in the query string, while calls carrying free text
 * or several fields build a JSONObject and POST it. On both paths NetUtils adds device, version
 * and pet_uid, and results come back through the PerfectAsyncHandler callbacks.
 */
package com.dravizo.ilovepet.net;

import android.app.Activity;
import android.content.Context;

import com.dravizo.ilovepet.Contants;

import org.json.JSONException;
import org.json.JSONObject;

public class PetClient {

    public static void login(Activity context, String login, String pw, PerfectAsyncHandler handler) {
        // Credentials travel in the query string, percent-encoded by UrlUtils.login.
        NetUtils.get(context, UrlUtils.login(login, pw), handler);
    }

    /**
     * No pet_uid is put here, so postJSON adds the stored user id to the body.
     */
    public static void register(Activity context, String login, String pw, PerfectAsyncHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("login", login);
            json.put("password", pw);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.postJSON(context, UrlUtils.register(), json, handler);
    }

    public static void publish(Activity context, String images, String description, PerfectAsyncHandler handler) {
        JSONObject json = new JSONObject();
        try {
            // Put before postJSON runs, so postJSON's pet_uid check finds it and leaves it in
            // place.
            json.put("pet_uid", Contants.getUserID(context));
            json.put("image", images);
            json.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.postJSON(context, UrlUtils.publish(), json, handler);
    }

    public static void get_first_pet(Context context, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.get_first_pet(), handler);
    }

    /**
     * gender is sent as a JSON number, while born and the other text fields go as strings exactly
     * as given.
     */
    public static void set_profile_and_pet(Activity context, String nickname, int gender, String avatar,
            String born, String species, String breed, PerfectAsyncHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);
            json.put("gender", gender);
            json.put("avatar", avatar);
            json.put("born", born);
            json.put("species", species);
            json.put("breed", breed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.postJSON(context, UrlUtils.set_profile_and_pet(), json, handler);
    }

    /**
     * page goes into the query as plain digits, e.g. latest(2) requests article/latest/?page=2
     * plus the fields NetUtils appends.
     */
    public static void latest(Context context, int page, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.latest(page), handler);
    }

    public static void get_followed_article_list(Context context, int page, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.get_followed_article_list(page), handler);
    }

    /**
     * Pages through the comments of article_id, with both numbers going into the query as digits.
     */
    public static void get_comment(Context context, int article_id, int page, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.get_comment(article_id, page), handler);
    }

    public static void publish_comment(Activity context, int article_id, String content, PerfectAsyncHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("pet_uid", Contants.getUserID(context));
            json.put("article_id", article_id);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.postJSON(context, UrlUtils.publish_comment(), json, handler);
    }

    /**
     * Works like publish_comment but also sends at_comment_id and posts to the publish_at
     * endpoint.
     */
    public static void publish_at_comment(Activity context, int article_id, int at_comment_id, String content,
            PerfectAsyncHandler handler) {
        JSONObject json = new JSONObject();
        try {
            json.put("pet_uid", Contants.getUserID(context));
            json.put("article_id", article_id);
            json.put("at_comment_id", at_comment_id);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.postJSON(context, UrlUtils.publish_at(), json, handler);
    }

    public static void remove_article(Context context, int article_id, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.remove_article(article_id), handler);
    }

    /**
     * Sent as a GET request; a nickname with spaces or non-ASCII characters is percent-encoded by
     * UrlUtils first.
     */
    public static void change_nickname_and_gender(Context context, String nickname, int gender,
            PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.change_nickname_and_gender(nickname, gender), handler);
    }

    public static void change_nickname(Context context, String nickname,
            PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.change_nickname(nickname), handler);
    }

    public static void change_avatar(Context context, String avatar,
            PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.change_avatar(avatar), handler);
    }

    public static void up(Context context, int articleId, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.up(articleId), handler);
    }

    /**
     * Reverses up for the same article id through its own endpoint.
     */
    public static void cancel_up(Context context, int articleId, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.cancel_up(articleId), handler);
    }

    /**
     * uid selects whose timeline is fetched, independent of the pet_uid that NetUtils appends.
     */
    public static void get_time_line(Context context, int uid, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.get_time_line(uid), handler);
    }

    public static void get_profile(Context context, int uid, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.get_profile(uid), handler);
    }

    public static void add_follow(Context context, int uid, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.add_follow(uid), handler);
    }

    /**
     * Reverses add_follow; uid is sent as followed_uid.
     */
    public static void cancel_follow(Context context, int uid, PerfectAsyncHandler handler) {
        NetUtils.get(context, UrlUtils.cancel_follow(uid), handler);
    }
}
