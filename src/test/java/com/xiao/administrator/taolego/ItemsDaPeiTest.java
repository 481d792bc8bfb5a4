/*
 * Tests the outfit screen, a two-column staggered RecyclerView. It covers favourite toggling
 * against the backend's daPeiFavorites for member 10001, the login that toggling needs, opening an
 * outfit, and loading a second page from the scroll listener. Rows are reached by scrolling to a
 * position and then waiting for its view holder, because RecyclerView binds holders only for
 * positions it has laid out. Backend data is read through state, and for paging it is extended by
 * writing into the stub server's private store.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;

import stubserver.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ItemsDaPeiTest extends AppTestBase {
    /**
     * page and list are set by open(), so every test must call open before it uses row or favIcon.
     */
    private ItemsDaPei page;
    private RecyclerView list;

    private void open() {
        page = start(ItemsDaPei.class, null);
        list = page.findViewById(R.id.ItemsDaPei_Recyclerlist);
        // The wait covers both adapter items and laid-out children, so the first row views exist
        // before the test goes on.
        waitUntil("outfits", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
    }

    private View row(int pos, int id) {
        list.scrollToPosition(pos);
        waitUntil("row " + pos, () -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    /**
     * Reads the resource id that the favourite icon's drawable was created from, so tests can
     * compare it with favorite_icon_yes_in or favorite_icon_no_in.
     */
    private int favIcon(int pos) {
        return shadowOf(((ImageView) row(pos, R.id.show_itemsdapei_line_Favorite_Img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Scans every favourite record for the exact string pair of member 10001 and the given outfit
     * ID.
     */
    private static boolean favHeld(String daPeiId) {
        for (JsonElement f : state("daPeiFavorites")) {
            JsonObject o = f.getAsJsonObject();
            if (o.get("MemberID").getAsString().equals("10001") && o.get("DaPeiID").getAsString().equals(daPeiId)) return true;
        }
        return false;
    }

    /** Adds n older outfits to the backend, so the list has a second page. */
    private static void addOutfits(int n) throws Exception {
        // Reaches BackendServer's private st field by reflection and edits its daPei array in
        // place while holding the server's monitor. Each new entry is a deep copy of the first
        // outfit, so only ID, DDesc and DDate differ. For n = 8 the IDs run 900 to 907 and the
        // descriptions run extra 0 to extra 7.
        Field f = BackendServer.class.getDeclaredField("st");
        f.setAccessible(true);
        synchronized (server) {
            JsonArray all = ((JsonObject) f.get(server)).getAsJsonArray("daPei");
            for (int i = 0; i < n; i++) {
                JsonObject d = all.get(0).getAsJsonObject().deepCopy();
                d.addProperty("ID", "90" + i);
                d.addProperty("DDesc", "extra " + i);
                d.addProperty("DDate", "2020-01-" + (10 + i) + " 09:00:00");
                all.add(d);
            }
        }
    }

    @Test
    public void outfitsShowFavouriteAndOpen() {
        login(null);
        open();
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("清新夏日连衣裙搭配", ((TextView) row(3, R.id.show_itemsdapei_line_DaPeiDesc)).getText().toString());
        // newest first: ID 2 (held by 10001) is at position 2, ID 1 at 3
        assertEquals(R.drawable.favorite_icon_yes_in, favIcon(2));
        row(2, R.id.show_itemsdapei_line_Favorite).performClick();
        row(3, R.id.show_itemsdapei_line_Favorite).performClick();
        // The click at position 2 drops outfit 2 and the click at position 3 adds outfit 1, both
        // for member 10001. The icon checks below run only once the backend shows both changes.
        waitUntil("favourites changed", () -> !favHeld("2") && favHeld("1"));
        assertEquals(R.drawable.favorite_icon_no_in, favIcon(2));
        assertEquals(R.drawable.favorite_icon_yes_in, favIcon(3));

        row(3, R.id.show_itemsdapei_line_MainImg).performClick();
        Intent next = nextStarted(page);
        assertEquals(ItemDaiPeiView.class.getName(), next.getComponent().getClassName());
        // The started intent carries the outfit's ID as a string extra, here 1 for the row at
        // position 3.
        assertEquals("1", next.getStringExtra("ID"));
    }

    @Test
    public void favouriteNeedsLogin() {
        open();
        // With no login the icon at position 2 shows not held, even though the backend still holds
        // outfit 2 for member 10001.
        assertEquals(R.drawable.favorite_icon_no_in, favIcon(2));
        row(2, R.id.show_itemsdapei_line_Favorite).performClick();
        row(3, R.id.show_itemsdapei_line_Favorite).performClick();
        // settleLoads runs before the checks so that any request sent by the clicks has finished.
        // The backend must then still hold outfit 2 and must not hold outfit 1.
        settleLoads();
        assertEquals(R.drawable.favorite_icon_no_in, favIcon(3));
        assertTrue(favHeld("2"));
        assertFalse(favHeld("1"));
    }

    @Test
    public void scrollToEndLoadsNextPageOnlyWhenIdleAtEnd() throws Exception {
        // 4 seeded outfits plus 8 copies make 12, which the screen shows as a first page of 10 and
        // a second page of 2.
        addOutfits(8);
        open();
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        RecyclerView.OnScrollListener l = scrollListener();
        // An idle event while the last row is not shown must not trigger a load.
        l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);   // still at the top
        list.scrollToPosition(9);
        waitUntil("last row shown", () -> list.findViewHolderForAdapterPosition(9) != null);
        // Reaching the last row while dragging must not load either, so the count stays at 10.
        l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        settleLoads();
        assertEquals(10, list.getAdapter().getItemCount());
        l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        // This repeated idle event arrives while the second page is still in flight. A final count
        // of exactly 12 shows that page two was not appended twice.
        l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);   // again before the page arrives
        waitUntil("second page", () -> list.getAdapter().getItemCount() > 10);
        settleLoads();
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(11);
        // The copies are older than the seeded outfits and extra 0 is the oldest of them, so
        // newest-first order puts it last, at position 11.
        assertEquals("extra 0", ((TextView) row(11, R.id.show_itemsdapei_line_DaPeiDesc)).getText().toString());
    }

    /**
     * Reads RecyclerView's private mScrollListener field so the test can feed scroll-state changes
     * to the screen's listener directly instead of flinging the list.
     */
    private RecyclerView.OnScrollListener scrollListener() throws Exception {
        Field f = RecyclerView.class.getDeclaredField("mScrollListener");
        f.setAccessible(true);
        return (RecyclerView.OnScrollListener) f.get(list);
    }
}
