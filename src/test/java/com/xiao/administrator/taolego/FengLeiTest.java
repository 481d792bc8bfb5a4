/*
 * Robolectric tests for the category screen: a main-menu list and a sub-menu grid load
 * asynchronously, choosing a main menu replaces the grid's entries, and choosing a sub-menu starts
 * the item search screen with that entry's ID and keyword. A second test closes the screen while
 * its load is held and checks that the load's result is dropped.
 */
package com.xiao.administrator.taolego;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;

public class FengLeiTest extends AppTestBase {
    private static String title(AdapterView<?> v, int pos, int textId) {
        // Each call inflates a new row view only to read its text.
        return ((TextView) v.getAdapter().getView(pos, null, v).findViewById(textId)).getText().toString();
    }

    private static void click(AdapterView<?> v, int pos) {
        // The freshly inflated row stands in for the clicked view, and the position also serves as
        // the row id.
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
    }

    @Test
    public void menusShowFirstSubMenusAndClicksOpenSubMenusAndResults() {
        FengLei f = startTab(FengLei.class);
        ListView menus = f.findViewById(R.id.MainFengLeiListView);
        GridView subs = f.findViewById(R.id.SubMenuGridView);
        // Both adapters are set only when the load completes, so the test waits for both before
        // reading them.
        waitUntil("menus", () -> menus.getAdapter() != null && subs.getAdapter() != null);
        assertEquals(3, menus.getAdapter().getCount());
        assertEquals("居家", title(menus, 1, R.id.MainMenu_Title));
        assertEquals(2, subs.getAdapter().getCount());
        assertEquals("连衣裙", title(subs, 0, R.id.SubFengLeiMenu_Title));

        // Choosing the third main menu fills the grid with its own sub-menus; "茶饮" then sits at
        // index 1.
        click(menus, 2);
        assertEquals("茶饮", title(subs, 1, R.id.SubFengLeiMenu_Title));
        click(subs, 1);
        Intent i = nextStarted(f);
        assertEquals(FanXianItemsSearchShow.class.getName(), i.getComponent().getClassName());
        assertEquals("32", i.getStringExtra("SubMenuID"));
        assertEquals("茶", i.getStringExtra("SearchKey"));
    }

    @Test
    public void leavingDuringLoadClosesDialogAndDropsLoad() {
        // Loads wait on this latch, so the progress dialog is still open when the screen is
        // closed.
        CountDownLatch hold = holdLoads();
        ActivityController<FengLei> c;
        try {
            c = Robolectric.buildActivity(FengLei.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The screen is paused, stopped and destroyed while its load is still waiting, which
            // must close the dialog.
            c.pause().stop().destroy();
            assertFalse(loading.isShowing());
        } finally {
            // Released in finally so held loads cannot block the rest of the run.
            hold.countDown();
        }
        settleLoads();
        // After the released load completes, the destroyed screen's menu list still has no
        // adapter.
        assertNull(((ListView) c.get().findViewById(R.id.MainFengLeiListView)).getAdapter());
    }
}
