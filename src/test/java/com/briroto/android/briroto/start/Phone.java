package com.briroto.android.briroto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.AndroidProximityProvider;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone around the app, worked as a user works it: activities run as the system runs them (a
 * back stack; an open singleTop/singleTask activity gets the new intent), the windows on screen
 * (the top activity's with its dialogs and popups), what shows in them (views and Compose nodes),
 * notifications, permission prompts, and what the app gives to other apps.
 */
public final class Phone {
    final Context app = RuntimeEnvironment.getApplication();
    static { // no SDK sandbox here, as on a phone without one: an ActivityGroup's tabs (the object explorer's) start
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final Map<Activity, Integer> state = new HashMap<>();
    final List<Intent> outgoing = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    int startIds;
    final Map<Object, Boolean> regions = new HashMap<>(); // proximity regions the phone is in
    boolean background;
    Object answered;
    Runnable enter;
    static final StringBuilder notes = new StringBuilder(); // said with the next where(): disabled taps, snackbars
    static final Runnable DISABLED = () -> notes.append(" (disabled: the tap does nothing)");

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Gives the intent to the app's activity that takes it; one no activity of the app takes goes out to another app. */
    public void deliver(Intent intent) throws Exception {
        ComponentName to = intent.getComponent();
        for (ResolveInfo r : to == null ? app.getPackageManager().queryIntentActivities(intent, 0) : List.<ResolveInfo>of()) {
            to = r.activityInfo.packageName.equals(app.getPackageName()) ? new ComponentName(app, r.activityInfo.name) : to;
        }
        if (to == null || !to.getPackageName().equals(app.getPackageName())) {
            if (!String.valueOf(intent.getAction()).endsWith("REQUEST_PERMISSIONS")) {
                outgoing.add(intent);
            }
            return;
        }
        intent.setComponent(to);
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(to, 0);
        } catch (Exception e) {
            System.out.println("[StartApp] not started, the manifest has no " + to.getClassName());
            return;
        }
        background = false;
        for (int i = stack.size() - 1; i >= 0; i--) { // finished ones are gone, as on a device: the system starts a fresh one
            if (stack.get(i).get().isFinishing()) {
                to(stack.remove(i), 0);
            }
        }
        for (int i = stack.size() - 1; i >= 0 && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE; i--) {
            if (stack.get(i).get().getClass().getName().equals(to.getClassName()) && (i == stack.size() - 1 || info.launchMode > 1)) {
                while (stack.size() > i + 1) {
                    to(stack.remove(stack.size() - 1), 0);
                }
                to(stack.get(i), 2);
                stack.get(i).newIntent(intent);
                to(stack.get(i), 3);
                return;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            to(below, 2);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(to.getClassName()).asSubclass(Activity.class), intent);
        if (c.create().get().isFinishing()) {
            c.destroy(); // as on a device: finished in onCreate, never shown
        } else {
            stack.add(c.start().postCreate(null).resume().visible());
        }
        if (below != null) {
            to(below, top() == below.get() ? 3 : translucent(top()) ? 2 : 1);
        }
    }

    /** Takes an activity to a state: 3 resumed, 2 paused, 1 stopped, 0 destroyed. */
    void to(ActivityController<? extends Activity> c, int wanted) {
        int now = state.getOrDefault(c.get(), 3);
        if (now == 3 && wanted < 3) {
            c.pause();
        }
        if (now >= 2 && wanted < 2) {
            c.stop();
        }
        if (now == 1 && wanted >= 2) {
            c.restart();
        }
        if (wanted == 3 && now < 3) {
            c.resume();
        }
        if (wanted == 0) {
            c.destroy();
        }
        state.put(c.get(), wanted);
    }

    /** Runs the activities the app started and takes finished activities off the stack. */
    public void follow() throws Exception {
        for (int round = 0, changed = 1; changed > 0 && round < 10; round++) {
            changed = 0;
            for (Intent next; (next = shadowOf((android.app.Application) app).getNextStartedActivity()) != null; changed++) {
                if (next.getComponent() == null && Intent.ACTION_SENDTO.equals(next.getAction())) {
                    outgoing.add(next); // the phone's messaging or mail app takes what the app sends out, then the user comes back
                    if (!stack.isEmpty() && !background) {
                        to(stack.get(stack.size() - 1), 1);
                        to(stack.get(stack.size() - 1), 3);
                    }
                } else {
                    deliver(next);
                }
            }
            // Stops first: the app's restarts (stop, then start) are kept in two lists here.
            for (Intent next; (next = shadowOf((android.app.Application) app).getNextStoppedService()) != null; changed++) {
                run(next, false);
            }
            for (Intent next; (next = shadowOf((android.app.Application) app).getNextStartedService()) != null; changed++) {
                run(next, true);
            }
            for (; !stack.isEmpty() && top().isFinishing(); changed++) {
                to(stack.remove(stack.size() - 1), 0);
                if (!stack.isEmpty() && !background) {
                    to(stack.get(stack.size() - 1), 3);
                }
            }
            idle(changed > 0 ? 500 : 0);
        }
    }

    /** Runs (start) or stops an app's service as the system does: created once, each start a command. */
    void run(Intent intent, boolean start) throws Exception {
        ResolveInfo r = intent.getComponent() != null ? null : app.getPackageManager().resolveService(intent, 0);
        ComponentName to = r != null ? new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name) : intent.getComponent();
        if (to == null || !to.getPackageName().equals(app.getPackageName())) {
            return;
        }
        ServiceController<? extends Service> service = services.get(to.getClassName());
        if (start && service == null) {
            services.put(to.getClassName(), service = Robolectric.buildService(Class.forName(to.getClassName()).asSubclass(Service.class), intent).create());
        }
        if (start) {
            service.withIntent(intent).startCommand(0, ++startIds);
        } else if (service != null) {
            services.remove(to.getClassName()).destroy();
        }
    }

    /** Home (away) sends the app to the background; the launcher icon brings it back, or starts it. */
    public void home(boolean away) throws Exception {
        if (!away && !background) {
            deliver(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else if (!stack.isEmpty()) {
            to(stack.get(stack.size() - 1), away ? 1 : 3);
            background = away;
        }
    }

    /** Runs the main looper for that much phone time (its clock runs ten times faster), drawing frames. */
    public void idle(long ms) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Handler bound = Handler.createAsync(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 100) {
            // A screen asking for a frame every frame (a Compose menu) would hold the looper: 100 ms past the slice, frames wait for the clock.
            bound.postAtTime(() -> ShadowChoreographer.setPaused(true), bound, android.os.SystemClock.uptimeMillis() + 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            bound.removeCallbacksAndMessages(bound);
            ShadowChoreographer.setPaused(false);
            for (View root : windows()) {
                frameTime(root);
                root.draw(frame);
                SnackbarContentLayout bar = find(root, SnackbarContentLayout.class);
                String said = bar != null && bar.isShown() ? " (snackbar: " + bar.getMessageView().getText() + ")" : "";
                notes.append(notes.toString().endsWith(said) ? "" : said);
            }
            Thread.sleep(10);
        }
    }

    /** Sets the window's drawing time as a frame does (view animations run on it). */
    static void frameTime(View root) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            java.lang.reflect.Field time = info.getType().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info.get(root), android.os.SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The windows on screen, bottom first: the top activity's (and those under translucent ones), each with its dialogs and popups. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        int bottom = stack.size() - 1;
        while (bottom > 0 && translucent(stack.get(bottom).get())) {
            bottom--;
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
            for (int i = background ? stack.size() : bottom; i >= 0 && i < stack.size(); i++) {
                Activity activity = stack.get(i).get();
                out.add(activity.getWindow().getDecorView());
                for (View root : roots) {
                    Context c = root.getContext();
                    while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                        c = ((ContextWrapper) c).getBaseContext();
                    }
                    if (c == activity && root.isShown() && root != activity.getWindow().getDecorView()) {
                        out.add(root);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    static boolean translucent(Activity activity) {
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return translucent;
    }

    /** A thing shown: text, description [...] or empty field <hint>; what a touch, typing and the action key do. */
    static final class Item {
        String text, shown;
        Runnable click, enter;
        Consumer<String> type;
        boolean focused, dead, named; // dead: nothing on or around it reacts to a touch; named: by the text before it
    }

    /** The items of a window in drawing order: views, and the nodes of Compose views among them. */
    static List<Item> items(View view, Runnable parentClick, List<Item> out) {
        if (!view.isShown() || outside(view)) {
            return out;
        }
        Runnable click = !view.isClickable() && !(view instanceof EditText) ? parentClick : () -> {
            view.requestFocus();
            tap(view);
        };
        Runnable own = click != null ? click : view::performClick;
        int first = out.size();
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            boolean empty = field.length() == 0;
            Item item = item(out, empty && field.getHint() != null ? field.getHint() : field.getText(), empty ? "<%s>" : "%s", own);
            item.type = value -> { field.requestFocus(); field.setText(value); };
            item.enter = enter(field);
            item.focused = field.isFocused();
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            item(out, ((TextView) view).getText(), "%s", own);
        }
        if (view.getContentDescription() != null && !(view instanceof ViewRootForTest)) {
            item(out, view.getContentDescription(), "[%s]", own);
        }
        for (int i = first; i < out.size(); i++) {
            out.get(i).dead = click == null;
        }
        if (view instanceof ViewRootForTest) {
            nodes(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), click, out);
        }
        for (int i = reachable(view); view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            items(child, view instanceof AbsListView ? () -> row((AdapterView<?>) view, child) : click, out);
        }
        return out;
    }

    /** A finger's tap: a disabled view takes none. */
    static void tap(View view) {
        if (view.isEnabled()) {
            view.performClick();
        } else {
            DISABLED.run();
        }
    }

    /** Slid wholly out of its coordinator layout, as a hidden bottom sheet is. */
    static boolean outside(View view) {
        View parent = view.getParent() instanceof CoordinatorLayout ? (View) view.getParent() : null;
        return parent != null && parent.getHeight() > 0 && (view.getY() >= parent.getHeight() || view.getY() + view.getHeight() < 0
                || view.getX() >= parent.getWidth() || view.getX() + view.getWidth() < 0);
    }

    /** A touch on a list's row: the list's item click. */
    static void row(AdapterView<?> list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The keyboard's action key in a field: its IME action (done when none is set), then enter. */
    static Runnable enter(TextView field) {
        return () -> {
            field.onEditorAction((field.getImeOptions() & 255) != 0 ? field.getImeOptions() & 255 : 6);
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        };
    }

    static void nodes(SemanticsNode node, Runnable parentClick, List<Item> out) {
        var onClick = get(node, SemanticsActions.INSTANCE.getOnClick());
        Runnable click = onClick == null || onClick.getAction() == null ? parentClick
                : node.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()) ? DISABLED : onClick.getAction()::invoke;
        int first = out.size();
        var texts = get(node, SemanticsProperties.INSTANCE.getText());
        for (AnnotatedString text : texts != null ? texts : List.<AnnotatedString>of()) {
            item(out, text.getText(), "%s", click);
        }
        var descriptions = get(node, SemanticsProperties.INSTANCE.getContentDescription());
        for (String description : descriptions != null ? descriptions : List.<String>of()) {
            item(out, description, "[%s]", click);
        }
        var setText = get(node, SemanticsActions.INSTANCE.getSetText());
        AnnotatedString editable = get(node, SemanticsProperties.INSTANCE.getEditableText());
        if (setText != null) {
            var ime = get(node, SemanticsActions.INSTANCE.getOnImeAction());
            String text = editable == null ? "" : editable.getText();
            Item item = item(out, text, text.isEmpty() ? "<%s>" : "%s", click);
            item.type = value -> setText.getAction().invoke(new AnnotatedString(value, List.of(), List.of()));
            item.enter = ime == null ? null : ime.getAction()::invoke;
            item.focused = Boolean.TRUE.equals(get(node, SemanticsProperties.INSTANCE.getFocused()));
        }
        for (SemanticsNode child : node.getChildren()) {
            nodes(child, click, out);
        }
        if (click != parentClick && out.subList(first, out.size()).stream().noneMatch(i -> i.click == click)) {
            // Nothing to read on it (a switch, an animation): named by its role and the text before it, its row's label.
            Object role = get(node, SemanticsProperties.INSTANCE.getRole()), state = get(node, SemanticsProperties.INSTANCE.getToggleableState());
            int after = first; // a control's neighbours named so before it: numbered after the same text
            while (after > 0 && out.get(after - 1).named) {
                after--;
            }
            String name = (role == null ? "control" : role.toString().toLowerCase()) + (after > 0 ? " " + out.get(after - 1).text : "")
                    + (first > after ? " " + (first - after + 1) : "");
            item(out, name, "{%s}" + (state == null ? "" : " " + state.toString().toLowerCase()), click).named = true;
        }
    }

    static <T> T get(SemanticsNode node, SemanticsPropertyKey<T> key) {
        return SemanticsConfigurationKt.getOrNull(node.getConfig(), key);
    }

    static Item item(List<Item> out, CharSequence text, String format, Runnable click) {
        Item item = new Item();
        item.text = String.valueOf(text).trim();
        item.shown = String.format(format, item.text);
        item.click = click;
        out.add(item);
        return item;
    }

    /**
     * Clicks a view by id, else what shows that text or description (exact, any case, then
     * containing it; top window first; what reacts to a touch before a mere label), else a menu or drawer item, a notification action or a
     * notification of that title.
     */
    public boolean click(String what) throws Exception {
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        List<View> windows = windows();
        Collections.reverse(windows);
        List<Item> items = new ArrayList<>();
        for (View window : windows) {
            View view = id == 0 ? null : shown(window, id);
            if (view != null) {
                View v = view;
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                view.requestFocus();
                tap(v.isClickable() ? v : view);
                return true;
            }
            items.addAll(items(window, null, new ArrayList<>())); // each window's names as printed
        }
        for (int pass = 3; pass >= 0; pass--) { // exact, then containing; each first among what reacts to a touch
            for (Item item : items) {
                String text = item.text.toLowerCase(), wanted = what.toLowerCase();
                if (item.click != null && (pass % 2 == 0 || !item.dead) && (pass >= 2 ? text.equals(wanted) : text.contains(wanted))) {
                    item.click.run();
                    return true;
                }
            }
        }
        return menu(what) || drawer(what) || notification(what);
    }

    /** A finger's drag on the shown view with that id (top window first): down at its centre, ten moves to DX,DY dp from there, up. */
    public boolean drag(String what, float dx, float dy) {
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            View view = shown(window, id);
            if (view != null) {
                float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dp = app.getResources().getDisplayMetrics().density;
                long down = android.os.SystemClock.uptimeMillis();
                for (int i = 0; i <= 11; i++) {
                    int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    float f = Math.min(i, 10) / 10f;
                    view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, x + f * dx * dp, y + f * dy * dp, 0));
                }
                return true;
            }
        }
        return false;
    }

    /** Types into the view with that id, else ("text") into the focused field, else the first one. */
    public boolean type(String field, String value) {
        int id = app.getResources().getIdentifier(field, "id", app.getPackageName());
        Item chosen = null;
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            if (id != 0 && shown(window, id) instanceof TextView) {
                TextView view = (TextView) shown(window, id);
                view.requestFocus();
                view.setText(value);
                enter = enter(view);
                return true;
            }
            for (Item item : id == 0 ? items(window, null, new ArrayList<>()) : List.<Item>of()) {
                chosen = item.type != null && (chosen == null || (item.focused && !chosen.focused)) ? item : chosen;
            }
        }
        if (chosen != null) {
            chosen.type.accept(value);
            enter = chosen.enter;
        }
        return chosen != null;
    }

    /** The keyboard's action key (done, send, go ...) in the field typed into last. */
    public boolean enter() {
        if (enter != null) {
            enter.run();
        }
        return enter != null;
    }

    /** Answers the system's permission prompt shown over the top activity. */
    public boolean permissions(boolean allow) {
        var request = windows().isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? 0 : -1);
        if (allow) {
            shadowOf((android.app.Application) app).grantPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * Puts the phone at a place: its location, and the proximity alerts the system raises for the
     * app's regions that the phone enters or leaves.
     */
    public boolean location(double lat, double lng) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        float[] meters = new float[1];
        for (ShadowApplication.Wrapper r : shadowOf((android.app.Application) app).getRegisteredReceivers()) {
            if (r.broadcastReceiver instanceof AndroidProximityProvider.RegionReceiver) {
                AndroidProximityProvider.RegionReceiver region = (AndroidProximityProvider.RegionReceiver) r.broadcastReceiver;
                Location.distanceBetween(lat, lng, region.region.getLatitude(), region.region.getLongitude(), meters);
                boolean inside = meters[0] <= region.region.getRadius();
                if (inside != regions.getOrDefault(region, false)) {
                    regions.put(region, inside);
                    region.getPendingIntent().send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside));
                }
            }
        }
        return true;
    }

    /** Back, to the top window (an open drawer closes, as its own back handling does). */
    public boolean back() {
        List<View> windows = windows();
        View root = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        DrawerLayout drawer = root == null ? null : find(root, DrawerLayout.class);
        if (drawer != null && drawer.isDrawerOpen(3)) {
            drawer.closeDrawer(3, false);
        } else if (root != null) {
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return root != null;
    }

    /** Opens the top screen's drawer at once (its animation would not end here); with a title, clicks that item in it. */
    public boolean drawer(String title) throws Exception {
        DrawerLayout drawer = windows().isEmpty() ? null : find(top().getWindow().getDecorView(), DrawerLayout.class);
        if (drawer == null || (title != null && drawer.isDrawerOpen(3))) {
            return false;
        }
        drawer.openDrawer(3, false);
        idle(500);
        for (Item item : title == null ? List.<Item>of() : items(drawer, null, new ArrayList<>())) {
            if (item.click != null && item.text.equalsIgnoreCase(title)) {
                item.click.run();
                return true;
            }
        }
        if (title != null) {
            drawer.closeDrawer(3, false);
        }
        return title == null;
    }

    /** Selects the top screen's options-menu item with that title. */
    public boolean menu(String title) {
        Activity activity = windows().isEmpty() ? null : top();
        Toolbar toolbar = activity == null ? null : find(activity.getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar == null ? null : toolbar.getMenu();
        if (menu != null) { // prepared again, as opening the overflow does
            activity.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; menu != null && i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return activity.onMenuItemSelected(0, item);
            }
        }
        return false;
    }

    /** Sends the action with that title of a posted notification, else the notification with that title. */
    public boolean notification(String title) throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            for (Notification n : notifications()) {
                for (Notification.Action action : n.actions == null || pass == 1 ? new Notification.Action[0] : n.actions) {
                    if (title.equalsIgnoreCase(String.valueOf(action.title))) {
                        action.actionIntent.send();
                        return true;
                    }
                }
                if (pass == 1 && n.contentIntent != null && title.equalsIgnoreCase(String.valueOf(shown(n, Notification.EXTRA_TITLE)))) {
                    n.contentIntent.send();
                    for (android.service.notification.StatusBarNotification s : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                        if (s.getNotification() == n && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0) { // the system takes it down
                            app.getSystemService(NotificationManager.class).cancel(s.getTag(), s.getId());
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the pinned home-screen shortcut with that label, as the launcher does. */
    public boolean shortcut(String label) throws Exception {
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (label.equalsIgnoreCase(String.valueOf(s.getShortLabel()))) {
                deliver(new Intent(s.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        }
        return false;
    }

    /** A notification's title or text, else (a big-text style's) what it shows expanded. */
    static CharSequence shown(Notification n, String key) {
        CharSequence shown = n.extras.getCharSequence(key);
        return shown != null ? shown : n.extras.getCharSequence(key.equals(Notification.EXTRA_TITLE) ? Notification.EXTRA_TITLE_BIG : Notification.EXTRA_BIG_TEXT);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The shown view with that id (several views may carry one id: a screen's and a fragment's). */
    static View shown(View view, int id) {
        for (int i = reachable(view); view.isShown() && view.getId() != id && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return view.isShown() && view.getId() == id ? view : null;
    }

    /** The first child a finger reaches: in the screens' container the top screen, which covers those below; elsewhere all. */
    static int reachable(View view) {
        int top = 0;
        for (int i = 0; view.getId() == R.id.fragment_container && i < ((ViewGroup) view).getChildCount(); i++) {
            top = ((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE ? i : top;
        }
        return top;
    }

    static <T> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** The top activity and its visible fragments. */
    public String where() {
        StringBuilder s = new StringBuilder(top() == null ? "none" : top().getClass().getName());
        s.append(windows().isEmpty() ? " (the phone shows its home screen)" : "");
        List<Fragment> fragments = top() instanceof FragmentActivity
                ? ((FragmentActivity) top()).getSupportFragmentManager().getFragments() : List.of();
        for (Fragment f : fragments) {
            s.append(f.isVisible() ? " " + f.getClass().getSimpleName() : "");
        }
        s.append(notes);
        notes.setLength(0);
        return s.toString();
    }

    /** What the app gave out: intents to other apps, and the clipboard. */
    public String outgoingText() {
        StringBuilder s = new StringBuilder();
        for (Intent intent : outgoing) {
            s.append(describe(intent)).append('\n');
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? s.append(clipboard.getPrimaryClip().getItemAt(0).coerceToText(app)).toString() : s.toString();
    }

    static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT); // a chooser's: what is shared
        return intent.toUri(0) + (inner != null ? " of " + describe(inner)
                : intent.getExtras() != null && intent.getExtras().size() > 0 ? " " + intent.getExtras() : "");
    }

    public void print() {
        System.out.println("[StartApp] activity on top: " + where());
        for (View root : windows()) {
            boolean screen = stack.stream().anyMatch(c -> c.get().getWindow().getDecorView() == root);
            System.out.println("[StartApp] " + (screen ? "screen" : "window over it") + " shows:");
            for (Item item : items(root, null, new ArrayList<>())) {
                System.out.println("  " + item.shown);
            }
        }
        var request = windows().isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        if (request != null && request != answered) {
            System.out.println("[StartApp] the system asks (allow/deny) for " + String.join(", ", request.requestedPermissions));
        }
        for (Notification n : notifications()) {
            StringBuilder actions = new StringBuilder();
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                actions.append(" [").append(action.title).append(']');
            }
            System.out.println("[StartApp] notification: " + shown(n, Notification.EXTRA_TITLE)
                    + " | " + shown(n, Notification.EXTRA_TEXT) + actions);
        }
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            System.out.println("[StartApp] home-screen shortcut: " + s.getShortLabel() + " | " + s.getIntent().toUri(0));
        }
        for (Intent intent : outgoing) {
            System.out.println("[StartApp] given to another app: " + describe(intent));
        }
    }

    /** Draws the windows on screen into a PNG, the others centred on the bottom one. */
    public File screenshot(File file) throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return null;
        }
        View root = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
