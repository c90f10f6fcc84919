package com.sydalor.eurorepar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app under Robolectric as a user would: it follows every activity the app starts,
 * finishes and returns results to, finds views by id name in the topmost window (dialogs, bottom
 * sheets and popups included), and waits for the app's background requests. Used by the tests and
 * by StartApp.
 */
public class Screens {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();

    public Screens start(Class<? extends Activity> activity) {
        push(Robolectric.buildActivity(activity), -1);
        return settle();
    }

    public Screens start(Intent intent) throws ClassNotFoundException {
        push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent), -1);
        return settle();
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    public boolean on(Class<? extends Activity> activity) {
        return !stack.isEmpty() && activity.isInstance(current());
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        if (stack.size() > 1) stack.get(stack.size() - 2).stop();
    }

    /** Runs the main looper and lets the app's threads finish until nothing changes any more. */
    public Screens settle() {
        long end = System.currentTimeMillis() + 20000;
        do {
            ShadowLooper.idleMainLooper();
            slideDrawers();
            followActivities();
            if (!appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
                // a thread just started shows no frame of the app until it is scheduled;
                // the main looper is not run here, as what it runs may start another
                sleep();
                if (!appThreadsRunning() && shadowOf(Looper.getMainLooper()).isIdle() && !followActivities()) return this;
            }
            sleep();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Moves the clock on, as when the user waits. */
    public Screens waitSeconds(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return settle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean appThreadsRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : entry.getValue()) {
                // StartApp.main waits on the JVM's main thread for as long as the app runs
                if (frame.getClassName().startsWith("com.sydalor.eurorepar.") && !frame.getClassName().equals(StartApp.class.getName())) return true;
            }
        }
        return false;
    }

    private boolean followActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) break;
            try {
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                push(Robolectric.buildActivity(type, next.intent), next.requestCode);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            int requestCode = requestCodes.get(i);
            stack.remove(i);
            requestCodes.remove(i);
            if (top && !stack.isEmpty()) {
                controller.pause();
                Activity previous = current();
                if (requestCode >= 0) {
                    ShadowActivity finished = shadowOf(controller.get());
                    shadowOf(previous).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                stack.get(stack.size() - 1).restart().start().resume();
            }
            controller.stop().destroy();
            changed = true;
        }
        return changed;
    }

    /** Root views of the windows on screen, topmost first. */
    private static List<View> windows() {
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        java.util.Collections.reverse(views);
        return views;
    }

    private int id(String name) {
        int id = current().getResources().getIdentifier(name, "id", current().getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The index-th shown view with that id, searching the topmost window first. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String name, int index) {
        List<View> found = new ArrayList<>();
        int id = id(name);
        for (View root : windows()) {
            collect(root, id, found);
            if (found.size() > index) return (T) found.get(index);
        }
        throw new AssertionError("no view " + name + "[" + index + "] on " + current().getClass().getSimpleName() + "\n" + texts());
    }

    public <T extends View> T view(String name) {
        return view(name, 0);
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    public boolean has(String name) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) collect(root, id(name), found);
        return !found.isEmpty();
    }

    public String text(String name) {
        return text(name, 0);
    }

    public String text(String name, int index) {
        return ((TextView) view(name, index)).getText().toString();
    }

    public Screens click(String name) {
        return click(name, 0);
    }

    public Screens click(String name, int index) {
        View view = view(name, index);
        if (!view.performClick() && view.getParent() instanceof AdapterView) clickRow(view);
        return settle();
    }

    /** Clicks the shown view whose text is exactly this (a row of a list or popup menu too). */
    public Screens tap(String text) {
        for (View root : windows()) {
            View view = withText(root, text);
            if (view == null) continue;
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    if (!row.performClick()) clickRow(row); // a row with its own click listener takes the tap
                    return settle();
                }
            }
            view.performClick();
            return settle();
        }
        throw new AssertionError("no text " + text + "\n" + texts());
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickRow(View row) {
        if (row.hasOnClickListeners()) { // a row with its own listener takes the tap itself
            row.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Clicks the row at that position of the list with that id. */
    public Screens item(String listName, int position) {
        AdapterView<?> list = view(listName);
        clickRow(list.getChildAt(position - list.getFirstVisiblePosition()));
        return settle();
    }

    public Screens type(String name, String text) {
        EditText field = view(name);
        field.requestFocus();
        field.setText(text);
        return settle();
    }

    /** Recreates the shown activity from its saved state, as when the phone is turned. */
    public Screens recreate() {
        stack.get(stack.size() - 1).recreate();
        return settle();
    }

    public Screens back() {
        current().onBackPressed();
        return settle();
    }

    /** The screen as text: the activity, then each window's shown texts, hints in brackets. */
    public String texts() {
        StringBuilder out = new StringBuilder(current().getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            if (!root.isShown()) continue;
            StringBuilder window = new StringBuilder();
            describe(root, window);
            out.append("---\n").append(window);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (text.isEmpty() && textView.getHint() != null) text = "[" + textView.getHint() + "]";
            if (!text.isEmpty()) {
                String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
                out.append(name).append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The outside app (camera, gallery picker) that the app last started with this action for a
     * result answers it, as that app would, with resultCode and data.
     */
    public Screens answer(String action, int resultCode, Intent data) {
        Intent started = null;
        for (Intent next; (next = shadowOf(current()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null && action.equals(next.getAction())) started = next;
        }
        if (started == null) throw new AssertionError("no " + action + " started on " + current().getClass().getSimpleName());
        shadowOf(current()).receiveResult(started, resultCode, data);
        return settle();
    }

    /** A made-up JPEG picture of that size in the app's cache, as a camera or gallery picker hands it over. */
    public static android.net.Uri picture(int width, int height) {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picture" + width + "x" + height + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return android.net.Uri.fromFile(file);
    }

    /** Picks the date (month 1-12) in the shown wdullaer DatePickerDialog and presses its OK. */
    public Screens pickDate(int year, int month, int day) {
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog) {
                ((com.wdullaer.materialdatetimepicker.date.DatePickerDialog) fragment).onDayOfMonthSelected(year, month - 1, day);
            }
        }
        return click("mdtp_ok");
    }

    /**
     * Robolectric draws no frames, so a DrawerLayout's open/close slide (run from computeScroll
     * on each frame) would never move: while one settles, move the clock on a frame at a time and
     * let it scroll, as the screen would.
     */
    private static void slideDrawers() {
        for (View root : windows()) slideDrawers(root);
    }

    private static void slideDrawers(View view) {
        if (view instanceof androidx.drawerlayout.widget.DrawerLayout) {
            for (int frame = 0; frame < 100 && settling(view); frame++) {
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                view.computeScroll();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) slideDrawers(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean settling(View drawerLayout) {
        for (String dragger : new String[]{"mLeftDragger", "mRightDragger"}) {
            androidx.customview.widget.ViewDragHelper helper = ReflectionHelpers.getField(drawerLayout, dragger);
            if (helper.getViewDragState() == androidx.customview.widget.ViewDragHelper.STATE_SETTLING) return true;
        }
        return false;
    }

    /** Turns the shown TimePicker with that id to hour:minute, as the user would with its wheels. */
    public Screens setTime(String name, int hour, int minute) {
        android.widget.TimePicker picker = view(name);
        picker.setHour(hour);
        picker.setMinute(minute);
        return settle();
    }
}
