package com.briroto.android.briroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import com.briroto.android.briroto.partners.projectb.ProviderService;
import com.briroto.android.briroto.start.Calendar;
import com.briroto.android.briroto.start.Peer;
import com.briroto.android.briroto.start.Phone;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.GHandoffManagerPrivate;
import com.briroto.devices.GearWatchStandIn;
import com.briroto.inflight.InflightPortal;
import com.briroto.server.StandInServer;
import com.google.firebase.remoteconfig.RemoteConsole;
import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start command (README "Start"): starts the server stand-in, points the app at it, opens the
 * app on a current phone (the launcher, or -Dintent), works the -Dinput steps and prints what the
 * phone shows; the screen is saved as target/StartApp.png.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
public class StartApp {
    static final String KEY = "stand-in-key";
    final Context app = RuntimeEnvironment.getApplication();
    final Phone phone = new Phone();
    StandInServer server;
    Peer peer;
    InflightPortal portal;
    PrintStream stdout = System.out;
    String code = ""; // the last verification code the stand-in "sent" (it prints them)

    @Before
    public void startServer() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x30002; // OpenGL ES 3.2
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Animations jump to their end (as with animations off): a looping one never lets the looper idle.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // A spinner reports a selection at its next layout, as on a phone (not again at once).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The package manager here grants whatever is requested; texting stays ungranted as on a
        // fresh phone (no prompt asks for it), so text invites go through the messaging app.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            info.requestedPermissions[i] = "android.permission.SEND_SMS".equals(info.requestedPermissions[i]) ? null : info.requestedPermissions[i];
        }
        System.setOut(new PrintStream(stdout, true) {
            @Override
            public void println(String line) {
                Matcher m = Pattern.compile("verification code for .*: (\\d+)").matcher(line);
                code = m.find() ? m.group(1) : code;
                super.println(line);
            }
        });
        // What a phone has and Robolectric lacks: the system's chooser ("share with"), an app store, a calendar.
        otherApp("android/com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
        otherApp("com.android.vending/.AssetBrowserActivity", Intent.ACTION_VIEW, "market");
        Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY);
        server = StandInServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        G.get().setServer(4, server.hostPort(), KEY);
    }

    void otherApp(String activity, String action, String scheme) throws Exception {
        ComponentName name = ComponentName.unflattenFromString(activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    @After
    public void stopServer() {
        G.get().stop();
        if (portal != null) {
            portal.close();
        }
        if (peer != null) {
            peer.stop();
        }
        server.stop();
        RemoteConsole.clear();
        System.setOut(stdout);
    }

    @Test
    public void start() throws Throwable {
        String input = System.getProperty("input", ""), intent = System.getProperty("intent", "");
        if ((input + intent).matches("(?s).*(peer=|\\{).*")) {
            // Both cores are made before either starts; the second user's starts first.
            peer = new Peer(phone, server.hostPort(), KEY);
            G.get().getBriroto();
            peer.start();
        }
        if (input.contains("wifi=")) {
            // The in-flight portal stand-in, set as the handoff provider's endpoint before the core starts.
            portal = InflightPortal.start(0);
            GPrimitive config = CoreFactory.createPrimitive(2);
            config.put("inflight_endpoint", "http://127.0.0.1:" + portal.getPort() + "/");
            ((GHandoffManagerPrivate) G.get().getBriroto().getHandoffManager()).overrideProviderConfig("inflight", config);
        }
        Throwable stopped = null;
        try {
            open(intent.isEmpty() ? "MAIN;category=LAUNCHER" : links(intent));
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
            stopped = e;
            System.out.println("[StartApp] STOPPED: " + e + (e.getStackTrace().length > 0 ? " at " + e.getStackTrace()[0] : ""));
        }
        phone.print();
        HeadUnit car = HeadUnit.get();
        if (car.show != null) {
            System.out.println("[StartApp] head unit: " + Stream.of(car.show.getMainField1(), car.show.getMainField2(), car.show.getMainField3(),
                    car.show.getMainField4()).filter(Objects::nonNull).collect(Collectors.joining(" | ")) + (car.show.getSoftButtons() == null ? ""
                    : car.show.getSoftButtons().stream().map(b -> " [" + b.getText() + "]").collect(Collectors.joining())));
        }
        if (car.interaction != null) {
            System.out.println("[StartApp] head unit list " + car.interaction.getInitialText() + ":");
            choices(car).forEach(c -> System.out.println("  " + c.getMenuName()));
        }
        System.out.println("[StartApp] screenshot: " + phone.screenshot(new File("target/StartApp.png")));
        if (stopped != null) {
            throw stopped;
        }
    }

    /** The entries of the list on the head unit's screen (none without one). */
    static List<Choice> choices(HeadUnit car) {
        List<Choice> choices = new ArrayList<>();
        for (Integer id : car.interaction == null ? List.<Integer>of() : car.interaction.getInteractionChoiceSetIDList()) {
            choices.addAll(car.choiceSets.get(id).getChoiceSet());
        }
        return choices;
    }

    /** {share}, {request}, {group}: a link the second user makes; {share-code}...: its code; {code}: the last verification code sent. */
    String links(String text) throws Exception {
        text = text.replace("{code}", code);
        Matcher m = Pattern.compile("\\{(share|request|group)(-code)?\\}").matcher(text);
        StringBuffer made = new StringBuffer();
        while (m.find()) {
            String link = m.group(1).equals("share") ? peer.share(false) : m.group(1).equals("request") ? peer.request(false) : peer.group();
            m.appendReplacement(made, m.group(2) != null ? link.replaceAll(".*/", "") : link);
        }
        return m.appendTail(made).toString();
    }

    /** One -Dinput step (README); false when it found nothing to act on. */
    boolean step(String step) throws Exception {
        String[] kv = links(step).split("=", 2);
        String value = kv.length == 2 ? kv[1] : "";
        switch (kv.length == 1 ? "click" : kv[0]) {
            case "click": return kv.length == 1 ? special(step) : phone.click(value);
            case "wait": phone.idle(Long.parseLong(value)); return true;
            case "text": return phone.type("", value);
            case "menu": return phone.menu(value);
            case "drag": // a finger drags the view with that id by DX,DY dp: ID,DX,DY
                String[] by = value.split(",");
                return phone.drag(by[0], Float.parseFloat(by[1]), Float.parseFloat(by[2]));
            case "notification": return phone.notification(value);
            case "shortcut": return phone.shortcut(value);
            case "hashed": return server.keepHashed("email", value); // the server keeps that linked e-mail only hashed
            case "intent": open(value); return true;
            case "location": // the phone at LAT,LNG
                String[] at = value.split("[,; ]+");
                return phone.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            case "battery": // the phone's battery at that percent, as the system broadcasts it
                app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(value))
                        .putExtra("scale", 100).putExtra("present", true));
                return true;
            case "event": // a calendar event: TITLE,MINUTES FROM NOW,LENGTH,ORGANIZER,ATTENDEE...
                String[] e = value.split(",");
                Calendar.add(e[0], Long.parseLong(e[1]), Long.parseLong(e[2]), e[3], java.util.Arrays.copyOfRange(e, 4, e.length));
                return true;
            case "remote": // KEY=VALUE published on the Remote Config console (the app fetches as its main screen starts)
                RemoteConsole.publish(value.split("=", 2)[0], value.split("=", 2)[1]);
                return true;
            case "wifi": // the phone joins that network, as the system broadcasts it
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setSSID("\"" + value + "\"");
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, wifi).putExtra(
                        WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
                return true;
            case "car": // the car's head unit: plug (the phone linked to it), open (the app opened on it), drive (distraction on),
                // back (out of the list shown), pick LABEL (that entry of the list shown), say LABEL (that voice command), else that soft button
                HeadUnit car = HeadUnit.get();
                String verb = value.matches("(pick|say) .+") ? value.split(" ")[0] : "", label = value.substring(verb.length()).trim().toLowerCase();
                Choice pick = choices(car).stream().filter(c -> verb.equals("pick") && c.getMenuName().toLowerCase().contains(label)).findFirst().orElse(null);
                AddCommand said = car.commands.values().stream().filter(c -> verb.equals("say") && c.getVrCommands() != null
                        && String.join("|", c.getVrCommands()).toLowerCase().contains(label)).findFirst().orElse(null);
                SoftButton button = !verb.isEmpty() || car.show == null || car.show.getSoftButtons() == null ? null : car.show.getSoftButtons().stream()
                        .filter(b -> String.valueOf(b.getText()).toLowerCase().contains(label)).findFirst().orElse(null);
                Runnable done = value.equals("plug") ? () -> car.plugIn(app) : value.equals("open") ? car::openApp
                        : value.equals("drive") ? () -> car.setDriverDistraction(true) : value.equals("back") ? car::cancelInteraction
                        : pick != null ? () -> car.chooseChoice(pick.getChoiceID(), TriggerSource.TS_MENU)
                        : said != null ? () -> car.selectCommand(said.getCmdID(), TriggerSource.TS_VR)
                        : button != null ? () -> car.pressSoftButton(button.getSoftButtonID()) : null;
                if (done != null) {
                    done.run();
                }
                return done != null;
            case "watch": // pair: a Gear watch links to the phone and hands the app a linking pin it got from the server
                GearWatchStandIn watch = new GearWatchStandIn("gear-1", "2.0");
                watch.connect(Robolectric.buildService(ProviderService.class).create().get());
                phone.idle(500);
                String pin = new org.json.JSONObject(new String(new java.net.URL("https://" + server.hostPort() + "/v2/account/pairing?api_key="
                        + KEY).openStream().readAllBytes())).getJSONObject("response").getString("code");
                watch.send("{\"method\":\"pairing_request\",\"arguments\":{\"code\":\"" + pin + "\"}}");
                return value.equals("pair");
            case "peer":
                String link = value.equals("share") ? peer.share(true) : value.equals("request") ? peer.request(true)
                        : value.equals("answer") ? peer.answer() : value.equals("join") ? peer.join() : value.equals("group") ? peer.group() : null;
                if (value.equals("group")) {
                    open("VIEW " + link);
                }
                return link != null;
            default: return phone.type(kv[0], value);
        }
    }

    boolean special(String step) throws Exception {
        switch (step) {
            case "back": return phone.back();
            case "drawer": return phone.drawer(null);
            case "enter": return phone.enter();
            case "allow": return phone.permissions(true);
            case "deny": return phone.permissions(false);
            case "home": phone.home(true); return true;
            case "launcher": phone.home(false); return true;
            default: return phone.click(step);
        }
    }

    /**
     * Gives the app an intent as the system or another app would (README): "ACTION[ URI][;type=MIME]
     * [;category=C][;to=Activity][;EXTRA[:long|int|bool|strings]=value]...".
     */
    void open(String spec) throws Exception {
        String[] parts = spec.split(";");
        String[] head = parts[0].trim().split(" ", 2);
        Intent intent = new Intent(head[0].contains(".") ? head[0] : "android.intent.action." + head[0]);
        String type = null;
        PackageManager pm = app.getPackageManager();
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2), nt = kv[0].trim().split(":", 2);
            String value = kv.length == 2 ? kv[1] : "", name = nt[0].matches("[A-Z_]+") ? "android.intent.extra." + nt[0] : nt[0];
            switch (nt.length == 2 ? nt[1] : nt[0]) {
                case "type": type = value; break;
                case "category": intent.addCategory(value.contains(".") ? value : "android.intent.category." + value); break;
                case "to":
                    for (ActivityInfo a : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                        if (a.name.equals(value) || a.name.endsWith("." + value)) {
                            intent.setClassName(a.packageName, a.name);
                        }
                    }
                    break;
                case "long": intent.putExtra(name, Long.parseLong(value)); break;
                case "int": intent.putExtra(name, Integer.parseInt(value)); break;
                case "bool": intent.putExtra(name, Boolean.parseBoolean(value)); break;
                case "strings": intent.putExtra(name, value.split("\\|")); break;
                default: intent.putExtra(name, value);
            }
        }
        intent.setDataAndType(head.length == 2 ? Uri.parse(head[1].trim()) : null, type);
        if (!intent.getAction().equals(Intent.ACTION_MAIN)) {
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        if (intent.getComponent() == null && pm.queryIntentActivities(intent, 0).isEmpty()) {
            System.out.println("[StartApp] no filter of the app takes " + intent + "; given to the launcher activity (\"open with\")");
            intent.setComponent(pm.getLaunchIntentForPackage(app.getPackageName()).getComponent());
        }
        phone.deliver(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
