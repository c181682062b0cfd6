package com.dravizo.ilovepet.utils;

/**
 * Told by AvatarUtils how a picked avatar's upload goes.
 */
public interface AvatarChangeListener {

    void preUploading(String cloud_path, String local_path);

    void onChanged(String cloud_path, String local_path);

    void onError(String local_path);
}
