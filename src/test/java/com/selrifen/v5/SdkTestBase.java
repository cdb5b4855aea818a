/*
 * Gives each test class a running backend, an initialised SDK whose callbacks are recorded in
 * reported, and helpers that open screens, sign in and post forms. The backend starts in the first
 * test's @Before and stays up for the class until @AfterClass stops it. Screens opened through
 * startScreen are torn down after every test. A typical test signs in, opens a screen with
 * startScreen, then polls with waitFor while network answers arrive.
 */
package com.selrifen.v5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selrifen.v5.libs.encryptedpreferences.EncryptedPreferences;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test under Robolectric with the backend stand-in at the SDK's URL setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public abstract class SdkTestBase {

    /**
     * Shared by the tests of one class; null means the server is not running.
     */
    protected static BackendServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Counts sign-ins across the whole run, so that account names differ.
     */
    protected static int accounts;

    protected Context context;
    /** What the SDK reported to the game's callback, in order. */
    protected final List<String> reported = new ArrayList<>();

    @Before
    public void startBackend() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // The SDK is initialised and its callback replaced before every test, so each test's calls
        // land in its own list.
        SelriFen.getInstance().init(context);
        SelriFen.getInstance().sdkCallback = new SelriFen.SDKCallback() {
            @Override
            public void onLoginSuccess(GMOUserLoginResult result) {
                reported.add("login " + result.getUserName());
            }

            @Override
            public void onLogout() {
                reported.add("logout");
            }

            @Override
            public void onPaymentSuccess(GMOPaymentResult result, String productId) {
                reported.add("paid " + productId);
            }

            @Override
            public void onClosePaymentView() {
                reported.add("closed");
            }
        };
        if (server == null) {
            // The port comes from the SDK's API URL resource, so the SDK's requests reach this
            // server with no other setting.
            server = BackendServer.start(Uri.parse(context.getString(R.string.com_gamota_api_url)).getPort());
        }
    }

    /** Closes the screens a test opened, so their receivers leave the shared broadcast managers. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    @AfterClass
    public static void stopBackend() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    protected EncryptedPreferences preferences() {
        return new EncryptedPreferences.Builder(context).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
    }

    /** Idles the main looper until the condition holds; the network answers on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds. The condition is checked after each idle, and the timeout
        // assertion fails only when a check made past the deadline still returns false.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short pause lets the network threads make progress between polls.
            Thread.sleep(20);
        }
    }

    protected static ActivityController<BaseActivity> startScreen(String fragment, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class).putExtra("fragment", fragment);
        // Extras come in name, value pairs, all as strings. An odd count throws on the last name,
        // and an integer extra such as the tab index needs the Intent overload.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return startScreen(intent);
    }

    protected static ActivityController<BaseActivity> startScreen(Intent intent) {
        // setup() drives create, start and resume, so the fragment transaction gets committed; the
        // idle then runs anything that work posted.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Registers and signs in a new account on the backend, and stores the session as sign-in does. */
    protected String signIn() throws Exception {
        // For example, the first account of a run whose nanoTime ends in 437 is player1437; the
        // time suffix varies names when the counter starts over.
        String name = "player" + (++accounts) + System.nanoTime() % 1000;
        // %40 is the form-encoded @ of the email.
        post("api/user/register", "username=" + name + "&password=secret1&email=" + name + "%40mail.com");
        JSONObject data = new JSONObject(post("api/user/login", "username=" + name + "&password=secret1")).getJSONObject("data");
        // These are the keys the screens' encrypted preferences read, so every screen sees this
        // account as signed in.
        preferences().edit().putString("accessToken", data.getString("access_token"))
                .putString("userId", data.getString("user_id")).putString("userName", name)
                .putString("userEmail", data.getString("email")).putBoolean("isLogin", true).apply();
        return name;
    }

    protected String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.com_gamota_api_url) + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        // The \\A delimiter matches only at the start of input, so next() returns the whole body;
        // a non-2xx status makes getInputStream throw IOException instead.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    protected static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
