/*
 * Robolectric tests for the outfit detail page: its description, image carousel, item list, likes
 * and reviews. The open helper starts the page for an ID and waits for the review list, and send
 * types a review into the edit box and taps the button beside it. Stored likes and reviews are
 * read from backend state, and review deletion runs through FloatDialog with its result passed
 * back to the page. The tests cover liking only once, the login and empty-text checks on send,
 * confirmed deletion of the user's own reviews, and a review sent before the reviews load.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ItemDaiPeiViewTest extends AppTestBase {
    /**
     * Set by open and start; helper methods read the current page from here.
     */
    private ItemDaiPeiView page;
    private ListView reviews;

    /**
     * Each call starts a new page instance, so a second open shows what the backend holds after
     * earlier actions.
     */
    private void open(String id) {
        page = start(ItemDaiPeiView.class, extras("ID", id));
        reviews = page.findViewById(R.id.show_itemsdapei_view_ReViewlist);
        waitUntil("reviews", () -> reviews.getAdapter() != null);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private String reviewText(int row, int id) {
        return ((TextView) reviews.getAdapter().getView(row, null, reviews).findViewById(id)).getText().toString();
    }

    /**
     * The edit box is focused both on the view and in the shadow activity, so the page sees it as
     * the current focus.
     */
    private void send(String review) {
        EditText edit = page.findViewById(R.id.DaPeiReviewEdit);
        edit.requestFocus();
        shadowOf(page).setCurrentFocus(edit);
        // The send button is taken as the second child of the edit box's parent.
        edit.setText(review);
        ((ViewGroup) edit.getParent()).getChildAt(1).performClick();
    }

    /**
     * Returns the first stored review with exactly this text, or null if there is none.
     */
    private static JsonObject storedReview(String content) {
        for (JsonElement e : state("reviews")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("ReViewContent").getAsString().equals(content)) return r;
        }
        return null;
    }

    @Test
    public void outfitPageShowsLikesOnceAndTakesReview() {
        login(null);
        open("1");
        assertEquals("清新夏日连衣裙搭配", text(R.id.show_itemsdapei_view_Desc));
        ViewGroup pager = page.findViewById(R.id.show_itemdapei_view_pager_content);
        assertEquals(3, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.show_itemdapei_viewGroup)).getChildCount());
        assertEquals("共2件搭配", text(R.id.show_itemsdapei_view_DaiPeiCount));
        ListView items = page.findViewById(R.id.show_itemsdapei_view_Itemlist);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals(1, reviews.getAdapter().getCount());
        assertEquals("这套好看！", reviewText(0, R.id.show_itemsdapei_view_review_line_ReViewContent));

        // The first tap raises the count from 5 to 6; the second only shows the already-liked
        // toast.
        assertEquals("5", text(R.id.show_itemsdapei_view_zantext));
        page.findViewById(R.id.show_itemsdapei_view_zanBtn).performClick();
        assertEquals("6", text(R.id.show_itemsdapei_view_zantext));
        page.findViewById(R.id.show_itemsdapei_view_zanBtn).performClick();
        assertEquals("亲，你已经赞过了！", latestToast());
        assertEquals("6", text(R.id.show_itemsdapei_view_zantext));
        // Only one like record reaches the backend, though the button was tapped twice.
        waitUntil("like stored", () -> state("zan").size() == 1);

        send("好搭配");
        // The new review appears at the top of the list right away, before the backend confirms
        // it.
        assertEquals(2, reviews.getAdapter().getCount());
        assertEquals("好搭配", reviewText(0, R.id.show_itemsdapei_view_review_line_ReViewContent));
        waitUntil("review stored", () -> storedReview("好搭配") != null);
        JsonObject r = storedReview("好搭配");
        assertEquals("10001", r.get("UserID").getAsString());
        assertEquals("1", r.get("FromID").getAsString());
        assertEquals("DaPei", r.get("SendType").getAsString());
        waitUntil("thanks", () -> "感谢您的评论！".equals(latestToast()));

        open("1");   // a later visit: the backend holds the like
        assertEquals("6", text(R.id.show_itemsdapei_view_zantext));
        ImageView zanImg = page.findViewById(R.id.show_itemsdapei_view_zanimg);
        // On a later visit the like icon already shows the liked drawable, and tapping again
        // stores nothing.
        assertEquals(R.drawable.icon_zhang_yes, shadowOf(zanImg.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.show_itemsdapei_view_zanBtn).performClick();
        assertEquals("6", text(R.id.show_itemsdapei_view_zantext));
        assertEquals(1, state("zan").size());
    }

    @Test
    public void sendReviewAsksLoginThenText() {
        open("1");
        // Not logged in, the first send only brings up the login, so "悄悄话" is never stored.
        send("悄悄话");
        assertTrue(AlibabaSDK.getService(LoginService.class).getSession().isLogin());
        // Once logged in, an empty text is refused with a toast.
        send("");
        assertEquals("请输入评论内容！", latestToast());
        settleLoads();
        assertNull(storedReview("悄悄话"));
        assertEquals(1, reviews.getAdapter().getCount());
    }

    @Test
    public void ownReviewDeletedOnlyAfterConfirming() {
        login(null);
        open("1");
        send("删我");
        waitUntil("review stored", () -> storedReview("删我") != null);
        open("1");
        assertEquals(2, reviews.getAdapter().getCount());
        // Another user's review shows no delete text, while the user's own review at row 0 shows
        // "删除".
        assertEquals("", reviewText(1, R.id.show_itemsdapei_view_review_line_deleteReViewBtn));
        View row = reviews.getAdapter().getView(0, null, reviews);
        TextView del = row.findViewById(R.id.show_itemsdapei_view_review_line_deleteReViewBtn);
        assertEquals("删除", del.getText().toString());
        String id = storedReview("删我").get("ID").getAsString();

        // Cancel leaves both the stored review and the list row in place.
        FloatDialog dialog = confirm(del, R.id.show_floatdialog_CancelBtn);
        settleLoads();
        assertNotNull(storedReview("删我"));
        assertEquals(2, reviews.getAdapter().getCount());

        // Confirming returns SureDelete with the review's stored ID, removes the row at once and
        // deletes the review from the backend.
        dialog = confirm(del, R.id.show_floatdialog_SureBtn);
        assertEquals("SureDelete," + id, shadowOf(dialog).getResultIntent().getStringExtra("result"));
        assertEquals(1, reviews.getAdapter().getCount());
        waitUntil("review deleted", () -> storedReview("删我") == null);
        waitUntil("deleted toast", () -> "删除成功！".equals(latestToast()));
    }

    /** Clicks the row's delete, answers the dialog the page starts with the given button, returns the result. */
    private FloatDialog confirm(View del, int button) {
        del.performClick();
        // The delete button starts the dialog for a result, so the intent is taken from the
        // activities started for a result.
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FloatDialog.class.getName(), started.getComponent().getClassName());
        FloatDialog dialog = Robolectric.buildActivity(FloatDialog.class, started).setup().get();
        assertEquals("确认删除此条评论？", ((TextView) dialog.findViewById(R.id.show_floatdialog_MessageContent)).getText().toString());
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog's result is handed to the page as if the dialog activity had returned it.
        shadowOf(page).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    @Test
    public void reviewSentBeforeReviewsLoadIsStored() {
        login(null);
        // The review load is held while the review is sent, so the send happens before any reviews
        // are shown.
        CountDownLatch hold = holdLoads();
        try {
            page = start(ItemDaiPeiView.class, extras("ID", "1"));
            send("抢先");
        } finally {
            hold.countDown();
        }
        waitUntil("review stored", () -> storedReview("抢先") != null);
    }

    @Test
    public void localReviewsDeletedTogetherAndRepliesWithoutResultIgnored() {
        login(null);
        open("1");
        send("甲");
        send("乙");
        assertEquals(3, reviews.getAdapter().getCount());
        // A reply without a result extra changes nothing.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent());
        // One SureDelete with ID 0 removes both reviews sent in this visit, so the count drops
        // from 3 to 1.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", "SureDelete,0"));
        assertEquals(1, reviews.getAdapter().getCount());
        assertEquals("这套好看！", reviewText(0, R.id.show_itemsdapei_view_review_line_ReViewContent));
        settleLoads();
    }

    @Test
    public void imageSwipesKeepTwoPagesAndCarouselEndsWithScreen() {
        // An explicit intent carries the ID extra, because the carousel helper builds the activity
        // itself.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ItemDaiPeiView.class).putExtras(extras("ID", "1"));
        swipeCarouselThenDestroy(() -> Robolectric.buildActivity(ItemDaiPeiView.class, i).setup(), R.id.show_itemdapei_view_pager_content);
    }
}
