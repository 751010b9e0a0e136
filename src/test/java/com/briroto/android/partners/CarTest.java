package com.briroto.android.partners;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briroto.android.briroto.partners.ford.FordService;
import com.briroto.android.briroto.partners.sdl.SdlLockScreenActivity;
import com.briroto.android.briroto.partners.sdl.SdlService;
import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

/**
 * The car: the SmartDeviceLink head unit stand-in (and the older SYNC path on it, FordService,
 * which nothing in the first commit starts: the test starts it).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CarTest
{
    /** The choices of the interaction on the head unit's screen. */
    private static List<Choice> choices(HeadUnit car)
    {
        List<Choice> choices = new ArrayList<>();
        for (Integer id : car.interaction.getInteractionChoiceSetIDList())
        {
            choices.addAll(car.choiceSets.get(id).getChoiceSet());
        }
        return choices;
    }

    private static List<String> names(List<Choice> choices)
    {
        List<String> names = new ArrayList<>();
        for (Choice choice : choices)
        {
            names.add(choice.getMenuName());
        }
        return names;
    }

    /**
     * The car is plugged in (the app's SDL receiver starts its SDL service), then the app opened on
     * the phone and on the head unit: the active list has my share and the received one, a
     * favorite picked on the head unit goes out and is then on the active list, and the phone shows
     * the lock screen.
     */
    @Test
    public void headUnitListsSharesAndSendsFavorite() throws Exception
    {
        HeadUnit car = HeadUnit.get();
        car.plugIn(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        Shares.waitFor(() -> null != (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                && SdlService.class.getName().equals(started[0].getComponent().getClassName()));
        ServiceController<SdlService> link = Robolectric.buildService(SdlService.class, started[0]).create();
        try (Shares shares = new Shares())
        {
            // its start runs once the test phone has its server setting
            link.startCommand(0, 1);
            car.openApp();
            Shares.waitFor(() -> car.show != null);

            car.pressSoftButton(1);
            Shares.waitFor(() -> car.interaction != null);
            String listed = String.join("\n", names(choices(car)));
            assertTrue(listed, listed.contains("Carl") && listed.contains("Bob"));
            car.cancelInteraction();
            Shares.waitFor(() -> car.interaction == null);

            car.pressSoftButton(3);
            Shares.waitFor(() -> car.interaction != null);
            Choice favorite = choices(car).get(0);
            assertTrue(favorite.getMenuName(), favorite.getMenuName().contains("Dana"));
            car.chooseChoice(favorite.getChoiceID(), TriggerSource.TS_MENU);
            Shares.waitFor(() -> car.interaction == null);
            car.pressSoftButton(4);
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
            // the active list (its voice command) has the share just sent from the head unit
            car.selectCommand(4, TriggerSource.TS_VR);
            Shares.waitFor(() -> car.interaction != null);
            listed = String.join("\n", names(choices(car)));
            assertTrue(listed, listed.contains("Dana"));

            car.setDriverDistraction(true);
            Shares.waitFor(() -> lockScreenStarted());
        }
    }

    private static boolean lockScreenStarted()
    {
        for (Intent next; null != (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); )
        {
            if (SdlLockScreenActivity.class.getName().equals(next.getComponent().getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The older SYNC integration on the same head unit: it shows my active share, and a favorite
     * picked from its favorites command goes out.
     */
    @Test
    public void syncShowsShareAndSendsFavorite() throws Exception
    {
        try (Shares shares = new Shares())
        {
            Robolectric.buildService(FordService.class).create().startCommand(0, 1);
            HeadUnit car = HeadUnit.get();
            car.openApp();
            Shares.waitFor(() -> car.show != null && "Carl".equals(car.show.getMainField1()) && car.commands.containsKey(301));
            car.selectCommand(301, TriggerSource.TS_MENU);
            Shares.waitFor(() -> car.interaction != null);
            Choice favorite = choices(car).get(0);
            assertTrue(favorite.getMenuName(), favorite.getMenuName().contains("Dana"));
            car.chooseChoice(favorite.getChoiceID(), TriggerSource.TS_MENU);
            Shares.waitFor(() -> Shares.sentTo("+15550100"));
        }
    }
}
