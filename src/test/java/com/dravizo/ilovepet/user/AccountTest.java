/*
 * Tests login, registration, the verification-code countdown, the login gate on the launcher tabs
 * and logout. Login and registration are driven through their click handlers with fields typed by
 * type. Each validation toast is checked in the order the screen checks fields, then the server's
 * answer is awaited. Success is judged by what Contants stores: user id, login, password and the
 * logged-in flag.
 */
package com.dravizo.ilovepet.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.publish.PublishActivity;
import com.dravizo.ilovepet.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordAndStoresTheUser() throws Exception {
        User user = newMember();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onClickLogin(null);
        assertEquals("请输入邮箱或手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_text_username, user.login);
        activity.onClickLogin(null);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_text_password, "wrong");
        activity.onClickLogin(null);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Contants.isLogined(app()));
        type(activity, R.id.edit_text_password, PASSWORD);
        activity.onClickLogin(null);
        waitFor(activity::isFinishing);
        assertEquals(user.id, Contants.getUserID(app()));
        assertEquals(user.login, Contants.getUserName(app()));
        assertEquals(PASSWORD, Contants.getPassword(app()));
    }

    @Test
    public void registerFromTheLoginScreenOpensThePetProfile() throws Exception {
        User taken = newMember();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_right).performClick();
        Intent intent = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterActivity activity = next(login, RegisterActivity.class);
        activity.onClickRegister(null);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_text_username, taken.login);
        activity.onClickRegister(null);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edit_text_password, PASSWORD);
        activity.onClickRegister(null);
        // Registering an existing login is refused with "该账号已被注册"; a fresh login then succeeds and
        // leaves the app logged in.
        waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.edit_text_username, taken.login + "_new");
        activity.onClickRegister(null);
        waitFor(activity::isFinishing);
        assertEquals(taken.login + "_new", Contants.getUserName(app()));
        assertEquals(PASSWORD, Contants.getPassword(app()));
        assertTrue(Contants.isLogined(app()));
        // Success opens SetProfileActivity and sets RESULT_OK. Handing that result to the login
        // screen makes it finish too.
        next(activity, SetProfileActivity.class);
        assertEquals(Contants.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(login).receiveResult(intent, Contants.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void codeButtonCountsDownFromSixtyAndLeavesTheScreenUsable() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button timeLeft = activity.findViewById(R.id.button_time_left);
        activity.findViewById(R.id.button_get_rc_code).performClick();
        assertEquals("60", timeLeft.getText().toString());
        waitFor(() -> "59".equals(timeLeft.getText().toString()));
        assertFalse(activity.waitingDialog.isShowing());
        activity.onClickRegister(null);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        activity.timer.cancel();
    }

    @Test
    public void loginGateOpensLoginWhenLoggedOut() throws Exception {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        activity.findViewById(R.id.layout_tab_1).performClick();
        next(activity, LoginActivity.class);
        activity.findViewById(R.id.layout_tab_publish).performClick();
        next(activity, LoginActivity.class);
        logIn();
        activity.findViewById(R.id.layout_tab_publish).performClick();
        next(activity, PublishActivity.class);
        controller.pause().stop().destroy();
    }

    @Test
    public void logOutFromTheTimeLineSettings() throws Exception {
        logIn();
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        activity.findViewById(R.id.layout_tab_1).performClick();
        TabHost tabHost = activity.getTabHost();
        assertEquals(1, tabHost.getCurrentTab());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.imagebtn_back).performClick();
        SettingActivity setting = next(user, SettingActivity.class);
        setting.onClickLogout(null);
        assertFalse(Contants.isLogined(app()));
        waitFor(() -> tabHost.getCurrentTab() == 0);
        controller.pause().stop().destroy();
    }
}
