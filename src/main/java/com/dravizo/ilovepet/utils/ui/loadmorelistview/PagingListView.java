/*
 * The owner sets a Pagingable, hasMoreItems and a loadingPosition. The wrapped scroll listener
 * calls onLoadMoreItems once, then stays quiet until onFinishLoading clears isLoading. A listener
 * set from outside is kept aside and still receives every scroll event.
 */
package com.dravizo.ilovepet.utils.ui.loadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView that asks its Pagingable for more rows when the user scrolls within
 * loadingPosition rows of the end, while it has more and is not loading already.
 */
public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    /**
     * Set just before onLoadMoreItems is called, so repeated onScroll calls during one load do not
     * start another.
     */
    private boolean isLoading;
    /**
     * Starts false, so no load is requested until the owner turns it on.
     */
    private boolean hasMoreItems;
    private int loadingPosition;
    private Pagingable pagingableListener;
    private OnScrollListener onScrollListener;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The internal listener occupies the base class's single scroll slot, so the owner's
        // listener has to be stored separately and called from here.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Headers and footers are subtracted, so a list with only a header or footer but
                // no rows never asks for more.
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (!isLoading && hasMoreItems && pagingableListener != null && rows > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - loadingPosition) {
                    isLoading = true;
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stored rather than passed to the base class, because doing that would replace the paging
        // listener.
        onScrollListener = listener;
    }

    public void setPagingableListener(Pagingable pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public boolean hasMoreItems() {
        return hasMoreItems;
    }

    public void setLoadingPosition(int loadingPosition) {
        this.loadingPosition = loadingPosition;
    }

    /**
     * Ends a load; newItems are rows the caller has not put in the adapter itself (none here).
     */
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        // This also runs after a failed request. Passing true there lets the next scroll near the
        // end try again.
        setHasMoreItems(hasMoreItems);
        isLoading = false;
    }
}
