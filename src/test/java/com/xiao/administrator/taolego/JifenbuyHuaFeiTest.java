/*
 * Tests the phone top-up order screen opened from the points shop. It shows the item's title and
 * points from the extras, plus the member's own points. An order either deducts the points at the
 * backend and moves on to MyJiFenOrders, or keeps the screen open and shows a toast.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.*;

public class JifenbuyHuaFeiTest extends AppTestBase {
    private static String text(JifenbuyHuaFei b, int id) {
        return ((TextView) b.findViewById(id)).getText().toString();
    }

    /**
     * Logs in as member 10001, starts the screen with the given extras, and returns once the
     * own-points field is non-empty.
     */
    private static JifenbuyHuaFei opened(String spId, String title, String jifen) {
        login(null);
        JifenbuyHuaFei b = start(JifenbuyHuaFei.class, extras("SpID", spId, "SpTitle", title, "SpJiFen", jifen));
        waitUntil("own points", () -> text(b, R.id.JiFenBuyHuaFei_MyJiFen).length() > 0);
        return b;
    }

    /**
     * The submit button is taken as the view right after the phone field in their shared parent,
     * so the form must keep that order.
     */
    private static void order(JifenbuyHuaFei b, String phone) {
        EditText edit = b.findViewById(R.id.JiFenBuyHuaFei_editText_phone);
        edit.setText(phone);
        ViewGroup form = (ViewGroup) edit.getParent();
        form.getChildAt(form.indexOfChild(edit) + 1).performClick();
    }

    @Test
    public void phoneOrderDeductsPointsAndOpensPointsOrders() {
        JifenbuyHuaFei b = opened("1", "10元话费", "1000");
        assertEquals("10元话费", text(b, R.id.JiFenBuyHuaFei_Title));
        assertEquals("1000", text(b, R.id.JiFenBuyHuaFei_JiFen));
        assertEquals("2580", text(b, R.id.JiFenBuyHuaFei_MyJiFen));
        order(b, "13800138000");
        waitUntil("points orders opened", () -> b.isFinishing());
        Intent next = nextStarted(b);
        assertEquals(MyJiFenOrders.class.getName(), next.getComponent().getClassName());
        // 2580 points minus the 1000 this item costs leaves 1580.
        assertEquals(1580, ShareZhuanTiTest.balance("10001"));
        // The new order is taken as the last entry of jiFenOrders.
        JsonObject o = state("jiFenOrders").get(state("jiFenOrders").size() - 1).getAsJsonObject();
        assertEquals("13800138000", o.get("phoneNumber").getAsString());
        assertEquals("10001", o.get("MemberID").getAsString());
    }

    @Test
    public void shortPointsShowsBackendMessageAndEmptyPhoneAToast() {
        JifenbuyHuaFei b = opened("4", "50元话费", "5000");
        // An empty phone number is stopped on the screen with a toast before any request is made.
        order(b, "");
        assertEquals("请输入要充值的手机号码！", latestToast());
        order(b, "13800138000");
        // The item needs 5000 points and the member holds 2580, so the backend refuses. Its reply
        // text is shown as the toast, and no points are taken.
        waitUntil("backend message", () -> "积分不足，兑换需要5000积分，您当前有2580积分".equals(latestToast()));
        assertFalse(b.isFinishing());
        assertNull(nextStarted(b));
        assertEquals(2580, ShareZhuanTiTest.balance("10001"));
    }
}
