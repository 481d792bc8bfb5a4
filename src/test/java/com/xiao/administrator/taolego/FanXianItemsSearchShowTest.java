/*
 * Robolectric tests for the rebate item-search list screen, started with SubMenuID and SearchKey
 * extras; each test waits until the list's data adapter holds rows and then drives favourites, the
 * detail link, the sort grid and pull-up paging. Favourites and opened items are checked against
 * the backend's stored state. Front is a local HTTP server placed between the screen and the
 * backend by swapping the taolego.MainUrl system property during start. For requests to one path
 * that carry CPage, it records the page number and can answer with a queued bad reply; it forwards
 * every other request to the backend. The static helpers below only read adapters and backend
 * state, so other list-screen tests can reuse them.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.xiao.administrator.myuseclass.ConfigSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FanXianItemsSearchShowTest extends AppTestBase {
    /**
     * Affiliate code that every detail intent must carry as its pid query parameter, as checked in
     * assertDetail.
     */
    static final String PID = new ConfigSet().GetAlimamaCode();

    @Test
    public void keywordResultsFavouriteDetailSortAndPaging() throws Exception {
        FanXianItemsSearchShow a = start(FanXianItemsSearchShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
        PullToRefreshListView ptr = a.findViewById(R.id.show_fangxianitemssearch_show_ListView);
        ListView l = ptr.getRefreshableView();
        // The first page of the keyword search holds 10 rows, so later row indexes 0 and 1 always
        // exist.
        waitUntil("page 1", () -> rows(l).getCount() == 10);
        assertEquals("oi0001", oid(l, 0));

        View r = row(l, 1);
        r.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite).performClick(); // logged out: login, then add
        // fav scans the backend's stored favourites for member 10001 and this row's open iid.
        waitUntil("favourite added", () -> fav("10001", "oi0002"));
        // The same inflated row view is tapped again, so this second tap toggles the favourite
        // off.
        r.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite).performClick();
        waitUntil("favourite removed", () -> !fav("10001", "oi0002"));
        // The text label next to the icon toggles the favourite as well.
        r.findViewById(R.id.show_fangxianitemssearch_show_line_Favorite_text).performClick();
        waitUntil("favourite added again", () -> fav("10001", "oi0002"));

        row(l, 0).findViewById(R.id.show_fangxianitemssearch_show_line_title).performClick();
        // The title tap starts a view intent for the first row's item rather than an in-app
        // screen.
        assertDetail(nextStarted(a), "oi0001");

        GridView sort = a.findViewById(R.id.show_fangxianitemssearch_show_PaiXuGridView);
        sort.performItemClick(null, 1, 1); // 销量
        // A sort replaces the list instead of appending to it, so the count stays 10 while the
        // first row changes.
        waitUntil("sorted page 1", () -> rows(l).getCount() == 10 && oid(l, 0).equals("oi0008"));
        pullUp(ptr);
        // A pull-up appends the next page of the sorted results; 12 rows means that page added 2
        // items.
        waitUntil("page 2", () -> rows(l).getCount() == 12);
        assertEquals("oi0015", oid(l, 11));
    }

    @Test
    public void badRepliesKeepListAndPage() throws Exception {
        try (Front f = new Front("Items/SearchItemsGet_2.php")) {
            FanXianItemsSearchShow a = f.start(FanXianItemsSearchShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
            PullToRefreshListView ptr = a.findViewById(R.id.show_fangxianitemssearch_show_ListView);
            ListView l = ptr.getRefreshableView();
            waitUntil("page 1", () -> rows(l).getCount() == 10);
            // Each bad reply leaves the 10 loaded rows in place.
            f.badPullUps(ptr, () -> assertEquals(10, rows(l).getCount()));
            pullUp(ptr);
            waitUntil("page 2", () -> rows(l).getCount() == 12);
            // Page 1 comes from the start, then CPage=2 is sent three times: once for each bad
            // reply and once for the good pull-up, so a failed reply does not advance the page
            // number.
            assertEquals(Arrays.asList("1", "2", "2", "2"), f.pages);
        }
    }

    @Test
    public void rowRecordsComputedCommissionAndPageWithBadItemAddsNothing() throws Exception {
        try (Front f = new Front("Items/SearchItemsGet_2.php")) {
            // Queued before start, so the first page request gets this one-item reply instead of
            // the backend's.
            f.bad.add(page(item("oi0001")));
            FanXianItemsSearchShow a = f.start(FanXianItemsSearchShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
            PullToRefreshListView ptr = a.findViewById(R.id.show_fangxianitemssearch_show_ListView);
            ListView l = ptr.getRefreshableView();
            waitUntil("page 1", () -> rows(l).getCount() == 1);
            row(l, 0).findViewById(R.id.show_fangxianitemssearch_show_line_title).performClick();
            waitUntil("rebate record", () -> state("itemOpens").size() == 1);
            // The stored commission is 300, the value computed from price and rate, not the item's
            // ItemJiFeng of 5.
            assertEquals("300", state("itemOpens").get(0).getAsJsonObject().get("Commission").getAsString());
            // The second item has only an open iid, so this page mixes one full item with one
            // incomplete item.
            f.bad.add(page(item("oi0002"), "{\"open_iid\":\"oi0003\"}"));
            pullUpSettled(ptr);
            // The page that holds an incomplete item adds no rows at all, not even its full item.
            assertEquals(1, rows(l).getCount());
            pullUpSettled(ptr);
            // The queue is now empty, so this request reaches the backend and its page adds 2 rows
            // (1 + 2 = 3).
            assertEquals(3, rows(l).getCount());
        }
    }

    @Test
    public void sortAnsweredEmptyThenScrolled() throws Exception {
        try (Front f = new Front("Items/SearchItemsGet_2.php")) {
            FanXianItemsSearchShow a = f.start(FanXianItemsSearchShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
            ListView l = ((PullToRefreshListView) a.findViewById(R.id.show_fangxianitemssearch_show_ListView)).getRefreshableView();
            waitUntil("page 1", () -> rows(l).getCount() == 10);
            sortAnsweredEmptyThenScrolled(f, a.findViewById(R.id.show_fangxianitemssearch_show_PaiXuGridView), l);
        }
    }

    @Test
    public void cancelledLoginTurnsFavouriteBack() throws Exception {
        // Reflection reaches AlibabaSDK's static services map so a stub LoginService can be
        // installed that cancels every login at once.
        Field f = AlibabaSDK.class.getDeclaredField("services");
        f.setAccessible(true);
        @SuppressWarnings("unchecked") Map<Class<?>, Object> services = (Map<Class<?>, Object>) f.get(null);
        services.put(LoginService.class, new LoginService() {
            @Override
            public void showLogin(Activity activity, LoginCallback callback) {
                callback.onFailure(10003, "cancelled");
            }
        });
        try {
            FanXianItemsSearchShow a = start(FanXianItemsSearchShow.class, extras("SubMenuID", "", "SearchKey", "夏季"));
            ListView l = ((PullToRefreshListView) a.findViewById(R.id.show_fangxianitemssearch_show_ListView)).getRefreshableView();
            waitUntil("page 1", () -> rows(l).getCount() == 10);
            ImageView icon = row(l, 1).findViewById(R.id.show_fangxianitemssearch_show_line_Favorite);
            icon.performClick();
            // After the cancelled login the row's favoriteFlag is still "0" and the icon shows the
            // not-favourite drawable.
            assertEquals("0", ((Map<?, ?>) rows(l).getItem(1)).get("favoriteFlag"));
            assertEquals(R.drawable.favorite_icon_no_in, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            // Removed in finally so the stub does not stay in the static map for later tests.
            services.remove(LoginService.class);
        }
    }

    // ---- helpers shared by the list-screen tests

    /** A page of the item search reply. */
    static String page(String... items) {
        // With no items this gives an empty aitaobao_item array, which is still a well-formed
        // reply.
        return "{\"items\":{\"aitaobao_item\":[" + String.join(",", items) + "]}}";
    }

    /** A listed item whose points (5) differ from the commission the app computes (100 * 10% * 0.3 = 300 fen). */
    static String item(String openIid) {
        // The commission rate 1000 is the 10% in the comment above; promotion_price 100 is the
        // base of that computation, not price 120.
        return "{\"open_iid\":\"" + openIid + "\",\"pic_url\":\"p.jpg\",\"title\":\"t\",\"price\":\"120\",\"nick\":\"n\",\"volume\":\"1\","
                + "\"promotion_price\":\"100\",\"commission_rate\":\"1000\",\"ItemJiFeng\":\"5\",\"favoriteFlag\":\"0\"}";
    }

    /** Logged out, taps the first row's favourite: only the login opens, so the row stays unflagged and the next tap adds it. */
    static void loggedOutFavouriteOnlyLogsIn(AdapterView<?> v, int favId) {
        View r = row(v, 0);
        r.findViewById(favId).performClick();
        // Right after the login tap the stored row is still unflagged.
        assertEquals("0", ((Map<?, ?>) rows(v).getItem(0)).get("favoriteFlag"));
        r.findViewById(favId).performClick();
        waitUntil("favourite added", () -> fav("10001", oid(v, 0)));
    }

    /** Taps the second sort entry, answered with an empty reply, then scrolls the list as a finger would. */
    static void sortAnsweredEmptyThenScrolled(Front f, GridView sort, AbsListView l) {
        // The empty string makes Front send a reply with no body to the sort request.
        f.bad.add("");
        sort.performItemClick(null, 1, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        waitUntil("load done", () -> !d.isShowing());
        // A scroll like a finger's would normally ask for the next page; the list must stay empty
        // after it.
        l.scrollListBy(400);
        // Idling the main looper runs the scroll callbacks that the screen posted before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(l).getCount());
    }

    static void assertDetail(Intent i, String openIid) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(openIid, i.getData().getQueryParameter("id"));
        assertEquals(PID, i.getData().getQueryParameter("pid"));
    }

    /**
     * PullToRefreshListView adds header views, which wraps the adapter in a HeaderViewListAdapter;
     * unwrapping means index 0 is the first data row, not a header.
     */
    static ListAdapter rows(AdapterView<?> v) {
        Object a = v.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : (ListAdapter) a;
    }

    static View row(AdapterView<?> v, int i) {
        // With a null convertView each call inflates a new row, so callers keep the returned view
        // when they need to click it more than once.
        return rows(v).getView(i, null, v);
    }

    static String oid(AdapterView<?> v, int i) {
        // String.valueOf turns a missing ItemOpenIid into "null", so comparisons fail instead of
        // throwing.
        return String.valueOf(((Map<?, ?>) rows(v).getItem(i)).get("ItemOpenIid"));
    }

    static boolean fav(String member, String openIid) {
        for (JsonElement e : state("favorites"))
            if (e.getAsJsonObject().get("MemberID").getAsString().equals(member)
                    && e.getAsJsonObject().get("SpID").getAsString().equals(openIid)) return true;
        return false;
    }

    /** Pulls up and waits until the load's progress dialog is closed. */
    static void pullUpSettled(PullToRefreshBase<?> v) throws ReflectiveOperationException {
        pullUp(v);
        // Taken right after the pull-up, the latest dialog is the progress dialog of that load.
        Dialog d = ShadowDialog.getLatestDialog();
        waitUntil("load done", () -> !d.isShowing());
    }

    /** A 127.0.0.1 server in front of the backend: on one path it answers queued bad replies and records CPage. */
    static class Front implements AutoCloseable {
        /**
         * CPage values in arrival order; writes are synchronized because the server handler runs
         * off the test thread.
         */
        final List<String> pages = new ArrayList<>();
        /**
         * A concurrent queue because the test thread adds replies while the server thread polls
         * them.
         */
        final Queue<String> bad = new ConcurrentLinkedQueue<>();
        private final HttpServer http;

        Front(String path) throws IOException {
            // Port 0 lets the system choose a free port, which start reads back from getAddress.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", ex -> {
                // The leading slash is dropped so the path can be compared with the constructor's
                // path, and the raw query is forwarded unchanged.
                String p = ex.getRequestURI().getPath().substring(1), q = ex.getRequestURI().getRawQuery();
                String reply = null;
                // Only requests on the watched path that carry CPage are recorded or can get a
                // queued reply.
                if (p.equals(path) && q != null && q.contains("CPage=")) {
                    // The regex keeps just the digits after CPage=; for example
                    // "SearchKey=x&CPage=2&n=10" gives "2". The \b stops a match inside a longer
                    // name that ends in CPage.
                    synchronized (pages) { pages.add(q.replaceAll(".*\\bCPage=(\\d+).*", "$1")); }
                    // poll returns null when nothing is queued, and the request is then forwarded
                    // to the backend.
                    reply = bad.poll();
                }
                byte[] body;
                if (reply != null) body = reply.getBytes(StandardCharsets.UTF_8);
                else try (InputStream in = new URL(server.baseUrl() + p + (q == null ? "" : "?" + q)).openStream()) {
                    body = in.readAllBytes();
                }
                // For HttpServer a length of -1 means no body, while 0 would mean a chunked body,
                // so an empty reply must use -1.
                ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            http.start();
        }

        /** Starts the activity with ConfigSet's MainUrl pointed at this server. */
        <T extends Activity> T start(Class<T> cls, Bundle extras) {
            // The property is set only while the activity starts and is then restored in finally;
            // later requests from the started screen still arrive here, as the paging tests depend
            // on.
            System.setProperty("taolego.MainUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
            try {
                return AppTestBase.start(cls, extras);
            } finally {
                System.setProperty("taolego.MainUrl", server.baseUrl());
            }
        }

        /** Pulls up once answered "{}" (no list key) and once answered "", checking after each. */
        void badPullUps(PullToRefreshBase<?> v, Runnable check) throws ReflectiveOperationException {
            for (String r : new String[]{"{}", ""}) {
                bad.add(r);
                pullUpSettled(v);
                // An empty queue proves the pull-up sent a page request that took the queued
                // reply.
                assertTrue(bad.isEmpty());
                check.run();
            }
        }

        @Override
        public void close() {
            http.stop(0);
        }
    }
}
