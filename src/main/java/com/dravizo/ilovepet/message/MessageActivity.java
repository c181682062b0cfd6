/*
 * Shows an inbox of messages that is stored as a JSON list in shared preferences, newest first,
 * next to an unread counter. Static helpers work without the screen: addMessage prepends a
 * message, bumps the counter and sends two broadcasts, clearMessageNumber zeroes the counter, and
 * the getters read both values. While open, the activity listens for ACTION_NEW_MESSAGE and
 * reloads its list from the cache, registering in onCreate and unregistering in onDestroy.
 */
package com.dravizo.ilovepet.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.Message;
import com.dravizo.ilovepet.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
    /**
     * Broadcast when addMessage stores a message; the receiver below reloads the list on it.
     */
    public static final String ACTION_NEW_MESSAGE = "action_new_message";
    private MessageAdapter adapter;
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_NEW_MESSAGE)) {

                resetData();
            }
        }
    };
    /**
     * Broadcast after the unread counter changes, by addMessage or clearMessageNumber.
     */
    public static final String ACTION_REFRESH_MESSAGE_NUMBER = "action_refresh_message_number";
    /**
     * Shared with the adapter; resetData refills this same instance in place so the adapter keeps
     * seeing it.
     */
    List<Message> data = new ArrayList<Message>();
    private static final String MESSAGE_CACHE = "message_cache";
    private static final String TAG_MESSAGE_NUMBER = "message_number";

    public static void startInstance(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // initViews must run before resetData, which calls notifyDataSetChanged on the adapter
        // created there.
        initViews();
        resetData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEW_MESSAGE);
        registerReceiver(receiver, intentFilter);
        // Opening this screen marks every message as read by zeroing the counter.
        clearMessageNumber(getContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the destroyed activity receives no further
        // broadcasts.
        unregisterReceiver(receiver);
        if (!MyActivity.isRunning) {
            Intent intent = new Intent(MessageActivity.this.getContext(),
                    MyActivity.class);
            startActivity(intent);

        }
    }

    void initViews() {

        ListView list_view = (ListView) findViewById(R.id.list_view);
        adapter = new MessageAdapter(getContext(), data);
        list_view.setAdapter(adapter);

    }

    @Override
    public String getTitleText() {
        return "新消息";
    }

    void resetData() {

        String cache = SharedPreferencesUtil.getStrByName(MESSAGE_CACHE,
                getContext(), "[]");
        data.clear();
        data.addAll(gson.fromJson(cache, new TypeToken<List<Message>>() {
        }.getType()));
        adapter.notifyDataSetChanged();
    }

    public static void addMessage(Context context, Message item) {

        // Example: a cache holding [A, B] with counter 2 becomes [item, A, B] with counter 3; the
        // newest message always sits at index 0.
        String cache = SharedPreferencesUtil.getStrByName(MESSAGE_CACHE,
                context, "[]");
        List<Message> data = new ArrayList<Message>();
        Gson gson = new Gson();
        data.addAll(gson.fromJson(cache, new TypeToken<List<Message>>() {
        }.getType()));
        data.add(0, item);
        String result = gson.toJson(data);
        SharedPreferencesUtil.saveStr(MESSAGE_CACHE, result, context);
        int number = SharedPreferencesUtil.getIntByName(TAG_MESSAGE_NUMBER, 0,
                context);
        number++;
        SharedPreferencesUtil.saveInt(TAG_MESSAGE_NUMBER, number, context);
        Intent post = new Intent(ACTION_NEW_MESSAGE);
        context.sendBroadcast(post);

        Intent refresh_message_number = new Intent(
                ACTION_REFRESH_MESSAGE_NUMBER);
        context.sendBroadcast(refresh_message_number);
    }

    public static void clearMessageNumber(Context context) {
        SharedPreferencesUtil.saveInt(TAG_MESSAGE_NUMBER, 0, context);
        Intent refresh_message_number = new Intent(
                ACTION_REFRESH_MESSAGE_NUMBER);
        context.sendBroadcast(refresh_message_number);
    }

    public static int getMessageNumber(Context context) {

        return SharedPreferencesUtil.getIntByName(TAG_MESSAGE_NUMBER, 0,
                context);
    }

    public static Message getLatestMessage(Context context) {
        String cache = SharedPreferencesUtil.getStrByName(MESSAGE_CACHE,
                context, "[]");
        List<Message> data = new ArrayList<Message>();
        Gson gson = new Gson();
        data.addAll(gson.fromJson(cache, new TypeToken<List<Message>>() {
        }.getType()));
        // Returns a blank Message instead of null when nothing is cached, so callers can read its
        // fields directly.
        return data.size() > 0 ? data.get(0) : new Message();
    }
}
