/*
 * Drives activities for the Robolectric tests. launch builds an activity from an intent and drains
 * the main looper, and next replays, in order, the intents the app started. Each launch first
 * resets Glide's statics when the test application has changed, so image loading binds to the
 * current one. waitFor polls a condition while moving the looper clock and sleeping, so that
 * replies from background network threads can land. site starts the test site and turns its
 * checked exceptions into assertion errors, and offline clears every network from the shadow
 * connectivity manager.
 */
package com.brinodor.stories;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wordpress.StoriesSite;

/** Plays Android's part for the tests: starts activities the app asks for, runs the main looper. */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void site() {
        try {
            StoriesSite.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        freshGlide();
        // setup runs create, start and resume and makes the activity visible; idle then drains
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Launches the activity that the app asked for first of those not yet launched. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started");
        return launch(intent);
    }

    public static Activity launch(Intent intent) {
        try {
            // The intent must name a component, because its class name picks the activity type to
            // build.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Application glideApp;

    /** Glide 3 keeps its engine in statics, bound to the first test's application: start it anew. */
    private static void freshGlide() {
        // Robolectric makes a new application for each test, so comparing by identity runs the
        // reset once per test.
        if (glideApp == app()) return;
        glideApp = app();
        try {
            Field glide = Glide.class.getDeclaredField("glide");
            glide.setAccessible(true);
            // With the singleton cleared, the next Glide.get builds a new engine on the current
            // context.
            glide.set(null, null);
            Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
            manager.setAccessible(true);
            manager.set(RequestManagerRetriever.get(), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, frames included, until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Both steps are needed: moving the clock lets posted delays elapse, and the sleep
            // gives background threads real time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).clearAllNetworks();
    }
}
