/*
 * Keeps each running screen's controller so that it can be paused, resumed and ended in device
 * order. It also remembers the intent that started each followed screen, so the result goes back
 * to the caller under that request.
 */
package net.ixletro.android.zoom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app's screens with the lifecycle Android gives them: a screen that starts another is
 * paused while that one is open, and gets its result before it resumes.
 */
final class Screens {
    /**
     * Controller of each live screen; pause and resume go through the controller, not the
     * activity.
     */
    private final Map<Activity, ActivityController<?>> running = new HashMap<>();
    /**
     * The intent that started each followed screen, which receiveResult needs to pair the result
     * with its request.
     */
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    /** Starts a screen as the launcher or the system does. */
    <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        running.put(c.get(), c);
        return c.get();
    }

    /** Opens the screen that the caller started last; the caller pauses. */
    <T extends Activity> T follow(Activity caller, Class<T> cls) {
        // Takes the next started intent off the caller's queue, so each call consumes one; the
        // caller is paused only while it is resumed.
        Intent i = shadowOf(caller).getNextStartedActivity();
        if (caller.isResumed())
            running.get(caller).pause();
        T a = launch(cls, new Intent(i));
        startedBy.put(a, i);
        return a;
    }

    /** The screen has finished: its result goes to the caller, which resumes; the screen goes. */
    void back(Activity caller, Activity a) {
        // The finished screen pauses, the caller gets the result and resumes, and only then is the
        // finished screen stopped and destroyed.
        ActivityController<?> finished = running.remove(a).pause();
        shadowOf(caller).receiveResult(startedBy.remove(a), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        running.get(caller).resume();
        finished.stop().destroy();
    }

    /** Done on the screen, which hands its result back to the caller. */
    void done(Activity caller, Activity a) {
        a.findViewById(R.id.button_done).performClick();
        back(caller, a);
    }

    /** The editor's menu opens its properties screen. */
    EditProperties properties(Edit edit) {
        edit.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        EditTest.pick(R.string.ml_properties);
        return follow(edit, EditProperties.class);
    }
}
