/*
 * Runs the app once end to end and records what each screen shows. It starts HomeMain from a
 * launcher intent against a backend, then builds each tab's activity with HomeMain as its parent.
 * For every screen, show lays out the window at the configured screen size and waits for image
 * loading and the main looper to settle. It then draws the window and any dialog into a bitmap
 * saved as a PNG and prints the visible texts. waitFor gives up with a message instead of failing,
 * so a screen that never loads is still captured as it is.
 */
package com.xiao.administrator.taolego;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a device would, prints each screen's texts, saves screenshots. Not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // A preset taolego.MainUrl is left as it is. Only without one is a BackendServer started
        // and its base URL stored in that property.
        if (System.getProperty("taolego.MainUrl") == null)
            System.setProperty("taolego.MainUrl", BackendServer.start(0).baseUrl());
        System.out.println("backend " + System.getProperty("taolego.MainUrl") + ", app " + RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeMain.class);
        // setup() runs the activity through create, start and resume, as a launch on a device
        // would.
        HomeMain home = Robolectric.buildActivity(HomeMain.class, launch).setup().get();
        // If no dialog appears, waitFor gives up after 15 seconds and show receives null, which
        // skips the dialog overlay.
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        show("HomeMain", home, ShadowAlertDialog.getLatestAlertDialog());
        // The ids name views that must hold rows or pages before the capture. MyUserCenter passes
        // none, so its wait condition holds at once.
        tab(home, HomeTab.class, R.id.view_pager_content, R.id.home_index_ZhuanTi, R.id.home_index_itemlist);
        tab(home, FengLei.class, R.id.MainFengLeiListView, R.id.SubMenuGridView);
        tab(home, JiFengShop.class, R.id.JiFenItems_list);
        tab(home, ShowZhuanTiList.class, R.id.ZhuanTi_fenlei_GridView, R.id.Show_ZhuanTi_List);
        tab(home, MyUserCenter.class);
    }

    /** A tab's activity with HomeMain as parent, as the tab host would start it. */
    static void tab(HomeMain home, Class<? extends Activity> cls, int... loadedIds) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, new Intent(home, cls));
        // The parent is set before setup so getParent() already returns HomeMain while the
        // lifecycle runs.
        shadowOf(c.get()).setParent(home);
        Activity a = c.setup().get();
        waitFor(cls.getSimpleName() + " data", () -> {
            // A missing view counts as 0 rows, since rows and kids treat null as an empty leaf, so
            // the wait runs until it gives up.
            for (int id : loadedIds) if (rows(a.findViewById(id)) == 0) return false;
            return true;
        });
        show(cls.getSimpleName(), a, null);
    }

    static void show(String name, Activity a, Dialog dialog) throws Exception {
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // With the class qualifiers of 360 by 640 dp at xhdpi, two pixels per dp, this is 720 by
        // 1280 pixels.
        int w = dm.widthPixels, h = dm.heightPixels;
        View decor = a.getWindow().getDecorView();
        layout(decor, w, h, MeasureSpec.EXACTLY);
        waitFor(name + " pictures", StartApp::imagesIdle);
        // Laid out again because pictures and data that arrived during the wait can change view
        // sizes.
        layout(decor, w, h, MeasureSpec.EXACTLY);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        decor.draw(c);
        List<String> out = new ArrayList<>();
        texts(decor, "  ", out);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            texts(d, "  dialog: ", out);
            // The dialog is measured at exactly 90% of the screen width and at most the screen
            // height. At 720 pixels wide it is 648 wide, and the translate below places it 36
            // pixels from each side.
            layout(d, w * 9 / 10, h, MeasureSpec.AT_MOST);
            // The screen already drawn is darkened with translucent black, and the canvas origin
            // moves so the dialog lands centred.
            c.drawColor(0x99000000);
            c.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(c);
        }
        new File("target/screens").mkdirs();
        try (FileOutputStream f = new FileOutputStream("target/screens/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("== " + name + " ==\n" + String.join("\n", out) + "\nsaved target/screens/" + name + ".png");
    }

    static void layout(View v, int w, int h, int hMode) {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, hMode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    static Adapter inner(Adapter a) {
        // A ListView with header or footer views wraps its adapter, and the wrapped adapter counts
        // only the data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** List/grid rows or pager pages in v or below it. */
    static int rows(View v) {
        if (v instanceof AdapterView) {
            Adapter a = inner(((AdapterView<?>) v).getAdapter());
            return a == null ? 0 : a.getCount();
        }
        // A ViewPager counts its pages, and its children are still searched, so rows on attached
        // pages add to the total. An AdapterView returns above without visiting its children,
        // which are its rows.
        int n = v instanceof ViewPager && ((ViewPager) v).getAdapter() != null ? ((ViewPager) v).getAdapter().getCount() : 0;
        for (View k : kids(v)) n += rows(k);
        return n;
    }

    static List<View> kids(View v) {
        List<View> l = new ArrayList<>();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.add(((ViewGroup) v).getChildAt(i));
        return l;
    }

    /** Visible texts in tree order; each list row (all the adapter has) on one line. */
    static void texts(View v, String indent, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Views with a positive id are named by their resource entry name, others by their class
        // name.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        if (v instanceof AdapterView) {
            Adapter a = inner(((AdapterView<?>) v).getAdapter());
            out.add(indent + "[" + name + ": " + rows(v) + " rows]");
            // Every adapter row is rendered fresh with no convertView, so rows off screen are
            // listed too. A null adapter gives 0 rows and skips the loop.
            for (int i = 0; i < rows(v); i++) {
                List<String> row = new ArrayList<>();
                texts(a.getView(i, null, (ViewGroup) v), "", row);
                out.add(indent + "  " + String.join(" | ", row));
            }
            return;
        }
        if (v instanceof ViewPager) out.add(indent + "[" + name + ": " + rows(v) + " pages]");
        if (v instanceof TextView && ((TextView) v).length() > 0)
            out.add(indent + ((TextView) v).getText().toString().replace('\n', ' '));
        for (View k : kids(v)) texts(k, indent, out);
    }

    /** imageLoader's threads wait for work and the main looper has nothing to run. */
    static boolean imagesIdle() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("imageLoader-") && t.getState() != Thread.State.WAITING) return false;
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Idles the main looper until cond holds twice in a row; gives up after 15 seconds. */
    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // held counts consecutive passes where cond was true and drops to 0 on a false one, with
        // 50 ms between passes. For example true, false, true, true ends after the fourth pass.
        for (int held = 0; held < 2; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            held = cond.getAsBoolean() ? held + 1 : 0;
            // On timeout the method returns normally after printing, so callers carry on with
            // whatever has loaded.
            if (System.currentTimeMillis() > end) { System.out.println("(gave up waiting for " + what + ")"); return; }
        }
    }
}
