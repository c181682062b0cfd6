/*
 * Shows a list with a camera choice and an album choice. Either way it gets a local image path,
 * uploads it to Qiniu and reports the result to the AvatarChangeListener. The host activity must
 * pass its onActivityResult calls on to this object. The camera choice saves the target file in
 * cameraFile, and the matching result reads that field back. A new AvatarUtils has no cameraFile,
 * so a camera result that reaches it is dropped.
 */
package com.dravizo.ilovepet.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.utils.qiniu.QiNiuUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

import java.io.File;

/**
 * Lets the user take or choose a picture, uploads it and tells the listener.
 */
public class AvatarUtils {

    /**
     * Both request codes are sent with startActivityForResult. onActivityResult ignores any other
     * code.
     */
    public static final int REQUEST_CODE_CAMERA = 201;
    public static final int REQUEST_CODE_ALBUM = 202;

    private final Activity activity;
    private final AvatarChangeListener listener;
    private File cameraFile;

    public AvatarUtils(Activity activity, AvatarChangeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showChangeAvatarDialog() {
        // Entry 0 is the heading row in DialogUtils.showDialog, so it gets a listener that does
        // nothing.
        String[] titles = {"更换头像", "拍照", "从相册选择"};
        View.OnClickListener[] listeners = {new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mkdirs makes the cache folder when it is missing. The camera app writes the
                // picture to a file in that folder.
                File dir = new File(Contants.SCREEN_CACHE_PATH);
                dir.mkdirs();
                // The millisecond timestamp gives each capture its own file name.
                cameraFile = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is handed to the camera app as a content URI from the app's
                // FileProvider authority, so the picture is written straight into cameraFile.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                        "com.dravizo.ilovepet.fileprovider", cameraFile));
                activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
            }
        }};
        DialogUtils.showDialog(activity, titles, listeners);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are dropped without notifying the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String localPath = null;
        // A camera result's path comes from cameraFile, not from data, because the picture was
        // written to the file given as EXTRA_OUTPUT.
        if (requestCode == REQUEST_CODE_CAMERA && cameraFile != null) {
            localPath = cameraFile.getAbsolutePath();
        } else if (requestCode == REQUEST_CODE_ALBUM && data != null && data.getData() != null) {
            localPath = getPath(data.getData());
        }
        // No usable path means nothing to upload, and the listener hears nothing.
        if (localPath == null) {
            return;
        }
        final String path = localPath;
        // The storage key is built from the user id and the current time, for example
        // avatar_42_1700000000000.jpg.
        String key = "avatar_" + Contants.getUserID(activity) + "_" + System.currentTimeMillis() + ".jpg";
        // No cloud address exists before the upload, so an empty string is passed.
        listener.preUploading("", path);
        QiNiuUtils.upload(activity, QiNiuUtils.BUCKET, path, key, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // On success the key is turned into its public download address through
                    // QiNiuUtils.getArticleURL. On failure only the local path is reported.
                    listener.onChanged(QiNiuUtils.getArticleURL(key), path);
                } else {
                    listener.onError(path);
                }
            }
        });
    }

    /**
     * Turns a picked image URI into a file path. A file: URI gives its own path. Any other URI is
     * looked up in the MediaStore DATA column, and the result is null when the query returns no
     * cursor or no row.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }
}
