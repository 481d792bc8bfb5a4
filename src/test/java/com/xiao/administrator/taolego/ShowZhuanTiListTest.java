/*
 * Tests the topic list tab: a category grid above a paged topic list, filtering by category, the
 * favourite button with its count, and opening a topic. Topic ids are read from the adapter items,
 * which are maps with an ID key. Favourites are checked in the backend's topicFavorites state for
 * member 10001. The second test repeats the bad-reply paging checks through Front on the topic
 * list endpoint, then the empty-category case.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import static com.xiao.administrator.taolego.FanXianItemsSearchShowTest.*;
import static org.junit.Assert.assertEquals;

public class ShowZhuanTiListTest extends AppTestBase {
    private static String id(ListView l, int i) {
        // getItem returns a map here; its ID value is turned into a string so it compares with the
        // ids in the assertions.
        return String.valueOf(((Map<?, ?>) rows(l).getItem(i)).get("ID"));
    }

    private static boolean topicFav(String member, String topic) {
        // True on the first entry matching both member and topic; false when none match.
        for (JsonElement e : state("topicFavorites"))
            if (e.getAsJsonObject().get("MemberID").getAsString().equals(member)
                    && e.getAsJsonObject().get("ZhuanTiID").getAsString().equals(topic)) return true;
        return false;
    }

    @Test
    public void catalogPagedTopicsFilterFavouriteCountAndOpen() throws Exception {
        ShowZhuanTiList a = startTab(ShowZhuanTiList.class);
        PullToRefreshListView ptr = a.findViewById(R.id.Show_ZhuanTi_List);
        ListView l = ptr.getRefreshableView();
        GridView cats = a.findViewById(R.id.ZhuanTi_fenlei_GridView);
        waitUntil("catalog and page 1", () -> cats.getAdapter() != null && rows(l).getCount() == 10);
        assertEquals(2, cats.getAdapter().getCount());
        assertEquals("12", id(l, 0));
        pullUp(ptr);
        waitUntil("page 2", () -> rows(l).getCount() == 12);
        // Page 1 holds 10 topics and page 2 adds 2, so index 11 is the last one loaded.
        assertEquals("1", id(l, 11));

        cats.performItemClick(null, 1, 1); // 潮流穿搭
        // Picking a category replaces the 12 paged topics with that category's 5.
        waitUntil("catalog topics", () -> rows(l).getCount() == 5);
        assertEquals("11", id(l, 0));

        View r = row(l, 0);
        TextView count = r.findViewById(R.id.Home_index_ZhuanTi_Favorite_Count);
        assertEquals("33", count.getText().toString());
        r.findViewById(R.id.Home_index_ZhuanTi_Favorite).performClick(); // logged out: login, then add
        // The count goes from 33 to 34 as soon as the click returns, before the backend is seen to
        // hold the favourite.
        assertEquals("34", count.getText().toString());
        waitUntil("favourite added", () -> topicFav("10001", "11"));
        r.findViewById(R.id.Home_index_ZhuanTi_Favorite).performClick();
        assertEquals("33", count.getText().toString());
        waitUntil("favourite removed", () -> !topicFav("10001", "11"));

        r.findViewById(R.id.Home_index_ZhuanTi_Image).performClick();
        Intent i = nextStarted(a);
        assertEquals(ViewZhuanTi.class.getName(), i.getComponent().getClassName());
        // The clicked row's topic id, 11, is handed to ViewZhuanTi.
        assertEquals("11", i.getStringExtra("ID"));
    }

    @Test
    public void badRepliesKeepListAndPageAndCategoryAnsweredEmpty() throws Exception {
        try (Front f = new Front("ZhuanTi/zhuanTiList.php")) {
            ShowZhuanTiList a = f.start(ShowZhuanTiList.class, null);
            PullToRefreshListView ptr = a.findViewById(R.id.Show_ZhuanTi_List);
            ListView l = ptr.getRefreshableView();
            GridView cats = a.findViewById(R.id.ZhuanTi_fenlei_GridView);
            waitUntil("page 1", () -> rows(l).getCount() == 10 && cats.getAdapter() != null);
            f.badPullUps(ptr, () -> assertEquals(10, rows(l).getCount()));
            pullUp(ptr);
            waitUntil("page 2", () -> rows(l).getCount() == 12);
            // Page 2 is requested three times because the bad replies did not move the page on.
            assertEquals(Arrays.asList("1", "2", "2", "2"), f.pages);
            sortAnsweredEmptyThenScrolled(f, cats, l);
        }
    }
}
