/*
 * Tests the favourites list of member 10001. Cancelling a favourite removes it at the backend and
 * reloads the list. Tapping a remaining row's title fires an ACTION_VIEW intent whose id query
 * parameter is the item's ID.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;

import static org.junit.Assert.*;

public class MyFavoriteItemTest extends AppTestBase {

    /**
     * True when the backend's favorites hold the given SpID for member 10001.
     */
    static boolean held(String spId) {
        for (JsonElement f : state("favorites"))
            if (f.getAsJsonObject().get("MemberID").getAsString().equals("10001")
                    && f.getAsJsonObject().get("SpID").getAsString().equals(spId)) return true;
        return false;
    }

    /**
     * Offsets by the header count so that index 0 is the first item. Each call builds a fresh view
     * from the adapter.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    @Test
    public void cancelRemovesAtBackendAndReloadsThenRowOpensDetail() {
        login(null);
        MyFavoriteItem a = start(MyFavoriteItem.class, null);
        ListView lv = OrderListsTest.loaded(a, R.id.MyFavoriteItem_list, 2);
        assertEquals("桌面收纳盒 三层", ((TextView) row(lv, 0).findViewById(R.id.MyFavoriteItem_list_Title)).getText().toString());
        assertTrue(held("oi0013"));
        // oi0013 is the first row and is held before the cancel.
        row(lv, 0).findViewById(R.id.CencelFavoriteBtn).performClick();
        // The count goes from 2 rows to 1 once the reload lands.
        waitUntil("reloaded", () -> OrderListsTest.rows(lv) == 1);
        assertFalse(held("oi0013"));
        TextView title = row(lv, 0).findViewById(R.id.MyFavoriteItem_list_Title);
        assertEquals("夏季碎花雪纺连衣裙", title.getText().toString());
        title.performClick();
        Intent i = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("oi0001", Uri.parse(i.getDataString()).getQueryParameter("id"));
    }
}
