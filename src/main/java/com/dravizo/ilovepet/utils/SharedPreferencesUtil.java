/*
 * Stores single string and int values in one private preferences file named after
 * Contants.APP_NAME. Each save opens an editor and commits at once, and each read returns the
 * given default when the name is missing.
 */
package com.dravizo.ilovepet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravizo.ilovepet.Contants;

/**
 * Reads and writes single values in the app's preferences file.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Contants.APP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStrByName(String name, Context context, String defaultValue) {
        return getPreferences(context).getString(name, defaultValue);
    }

    public static void saveStr(String name, String value, Context context) {
        // commit writes to disk before returning. Its true or false result is not passed on.
        getPreferences(context).edit().putString(name, value).commit();
    }

    public static int getIntByName(String name, int defaultValue, Context context) {
        return getPreferences(context).getInt(name, defaultValue);
    }

    public static void saveInt(String name, int value, Context context) {
        getPreferences(context).edit().putInt(name, value).commit();
    }
}
