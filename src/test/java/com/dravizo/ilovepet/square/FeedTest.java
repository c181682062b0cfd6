/*
 * Checks the square feed against the backend: first page and scroll paging, voting from a row, and
 * row recycling. latest reads page 0 of the latest feed through the API to confirm server state.
 * uncheckedLatest lets that check run inside a waitFor condition.
 */
package com.dravizo.ilovepet.square;

import com.dravizo.ilovepet.AppTest;
import com.dravizo.ilovepet.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.models.User;
import com.dravizo.ilovepet.net.UrlUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedTest extends AppTest {

    /**
     * Only page 0 is searched, so the article must be among the newest. An absent id fails with an
     * AssertionError naming it.
     */
    static JsonObject latest(int uid, int articleId) throws Exception {
        for (JsonElement article : api("article/latest/?page=0&pet_uid=" + uid, null).getAsJsonArray("data")) {
            if (article.getAsJsonObject().get("id").getAsInt() == articleId) {
                return article.getAsJsonObject();
            }
        }
        throw new AssertionError("article " + articleId + " not in latest");
    }

    @Test
    public void feedShowsLatestAndLoadsTheNextPageOnScroll() throws Exception {
        User author = newMember();
        // 25 articles: page 0 holds the 20 newest, "feed 24" down to "feed 5", so index 20 after
        // paging is "feed 4".
        for (int i = 0; i < 25; i++) {
            newArticle(author.id, "feed " + i, UrlUtils.BASE_URL + "qiniu/none.jpg");
        }
        SquareActivity activity = Robolectric.buildActivity(SquareActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        View row = row(list, "feed 24");
        assertTrue(texts(row).contains(author.nickname));
        // A just-created article shows the relative time "刚刚".
        assertTrue(texts(row).contains("刚刚"));
        assertEquals(20, list.getAdapter().getCount());
        // Selecting the last row, position 19, makes the list load the next page.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() > 20);
        assertEquals("feed 4", ((Article) activity.data.get(20)).description);
    }

    @Test
    public void voteAndUnvoteFromARow() throws Exception {
        User me = logIn();
        int id = newArticle(me.id, "vote me", UrlUtils.BASE_URL + "qiniu/none.jpg");
        SquareActivity activity = Robolectric.buildActivity(SquareActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // The row shows the count 1 and the active heart right after the click. The test then
        // waits for the server to report the vote.
        row(list, "vote me").findViewById(R.id.layout_like).performClick();
        View row = row(list, "vote me");
        assertEquals("1", ((TextView) row.findViewById(R.id.text_view_vote)).getText().toString());
        assertEquals(R.drawable.dongtai_heart_active, shadowOf(((ImageView) row.findViewById(R.id.image_view_vote))
                .getDrawable()).getCreatedFromResId());
        waitFor(() -> uncheckedLatest(me.id, id).get("voted").getAsInt() == 1);
        // A second click on the same row takes the vote back, to 0 both on screen and on the
        // server.
        row.findViewById(R.id.layout_like).performClick();
        assertEquals("0", ((TextView) row(list, "vote me").findViewById(R.id.text_view_vote)).getText().toString());
        waitFor(() -> uncheckedLatest(me.id, id).get("vote").getAsInt() == 0);
    }

    @Test
    public void aRecycledRowShowsNoPictureCellsForAPostWithoutPictures() throws Exception {
        User author = newMember();
        newArticle(author.id, "no pictures");
        String[] pictures = fourMissingPictures("recycled");
        newArticle(author.id, "four to recycle", pictures);
        SquareActivity activity = Robolectric.buildActivity(SquareActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        View row = row(list, "four to recycle");
        pictureCells(row, pictures);
        View recycled = rebind(list, "no pictures", row);
        assertTrue(texts(recycled).contains("no pictures"));
        pictureCells(recycled);
    }

    /**
     * Wraps the checked exceptions of latest so the call fits inside a waitFor condition.
     */
    static JsonObject uncheckedLatest(int uid, int articleId) {
        try {
            return latest(uid, articleId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
