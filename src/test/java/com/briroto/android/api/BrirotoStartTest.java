package com.briroto.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GServerPost;
import com.briroto.server.StandInServer;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The core made through the public factory starts its service and managers and signs in to the server,
 * whose first batch then syncs the history. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrirotoStartTest
{
    @Test
    public void createdCoreStartsAndSignsIn() throws Exception
    {
        StandInServer server = StandInServer.start(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        Application app = RuntimeEnvironment.getApplication();
        GBrirotoPrivate briroto = (GBrirotoPrivate)BrirotoFactory.createBriroto(app, server.hostPort(), "test-key");
        try
        {
            briroto.start();
            assertTrue(briroto.isStarted());

            Intent service = shadowOf(app).getNextStartedService();
            assertNotNull(service);
            assertEquals(BrirotoService.class.getName(), service.getComponent().getClassName());
            BrirotoService running = Robolectric.buildService(BrirotoService.class, service).create().startCommand(0, 1).get();
            assertFalse(shadowOf(running).isStoppedBySelf());

            // Before consent the core waits; the consent screen grants it this way.
            GServerPost post = briroto.getServerPost();
            assertEquals(1, post.getAuthState());
            briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
            GHistoryManager history = briroto.getHistoryManager();
            for (long end = System.currentTimeMillis() + 30000; !history.isSynced() && System.currentTimeMillis() < end; )
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(3, post.getAuthState());
            assertFalse(Helpers.isEmpty(post.getAccessToken()));
            assertNotNull(briroto.getConfigPrivate().getCurrentAccount());
            assertTrue(history.isSynced());
        }
        finally
        {
            briroto.stop();
            server.stop();
        }
    }
}
