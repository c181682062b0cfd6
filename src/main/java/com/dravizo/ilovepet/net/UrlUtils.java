/*
 * Builds every endpoint URL by joining BASE_URL, a fixed path and any query arguments. String
 * arguments are percent-encoded through encode, while ints are appended as digits. Each URL that
 * carries arguments already contains "?", which NetUtils.get relies on to choose "&" for its own
 * fields.
 */
package com.dravizo.ilovepet.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /**
     * Read once from the ilovepet.base_url system property, falling back to the built-in default;
     * it must end with "/" because each path is appended directly.
     */
    public static final String BASE_URL = System.getProperty("ilovepet.base_url", "http://203.0.113.1:8000/");

    private static String encode(String value) {
        if (value == null) {
            // A null value yields the text "null" in the URL rather than throwing.
            return String.valueOf(value);
        }
        try {
            // Spaces become "+" and other reserved or non-ASCII characters become %XX bytes, e.g.
            // "my cat" becomes "my+cat".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String login(String login, String pw) {
        // Both the login name and the password are encoded, so a character like "&" inside them
        // cannot split the query.
        return BASE_URL + "member/login/?login=" + encode(login) + "&password=" + encode(pw);
    }

    public static String register() {
        return BASE_URL + "member/register/";
    }

    public static String publish() {
        return BASE_URL + "article/publish/";
    }

    public static String set_profile_and_pet() {
        return BASE_URL + "member/set_profile_and_pet/";
    }

    public static String latest(int page) {
        return BASE_URL + "article/latest/?page=" + page;
    }

    public static String get_followed_article_list(int page) {
        return BASE_URL + "member/get_followed_article_list/?page=" + page;
    }

    public static String get_first_pet() {
        // With no query here, NetUtils.get starts one with "?device=...".
        return BASE_URL + "member/get_first_pet/";
    }

    public static String get_comment(int article_id, int page) {
        return BASE_URL + "comment/get/?article_id=" + article_id + "&page=" + page;
    }

    public static String publish_comment() {
        return BASE_URL + "comment/publish_normal/";
    }

    public static String publish_at() {
        return BASE_URL + "comment/publish_at/";
    }

    public static String change_nickname_and_gender(String nickname, int gender) {
        return BASE_URL + "member/change_nickname_and_gender/?nickname=" + encode(nickname) + "&gender=" + gender;
    }

    public static String remove_article(int aid) {
        return BASE_URL + "article/remove/?article_id=" + aid;
    }

    public static String change_nickname(String nickname) {
        return BASE_URL + "member/change_nickname/?nickname=" + encode(nickname);
    }

    public static String change_avatar(String avatar) {
        return BASE_URL + "member/change_avatar/?avatar=" + encode(avatar);
    }

    public static final String up(int articleId)
    {
        return BASE_URL + "article/up/?article_id=" + articleId;
    }
    
    public static final String cancel_up(int articleId) {
        return BASE_URL + "article/cancel_up/?article_id=" + articleId;
    }
    
    public static final String get_time_line(int uid)
    {
        return BASE_URL + "article/get_time_line/?uid=" + uid;
    }
    
    public static final String get_profile(int uid) {
        return BASE_URL + "member/get_profile/?uid=" + uid;
    }
    
    public static final String add_follow(int followed_uid) {
        return BASE_URL + "member/add_follow/?followed_uid=" + followed_uid;
    }
    
    public static final String cancel_follow(int followed_uid) {
        return BASE_URL + "member/cancel_follow/?followed_uid=" + followed_uid;
    }
}
