package com.briroto.android.briroto.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.components.LeftNavigation;
import com.briroto.android.briroto.dialogs.MainScreen;

import kotlin.jvm.functions.Function0;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user does on the phone around the screens: the drawer, switches, other apps, a restart. */
public final class Phone {
    private Phone() {
    }

    /** Opens the left drawer from the avatar and picks the item with the given text. */
    public static void drawerItem(MainScreen screen, int text) throws InterruptedException {
        screen.activity.findViewById(R.id.avatar_view).performClick();
        screen.idle();
        LeftNavigation navigation = screen.activity.findViewById(R.id.left_navigation);
        MainScreen.clickText(navigation, screen.activity.getString(text));
        screen.idle();
    }

    /** Clicks the first clickable Compose element that shows no text (a picture). */
    public static void clickPicture(View root) {
        for (SemanticsNode node : nodes(root, new java.util.ArrayList<>())) {
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()) != null
                    && nodes(node).stream().noneMatch(n -> n.getConfig().contains(SemanticsProperties.INSTANCE.getText()))) {
                ((Function0<?>) SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
                return;
            }
        }
        throw new AssertionError("no clickable picture");
    }

    private static java.util.List<SemanticsNode> nodes(SemanticsNode node) {
        java.util.List<SemanticsNode> out = new java.util.ArrayList<>();
        add(node, out);
        return out;
    }

    /** Flips the Compose switch under the view. */
    static void flip(View root) {
        for (SemanticsNode node : nodes(root, new java.util.ArrayList<>())) {
            if (SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getToggleableState()) != null) {
                ((Function0<?>) SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
                return;
            }
        }
        throw new AssertionError("no switch");
    }

    private static java.util.List<SemanticsNode> nodes(View view, java.util.List<SemanticsNode> out) {
        if (view instanceof ViewRootForTest) {
            add(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                nodes(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static void add(SemanticsNode node, java.util.List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) {
            add(child, out);
        }
    }

    /** Installs an app whose activity answers the intent's action (and scheme, if any). */
    static void installAppFor(String action, String scheme) {
        ComponentName app = new ComponentName("org.example." + action.hashCode(), "org.example.Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Lets the main looper run and draws frames, as MainScreen.idle does for the first activity. */
    static void idle(Activity shown) throws InterruptedException {
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            shown.getWindow().getDecorView().draw(frame);
            Thread.sleep(10);
        }
    }

    /** The result ("ok" or "failure") the server stand-in gives a GET (or the method given) with the access token. */
    static String serverResult(MainScreen screen, String path, String token, String... method) throws Exception {
        return new org.json.JSONObject(serverCall(screen, path, token, method.length > 0 ? method[0] : "GET")).getString("result");
    }

    /** The body the server stand-in answers to a POST without a token (as account creation is asked). */
    static String serverPost(MainScreen screen, String path) throws Exception {
        return serverCall(screen, path, null, "POST");
    }

    static String serverGet(MainScreen screen, String path) throws Exception {
        return serverCall(screen, path, null, "GET");
    }

    private static String serverCall(MainScreen screen, String path, String token, String method) throws Exception {
        javax.net.ssl.HttpsURLConnection http = (javax.net.ssl.HttpsURLConnection)
                new java.net.URL("https://" + screen.server.hostPort() + "/v2/" + path).openConnection();
        http.setRequestMethod(method);
        if (token != null) {
            http.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (method.equals("POST")) {
            http.setDoOutput(true);
            http.getOutputStream().close();
        }
        return new String(http.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Closes the app (its core stops) and opens it again from the launcher. */
    static Briroto restart(MainScreen screen) throws Exception {
        G.get().stop();
        screen.activity.finish();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        while (controller.get().isFinishing()) {
            intent = shadowOf(app).getNextStartedActivity();
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        }
        controller.start().postCreate(null).resume().visible();
        idle(controller.get());
        return (Briroto) controller.get();
    }
}
