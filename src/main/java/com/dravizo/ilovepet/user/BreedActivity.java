/*
 * Screen that only shows the activity_breed layout.
 */
package com.dravizo.ilovepet.user;

import android.app.Activity;
import android.os.Bundle;

import com.dravizo.ilovepet.R;

public class BreedActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breed);
    }
}
