/*
 * Holds login state for the whole process: an in-memory current user, plus the user name, password
 * and user id kept in the private preferences file APP_NAME, the same file BaseActivity opens. A
 * user id of -1 means logged out: getUserID returns it when nothing is stored, logout writes it,
 * and isLogined tests for it. Setting the current user also registers its id as the JPush alias.
 */
package com.dravizo.ilovepet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dravizo.ilovepet.models.User;

import java.util.Set;

public class Contants {

    public static String versionName = "";

	public static final String APP_NAME = "ilovepet";

    /**
     * Starts as an empty User, so getCurrentUser returns an object even before any login.
     */
    private static User currentUser = new User();

	private final static String TAG_USER_NAME = "tag_user_name";
	private final static String TAG_PASSWORD = "tag_password";
	private final static String TAG_USER_ID = "tag_user_id";

    public static void setCurrentUser(Context context,User currentUser) {
        Contants.currentUser = currentUser;
        // The alias is the id as a decimal string, e.g. id 42 gives "42"; the callback ignores the
        // result.
        JPushInterface.setAlias(context, currentUser.id + "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> strings) {

            }
        });
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static String getPassword(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_NAME, Context.MODE_PRIVATE);
		String password = sharedPreferences.getString(TAG_PASSWORD, "");
		return password;
	}

	public static void setPassword(Context context, String password) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_PASSWORD, password);
		// commit writes synchronously and returns whether it succeeded; these setters drop that
		// result.
		editor.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_NAME, Context.MODE_PRIVATE);
		String username = sharedPreferences.getString(TAG_USER_NAME, "");
		return username;
	}

	public static void setUserName(Context context, String name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TAG_USER_NAME, name);
		editor.commit();
	}

	public static int getUserID(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_NAME, Context.MODE_PRIVATE);
		// -1 when no id has been stored yet, which isLogined reads as logged out.
		int userId = sharedPreferences.getInt(TAG_USER_ID, -1);
		return userId;
	}

	public static void setUserID(Context context, int userId) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				APP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TAG_USER_ID, userId);
		editor.commit();
	}

	/**
	 * Clears only the stored id and name; the stored password and the in-memory current user are
	 * kept.
	 */
	public static void logout(Context context) {
		setUserID(context, -1);
		setUserName(context, "");
	}

	public static boolean isLogined(Context context) {
		return getUserID(context) != -1;
	}

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static String SCREEN_CACHE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/sampleuser/picture/sharecache/";

    /**
     * These codes are 100 and 101, not Activity.RESULT_OK (-1), so callers must compare against
     * these fields.
     */
    public static int RESULT_OK = 100;

    public static int RESULT_CANCEL = 101;

}
