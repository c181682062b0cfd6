/*
 * The settings screen: it shows activity_setting under the title 设置. Logging out clears the stored
 * login through Contants.logout, announces it with MyActivity.sendLogoutBroadcast, and then closes
 * this screen.
 */
package com.dravizo.ilovepet.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;

public class SettingActivity extends BaseActivity {

    public static void startInstance(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    public String getTitleText() {
        return "设置";
    }

    public void onClickLogout(View v) {
        // The stored login is cleared before the broadcast goes out, so whatever reacts to the
        // broadcast already sees the user as logged out.
        Contants.logout(getContext());
        MyActivity.sendLogoutBroadcast(getContext());
        finish();
    }
}
