package com.briroto.android.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.briroto.android.api.GInvite;
import com.briroto.android.intent.Create;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The argument checks of another app's create intent: a malformed request is answered "failed_to_create" with the reason, where the caller listens. */
@RunWith(RobolectricTestRunner.class)
public class CreateRulesTest {
    static final String LINK = "[{\"type\":\"link\"}]";

    @Test
    public void malformedRequestsFailWithTheReasonByResultOrByCallback() {
        assertFailsByResult(new Intent().putExtra("flags", 0x10000000L), "You must use Activity.startActivityForResult()");
        assertFailsByResult(new Intent().putExtra("recipients", LINK), "You must either specify FLAG_USE_ACTIVITY_RESULT");
        assertFailsByResult(new Intent().putExtra("flags", 0x20000000L), "You must specify EXTRA_");
        assertFailsByResult(new Intent().putExtra("flags", 1L), "You must specify at least one recipient");

        // with a callback action the answer is broadcast to the caller's package, with its context
        Application app = RuntimeEnvironment.getApplication();
        Activity create = start(new Intent().putExtra("flags", 2L).putExtra("context", "c1")
                .putExtra("callback_package", "com.example.partner").putExtra("callback_action", "com.example.EVENT"));
        Intent out = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.partner", out.getPackage());
        assertEquals("failed_to_create", out.getStringExtra("event"));
        assertEquals("c1", out.getStringExtra("context"));
        assertTrue(create.isFinishing());
    }

    @Test
    public void withAReturnUrlTheFailureOpensItWithTheEventAndContext() {
        start(new Intent().putExtra("flags", 2L).putExtra("context", "c2").putExtra("ret_url", "partner://done"));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("partner://done?event=failed_to_create&context=c2", out.getDataString());
    }

    @Test
    public void recipientsAreReadFromArraysObjectsAndBareAddresses() {
        Create.Data data = new Create.Data(Robolectric.buildActivity(Activity.class).get(), new Intent().putExtra("recipients",
                new String[] {"[{\"type\":\"email\",\"address\":\"ann@example.com\"},{\"type\":\"sms\",\"address\":\"+12065550100\"}]",
                        "{\"address\":\"bo@example.com\",\"name\":\"Bo\"}", "{\"type\":\"app\",\"subtype\":\"com.example\"}", "not json"}));
        List<Integer> types = new java.util.ArrayList<>();
        for (int i = 0; i < data.ticketBuilder._invites.size(); i++) {
            types.add(data.ticketBuilder._invites.get(i).getType());
        }
        assertEquals(List.of(GInvite.TYPE_EMAIL, GInvite.TYPE_SMS, GInvite.TYPE_EMAIL, GInvite.TYPE_LINK), types);
        assertTrue(data.hasLinkRecipient);
        assertEquals("You must either specify FLAG_USE_ACTIVITY_RESULT or set EXTRA_BRIROTO_CALLBACK_PACKAGE/EXTRA_BRIROTO_CALLBACK_ACTION when trying to send to a LINK recipient or a createOnly recipient.", data.errorMessage);
    }

    private static void assertFailsByResult(Intent extras, String reason) {
        Activity create = start(extras);
        ShadowActivity shadow = shadowOf(create);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("failed_to_create", shadow.getResultIntent().getStringExtra("event"));
        assertTrue(shadow.getResultIntent().getStringExtra("error"), shadow.getResultIntent().getStringExtra("error").startsWith(reason));
        assertTrue(create.isFinishing());
    }

    private static Activity start(Intent extras) {
        return Robolectric.buildActivity(Create.class, extras.setClassName(RuntimeEnvironment.getApplication(), Create.class.getName())).setup().get();
    }
}
