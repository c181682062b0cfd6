/*
 * Registration screen: after checking that phone number and password are non-empty, it calls
 * PetClient.register behind a waiting dialog; on success it stores the user like login does, opens
 * SetProfileActivity, sets Contants.RESULT_OK so the calling login screen closes, and finishes.
 * Requesting a verification code starts a 60 second countdown: a Timer thread posts a message each
 * second to countdownHandler, which updates the button on the main thread.
 */
package com.dravizo.ilovepet.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * LoginActivity checks this code in onActivityResult.
     */
    public static final int REQUEST_CODE_REGISTER = 999;

    private EditText edit_text_username;
    private EditText edit_text_rc;
    private EditText edit_text_password;

    private Button button_time_left;
    private Button button_get_rc_code;

    private View seperator_rc;
    private View layout_rc;

    private TimerTask task;
    Timer timer;

    /**
     * Compared in the text watcher against input of exactly six characters.
     */
    String rcCode = "";
    /**
     * Reset to 60 on each code request and decremented once per timer tick.
     */
    int leftSeconds = 60;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * buttons, which the timer thread cannot. From 60, ticks show 59 down to 0 over 60 seconds;
     * the 61st tick finds 0, restores the request button and cancels the timer.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (leftSeconds == 0) {
                button_time_left.setVisibility(View.GONE);
                button_get_rc_code.setVisibility(View.VISIBLE);
                timer.cancel();
            } else {
                leftSeconds--;
                button_time_left.setText(leftSeconds + "");
            }
        }
    };
    String nickname = "";
    String headUrl = "";

    public static void startInstanceForResult(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        // Runs after initViews so the views exist.
        hasRCCode();
    }

    @Override
    public void onClickBack(View view) {
        finish();
    }

    @Override
    public String getTitleText() {
        return "注册";
    }

    void initViews() {
        edit_text_username = (EditText) findViewById(R.id.edit_text_username);
        edit_text_rc = (EditText) findViewById(R.id.edit_text_rc);
        edit_text_password = (EditText) findViewById(R.id.edit_text_password);

        button_time_left = (Button) findViewById(R.id.button_time_left);
        button_get_rc_code = (Button) findViewById(R.id.button_get_rc_code);
        // Starting state: the request button shows and the countdown is hidden.
        button_time_left.setVisibility(View.GONE);
        button_get_rc_code.setVisibility(View.VISIBLE);

        seperator_rc = findViewById(R.id.seperator_rc);
        layout_rc = findViewById(R.id.layout_rc);

        edit_text_rc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The comparison runs only when exactly six characters have been typed.
                if (text.length() == 6) {
                    if (text.equals(rcCode)) {
                    }
                }
            }
        });
    }

    private void hasRCCode() {
    }

    public void onClickGetRCCode(View view) {
        button_time_left.setVisibility(View.VISIBLE);
        button_get_rc_code.setVisibility(View.GONE);
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                countdownHandler.sendMessage(message);
            }
        };
        // The first tick comes a second after scheduling, so the reset to 60 below is in place
        // before any decrement.
        timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
        leftSeconds = 60;
        button_time_left.setText(leftSeconds + "");
    }

    public void onClickRegister(View view) {
        // The phone number is checked before the password, so at most one toast appears.
        if (edit_text_username.getText().toString().length() == 0) {
            Toast.makeText(getContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (edit_text_password.getText().toString().length() == 0) {
            Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            String username = edit_text_username.getText().toString();
            String password = edit_text_password.getText().toString();
            waitingDialog.show();
            PetClient.register(getContext(), username, password, new PerfectAsyncHandler() {
                @Override
                public void onGetSuccess(String content) {
                    showShortToast("注册成功");
                    User user = gson.fromJson(content, User.class);
                    Contants.setCurrentUser(getContext(), user);
                    Contants.setUserName(getContext(), user.login);
                    Contants.setPassword(getContext(), user.password);
                    Contants.setUserID(getContext(), user.id);

                    // Profile setup is opened and the result is set before finish, so the result
                    // reaches LoginActivity as this screen closes.
                    SetProfileActivity.startInstance(getContext());
                    setResult(Contants.RESULT_OK);
                    finish();
                }

                @Override
                public void onGetFailure(String cause) {
                    showShortToast(cause);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    waitingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses the dialog only if it is still showing; any "code" other than 0 is shown as a
     * toast with the "error" text and logged.
     */
    private void onRegisterFinished(JSONObject result, int loginType) {
        if (waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (result.optInt("code") == 0) {

        } else {
            Toast.makeText(getContext(), "注册失败，" + result.optString("error"), Toast.LENGTH_SHORT)
                    .show();
            LogE("注册失败: " + result.toString());
        }
    }
}
