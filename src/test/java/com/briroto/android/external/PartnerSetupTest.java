package com.briroto.android.external;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.MainScreen;
import com.briroto.android.briroto.partners.setup.FragmentPartnerSetupVerify;
import com.briroto.android.briroto.partners.setup.PartnerSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** P7: a partner (car-maker) app starts the setup screen with its brand, device and callback. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PartnerSetupTest {

    @Test
    public void aPartnerAppStartsBrandedSetupAtThePhoneStep() throws Exception {
        try (MainScreen main = MainScreen.launch()) {
            Activity setup = start(new Intent().putExtra("brand", "Toyota").putExtra("device", "Camry")
                    .putExtra("callback_package", "com.example.car").putExtra("callback_action", "com.example.car.LINKED"));
            main.idle();
            assertTrue(((PartnerSetupActivity) setup).getSupportFragmentManager().getFragments().get(0) instanceof FragmentPartnerSetupVerify);
            assertTrue(((TextView) setup.findViewById(R.id.paragraph_2)).getText().toString().contains("Toyota"));
            assertFalse(setup.isFinishing());

            // without a callback to return to, setup refuses the request
            Activity refused = start(new Intent().putExtra("brand", "Toyota").putExtra("device", "Camry"));
            assertTrue(refused.isFinishing());
        }
    }

    private static Activity start(Intent extras) {
        extras.setClassName(RuntimeEnvironment.getApplication(), PartnerSetupActivity.class.getName());
        return Robolectric.buildActivity(PartnerSetupActivity.class, extras).setup().get();
    }
}
