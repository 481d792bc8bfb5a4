/*
 * Takes the contact form through both validation toasts and a successful send, then checks the
 * stored message and the confirmation dialog.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ContactUsTest extends AppTestBase {

    /**
     * Fills both fields, then clicks the button labelled 提交.
     */
    static void send(MyCenterContactUs a, String way, String text) {
        ((EditText) a.findViewById(R.id.mycenter_contactus_ContactWay)).setText(way);
        ((EditText) a.findViewById(R.id.mycenter_contactus_ContactText)).setText(text);
        MyUserCenterTest.click(a, "提交");
    }

    @Test
    public void emptyFieldsToastThenSentMessageIsKeptAndDialogCloses() {
        MyCenterContactUs a = start(MyCenterContactUs.class, null);
        send(a, "", "");
        assertEquals("请填写联系方式！", latestToast());
        // With a contact way but no text, the second check fires and the screen stays open.
        send(a, "qq 12345", "");
        assertEquals("请填写联系内容！", latestToast());
        assertFalse(a.isFinishing());
        send(a, "qq 12345", "希望多些话费");
        // The confirmation dialog starts only after the backend answers, so the test waits for it.
        waitUntil("dialog", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent dlg = nextStarted(a);
        assertEquals(FloatDialog.class.getName(), dlg.getComponent().getClassName());
        assertEquals("提交成功", dlg.getStringExtra("Title"));
        assertTrue(a.isFinishing());
        // The stub backend keeps sent messages in its "contacts" array, which the reset in
        // AppTestBase empties before each test.
        JsonObject c = state("contacts").get(0).getAsJsonObject();
        assertEquals("qq 12345", c.get("Contactway").getAsString());
        assertEquals("希望多些话费", c.get("contactContent").getAsString());
        // The dialog is started with the extras the form sent, so its title and button behave as
        // they do in the app.
        FloatDialog d = start(FloatDialog.class, dlg.getExtras());
        d.findViewById(R.id.show_floatdialog_SureBtn).performClick();
        assertTrue(d.isFinishing());
        // Confirming closes the dialog without opening another screen.
        assertNull(nextStarted(d));
    }
}
