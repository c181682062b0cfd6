/*
 * Covers publishing a moment. The first test uses the publish screen to pick pictures, delete one
 * in the viewer and queue the post. The second puts a post straight into the PublishCache queue
 * and lets MyActivity's startup upload and publish it. The shared link is PublishCache: the first
 * test checks what is written to it, and the second checks that it is drained and the result
 * appears on the timeline with the large picture shrunk.
 */
package com.dravizo.ilovepet.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.PublishCache;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.user.SetProfileTest;
import com.dravizo.ilovepet.utils.qiniu.QiNiuUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class PublishTest extends AppTest {

    @Test
    public void pickPicturesDeleteOneAndQueueThePost() throws Exception {
        logIn();
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_image_set);
        // With no photos the grid has one cell, the add cell.
        assertEquals(1, grid.getAdapter().getCount());
        // Description is validated before pictures, so each toast appears only once the earlier
        // field is filled.
        activity.onClickRight(null);
        assertEquals("请写一些爱宠的新鲜事吧", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_whatsup_input)).setText("new moment");
        activity.onClickRight(null);
        assertEquals("请上传爱宠的美图和大家分享", ShadowToast.getTextOfLatestToast());

        // With no photos, position 0 opens the picker for a result. It answers with two paths
        // under SELECTED_PHOTOS, giving 3 cells: two photos plus the add cell.
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        String first = SetProfileTest.picture(20, 20).getAbsolutePath();
        String second = SetProfileTest.picture(20, 20).getAbsolutePath();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(first, second))));
        assertEquals(3, grid.getAdapter().getCount());

        // Once photos exist, position 0 is the first photo and opens the viewer at "1/2", with the
        // delete button shown.
        grid.performItemClick(null, 0, 0);
        PhotoActivity viewer = next(activity, PhotoActivity.class);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.text_view_title)).getText().toString());
        View delete = viewer.findViewById(R.id.layout_right);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirming the dialog removes the first photo. photos is static and shared with the
        // viewer, so the test waits on the class field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PublishActivity.photos.size() == 1);
        assertEquals(second, PublishActivity.photos.get(0));

        // A valid post is queued rather than sent. The cache stores the description and image as a
        // JSON array of local paths, and the screen finishes.
        activity.onClickRight(null);
        assertEquals("已经把您的作品添加到上传队列了，稍后您就可以看到啦", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        PublishCache queued = PublishCache.getOneCache(app());
        assertEquals("new moment", queued.description);
        assertEquals(second, JsonParser.parseString(queued.image).getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void publishManagerShrinksUploadsAndPublishesTheQueue() throws Exception {
        User me = logIn();
        JsonArray paths = new JsonArray();
        paths.add(SetProfileTest.picture(2484, 1000).getAbsolutePath());
        paths.add(SetProfileTest.picture(300, 200).getAbsolutePath());
        // The queue is filled directly, with one picture 2484 pixels wide and one 300 wide.
        PublishCache.addToCache(app(), new PublishCache(app(), "queued moment", paths.toString()));
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        // Starting MyActivity processes the queue; an empty cache marks the post as published.
        waitFor(() -> PublishCache.getOneCache(app()) == null);
        controller.pause().stop().destroy();

        JsonObject article = api("article/get_time_line/?uid=" + me.id, null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("queued moment", article.get("description").getAsString());
        JsonArray images = JsonParser.parseString(article.get("image").getAsString()).getAsJsonArray();
        assertEquals(2, images.size());
        String url = images.get(0).getAsString();
        assertTrue(url.startsWith(QiNiuUtils.DOWNLOAD_URL));
        // The stored file is looked up on the test server by the key after the download prefix.
        byte[] served = server.file(url.substring(QiNiuUtils.DOWNLOAD_URL.length()));
        // The 2484-pixel picture comes back 1242 wide, half its width.
        assertEquals(1242, ImageIO.read(new ByteArrayInputStream(served)).getWidth());
        assertNull(PublishCache.getOneCache(app()));
    }
}
