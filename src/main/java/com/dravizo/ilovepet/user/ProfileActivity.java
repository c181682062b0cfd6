/*
 * Profile screen for any user id, passed as the EXTRA1 extra. uid is read before super.onCreate
 * because the base onCreate calls getUserId while building views and loading data.
 */
package com.dravizo.ilovepet.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ProfileActivity extends BaseProfileActivity {

    int uid = 0;

    public static void startInstance(Context context, int uid) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA1, uid);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        uid = getIntent().getIntExtra(EXTRA1, uid);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getUserId() {
        return uid;
    }
}
