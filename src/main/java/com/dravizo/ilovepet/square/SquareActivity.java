/*
 * Loads the latest articles from PetClient.latest into data and shows them through SquareAdapter
 * in a PagingListView. loadPage(0) runs on create. After that, the list calls loadPage(page + 1)
 * each time the user scrolls within 10 rows of the end. Each reply ends the list's loading state,
 * so the next page can only be requested after the current one returns. page moves forward only on
 * success.
 */
package com.dravizo.ilovepet.square;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.dravizo.ilovepet.BaseActivity;
import com.dravizo.ilovepet.R;
import com.dravizo.ilovepet.models.Article;
import com.dravizo.ilovepet.net.PerfectAsyncHandler;
import com.dravizo.ilovepet.net.PetClient;
import com.dravizo.ilovepet.utils.ui.loadmorelistview.PagingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The 首页 tab: the latest articles, 20 a page, further pages loaded on scroll.
 */
public class SquareActivity extends BaseActivity {

    private PagingListView list_view;

    private SquareAdapter adapter;

    List<Article> data = new ArrayList<Article>();

    int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        list_view = (PagingListView) findViewById(R.id.list_view);
        // Must be true before the first scroll, because the list asks for more only while
        // hasMoreItems is set.
        list_view.setHasMoreItems(true);
        list_view.setLoadingPosition(10);
        list_view.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                loadPage(page + 1);
            }
        });
        adapter = new SquareAdapter(getContext(), data);
        list_view.setAdapter(adapter);
        // While data is empty the list has no rows, so scrolling cannot ask for page 1 before page
        // 0 has arrived.
        loadPage(0);
    }

    @Override
    public String getTitleText() {
        return "首页";
    }

    /**
     * Page 0 replaces the list, a later page is added to it; a full page means more may follow.
     */
    void loadPage(final int newPage) {
        PetClient.latest(getContext(), newPage, new PerfectAsyncHandler() {
            @Override
            public void onGetSuccess(String result) {
                List<Article> articles = gson.fromJson(result, new TypeToken<List<Article>>() {
                }.getType());
                page = newPage;
                if (newPage == 0) {
                    data.clear();
                }
                data.addAll(articles);
                // Exactly 20 articles means another page may exist. For example, 13 articles turn
                // further loading off.
                list_view.onFinishLoading(articles.size() == 20, null);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetFailure(String errorCause) {
                // Keeps loading on and leaves page unchanged, so the next scroll near the end
                // requests the same page again.
                list_view.onFinishLoading(true, null);
            }
        });
    }
}
