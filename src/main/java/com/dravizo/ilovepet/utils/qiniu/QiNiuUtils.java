package com.dravizo.ilovepet.utils.qiniu;

import android.content.Context;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.UrlSafeBase64;

import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads pictures to Qiniu cloud storage. The upload host, the address pictures are served from
 * and the keys that sign upload tokens are settings (system properties).
 */
public class QiNiuUtils {

    public static final String BUCKET = "pet-image";

    public static final String UPLOAD_HOST = System.getProperty("ilovepet.qiniu.upload_host", "http://upload.qiniu.com");

    public static final String DOWNLOAD_URL = System.getProperty("ilovepet.qiniu.download_url",
            "http://" + BUCKET + ".qiniudn.com/");

    private static final String ACCESS_KEY = System.getProperty("ilovepet.qiniu.access_key", "");

    private static final String SECRET_KEY = System.getProperty("ilovepet.qiniu.secret_key", "");

    public static void upload(Context context, String bucket, String localPath, String key,
            UpCompletionHandler handler) {
        ServiceAddress address = new ServiceAddress(UPLOAD_HOST);
        Configuration config = new Configuration.Builder().zone(new Zone(address, address)).build();
        new UploadManager(config).put(localPath, key, getUploadToken(bucket), handler, null);
    }

    public static String getArticleURL(String key) {
        return DOWNLOAD_URL + key;
    }

    /**
     * access key, HMAC-SHA1 of the encoded put policy, and the encoded put policy, each URL-safe
     * Base64, joined by colons. Empty when the keys are not set, which the SDK refuses.
     */
    static String getUploadToken(String bucket) {
        try {
            JSONObject policy = new JSONObject();
            policy.put("scope", bucket);
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encodedPolicy = UrlSafeBase64.encodeToString(policy.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes("utf-8"), "HmacSHA1"));
            String sign = UrlSafeBase64.encodeToString(mac.doFinal(encodedPolicy.getBytes("utf-8")));
            return ACCESS_KEY + ":" + sign + ":" + encodedPolicy;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
