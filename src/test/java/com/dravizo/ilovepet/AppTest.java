package com.dravizo.ilovepet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.StubServer;

import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in backend once and points the app's settings at it; helpers shared by the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    protected static int logins;

    /** Every member's password: it holds the characters that a URL gives a meaning. */
    protected static final String PASSWORD = "pw#&+%";

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = new StubServer(0, "test-secret");
            String base = "http://127.0.0.1:" + server.getPort() + "/";
            System.setProperty("ilovepet.base_url", base);
            System.setProperty("ilovepet.qiniu.upload_host", base + "qiniu/");
            System.setProperty("ilovepet.qiniu.download_url", base + "qiniu/");
            System.setProperty("ilovepet.qiniu.access_key", "test-access");
            System.setProperty("ilovepet.qiniu.secret_key", "test-secret");
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until condition holds, for at most thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** A call to the stand-in backend as the app makes it: GET, or POST with a JSON body. */
    protected static JsonObject api(String path, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(UrlUtils.BASE_URL + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Registers a new member and returns it. */
    protected static User newMember() throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("login", "member" + (++logins) + "_" + System.nanoTime());
        body.addProperty("password", PASSWORD);
        return new Gson().fromJson(api("member/register/", body).get("data"), User.class);
    }

    /** Registers a new member and stores it as the logged-in user, as LoginActivity does. */
    protected static User logIn() throws IOException {
        User user = newMember();
        Contants.setCurrentUser(app(), user);
        Contants.setUserName(app(), user.login);
        Contants.setPassword(app(), user.password);
        Contants.setUserID(app(), user.id);
        return user;
    }

    /** Publishes an article as uid with the given picture addresses and returns its id. */
    protected static int newArticle(int uid, String description, String... images) throws IOException {
        JsonArray array = new JsonArray();
        for (String image : images) {
            array.add(image);
        }
        JsonObject body = new JsonObject();
        body.addProperty("pet_uid", uid);
        body.addProperty("image", array.toString());
        body.addProperty("description", description);
        return api("article/publish/", body).getAsJsonObject("data").get("id").getAsInt();
    }

    /** Builds the activity that activity started last, as Android would. */
    protected static <T extends Activity> T next(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown row of list whose texts include text. */
    protected static View row(ListView list, String text) {
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; ; i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
    }

    /** Four picture addresses on the stand-in that serves none of them, so each stays loading. */
    protected static String[] fourMissingPictures(String name) {
        String[] pictures = new String[4];
        for (int i = 0; i < 4; i++) {
            pictures[i] = UrlUtils.BASE_URL + "qiniu/" + name + i + ".jpg";
        }
        return pictures;
    }

    /** The picture cells that view shows, in order; the n-th must be loading the n-th of pictures. */
    protected static List<View> pictureCells(View view, String... pictures) {
        List<View> cells = new ArrayList<>();
        for (int id : new int[] {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6,
                R.id.image7, R.id.image8, R.id.image9}) {
            ImageView cell = view.findViewById(id);
            if (cell.isShown()) {
                String loading = ImageLoader.getInstance().getLoadingUriForView(cell);
                assertTrue(loading, loading.startsWith(pictures[cells.size()] + "_"));
                cells.add(cell);
            }
        }
        assertEquals(pictures.length, cells.size());
        return cells;
    }

    /** Binds the row of list that shows text into view, as the list does when it recycles view. */
    protected static View rebind(ListView list, String text, View view) {
        return list.getAdapter().getView(list.getPositionForView(row(list, text)), view, list);
    }

    /** Every text that view and its children show. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
