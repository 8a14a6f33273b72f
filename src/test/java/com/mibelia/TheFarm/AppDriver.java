package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.mibelia.TheFarm.Utilities.WSChatObserver;

import mibelia.com.clonesdk.Api.ApiClient;
import thefarm.backend.BackendServer;
import thefarm.chat.ChatServer;
import thefarm.twitter.TwitterServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would: each activity that a running one starts is
 * created in turn, and the main looper runs (its clock moved on) until no new screen appears.
 */
public class AppDriver {

    private static BackendServer backend;
    private static ChatServer chat;
    private static TwitterServer twitter;
    private static int users;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> callers = new HashMap<>();

    public AppDriver() {
        backend();
        dropSocket();
        // No Play services here: the Facebook SDK's bind to the advertising-id service fails, as on
        // a phone without them.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Starts the backend, chat and Twitter stand-ins once and points the app at them. Each
     * Robolectric sandbox has its own servers, and the settings are JVM-wide: they are set again
     * on every call.
     */
    public static BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0, "stubs/backend/seed.json");
            chat = ChatServer.start(0, backend);
            twitter = TwitterServer.start(0);
        }
        System.setProperty("thefarm.api.endpoint", "http://127.0.0.1:" + backend.port());
        System.setProperty("thefarm.chat.endpoint", "ws://127.0.0.1:" + chat.getPort());
        System.setProperty("thefarm.twitter.rest", "http://127.0.0.1:" + twitter.port() + "/1.1/");
        System.setProperty("thefarm.twitter.oauth", "http://127.0.0.1:" + twitter.port() + "/oauth/");
        return backend;
    }

    /** The Twitter stand-in. */
    public static TwitterServer twitter() {
        return twitter;
    }

    /** The chat stand-in, which is also the show's control room. */
    public static ChatServer chat() {
        backend();
        return chat;
    }

    /**
     * The chat observer's client, registries and state are static (kept from test to test), and
     * the looper that would deliver a close is reset between tests: each test starts unconnected.
     */
    public static void dropSocket() {
        if (WSChatObserver.sharedInstance != null) WSChatObserver.sharedInstance.disconnect();
        WSChatObserver.chatConected = false;
        WSChatObserver.observedFragment.clear();
        try {
            Field observed = WSChatObserver.class.getDeclaredField("observed");
            observed.setAccessible(true);
            ((List<?>) observed.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers a new user on the backend stand-in and stores the session as the login screen
     * does, so each test starts logged in with a user of its own. Returns the login JSON.
     */
    public static JSONObject storeSession() {
        String name = "u" + (++users) + System.nanoTime();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend().port()
                    + "/api.service.example/api/v1.0/user/").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("username=" + name + "&password=granja123&email=" + name
                    + "%40farm.example&birth=1990-3-5&lang=es&gender=0").getBytes(StandardCharsets.UTF_8));
            JSONObject login = new JSONObject(new String(readAll(c.getInputStream()), StandardCharsets.UTF_8));
            JSONObject user = login.getJSONObject("user");
            RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                    .putString("token", login.getString("access_token"))
                    .putString("userID", user.getString("userId"))
                    .putString("autoID", user.getString("autoId"))
                    .putString("userName", user.getString("username"))
                    .putBoolean("forzar_log", true).putBoolean("login", true).commit();
            // ApiClient keeps the token in a static, which outlives a test here as a process would.
            ApiClient.changeHeader(RuntimeEnvironment.getApplication(), login.getString("access_token"));
            return login;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** Launches the intent's activity and follows the screens it opens; returns the top one. */
    public Activity launch(Intent intent) {
        open(intent);
        return settle();
    }

    /** Runs the looper and opens every started activity until the top screen stays the same. */
    public Activity settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                for (ActivityController<? extends Activity> c : stack) {
                    Intent started = shadowOf(c.get()).getNextStartedActivity();
                    if (started != null) next = started;
                }
            }
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            dropFinished();
        }
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : under(0);
    }

    /** The screen n places under the top one. */
    public Activity under(int n) {
        dropFinished();
        return stack.get(stack.size() - 1 - n).get();
    }

    private void open(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            ShadowActivity.IntentForResult asked = shadowOf(below.get()).peekNextStartedActivityForResult();
            if (asked != null && asked.intent.filterEquals(intent)) {
                shadowOf(below.get()).getNextStartedActivityForResult();
                callers.put(c, below);
            }
            if (!below.get().isFinishing()) below.pause().stop();
        }
        stack.add(c);
        c.create();
        // As on a device, an activity that finishes inside onCreate is never started.
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
    }

    private void dropFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                c.pause().stop().destroy();
                ActivityController<? extends Activity> caller = callers.remove(c);
                if (caller != null && !caller.get().isFinishing()) {
                    // As Android does, the result goes back to the screen that asked for it.
                    shadowOf(caller.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent());
                }
                if (i == stack.size() && i > 0 && !stack.get(i - 1).get().isFinishing()) {
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    /** A backend answer whose body is a page that is not JSON, as a proxy's error page is. */
    public static final JSONObject NOT_JSON = new JSONObject() {
        @Override
        public String toString() {
            return "<html>Bad gateway</html>";
        }
    };

    /** Installs a messaging app that takes ACTION_SEND text, "Messenger", as a phone has. */
    public static void installSendApp() {
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.name = "example.messenger.Share";
        messenger.activityInfo.packageName = "example.messenger";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "example.messenger";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
    }

    /**
     * Runs the main looper (its clock moved on) until background work (requests, socket traffic)
     * made the condition true, for at most about 10 s.
     */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 100 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertTrue(cond.call());
    }

    /** The screen as a person sees it: activity, title and the texts shown inside the window. */
    public static String describe(Activity a) {
        StringBuilder out = new StringBuilder(a.getClass().getName() + " | title: " + a.getTitle());
        texts(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * The system's media store, as far as a camera intent of an app targeting API 22 needs it: the
     * platform swaps the photo's file Uri for a media Uri of that file, which the camera writes.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        File file;

        public Bundle call(String method, String path, Bundle extras) {
            file = new File(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return "image/jpeg"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
