package com.briroto.android.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.briroto.android.lib.GNotificationCenter;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.push.BrirotoFCM;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P11's rules: which messages are the app's, and how a payload is routed by its type. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Test
    public void onlyTheAppSendersMessagesCount() {
        assertTrue(BrirotoFCM.isBrirotoMessage(message("YOUR_FCM_SENDER_ID")));
        assertFalse(BrirotoFCM.isBrirotoMessage(message("another-sender")));
        assertFalse(BrirotoFCM.isBrirotoMessage(message(null)));
        assertFalse(BrirotoFCM.isBrirotoMessage(null));
    }

    @Test
    public void payloadsAreRoutedByTypeAndMalformedOnesRaiseNothing() {
        GNotificationCenter center = LibFactory.createNotificationCenter(RuntimeEnvironment.getApplication(), "push-rules");
        List<String> seen = new ArrayList<>();
        center.addListener((briroto, type, code, context) -> seen.add(type + ":" + code + ":" + context));
        center.handle("");
        center.handle("not json");
        center.handle("{\"code\":\"ABC\"}");
        assertFalse(center.isPushEnabled());

        center.handle("{\"type\":\"n_invite\",\"code\":\"ABC\"}");
        center.handle("{\"type\":\"n_invite\"}");
        center.handle("{\"type\":\"n_group\"}");
        center.handle("{\"type\":\"n_unknown\"}");
        center.handle("{\"type\":\"n_refresh\",\"flags\":\"user,history,linked_accounts\"}");
        center.handle("{\"type\":\"n_refresh\",\"flags\":\"pois\"}");
        assertEquals(List.of("65542:1:ABC", "65542:16:7"), seen);
        assertTrue(center.isPushEnabled());
    }

    private static RemoteMessage message(String from) {
        Bundle data = new Bundle();
        data.putString("from", from);
        data.putString("payload", "{\"type\":\"n_viewer\"}");
        return new RemoteMessage(data);
    }
}
