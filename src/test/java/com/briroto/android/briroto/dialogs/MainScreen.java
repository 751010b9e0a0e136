package com.briroto.android.briroto.dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;

import kotlin.jvm.functions.Function0;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main activity as the app opens it against the server stand-in on a first run, and what
 * Compose panels on it show.
 */
public final class MainScreen implements AutoCloseable {
    public final StandInServer server;
    public final Briroto activity;

    private MainScreen(StandInServer server, Briroto activity) {
        this.server = server;
        this.activity = activity;
    }

    /**
     * Starts the app from its launcher intent on a first run: account creation opens, its consent
     * is accepted and it is left with "later", which opens the main activity.
     */
    public static MainScreen launch() throws Exception {
        return launch(StandInServer.start(0));
    }

    /** The same against a server stand-in already running (a second core can be made on it first). */
    public static MainScreen launch(StandInServer server) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        G.get().setServer(4, server.hostPort(), "stand-in-key");
        return launchSet(server);
    }

    /** The same with the server already set (a second core started meanwhile keeps its place). */
    public static MainScreen launchSet(StandInServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Animations jump to their end (as with animations off): a looping one never lets the looper idle.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        Activity account = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        account.findViewById(R.id.accept_button).performClick();
        idle(account);
        account.findViewById(R.id.button_later).performClick();
        idle(account);
        Briroto activity = (Briroto) start(shadowOf(app).getNextStartedActivity());
        idle(activity);
        return new MainScreen(server, activity);
    }

    /** Starts activities as the system does: one that finishes in onCreate hands over to the one it started. */
    private static Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        if (controller.get().isFinishing()) {
            return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        controller.start().postCreate(null).resume().visible();
        idle(controller.get());
        return controller.get();
    }

    public void idle() throws InterruptedException {
        idle(activity);
    }

    /**
     * Lets the main looper run (and its clock advance), so posted work and network answers land,
     * and draws frames, which is what moves the drawer's slide.
     */
    private static void idle(Activity shown) throws InterruptedException {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.getWindow().getDecorView().draw(frame);
            Thread.sleep(10);
        }
    }

    /** The texts of the Compose content under the given view. */
    public static List<String> composeTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : semanticsNodes(root)) {
            texts.addAll(textsOf(node));
        }
        return texts;
    }

    /** Clicks the Compose element that shows the text (or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        for (SemanticsNode node : semanticsNodes(root)) {
            if (textsOf(node).contains(text)) {
                for (SemanticsNode n = node; n != null; n = n.getParent()) {
                    AccessibilityAction<Function0<Boolean>> click = SemanticsConfigurationKt.getOrNull(n.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                    if (click != null) {
                        click.getAction().invoke();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("nothing clickable shows " + text);
    }

    private static List<String> textsOf(SemanticsNode node) {
        List<String> texts = new ArrayList<>();
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) {
            for (AnnotatedString part : text) {
                texts.add(part.getText());
            }
        }
        return texts;
    }

    private static List<SemanticsNode> semanticsNodes(View root) {
        List<SemanticsNode> nodes = new ArrayList<>();
        for (ViewRootForTest compose : composeRoots(root, new ArrayList<>())) {
            addTree(compose.getSemanticsOwner().getUnmergedRootSemanticsNode(), nodes);
        }
        return nodes;
    }

    private static void addTree(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode child : node.getChildren()) {
            addTree(child, out);
        }
    }

    private static List<ViewRootForTest> composeRoots(View view, List<ViewRootForTest> out) {
        if (view instanceof ViewRootForTest) {
            out.add((ViewRootForTest) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                composeRoots(group.getChildAt(i), out);
            }
        }
        return out;
    }

    @Override
    public void close() {
        G.get().stop();
        server.stop();
    }
}
