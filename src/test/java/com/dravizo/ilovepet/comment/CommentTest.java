/*
 * Drives the article screen against the backend. Comments are seeded through the API, and the
 * article is reached by clicking its row in the square feed. The tests then check comment paging,
 * posting, replying, the login gate and the picture viewer. The shared helpers comment and open
 * are the setup steps each test reuses. The counts below assume pages of 20 comments: 22 seeded
 * comments give 20 on the first load and 22 after one more page.
 */
package com.dravizo.ilovepet.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.UrlUtils;
import com.dravizo.ilovepet.publish.PhotoActivity;
import com.dravizo.ilovepet.square.SquareActivity;
import com.dravizo.ilovepet.user.LoginActivity;
import com.dravizo.ilovepet.user.ProfileActivity;
import com.dravizo.ilovepet.utils.ui.loadmorelistview.PagingListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CommentTest extends AppTest {

    /**
     * Publishes one comment as the given member straight through the API, bypassing the UI, so the
     * screen finds it already present when opened.
     */
    static void comment(int uid, int articleId, String content) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("pet_uid", uid);
        body.addProperty("article_id", articleId);
        body.addProperty("content", content);
        api("comment/publish_normal/", body);
    }

    /** Opens the article screen from its row in the feed. */
    static CommentActivity open(String description) {
        // The square feed is built fresh each time, so the article must be on its first page for
        // the row lookup by description to find it.
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        row(square.findViewById(R.id.list_view), description).performClick();
        return next(square, CommentActivity.class);
    }

    @Test
    public void articleScreenPagesCommentsAndPostsCommentsAndReplies() throws Exception {
        User me = logIn();
        User other = newMember();
        int id = newArticle(other.id, "with comments", UrlUtils.BASE_URL + "qiniu/none.jpg");
        for (int i = 0; i < 22; i++) {
            comment(other.id, id, "comment " + i);
        }
        CommentActivity activity = open("with comments");
        PagingListView list = activity.findViewById(R.id.list_view);
        // Child 0 of the list is the article header, not a comment.
        assertTrue(texts(list.getChildAt(0)).contains("with comments"));
        // "comment 21" is the newest seeded comment, so finding its row shows the first page is on
        // screen.
        row(list, "comment 21");
        assertEquals(20, activity.data.size());
        // Selecting position 20, just past the 20 loaded rows, makes the paging list fetch the
        // next page, which holds the last 2 comments.
        list.setSelection(20);
        waitFor(() -> activity.data.size() == 22);
        // The second page returned 2 items, fewer than a full page, so the list stops offering
        // more.
        assertFalse(list.hasMoreItems());

        EditText box = activity.findViewById(R.id.edit_text_comment);
        // Sending with an empty box only shows a toast; nothing is added to data.
        activity.onClickSendComment(null);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        box.setText("first!");
        activity.onClickSendComment(null);
        // The new comment goes in at index 0; waiting for a non-zero id waits until the posted
        // comment has been given its id.
        waitFor(() -> "first!".equals(activity.data.get(0).content) && activity.data.get(0).id != 0);
        // 22 seeded comments plus the one just posted give the count 23.
        assertEquals("23", activity.text_view_comment_number.getText().toString());

        // Posting shifted the former first comment from index 0 to index 1.
        assertEquals("comment 21", activity.data.get(1).content);
        // List position 2 is data index 1, because the header takes position 0. Clicking it
        // targets "comment 21", written by other, so the box switches to reply mode.
        list.performItemClick(null, 2, 0);
        assertEquals("回复: " + other.nickname, box.getHint().toString());
        box.setText("reply");
        activity.onClickSendComment(null);
        waitFor(() -> activity.data.get(0).at_user != null && activity.data.get(0).id != 0);
        assertEquals(other.id, activity.data.get(0).at_user.id);
        // After one send the hint drops back to the plain "回复", so reply mode lasts for a single
        // comment.
        assertEquals("回复", box.getHint().toString());
        list.setSelection(0);
        // A reply row reads reply marker, target nickname, full-width colon, then the content.
        View reply = row(list, "回复" + other.nickname + " ：reply");
        assertTrue(texts(reply).contains(me.nickname));
        reply.findViewById(R.id.image_view_avatar).performClick();
        // The avatar on the reply row belongs to its author, me, so the profile screen gets my id
        // in extra1.
        assertEquals(me.id, next(activity, ProfileActivity.class).getIntent().getIntExtra("extra1", 0));
    }

    @Test
    public void aFailedNextPageStepsThePageBack() throws Exception {
        User author = newMember();
        int id = newArticle(author.id, "removed while read", UrlUtils.BASE_URL + "qiniu/none.jpg");
        for (int i = 0; i < 21; i++) {
            comment(author.id, id, "comment " + i);
        }
        CommentActivity activity = open("removed while read");
        row(activity.findViewById(R.id.list_view), "comment 20");
        api("article/remove/?article_id=" + id + "&pet_uid=" + author.id, null);
        activity.LoadRemainData();
        assertEquals(1, activity.page);
        waitFor(() -> activity.page == 0);
    }

    @Test
    public void commentBoxNeedsLogin() throws Exception {
        User author = newMember();
        newArticle(author.id, "gate", UrlUtils.BASE_URL + "qiniu/none.jpg");
        Contants.logout(app());
        CommentActivity activity = open("gate");
        ((EditText) activity.findViewById(R.id.edit_text_comment)).setText("x");
        next(activity, LoginActivity.class);
    }

    @Test
    public void picturesOpenTheViewerAndAvatarsOpenTheProfile() throws Exception {
        User author = newMember();
        String[] pictures = fourMissingPictures("missing");
        newArticle(author.id, "four pictures", pictures);
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class).setup().get();
        View row = row(square.findViewById(R.id.list_view), "four pictures");
        opensTheViewerAtEach(square, pictureCells(row, pictures));
        row.findViewById(R.id.image_view_avatar).performClick();
        assertEquals(author.id, next(square, ProfileActivity.class).getIntent().getIntExtra("extra1", 0));

        row.performClick();
        CommentActivity activity = next(square, CommentActivity.class);
        View header = ((ListView) activity.findViewById(R.id.list_view)).getChildAt(0);
        opensTheViewerAtEach(activity, pictureCells(header, pictures));
    }

    /**
     * Clicks each cell in turn and expects the viewer title to read position over total; for
     * example, the third of four cells gives "3/4".
     */
    static void opensTheViewerAtEach(android.app.Activity activity, List<View> cells) {
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).performClick();
            PhotoActivity viewer = next(activity, PhotoActivity.class);
            assertEquals((i + 1) + "/" + cells.size(),
                    ((TextView) viewer.findViewById(R.id.text_view_title)).getText().toString());
        }
    }
}
