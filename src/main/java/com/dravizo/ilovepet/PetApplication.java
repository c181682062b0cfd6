/*
 * Sets up process-wide state once, before any screen runs: the app's version name goes into
 * Contants, and ImageLoader gets its default configuration, which its displayImage calls need
 * first.
 */
package com.dravizo.ilovepet;

import android.app.Application;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PetApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Contants.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, Contants.versionName keeps whatever value it already had, and
            // startup goes on.
            e.printStackTrace();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
