/*
 * Starts the app from its launcher intent and walks from the splash to the welcome screen and on
 * to the editor, checking each started intent. The splash class is read from the launch intent, so
 * the test follows whatever activity the package names for launching. Its timed hand-off is
 * checked by advancing the main looper's clock.
 */
package com.melneria.pic.blender.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start, as a user sees it: the launcher's splash, the welcome screen, then the editor. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensWelcomeAfterFourSecondsAndItsButtonOpensTheEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Read before the splash is built, so the delay is measured from about when its timer
        // starts.
        long created = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launcher shows " + splash.getLocalClassName());

        // Advances the clock to 3.9 s after created, however long setup took, so nothing may have
        // started yet. The next 200 ms brings it to 4.1 s, bracketing a 4 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 3900 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent welcomeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        // The splash finishes when it hands over to the welcome screen.
        assertTrue(splash.isFinishing());
        System.out.println("After 4 s it opens " + welcomeIntent.getComponent().getShortClassName());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        welcome.findViewById(R.id.startBtn).performClick();
        Intent editorIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), editorIntent.getComponent().getClassName());
        // Built and set up only to show that the editor starts from this intent without throwing.
        Robolectric.buildActivity(MasterActivity.class, editorIntent).setup();
        System.out.println("Its button opens " + editorIntent.getComponent().getShortClassName());
    }
}
