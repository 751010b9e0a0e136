package com.briroto.android.briroto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone around the app, as a user works it: activities started as the system starts them (a
 * back stack, singleTask brought to front with a new intent), the windows on screen (activity,
 * dialogs, popups), what a user touches in them (views by id, Compose nodes and views by text or
 * content description, options-menu and drawer items by title, back, notifications), and what
 * they show.
 */
public final class Phone {
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Activity> created = new ArrayList<>();
    final java.util.Map<Activity, Integer> state = new java.util.HashMap<>();
    boolean background;
    /** Intents the app gave to other apps (share sheet, SMS, browser...), newest last. */
    public final List<Intent> outgoing = new ArrayList<>();

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Gives the intent to the activity of the app that takes it; an intent no activity takes goes out. */
    public void deliver(Intent intent) throws Exception {
        ComponentName target = intent.getComponent();
        if (target == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : found) {
                if (info.activityInfo.packageName.equals(app.getPackageName())) {
                    target = new ComponentName(app, info.activityInfo.name);
                    break;
                }
            }
        }
        if (target == null || !target.getPackageName().equals(app.getPackageName())) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                outgoing.add(intent);
            }
            return;
        }
        intent.setComponent(target);
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(target, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            System.out.println("[StartApp] not started, the manifest has no " + target.getClassName());
            return;
        }
        background = false;
        if (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(target.getClassName())
                        && (i == stack.size() - 1 || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK)) {
                    while (stack.size() > i + 1) {
                        to(stack.remove(stack.size() - 1), 0);
                    }
                    to(stack.get(i), 2);
                    stack.get(i).newIntent(intent);
                    to(stack.get(i), 3);
                    return;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            to(below, 2);
        }
        Class<? extends Activity> cls = Class.forName(target.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        created.add(controller.get());
        controller.create();
        if (controller.get().isFinishing()) {
            // As on a device, one that finishes in onCreate is destroyed without being shown.
            controller.destroy();
            if (below != null) {
                to(below, 3);
            }
            return;
        }
        controller.start().postCreate(null).resume().visible();
        if (below != null && !translucent(controller.get())) {
            to(below, 1);
        }
        stack.add(controller);
    }

    /** Takes an activity to a state: 3 resumed, 2 started (paused), 1 stopped, 0 destroyed. */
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

    /** Home: the app goes to the background (its top activity stopped) until an activity of it is started again. */
    public void home() {
        if (!stack.isEmpty()) {
            to(stack.get(stack.size() - 1), 1);
            background = true;
        }
    }

    /** The launcher icon: brings the app's task to the front, or starts it. */
    public void launcher() throws Exception {
        if (background) {
            background = false;
            to(stack.get(stack.size() - 1), 3);
        } else {
            deliver(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }
    }

    /** Runs the activities and services the app started and takes finished activities off the stack. */
    public void follow() throws Exception {
        for (int round = 0; round < 10; round++) {
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                deliver(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                runService(next);
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                to(stack.remove(stack.size() - 1), 0);
                if (!stack.isEmpty() && !background) {
                    to(stack.get(stack.size() - 1), 3);
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
            idle(500);
        }
    }

    /** Starts a service of the app as the system does (created, then its start command). */
    void runService(Intent intent) {
        ComponentName name = intent.getComponent();
        try {
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                name = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            if (name != null && name.getPackageName().equals(app.getPackageName())) {
                Class<? extends Service> cls = Class.forName(name.getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        } catch (Throwable e) {
            System.out.println("[StartApp] service " + name + " failed: " + e);
        }
    }

    /** Runs the main looper for the given phone time (its clock runs ten times faster), drawing frames. */
    public void idle(long ms) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View root : windows()) {
                root.draw(frame);
            }
            Thread.sleep(10);
        }
    }

    /** The windows on screen, bottom first: the top activity's (and those a translucent one shows) with their dialogs and popups. */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        List<View> out = new ArrayList<>();
        if (background) {
            return out;
        }
        int bottom = stack.size() - 1;
        while (bottom > 0 && translucent(stack.get(bottom).get())) {
            bottom--;
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
            for (int i = Math.max(bottom, 0); i < stack.size(); i++) {
                Activity activity = stack.get(i).get();
                out.add(activity.getWindow().getDecorView());
                for (View root : roots) {
                    if (root.isShown() && !isScreen(root) && activityOf(root.getContext()) == activity) {
                        out.add(root);
                    }
                }
            }
            for (View root : roots) {
                if (root.isShown() && !isScreen(root) && activityOf(root.getContext()) == null && !stack.isEmpty()) {
                    out.add(root);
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

    boolean isScreen(View root) {
        for (Activity a : created) {
            if (a.getWindow() != null && root == a.getWindow().peekDecorView()) {
                return true;
            }
        }
        return false;
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    // ------------------------------------------------------------------ touching

    /** Clicks what shows the text: a view by id, then by text or description (top window first), a menu item, a drawer item, a notification. */
    public boolean click(String what) throws Exception {
        List<View> windows = windows();
        Collections.reverse(windows);
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        for (View root : windows) {
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && view.isShown()) {
                return clickView(view);
            }
        }
        for (int exact = 1; exact >= 0; exact--) {
            for (View root : windows) {
                if (clickText(root, what, exact == 1)) {
                    return true;
                }
            }
        }
        return menu(what) || drawer(what) || notification(what);
    }

    static boolean clickView(View view) {
        if (view instanceof EditText) {
            view.requestFocus();
        }
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.isClickable() || !(v.getParent() instanceof View)) {
                return v.performClick() || v == view || view.performClick();
            }
        }
    }

    static boolean matches(CharSequence shown, String what, boolean exact) {
        String s = shown == null ? "" : shown.toString().trim();
        return exact ? s.equalsIgnoreCase(what) : s.length() > 0 && s.toLowerCase().contains(what.toLowerCase());
    }

    boolean clickText(View view, String what, boolean exact) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof ViewRootForTest) {
            for (SemanticsNode node : nodes(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), new ArrayList<>())) {
                if (shows(node, what, exact)) {
                    for (SemanticsNode n = node; n != null; n = n.getParent()) {
                        AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                        if (click != null && click.getAction() != null) {
                            click.getAction().invoke();
                            return true;
                        }
                    }
                }
            }
        }
        if ((view instanceof TextView && matches(((TextView) view).getText(), what, exact)) || matches(view.getContentDescription(), what, exact)) {
            return clickView(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), what, exact)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(SemanticsNode node, String what, boolean exact) {
        for (String text : texts(node)) {
            if (matches(text, what, exact)) {
                return true;
            }
        }
        List<String> desc = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
        for (String d : desc == null ? Collections.<String>emptyList() : desc) {
            if (matches(d, what, exact)) {
                return true;
            }
        }
        return false;
    }

    static List<String> texts(SemanticsNode node) {
        List<String> out = new ArrayList<>();
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        for (AnnotatedString part : text == null ? Collections.<AnnotatedString>emptyList() : text) {
            out.add(part.getText());
        }
        AnnotatedString editable = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getEditableText());
        if (editable != null && editable.length() > 0) {
            out.add(editable.getText());
        }
        return out;
    }

    static List<SemanticsNode> nodes(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) {
            nodes(child, out);
        }
        return out;
    }

    /** Types into the view with that id name, else ("text") into the focused text field, else the first one. */
    public boolean type(String field, String value) {
        List<View> windows = windows();
        Collections.reverse(windows);
        int id = app.getResources().getIdentifier(field, "id", app.getPackageName());
        for (int pass = 0; pass < 2; pass++) {
            for (View root : windows) {
                View view = id == 0 ? null : root.findViewById(id);
                if (view instanceof TextView) {
                    ((TextView) view).setText(value);
                    return true;
                }
                if (id == 0 && typeInto(root, value, pass == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The keyboard's action key (done, send, go...) of the field typed into last. */
    Runnable enter;

    public boolean enter() {
        if (enter != null) {
            enter.run();
        }
        return enter != null;
    }

    boolean typeInto(View view, String value, boolean focusedOnly) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof EditText && (!focusedOnly || view.isFocused())) {
            EditText field = (EditText) view;
            field.requestFocus();
            field.setText(value);
            int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
            enter = () -> {
                field.onEditorAction(action != 0 ? action : android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            };
            return true;
        }
        if (view instanceof ViewRootForTest) {
            for (SemanticsNode node : nodes(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), new ArrayList<>())) {
                AccessibilityAction<Function1<AnnotatedString, Boolean>> set = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getSetText());
                if (set != null && (!focusedOnly || Boolean.TRUE.equals(SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getFocused())))) {
                    AccessibilityAction<Function0<Boolean>> ime = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnImeAction());
                    enter = ime == null ? null : () -> ime.getAction().invoke();
                    return set.getAction().invoke(new AnnotatedString(value, Collections.emptyList(), Collections.emptyList()));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (typeInto(((ViewGroup) view).getChildAt(i), value, focusedOnly)) {
                    return true;
                }
            }
        }
        return false;
    }

    Object answered;

    /** Answers the system's permission prompt of the top activity (allow or deny). */
    public boolean permissions(boolean allow) {
        if (windows().isEmpty()) {
            return false;
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? 0 : -1);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Presses back: the key goes to the top window (a dialog or popup first; an open drawer closes; else the activity). */
    public boolean back() {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return false;
        }
        View root = windows.get(windows.size() - 1);
        DrawerLayout drawer = find(root, DrawerLayout.class);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
            return true;
        }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return true;
    }

    /** Opens the drawer of the top activity (without animation). */
    public boolean openDrawer() {
        DrawerLayout drawer = windows().isEmpty() ? null : find(top().getWindow().getDecorView(), DrawerLayout.class);
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START, false);
        }
        return drawer != null;
    }

    boolean drawer(String title) throws Exception {
        DrawerLayout drawer = windows().isEmpty() ? null : find(top().getWindow().getDecorView(), DrawerLayout.class);
        if (drawer == null || drawer.isDrawerOpen(GravityCompat.START)) {
            return false;
        }
        openDrawer();
        idle(500);
        for (int exact = 1; exact >= 0; exact--) {
            if (clickText(top().getWindow().getDecorView(), title, exact == 1)) {
                return true;
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        return false;
    }

    /** Selects the top activity's options-menu item with that title. */
    public boolean menu(String title) {
        Activity activity = top();
        if (windows().isEmpty()) {
            return false;
        }
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        Menu menu = toolbar != null ? toolbar.getMenu() : shadowOf(activity).getOptionsMenu();
        MenuItem item = menu == null ? null : findItem(menu, title);
        return item != null && item.isEnabled() && activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    static MenuItem findItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && matches(item.getTitle(), title, true)) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? findItem(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /** Sends the action with that title of a posted notification, or the notification with that title. */
    public boolean notification(String title) throws Exception {
        for (Notification n : notifications()) {
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (matches(action.title, title, true)) {
                    action.actionIntent.send();
                    return true;
                }
            }
        }
        for (Notification n : notifications()) {
            if (matches(n.extras.getCharSequence(Notification.EXTRA_TITLE), title, true) && n.contentIntent != null) {
                n.contentIntent.send();
                return true;
            }
        }
        return false;
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ showing

    /** What the phone shows: the top activity and its fragments, each window's texts, the notifications, what went out. */
    public String where() {
        Activity top = top();
        StringBuilder fragments = new StringBuilder();
        if (top instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    fragments.append(' ').append(f.getClass().getSimpleName());
                }
            }
        }
        return (top == null ? "none" : top.getClass().getName()) + (background ? " (background)" : "") + (fragments.length() > 0 ? ", fragments:" + fragments : "");
    }

    public void print() {
        Activity top = top();
        System.out.println("[StartApp] activity on top: " + where() + (windows().isEmpty() ? " (the phone shows its home screen)" : ""));
        for (View root : windows()) {
            String name = isScreen(root) ? "screen" : "window over it";
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("[StartApp] " + name + " shows:");
            for (String text : texts) {
                System.out.println("  " + text);
            }
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            System.out.println("[StartApp] the system asks (allow/deny) for " + String.join(", ", request.requestedPermissions));
        }
        for (Notification n : notifications()) {
            StringBuilder actions = new StringBuilder();
            for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                actions.append(" [").append(action.title).append(']');
            }
            System.out.println("[StartApp] notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + actions);
        }
        for (Intent intent : outgoing) {
            System.out.println("[StartApp] given to another app: " + describe(intent));
        }
        if (sms() != null) {
            System.out.println("[StartApp] last text message sent to " + sms());
        }
    }

    /** The last text message the app sent itself, as "to: text", or null. */
    static String sms() {
        org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            return sms.getLastSentMultipartTextMessageParams().getDestinationAddress() + ": " + String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
        }
        return sms.getLastSentTextMessageParams() == null ? null : sms.getLastSentTextMessageParams().getDestinationAddress() + ": " + sms.getLastSentTextMessageParams().getText();
    }

    /** The texts the app gave out: to other apps, by text message, and on the clipboard. */
    public String outgoingText() {
        StringBuilder s = new StringBuilder(String.valueOf(sms())).append('\n');
        for (Intent intent : outgoing) {
            s.append(describe(intent)).append('\n');
        }
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            s.append(clipboard.getPrimaryClip().getItemAt(0).coerceToText(app));
        }
        return s.toString();
    }

    static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        Uri data = intent.getData();
        s.append(data != null ? " " + data : "").append(intent.getType() != null ? " type " + intent.getType() : "");
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? s + " (" + describe(inner) + ")" : s.toString();
    }

    static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null) {
            out.add("<" + ((EditText) view).getHint() + ">");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && view.isClickable()) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewRootForTest) {
            for (SemanticsNode node : nodes(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), new ArrayList<>())) {
                out.addAll(texts(node));
                List<String> desc = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getContentDescription());
                for (String d : desc == null ? Collections.<String>emptyList() : desc) {
                    out.add("[" + d + "]");
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the windows on screen into a PNG: dialogs centred, popups at their place. */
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
            if (window != root) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
                boolean centred = lp.gravity == 0 || (lp.gravity & android.view.Gravity.CENTER) == android.view.Gravity.CENTER;
                canvas.translate(centred ? (root.getWidth() - window.getWidth()) / 2f : lp.x, centred ? (root.getHeight() - window.getHeight()) / 2f : lp.y);
            }
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
