/*
 * Robolectric tests for the home tab, which loads an item list, a topic list and a banner
 * carousel. The opened helper clicks a view and turns the intent it starts into a short string, so
 * each link can be checked in one line. Some shortcuts switch tabs in the parent TabHost instead
 * of starting screens. A second test swipes the banner and then closes the screen.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {
    /**
     * Web links give their data URL; other intents give the short class name followed by each
     * extra as key=value, for example ".ShowZhuanTiList ZhuanTiTypeID=25".
     */
    private static String opened(HomeTab home, View v) {
        v.performClick();
        Intent i = nextStarted(home);
        if (i.getData() != null) return i.getDataString();
        StringBuilder sb = new StringBuilder(i.getComponent().getShortClassName());
        if (i.getExtras() != null)
            for (String k : new TreeSet<>(i.getExtras().keySet())) sb.append(' ').append(k).append('=').append(i.getExtras().get(k));
        return sb.toString();
    }

    private static String opened(HomeTab home, int viewId) {
        return opened(home, home.findViewById(viewId));
    }

    private static int dot(ViewGroup dots, int i) {
        // Each dot's state shows in which drawable its background was created from.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeScreenShowsBannerListsAndOpensItsScreens() {
        HomeTab home = startTab(HomeTab.class);
        ListView items = home.findViewById(R.id.home_index_itemlist);
        ListView topics = home.findViewById(R.id.home_index_ZhuanTi);
        ViewGroup pagerBox = home.findViewById(R.id.view_pager_content);
        // The two lists and the banner load separately, so the test waits for all three.
        waitUntil("home lists and banner", () -> items.getAdapter() != null && topics.getAdapter() != null && pagerBox.getChildCount() > 0);
        assertEquals(7, items.getAdapter().getCount());
        assertEquals(10, topics.getAdapter().getCount());
        View row = items.getAdapter().getView(0, null, items);
        assertFalse(((TextView) row.findViewById(R.id.show_fangxianitemssearch_show_line_title)).getText().toString().isEmpty());
        String openIid = ((Map<?, ?>) items.getAdapter().getItem(0)).get("ItemOpenIid").toString();
        // The buy button opens the item's detail page, whose URL holds id= with the row's open
        // iid.
        assertTrue(opened(home, row.findViewById(R.id.show_fangxianitemssearch_show_line_BuyBtn)).contains("detail.htm?id=" + openIid));
        View topic = topics.getAdapter().getView(0, null, topics).findViewById(R.id.Home_index_ZhuanTi_Image);
        assertEquals(".ViewZhuanTi ID=" + ((Map<?, ?>) topics.getAdapter().getItem(0)).get("ID"), opened(home, topic));

        ViewPager pager = (ViewPager) pagerBox.getChildAt(0);
        ViewGroup dots = home.findViewById(R.id.viewGroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The banner moves to page 1 by itself; the pager then holds 3 child views.
        waitUntil("banner advances", () -> pager.getCurrentItem() == 1 && pager.getChildCount() == 3);
        assertEquals(R.drawable.point_unfocused, dot(dots, 0));
        assertEquals(R.drawable.point_focused, dot(dots, 1));
        Set<String> banners = new HashSet<>();
        // Each banner page's link is collected into a set, so the order of the pager's children
        // does not matter.
        for (int i = 0; i < 3; i++) banners.add(opened(home, pager.getChildAt(i)));
        assertEquals(new HashSet<>(Arrays.asList(server.baseUrl() + "HelpCenter.php",
                ".ViewZhuanTi ID=3", ".SearchItemShow SearchKey=夏季 SubMenuID=16")), banners);

        assertEquals(".SearchItemsPage", opened(home, R.id.MainSearchBtn));
        assertEquals(".SearchItemsPage", opened(home, R.id.MainSearchText));
        assertEquals(".ItemsDaPei", opened(home, R.id.home_index_GOJiFenShop));
        assertEquals(".ItemsDaPei", opened(home, R.id.home_index_meilibaida));
        assertEquals(".JiuKuaiBaoYou", opened(home, R.id.home_index_GOJiuKuai));
        assertEquals(".ShowZhuanTiList ZhuanTiTypeID=25", opened(home, R.id.home_index_baicaijia));
        // The home screen is the content of a tab, so the TabHost is found through its parent.
        TabHost tabs = home.getParent().findViewById(R.id.tabhost);
        home.findViewById(R.id.home_index_GOZhuanTi).performClick();
        assertEquals(3, tabs.getCurrentTab());
        home.findViewById(R.id.MainSearchbarFengLei).performClick();
        assertEquals(1, tabs.getCurrentTab());
        // Going back to tab 0 first shows that the next click is what moves to tab 1.
        tabs.setCurrentTab(0);
        home.findViewById(R.id.home_index_GOFenLei).performClick();
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void bannerSwipesKeepTwoPagesAndCarouselEndsWithScreen() {
        // The shared helper builds the screen, swipes the banner and then destroys the screen.
        swipeCarouselThenDestroy(() -> Robolectric.buildActivity(HomeTab.class).setup(), R.id.view_pager_content);
    }
}
