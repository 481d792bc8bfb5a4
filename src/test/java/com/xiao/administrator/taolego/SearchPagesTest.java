/*
 * Covers the two keyword entry screens: the hot-keys page with its tag buttons and search box, and
 * the plain search screen. Both must toast a prompt and start nothing when the keyword is empty.
 * Otherwise they start FanXianItemsSearchShow with an empty SubMenuID and the keyword as
 * SearchKey, which assertResults checks on the next started intent.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.*;

public class SearchPagesTest extends AppTestBase {
    private static void assertResults(Activity from, String key) {
        Intent i = nextStarted(from);
        assertEquals(FanXianItemsSearchShow.class.getName(), i.getComponent().getClassName());
        assertEquals("", i.getStringExtra("SubMenuID"));
        assertEquals(key, i.getStringExtra("SearchKey"));
    }

    @Test
    public void hotKeysPageShowsTagsAndOpensResults() {
        SearchItemsPage p = start(SearchItemsPage.class, null);
        ViewGroup tags = p.findViewById(R.id.hot_search_keys_layout);
        waitUntil("hot keys", () -> tags.getChildCount() > 0);
        // Six tags come from the backend; the third one is the tag clicked further down.
        assertEquals(6, tags.getChildCount());
        assertEquals("T恤", ((TextView) tags.getChildAt(2)).getText().toString());

        View search = p.findViewById(R.id.MainSearchBtn);
        search.performClick();
        assertEquals("请输入搜索关键词！", latestToast());
        assertNull(nextStarted(p));
        ((EditText) p.findViewById(R.id.HotKey_MainSearchText)).setText("坚果");
        search.performClick();
        assertResults(p, "坚果");
        tags.getChildAt(2).performClick();
        assertResults(p, "T恤");
        // By the end of the searches the hot-keys page is finishing.
        assertTrue(p.isFinishing());
    }

    @Test
    public void keywordEntryOpensResultsOrAsksForKeyword() {
        FanXianItemsSearch s = start(FanXianItemsSearch.class, null);
        ArrayList<View> found = new ArrayList<>();
        s.getWindow().getDecorView().findViewsWithText(found, "搜索", View.FIND_VIEWS_WITH_TEXT);
        // The button is found by its visible text. Only a Button is taken because other views can
        // hold the same text, and get() throws if no button matches.
        View btn = found.stream().filter(v -> v instanceof Button).findFirst().get();
        btn.performClick();
        assertEquals("请输入搜索关键词！", latestToast());
        assertNull(nextStarted(s));
        ((EditText) s.findViewById(R.id.fangxian_search_text)).setText("连衣裙");
        btn.performClick();
        assertResults(s, "连衣裙");
    }
}
