/*
 * Tests the price-capped item grid: the 9.9 list, switching category, switching to the 20 cap,
 * paging past an empty page, toggling a favourite and opening an item's detail. Two of the tests
 * go through Front on GetTieJiaItems.php, which sends bad or empty replies, and check that the
 * grid and the page number survive them. row, oid, fav and the shared logged-out checks come from
 * the static import of FanXianItemsSearchShowTest.
 */
package com.xiao.administrator.taolego;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

import java.util.Arrays;

import static com.xiao.administrator.taolego.FanXianItemsSearchShowTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JiuKuaiBaoYouTest extends AppTestBase {
    /**
     * Drops the first character of each price text and parses the rest as a double. The full price
     * text is used as the failure message.
     */
    private static void assertPricesAtMost(GridView g, double cap) {
        for (int i = 0; i < rows(g).getCount(); i++) {
            String p = ((TextView) row(g, i).findViewById(R.id.SearchItem_CoupePrice)).getText().toString();
            assertTrue(p, Double.parseDouble(p.substring(1)) <= cap);
        }
    }

    @Test
    public void priceCappedItemsCategorySwitchPagingFavouriteAndDetail() throws Exception {
        JiuKuaiBaoYou a = start(JiuKuaiBaoYou.class, null);
        PullToRefreshGridView ptr = a.findViewById(R.id.JiuKuaiTeMaiItems_list);
        GridView g = ptr.getRefreshableView();
        GridView cats = a.findViewById(R.id.jiukuaibaoyou_fenlei_GridView);
        // The grid must show four items and the category grid must have its adapter before any
        // click is made.
        waitUntil("9.9 items and categories", () -> rows(g).getCount() == 4 && cats.getAdapter() != null);
        assertPricesAtMost(g, 9.9);
        assertEquals(3, cats.getAdapter().getCount());

        // An item click at position 1 picks the second category, which has 2 items under the 9.9
        // cap.
        cats.performItemClick(null, 1, 1); // 居家
        waitUntil("category items", () -> rows(g).getCount() == 2);
        assertEquals(Arrays.asList("oi0013", "oi0016"), Arrays.asList(oid(g, 0), oid(g, 1)));
        a.findViewById(R.id.ershiYuanBaoYouBtn).performClick();
        // Within the chosen category the 20 cap adds one more item, oi0018, at index 2.
        waitUntil("20 yuan items of the category", () -> rows(g).getCount() == 3);
        assertEquals("oi0018", oid(g, 2));
        assertPricesAtMost(g, 20);
        pullUpSettled(ptr); // page 2 is empty: nothing added, page 1 not repeated
        assertEquals(3, rows(g).getCount());

        login(a);
        View r = row(g, 2);
        r.findViewById(R.id.SearchItem_Favorite).performClick();
        // The first click adds the favourite for member 10001 and the second removes it, and each
        // change is checked at the backend.
        waitUntil("favourite added", () -> fav("10001", "oi0018"));
        r.findViewById(R.id.SearchItem_Favorite).performClick();
        waitUntil("favourite removed", () -> !fav("10001", "oi0018"));

        r.findViewById(R.id.SearchItem_Pic).performClick();
        assertDetail(nextStarted(a), "oi0018");
    }

    @Test
    public void badRepliesKeepGridAndPage() throws Exception {
        try (Front f = new Front("GetTieJiaItems.php")) {
            JiuKuaiBaoYou a = f.start(JiuKuaiBaoYou.class, null);
            PullToRefreshGridView ptr = a.findViewById(R.id.JiuKuaiTeMaiItems_list);
            GridView g = ptr.getRefreshableView();
            waitUntil("page 1", () -> rows(g).getCount() == 4);
            f.badPullUps(ptr, () -> assertEquals(4, rows(g).getCount()));
            pullUpSettled(ptr);
            assertEquals(4, rows(g).getCount());
            // The recorded page requests are page 1, then page 2 twice from the bad pull-ups, then
            // page 2 once more from the settled pull-up. So a bad reply leaves the next page
            // number at 2.
            assertEquals(Arrays.asList("1", "2", "2", "2"), f.pages);
        }
    }

    @Test
    public void loggedOutFavouriteAndCategoryAnsweredEmpty() throws Exception {
        try (Front f = new Front("GetTieJiaItems.php")) {
            JiuKuaiBaoYou a = f.start(JiuKuaiBaoYou.class, null);
            GridView g = ((PullToRefreshGridView) a.findViewById(R.id.JiuKuaiTeMaiItems_list)).getRefreshableView();
            GridView cats = a.findViewById(R.id.jiukuaibaoyou_fenlei_GridView);
            waitUntil("page 1 and categories", () -> rows(g).getCount() == 4 && cats.getAdapter() != null);
            // The shared helpers check that a favourite click while logged out only logs in, and
            // that an empty category reply followed by a scroll leaves the grid as it was.
            loggedOutFavouriteOnlyLogsIn(g, R.id.SearchItem_Favorite);
            sortAnsweredEmptyThenScrolled(f, cats, g);
        }
    }
}
