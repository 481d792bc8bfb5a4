/*
 * Robolectric tests for app start and update checks. The first checks that the application class
 * logged its SDK setups and that the main screen builds five tabs, each with a title, icon and
 * content screen. The others cover the version check at start and the manual check from the
 * settings screen: a newer version shows a dialog whose buttons open the download or just close
 * it, and the same version stays silent at start but shows a toast when asked.
 */
package com.xiao.administrator.taolego;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeMainTest extends AppTestBase {
    private static HomeMain launch() {
        // setup runs create, start and resume, which also starts the update check.
        return Robolectric.buildActivity(HomeMain.class).setup().get();
    }

    private static AlertDialog updateDialog() {
        // The update check answers asynchronously, so the dialog is polled for rather than read at
        // once.
        waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper runs any work the button click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View byText(AppSetCenter a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view holding the text; it throws if none is found.
        return out.get(0);
    }

    @Test
    public void appStartInitialisesSdksBuildsFiveTabsAndChecksForUpdate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Myapplication);
        assertTrue(ShadowLog.getLogsForTag("Myapplication").stream().anyMatch(l -> l.msg.equals("init onesdk success")));
        // The cloud channel log must end with a 32-character word-only value after the colon.
        assertTrue(ShadowLog.getLogsForTag("abc:").stream().anyMatch(l -> l.msg.matches("init cloudchannel success :\\w{32}")));
        HomeMain home = launch();
        TabHost tabs = home.findViewById(R.id.tabhost);
        ShadowTabHost host = shadowOf(tabs);
        String[] tags = {"one", "two", "3", "4", "5"};
        String[] titles = {"首页", "分类", "积分商城", "购物专题", "个人中心"};
        Class<?>[] screens = {HomeTab.class, FengLei.class, JiFengShop.class, ShowZhuanTiList.class, MyUserCenter.class};
        int[] icons = {R.drawable.tabhost_home, R.drawable.tabhost_fenglei, R.drawable.tabhost_jifenshop,
                R.drawable.tabhost_jiukuai, R.drawable.tabhost_person};
        // Each of the five tabs is found by its tag, and its label, content screen and icon
        // resource are checked.
        for (int i = 0; i < 5; i++) {
            TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
            assertEquals(titles[i], shadowOf(spec).getIndicatorLabel());
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
            assertEquals(icons[i], shadowOf(shadowOf(spec).getIndicatorIcon()).getCreatedFromResId());
        }
        // The first tab is selected when the screen opens.
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(updateDialog().isShowing());
    }

    @Test
    public void newerVersionAtStartOffersDownloadAddress() {
        HomeMain home = launch();
        AlertDialog d = updateDialog();
        assertEquals("发现新版本 1.1", shadowOf(d).getTitle().toString());
        assertEquals("1. 新增搭配评论\n2. 修复已知问题", shadowOf(d).getMessage().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent open = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download address is built from the test backend's base URL.
        assertEquals(server.baseUrl() + "download/app-latest.apk", open.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void manualCheckWithNewerVersionShowsDialogAndLaterOnlyCloses() {
        AppSetCenter set = start(AppSetCenter.class, null);
        byText(set, "检查更新").performClick();
        AlertDialog d = updateDialog();
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertNull(nextStarted(set));
        assertNull(latestToast());
    }

    @Test
    public void sameVersionIsSilentAtStartAndToastedWhenManual() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionCode is set to 2, which this test treats as the same version the
        // backend offers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // each check answers before the next line
        launch();
        // No dialog and no toast appear when the check at start finds no newer version.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(latestToast());
        AppSetCenter set = start(AppSetCenter.class, null);
        byText(set, "检查更新").performClick();
        waitUntil("latest-version toast", () -> latestToast() != null);
        assertEquals("亲，已经是最新版本了！", latestToast());
        // Only one toast was shown in the whole test, so the check at start added none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
