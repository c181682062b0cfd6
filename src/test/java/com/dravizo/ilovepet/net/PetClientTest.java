/*
 * Calls PetClient, NetUtils and QiNiuUtils directly against the backend, without any screen.
 * Result records whichever callback PerfectAsyncHandler delivers. call runs one request into a new
 * Result and waits until data or error is set, so each step sees the previous request's effect on
 * the server.
 */
package com.dravizo.ilovepet.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.user.SetProfileTest;
import com.dravizo.ilovepet.utils.qiniu.QiNiuUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

public class PetClientTest extends AppTest {

    /**
     * A finished request is expected to fill data or error; the other stays null, which is how
     * call tells when to stop waiting.
     */
    static class Result extends PerfectAsyncHandler {
        String data;
        String error;

        @Override
        public void onGetSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onGetFailure(String error) {
            this.error = error;
        }
    }

    static Result call(Consumer<Result> request) {
        Result result = new Result();
        request.accept(result);
        waitFor(() -> result.data != null || result.error != null);
        return result;
    }

    static JsonObject object(Result result) {
        // Only valid for a successful Result whose data is a JSON object; an error leaves data
        // null.
        return JsonParser.parseString(result.data).getAsJsonObject();
    }

    @Test
    public void followFeedProfileAndChangesReachTheBackend() throws Exception {
        User me = logIn();
        User other = newMember();
        newArticle(other.id, "followed moment");
        Context context = app();

        call(r -> PetClient.add_follow(context, other.id, r));
        // After following, the other member's article is first on page 0 of the followed feed.
        // After unfollowing, that page is the empty array "[]".
        JsonArray followed = JsonParser.parseString(call(r -> PetClient.get_followed_article_list(context, 0, r)).data)
                .getAsJsonArray();
        assertEquals("followed moment", followed.get(0).getAsJsonObject().get("description").getAsString());
        call(r -> PetClient.cancel_follow(context, other.id, r));
        assertEquals("[]", call(r -> PetClient.get_followed_article_list(context, 0, r)).data);

        // The nickname and avatar contain plus, ampersand, hash, percent, spaces and Chinese
        // characters. Reading them back unchanged shows they survive encoding to and from the
        // server.
        call(r -> PetClient.change_nickname(context, "猫+狗&#%", r));
        call(r -> PetClient.change_avatar(context, "http://pictures/a b.jpg?e=1&token=x#y%", r));
        JsonObject profile = object(call(r -> PetClient.get_profile(context, me.id, r)));
        assertEquals("猫+狗&#%", profile.get("nickname").getAsString());
        assertEquals("http://pictures/a b.jpg?e=1&token=x#y%", profile.get("avatar").getAsString());
        // Nickname and gender change together in one request; gender 1 is then read back from the
        // profile.
        call(r -> PetClient.change_nickname_and_gender(context, "团子#1", 1, r));
        profile = object(call(r -> PetClient.get_profile(context, me.id, r)));
        assertEquals("团子#1", profile.get("nickname").getAsString());
        assertEquals(1, profile.get("gender").getAsInt());
    }

    @Test
    public void uploadedPictureIsServedAtItsAddress() throws Exception {
        logIn();
        File picture = SetProfileTest.picture(30, 30);
        // A one-element array lets the upload callback store its ResponseInfo, since a lambda
        // cannot assign a local variable.
        ResponseInfo[] info = new ResponseInfo[1];
        QiNiuUtils.upload(app(), QiNiuUtils.BUCKET, picture.getAbsolutePath(), "served.jpg",
                (String key, ResponseInfo responseInfo, JSONObject response) -> info[0] = responseInfo);
        waitFor(() -> info[0] != null);
        assertTrue(info[0].toString(), info[0].isOK());
        // The bytes downloaded from the article URL must equal the uploaded file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                new URL(QiNiuUtils.getArticleURL("served.jpg")).openStream().readAllBytes());
    }

    @Test
    public void noNetworkIsReportedAsAFailure() {
        // A null active network makes the device look offline. Both post and postJSON must then
        // report "网络连接失败" through onGetFailure.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("网络连接失败", call(r -> NetUtils.post(app(), UrlUtils.latest(0), new RequestParams(), r)).error);
        assertEquals("网络连接失败", call(r -> NetUtils.postJSON(app(), UrlUtils.register(), new JSONObject(), r)).error);
    }
}
