/*
 * Base activity for the app's screens, giving each one shared helpers from onCreate: a spinner
 * wait dialog that cannot be cancelled, a layout inflater, the private preferences file named by
 * Contants.APP_NAME with an editor, a Gson instance, and a receiver for ACTION_SHOW_PUSH_DIALOG
 * that stays registered until onDestroy. onResume and onPause switch isRunning and report to
 * MobclickAgent, and onResume fills the title view when a subclass returns a title. Actions that
 * need a user go through somethingNeedsLogin.
 */
package com.dravizo.ilovepet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.dravizo.ilovepet.base.NeedLoginListener;
import com.dravizo.ilovepet.user.LoginActivity;

public class BaseActivity extends Activity {

	protected Gson gson;

	protected LayoutInflater inflater;

	public ProgressDialog waitingDialog;

	public SharedPreferences sharedPreferences;

	public SharedPreferences.Editor editor;

	public static final String EXTRA1 = "extra1";

	public static final String EXTRA2 = "extra2";

	public static final String EXTRA3 = "extra3";

	public static final String EXTRA4 = "extra4";

	public static final String EXTRA5 = "extra5";
    public static String ACTION_SHOW_PUSH_DIALOG = "action_show_push_dialog";
    public static String EXTRA_JSON_TEXT = "extra_json_text";

	/**
	 * True only between onResume and onPause; the push-dialog receiver checks it before reading
	 * the message.
	 */
	private boolean isRunning = false;

	/**
	 * Subclasses override this; the empty default tells onResume to leave the title view alone.
	 */
	public String getTitleText(){
		return "";
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWaitingDialog();
		inflater = LayoutInflater.from(this);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		sharedPreferences = getSharedPreferences(Contants.APP_NAME,
				Context.MODE_PRIVATE);
		// One editor shared by subclasses; its changes reach the file only after they call commit
		// or apply.
		editor = sharedPreferences.edit();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SHOW_PUSH_DIALOG);
        // Registered here and unregistered in onDestroy; the two must stay paired, as
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(receiver, intentFilter);
        gson = new Gson();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Acts only while the activity is resumed, reading the JSON text from EXTRA_JSON_TEXT.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SHOW_PUSH_DIALOG)) {
                if (isRunning) {
                    String pushMessage = intent.getStringExtra(EXTRA_JSON_TEXT);
                }
            }
        }
    };

	/**
	 * Starts cls with a plain explicit intent that carries no extras.
	 */
	public void goToActivity(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	private void initWaitingDialog() {
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitingDialog.setMessage("请稍候");
		waitingDialog.setCancelable(false);
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	public BaseActivity getContext() {
		return this;
	}

    /**
     * Sends a bare action string with no extras and no target package.
     */
    protected void sendBroadCast(String action){
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

     protected void onPause() {
         super.onPause();
         isRunning = false;
         MobclickAgent.onPause(this);
     }

	@Override
	protected void onResume() {
		super.onResume();
        isRunning = true;
        MobclickAgent.onResume(this);

        // When getTitleText is non-empty, the layout must contain R.id.text_view_title, or
        // findViewById returns null and setText throws.
        if (!TextUtils.isEmpty(getTitleText())) {
            TextView text_view_title = (TextView) findViewById(R.id.text_view_title);
            text_view_title.setText(getTitleText());
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void LogD(String msg) {
		Log.d("ilovepet", msg);
	}

	public void LogE(String msg) {
		Log.e("ilovepet", msg);
	}

    /**
     * Both onClickBack and back simply finish, so layouts can bind either name in an onClick
     * attribute.
     */
    public void onClickBack(View v) {
        finish();
    }

    /**
     * Runs listener.pass() only when a user id other than -1 is stored; otherwise opens the login
     * screen, and the action is not run afterwards.
     */
    protected void somethingNeedsLogin(NeedLoginListener listener){
        if(Contants.isLogined(getContext())){
            listener.pass();
        }
        else{
            LoginActivity.startInstance(getContext());
        }
    }

	public void back(View v){
		finish();
	}

}
