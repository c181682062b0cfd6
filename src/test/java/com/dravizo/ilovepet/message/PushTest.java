/*
 * Simulates push deliveries by broadcasting JPush intent actions to the app. It then checks what
 * the app counts, notifies, lists and opens. push sends one broadcast carrying at most one string
 * extra, and message wraps it with a JSON message payload. The tests cover the unread counter,
 * notifications depending on whether the launcher is in front, the message list layout per type,
 * and where opening a notification leads.
 */
package com.dravizo.ilovepet.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.comment.CommentActivity;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTest {

    /**
     * A null key sends the bare action with no extra.
     */
    static void push(String action, String key, String value) {
        Intent intent = new Intent(action);
        if (key != null) {
            intent.putExtra(key, value);
        }
        app().sendBroadcast(intent);
        waitFor(() -> true);
    }

    /**
     * Builds the payload by string concatenation with login fixed to "Tom" and created_at 1.
     * Content is inserted unescaped, so callers pass text without quotes or backslashes.
     */
    static void message(int type, String content, int articleId) {
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", JPushInterface.EXTRA_MESSAGE, "{\"type\":" + type
                + ",\"content\":\"" + content + "\",\"article_id\":" + articleId + ",\"login\":\"Tom\",\"created_at\":1}");
    }

    @Test
    public void pushedMessagesAreStoredNotifiedAndListed() {
        // One type-100 message raises the stored count to 1 and posts one notification.
        message(100, "nice dog", 7);
        assertEquals(1, MessageActivity.getMessageNumber(app()));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Opening the message screen resets the unread count to 0.
        assertEquals(0, MessageActivity.getMessageNumber(app()));
        message(101, "", 7);
        message(102, "welcome", 0);
        message(104, "thanks", 8);
        ListView list = activity.findViewById(R.id.list_view);
        // The list then holds four rows, the type-100 message plus the three new ones, listed
        // newest first.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(texts(row(list, "回复你：thanks")).contains("Tom"));
        assertTrue(texts(row(list, "系统通知")).contains("welcome"));
        assertTrue(texts(row(list, "nice dog")).contains("Tom"));
        // Newest first puts the type-101 message at child 2. That type shows a heart and hides the
        // content line.
        View vote = list.getChildAt(2);
        assertEquals(View.VISIBLE, vote.findViewById(R.id.image_view_heart).getVisibility());
        assertEquals(View.GONE, vote.findViewById(R.id.text_view_content).getVisibility());

        // Clicking a reply row starts the comment screen with an Article in extra1 whose id
        // matches the message's article_id, 8.
        row(list, "回复你：thanks").performClick();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(8, ((Article) comment.getSerializableExtra("extra1")).id);
    }

    @Test
    public void aMessageIsNotifiedOnlyWhileTheAppIsNotInFront() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        message(100, "in front", 7);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        controller.pause().stop();
        message(100, "after home", 7);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        controller.destroy();
    }

    @Test
    public void openingANotificationOpensTheArticleOrTheApp() throws Exception {
        User author = newMember();
        int id = newArticle(author.id, "pushed article");
        // Opening a notification whose extra has type 100 and an article_id starts CommentActivity
        // with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from the
        // application context.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", JPushInterface.EXTRA_EXTRA, "{\"type\":100,\"article_id\":" + id + "}");
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Feeding the started intent to a real CommentActivity checks that it carries enough to
        // load the article header and its author.
        CommentActivity article = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        View header = ((ListView) article.findViewById(R.id.list_view)).getChildAt(0);
        waitFor(() -> texts(header).contains("pushed article"));
        assertTrue(texts(header).contains(author.nickname));

        // An opened notification without the expected extra falls back to starting MyActivity,
        // again as a new task.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "other", "x");
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
