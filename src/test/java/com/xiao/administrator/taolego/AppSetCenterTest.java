/*
 * Opens the settings screen and checks, in one pass, the version name shown, the update check, and
 * the contact and about entries.
 */
package com.xiao.administrator.taolego;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

public class AppSetCenterTest extends AppTestBase {

    @Test
    public void showsVersionChecksUpdateOpensContactAndAbout() {
        AppSetCenter a = start(AppSetCenter.class, null);
        assertEquals("1.0", ((TextView) a.findViewById(R.id.mycenter_showappset_VersionName)).getText().toString());
        MyUserCenterTest.click(a, "检查更新");
        // An alert dialog means the stub backend reported a newer versionCode; in UpdateManager,
        // an up-to-date version gives only a toast or nothing.
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        MyUserCenterTest.click(a, "联系我们");
        assertEquals(MyCenterContactUs.class.getName(), nextStarted(a).getComponent().getClassName());
        MyUserCenterTest.click(a, "关于我们");
        Intent about = nextStarted(a);
        assertEquals(ViewHtmlPanel.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们", about.getStringExtra("HtmlTitle"));
        // The base is the stub server's address, so the about link must be built from the base URL
        // that AppTestBase set.
        assertEquals(server.baseUrl() + "aboutUS.php", about.getStringExtra("PostUrl"));
    }
}
