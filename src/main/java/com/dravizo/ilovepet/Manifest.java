/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.dravizo.ilovepet;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dravizo.ilovepet.permission.JPUSH_MESSAGE";
    }
}
