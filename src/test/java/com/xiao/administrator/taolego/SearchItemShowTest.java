/*
 * Exercises the search results grid of SearchItemShow. It covers results for a submenu and
 * keyword, re-sorting from the sort grid, paging, toggling a favourite and opening an item, and
 * how the grid behaves when backend replies are bad. The grid helpers come from
 * FanXianItemsSearchShowTest through its static import. The bad-reply tests run inside a Front
 * built on the search endpoint path and closed by the try block. Front starts the activity and
 * collects each requested page number in pages.
 */
package com.xiao.administrator.taolego;

import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.xiao.administrator.taolego.FanXianItemsSearchShowTest.*;
import static org.junit.Assert.assertEquals;

public class SearchItemShowTest extends AppTestBase {
    private static List<String> ids(GridView g) {
        // One entry per position counted by what rows returns, each filled with that position's id
        // from oid, so the list order is the grid order.
        String[] s = new String[rows(g).getCount()];
        for (int i = 0; i < s.length; i++) s[i] = oid(g, i);
        return Arrays.asList(s);
    }

    @Test
    public void bannerSearchGridSortPagingFavouriteAndDetail() throws Exception {
        SearchItemShow a = start(SearchItemShow.class, extras("SubMenuID", "16", "SearchKey", "夏季"));
        PullToRefreshGridView ptr = a.findViewById(R.id.expand_list);
        GridView g = ptr.getRefreshableView();
        waitUntil("results", () -> rows(g).getCount() == 4);
        assertEquals(Arrays.asList("oi0001", "oi0002", "oi0004", "oi0006"), ids(g));

        ((GridView) a.findViewById(R.id.SearchItemPaiXuGridView)).performItemClick(null, 1, 1); // 销量
        // Sort position 1 only reorders the same four ids.
        waitUntil("sorted", () -> ids(g).equals(Arrays.asList("oi0004", "oi0001", "oi0006", "oi0002")));
        pullUpSettled(ptr); // page 2 is empty: nothing added, page 1 not repeated
        assertEquals(4, rows(g).getCount());

        login(a);
        // After the sort, position 3 holds oi0002, which is why that id is checked in the
        // favourite and detail steps.
        View r = row(g, 3);
        r.findViewById(R.id.SearchItem_Favorite).performClick();
        // The favourite is looked up in the backend for the logged-in member 10001, so each click
        // is checked where it is stored.
        waitUntil("favourite added", () -> fav("10001", "oi0002"));
        r.findViewById(R.id.SearchItem_Favorite).performClick();
        waitUntil("favourite removed", () -> !fav("10001", "oi0002"));

        r.findViewById(R.id.SearchItem_Title).performClick();
        assertDetail(nextStarted(a), "oi0002");
    }

    @Test
    public void badRepliesKeepGridAndPage() throws Exception {
        try (Front f = new Front("Items/SearchItemsGet_2.php")) {
            SearchItemShow a = f.start(SearchItemShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
            PullToRefreshGridView ptr = a.findViewById(R.id.expand_list);
            GridView g = ptr.getRefreshableView();
            waitUntil("page 1", () -> rows(g).getCount() == 10);
            f.badPullUps(ptr, () -> assertEquals(10, rows(g).getCount()));
            pullUp(ptr);
            waitUntil("page 2", () -> rows(g).getCount() == 12);
            // Page 2 is asked for three times, because the requests made during the bad pull-ups
            // did not move the page on. The last pull-up got it, taking the grid from 10 to 12
            // rows.
            assertEquals(Arrays.asList("1", "2", "2", "2"), f.pages);
        }
    }

    @Test
    public void loggedOutFavouriteAndSortAnsweredEmpty() throws Exception {
        try (Front f = new Front("Items/SearchItemsGet_2.php")) {
            SearchItemShow a = f.start(SearchItemShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
            GridView g = ((PullToRefreshGridView) a.findViewById(R.id.expand_list)).getRefreshableView();
            waitUntil("page 1", () -> rows(g).getCount() == 10);
            loggedOutFavouriteOnlyLogsIn(g, R.id.SearchItem_Favorite);
            sortAnsweredEmptyThenScrolled(f, a.findViewById(R.id.SearchItemPaiXuGridView), g);
        }
    }
}
