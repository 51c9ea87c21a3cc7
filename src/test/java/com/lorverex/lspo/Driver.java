/*
 * Drives the app the way a user would, with Robolectric: start() brings up StubServer and
 * MainActivity, and open() and settle() keep the screens list in step with the activities the app
 * starts and finishes. Each user action (click, type, pick, pull, scroll, back) ends with
 * settle(), so the next check sees a quiet app. Views are looked up through shown(), which walks
 * an open dialog's window before the top screen's, so find, first, text and show meet a dialog's
 * views first. show() and shot() turn the current screen into text or into a PNG file. Any lookup
 * needs an open screen, since top() reads the last entry of screens.
 */
package com.lorverex.lspo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, for the start command (AppConsole) and the tests: it follows the
 * screens the app starts and finishes, and lets delayed steps and the server's answers finish.
 */
public class Driver {
    /**
     * The opened screens, oldest first. The last entry is the top: top() returns it and open()
     * pauses it before pushing another. settle() removes finishing screens from here.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Intents the app started outside itself (e.g. an install). */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * StubServer is started before MainActivity is built and set up. The settle afterwards means
     * the returned driver begins from a quiet screen.
     */
    public static Driver start() throws Exception {
        StubServer.start();
        Driver d = new Driver();
        d.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        d.settle();
        return d;
    }

    /** Settles until done holds: for work on the app's own threads (a list sorted, an update check). */
    public void await(BooleanSupplier done) throws Exception {
        // Polls every 100 ms, settling between checks, for up to 20 s of wall-clock time. done is
        // checked before the first sleep, so a condition that already holds returns at once
        // without settling. The timeout throws AssertionError, so the test fails instead of
        // hanging.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(100);
            settle();
        }
    }

    /**
     * With no open screen, size() - 1 is -1 and get throws IndexOutOfBoundsException.
     */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * Pushes the screen an intent names, or records the intent in outside when it names no
     * component. The current top is paused first. Then, if FLAG_ACTIVITY_REORDER_TO_FRONT is set,
     * an existing screen of the same class is moved to the end and resumed with the new intent.
     * Otherwise a new controller is built and setup() takes it through create, start and resume.
     */
    public void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        // Without this flag, a second screen of an already open class is built as a new entry.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> c : screens) {
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    // The method returns right after changing the list inside the for-each, so
                    // iteration never continues over the modified list, which would throw
                    // ConcurrentModificationException.
                    screens.remove(c);
                    screens.add(c);
                    c.newIntent(intent).resume();
                    return;
                }
            }
        }
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        c.setup();
    }

    /** Runs the main looper until the app's delayed steps and the server's answers are done. */
    public void settle() throws Exception {
        // Each pass runs the main looper's tasks, opens every activity the app started, then
        // removes finishing screens from the top down. The loop ends after three passes in a row
        // in which nothing was opened or closed, no app thread was running and the looper was
        // idle. After 60 s it returns without an error. For example, a pass that opens a screen
        // resets quiet to 0, so at least three more passes (about 150 ms of sleep) follow.
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            boolean changed = false;
            // Drains Robolectric's queue of started activities. changed is set in the update part,
            // so it becomes true only when an intent was actually opened.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                open(next);
            }
            // Walking from the end means remove(i) does not shift entries that have not been
            // visited yet.
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = screens.get(i);
                // A tab's activity that finishes finishes its tab screen, as finishFromChild does on a phone.
                Activity tab = c.get() instanceof ActivityGroup ? ((ActivityGroup) c.get()).getCurrentActivity() : null;
                // && binds tighter than ||, so the tab test reads (tab != null &&
                // tab.isFinishing()).
                if (c.get().isFinishing() || tab != null && tab.isFinishing()) {
                    screens.remove(i);
                    c.pause().stop().destroy();
                    // The screen below is resumed only when the removed screen was the top (i now
                    // equals the size) and a screen remains. A finished screen lower in the stack
                    // leaves the top as it is.
                    if (i == screens.size() && i > 0) {
                        screens.get(i - 1).resume();
                    }
                    changed = true;
                }
            }
            // The pause gives background threads time to post their results before the next quiet
            // check.
            Thread.sleep(50);
            // Any change, any running app thread or any pending looper task starts the count of
            // quiet passes again.
            quiet = changed || working() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** Whether a background thread of the app or of Volley is running (not waiting). */
    private static boolean working() {
        // Only RUNNABLE threads count, and only those whose names start with "Thread-" (the
        // default name of an unnamed Thread) or "AsyncTask". A matching thread that is waiting,
        // sleeping or blocked does not hold settle up.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if (t.getState() == Thread.State.RUNNABLE
                    && (name.startsWith("Thread-") || name.startsWith("AsyncTask"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the most recent dialog Robolectric recorded, and only while it is showing. An older
     * dialog still showing behind a newer, dismissed one is not returned.
     */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    // ---- what a user does ----

    public void click(String what, int n) throws Exception {
        // n counts matches from 1, in shown() order.
        View v = find(what, n);
        // The view itself or, for a word inside a control or a list row, the nearest one that listens.
        View target = v;
        // Climbs to the nearest ancestor with a click listener. It stops at a view whose parent is
        // an AdapterView, so a list row is never climbed past.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View
                && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        // There are three cases. If a listener was found, that view is clicked. If there is no
        // listener and no AdapterView parent, the found view itself gets performClick. If there is
        // no listener and the row sits in an AdapterView, an item click is sent with the row's
        // position and id. For example, a plain TextView in a ListView row climbs to the row,
        // whose parent is the list, so performItemClick runs.
        if (target.hasOnClickListeners() || !(target.getParent() instanceof AdapterView)) {
            (target.hasOnClickListeners() ? target : v).performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    public void click(String what) throws Exception {
        click(what, 1);
    }

    public void type(String id, String text) throws Exception {
        // The cast throws ClassCastException if the named view is not an EditText. Focus is
        // requested before setText, as a user's tap would do.
        EditText field = (EditText) find(id, 1);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    public void pick(int row, String listId) throws Exception {
        ListView list = list(listId, 1);
        // row counts data rows from 0, so header views are added to get the adapter position. The
        // child index then subtracts the first visible position. For example, with one header and
        // the list at the top, row 2 is position 3 and child 3. An off-screen row gives a null
        // child.
        int position = row + list.getHeaderViewsCount();
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** The pull-down gesture on the n-th list of that id: DOWN, MOVE 400 px down, UP. */
    public void pull(String listId, int n) throws Exception {
        View list = list(listId, n);
        // All three events share one timestamp. y moves from 100 to 500 at x 200. The events go
        // straight to onTouchEvent, so no parent can intercept them.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 500, 0));
        settle();
    }

    /** The swipe up on the n-th list of that id, to the list's end. */
    public void scroll(String listId, int n) throws Exception {
        ListView list = list(listId, n);
        // Selecting the last position lays out the list's end, so a footer there becomes shown and
        // findable. A null listId uses the first shown ListView.
        list.setSelection(list.getCount() - 1);
        settle();
    }

    public void back() throws Exception {
        // A showing dialog takes the back press first. Otherwise a key down and key up go to the
        // top activity, and settle then removes that screen if the press finished it.
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    public void shot(String file) throws Exception {
        // Draws the top window into an ARGB_8888 bitmap the size of its decor view. A root that
        // has not been measured has width 0, which createBitmap rejects.
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // The dialog is drawn centred over the screen by shifting half the size difference.
            // For example, a 1080 px wide root and an 800 px wide dialog give a 140 px x offset.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- what a user sees ----

    /** The screen as text: each shown view's id and text, a field's error, an open dialog, the latest toast. */
    public String show() {
        // The first line names the top activity's class. Its views follow, then a showing dialog's
        // views under "== dialog", then the text of the latest toast Robolectric recorded, whether
        // or not that toast is still visible.
        StringBuilder out = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        print(top().getWindow().getDecorView(), "  ", out);
        Dialog d = dialog();
        if (d != null) {
            out.append("== dialog\n");
            print(d.getWindow().getDecorView(), "  ", out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void print(View v, String indent, StringBuilder out) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!v.isShown()) {
            return;
        }
        StringBuilder s = new StringBuilder();
        if (v.getId() != View.NO_ID) {
            s.append('[').append(name(v.getId())).append("] ");
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                s.append('"').append(t.getText()).append("\" ");
            } else if (t.getHint() != null) {
                s.append("hint \"").append(t.getHint()).append("\" ");
            }
            if (t.getError() != null) {
                s.append("error \"").append(t.getError()).append("\" ");
            }
            if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
                s.append("checked ");
            }
        }
        if (v instanceof AdapterView) {
            s.append("rows=").append(((AdapterView<?>) v).getCount()).append(' ');
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            s.append("image ");
        }
        // A view with nothing to report gets no line, but its children are still printed, one step
        // deeper.
        if (s.length() > 0) {
            out.append(indent).append(v.getClass().getSimpleName()).append(' ').append(s.toString().trim()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String more = indent + "  ";
                // Children of an AdapterView are labelled with their adapter position minus the
                // ListView's headers, so headers come out negative. For example, with first
                // visible position 0 and one header, child 0 prints as "row -1" and child 1 as
                // "row 0".
                if (g instanceof AdapterView) {
                    int header = g instanceof ListView ? ((ListView) g).getHeaderViewsCount() : 0;
                    more = indent + "row " + (((AdapterView<?>) g).getFirstVisiblePosition() + i - header) + ": ";
                }
                print(g.getChildAt(i), more, out);
            }
        }
    }

    public String name(int id) {
        try {
            // Ids without a resource entry, such as ids set in code, fall back to their hex value.
            return top().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    /** The n-th shown view (a dialog's first) whose id name or text is what. */
    public View find(String what, int n) {
        for (View v : shown()) {
            boolean byText = v instanceof TextView && ((TextView) v).getText().toString().equals(what);
            // n goes down only on a match, so n = 2 returns the second match. A view matches by
            // its id's entry name or by its whole text, compared exactly. When fewer than n views
            // match, the IllegalArgumentException below is thrown, which tests catch to show that
            // a view is absent.
            if ((v.getId() != View.NO_ID && name(v.getId()).equals(what) || byText) && --n == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + what + " on the screen");
    }

    /** The n-th shown list of that id, or the first shown list. */
    private ListView list(String listId, int n) {
        // An id that names a view other than a ListView throws ClassCastException.
        return listId != null ? (ListView) find(listId, n) : first(ListView.class);
    }

    public String text(String id) {
        return ((TextView) find(id, 1)).getText().toString();
    }

    public <T> T first(Class<T> type) {
        // The first match in shown() order, so a showing dialog's views are checked before the
        // screen's.
        for (View v : shown()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " on the screen");
    }

    private List<View> shown() {
        // The dialog's views go first, then the top screen's. This order drives find, first and
        // text.
        List<View> found = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) {
            collect(d.getWindow().getDecorView(), found);
        }
        collect(top().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<View> found) {
        // Collects views depth-first, each parent before its children, and leaves out any subtree
        // whose root is not shown.
        if (v.isShown()) {
            found.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), found);
                }
            }
        }
    }
}
