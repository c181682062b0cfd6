/*
 * Robolectric tests of the timeline screens: UserActivity for the logged-in member's own posts and
 * ProfileActivity for another member's. Each test logs in, seeds posts and sometimes a pet over
 * the API, builds the activity and checks its list rows, header, title and message badge.
 * SetProfileTest also uses the two helpers here. withPet seeds a complete pet and stores the
 * refreshed member as the current user. chooseInList clicks a row of the latest list dialog.
 */
package com.dravizo.ilovepet.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.message.MessageActivity;
import com.dravizo.ilovepet.models.Message;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Arrays;

public class TimelineTest extends AppTest {

    /** Sets the logged-in member's profile and pet on the backend and logs in again. */
    static User withPet(User user, int gender) throws Exception {
        // Every pet field is sent, including the fixed birthday, species and breed that the
        // timeline tests look for.
        JsonObject body = new JsonObject();
        body.addProperty("pet_uid", user.id);
        body.addProperty("nickname", "Lucky" + user.id);
        body.addProperty("gender", gender);
        body.addProperty("avatar", UrlUtils.BASE_URL + "qiniu/none.jpg");
        body.addProperty("born", "2015-3-7");
        body.addProperty("species", "狗");
        body.addProperty("breed", "拉布拉多");
        api("member/set_profile_and_pet/", body);
        // Logging in again fetches the member together with the new pet; the password is
        // URL-encoded because it travels in the query string.
        User again = new Gson().fromJson(api("member/login/?login=" + user.login + "&password="
                + URLEncoder.encode(PASSWORD, "UTF-8"), null).get("data"), User.class);
        // Storing the refreshed user as current means screens built afterwards start from it.
        Contants.setCurrentUser(app(), again);
        return again;
    }

    /** Clicks the row of the latest list dialog that shows text. */
    static void chooseInList(String text) {
        // Only the latest dialog is searched, so this must run after that dialog is shown and
        // before another opens.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first touchable TextView whose text matches exactly is clicked; if none matches, the
        // test fails with the missing text in the message.
        for (View view : root.getTouchables()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void ownTimeLineShowsHeaderArticlesBornRowAndBadge() throws Exception {
        // Gender 0 is the male pet, checked below through the gender icon's drawable.
        User me = withPet(logIn(), 0);
        newArticle(me.id, "moment one", UrlUtils.BASE_URL + "qiniu/none.jpg");
        String[] pictures = fourMissingPictures("moment");
        // The same picture URLs are given to the post and later to pictureCells, so the cells can
        // be checked against them.
        newArticle(me.id, "moment two", pictures);
        // Two messages are queued before the screen opens, which the badge shows as 2.
        MessageActivity.addMessage(app(), new Message());
        MessageActivity.addMessage(app(), new Message());
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        View header = list.getChildAt(0);
        // The header fills in after the timeline loads: 0 days recorded for a member created
        // moments ago, and 2 moments for the two posts.
        waitFor(() -> texts(header).contains("已记录0天 共2个瞬间"));
        assertTrue(texts(header).contains(me.nickname));
        assertEquals(R.drawable.male, shadowOf(((ImageView) header.findViewById(R.id.image_view_gender))
                .getDrawable()).getCreatedFromResId());
        pictureCells(row(list, "moment two"), pictures);
        row(list, "moment one");
        // The birthday stored as 2015-3-7 shows as 2015-03-07, in a row that also carries the
        // breed and species set by withPet.
        View born = row(list, "2015-03-07");
        assertTrue(texts(born).contains("拉布拉多"));
        assertTrue(texts(born).contains("狗"));

        TextView badge = activity.findViewById(R.id.text_view_notification_num);
        assertEquals("2", badge.getText().toString());
        // Four more make six messages, and the badge then shows n instead of a number.
        for (int i = 0; i < 4; i++) {
            MessageActivity.addMessage(app(), new Message());
        }
        waitFor(() -> "n".equals(badge.getText().toString()));

        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("设置", "消息")));
        // The right button opens the messages and the header avatar opens the profile editor; next
        // is given the class each click is expected to start.
        activity.findViewById(R.id.imagebtn_right).performClick();
        next(activity, MessageActivity.class);
        header.findViewById(R.id.image_view_avatar).performClick();
        next(activity, SetProfileActivity.class);
    }

    @Test
    public void anotherMembersTimeLine() throws Exception {
        logIn();
        User other = newMember();
        newArticle(other.id, "their moment", UrlUtils.BASE_URL + "qiniu/none.jpg");
        newArticle(other.id, "no pictures");
        // The member's id goes in as extra1, and only create() runs so the receiver can be driven
        // before the activity starts.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app(), ProfileActivity.class).putExtra("extra1", other.id)).create();
        ProfileActivity activity = controller.get();
        // The login's refresh can come before the profile has loaded.
        activity.receiver.onReceive(activity, new Intent(MyActivity.ACTION_REFRESH_USER_COMPLETED));
        controller.start().resume().visible();
        ListView list = activity.findViewById(R.id.list_view);
        View row = row(list, "their moment");
        pictureCells(row, UrlUtils.BASE_URL + "qiniu/none.jpg");
        // The row just bound to their moment is handed to rebind for the post with no pictures,
        // and pictureCells is then called with no URLs for it.
        pictureCells(rebind(list, "no pictures", row));
        assertEquals("时光机", ((TextView) activity.findViewById(R.id.text_view_title)).getText().toString());
    }

    @Test
    public void longPressDeletesAnOwnPost() throws Exception {
        User me = logIn();
        // The post's id is kept to ask for its comments after it is deleted.
        int id = newArticle(me.id, "delete me", UrlUtils.BASE_URL + "qiniu/none.jpg");
        newArticle(me.id, "keep me", UrlUtils.BASE_URL + "qiniu/none.jpg");
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // A long click on an own post offers deletion in a list dialog, and choosing it asks for
        // confirmation before anything is removed.
        row(list, "delete me").performLongClick();
        chooseInList("删除该条记录");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除该条记录吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list changes only after the server answers; just the other post should remain, both
        // on screen and on the backend.
        waitFor(() -> activity.data.size() == 1);
        assertEquals("keep me", activity.data.get(0).description);
        assertEquals(1, api("article/get_time_line/?uid=" + me.id, null).get("total").getAsInt());
        // Asking for the deleted post's comments is refused, since the post no longer exists, so
        // err is not 200.
        assertTrue(api("comment/get/?article_id=" + id + "&page=0", null).get("err").getAsInt() != 200);
    }
}
