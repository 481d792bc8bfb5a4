package com.xiao.administrator.taolego;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend replacement on 127.0.0.1, freshly seeded and logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("taolego.MainUrl", server.baseUrl());
        }
    }

    @Before
    public void freshState() {
        server.reset();
        AlibabaSDK.getService(LoginService.class).logout(null, null);
    }

    /** Idles the main looper until cond holds; fails after 30 seconds. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts an activity the way its caller does: an intent carrying the given extras. */
    protected static <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A tab screen, started with HomeMain as its parent, as the tab host starts it. */
    protected static <T extends Activity> T startTab(Class<T> cls) {
        HomeMain home = Robolectric.buildActivity(HomeMain.class).setup().get();
        ActivityController<T> c = Robolectric.buildActivity(cls);
        shadowOf(c.get()).setParent(home);
        return c.setup().get();
    }

    /** Calls the OnRefreshListener2 the screen registered, as a pull from the end does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pullUp(PullToRefreshBase<?> v) throws ReflectiveOperationException {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2) f.get(v)).onPullUpToRefresh((PullToRefreshBase) v);
    }

    protected static void login(Activity a) {
        AlibabaSDK.getService(LoginService.class).showLogin(a, null);
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** One array of the backend replacement's state, e.g. "favorites" or "members". */
    protected static JsonArray state(String name) {
        return server.state().getAsJsonArray(name);
    }

    protected static Bundle extras(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    /** Lets every queued background load finish and its result arrive. */
    protected static void settleLoads() {
        AtomicBoolean done = new AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("loads settled", done::get);
    }

    /** Holds back the background loads queued after this call until the latch is counted down. */
    protected static CountDownLatch holdLoads() {
        CountDownLatch hold = new CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    /**
     * Opens a screen with a three-page carousel in the given box, pages it to 2, 0 and 2 (it must
     * then hold pages 1 and 2 alone), destroys the screen and waits for the carousel thread to end.
     */
    protected static void swipeCarouselThenDestroy(Supplier<ActivityController<?>> open, int pagerBoxId) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<?> c = open.get();
        ViewGroup pagerBox = c.get().findViewById(pagerBoxId);
        waitUntil("carousel", () -> pagerBox.getChildCount() > 0);
        ViewPager pager = (ViewPager) pagerBox.getChildAt(0);
        for (int page : new int[]{2, 0, 2}) pager.setCurrentItem(page, false);
        assertEquals(2, pager.getChildCount());

        Set<Thread> carousel = new HashSet<>();
        waitUntil("carousel running", () -> {   // the thread sleeps in atomicOption between pages
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement f : e.getValue())
                    if (f.getClassName().equals(c.get().getClass().getName()) && f.getMethodName().equals("atomicOption")
                            && !before.contains(e.getKey())) carousel.add(e.getKey());
            return !carousel.isEmpty();
        });
        c.pause().stop().destroy();
        waitUntil("carousel ended", () -> carousel.stream().noneMatch(Thread::isAlive));
    }
}
