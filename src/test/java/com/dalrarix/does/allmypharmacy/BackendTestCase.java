package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** Runs the app in Robolectric against the backend stand-in started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.port());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Each test gets a queue of its own application, as a fresh start of the app would. */
    @Before
    public void newRequestQueue() throws Exception {
        Field instance = VolleyHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Runs the main looper for a second, long enough for every request already sent to answer. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    protected static void setting(String key, String value) {
        CommonUtility.setGlobalString(RuntimeEnvironment.getApplication(), key, value);
    }

    protected static String setting(String key) {
        return CommonUtility.getGlobalString(RuntimeEnvironment.getApplication(), key);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent nextStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Points the app at a server that answers every request with a page that is not JSON. */
    protected static HttpServer notJson() throws IOException {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", e -> {
            byte[] body = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        page.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + page.getAddress().getPort());
        return page;
    }

    private static NetworkInfo connected;

    /** Turns the device's network off, or back on. */
    protected static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            connected = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
    }

    /** Points the app at a port where nothing answers, so each request fails; up restores the stand-in. */
    protected static void backend(boolean up) {
        System.setProperty("backend.url", "http://127.0.0.1:" + (up ? backend.port() : 1));
    }

    private static int rows(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static void scrollToEnd(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, -500);
        list.scrollBy(0, 20000);
    }

    /**
     * With the first page of a paged list shown: the next page asked for offline, then asked for
     * while the backend fails, leaves no loading row, and the next scroll still brings that page.
     */
    protected static void failedPagesLeaveNoLoadingRow(Activity activity, int id, int first, int total) {
        waitFor(() -> rows(activity, id) == first);
        network(false);
        scrollToEnd(activity, id);
        assertEquals(first + 1, rows(activity, id)); // the loading row
        waitFor(() -> rows(activity, id) == first);
        assertEquals("Network is not available", ShadowToast.getTextOfLatestToast());
        network(true);
        backend(false);
        try {
            scrollToEnd(activity, id);
            assertEquals(first + 1, rows(activity, id));
            waitFor(() -> rows(activity, id) == first);
        } finally {
            backend(true);
        }
        scrollToEnd(activity, id);
        waitFor(() -> rows(activity, id) == total
                && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemViewType(total - 1) == 0);
    }
}
