package com.briroto.android.external;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.GHandoffManagerPrivate;
import com.briroto.inflight.InflightPortal;
import com.briroto.server.StandInServer;

import java.io.PrintStream;
import java.time.Duration;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** P6: on the in-flight Wi-Fi the app asks the portal for the flight and offers the handoff. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InflightTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onTheInflightWifiTheAppAsksThePortalForTheFlight() throws Exception {
        InflightPortal portal = InflightPortal.start(0);
        portal.setServiceActive(true);
        // the server stand-in prints each call and its result
        System.setProperty("standin.verbose", "true");
        StringBuffer calls = new StringBuffer();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(stdout, true) {
            @Override
            public void println(String line) {
                calls.append(line).append('\n');
                super.println(line);
            }
        });
        StandInServer server = StandInServer.start(0);
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
            G.get().setServer(4, server.hostPort(), "stand-in-key");
            // the provider's settings point at the portal stand-in (taken only before the core starts)
            GPrimitive config = CoreFactory.createPrimitive(2);
            config.put("inflight_endpoint", "http://127.0.0.1:" + portal.getPort() + "/");
            ((GHandoffManagerPrivate) G.get().getBriroto().getHandoffManager()).overrideProviderConfig("inflight", config);

            Activity account = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            account.findViewById(R.id.accept_button).performClick();
            idle(10);
            account.findViewById(R.id.button_later).performClick();
            start(shadowOf(app).getNextStartedActivity());

            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID("\"inflight_wifi\"");
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, info)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
            for (int i = 0; i < 200 && !GogoExtension.instance().isPaid(); i++) {
                idle(1);
            }
            // the portal reports the flight and a paid service: the app's extension offers the handoff
            assertTrue(portal.requestCount() > 0);
            assertTrue(GogoExtension.instance().isAvailable());
            assertTrue(GogoExtension.instance().isPaid());

            // the prompt's Enable: a share sent now is handed to the in-flight provider
            G.get().getBriroto().getHandoffManager().getHandoffProvider().allowHandoff();
            GTicket share = BrirotoFactory.createTicket(1800000, null, null);
            share.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_EMAIL, "Carl", "carl@example.com"));
            G.get().getBriroto().sendTicket(share);
            String handedOff = "(?s).*/set_ownership\\S* -> ok.*";
            for (int i = 0; i < 200 && !calls.toString().matches(handedOff); i++) {
                idle(1);
            }
            assertTrue(calls.toString(), calls.toString().matches(handedOff));
            assertTrue(share.getExpireTime() > G.get().getBriroto().getTime()); // the handed-off share still runs
        } finally {
            System.setOut(stdout);
            G.get().stop();
            server.stop();
            portal.close();
        }
    }

    private Activity start(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle(10);
        return a.isFinishing() ? start(shadowOf(app).getNextStartedActivity()) : a;
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
