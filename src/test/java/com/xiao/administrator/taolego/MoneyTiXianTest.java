/*
 * Tests withdrawing money. The screen shows the logged-in member's balance and checks each input.
 * On a backend reply it starts FloatDialog with act set to MoneyTiXianSuccess or
 * MoneyTiXianFailure. The backend stores the balance in hundredths (2580) and the screen shows it
 * in yuan (25.80). One test runs its own HTTP server so that the reply is a single character.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTiXianTest extends AppTestBase {

    /**
     * Logs in as member 10001 and returns once the balance field reads 25.80.
     */
    static MoneyTiXian open() {
        login(null);
        MoneyTiXian m = start(MoneyTiXian.class, null);
        TextView balance = m.findViewById(R.id.show_moneytixian_AccountMoney);
        waitUntil("balance", () -> balance.getText().toString().equals("25.80"));
        return m;
    }

    /**
     * Fills amount, account and name, then clicks the view whose text is exactly the submit label.
     * Passing an empty string leaves that field blank.
     */
    static void fill(MoneyTiXian m, String money, String account, String name) {
        ((EditText) m.findViewById(R.id.show_moneytixian_TiXiaMoney)).setText(money);
        ((EditText) m.findViewById(R.id.show_moneytixian_TiXiaAlipayAccount)).setText(account);
        ((EditText) m.findViewById(R.id.show_moneytixian_TiXiaAlipayName)).setText(name);
        MyUserCenterTest.click(m, "申请提现");
    }

    /**
     * peekNextStartedActivity only looks at the next intent, so nextStarted then takes it, and it
     * must be for FloatDialog.
     */
    static Intent awaitDialog(MoneyTiXian m) {
        waitUntil("dialog", () -> shadowOf(m).peekNextStartedActivity() != null);
        Intent i = nextStarted(m);
        assertEquals(FloatDialog.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Returns the member record's Balance as a string in hundredths, for example 2580 for 25.80.
     */
    static String balance(String id) {
        return MyUserCenterTest.member(id).get("Balance").getAsString();
    }

    @Test
    public void withdrawDeductsBalanceAndSuccessDialogLeadsToRecords() {
        MoneyTiXian m = open();
        fill(m, "10", "me@example.com", "李四");
        Intent dlg = awaitDialog(m);
        assertEquals("MoneyTiXianSuccess", dlg.getStringExtra("act"));
        assertTrue(m.isFinishing());
        // Withdrawing 10.00 takes 1000 hundredths from 2580, leaving 1580.
        assertEquals("1580", balance("10001"));
        // The dialog is started by hand with the extras it was given. Its confirm button must open
        // MyTiXianOrders and finish the dialog.
        FloatDialog d = start(FloatDialog.class, dlg.getExtras());
        d.findViewById(R.id.show_floatdialog_SureBtn).performClick();
        assertEquals(MyTiXianOrders.class.getName(), nextStarted(d).getComponent().getClassName());
        assertTrue(d.isFinishing());
        ListView lv = OrderListsTest.loaded(start(MyTiXianOrders.class, null), R.id.MyTiXianOrders_list, 2);
        assertEquals("￥10.00", OrderListsTest.text(lv, 0, R.id.mycenter_mytixianorders_line_TiXianMoney));
    }

    @Test
    public void failureDialogShowsBackendReasonAndKeepsBalance() {
        MoneyTiXian m = open();
        // 100 is more than the 25.80 available, so the backend refuses and the screen stays open.
        fill(m, "100", "me@example.com", "李四");
        Intent dlg = awaitDialog(m);
        assertEquals("MoneyTiXianFailure", dlg.getStringExtra("act"));
        assertFalse(m.isFinishing());
        FloatDialog d = start(FloatDialog.class, dlg.getExtras());
        assertEquals("余额不足，当前可提现25.80元",
                ((TextView) d.findViewById(R.id.show_floatdialog_MessageContent)).getText().toString());
        assertEquals("2580", balance("10001"));
    }

    @Test
    public void failureWithoutSeparatorShowsTheWholeReply() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // a backend that answers "0" alone
        http.createContext("/", ex -> {
            // The content length is 1, for the single byte '0' written next.
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('0');
            ex.close();
        });
        http.start();
        // The base URL property points at this server and is restored to the stub's URL in
        // finally, so later tests reach the stub again.
        System.setProperty("taolego.MainUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        try {
            login(null);
            MoneyTiXian m = start(MoneyTiXian.class, null);
            fill(m, "10", "me@example.com", "李四");
            Intent dlg = awaitDialog(m);
            assertEquals("MoneyTiXianFailure", dlg.getStringExtra("act"));
            // The Msg extra must equal the whole one-character reply.
            assertEquals("0", dlg.getStringExtra("Msg"));
        } finally {
            System.setProperty("taolego.MainUrl", server.baseUrl());
            http.stop(0);
        }
    }

    @Test
    public void eachEmptyFieldAndLoggedOutGiveTheirToasts() {
        MoneyTiXian m = open();
        // The fields are checked in the order amount, account, name, each with its own toast. The
        // login toast comes only after all three are filled and the session has been ended.
        fill(m, "", "", "");
        assertEquals("请输入提现金额！", latestToast());
        fill(m, "10", "", "");
        assertEquals("请输入支付宝账户！", latestToast());
        fill(m, "10", "me@example.com", "");
        assertEquals("请输入支付宝账户名称！", latestToast());
        AlibabaSDK.getService(LoginService.class).logout(null, null);
        fill(m, "10", "me@example.com", "李四");
        assertEquals("没有登陆，请先登陆！", latestToast());
    }
}
