/*
 * Main tabbed screen hosting SquareActivity as the home tab and UserActivity as the mine tab under
 * a custom tab bar. onCreate builds the views and tabs, logs in again with the stored credentials,
 * listens for logout and refresh-user broadcasts, and starts a PublishManager. A successful login
 * updates Contants and broadcasts ACTION_REFRESH_USER_COMPLETED. curTabIndex records the chosen
 * tab, and openPage and updateTab keep the TabHost and the bar's icons and colours in step with
 * it. The static isInFront flag lets JPushReceiver skip notifications while this screen is
 * visible.
 */
package com.dravizo.ilovepet;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.publish.PublishActivity;
import com.dravizo.ilovepet.publish.PublishManager;
import com.dravizo.ilovepet.square.SquareActivity;
import com.dravizo.ilovepet.user.LoginActivity;
import com.dravizo.ilovepet.user.UserActivity;

public class MyActivity extends TabActivity implements View.OnClickListener {

    /**
     * Tab labels also serve as TabHost tags; initTab adds tabs only for TAG_HOME and TAG_MINE.
     */
    private static final String TAG_HOME = "首页";

    private static final String TAG_RECORD = "";

    private static final String TAG_MESSAGE = "新消息";

    private static final String TAG_MINE = "我的";

    private static final String TAG_FEED = "关注";

    public static final String ACTION_LOGOUT = "action_logout";

    public static final String ACTION_REFRESH_USER = "action_refresh_user";

    public static final String ACTION_REFRESH_USER_COMPLETED = "action_refresh_user_complete";

    /**
     * Set true in onCreate and false in onDestroy; volatile so reads from other threads see the
     * latest value.
     */
    public static volatile boolean isRunning = false;

    /** True while MyActivity is in front; a pushed message then needs no notification. */
    public static boolean isInFront = false;

    /**
     * The receiver registered in onCreate handles this by switching to the home tab.
     */
    public static void sendLogoutBroadcast(Context context) {
        Intent intent = new Intent(ACTION_LOGOUT);
        context.sendBroadcast(intent);
    }

    /**
     * The receiver registered in onCreate handles this by calling doLogin again.
     */
    public static void sendRefreshUserBroadcast(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_USER);
        context.sendBroadcast(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        isRunning = true;
        // initViews must run before initTab, since initTab calls updateTab, which uses tab0, tab1
        // and their texts.
        initViews();
        initTab(savedInstanceState);
        doLogin();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_LOGOUT);
        intentFilter.addAction(ACTION_REFRESH_USER);
        // Unregistered in onDestroy; the receiver reacts only to ACTION_LOGOUT and
        // ACTION_REFRESH_USER.
        registerReceiver(receiver, intentFilter);
        PublishManager publishManager = new PublishManager(getContext());
        publishManager.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        isRunning = false;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_LOGOUT)) {
                // After logout the home tab is shown, because the mine tab is only reachable when
                // logged in.
                openPage(0);
            } else if (intent.getAction().equals(ACTION_REFRESH_USER)) {
                doLogin();
            }
        }
    };

    /**
     * Logs in with the stored name and password, which are empty strings if none were saved. On
     * success the server's User becomes the current user, and its login, password and id are
     * written back, so isLogined matches the server; failures leave the stored state unchanged.
     */
    void doLogin() {
        String username = Contants.getUserName(getContext());
        String password = Contants.getPassword(getContext());
        PetClient.login(getContext(), username, password, new PerfectAsyncHandler() {
            @Override
            public void onGetSuccess(String result) {
                Gson gson = new Gson();
                User user = gson.fromJson(result, User.class);
                Contants.setCurrentUser(getContext(), user);
                Contants.setUserName(getContext(), user.login);
                Contants.setPassword(getContext(), user.password);
                Contants.setUserID(getContext(),user.id);
                // Screens listening for ACTION_REFRESH_USER_COMPLETED can reload user data once
                // Contants is updated.
                Intent intent = new Intent(ACTION_REFRESH_USER_COMPLETED);
                sendBroadcast(intent);
            }

            @Override
            public void onGetFailure(String errorCasue) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Publishing needs a stored user id; without one the login screen opens.
     */
    public void onClickPublish(View v) {
        if (Contants.isLogined(getContext())) {
            PublishActivity.startInstance(getContext());
        } else {
            LoginActivity.startInstance(getContext());
        }

    }


    public Activity getContext() {
        return this;
    }

    TabHost tabHost;

    ImageView tab0, tab1;

    TextView tabText0, tabText1;

    /**
     * Index 0 is the home tab and index 1 the mine tab, matching curTabIndex.
     */
    int[] iconUnchecked = new int[]{R.drawable.home_normal,
            R.drawable.user_normal};

    int[] iconchecked = new int[]{R.drawable.home_active,
            R.drawable.user_active};

    private void initViews() {
        tab0 = (ImageView) findViewById(R.id.image_view_tab_0);
        tab1 = (ImageView) findViewById(R.id.image_view_tab_1);
        tabText0 = (TextView) findViewById(R.id.text_tab_0);
        tabText1 = (TextView) findViewById(R.id.text_tab_1);
        findViewById(R.id.layout_tab_0).setOnClickListener(this);
        findViewById(R.id.layout_tab_1).setOnClickListener(this);
        findViewById(R.id.layout_tab_publish).setOnClickListener(this);
    }

    private void initTab(Bundle savedInstanceState) {
        tabHost = getTabHost();

        // Home gets the active icon because curTabIndex starts at 0; these icons sit on the
        // TabHost indicators, separate from the bar views that updateTab changes.
        addTab(TAG_HOME, iconchecked[0], SquareActivity.class);
        addTab(TAG_MINE, iconUnchecked[1], UserActivity.class);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Repaints the bar from curTabIndex, which openPage sets before switching, so the
                // bar matches the tab it opened.
                updateTab();
            }
        });
        tabHost.setCurrentTab(curTabIndex);
        updateTab();
    }

    private void addTab(String label, int drawableId, Class<?> c) {
        Intent intent = new Intent(this, c);
        TabHost.TabSpec spec = tabHost.newTabSpec(label);
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabHost.getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(label);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * Case 0 marks home active and mine inactive, case 1 the reverse; any other index leaves the
     * bar unchanged.
     */
    private void updateTab() {
        switch (curTabIndex) {
            case 0:
                tab0.setImageResource(R.drawable.home_active);
                tabText0.setTextColor(getResources().getColor(
                        R.color.tab_selected));
                tab1.setImageResource(R.drawable.user_normal);
                tabText1.setTextColor(getResources().getColor(
                        R.color.tab_unselected));
                break;
            case 1:
                tab0.setImageResource(R.drawable.home_normal);
                tabText0.setTextColor(getResources().getColor(
                        R.color.tab_unselected));
                tab1.setImageResource(R.drawable.user_active);
                tabText1.setTextColor(getResources().getColor(
                        R.color.tab_selected));
                break;

            default:
                break;
        }
    }

    /**
     * Default 0 selects the home tab on start.
     */
    int curTabIndex = 0;

    void openPage(int index) {
        curTabIndex = index;
        // The extra updateTab after this covers choosing the tab already shown, when TabHost
        // reports no change.
        tabHost.setCurrentTab(curTabIndex);
        updateTab();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tab_0:
                openPage(0);
                break;
            case R.id.layout_tab_1:
                // Without a stored user id the login screen opens and the current tab stays as it
                // was.
                if (Contants.isLogined(getContext())) {
                    openPage(1);
                } else {
                    LoginActivity.startInstance(getContext());
                }
                break;
            case R.id.layout_tab_publish:
                onClickPublish(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by JPushReceiver.addNotification, which skips notifying while this is true.
        isInFront = true;
        MobclickAgent.onResume(this); // 友盟统计应用启动数据
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on every pause, so pushes that arrive while another screen is in front do
        // produce notifications.
        isInFront = false;
        MobclickAgent.onPause(this);
    }

}
