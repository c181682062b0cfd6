/*
 * Robolectric tests of SetProfileActivity, the screen that edits the logged-in member's pet, each
 * starting from a fresh login made through AppTest helpers. The main test loads a pet seeded by
 * TimelineTest.withPet. It changes gender and birthday through their dialogs and uploads an
 * avatar, first from the album and then from the camera. It then saves and reads the pet back
 * through the API to check what was stored. The other tests cover a pet saved without a birthday,
 * the order of the checks made on save, and the way to the breed screen.
 */
package com.dravizo.ilovepet.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.MyActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.utils.qiniu.QiNiuUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class SetProfileTest extends AppTest {

    /** A JPEG picture of the given size, as the camera or album would leave it. */
    public static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        // A new BufferedImage is all zero, so the file holds a plain black JPEG; only the size
        // differs between calls, which keeps the album and camera uploads from having the same
        // bytes.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    static String text(Activity activity, int id) {
        // The cast throws ClassCastException if the view with this id is not an EditText.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsThePetChangesItUploadsAnAvatarAndSaves() throws Exception {
        // withPet stores gender 1, birthday 2015-3-7 and nickname Lucky plus the member id; the
        // screen shows gender 1 as 女 and the date unpadded, as it was stored.
        User me = TimelineTest.withPet(logIn(), 1);
        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        // The fields fill in only once the pet has loaded, so the test waits for the name before
        // reading the others.
        waitFor(() -> text(activity, R.id.edit_text_name).equals("Lucky" + me.id));
        assertEquals("女", text(activity, R.id.edit_text_gender));
        assertEquals("2015-3-7", text(activity, R.id.edit_text_birthday));

        // The click handlers are called directly with a null View; each opens a dialog that the
        // next lines work through.
        activity.onClickGender(null);
        TimelineTest.chooseInList("男");
        assertEquals("男", text(activity, R.id.edit_text_gender));
        activity.onClickBirthday(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 with day 9 makes the field read 2016-1-9,
        // with month and day unpadded.
        picker.updateDate(2016, 0, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(activity, R.id.edit_text_birthday).equals("2016-1-9"));
        // After unsaved changes, Back asks whether to save them; the test only checks the question
        // and carries on with the same screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("要保存更改吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.image_view_avatar).performClick();
        TimelineTest.chooseInList("从相册选择");
        // Choosing the album starts an activity for result; the test answers it with the Uri of a
        // 40 by 30 picture, as an album app would.
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(40, 30))));
        waitFor(() -> activity.pet.avatar.startsWith(QiNiuUtils.DOWNLOAD_URL + "avatar_"));
        // Stripping DOWNLOAD_URL leaves the upload key, which is looked up on the test server to
        // see that bytes were stored.
        assertTrue(server.file(activity.pet.avatar.substring(QiNiuUtils.DOWNLOAD_URL.length())).length > 0);

        // Each test has its own external storage; the static path still names the first test's.
        Contants.SCREEN_CACHE_PATH = Environment.getExternalStorageDirectory() + "/sampleuser/picture/sharecache/";
        activity.findViewById(R.id.image_view_avatar).performClick();
        TimelineTest.chooseInList("拍照");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        byte[] photo = Files.readAllBytes(picture(30, 40).toPath());
        // The camera request carries its output Uri in EXTRA_OUTPUT; the test writes the photo
        // there itself and returns a result with no data Intent, so the activity has to read the
        // picture from that Uri.
        try (OutputStream out = activity.getContentResolver()
                .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // The album avatar is kept so the wait below can tell when the camera upload has replaced
        // it.
        String fromAlbum = activity.pet.avatar;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !activity.pet.avatar.equals(fromAlbum));
        assertArrayEquals(photo, server.file(activity.pet.avatar.substring(QiNiuUtils.DOWNLOAD_URL.length())));

        // onClickRight saves: the screen finishes and broadcasts ACTION_REFRESH_USER, and the
        // backend then holds the new values.
        activity.onClickRight(null);
        waitFor(activity::isFinishing);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(intent -> MyActivity.ACTION_REFRESH_USER.equals(intent.getAction())));
        JsonObject pet = api("member/get_first_pet/?pet_uid=" + me.id, null).getAsJsonObject("data");
        // Choosing 男 stored gender 0, the other value from the 1 that was shown as 女.
        assertEquals(0, pet.get("gender").getAsInt());
        assertEquals("2016-1-9", pet.get("born").getAsString());
        assertEquals(activity.pet.avatar, pet.get("avatar").getAsString());
    }

    @Test
    public void aPetWithoutABirthdayLoadsAndClosesOnBack() throws Exception {
        User me = logIn();
        // Only a name and gender are saved, so this pet has no avatar, birthday, species or breed.
        JsonObject body = new JsonObject();
        body.addProperty("pet_uid", me.id);
        body.addProperty("nickname", "Nameless");
        body.addProperty("gender", 0);
        api("member/set_profile_and_pet/", body);
        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.edit_text_name).equals("Nameless"));
        // Nothing was changed, so onClickBack finishes the screen at once, without asking to save.
        activity.onClickBack(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveRefusesMissingAvatarNameGenderAndBirthday() throws Exception {
        logIn();
        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        // The member has no pet yet; each save attempt toasts about the first missing field, in
        // the order avatar, name, gender, birthday, and the test fills that field before the next
        // attempt.
        activity.onClickRight(null);
        assertEquals("请选择爱宠的美图作为您的头像", ShadowToast.getTextOfLatestToast());
        // Fields of activity.pet are set directly to skip the picture and gender dialogs; no
        // upload is made.
        activity.pet.avatar = "http://picture";
        activity.onClickRight(null);
        assertEquals("请填写爱宠的名字", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edit_text_name)).setText("Lucky");
        activity.onClickRight(null);
        assertEquals("请选择爱宠的性别", ShadowToast.getTextOfLatestToast());
        activity.pet.gender = 0;
        activity.onClickRight(null);
        assertEquals("请选择爱宠的生日", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void breedFieldOpensTheBreedScreenAndBackReturns() throws Exception {
        logIn();
        SetProfileActivity profile = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        // A real click on the breed field, not a handler call, opens BreedActivity.
        profile.findViewById(R.id.edit_text_race).performClick();
        BreedActivity activity = next(profile, BreedActivity.class);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("品种"));
        // Back closes only the breed screen; the profile screen under it stays open.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(!profile.isFinishing());
    }
}
