package com.brideno.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.stubserver.StubApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: starts the stand-in API server before each test and stops the app's requests
 * after it; helpers start the app and read what the screen shows.
 */
public abstract class AppHarness {

    static StubApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubApiServer.start();
        }
        System.setProperty("api.host", server.getUrl());
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds (Volley answers there), for up to 20 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> screenTexts(MainActivity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Opens the shown tab's card of that title, and waits for what the tap adds. */
    static void clickCard(MainActivity activity, String title) {
        View label = find(activity.currentFragment.getView(), title);
        while (label.getId() != com.brideno.TurtlePressTaekwondo.R.id.mainRelativeLayout) {
            label = (View) label.getParent();
        }
        label.performClick();
        waitFor(() -> true);
    }

    /** The shown view under root whose text is exactly that text, or null. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with that text, and runs what the tap starts. */
    static void click(MainActivity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
        waitFor(() -> true);
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.brideno.TurtlePressTaekwondo", Context.MODE_PRIVATE);
    }

    static void setConnected(boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Stops the app's requests, so that none answers into the next test's app. */
    @After
    public void stopApp() {
        LVATabUtilities.volleyRequestQueue.cancelAll(request -> true);
        LVATabUtilities.volleyRequestQueue.stop();
    }

    /** Waits until the shown tab's fragment has its full layout (no spinner). */
    static void waitForTab(MainActivity activity) {
        waitFor(() -> activity.currentFragment.getView() != null
                && activity.currentFragment.getView().findViewById(com.brideno.TurtlePressTaekwondo.R.id.tableLayout) != null
                && ((ViewGroup) activity.currentFragment.getView().findViewById(com.brideno.TurtlePressTaekwondo.R.id.tableLayout)).getChildCount() > 0);
    }
}
