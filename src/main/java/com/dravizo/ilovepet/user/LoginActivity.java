/*
 * Login screen: after checking that username and password are non-empty, it calls PetClient.login
 * behind a waiting dialog and, on success, stores the returned user, login, password and id
 * through Contants, then closes. The right title button opens registration for a result, and a
 * successful registration closes this screen too, since the new user is already stored by then.
 */
package com.dravizo.ilovepet.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;

public class LoginActivity extends BaseActivity {

    /**
     * Passed by startInstanceForResult so the caller can recognise this screen's result in its
     * onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 955;

    private EditText edit_text_username;
    private EditText edit_text_password;

    String nickname;
    String headUrl;

    public static void startInstance(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startInstanceForResult(BaseActivity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    public void onClickBack(View view) {
        finish();
    }

    void initViews() {
        View layout_right = findViewById(R.id.layout_right);
        TextView text_view_right = (TextView) findViewById(R.id.text_view_right);
        TextView text_view_title = (TextView) findViewById(R.id.text_view_title);

        text_view_title.setText("登录");
        layout_right.setVisibility(View.VISIBLE);
        text_view_right.setText("注册");
        layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so onActivityResult can close this screen once registration
                // succeeds.
                RegisterActivity.startInstanceForResult(getContext());
            }
        });

        edit_text_username = (EditText) findViewById(R.id.edit_text_username);
        edit_text_password = (EditText) findViewById(R.id.edit_text_password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a registration that reports Contants.RESULT_OK closes the login screen; backing out
        // of registration leaves it open.
        if (requestCode == RegisterActivity.REQUEST_CODE_REGISTER && resultCode == Contants.RESULT_OK) {
            finish();
        }
    }

    public void onClickLogin(View view) {
        String userName = edit_text_username.getText().toString();
        String password = edit_text_password.getText().toString();
        // The username is checked before the password, so at most one toast appears per tap.
        if (userName.length() == 0) {
            Toast.makeText(getContext(), "请输入邮箱或手机号", Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the request and dismissed in onFinish, after the success
            // or failure callback.
            waitingDialog.show();
            PetClient.login(getContext(), userName, password, new PerfectAsyncHandler() {
                @Override
                public void onGetSuccess(String content) {
                    showShortToast("登录成功");
                    // The reply body is parsed as a User, and its login, password and id are what
                    // later screens read back from Contants.
                    User user = gson.fromJson(content, User.class);
                    Contants.setCurrentUser(getContext(), user);
                    Contants.setUserName(getContext(), user.login);
                    Contants.setPassword(getContext(), user.password);
                    Contants.setUserID(getContext(), user.id);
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
}
