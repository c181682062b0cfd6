/*
 * Checks that the launcher shows its two tabs and reloads the logged-in account by itself. The
 * test logs in, then blanks the in-memory current user. It then waits for that user to come back
 * and for the refresh-completed broadcast.
 */
package com.dravizo.ilovepet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravizo.ilovepet.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsTabsAndLogsInAgain() throws Exception {
        User user = logIn();
        // Replacing the stored user with an empty one means the later id match can only come from
        // MyActivity fetching the account again, not from what logIn left in memory.
        Contants.setCurrentUser(app(), new User());
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        System.out.println("MyActivity shows: " + texts(activity.getWindow().getDecorView()));
        assertTrue(texts(activity.findViewById(R.id.layout_tab_0)).contains("首页"));
        assertTrue(texts(activity.findViewById(R.id.layout_tab_1)).contains("我的"));
        waitFor(() -> Contants.getCurrentUser().id == user.id);
        assertEquals(user.login, Contants.getCurrentUser().login);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(intent -> MyActivity.ACTION_REFRESH_USER_COMPLETED.equals(intent.getAction())));
        // The controller is walked through pause, stop and destroy in lifecycle order so the
        // activity does not outlive the test.
        controller.pause().stop().destroy();
    }
}
