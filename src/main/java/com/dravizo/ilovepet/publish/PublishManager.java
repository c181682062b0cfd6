/*
 * Runs a background worker that empties the PublishCache queue one entry at a time. A thread polls
 * every 3 seconds while MyActivity.isRunning, and status gates the polling so only one upload or
 * publish request runs at a time. For the head entry it first resizes its images once, then
 * uploads each image not yet uploaded to the "pet-image" bucket and records its URL. When none are
 * left, it calls PetClient.publish and drops the entry on success. Network calls start on the UI
 * thread through runOnUiThread, and their callbacks set status back to STATUS_NORMAL.
 */
package com.dravizo.ilovepet.publish;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.models.PublishCache;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.utils.ImageUtils;
import com.dravizo.ilovepet.utils.qiniu.QiNiuUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PublishManager {
    final int STATUS_UPLOADING = 100;
    final int STATUS_REQUESTING = 101;
    final int STATUS_NORMAL = 102;

    /**
     * volatile because the worker thread reads status while callbacks on the UI thread write it.
     */
    volatile int status = STATUS_NORMAL;
    Activity context;

    public PublishManager(Activity context){
        this.context = context;
    }
    public void start() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only STATUS_NORMAL lets a pass do work; otherwise the loop just sleeps until a
                // callback resets status.
                while (MyActivity.isRunning) {
                    if (status == STATUS_NORMAL) {
                        final PublishCache item = PublishCache.getOneCache(getContext());
                        if (item != null) {
                            // The resize step runs once per entry. The stored JSON list is parsed,
                            // each path goes through ImageUtils.decodeFile with 1242 by 2208, and
                            // the returned paths replace the list. thumbed is then set and saved
                            // with updateFirst, so later passes skip this step.
                            if (!item.thumbed) {
                                List<String> images = new ArrayList<>();
                                Gson gson=new Gson();
                                images.addAll(gson.fromJson(item.image,new TypeToken<List<String>>(){}.getType()));
                                List<String>result=new ArrayList<>();
                                for (int n = 0; n < images.size(); n++) {
                                     result.add(ImageUtils.decodeFile(images.get(n), 1242, 2208));
                                }
                                item.image=gson.toJson(result);
                                item.thumbed=true;
                                PublishCache.updateFirst(getContext(),item);
                            }
                            // A non-empty path means an image still has to be uploaded; an empty
                            // one leads to the publish request.
                            final String path = item.getNotUploadedImage();
                            if (path.length() > 0) {
                                status = STATUS_UPLOADING;
                                getContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The upload key is the user ID, an underscore, the
                                        // current epoch seconds and ".jpg", e.g. user 42 at
                                        // 1000000 seconds gives "42_1000000.jpg".
                                        QiNiuUtils.upload(getContext(), "pet-image", path, Contants.getUserID(getContext()) + "_" + (int) (Calendar.getInstance().getTimeInMillis() / 1000) + ".jpg", new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                // Only status 200 counts as success: the URL is
                                                // stored on the entry and saved. On any other code
                                                // status is reset without saving, so the same image
                                                // is tried again on a later tick.
                                                if (responseInfo.statusCode == 200) {
                                                    String remoteURL = QiNiuUtils.getArticleURL(key);
                                                    item.setUploadedURL(remoteURL);
                                                    PublishCache.updateFirst(getContext(), item);
                                                    status=STATUS_NORMAL;
                                                } else {
                                                    status=STATUS_NORMAL;
                                                    Toast.makeText(getContext(), "上传失败: " + responseInfo.error, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                });


                            } else {
                                // item.image is sent as it is once every upload is done.
                                status = STATUS_REQUESTING;
                                getContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PetClient.publish(getContext(), item.image, item.description, new PerfectAsyncHandler() {
                                            @Override
                                            public void onGetSuccess(String msg) {
                                                // Only a successful publish removes the head entry;
                                                // on failure it stays queued and is retried after
                                                // onFinish resets status.
                                                PublishCache.removeFirstCache(getContext());
                                                if (PublishCache.getOneCache(getContext()) == null) {
                                                    Toast.makeText(getContext(), "全都传上去了", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onGetFailure(String msg) {
                                                Toast.makeText(getContext(), "服务器出错了: " + msg, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onFinish() {
                                                // onFinish resets status after both success and
                                                // failure.
                                                status = STATUS_NORMAL;
                                                super.onFinish();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                    try {
                        // The pause between polls is 3 seconds; an interrupt is only logged and
                        // the loop goes on.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    Activity getContext(){
        return context;
    }
}
