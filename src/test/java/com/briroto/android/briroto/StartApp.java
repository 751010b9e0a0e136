package com.briroto.android.briroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.briroto.android.briroto.start.Peer;
import com.briroto.android.briroto.start.Phone;
import com.briroto.server.StandInServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): starts the server stand-in, points the app at it, opens the
 * app on a phone (the launcher, or -Dintent), works the -Dinput steps and prints what the phone
 * shows; the screen is saved as target/StartApp.png.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class StartApp {
    static final String KEY = "stand-in-key";
    StandInServer server;
    final Phone phone = new Phone();
    Peer peer;

    @Before
    public void startServer() throws Exception {
        // A current phone's OpenGL ES (3.2).
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30002;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        server = StandInServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        G.get().setServer(4, server.hostPort(), KEY);
    }

    @After
    public void stopServer() {
        G.get().stop();
        if (peer != null) {
            peer.stop();
        }
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String input = System.getProperty("input", "");
        String intent = System.getProperty("intent", "");
        if (input.contains("peer=") || (input + intent).contains("{")) {
            // Both cores are made before either starts; the second user's starts first.
            peer = new Peer(phone, server.hostPort(), KEY);
            G.get().getBriroto();
            peer.start();
        }
        if (intent.isEmpty()) {
            phone.deliver(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        } else {
            open(intent);
        }
        Throwable crash = null;
        try {
            phone.idle(3000);
            phone.follow();
            for (String step : input.split("(?<!\\\\),")) {
                step = step.replace("\\,", ",").trim();
                if (!step.isEmpty()) {
                    boolean done = step(step);
                    phone.idle(3000);
                    phone.follow();
                    System.out.println("[StartApp] step " + step + (done ? " -> " + phone.where() : ": NOTHING TO DO IT ON"));
                }
            }
        } catch (Throwable e) {
            crash = e;
            System.out.println("[StartApp] STOPPED: " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
        }
        phone.print();
        System.out.println("[StartApp] screenshot: " + phone.screenshot(new File("target/StartApp.png")));
        if (crash != null) {
            throw new AssertionError("the run stopped", crash);
        }
    }

    /** One step of -Dinput (README): true when it found what to act on. */
    boolean step(String step) throws Exception {
        String[] kv = step.split("=", 2);
        String value = kv.length == 2 ? kv[1] : "";
        switch (kv.length == 1 ? step : kv[0]) {
            case "back": return phone.back();
            case "home": phone.home(); return true;
            case "enter": return phone.enter();
            case "launcher": phone.launcher(); return true;
            case "drawer": return phone.openDrawer();
            case "allow": return phone.permissions(true);
            case "deny": return phone.permissions(false);
            case "wait": phone.idle(Long.parseLong(value)); return true;
            case "click": return phone.click(value);
            case "text": return phone.type("", value);
            case "menu": return phone.menu(value);
            case "notification": return phone.notification(value);
            case "intent": open(value); return true;
            case "peer":
                switch (value) {
                    case "share": peer.share(true); return true;
                    case "request": peer.request(true); return true;
                    case "group": open("VIEW " + peer.group()); return true;
                    case "answer": peer.answer(); return true;
                    default: return false;
                }
            default: return kv.length == 1 ? phone.click(step) : phone.type(kv[0], value);
        }
    }

    /**
     * Gives the app an intent as the system or another app would: "ACTION[ URI][;type=MIME]
     * [;category=C][;to=Activity][;EXTRA[:long|int|bool|strings]=value]...". An intent no activity's
     * filter takes (a link to the stand-in's host) goes to the launcher activity, as "open with".
     */
    void open(String spec) throws Exception {
        // Links the second user makes for the run: {share}, {request}, {group} (a private-group
        // invite), or only their codes ({share-code}...).
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(share|request|group)(-code)?\\}").matcher(spec);
        StringBuffer made = new StringBuffer();
        while (m.find()) {
            String link = m.group(1).equals("share") ? peer.share(false) : m.group(1).equals("request") ? peer.request(false) : peer.group();
            m.appendReplacement(made, m.group(2) != null ? link.replaceAll(".*/", "") : link);
        }
        spec = m.appendTail(made).toString();
        String[] parts = spec.split(";");
        String[] head = parts[0].trim().split(" ", 2);
        Intent intent = new Intent(head[0].contains(".") ? head[0] : "android.intent.action." + head[0]);
        Uri data = head.length == 2 ? Uri.parse(head[1].trim()) : null;
        String type = null;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            String name = kv[0].trim(), value = kv.length == 2 ? kv[1] : "";
            String[] nt = name.split(":", 2);
            String extra = nt[0].matches("[A-Z_]+") ? "android.intent.extra." + nt[0] : nt[0];
            String kind = nt.length == 2 ? nt[1] : "";
            if (name.equals("type")) {
                type = value;
            } else if (name.equals("category")) {
                intent.addCategory(value.contains(".") ? value : "android.intent.category." + value);
            } else if (name.equals("to")) {
                for (ActivityInfo a : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                    if (a.name.equals(value) || a.name.endsWith("." + value.replaceFirst("^\\.", ""))) {
                        intent.setClassName(a.packageName, a.name);
                    }
                }
            } else if (kind.equals("long")) {
                intent.putExtra(extra, Long.parseLong(value));
            } else if (kind.equals("int")) {
                intent.putExtra(extra, Integer.parseInt(value));
            } else if (kind.equals("bool")) {
                intent.putExtra(extra, Boolean.parseBoolean(value));
            } else if (kind.equals("strings")) {
                intent.putExtra(extra, value.split("\\|"));
            } else {
                intent.putExtra(extra, value);
            }
        }
        intent.setDataAndType(data, type);
        if (intent.getComponent() == null && intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_MAIN)) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        List<android.content.pm.ResolveInfo> takers = new ArrayList<>(pm.queryIntentActivities(intent, 0));
        if (intent.getComponent() == null && takers.isEmpty()) {
            System.out.println("[StartApp] no filter of the app takes " + intent + "; given to the launcher activity");
            intent.setComponent(pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phone.deliver(intent);
    }
}
