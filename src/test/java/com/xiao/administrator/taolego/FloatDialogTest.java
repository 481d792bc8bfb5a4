/*
 * Robolectric tests for the floating message dialog activity, started with act, Title, Msg and
 * CancelFlag extras plus any extra pairs. They check what the confirm and cancel buttons do for
 * each act: the withdrawal-success act opens the withdrawal records, a delete act returns a result
 * holding the ID, and other acts just close.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatDialogTest extends AppTestBase {
    private static FloatDialog dialog(String act, String cancelFlag, String... more) {
        // The fixed pairs come first; any pairs in more are appended after them, for example
        // "DeleteID", "42".
        String[] kv = {"act", act, "Title", "标题", "Msg", "内容", "CancelFlag", cancelFlag};
        String[] all = new String[kv.length + more.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        return start(FloatDialog.class, extras(all));
    }

    @Test
    public void withdrawalSuccessShowsMessageAndLeadsToRecords() {
        FloatDialog d = dialog("MoneyTiXianSuccess", "0");
        assertEquals("标题", ((TextView) d.findViewById(R.id.show_floatdialog_Title)).getText().toString());
        assertEquals("内容", ((TextView) d.findViewById(R.id.show_floatdialog_MessageContent)).getText().toString());
        // CancelFlag "0" hides the cancel button row.
        assertEquals(View.GONE, d.findViewById(R.id.show_floatdialog_CancelLayout).getVisibility());
        d.findViewById(R.id.show_floatdialog_SureBtn).performClick();
        assertEquals(MyTiXianOrders.class.getName(), nextStarted(d).getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void failureAndOtherActsOnlyCloseAndCancelCloses() {
        // The empty act stands for any act that is not listed.
        for (String act : new String[]{"MoneyTiXianFailure", ""}) {
            FloatDialog d = dialog(act, "0");
            d.findViewById(R.id.show_floatdialog_SureBtn).performClick();
            assertTrue(d.isFinishing());
            assertNull(nextStarted(d));
            // Neither act sets a result intent.
            assertNull(shadowOf(d).getResultIntent());
        }
        FloatDialog d = dialog("DeleteDaPeiReView", "1", "DeleteID", "42");
        // CancelFlag "1" shows the cancel row.
        assertEquals(View.VISIBLE, d.findViewById(R.id.show_floatdialog_CancelLayout).getVisibility());
        d.findViewById(R.id.show_floatdialog_CancelBtn).performClick();
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getResultIntent());
    }

    @Test
    public void deleteConfirmationReturnsSureDeleteWithId() {
        FloatDialog d = dialog("DeleteDaPeiReView", "1", "DeleteID", "42");
        d.findViewById(R.id.show_floatdialog_SureBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // The result joins "SureDelete" and the DeleteID extra with a comma.
        assertEquals("SureDelete,42", shadowOf(d).getResultIntent().getStringExtra("result"));
        assertTrue(d.isFinishing());
    }
}
