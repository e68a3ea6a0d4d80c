package com.valvivio.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.utils.VersionUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helpers: the backend stand-in (stubs/server) that the build starts, and waiting on the app. */
public final class StandIn {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = Integer.getInteger("stub.server.port", 18800);
    public static final File DIR = new File(System.getProperty("stub.server.dir", "target/stub-server"));
    /** Seeded users (stubs/server/seed.json) share this password. */
    public static final String SEED_PASSWORD = "123456";
    private static final AtomicInteger PHONES = new AtomicInteger();

    private StandIn() {
    }

    /** Points the app at the stand-in as the server settings screen does, once the server answers. */
    public static void use(Context context) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket s = new Socket(HOST, PORT)) {
                break;
            } catch (Exception e) {
                assertTrue("stand-in server not up on " + PORT, System.currentTimeMillis() < end);
                sleep(200);
            }
        }
        ApiConstant.setYLBHost(HOST, PORT);
        Preferences.getInstance(context).storageServerInfo(HOST, PORT);
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A phone number no test has used in this server's life. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.currentTimeMillis() / 1000 % 100000) * 1000 + PHONES.incrementAndGet());
    }

    /** Calls the stand-in's API directly (not through the app), returning the whole envelope. */
    public static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + path + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The stand-in's log: each request with its result, SMS codes sent, calls relayed. */
    public static String log() {
        try {
            return new String(Files.readAllBytes(new File(DIR, "server.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last SMS code the stand-in sent to the phone (from its log). */
    public static String smsCode(String phone) {
        String code = null;
        for (String line : log().split("\n")) {
            if (line.startsWith("SMS " + phone + " ")) {
                code = line.substring(line.lastIndexOf(' ') + 1).trim();
            }
        }
        assertNotNull("no SMS sent to " + phone, code);
        return code;
    }

    /** Registers a new account on the stand-in through its API. */
    public static String register(String password) throws Exception {
        String phone = newPhone();
        String smsId = api("/appgw/smssend", "phone", phone, "type", "0").getJSONObject("retinfo").getString("sms_id");
        api("/appgw/smsverify", "sms_id", smsId, "sms_code", smsCode(phone), "authtype", "phone");
        JSONObject reply = api("/appgw/userregister", "authtype", "phone", "token", phone, "password", password,
                "nickname", "u" + phone.substring(7));
        assertTrue(reply.toString(), "ok".equals(reply.getString("retval")));
        return phone;
    }

    /** Logs in through the app's ApiHelper and keeps the session as LoginFragment does. */
    public static User signIn(Context context, String phone, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiHelper.getInstance(context).userLoginByPhone(phone, password, VersionUtils.getVersion(context),
                new MyRequestCallBack<User>() {
                    @Override
                    public void onSuccess(User user) {
                        result.set(user);
                    }

                    @Override
                    public void onFailure(String msg) {
                        result.set(msg);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        result.set(errorInfo);
                    }
                });
        waitFor("login of " + phone, () -> result.get() != null);
        assertTrue("login failed: " + result.get(), result.get() instanceof User);
        User user = (User) result.get();
        Preferences.getInstance(context).storageUserInfo(user);
        YZBApplication.setUser(user);
        return user;
    }

    /** Logs in through the stand-in's API (not the app) and returns the session id. */
    public static String session(String phone, String password) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        return api("/appgw/userlogin", "token", phone, "password", String.format("%032x", new BigInteger(1, md5)))
                .getJSONObject("retinfo").getString("sessionid");
    }

    /** Records a finished video as the session's user through the stand-in's API; returns its vid. */
    public static String recordVideo(String sessionId, String title) throws Exception {
        String vid = api("/appgw/liveprepare", "sessionid", sessionId).getJSONObject("retinfo").getString("vid");
        api("/appgw/livestart", "sessionid", sessionId, "vid", vid, "title", title);
        api("/appgw/livestop", "sessionid", sessionId, "vid", vid);
        return vid;
    }

    /** As waitFor, but lets the screen draw (50 ms of the main looper's clock) between checks. */
    public static void waitForScreen(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                return condition.call();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The data rows of a list, without its headers and footers. */
    public static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of a list's data row, scrolled onto the screen as a user would. */
    public static View row(ListView list, int position) {
        int p = list.getHeaderViewsCount() + position;
        if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
            list.setSelection(p);
            waitForScreen("row " + position + " on screen",
                    () -> p >= list.getFirstVisiblePosition() && p <= list.getLastVisiblePosition());
        }
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    public static void tapRow(ListView list, int position) {
        int p = list.getHeaderViewsCount() + position;
        list.performItemClick(row(list, position), p, list.getItemIdAtPosition(p));
    }

    /** Scrolls to the end of a pull-to-refresh list and drags it up, as a user asks for the next page. */
    public static void pullUp(PullToRefreshListView view) {
        row(view.getRefreshableView(), rows(view.getRefreshableView()) - 1);
        float x = view.getWidth() / 2f, y = view.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 500, 0));
    }

    /** Taps the item with this id in the BottomSheet on screen. */
    public static void pickSheetItem(int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("no sheet on screen", sheet != null && sheet.isShowing());
        GridView grid = (GridView) find(sheet.getWindow().getDecorView(), GridView.class::isInstance);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    /** The first view in the tree (the view itself first) that matches, or null. */
    public static View find(View view, Predicate<View> p) {
        if (p.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
