/*
 * Handles JPush broadcasts. When a notification is opened, the "type" in its extra JSON picks the
 * target: type 100 opens CommentActivity for that article id, while a missing extra, any other
 * type or unparseable JSON opens MyActivity. A custom message is parsed into a Message, shown as a
 * system notification unless MyActivity is in front, and handed to MessageActivity.addMessage.
 * Each activity is started with FLAG_ACTIVITY_NEW_TASK, which a receiver's context needs in order
 * to start one.
 */
package com.dravizo.ilovepet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dravizo.ilovepet.comment.CommentActivity;
import com.dravizo.ilovepet.message.MessageActivity;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Values of the "type" field in the push extra JSON.
     */
    public static final int TYPE_ARTICLE = 100;

    public static final int TYPE_CONVERSATION = 101;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_OPENED")) {
            Bundle bundle = intent.getExtras();
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // A notification sent without an extra opens the main screen.
            if (extra == null) {
                Intent intent1 = new Intent(context, MyActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    // optInt gives 0 when "type" is absent, so such a push falls through to the
                    // main screen.
                    int type = jsonObject.optInt("type");
                    if(type==TYPE_ARTICLE){
                        int article_id = jsonObject.optInt("article_id");
                        Article article = new Article();
                        article.id = article_id;
                        // Only the id is set, so CommentActivity receives an Article whose other
                        // fields keep their defaults.
                        Intent intent1 = CommentActivity.getIntent(context, article);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(context, MyActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }

                } catch (JSONException e) {
                    // Malformed extra JSON also ends on the main screen.
                    e.printStackTrace();
                    Intent intent1 = new Intent(context, MyActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            }
        } else if (intent.getAction().equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Gson gson = new Gson();
            Message item = gson.fromJson(message, Message.class);
            addNotification(context,item);
            // The message is stored even when addNotification returned early.
            MessageActivity.addMessage(context, item);
        } else if (intent.getAction().equals("cn.jpush.android.intent.NOTIFICATION_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        } else if (intent.getAction().equals("cn.jpush.android.intent.REGISTRATION")) {


        }
    }

    private void addNotification(Context context,Message item) {
        // No notification while the main screen is visible; the caller still stores the message.
        if(MyActivity.isInFront){
            return;
        }

        SharedPreferences mSharedPreferences = context.getSharedPreferences(Contants.APP_NAME, Context.MODE_PRIVATE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        // 点亮屏幕
        wl.acquire();
        // 释放
        wl.release();

        // 获取NotificationManager实例
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 实例化Notification
        Notification updateNotification = new Notification();
        // 设置图标
        updateNotification.icon = R.drawable.ic_launcher;
        // 设置状态栏文本
        updateNotification.tickerText = "来新消息了";
        // 设置发生事件
        updateNotification.defaults = Notification.DEFAULT_SOUND;
        updateNotification.audioStreamType = -1;
        // flags标志设置，如自动取消、不能取消、一直声音
        updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // 设置最新事件信息和启动新activity
        Article article = new Article();
        article.id = item.article_id;
        Intent appIntent = new Intent(context,
                MessageActivity.class);
        // The request code comes from the persisted counter, so each notification gets its own
        // PendingIntent; FLAG_ONE_SHOT lets it fire once, opening MessageActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, getUniqueId(mSharedPreferences), appIntent, PendingIntent.FLAG_ONE_SHOT);
        String title = "爱宠物来新消息了";
        String content = "快点我来看看吧";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        updateNotification = builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setContentTitle(title).setAutoCancel(true)
                .setContentText(content).build();
        // 通知
        notifManager.notify(getUniqueId(mSharedPreferences), updateNotification);
    }

    /**
     * The counter is kept in preferences under "notification_id" and wraps through % 1000: a first
     * call with nothing stored returns 1, and 999 stored returns 0, so ids repeat after 1000
     * calls.
     */
    private int getUniqueId(SharedPreferences sharedPreference) {
        SharedPreferences.Editor edit = sharedPreference.edit();
        int num = sharedPreference.getInt("notification_id", 0);
        num++;
        num = num % 1000;
        edit.putInt("notification_id", num);
        edit.commit();
        return num;
    }

}
